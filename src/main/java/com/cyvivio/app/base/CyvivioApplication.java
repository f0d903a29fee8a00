/*
 * Application entry point. In one try block it sets up the UMConfigure SDK and share platform
 * config, preferences, AppContext, a main-thread Handler, the Volley request queue and the crash
 * handler. The first exception skips every later step and is only printed, so getHandler may
 * return null. The finally block still registers this object for activity lifecycle callbacks, of
 * which only creation is logged. getApp resolves the instance through AppContext, so it depends on
 * AppContext.init having run here.
 */
package com.cyvivio.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.util.ServerManager;
import com.velvono.http.VolleyUtils;
import com.velvono.util.LogUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class CyvivioApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Bound to the main looper in onCreate; stays null if an earlier step in onCreate throws.
     */
    private static Handler mAppHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            //友盟SDK初始化
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
            //微信
            PlatformConfig.setWeixin(ServerManager.INSTANCE.getWxAppId(), ServerManager.INSTANCE.getWxSecretId());
            // The authority is the process name followed by ".fileprovider".
            PlatformConfig.setWXFileProvider(getApplicationInfo().processName+".fileprovider");
            // 微信企业版
            PlatformConfig.setWXWork(ServerManager.INSTANCE.getWxWorkCorpid(), ServerManager.INSTANCE.getWxWorkSecret(),
                    ServerManager.INSTANCE.getWxWorkAgentId(), ServerManager.INSTANCE.getWxWorkSchema());
            PlatformConfig.setWXWorkFileProvider(getApplicationInfo().processName+".fileprovider");

            Preferences.get(this);
            // Guarded so an already-initialised context is kept.
            if (!AppContext.isInitialized()) {
                AppContext.init(this);
            }
            mAppHandler = new Handler(Looper.getMainLooper());
            VolleyUtils.initRequestQueue(getApplicationContext());

            CrashHandler.INSTANCE.init();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 注册监听
            registerActivityLifecycleCallbacks(this);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.d("CyvivioApplication", "application terminate.");
    }

    public static CyvivioApplication getApp() {
        // The cast relies on AppContext having been initialised with this Application in onCreate.
        return (CyvivioApplication) AppContext.getInstance().getContext();
    }

    public static Handler getHandler() {
        return mAppHandler;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtils.DEBUG.i("CyvivioApp", "activity create>>" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
