/*
 * Quote entity for one instrument, keyed by the market id and code it inherits from SymbolMark,
 * holding names, price, last close and best bid/ask. Data arrives through the copy family:
 * copyOnly takes a full Symbol snapshot, copyPush folds in live pushes, and the other overloads
 * adapt warrant or fund records. Prices start as NaN, and NaN-aware merges keep the last known
 * values when a source omits them. Instances can also be passed through an Android Parcel. The
 * private constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.cyvivio.app.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvivio.app.base.ICopyPushState;
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础行情类
 */
public class BaseStock extends SymbolMark implements Parcelable, ICopyPushState {
    /**
     * Prices default to NaN so getChange and getChangePct report NaN until real values are copied
     * in.
     */
    public double price = Double.NaN;//当前价
    public double lastClose = Double.NaN;//昨收盘价
    public double buyPrice0 = Double.NaN;//买一价
    public double sellPrice0 = Double.NaN;//卖一价
    public String name;
    public String cnName;//中文名
    public String enName;//英文名
    public String twName;//繁体名
    public String tradeCode;
    public String commodityCode;
    /**
     * Decimal places used for display; create and copy(Warrant) set it explicitly, and
     * copySymbolDetail takes it from the Symbol.
     */
    public int dec = 2;
    public int stockType;
    public String time;

    public int tradeTimeId;

    /**
     * Set true by copyPush when a pushed price is applied, and cleared through the ICopyPushState
     * methods.
     */
    private boolean isCopyPush = false; // 是否拷贝推送
    private boolean isSelected = false;//删除条目使用
    /**
     * Starts true and only turns false once a non-NaN price has been copied in; copyOnly sets it
     * back to true when a snapshot has no price.
     */
    private boolean isPriceNaN = true;//价格推送使用

    public BaseStock() {
        super(-1, "");
    }

    public BaseStock(int marketId, String code) {
        super(marketId, code);
    }


