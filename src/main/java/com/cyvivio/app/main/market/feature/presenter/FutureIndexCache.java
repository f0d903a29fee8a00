/*
 * Keeps two per-account switches, for future-index alerts and for their sound, in
 * SharedPreferences, and mirrors each one in a static field. The no-Context readers return the
 * mirrored value, while the Context readers reload it from storage; the writers update the field
 * and then persist it. Every accessor is synchronized on the class.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.common.AccountUtil;
import com.velvono.util.PreferencesUtils;

/**
 * 期货指数的SP缓存，保存期货指数警报的开关
 * */
public final class FutureIndexCache {

    /**
     * Used as a suffix, so an account "abc" stores its values in the file
     * "abc_FutureIndexWarning".
     */
    private static final String SP_NAME = "_FutureIndexWarning";
    private static final String KEY_SWITCH = "Fiw_Switch";
    private static final String KEY_CONTENT = "Fiw_Content";
    private static final String KEY_SOUND_SWITCH = "Fiw_SoundSwitch";
    /**
     * Both switches start as true, the same default used when no value has been stored.
     */
    private static boolean isFutureIndexSoundEnabled = true;
    private static boolean isFutureIndexEnabled = true;

    /**
     * 编辑SP的名称，因为每一个用户都要有一份保存的数据，因此需要按照当前的用户来
     * @param context       当前上下文
     * @return              保存的SP名称
     * */
    private static String getName(Context context) {
        String account = AccountUtil.getAccount(context);
        // An empty account and the guest account share the single file "Guest_FutureIndexWarning".
        if (!TextUtils.isEmpty(account)
                && !APIConfig.getGuestAccount().equals(account)) {
            return account + SP_NAME;
        }
        return "Guest" + SP_NAME;
    }

    public static void write(Context context, FiwSettingBean data) {

    }

    /**
     * 写入开关数据
     * @param context       当前上下文
     * @param isEnabled     是否启用期货指数警报
     * */
    public static synchronized void writeSwitch(Context context, boolean isEnabled) {
        // The field is set before the write, so readSwitch() sees the new value at once.
        isFutureIndexEnabled = isEnabled;
        PreferencesUtils.putBoolean(context, getName(context), KEY_SWITCH, isEnabled);
    }

    /**
     * 读取开关数据
     * */
    public static synchronized boolean readSwitch() {
        return isFutureIndexEnabled;
    }

    /**
     * 读取开关数据
     * @param context       当前上下文
     * */
    public static synchronized boolean readSwitch(Context context) {
        // This reloads from the current account's file, defaulting to true, and refreshes the
        // field that readSwitch() returns.
        isFutureIndexEnabled = PreferencesUtils.getBoolean(context, getName(context), KEY_SWITCH, true);
        return isFutureIndexEnabled;
    }

    /**
     * 保存期货指数声音的开关
     * @param context           上下文
     * @param isEnabled         是否开启期货指数声音提醒
     * */
    public static synchronized void writeSoundSwitch(Context context, boolean isEnabled) {
        // As with writeSwitch, the in-memory value changes first, then it is persisted for the
        // current account.
        isFutureIndexSoundEnabled = isEnabled;
        PreferencesUtils.putBoolean(context, getName(context), KEY_SOUND_SWITCH, isEnabled);
    }

    /**
     * 读取声音开关数据
     * */
    public static synchronized boolean readSoundSwitch() {
        // This returns only the in-memory value, which is true until readSoundSwitch(Context) or
        // writeSoundSwitch has run in this process.
        return isFutureIndexSoundEnabled;
    }

    /**
     * 读取声音开关数据
     * @param context       当前上下文
     * */
    public static synchronized boolean readSoundSwitch(Context context) {
        // This refreshes the in-memory value from the current account's file, defaulting to true
        // when nothing is stored.
        isFutureIndexSoundEnabled = PreferencesUtils.getBoolean(context, getName(context), KEY_SOUND_SWITCH, true);
        return isFutureIndexSoundEnabled;
    }

}
