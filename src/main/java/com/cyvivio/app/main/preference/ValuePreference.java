/*
 * Holds chart, option and selection settings in memory and mirrors them to a private
 * SharedPreferences file. read loads every key and keeps the field initialiser when a key is
 * absent. write saves all nine keys, while writeOption(Context) saves only the five option keys.
 * The setters change memory only, so a value survives a restart only after one of the write
 * methods has run.
 */
package com.cyvivio.app.main.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvivio.R;

public final class ValuePreference extends AbstractPreference {


    /**
     * Stored as a raw int resource id; read falls back to R.id.chart_day_k when no value has been
     * saved.
     */
    private int defaultCheckedCycleId   = R.id.chart_day_k;      // K线图周期
    private int defaultCheckedPosition  = 2;                    // 默认选中的position

    /**
     * The market id starts at -1 and the three option strings start null, and read keeps these
     * values when no option has been saved.
     */
    private int optionMarketId          = -1;                   // 期权市场ID
    private String optionCommodityCode  = null;                 // 期权商品代码
    private String optionCode           = null;                 // 期权合约代码
    private String optionName           = null;                 // 期权代码名称
    private int optionFuturesIndex      = 0;                    // 展示的是哪一个index 的期权 0:期货 1: 期权

    private int cyvivioSelectionDayPosition     = 4;            // bartech选股item
    private int cyvivioSelectionSortPosition    = 1;            // bartech选股item

    /**
     * Package-private: instances come from Preferences.init, which names the store
     * value_preference.
     */
    ValuePreference(Context context, String name) {
        super(context, name);
    }

    @Override
    public void read(Context context) {
        Context ctx = context.getApplicationContext();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                getName(), Context.MODE_PRIVATE);
        defaultCheckedCycleId = sharedPreferences.getInt("defaultCheckedCycleId", defaultCheckedCycleId);
        defaultCheckedPosition = sharedPreferences.getInt("defaultCheckedPosition", defaultCheckedPosition);
        optionMarketId = sharedPreferences.getInt("optionMarketId", optionMarketId);
        // getString with a null default returns null for a missing key, so callers of the option
        // getters must handle null.
        optionCommodityCode = sharedPreferences.getString("optionCommodityCode", optionCommodityCode);
        optionCode = sharedPreferences.getString("optionCode", optionCode);
        optionName = sharedPreferences.getString("optionName", optionName);
        optionFuturesIndex = sharedPreferences.getInt("optionFuturesIndex", optionFuturesIndex);
        cyvivioSelectionDayPosition = sharedPreferences.getInt("cyvivioSelectionDayPosition", cyvivioSelectionDayPosition);
        cyvivioSelectionSortPosition = sharedPreferences.getInt("cyvivioSelectionSortPosition", cyvivioSelectionSortPosition);
    }

    @Override
    public void write(Context context) {
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(
                getName(), Context.MODE_PRIVATE).edit();

        // The general keys go in first, then writeOption(editor) adds the five option keys to the
        // same editor, so one apply saves all nine together.
        editor.putInt("defaultCheckedCycleId", defaultCheckedCycleId);
        editor.putInt("defaultCheckedPosition", defaultCheckedPosition);

        editor.putInt("cyvivioSelectionDayPosition", cyvivioSelectionDayPosition);
        editor.putInt("cyvivioSelectionSortPosition", cyvivioSelectionSortPosition);

        writeOption(editor);
        editor.apply();
    }

    /**
     * Uses a new editor holding only the option keys, so the chart and selection keys on disk keep
     * their last saved values and unsaved changes to them stay in memory.
     */
    public void writeOption(Context context) {
        Context ctx = context.getApplicationContext();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(
                getName(), Context.MODE_PRIVATE).edit();
        writeOption(editor);
        editor.apply();
    }

    /**
     * Shared by both write paths so they store the same option key set; putString with a null
     * value removes the key, and a later read then yields null again.
     */
    private void writeOption(SharedPreferences.Editor editor) {
        editor.putInt("optionMarketId", optionMarketId);
        editor.putString("optionCommodityCode", optionCommodityCode);
        editor.putString("optionCode", optionCode);
        editor.putString("optionName", optionName);
        editor.putInt("optionFuturesIndex", optionFuturesIndex);
    }

    public int getDefaultCheckedCycleId() {
        return defaultCheckedCycleId;
    }

    public void setDefaultCheckedCycleId(int defaultCheckedCycleId) {
        this.defaultCheckedCycleId = defaultCheckedCycleId;
    }

    public int getDefaultCheckedPosition() {
        return defaultCheckedPosition;
    }

    public void setDefaultCheckedPosition(int defaultCheckedPosition) {
        this.defaultCheckedPosition = defaultCheckedPosition;
    }

    public int getOptionMarketId() {
        return optionMarketId;
    }

    public void setOptionMarketId(int optionMarketId) {
        this.optionMarketId = optionMarketId;
    }

    public String getOptionCommodityCode() {
        return optionCommodityCode;
    }

    public void setOptionCommodityCode(String optionCommodityCode) {
        this.optionCommodityCode = optionCommodityCode;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public int getOptionFuturesIndex() {
        return optionFuturesIndex;
    }

    /**
     * Any int is accepted without a range check; the field comment names only 0 and 1.
     */
    public void setOptionFuturesIndex(int optionFuturesIndex) {
        this.optionFuturesIndex = optionFuturesIndex;
    }

    public int getCyvivioSelectionDayPosition() {
        return cyvivioSelectionDayPosition;
    }

    /**
     * Not an option field, so only write(Context) persists it; writeOption leaves it unsaved.
     */
    public void setCyvivioSelectionDayPosition(int cyvivioSelectionDayPosition) {
        this.cyvivioSelectionDayPosition = cyvivioSelectionDayPosition;
    }

    public int getCyvivioSelectionSortPosition() {
        return cyvivioSelectionSortPosition;
    }

    public void setCyvivioSelectionSortPosition(int cyvivioSelectionSortPosition) {
        this.cyvivioSelectionSortPosition = cyvivioSelectionSortPosition;
    }

}
