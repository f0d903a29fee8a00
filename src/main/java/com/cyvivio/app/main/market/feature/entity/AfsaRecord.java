/*
 * Gson-mapped record of a stock-related item, with JSON names remapped onto shorter fields.
 * getTime turns the epoch-milliseconds string in time into a Chinese date with a relative-day
 * suffix.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.velvono.util.NumberUtils;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AfsaRecord {

    @SerializedName("stockName")
    public String name;
    @SerializedName("stockCode")
    public String code;
    @SerializedName("stockMarket")
    public int market;
    public String twDesc;
    public String twName;
    public String title;
    public String createDate;
    public String orgCode;
    @SerializedName("issueDate")
    public String time;
    public int agentId;
    public String pdfUrl;
    public int id;
    public int type;
    @SerializedName("content")
    public String desc;

    @SerializedName("stockIncrease")
    public double maxPct;
    public double stockChangePct;
    /**
     * Starts as NaN rather than 0 when the value is not set.
     */
    public double stockLastClose = Double.NaN;

    public String getTime() {
        try {
            long milSeconds = NumberUtils.toLong(time);
            // Whole days come from integer division by 86,400,000 ms. A time 36 hours old gives 1,
            // which takes the 昨天 suffix, and one 11 days old gives only the date. A future time
            // gives 0 or a negative count and takes the 今日 suffix.
            long days = (new Date().getTime() - milSeconds) / (1000 * 60 * 60 * 24);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
            String date = formatter.format(new Date(milSeconds));
            if (days < 1) {
                return date + " 今日";
            } else if (days == 1) {
                return date + " 昨天";
            } else if (days > 10) {
                return date;
            } else {
                return date + " " + days + "日前";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }
}