    public BaseStock(int marketId, String code, String name, String twName, String enName, int tradeTimeId) {
        super(marketId, code);
        this.name = name;
        this.twName = twName;
        this.enName = enName;
        this.tradeTimeId = tradeTimeId;
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them, ending with the three state
     * flags packed into one boolean array; any reorder on one side corrupts every field after it.
     */
    private BaseStock(Parcel in) {
        super(in.readInt(), in.readString());
        this.name = in.readString();
        this.cnName = in.readString();
        this.twName = in.readString();
        this.enName = in.readString();
        this.tradeCode = in.readString();
        this.commodityCode = in.readString();
        this.tradeTimeId = in.readInt();
        this.stockType = in.readInt();
        this.dec = in.readInt();
        this.price = in.readDouble();
        this.buyPrice0 = in.readDouble();
        this.sellPrice0 = in.readDouble();
        this.lastClose = in.readDouble();
        this.blockId = in.readInt();
        this.idtype = in.readInt();

        boolean[] states = new boolean[3];
        in.readBooleanArray(states);
        this.isSelected = states[0];
        this.isCopyPush = states[1];
        this.isPriceNaN = states[2];
    }

    /**
     * Only market and code are taken; prices stay NaN and names stay null.
     */
    public BaseStock(SimpleStock simpleStock) {
        super(simpleStock.marketId, simpleStock.code);
    }

    public String getCurrentName(Context context) {
        return TransferUtils.transferName(context, name, twName, enName);
    }

    public String getMark() {
        return Stocks.getMarkString(marketId);
    }

    /**
     * Either value NaN gives NaN, and a zero price or last close gives 0.0 rather than a
     * misleading full-price move, e.g. price 11 and lastClose 10 give 1.0.
     */
    public double getChange() {
        if(Double.isNaN(this.price) || Double.isNaN(this.lastClose)) {
            return Double.NaN;
        }
        if(lastClose == 0 || price == 0) {
            return 0.0;
        }

        return this.price - this.lastClose;
    }

    /**
     * Returns a fraction, not a percent: price 11 and lastClose 10 give (11-10)/10 = 0.1. The zero
     * check also prevents division by a zero last close.
     */
    public double getChangePct() {
        if(Double.isNaN(this.price) || Double.isNaN(this.lastClose)) {
            return Double.NaN;
        }
        if(lastClose == 0 || price == 0) {
            return 0.0;
        }

        return (this.price - this.lastClose)/this.lastClose;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isPriceNaN() {
        return isPriceNaN;
    }

    public void setPriceNaN(boolean priceNaN) {
        isPriceNaN = priceNaN;
    }

    /**
     * Builds a fresh instance field by field, so later changes to either object do not affect the
     * other's primitive fields.
     */
    public BaseStock copy() {
        BaseStock copyBaseStock = new BaseStock();
        copyBaseStock.name = name;
        copyBaseStock.cnName = cnName;
        copyBaseStock.twName = twName;
        copyBaseStock.enName = enName;
        copyBaseStock.code = code;
        copyBaseStock.tradeCode = tradeCode;
        copyBaseStock.marketId = marketId;
        copyBaseStock.stockType = stockType;
        copyBaseStock.dec = dec;
        copyBaseStock.price = price;
        copyBaseStock.buyPrice0 = buyPrice0;
        copyBaseStock.sellPrice0 = sellPrice0;
        copyBaseStock.lastClose = lastClose;
        copyBaseStock.isSelected = isSelected;
        copyBaseStock.time = this.time;
        copyBaseStock.commodityCode = commodityCode;
        copyBaseStock.tradeTimeId = tradeTimeId;
        copyBaseStock.blockId = blockId;
        copyBaseStock.idtype = idtype;
        copyBaseStock.isCopyPush = isCopyPush;
        copyBaseStock.isPriceNaN = isPriceNaN;
        return copyBaseStock;
    }

    public void copy(BaseStock copyBaseStock) {
        this.marketId = copyBaseStock.marketId;
        this.code = copyBaseStock.code;
        this.name = copyBaseStock.name;
        this.cnName = copyBaseStock.cnName;
        this.twName = copyBaseStock.twName;
        this.enName = copyBaseStock.enName;
        this.dec = copyBaseStock.dec;
        this.tradeCode = copyBaseStock.tradeCode;
        this.stockType = copyBaseStock.stockType;
        this.price = copyBaseStock.price;
        this.buyPrice0 = copyBaseStock.buyPrice0;
        this.sellPrice0 = copyBaseStock.sellPrice0;
        this.lastClose = copyBaseStock.lastClose;
        this.time = copyBaseStock.time;
        this.commodityCode = copyBaseStock.commodityCode;
        this.tradeTimeId = copyBaseStock.tradeTimeId;
        this.blockId = copyBaseStock.blockId;
        this.idtype = copyBaseStock.idtype;
        this.isSelected = copyBaseStock.isSelected;
        this.isCopyPush = copyBaseStock.isCopyPush;
        this.isPriceNaN = copyBaseStock.isPriceNaN;
    }

    /**
     * Ignores symbols for another market or code, so a stray snapshot cannot overwrite this quote.
     */
    public void copy(Symbol symbol) {
        if(isSameAs(symbol))
            copyOnly(symbol);
    }

    /**
     * Stores the name resolved for the context in name, keeps the raw name in cnName, fixes dec to
     * 2, and uses the code as tradeCode. Prices are left untouched.
     */
    public void copy(Warrant symbol, Context context) {
        this.name = TransferUtils.transferName(context, symbol.name, symbol.twName, symbol.enName);
        this.cnName = symbol.name;
        this.twName = symbol.twName;
        this.enName = symbol.enName;
        this.marketId =symbol.marketId;
        this.code = symbol.code;
        this.dec = 2;
        this.tradeCode = symbol.code;
    }

    /**
     * The denominator reduces to 100 + rateL, so lastClose = 100*price/(100 + rateL). For example,
     * price 110 with rateL 10 gives 100. A zero rateL keeps the previous lastClose.
     */
    public void copy(AbnormalFundData fundData) {
        this.name = fundData.getName();
        this.twName = fundData.getTwname();
        this.code = fundData.getCode();
        this.marketId = fundData.getMarket();
        this.commodityCode = fundData.getCommoditycode();
        price = fundData.getNow();
        double rateL = fundData.getRiselow();
        if(rateL != 0)
        lastClose = 100*price / ((100 / rateL + 1) * rateL);
    }

    /**
     * Copies identity and display fields only; prices are handled by copyOnly.
     */
    public void copySymbolDetail(Symbol symbol) {
        this.name = TransferUtils.transferName(BUtils.getApp(), symbol);
        this.cnName = symbol.shortName;
        this.twName = symbol.twName;
        this.enName = symbol.enName;
        this.marketId = symbol.market;
        this.code = symbol.code;
        this.stockType = Stocks.getStockType(this.marketId);
        this.tradeCode = symbol.tradeCode;
        this.dec = symbol.getDec();
        this.time = symbol.serverTime;
        this.commodityCode = symbol.commodityCode;
        this.tradeTimeId = symbol.tradeTimeId;
    }

    /**
     * lastClose uses the settle price for markets that MarketUtils.isCNFutures accepts. Bid, ask
     * and price are only overwritten by non-NaN values, so an empty snapshot keeps the old numbers
     * but still marks the price as NaN.
     */
    public void copyOnly(Symbol symbol) {
        copySymbolDetail(symbol);
        this.lastClose = MarketUtils.isCNFutures(symbol.market) ? symbol.getSettlePrice() : symbol.lastClose;
        if(!Double.isNaN(symbol.buyPrice0))  this.buyPrice0 = symbol.buyPrice0;
        if(!Double.isNaN(symbol.sellPrice0)) this.sellPrice0 = symbol.sellPrice0;
        if(Double.isNaN(symbol.price)) {
            isPriceNaN = true;
        }
        else {
            isPriceNaN = false;
            this.price = symbol.price;
        }
    }

    /**
     * Merges a push without resetting anything: missing price, bid, ask or empty time leave
     * current values. isCopyPush turns on only when a price actually arrives.
     */
    public void copyPush(Symbol pushSymbol) {
        if(pushSymbol == null) return;
        if(!Double.isNaN(pushSymbol.price)) {
            this.price = pushSymbol.price;
            isPriceNaN = false;
            isCopyPush = true;
        }
        if(!TextUtils.isEmpty(pushSymbol.time))
        this.time = pushSymbol.time;
        if(!Double.isNaN(pushSymbol.buyPrice0))  this.buyPrice0 = pushSymbol.buyPrice0;
        if(!Double.isNaN(pushSymbol.sellPrice0)) this.sellPrice0 = pushSymbol.sellPrice0;
    }

    /**
     * Tick pushes carry only a price here; time and bid/ask are not touched.
     */
    public void copyPush(TickPush tickPush) {
        if(tickPush == null) return;
        if(!Double.isNaN(tickPush.price)) {
            this.price = tickPush.price;
            isPriceNaN = false;
            isCopyPush = true;
        }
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
    public void setCopyPushState(boolean state) {
        isCopyPush = state;
    }

    /**
     * An empty or null own code never matches, even against an equally empty code; the same rule
     * holds for the other two overloads.
     */
    public boolean isSameAs(Symbol symbol) {
        return symbol != null && this.marketId==symbol.market && !TextUtils.isEmpty(this.code) && this.code.equals(symbol.code);
    }

    public boolean isSameAs(BaseStock baseStock) {
        return baseStock != null && this.marketId==baseStock.marketId && !TextUtils.isEmpty(this.code) && this.code.equals(baseStock.code);
    }

    public boolean isSameAs(TickPush tickPush) {
        return tickPush != null && this.marketId==tickPush.marketId && !TextUtils.isEmpty(this.code) && this.code.equals(tickPush.code);
    }

    /**
     * A negative length yields an empty list, since the capacity is clamped to 0 and the loop does
     * not run.
     */
    public static List<BaseStock> createEmptyList(int length) {
        List<BaseStock> stockList = new ArrayList<>(Math.max(0, length));
        for(int i = 0; i < length; i++) {
            stockList.add(BaseStock.createEmpty());
        }
        return stockList;
    }

    /**
     * Placeholder row with "--" name and code, market -1 and NaN prices, so change values show as
     * NaN.
     */
    public static BaseStock createEmpty() {
        return BaseStock.create("--", "--", -1, 2, Double.NaN, Double.NaN);
    }

    /**
     * A null source yields a default instance with market -1 and empty code.
     */
    public static BaseStock newCopy(BaseStock bs) {
        BaseStock baseStock = new BaseStock();
        if(bs != null)
        baseStock.copy(bs);
        return baseStock;
    }

    public static BaseStock newCopy(Symbol pushSymbol) {
        BaseStock baseStock = new BaseStock();
        if(pushSymbol!=null)
        baseStock.copyOnly(pushSymbol);
        return baseStock;
    }

    public static BaseStock newCopy(SimpleStock ss) {
        if(ss != null)
        return new BaseStock(ss);
        else
            return new BaseStock();
    }

    /**
     * All four name fields get the same value, bid and ask are set equal to price, and time is
     * stamped with the current local time.
     */
    public static BaseStock create(String name, String code, int marketId, int dec, double price, double lastClose) {
        BaseStock baseStock = new BaseStock();
        baseStock.name = name;
        baseStock.cnName = name;
        baseStock.twName = name;
        baseStock.enName = name;
        baseStock.marketId = marketId;
        baseStock.code = code;
        baseStock.stockType = -1;
        baseStock.dec = dec;
        baseStock.price = price;
        baseStock.lastClose = lastClose;
        baseStock.time = DateTimeUtils.getLocalTime();
        baseStock.tradeTimeId = 0;
        baseStock.sellPrice0 = price;
        baseStock.buyPrice0 = price;
        return baseStock;
    }

    /**
     * Matches Symbol and BaseStock by market and code through isSameAs; any other type, or null,
     * is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;

        if(obj instanceof Symbol) {
            return this.isSameAs((Symbol)obj);
        }
        else if(obj instanceof BaseStock) {
            return (this.isSameAs((BaseStock) obj));
        }
        return false;
    }

    /**
     * After this, getChange and getChangePct return 0.0 instead of NaN, because of their zero
     * check.
     */
    public void formatValueNaN(){
        this.price = 0.0;
        this.lastClose = 0.0;
        this.buyPrice0 = 0.0;
        this.sellPrice0 = 0.0;
    }

    public SimpleStock getSimpleStock() {
        return new SimpleStock(marketId, code);
    }

    @Override
    public String toString() {
        return "[" + marketId + ", " + code +  "/" + commodityCode + ", " + name + "]";
    }

    public static final Creator<BaseStock> CREATOR = new Creator<BaseStock>() {
        @Override
        public BaseStock createFromParcel(Parcel in) {
            return new BaseStock(in);
        }

        @Override
        public BaseStock[] newArray(int size) {
            return new BaseStock[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.marketId);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.cnName);
        dest.writeString(this.twName);
        dest.writeString(this.enName);
        dest.writeString(this.tradeCode);
        dest.writeString(this.commodityCode);
        dest.writeInt(this.tradeTimeId);
        dest.writeInt(this.stockType);
        dest.writeInt(this.dec);
        dest.writeDouble(this.price);
        dest.writeDouble(this.buyPrice0);
        dest.writeDouble(this.sellPrice0);
        dest.writeDouble(this.lastClose);
        dest.writeInt(this.blockId);
        dest.writeInt(this.idtype);
        boolean[] states = new boolean[3];
        states[0] = this.isSelected;
        states[1] = this.isCopyPush;
        states[2] = this.isPriceNaN;
        dest.writeBooleanArray(states);
    }
}
