/*
 * An alert-signal record that can be filled in three ways: from JSON through Gson, from push extra
 * data through copy, or from a Parcel. writeToParcel and the Parcel constructor must handle the
 * same ten fields in the same order, and exdata is not one of them. toBaseStock builds the stock
 * object that other screens open.
 */
package com.cyvivio.app.main.market.feature.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.service.entity.GetuiExdata;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FISignalRecord implements Parcelable, Serializable {

    public int id;
    @SerializedName(value = "marketId")
    public int market;
    public String code;
    public String name;
    public int indexType;
    /* 周期 */
    public int klineType;
    /* 预警类型 */
    public int yjType;
    /* 预警价格 */
    public double price;
    public String time;
    /* 交易信号时间 */
    @SerializedName(value="klineTime")
    public String sigtime;
    public String exdata;

    /**
     * Only market, code and name come from the record. dec and tradeTimeId are fixed values.
     */
    public BaseStock toBaseStock(){
        BaseStock result = new BaseStock();
        result.marketId = market;
        result.code = code;
        result.name = name;
        result.dec = 2;
        result.tradeTimeId = 12;
        return result;
    }

    public FISignalRecord() {
    }
    public void copy(GetuiExdata getuiExdata) {
        if (getuiExdata == null) return;

        name = getuiExdata.name;
        market = getuiExdata.stockMarket;
        code = getuiExdata.stockCode;
        price = getuiExdata.price;
        indexType = getuiExdata.indexType;
        klineType = getuiExdata.klineType;
        yjType = getuiExdata.yjType;
        // The pushed times are in seconds and are multiplied by 1000L, which makes the product a
        // long. The pattern does not zero-pad, and the output follows the device's default locale
        // and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.getDefault());
        time = formatter.format(new Date(getuiExdata.time * 1000L));
        sigtime = formatter.format(new Date(getuiExdata.kLineTime * 1000L));
        // The id is narrowed to int, so a value beyond the int range wraps around.
        id = (int)getuiExdata.id;
    }
    /**
     * Reads in exactly the order writeToParcel writes, so the two methods must change together.
     */
    private FISignalRecord(Parcel in) {
        id = in.readInt();
        market = in.readInt();
        code = in.readString();
        name = in.readString();
        indexType = in.readInt();
        klineType = in.readInt();
        yjType = in.readInt();
        price = in.readDouble();
        time = in.readString();
        sigtime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(market);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(indexType);
        dest.writeInt(klineType);
        dest.writeInt(yjType);
        dest.writeDouble(price);
        dest.writeString(time);
        dest.writeString(sigtime);
    }

    public static Creator<FISignalRecord> CREATOR = new Creator<FISignalRecord>() {
        @Override
        public FISignalRecord createFromParcel(Parcel in) {
            return new FISignalRecord(in);
        }

        @Override
        public FISignalRecord[] newArray(int size) {
            return new FISignalRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
}
