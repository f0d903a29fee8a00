/*
 * Holds one instrument's quote snapshot: identity, names, prices, volumes and a ten-level buy and
 * sell order book. Gson fills it from JSON keys given by @SerializedName. Unset doubles are NaN
 * and unset broker ids are -1, and the merge code uses those same values to mean "no new value".
 * copy(Symbol) and copyPush fold a pushed update into an existing instance, keeping old values
 * where the update has none. clean() wipes most quote data and raises an isClean flag, which is
 * read and reset under the instance lock. The remaining methods turn the raw fields into display
 * strings, colours, change figures and tick sizes through QuoteUtils, MarketUtils, Stocks and
 * BUtils.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.base.ICopyPushState;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.common.BUtils;
import com.velvono.common.KeyMark;
import com.velvono.util.QuoteUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Symbol implements Serializable, KeyMark, ICopyPushState {

    @SerializedName("enname")
    public String enName;
    @SerializedName("ensname")
    public String ensName;
    @SerializedName("twname")
    public String twName;
    @SerializedName("twsname")
    public String twsName;
    @SerializedName("name")
    public String name;
    @SerializedName("shortname")
    public String shortName;
    public String serverTime;
    @SerializedName("time")
    public String time;
    public int reqId = 1;
    public int sortId = 0;
    @SerializedName("market")
    public int market;
    @SerializedName("code")
    public String code;
    @SerializedName("tradecode")
    public String tradeCode;
    @SerializedName("expiredate")
    public String endDate;                      // 合约到期日
    @SerializedName("strikeprice")
    public double strikePrice = Double.NaN;     // 行权价
    @SerializedName("commoditycode")
    public String commodityCode;                 // 期货品种编码
    @SerializedName("spreadtablecode")
    public String spreadTableCode;               // 不同品种点差表的字段
    @SerializedName("lotsize")
    public long lotSize;                         // 每股多少份
    @SerializedName("symflag")
    public long systemFlag;                      // 系统标志
    @SerializedName("orderimbdirection")
    public String orderImbDirection;            // 实时虚盘方向
    @SerializedName("orderimbquantity")
    public double orderImbQuantity = Double.NaN;// 实时虚盘数量
    @SerializedName("millisecond")
    public long millisecond;                     // 时间与1970-01-01的相对毫秒数
    @SerializedName("incomeseason")
    public int incomeSeason;
    public int tradeTimeId;
    @SerializedName("dec")
    public int dec;
    /**
     * The JSON key "now" fills this field. Like the other quote doubles, it starts as NaN, meaning
     * "not received". copyPush keeps the old value whenever the incoming one is NaN, and clean()
     * puts NaN back.
     */
    @SerializedName("now")
    public double price = Double.NaN;
    @SerializedName("open")
    public double open = Double.NaN;
    @SerializedName("close")
    public double close = Double.NaN;
    @SerializedName("high")
    public double high = Double.NaN;
    @SerializedName("low")
    public double low = Double.NaN;
    @SerializedName("avg")
    public double average = Double.NaN;
    @SerializedName("lastclose")
    public double lastClose = Double.NaN;
    @SerializedName("lastsettle")
    public double lastSettle = Double.NaN;
    @SerializedName("settle")
    public double settle = Double.NaN;
    @SerializedName("curvolume")
    public double currVolume = Double.NaN;
    @SerializedName("volume")
    public double volume = Double.NaN;
    @SerializedName("amount")
    public double amount = Double.NaN;
    @SerializedName("volumerate")
    public double volumeRate = Double.NaN;
    @SerializedName("buyvolume")
    public double buyVolume = Double.NaN;
    @SerializedName("sellvolume")
    public double sellVolume = Double.NaN;
    @SerializedName("pe")
    public double pe = Double.NaN;
    @SerializedName("traderate")
    public double tradeRate = Double.NaN;
    @SerializedName("moneyin")
    public double moneyIn = Double.NaN;
    @SerializedName("riserate")
    public double riseRate = Double.NaN;
    @SerializedName("sellamount")
    public double sellAmount = Double.NaN;
    @SerializedName("lasthold")
    public double lastHold = Double.NaN;
    @SerializedName("curhold")
    public double curHold = Double.NaN;
    @SerializedName("hold")
    public double hold = Double.NaN;
    @SerializedName("riselimit")
    public double riseLimit = Double.NaN;
    @SerializedName("falllimit")
    public double fallLimit = Double.NaN;

    // 0到9档买价
    @SerializedName("buyprice0")
    public double buyPrice0 = Double.NaN;
    @SerializedName("buyprice1")
    public double buyPrice1 = Double.NaN;
    @SerializedName("buyprice2")
    public double buyPrice2 = Double.NaN;
    @SerializedName("buyprice3")
    public double buyPrice3 = Double.NaN;
    @SerializedName("buyprice4")
    public double buyPrice4 = Double.NaN;
    @SerializedName("buyprice5")
    public double buyPrice5 = Double.NaN;
    @SerializedName("buyprice6")
    public double buyPrice6 = Double.NaN;
    @SerializedName("buyprice7")
    public double buyPrice7 = Double.NaN;
    @SerializedName("buyprice8")
    public double buyPrice8 = Double.NaN;
    @SerializedName("buyprice9")
    public double buyPrice9 = Double.NaN;

    // 0到9档买量
    @SerializedName("buyvol0")
    public double buyVolume0 = Double.NaN;
    @SerializedName("buyvol1")
    public double buyVolume1 = Double.NaN;
    @SerializedName("buyvol2")
    public double buyVolume2 = Double.NaN;
    @SerializedName("buyvol3")
    public double buyVolume3 = Double.NaN;
    @SerializedName("buyvol4")
    public double buyVolume4 = Double.NaN;
    @SerializedName("buyvol5")
    public double buyVolume5 = Double.NaN;
    @SerializedName("buyvol6")
    public double buyVolume6 = Double.NaN;
    @SerializedName("buyvol7")
    public double buyVolume7 = Double.NaN;
    @SerializedName("buyvol8")
    public double buyVolume8 = Double.NaN;
    @SerializedName("buyvol9")
    public double buyVolume9 = Double.NaN;

    // 0到9档买券商
    @SerializedName("buybroker0")
    public long buyBroker0 = -1;
    /**
     * Like buyBroker0, every broker slot on both sides defaults to -1. The long overload of
     * checkValue treats any negative id as "no update", so a pushed -1 never erases a known
     * broker.
     */
    @SerializedName("buybroker1")
    public long buyBroker1 = -1;
    @SerializedName("buybroker2")
    public long buyBroker2 = -1;
    @SerializedName("buybroker3")
    public long buyBroker3 = -1;
    @SerializedName("buybroker4")
    public long buyBroker4 = -1;
    @SerializedName("buybroker5")
    public long buyBroker5 = -1;
    @SerializedName("buybroker6")
    public long buyBroker6 = -1;
    @SerializedName("buybroker7")
    public long buyBroker7 = -1;
    @SerializedName("buybroker8")
    public long buyBroker8 = -1;
    @SerializedName("buybroker9")
    public long buyBroker9 = -1;

    // 0到9档卖价
    @SerializedName("sellprice0")
    public double sellPrice0 = Double.NaN;
    @SerializedName("sellprice1")
    public double sellPrice1 = Double.NaN;
    @SerializedName("sellprice2")
    public double sellPrice2 = Double.NaN;
    @SerializedName("sellprice3")
    public double sellPrice3 = Double.NaN;
    @SerializedName("sellprice4")
    public double sellPrice4 = Double.NaN;
    @SerializedName("sellprice5")
    public double sellPrice5 = Double.NaN;
    @SerializedName("sellprice6")
    public double sellPrice6 = Double.NaN;
    @SerializedName("sellprice7")
    public double sellPrice7 = Double.NaN;
    @SerializedName("sellprice8")
    public double sellPrice8 = Double.NaN;
    @SerializedName("sellprice9")
    public double sellPrice9 = Double.NaN;

    // 0到9档卖量
    @SerializedName("sellvol0")
    public double sellVolume0 = Double.NaN;
    @SerializedName("sellvol1")
    public double sellVolume1 = Double.NaN;
    @SerializedName("sellvol2")
    public double sellVolume2 = Double.NaN;
    @SerializedName("sellvol3")
    public double sellVolume3 = Double.NaN;
    @SerializedName("sellvol4")
    public double sellVolume4 = Double.NaN;
    @SerializedName("sellvol5")
    public double sellVolume5 = Double.NaN;
    @SerializedName("sellvol6")
    public double sellVolume6 = Double.NaN;
    @SerializedName("sellvol7")
    public double sellVolume7 = Double.NaN;
    @SerializedName("sellvol8")
    public double sellVolume8 = Double.NaN;
    @SerializedName("sellvol9")
    public double sellVolume9 = Double.NaN;

    // 0到9档卖券商
    @SerializedName("sellbroker0")
    public long sellBroker0 = -1;
    @SerializedName("sellbroker1")
    public long sellBroker1 = -1;
    @SerializedName("sellbroker2")
    public long sellBroker2 = -1;
    @SerializedName("sellbroker3")
    public long sellBroker3 = -1;
    @SerializedName("sellbroker4")
    public long sellBroker4 = -1;
    @SerializedName("sellbroker5")
    public long sellBroker5 = -1;
    @SerializedName("sellbroker6")
    public long sellBroker6 = -1;
    @SerializedName("sellbroker7")
    public long sellBroker7 = -1;
    @SerializedName("sellbroker8")
    public long sellBroker8 = -1;
    @SerializedName("sellbroker9")
    public long sellBroker9 = -1;

    /**
     * The three reference price fields are merged by copyPush and reset by clean() like the other
     * quote doubles.
     */
    @SerializedName("referenceprice")
    public double referencePrice = Double.NaN;           // 参考价格
    @SerializedName("referencelowerprice")
    public double referenceLowerPrice = Double.NaN;      // 参考价格下限
    @SerializedName("referenceupperprice")
    public double referenceUpperPrice = Double.NaN;      // 参考价格上限

    /**
     * Written by clean() and resetCleanState() and read by isClean(), each under
     * synchronized(this). The field resets in clean() run outside that lock.
     */
    private boolean isClean = false;        // 是否需要清除上一个的数据
    /**
     * Set to true at the start of each copyPush call. It is only cleared through
     * clearCopyPushState or setCopyPushState, and clean() leaves it unchanged.
     */
    private boolean isCopyPush = false;     // 是否是从推送缓存copy过来的Symbol
    /**
     * Starts as an empty Finance. copy(Finance) may replace it with the caller's own object, so
     * later changes to that object show through here.
     */
    private Finance finance = new Finance();
    /**
     * copy(UpDownNum) writes values into this same instance instead of replacing it.
     */
    private UpDownNum upDownNum = new UpDownNum();
    /**
     * Stays null until copy(SymbolWarrant) accepts a matching warrant. getSymbolWarrant hides the
     * null from callers.
     */
    private SymbolWarrant warrant;

    /**
     * The baseline is lastClose for most markets. For markets that MarketUtils.isCNFutures reports
     * as CN futures it is lastSettle, via getSettlePrice. QuoteUtils.getChang then compares the
     * field price with that baseline.
     */
    public double getChange(Context context) {
        double settle = lastClose;
        if (MarketUtils.isCNFutures(context, market)) {
            settle = getSettlePrice();
        }
        return QuoteUtils.getChang(price, settle);
    }

    /**
     * The parameter price shadows the field. This lets a caller measure any price, such as an
     * order-book level, against the same baseline that getChange(Context) would use.
     */
    public double getChange(Context context, double price) {
        double settle = lastClose;
        if (MarketUtils.isCNFutures(context, market)) {
            settle = getSettlePrice();
        }
        return QuoteUtils.getChang(price, settle);
    }

    /**
     * Uses the same baseline choice as getChange but asks QuoteUtils for a percentage. A NaN price
     * or baseline flows straight into QuoteUtils.
     */
    public double getChangePct(Context context) {
        double settle = lastClose;
        if (MarketUtils.isCNFutures(context, market)) {
            settle = getSettlePrice();
        }
        return QuoteUtils.getChangPercent(price, settle);
    }

    /**
     * Returns the baseline used by the change methods and by getAvgOptionNewPrice: lastSettle for
     * CN futures, otherwise lastClose. getColor does not use it and always compares against
     * lastClose.
     */
    public double getRealLastClose(Context context) {
        double settle = lastClose;
        if (MarketUtils.isCNFutures(context, market)) {
            settle = getSettlePrice();
        }
        return settle;
    }

    /**
     * A dec of 0 is read as "unset" and replaced by 2 decimal places, so dec 0 and dec 2 format
     * the same way. Any other value, including a negative one, passes through unchanged.
     */
    public int getDec() {
        return dec == 0 ? 2 : dec;
    }

    /**
     * Applies exactly the same 0-to-2 rule as getDec.
     */
    public int getOtherDec() {
        return dec == 0 ? 2 : dec;
    }

    public void copy(Finance finance) {
        // Replaces the stored Finance only when market and code both match and this symbol's own
        // code is non-empty. A mismatch is silently ignored, and the previous Finance stays in
        // place.
        if (finance != null && finance.marketId == market && !TextUtils.isEmpty(code)) {
            if (code.equals(finance.code)) {
                this.finance = finance;
            }
        }
    }

    public void copy(UpDownNum num) {
        // isSameAs(UpDownNum) compares only the market, so counts from any instrument of the same
        // market are accepted. The four values are copied into the existing upDownNum object
        // rather than swapping the reference.
        if (isSameAs(num)) {
            this.upDownNum.market = num.market;
            this.upDownNum.block = num.block;
            this.upDownNum.up = num.up;
            this.upDownNum.down = num.down;
        }
    }

    public void copy(SymbolWarrant warrant) {
        // The emptiness check here is on warrant.code, not on this symbol's code. A warrant with
        // an empty code is rejected, while a null own code simply fails the equals check.
        if (warrant != null && warrant.marketId == market && !TextUtils.isEmpty(warrant.code)) {
            if (warrant.code.equals(code)) {
                this.warrant = warrant;
            }
        }
    }

    /**
     * Overwrites only basic identity plus price, dec and tradeTimeId, without the NaN-keeping rule
     * that copyPush applies. A null stock leaves everything as it was.
     */
    public void copyOnly(BaseStock stock) {
        if (stock != null) {
            this.name = stock.name;
            this.commodityCode = stock.commodityCode;
            this.market = stock.marketId;
            this.code = stock.code;
            this.tradeCode = stock.tradeCode;
            this.price = stock.price;
            this.dec = stock.dec;
            this.tradeTimeId = stock.tradeTimeId;
        }
    }

    /**
     * Rebinds this symbol to another instrument by market and code only. All quote fields keep
     * their previous values, so clean() or a fresh update is needed to avoid showing stale data.
     */
    public void copy(SimpleStock stock) {
        if (stock != null) {
            this.market = stock.marketId;
            this.code = stock.code;
        }
    }

    /**
     * Derived rather than taken from the buyVolume field. For example, volume 1000 and sellVolume
     * 400 give 600. If either value is NaN the result is NaN.
     */
    public double getBuyVolume() {
        return volume - sellVolume;
    }

    /**
     * When finance is null, a fresh empty Finance is returned but not stored, so changes made to
     * it are lost. The same holds for the two getters below.
     */
    public Finance getFinance() {
        return finance == null ? new Finance() : finance;
    }

    public UpDownNum getUpDownNum() {
        return upDownNum == null ? new UpDownNum() : upDownNum;
    }

    public SymbolWarrant getSymbolWarrant() {
        return warrant == null ? new SymbolWarrant() : warrant;
    }

    /**
     * Formats buy levels 0 to 9 in order with getDec's precision. Array index i is level i, and
     * NaN levels go to QuoteUtils.getPrice as they are.
     */
    public String[] getBuyPrices() {
        int dec = getDec();
        return new String[]{
                QuoteUtils.getPrice(buyPrice0, dec),
                QuoteUtils.getPrice(buyPrice1, dec),
                QuoteUtils.getPrice(buyPrice2, dec),
                QuoteUtils.getPrice(buyPrice3, dec),
                QuoteUtils.getPrice(buyPrice4, dec),
                QuoteUtils.getPrice(buyPrice5, dec),
                QuoteUtils.getPrice(buyPrice6, dec),
                QuoteUtils.getPrice(buyPrice7, dec),
                QuoteUtils.getPrice(buyPrice8, dec),
                QuoteUtils.getPrice(buyPrice9, dec)
        };
    }

    public String[] getSellPrices() {
        int dec = getDec();
        return new String[]{
                QuoteUtils.getPrice(sellPrice0, dec),
                QuoteUtils.getPrice(sellPrice1, dec),
                QuoteUtils.getPrice(sellPrice2, dec),
                QuoteUtils.getPrice(sellPrice3, dec),
                QuoteUtils.getPrice(sellPrice4, dec),
                QuoteUtils.getPrice(sellPrice5, dec),
                QuoteUtils.getPrice(sellPrice6, dec),
                QuoteUtils.getPrice(sellPrice7, dec),
                QuoteUtils.getPrice(sellPrice8, dec),
                QuoteUtils.getPrice(sellPrice9, dec)
        };
    }

    /**
     * Uses getDec's price precision as the volume precision.
     */
    public String[] getBuyVolumes(Context context) {
        return getBuyVolumes(context, getDec());
    }

    /**
     * Each level goes through two QuoteUtils.getVolume calls. The first applies the market's
     * display unit from MarketUtils.getShowVolumeUnit. The second formats the number, using the
     * unit-name strings from R.array.number_unit when Stocks.isUsingHKUnit is true for this
     * market.
     */
    public String[] getBuyVolumes(Context context, int dec) {
        boolean hasUnit = Stocks.isUsingHKUnit(market);
        long unit = MarketUtils.getShowVolumeUnit(context, market);
        String[] units = context.getResources().getStringArray(R.array.number_unit);
        return new String[]{
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume0, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume1, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume2, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume3, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume4, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume5, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume6, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume7, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume8, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(buyVolume9, unit), dec, hasUnit, units)
        };
    }


    /**
     * Any type other than exactly "B" selects the sell side. A null type throws a
     * NullPointerException, and an index outside 0 to 9 throws ArrayIndexOutOfBoundsException. All
     * ten levels are scaled by the display unit before the one at index is picked, and the value
     * is returned unformatted.
     */
    public double getVolume(Context context, String type, int index) {
        long unit = MarketUtils.getShowVolumeUnit(context, market);
        double volume;
        if (type.equals("B")) {
            double[] volumes = new double[]{
                    QuoteUtils.getVolume(buyVolume0, unit),
                    QuoteUtils.getVolume(buyVolume1, unit),
                    QuoteUtils.getVolume(buyVolume2, unit),
                    QuoteUtils.getVolume(buyVolume3, unit),
                    QuoteUtils.getVolume(buyVolume4, unit),
                    QuoteUtils.getVolume(buyVolume5, unit),
                    QuoteUtils.getVolume(buyVolume6, unit),
                    QuoteUtils.getVolume(buyVolume7, unit),
                    QuoteUtils.getVolume(buyVolume8, unit),
                    QuoteUtils.getVolume(buyVolume9, unit),
            };
            volume = volumes[index];
        } else {
            double[] volumes = new double[]{
                    QuoteUtils.getVolume(sellVolume0, unit),
                    QuoteUtils.getVolume(sellVolume1, unit),
                    QuoteUtils.getVolume(sellVolume2, unit),
                    QuoteUtils.getVolume(sellVolume3, unit),
                    QuoteUtils.getVolume(sellVolume4, unit),
                    QuoteUtils.getVolume(sellVolume5, unit),
                    QuoteUtils.getVolume(sellVolume6, unit),
                    QuoteUtils.getVolume(sellVolume7, unit),
                    QuoteUtils.getVolume(sellVolume8, unit),
                    QuoteUtils.getVolume(sellVolume9, unit),
            };
            volume = volumes[index];
        }
        return volume;
    }

    /**
     * Mirror of getBuyVolumes(Context) for the sell side.
     */
    public String[] getSellVolumes(Context context) {
        return getSellVolumes(context, getDec());
    }

    /**
     * Same two-step scaling and formatting as getBuyVolumes(Context, int), applied to the sell
     * levels.
     */
    public String[] getSellVolumes(Context context, int dec) {
        boolean hasUnit = Stocks.isUsingHKUnit(market);
        long unit = MarketUtils.getShowVolumeUnit(context, market);
        String[] units = context.getResources().getStringArray(R.array.number_unit);
        return new String[]{
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume0, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume1, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume2, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume3, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume4, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume5, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume6, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume7, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume8, unit), dec, hasUnit, units),
                QuoteUtils.getVolume(QuoteUtils.getVolume(sellVolume9, unit), dec, hasUnit, units)
        };
    }

    /**
     * Raw broker ids for buy levels 0 to 9. Unset slots hold -1.
     */
    public long[] getBuyBrokers() {
        return new long[]{
                buyBroker0,
                buyBroker1,
                buyBroker2,
                buyBroker3,
                buyBroker4,
                buyBroker5,
                buyBroker6,
                buyBroker7,
                buyBroker8,
                buyBroker9,
        };
    }

    /**
     * Raw broker ids for sell levels 0 to 9. Unset slots hold -1.
     */
    public long[] getSellBrokers() {
        return new long[]{
                sellBroker0,
                sellBroker1,
                sellBroker2,
                sellBroker3,
                sellBroker4,
                sellBroker5,
                sellBroker6,
                sellBroker7,
                sellBroker8,
                sellBroker9,
        };
    }

    /**
     * One colour per buy level, each produced by getColor from that level's price.
     */
    public int[] getBuyColors(Context context) {
        return new int[]{
                getColor(context, buyPrice0),
                getColor(context, buyPrice1),
                getColor(context, buyPrice2),
                getColor(context, buyPrice3),
                getColor(context, buyPrice4),
                getColor(context, buyPrice5),
                getColor(context, buyPrice6),
                getColor(context, buyPrice7),
                getColor(context, buyPrice8),
                getColor(context, buyPrice9),
        };
    }

    /**
     * One colour per sell level, each produced by getColor from that level's price.
     */
    public int[] getSellColors(Context context) {
        return new int[]{
                getColor(context, sellPrice0),
                getColor(context, sellPrice1),
                getColor(context, sellPrice2),
                getColor(context, sellPrice3),
                getColor(context, sellPrice4),
                getColor(context, sellPrice5),
                getColor(context, sellPrice6),
                getColor(context, sellPrice7),
                getColor(context, sellPrice8),
                getColor(context, sellPrice9),
        };
    }

    /**
     * Always measures against lastClose, even for CN futures where the change methods use
     * lastSettle. The colour therefore follows the change from lastClose, not from the settle
     * baseline.
     */
    public int getColor(Context context, double price) {
        double chang = QuoteUtils.getChang(price, lastClose);
        return BUtils.getColor(context, chang);
    }

    @Override
    public String getKey() {
        // The key is built only from market and code, so two instances of the same instrument
        // share a key whatever their quote data.
        return Stocks.getKey(market, code);
    }

    /**
     * Sums buy levels 0 to 4, counting NaN as 0. Hong Kong markets also add levels 5 to 9. For
     * example, level volumes 100, NaN, 200, 0 and 50 give 350.
     */
    public double getFiveBuyVolume() {
        double volume = formatVolume(buyVolume0) + formatVolume(buyVolume1) + formatVolume(buyVolume2)
                + formatVolume(buyVolume3) + formatVolume(buyVolume4);
        if (Stocks.isHKMarket(market)) {
            volume += formatVolume(buyVolume5) + formatVolume(buyVolume6) + formatVolume(buyVolume7)
                    + formatVolume(buyVolume8) + formatVolume(buyVolume9);
        }
        return volume;
    }

    /**
     * Same summing rule as getFiveBuyVolume, applied to the sell levels.
     */
    public double getFiveSellVolume() {
        double volume = formatVolume(sellVolume0) + formatVolume(sellVolume1) + formatVolume(sellVolume2)
                + formatVolume(sellVolume3) + formatVolume(sellVolume4);
        if (Stocks.isHKMarket(market)) {
            volume += formatVolume(sellVolume5) + formatVolume(sellVolume6) + formatVolume(sellVolume7)
                    + formatVolume(sellVolume8) + formatVolume(sellVolume9);
        }
        return volume;
    }

    /**
     * 根据相邻两档买盘价的差计算最小变动价
     */
    public double getMinChangePrice() {
        // 港股取买盘的最后2格
        double minBuyPrice;
        // For Hong Kong, the gap between the two deepest buy levels (8 minus 9) is taken as the
        // tick. When either level is NaN, the price-band table in getDefaultMinChangePrice
        // supplies it instead.
        if (Stocks.isHKMarket(market)) {
            if (Double.isNaN(buyPrice9) || Double.isNaN(buyPrice8)) {
                minBuyPrice = getDefaultMinChangePrice();
            } else {
                minBuyPrice = buyPrice8 - buyPrice9;
            }
        } else {
            // 其他市场取买盘的第3、4档
            if (Double.isNaN(buyPrice3) || Double.isNaN(buyPrice4)) {
                // Non-Hong-Kong markets fall back to a flat 0.01 when level 3 or level 4 is
                // missing.
                minBuyPrice = 0.01;
            } else {
                // Positive when bids descend from level 3 to level 4. For example, 10.05 - 10.04
                // gives about 0.01, subject to double rounding.
                minBuyPrice = buyPrice3 - buyPrice4;
            }
        }
        return minBuyPrice;
    }

    /**
     * Maps a price to a tick size through the band table. A band [sections[i], sections[i+1]]
     * gives prices[i], so a price of 15 falls in [10, 20] and returns 0.02. Boundary values take
     * the lower band: a price of 10 matches [0.5, 10] first and returns 0.01.
     */
    private double getDefaultMinChangePrice() {
        // 价格分段
        double[] sections = {0.01, 0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000};
        // 对应的价格格子
        double[] prices = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5};
        // Uses the current price, falls back to lastClose, and returns the smallest tick 0.001
        // when both are NaN.
        double price = this.price;
        if (Double.isNaN(price)) {
            if (Double.isNaN(lastClose)) {
                return prices[0];
            }
            price = lastClose;
        }
        for (int i = 0; i < 10; i++) {
            // A price at or above 5000 returns 5 at once, on the very first pass. For example,
            // 6000 is outside [0.01, 0.25] and at least 5000, so it gets 5.
            if (price < sections[i] || price > sections[i + 1]) {
                if (price >= sections[10]) {
                    return prices[10];
                } else {
                    continue;
                }
            }
            return prices[i];
        }
        // Reached only for prices below 0.01, such as 0.005, which match no band and are under
        // 5000. They get the smallest tick, 0.001.
        return prices[0];
    }

    /**
     * Makes NaN levels count as 0 in the volume sums.
     */
    private double formatVolume(double volume) {
        return Double.isNaN(volume) ? 0 : volume;
    }

    /**
     * Identity, names, dec, times, lotSize and tradeTimeId are copied directly. price, lastSettle,
     * settle and lastClose are also copied directly, so a NaN in s does overwrite them here.
     * copyPush then merges the market-data fields with the NaN-keeping rule and marks this
     * instance as copy-push.
     */
    public void copy(Symbol s) {
        if (s != null) {
            market = s.market;
            code = s.code;
            tradeCode = s.tradeCode;
            name = s.name;
            shortName = s.shortName;
            enName = s.enName;
            ensName = s.ensName;
            twName = s.twName;
            twsName = s.twsName;
            dec = s.dec;
            time = s.time;
            serverTime = s.serverTime;
            price = s.price;
            lastSettle = s.lastSettle;
            settle = s.settle;
            lastClose = s.lastClose;
            lotSize = s.lotSize;
            tradeTimeId = s.tradeTimeId;
            orderImbDirection = s.orderImbDirection;
            orderImbQuantity = s.orderImbQuantity;
            // Runs after the direct copies. For price and settle it therefore compares s's value
            // with itself and changes nothing further. Its real effect is on the fields not listed
            // above.
            this.copyPush(s);
        }
    }

    /**
     * 复制详情及基本信息
     */
    public void copySymbolDetail(Symbol s) {
        // Has no null check, so a null s throws a NullPointerException. Only identity, names and
        // timing fields are copied, and no quote data.
        market = s.market;
        code = s.code;
        tradeCode = s.tradeCode;
        name = s.name;
        shortName = s.shortName;
        enName = s.enName;
        ensName = s.ensName;
        twName = s.twName;
        twsName = s.twsName;
        dec = s.dec;
        time = s.time;
        serverTime = s.serverTime;
        lotSize = s.lotSize;
        tradeTimeId = s.tradeTimeId;

    }

    /**
     * 复制推送的行情字段，新值无效时保留原值
     */
    public void copyPush(Symbol s) {
        // serverTime and time are replaced unconditionally, even with null. The remaining fields
        // go through checkValue. For example, an old price of 10.5 with a pushed NaN stays 10.5,
        // while a pushed 10.6 replaces it. lastClose, lastSettle and the name fields are never
        // touched here.
        if (s == null) {
            return;
        }
        this.isCopyPush = true;
        serverTime = s.serverTime;
        time = s.time;
        price = checkValue(s.price, price);
        volume = checkValue(s.volume, volume);
        amount = checkValue(s.amount, amount);
        pe = checkValue(s.pe, pe);
        tradeRate = checkValue(s.tradeRate, tradeRate);
        volumeRate = checkValue(s.volumeRate, volumeRate);
        high = checkValue(s.high, high);
        low = checkValue(s.low, low);
        close = checkValue(s.close, close);
        open = checkValue(s.open, open);
        settle = checkValue(s.settle, settle);
        average = checkValue(s.average, average);
        buyVolume = checkValue(s.buyVolume, buyVolume);
        sellVolume = checkValue(s.sellVolume, sellVolume);
        sellAmount = checkValue(s.sellAmount, sellAmount);
        hold = checkValue(s.hold, hold);
        curHold = checkValue(s.curHold, curHold);
        currVolume = checkValue(s.currVolume, currVolume);
        riseRate = checkValue(s.riseRate, riseRate);
        // 行权价，期权用的
        strikePrice = checkValue(s.strikePrice, strikePrice);
        // 十档买卖盘
        buyPrice0 = checkValue(s.buyPrice0, buyPrice0);
        buyPrice1 = checkValue(s.buyPrice1, buyPrice1);
        buyPrice2 = checkValue(s.buyPrice2, buyPrice2);
        buyPrice3 = checkValue(s.buyPrice3, buyPrice3);
        buyPrice4 = checkValue(s.buyPrice4, buyPrice4);
        buyPrice5 = checkValue(s.buyPrice5, buyPrice5);
        buyPrice6 = checkValue(s.buyPrice6, buyPrice6);
        buyPrice7 = checkValue(s.buyPrice7, buyPrice7);
        buyPrice8 = checkValue(s.buyPrice8, buyPrice8);
        buyPrice9 = checkValue(s.buyPrice9, buyPrice9);

        buyVolume0 = checkValue(s.buyVolume0, buyVolume0);
        buyVolume1 = checkValue(s.buyVolume1, buyVolume1);
        buyVolume2 = checkValue(s.buyVolume2, buyVolume2);
        buyVolume3 = checkValue(s.buyVolume3, buyVolume3);
        buyVolume4 = checkValue(s.buyVolume4, buyVolume4);
        buyVolume5 = checkValue(s.buyVolume5, buyVolume5);
        buyVolume6 = checkValue(s.buyVolume6, buyVolume6);
        buyVolume7 = checkValue(s.buyVolume7, buyVolume7);
        buyVolume8 = checkValue(s.buyVolume8, buyVolume8);
        buyVolume9 = checkValue(s.buyVolume9, buyVolume9);

        // The broker ids use the long overload of checkValue. A pushed -1, or any other negative
        // id, keeps the old broker, while 0 is accepted as a real id.
        buyBroker0 = checkValue(s.buyBroker0, buyBroker0);
        buyBroker1 = checkValue(s.buyBroker1, buyBroker1);
        buyBroker2 = checkValue(s.buyBroker2, buyBroker2);
        buyBroker3 = checkValue(s.buyBroker3, buyBroker3);
        buyBroker4 = checkValue(s.buyBroker4, buyBroker4);
        buyBroker5 = checkValue(s.buyBroker5, buyBroker5);
        buyBroker6 = checkValue(s.buyBroker6, buyBroker6);
        buyBroker7 = checkValue(s.buyBroker7, buyBroker7);
        buyBroker8 = checkValue(s.buyBroker8, buyBroker8);
        buyBroker9 = checkValue(s.buyBroker9, buyBroker9);

        // 卖盘
        sellPrice0 = checkValue(s.sellPrice0, sellPrice0);
        sellPrice1 = checkValue(s.sellPrice1, sellPrice1);
        sellPrice2 = checkValue(s.sellPrice2, sellPrice2);
        sellPrice3 = checkValue(s.sellPrice3, sellPrice3);
        sellPrice4 = checkValue(s.sellPrice4, sellPrice4);
        sellPrice5 = checkValue(s.sellPrice5, sellPrice5);
        sellPrice6 = checkValue(s.sellPrice6, sellPrice6);
        sellPrice7 = checkValue(s.sellPrice7, sellPrice7);
        sellPrice8 = checkValue(s.sellPrice8, sellPrice8);
        sellPrice9 = checkValue(s.sellPrice9, sellPrice9);

        sellVolume0 = checkValue(s.sellVolume0, sellVolume0);
        sellVolume1 = checkValue(s.sellVolume1, sellVolume1);
        sellVolume2 = checkValue(s.sellVolume2, sellVolume2);
        sellVolume3 = checkValue(s.sellVolume3, sellVolume3);
        sellVolume4 = checkValue(s.sellVolume4, sellVolume4);
        sellVolume5 = checkValue(s.sellVolume5, sellVolume5);
        sellVolume6 = checkValue(s.sellVolume6, sellVolume6);
        sellVolume7 = checkValue(s.sellVolume7, sellVolume7);
        sellVolume8 = checkValue(s.sellVolume8, sellVolume8);
        sellVolume9 = checkValue(s.sellVolume9, sellVolume9);

        sellBroker0 = checkValue(s.sellBroker0, sellBroker0);
        sellBroker1 = checkValue(s.sellBroker1, sellBroker1);
        sellBroker2 = checkValue(s.sellBroker2, sellBroker2);
        sellBroker3 = checkValue(s.sellBroker3, sellBroker3);
        sellBroker4 = checkValue(s.sellBroker4, sellBroker4);
        sellBroker5 = checkValue(s.sellBroker5, sellBroker5);
        sellBroker6 = checkValue(s.sellBroker6, sellBroker6);
        sellBroker7 = checkValue(s.sellBroker7, sellBroker7);
        sellBroker8 = checkValue(s.sellBroker8, sellBroker8);
        sellBroker9 = checkValue(s.sellBroker9, sellBroker9);

        referencePrice = checkValue(s.referencePrice, referencePrice);
        referenceLowerPrice = checkValue(s.referenceLowerPrice, referenceLowerPrice);
        referenceUpperPrice = checkValue(s.referenceUpperPrice, referenceUpperPrice);
        orderImbQuantity = checkValue(s.orderImbQuantity, orderImbQuantity);
        // A null or empty direction from the push keeps the current direction, just as NaN does
        // for the numeric fields.
        orderImbDirection = TextUtils.isEmpty(s.orderImbDirection) ? orderImbDirection : s.orderImbDirection; //不为null，不为空字符串
    }


    /**
     * The flag is raised before the fields are wiped. market, code, dec, lastClose, lastSettle,
     * shortName, tradeTimeId, the Finance, UpDownNum and warrant objects, and isCopyPush all
     * survive, so the instance keeps its identity and close baselines.
     */
    public void clean() {
        synchronized (this) {
            isClean = true;
        }
        name = null;
        twName = null;
        twsName = null;
        tradeCode = null;
        enName = null;
        ensName = null;
        endDate = null;
        strikePrice = Double.NaN;
        commodityCode = null;
        spreadTableCode = null;
        lotSize = 0;
        serverTime = null;
        time = null;
        price = Double.NaN;
        volume = Double.NaN;
        amount = Double.NaN;
        pe = Double.NaN;
        tradeRate = Double.NaN;
        volumeRate = Double.NaN;
        high = Double.NaN;
        low = Double.NaN;
        close = Double.NaN;
        open = Double.NaN;
        settle = Double.NaN;
        average = Double.NaN;
        buyVolume = Double.NaN;
        sellVolume = Double.NaN;
        sellAmount = Double.NaN;
        hold = Double.NaN;
        curHold = Double.NaN;
        currVolume = Double.NaN;
        riseRate = Double.NaN;
        buyPrice0 = Double.NaN;
        buyPrice1 = Double.NaN;
        buyPrice2 = Double.NaN;
        buyPrice3 = Double.NaN;
        buyPrice4 = Double.NaN;
        buyPrice5 = Double.NaN;
        buyPrice6 = Double.NaN;
        buyPrice7 = Double.NaN;
        buyPrice8 = Double.NaN;
        buyPrice9 = Double.NaN;

        buyVolume0 = Double.NaN;
        buyVolume1 = Double.NaN;
        buyVolume2 = Double.NaN;
        buyVolume3 = Double.NaN;
        buyVolume4 = Double.NaN;
        buyVolume5 = Double.NaN;
        buyVolume6 = Double.NaN;
        buyVolume7 = Double.NaN;
        buyVolume8 = Double.NaN;
        buyVolume9 = Double.NaN;

        buyBroker0 = -1;
        buyBroker1 = -1;
        buyBroker2 = -1;
        buyBroker3 = -1;
        buyBroker4 = -1;
        buyBroker5 = -1;
        buyBroker6 = -1;
        buyBroker7 = -1;
        buyBroker8 = -1;
        buyBroker9 = -1;

        // 卖盘;
        sellPrice0 = Double.NaN;
        sellPrice1 = Double.NaN;
        sellPrice2 = Double.NaN;
        sellPrice3 = Double.NaN;
        sellPrice4 = Double.NaN;
        sellPrice5 = Double.NaN;
        sellPrice6 = Double.NaN;
        sellPrice7 = Double.NaN;
        sellPrice8 = Double.NaN;
        sellPrice9 = Double.NaN;

        sellVolume0 = Double.NaN;
        sellVolume1 = Double.NaN;
        sellVolume2 = Double.NaN;
        sellVolume3 = Double.NaN;
        sellVolume4 = Double.NaN;
        sellVolume5 = Double.NaN;
        sellVolume6 = Double.NaN;
        sellVolume7 = Double.NaN;
        sellVolume8 = Double.NaN;
        sellVolume9 = Double.NaN;

        sellBroker0 = -1;
        sellBroker1 = -1;
        sellBroker2 = -1;
        sellBroker3 = -1;
        sellBroker4 = -1;
        sellBroker5 = -1;
        sellBroker6 = -1;
        sellBroker7 = -1;
        sellBroker8 = -1;
        sellBroker9 = -1;
        referencePrice = Double.NaN;
        referenceLowerPrice = Double.NaN;
        referenceUpperPrice = Double.NaN;
        orderImbQuantity = Double.NaN;
        orderImbDirection = null;
    }

    /**
     * NaN in the update means "keep the current value". Every other double, including 0 and
     * negatives, replaces it.
     */
    private double checkValue(double value, double defaultValue) {
        return Double.isNaN(value) ? defaultValue : value;
    }

    /**
     * Any negative value means "keep the current value", which matches the -1 default of the
     * broker fields.
     */
    private long checkValue(long value, long defaultValue) {
        return value < 0 ? defaultValue : value;
    }

    /**
     * False whenever this symbol's code is null or empty, even if s has the same empty code.
     */
    public boolean isSameAs(Symbol s) {
        if (s == null) {
            return false;
        }
        return market == s.market && !TextUtils.isEmpty(code) && code.equals(s.code);
    }

    public boolean isSameAs(Finance finance) {
        if (finance == null) {
            return false;
        }
        return market == finance.marketId && !TextUtils.isEmpty(code) && code.equals(finance.code);
    }

    /**
     * Compares only the market, so every UpDownNum of the same market counts as a match.
     * copy(UpDownNum) relies on this check.
     */
    public boolean isSameAs(UpDownNum num) {
        if (num == null) {
            return false;
        }
        return num.market == market ;
    }

    /**
     * Returns lastSettle, not settle. It serves as the change baseline for CN futures.
     */
    public double getSettlePrice() {
        return lastSettle;
    }

    /**
     * 推送中没有任何行情数据
     */
    public boolean isPushingNothing() {
        // True only when price, currVolume, amount and average are all NaN. Any one real value
        // means the push carried quote data.
        return Double.isNaN(price) && Double.isNaN(currVolume)
                && Double.isNaN(amount) && Double.isNaN(average);
    }


    public boolean isClean() {
        synchronized (this) {
            return isClean;
        }
    }

    /**
     * Clears the flag set by clean(), under the same lock that isClean() reads.
     */
    public void resetCleanState() {
        synchronized (this) {
            isClean = false;
        }
    }

    /**
     * Debug text with code first. toString below puts market first and adds commodityCode.
     */
    public String getShowString() {
        return "[" + code + ", " + market + ", "
                + name + ", "
                + price + "," + average + ","
                + currVolume + "," + amount +  ",]";
    }

    @Override
    public String toString() {
        return "[" + market + ", " + code + "/" + commodityCode + ", " + name + "]";
    }

    @Override
    public void clearCopyPushState() {
        isCopyPush = false;
    }

    @Override
    public boolean isCopyPush() {
        return isCopyPush;
    }

    @Override
    public void setCopyPushState(boolean isCopyPush) {
        // Lets callers set the flag either way. copyPush only ever sets it to true.
        this.isCopyPush = isCopyPush;
    }

    /**
     * 取报单价格：新价为空时依次取第一个买盘价、第一个卖盘价、昨收价，都没有则返回NaN
     */
    public double getAvgOptionNewPrice(Context context) {
        // A null context returns NaN before the price is even checked, because the last fallback
        // step needs a context for getRealLastClose.
        if (context == null) {
            return Double.NaN;
        }
        if (!Double.isNaN(price))
            return price;
        if (!Double.isNaN(buyPrice0))
            return buyPrice0;
        if (!Double.isNaN(sellPrice0))
            return sellPrice0;
        // For CN futures this fallback is lastSettle, not lastClose. When it is NaN as well, the
        // method returns NaN.
        double lastClose = getRealLastClose(context);
        if (!Double.isNaN(lastClose))
            return lastClose;
        return Double.NaN;
    }
}
