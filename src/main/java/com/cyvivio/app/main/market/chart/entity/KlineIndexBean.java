/*
 * Parses a JSON description of a chart indicator into a name and a list of lines, each with
 * drawing attributes and data points. fromJsonString fills this object's public fields and its
 * nested IndexLines and IndexLineData objects. It appends to Lines without clearing it, so calling
 * it twice on one instance accumulates lines. Any parse error stops parsing and is only logged,
 * and whatever was parsed before the error stays in place.
 */
package com.cyvivio.app.main.market.chart.entity;

import android.text.TextUtils;

import com.cyvivio.app.main.index.LanguageTransfer;
import com.velvono.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineIndexBean extends JsonBean{
    public String IndexName;
    public ArrayList<IndexLines> Lines = new ArrayList<IndexLines>();
    /**
     * isCHT picks which LanguageTransfer rewrites the Lines array text before it is parsed;
     * IndexName is read before that step and is not passed through it.
     */
    public void fromJsonString(String jsonString, boolean isCHT) {
        try{
            JSONObject obj = new JSONObject(jsonString);
            IndexName = obj.getString("IndexName");
            JSONArray arrayLines = obj.getJSONArray("Lines");

            String[] mDefaultColors = getDefaultColors();
            int nColorLen = mDefaultColors.length;

            // If the rewrite throws, arrayLines keeps the array as first read, so parsing goes on
            // with the untransformed text.
            try {
                LanguageTransfer transfer = isCHT ? LanguageTransfer.TRANSFER_TOTW : LanguageTransfer.TRANSFER_TOCN;
                arrayLines = new JSONArray(transfer.formatValue(arrayLines.toString()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            for (int i = 0; i < arrayLines.length(); ++i) {
                JSONObject jsLine = (JSONObject)arrayLines.get(i);
                IndexLines oLines = new IndexLines();
                // These casts need each key to hold a JSON string; a missing key, a null or a
                // number throws and ends the whole parse through the outer catch, while LTypeEx
                // and ValueNum fall back to empty strings through optString.
                oLines.LName = (String) jsLine.get("LName");
                oLines.LType = (String) jsLine.get("LType");
                oLines.LTypeEx = jsLine.optString("LTypeEx");
                oLines.DStyle = (String) jsLine.get("DStyle");
                oLines.LColor = (String) jsLine.get("LColor");
                oLines.LThick = (String) jsLine.get("LThick");
                oLines.EData = jsLine.getString("EData");
                oLines.ValueNum = jsLine.optString("ValueNum");
                JSONArray arrayData = jsLine.getJSONArray("Data");

                // The palette is cycled by line index: with 12 colours, the line at index 13 gets
                // mDefaultColors[13 % 12], which is index 1.
                if (TextUtils.isEmpty(oLines.LColor)) { // 如果服务器没返回颜色
                    if (i < nColorLen) oLines.LColor = mDefaultColors[i];
                    else oLines.LColor = mDefaultColors[i % nColorLen];
                }
                for (int c = 0; c < arrayData.length(); ++c) {
                    JSONObject jsData = (JSONObject) arrayData.get(c);
                    IndexLineData oLineData = new IndexLineData();
                    // isNull is true both for an absent key and for JSON null, so such values stay
                    // null in IndexLineData.
                    if (!jsData.isNull("Value1")) oLineData.Value1 = jsData.getString("Value1");
                    if (!jsData.isNull("Value2")) oLineData.Value2 = jsData.getString("Value2");
                    if (!jsData.isNull("Value3")) oLineData.Value3 = jsData.getString("Value3");
                    if (!jsData.isNull("Value4")) oLineData.Value4 = jsData.getString("Value4");
                    if (!jsData.isNull("ValueText")) oLineData.ValueText = jsData.getString("ValueText");
                    oLines.Data.add(oLineData);
                }
                Lines.add(oLines);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.d("KlineIndexBean", "fromJsonString exception", e);
        }
    }

    /**
     * A new array is built on each call.
     */
    private String[] getDefaultColors() {
        String[] mDefaultColors = new String[] {
                "0x555555", "0x365FB3", "0xFF00FF", "0x10D010", "0x0000FF", "0xAAAAAA",
                "0xD01010", "0x5050D0", "0x68228B", "0x365FB3", "0x10D010", "0xFFFF00"};
        return mDefaultColors;
    }

    public static class IndexLines extends JsonBean {

        public String LName, LType, DStyle, LColor, LThick;
        public String ValueNum, EData;
        public String LTypeEx;
        public ArrayList<IndexLineData> Data = new ArrayList<>();

    }

    public static class IndexLineData extends JsonBean {

        public String Value1, Value2, Value3, Value4, ValueText;
    }
}
