/*
 * Holds one price alert for a security: upper and lower price limits and rise and fall percentage
 * thresholds, each with its own on/off switch, plus the owner and set time. Limits default to NaN
 * and switches to false. It moves between Android components as a Parcelable, so writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

public class WarningBean implements Parcelable, KeyMark {
    public int id;
    @SerializedName("market")
    public int marketId;
    @SerializedName("code")
    public String code;
    public String stockName = "--";
    public String section = "";
    /**
     * JSON field priceMax fills upPrice; priceMin, riseMax and fallMax map the other three
     * thresholds the same way.
     */
    @SerializedName("priceMax")
    public double upPrice = Double.NaN;
    public boolean upPriceSwitch = false;
    @SerializedName("priceMin")
    public double downPrice = Double.NaN;
    public boolean downPriceSwitch = false;
    @SerializedName("riseMax")
    public double upPct = Double.NaN;
    public boolean upPctSwitch = false;
    @SerializedName("fallMax")
    public double downPct = Double.NaN;
    public boolean downPctSwitch = false;
    public int userId;
    public String setTime;
    public boolean isSection = false;
    public boolean setting;

    @Override
    public String getKey() {
        return Stocks.getKey(marketId ,code);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(marketId);
        dest.writeString(code);
        dest.writeString(stockName);
        dest.writeString(section);
        dest.writeDouble(upPrice);
        dest.writeDouble(downPrice);
        dest.writeDouble(upPct);
        dest.writeDouble(downPct);
        dest.writeInt(userId);
        dest.writeString(setTime);
        // All six switches go into one boolean array, written last; the reader expects exactly
        // this position order.
        dest.writeBooleanArray(new boolean[]{upPriceSwitch,downPriceSwitch,upPctSwitch,downPctSwitch,isSection,setting});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WarningBean> CREATOR = new Creator<WarningBean>() {
        @Override
        public WarningBean createFromParcel(Parcel source) {
            return new WarningBean(source);
        }

        @Override
        public WarningBean[] newArray(int size) {
            return new WarningBean[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel wrote them. Adding or reordering a field on
     * one side only shifts every later value.
     */
    private WarningBean(Parcel source) {
        id = source.readInt();
        marketId = source.readInt();
        code = source.readString();
        stockName = source.readString();
        section = source.readString();
        upPrice = source.readDouble();
        downPrice = source.readDouble();
        upPct = source.readDouble();
        downPct = source.readDouble();
        userId = source.readInt();
        setTime = source.readString();
        // Sized six to match the written array, since Parcel.readBooleanArray rejects an array of
        // a different length.
        boolean[] state = new boolean[6];
        source.readBooleanArray(state);
        upPriceSwitch = state[0];
        downPriceSwitch = state[1];
        upPctSwitch = state[2];
        downPctSwitch = state[3];
        isSection = state[4];
        setting = state[5];
    }

    public WarningBean() {
    }

}
