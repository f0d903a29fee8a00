/*
 * Holds fourteen boolean UI flags in memory and mirrors them to a private SharedPreferences file
 * under the given name. read replaces each field with its stored value and keeps the current value
 * when a key is absent, so the field initialisers act as defaults. The setters change memory only,
 * and nothing is saved until write queues all flags in one editor and applies them. Every key
 * string equals its field name, so renaming a key orphans the saved value.
 */
package com.cyvivio.app.main.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class StatePreference extends AbstractPreference {

    /**
     * Initialisers are the fallbacks read uses for missing keys: this flag and both agreement
     * flags start false, and all the others start true.
     */
    private boolean isHandicapExpanded = false;              // 盘口是否展开

    private boolean isIndexVideoViewShown = true;            // 指数视频播放控件是否在显示
    private boolean isCyvivioSelectionVideoViewShown = true; // Cyvivio Selection简介视频播放控件是否在显示
    private boolean isAfsaTipShown = true;
    private boolean isCyvivioSelectionFirstDialogShown = true;   // cyvivio selection首次打开的提示对话框
    private boolean isAfsaFirstDialogShown = true;               // afsa首次打开的提示对话框
    private boolean isExpertViewFirstShown = true;
    private boolean isBrokerTrackingFirstShown = true;
    private boolean isABHandicapFirstShown = true;
    private boolean isChartAnalysisFirstShown = true;
    private boolean isFirstAddingFiveAfs = true;

    /**
     * Both agreement flags read back false until write has saved true for them.
     */
    private boolean isNotifyOnline = true;
    private boolean isAgreed = false;
    private boolean isAgreedLoginProtocol = false;

    /**
     * Package-private: instances come from Preferences.init, which names the store
     * state_preference.
     */
    StatePreference(Context context, String name) {
        super(context, name);
    }

    @Override
    public void read(Context context) {
        // The application context makes the lookup independent of any activity, and MODE_PRIVATE
        // keeps the file to this app.
        Context ctx = context.getApplicationContext();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                getName(), Context.MODE_PRIVATE);
        // Each default is the field's current value, so a missing key leaves the field as it was;
        // on first launch, for example, isHandicapExpanded stays false and isIndexVideoViewShown
        // stays true.
        isHandicapExpanded = sharedPreferences.getBoolean("isHandicapExpanded", isHandicapExpanded);
        isIndexVideoViewShown = sharedPreferences.getBoolean("isIndexVideoViewShown", isIndexVideoViewShown);
        isCyvivioSelectionVideoViewShown = sharedPreferences.getBoolean("isCyvivioSelectionVideoViewShown", isCyvivioSelectionVideoViewShown);
        isAfsaTipShown = sharedPreferences.getBoolean("isAfsaTipShown", isAfsaTipShown);
        isAfsaFirstDialogShown = sharedPreferences.getBoolean("isAfsaFirstDialogShown", isAfsaFirstDialogShown);
        isCyvivioSelectionFirstDialogShown = sharedPreferences.getBoolean("isCyvivioSelectionFirstDialogShown", isCyvivioSelectionFirstDialogShown);
        isExpertViewFirstShown = sharedPreferences.getBoolean("isExpertViewFirstShown", isExpertViewFirstShown);
        isBrokerTrackingFirstShown = sharedPreferences.getBoolean("isBrokerTrackingFirstShown", isBrokerTrackingFirstShown);
        isABHandicapFirstShown = sharedPreferences.getBoolean("isABHandicapFirstShown", isABHandicapFirstShown);
        isChartAnalysisFirstShown = sharedPreferences.getBoolean("isChartAnalysisFirstShown", isChartAnalysisFirstShown);
        isFirstAddingFiveAfs = sharedPreferences.getBoolean("isFirstAddingFiveAfs", isFirstAddingFiveAfs);
        isNotifyOnline = sharedPreferences.getBoolean("isNotifyOnline", isNotifyOnline);
        isAgreed = sharedPreferences.getBoolean("isAgreed", isAgreed);
        isAgreedLoginProtocol = sharedPreferences.getBoolean("isAgreedLoginProtocol", isAgreedLoginProtocol);
    }

    @Override
    public void write(Context context) {
        Context ctx = context.getApplicationContext();
        // One editor collects all fourteen keys, so they are applied together as a single batch.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(
                getName(), Context.MODE_PRIVATE).edit();

        editor.putBoolean("isHandicapExpanded", isHandicapExpanded);
        editor.putBoolean("isIndexVideoViewShown", isIndexVideoViewShown);
        editor.putBoolean("isCyvivioSelectionVideoViewShown", isCyvivioSelectionVideoViewShown);
        editor.putBoolean("isCyvivioSelectionFirstDialogShown", isCyvivioSelectionFirstDialogShown);
        editor.putBoolean("isAfsaTipShown", isAfsaTipShown);
        editor.putBoolean("isAfsaFirstDialogShown", isAfsaFirstDialogShown);
        editor.putBoolean("isExpertViewFirstShown", isExpertViewFirstShown);
        editor.putBoolean("isBrokerTrackingFirstShown", isBrokerTrackingFirstShown);
        editor.putBoolean("isABHandicapFirstShown", isABHandicapFirstShown);
        editor.putBoolean("isChartAnalysisFirstShown", isChartAnalysisFirstShown);
        editor.putBoolean("isFirstAddingFiveAfs", isFirstAddingFiveAfs);
        editor.putBoolean("isNotifyOnline", isNotifyOnline);
        editor.putBoolean("isAgreed", isAgreed);
        editor.putBoolean("isAgreedLoginProtocol", isAgreedLoginProtocol);

        // apply updates the in-memory SharedPreferences at once and writes to disk in the
        // background without returning a result, so a failed disk write is not reported here.
        editor.apply();
    }

    public boolean isHandicapExpanded() {
        return isHandicapExpanded;
    }

    /**
     * Like every setter here, it changes memory only; call write to persist, or the value is lost
     * when Preferences.get(context) reloads the groups.
     */
    public void setHandicapExpanded(boolean handicapExpanded) {
        isHandicapExpanded = handicapExpanded;
    }

    /**
     * Returns what read loaded or a setter last set, which can differ from disk until write runs.
     */
    public boolean isIndexVideoViewShown() {
        return isIndexVideoViewShown;
    }

    public void setIndexVideoViewShown(boolean indexVideoViewShown) {
        isIndexVideoViewShown = indexVideoViewShown;
    }

    public boolean isAfsaTipShown() {
        return isAfsaTipShown;
    }

    public void setAfsaTipShown(boolean afsaTipShown) {
        isAfsaTipShown = afsaTipShown;
    }

    public boolean isCyvivioSelectionVideoViewShown() {
        return isCyvivioSelectionVideoViewShown;
    }

    public void setCyvivioSelectionVideoViewShown(boolean cyvivioSelectionVideoViewShown) {
        isCyvivioSelectionVideoViewShown = cyvivioSelectionVideoViewShown;
    }

    public boolean isCyvivioSelectionFirstDialogShown() {
        return isCyvivioSelectionFirstDialogShown;
    }

    public void setCyvivioSelectionFirstDialogShown(boolean cyvivioSelectionFirstDialogShown) {
        isCyvivioSelectionFirstDialogShown = cyvivioSelectionFirstDialogShown;
    }

    public boolean isAfsaFirstDialogShown() {
        return isAfsaFirstDialogShown;
    }

    public void setAfsaFirstDialogShown(boolean afsaFirstDialogShown) {
        isAfsaFirstDialogShown = afsaFirstDialogShown;
    }

    public boolean isExpertViewFirstShown() {
        return isExpertViewFirstShown;
    }

    public void setExpertViewFirstShown(boolean expertViewFirstShown) {
        isExpertViewFirstShown = expertViewFirstShown;
    }

    public boolean isBrokerTrackingFirstShown() {
        return isBrokerTrackingFirstShown;
    }

    public void setBrokerTrackingFirstShown(boolean brokerTrackingFirstShown) {
        isBrokerTrackingFirstShown = brokerTrackingFirstShown;
    }

    public boolean isABHandicapFirstShown() {
        return isABHandicapFirstShown;
    }

    public void setABHandicapFirstShown(boolean ABHandicapFirstShown) {
        isABHandicapFirstShown = ABHandicapFirstShown;
    }

    public boolean isChartAnalysisFirstShown() {
        return isChartAnalysisFirstShown;
    }

    public void setChartAnalysisFirstShown(boolean chartAnalysisFirstShown) {
        isChartAnalysisFirstShown = chartAnalysisFirstShown;
    }

    public boolean isFirstAddingFiveAfs() {
        return isFirstAddingFiveAfs;
    }

    public void setFirstAddingFiveAfs(boolean firstAddingFiveAfs) {
        isFirstAddingFiveAfs = firstAddingFiveAfs;
    }

    public boolean isNotifyOnline() {
        return isNotifyOnline;
    }

    public void setNotifyOnline(boolean notifyOnline) {
        isNotifyOnline = notifyOnline;
    }

    public boolean isAgreed() {
        return isAgreed;
    }

    /**
     * Setting false and then calling write overwrites a stored true, because write always stores
     * every flag.
     */
    public void setAgreed(boolean agreed) {
        isAgreed = agreed;
    }

    public boolean isAgreedLoginProtocol() {
        return isAgreedLoginProtocol;
    }

    public void setAgreedLoginProtocol(boolean agreedLoginProtocol) {
        isAgreedLoginProtocol = agreedLoginProtocol;
    }
}
