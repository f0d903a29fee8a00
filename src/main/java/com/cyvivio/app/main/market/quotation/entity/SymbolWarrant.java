/*
 * Quote data for a warrant or CBBC read through Gson; the numeric fields start at NaN, so keys
 * missing from the JSON keep that value instead of zero. getKey combines marketId and code, and
 * isWarrant and isBullBear are decided only by marketId 2003 and 2004. calculate recomputes the
 * in-and-out amount and recycling price from an underlying price using the inherited helpers.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.velvono.util.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 *     desc   : 窝轮cbbc
 * </pre>
 */
public class SymbolWarrant extends BaseWarrant implements KeyMark, Serializable {
    public String code;
    public String enname;
    public String ensname;
    @SerializedName("expiredate")
    public String expireDate;
    @SerializedName("holdamount")
    public double holdAmount;
    @SerializedName("lasttradeday")
    public String lastTradeDay;
    @SerializedName("market")
    public int marketId;
    public String name;
    public double premium;
    @SerializedName("putorcall")
    public int putOrCall;
    public String serverTime; //交易所时间"2020-02-21 07:55:01"
    @SerializedName("shortname")
    public String shortName;
    @SerializedName("streetratio")
    public double streetRatio;
    @SerializedName("streetvolumn")
    public double streetVolume;
    @SerializedName("tradecode")
    public String tradeCode;
    public String twname;
    public String twsname;
    public double unit;
    @SerializedName("splitoffratio")
    public double splitOffRatio = Double.NaN;
    @SerializedName("subscriptionrate")
    public double subscriptionRate = Double.NaN;
    @SerializedName("inandoutamount")
    public double inAndOutAmount = Double.NaN;
    public double delta = Double.NaN;
    @SerializedName("strikeprice")
    public double strikePrice = Double.NaN;
    public double andsome = Double.NaN;
    @SerializedName("callprice")
    public double callPrice = Double.NaN;
    @SerializedName("effectivelever")
    public double effectiveLever = Double.NaN;
    @SerializedName("levertrue")
    public double levertrue = Double.NaN;
    @SerializedName("leverratio")
    public double leverageRatio = Double.NaN;
    @SerializedName("stretchband")
    public double stretchBand = Double.NaN;
    @SerializedName("recyclingprice")
    public double recyclingPrice = Double.NaN;
    /**
     * The current price comes from the "now" key.
     */
    @SerializedName("now")
    public double price = Double.NaN;
    public double open = Double.NaN;
    public double high = Double.NaN;
    public double low = Double.NaN;
    @SerializedName("avg")
    public double average = Double.NaN;
    @SerializedName("settle")
    public double settlePrice = Double.NaN;
    @SerializedName("lastclose")
    public double lastClose = Double.NaN;
    @SerializedName("lastsettle")
    public double lastSettle = Double.NaN;
    @SerializedName("curvolume")
    public double curVolume = Double.NaN;
    public double volume = Double.NaN;
    public double amount = Double.NaN;

    @Override
    public String getKey() {
        return Stocks.getKey(marketId, code);
    }

    public String getFormatExpireDate() {
        return getFormatDate(expireDate);
    }

    /**
     * Parses with formatSimpleFullDateTrade and reformats with formatSimpleFullDate; a null parse
     * result returns the input unchanged, and any exception while parsing gives "--".
     */
    public String getFormatDate(String dateText) {
        try {
            Date date = DateTimeUtils.formatSimpleFullDateTrade.parse(dateText);
            return date != null ? DateTimeUtils.formatSimpleFullDate.format(date) : dateText;
        } catch (Exception e) {
            return "--";
        }
    }

    @Override
    public boolean isWarrant() {
        return marketId == 2003;
    }

    @Override
    public boolean isBullBear() {
        return marketId == 2004;
    }

    @Override
    public void calculate(double underlyingPrice) {
        // Both derived fields are overwritten on every call: inAndOutAmount from the underlying
        // price with strikePrice, putOrCall and name, and recyclingPrice from the underlying price
        // with callPrice.
        inAndOutAmount = calculateInAndOutAmount(underlyingPrice, strikePrice, putOrCall, name);
        recyclingPrice = calculateRecyclingPrice(underlyingPrice, callPrice);
    }
}
