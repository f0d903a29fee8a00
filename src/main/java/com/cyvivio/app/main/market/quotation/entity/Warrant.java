/*
 * Carries one warrant or bull/bear row: identity, quote fields and warrant metrics from JSON, with
 * numeric values starting as NaN to mean no data. copy first sets lastClose from a Symbol.
 * copyPush then applies each available quote field from a pushed Symbol and recomputes change from
 * that lastClose. Each applied field raises a flag that callers read and clear through the
 * ICopyPushState methods, and calculate derives the in/out and recycling-distance figures through
 * BaseWarrant helpers.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.text.TextUtils;

import com.cyvivio.app.base.ICopyPushState;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.velvono.util.QuoteUtils;
import com.google.gson.annotations.SerializedName;

public class Warrant extends BaseWarrant implements KeyMark, ICopyPushState {

    @SerializedName("market")
    public int marketId;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("twname")
    public String twName;
    @SerializedName("enname")
    public String enName;
    @SerializedName("enddate")
    public String endDate;//到期日
    @SerializedName("now")
    public double price = Double.NaN;//最新价
    @SerializedName("raiserate")
    public double changePct = Double.NaN;//涨跌幅
    @SerializedName("raise")
    public double change = Double.NaN;//涨跌
    @SerializedName("volume")
    public double volume = Double.NaN;//成交量
    @SerializedName("amount")
    public double amount = Double.NaN;//成交额
    @SerializedName("buyPrice")
    public double buyPrice = Double.NaN;//委买
    @SerializedName("sellPrice")
    public double sellPrice = Double.NaN;//委卖

    @SerializedName("strikeprice")
    public double strikePrice = Double.NaN;//行使价
    @SerializedName("warrantinmarketper")
    public double warrantInMarketPer = Double.NaN;//流通量比例
    @SerializedName("warrantinmarket")
    public double warrantInMarket = Double.NaN;//街货量
    @SerializedName("premium")
    public double premium = Double.NaN;//溢价
    @SerializedName("inout")
    public double inout = Double.NaN;//内外（*）
    @SerializedName("amplitudeexplicate")
    public double amplitudeExplicate = Double.NaN;//盈亏

    @SerializedName("levertrue")
    public double levertrue = Double.NaN;//实际杠杆
    @SerializedName("recycling")
    public double recycling = Double.NaN;//回收价
    @SerializedName("recyclingdiff")
    public double recyclingDiff = Double.NaN;//离回收价（$）
    @SerializedName("leverageratio")
    public double leverageRatio = Double.NaN;//杠杆比率
    @SerializedName("subscriptionrate")
    public double subscriptionRate = Double.NaN;//换股比率
    @SerializedName("delta")
    public double delta = Double.NaN;//引伸波幅
    @SerializedName("breakeven")
    public double andSome = Double.NaN;//打和点

    //计算涨跌用
    @SerializedName("lastclose")
    public double thisLastClose = Double.NaN;//自身昨收
    /**
     * Set only by copy; copyPush uses it as the base for change and change percent, while
     * thisLastClose from JSON is not read here.
     */
    public double lastClose = Double.NaN;//复牛股昨收

    public int totalCount;
    public int beginPos;

    @Override
    public String getKey() {
        return Stocks.getKey(marketId, code);
    }

    /**
     * Ignores a null update or one whose key differs from this row's market and code. A field is
     * taken only when the update has a value, so NaN fields leave existing values in place.
     */
    public void copyPush(Symbol children) {
        if (children == null) {
            return;
        }
        if (!TextUtils.equals(getKey(), children.getKey())) {
            return;
        }
        if (!Double.isNaN(children.price)) {
            price = children.price;
            // Change is recomputed only when lastClose is known; otherwise change and changePct
            // keep their old values although price moved.
            if (!Double.isNaN(lastClose)) {
                change = QuoteUtils.getChang(price, lastClose);
                changePct = QuoteUtils.getChangPercent(price, lastClose);
            }
            isCopyPush = true;
        }

        if (!Double.isNaN(children.strikePrice)) {
            strikePrice = children.strikePrice;
            isCopyPush = true;
        }

        if (!Double.isNaN(children.amount)) {
            amount = children.amount;
            isCopyPush = true;
        }

        if (!Double.isNaN(children.volume)) {
            volume = children.volume;
            isCopyPush = true;
        }

        // Only the first bid and ask levels of the update feed buyPrice and sellPrice.
        if (!Double.isNaN(children.buyPrice0)) {
            buyPrice = children.buyPrice0;
            isCopyPush = true;
        }

        if (!Double.isNaN(children.sellPrice0)) {
            sellPrice = children.sellPrice0;
            isCopyPush = true;
        }
    }

    /**
     * Unlike copyPush, this requires no key match and sets no copy-push flag.
     */
    public void copy(Symbol children) {
        if (children == null) {
            return;
        }

        // For markets that MarketUtils.isCNFutures accepts, the settle price becomes the base even
        // when it is NaN. Otherwise a NaN lastClose from the Symbol is skipped.
        if (MarketUtils.isCNFutures(children.market)) {
            lastClose = children.getSettlePrice();
        } else if (!Double.isNaN(children.lastClose)) {
            lastClose = children.lastClose;
        }
    }

    @Override
    public boolean isWarrant() {
        // Classification rests only on marketId; any id other than these two makes both isWarrant
        // and isBullBear false.
        return marketId == 2003;
    }

    @Override
    public boolean isBullBear() {
        return marketId == 2004;
    }

    @Override
    public void calculate(double price) {
        // Uses the given price, not the price field.
        this.inout = calculateInAndOutAmount(price, strikePrice, -1, name);
        this.recyclingDiff = calculateRecyclingPrice(price, recycling);
    }

    /**
     * Starts false; copyPush sets it when any field is applied, setCopyPushState sets it directly
     * and clearCopyPushState resets it.
     */
    private boolean isCopyPush = false;

    @Override
    public void clearCopyPushState() {
        isCopyPush = false;
    }

    @Override
    public boolean isCopyPush() {
        return isCopyPush;
    }

    @Override
    public void setCopyPushState(boolean isPush) {
        isCopyPush = isPush;
    }
}
