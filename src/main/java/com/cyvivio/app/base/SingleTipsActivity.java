/*
 * Tips popup launched through TipsActivity's shared start; it passes its own class so that this
 * activity is the one opened.
 */
package com.cyvivio.app.base;

import android.content.Context;

import com.cyvivio.app.main.service.entity.GetuiPushInfo;

import java.io.Serializable;

/**
 * 单实例的推送提示窗：已显示时新的推送经 onNewIntent 刷新内容（清单中 launchMode 为 singleTop）。
 */
public class SingleTipsActivity extends TipsActivity {

    public static void start(Context context, int notifyWhat, GetuiPushInfo info, Serializable object) {
        start(context, notifyWhat, info, object, SingleTipsActivity.class);
    }
}
