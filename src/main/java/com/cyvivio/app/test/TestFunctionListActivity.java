/*
 * Runs a debug menu whose buttons open other test screens, the system notification settings, a
 * lock screen tips screen and a dialog listing quote server addresses. start puts the screen title
 * in a Bundle under "title" and hands it to the base class start helper. initContentView wires
 * every button, and the private helpers below run only from those click handlers. initContentData
 * has nothing to load.
 */
package com.cyvivio.app.test;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.LockScreenTipsActivity;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.widget.dialog.CommonDialog;
import com.cyvivio.app.widget.quote2.TempStockQuoteActivity;
import com.cyvivio.common.AccountUtil;

import java.util.List;

/**
 * 用于测试的功能列表
 */
public class TestFunctionListActivity extends AppBaseActivity {

    public static void start(Context context){
        Bundle bundle = new Bundle();
        String title = "测试功能列表";
        bundle.putString("title", title);
        start(context, false, bundle, TestFunctionListActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.test_function_list_activity;
    }

    @Override
    protected void initContentView(View rootView) {
        //推送调试
        rootView.findViewById(R.id.test_open_push_monitor_id).setOnClickListener(v -> {
            TestPushManagerActivity.start(mActivity);
        });

        //模拟悬浮弹窗
        rootView.findViewById(R.id.test_open_tips_id).setOnClickListener(v -> {
            TestGetuiBroadcastActivity.start(mActivity);
        });

        //打开通知权限设置页
        rootView.findViewById(R.id.test_open_notification_setting_id).setOnClickListener(v -> {
            // Toasts the current notification state first, then always opens the settings page,
            // because the boolean from checkNotifySetting is ignored here.
            checkNotifySetting();
            openNotificationSetting();
        });

        //打开锁屏通知页
        rootView.findViewById(R.id.test_open_lock_screen_id).setOnClickListener(v -> {
            LockScreenTipsActivity.start(mActivity, 100, "测试通知", "测试新闻通知");
        });

        //显示行情地址列表
        rootView.findViewById(R.id.test_open_quote_url_list_id).setOnClickListener(v -> showQuotationUrlListDialog());

        //测试指标计算库
        rootView.findViewById(R.id.test_open_test_tech_lib_id).setOnClickListener(v -> {
            // This button and the next two build plain Intents with FLAG_ACTIVITY_NEW_TASK instead
            // of a start helper, so no "title" Bundle reaches those screens.
            Intent intent = new Intent(mActivity, TestTechLibActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //测试行情频繁调用
        rootView.findViewById(R.id.test_open_test_volley_id).setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, TestVolleyPostActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //打开新版行情列表
        rootView.findViewById(R.id.test_open_new_quote_list_id).setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, TempStockQuoteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    /**
     * Opens the per-app notification settings. On API 26 and above it uses the
     * APP_NOTIFICATION_SETTINGS action with the package extra; below that it uses the app details
     * action with "app_package" and "app_uid" extras. If startActivity throws, for example
     * ActivityNotFoundException when nothing resolves the intent, the catch retries with the
     * standard app details screen addressed by a "package:" Uri.
     */
    private void openNotificationSetting() {
        try {
            Intent intent = new Intent();
            if (android.os.Build.VERSION.SDK_INT >= 26){
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback startActivity sits outside any try, so an exception here propagates to
            // the click handler.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Reads whether notifications are enabled for this app and toasts the result. Device model,
     * SDK level, release and package name are added only when they are on. Returns the same flag.
     */
    private boolean checkNotifySetting(){
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean isOpened = manager.areNotificationsEnabled();
        // Build.VERSION.SDK is the API level as a string.
        String str = isOpened ? "通知权限已经被打开\n手机型号:" + Build.MODEL
                + "\nSDK版本:" + Build.VERSION.SDK
                + "\n系统版本:" + Build.VERSION.RELEASE
                + "\n软件包名:" + getPackageName() : "还没有开启通知权限，点击去开启";
        Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
        return isOpened;
    }

    @Override
    protected void initContentData() {

    }

    /**
     * 显示行情地址列表
     */
    private void showQuotationUrlListDialog(){
        List<UrlConfigBean.Server> stringList = AccountUtil.getQuoteServers(this);
        String message = "";
        for (UrlConfigBean.Server url : stringList){
            message += "http://"+url.getIp() + ":"+url.getHttpPort();
            message += "\n";
        }
        message += "\n当前使用行情地址：\n";
        message += AccountUtil.getQuotationUrl();

        // The cancel button is turned off and the listener only dismisses, so the dialog is
        // read-only.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("行情地址列表")
                .setMessage(message)
                .setCancelButtonEnable(false)
                .setListener((dialog, which) -> {
                    dialog.dismiss();
                });
        builder.create().show();
    }
}
