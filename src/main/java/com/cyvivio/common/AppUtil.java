/*
 * Static helpers shared across the app: reading package info, running view animations, sending and
 * receiving local broadcasts, keeping a device UUID, opening URLs in a browser, building
 * pull-to-refresh containers, comparing version strings, dialing, opening web and feature screens,
 * listing installed packages, and wrapping AES calls. No state is kept between calls. getUUID
 * reads and writes its identifier through several stores in a fixed order: shared preferences, the
 * app cache directory, then external storage, using readFileContent, getOldUUIDFromFile, writeFile
 * and writeUUID2SDCard. startBrowserActivity asks installedList for the installed packages, and
 * setBrowserIntent then picks the explicit browser component.
 */
package com.cyvivio.common;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.CyvivioApplication;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexManager;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.market.feature.DataSpeakingDetailsActivity;
import com.cyvivio.app.main.market.feature.GreatMasterActivity;
import com.cyvivio.app.main.market.feature.entity.DataShow;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.web.activity.BarrichClassWebActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.common.listener.Callback;
import com.cyvivio.util.ServerManager;
import com.velvono.common.IRefresh;
import com.velvono.util.EncryptUtil;
import com.velvono.util.FileUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;
import com.zscf.api.ndk.TechIndexLibHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds no fields, and every member is static, so callers never create an instance.
 */
public class AppUtil {

    /**
     * Returns the application singleton from CyvivioApplication, so callers can get a Context
     * without holding one.
     */
    public static CyvivioApplication getApp() {
        return CyvivioApplication.getApp();
    }
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    @SuppressWarnings("unused")
    public static String getVersion(Context context) {
        // The package looked up is the caller's own, so NameNotFoundException is not expected; if
        // it happens, an empty string is returned instead of null.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断应用是否在前台运行
     * @param context context
     * @return 如果在前台运行true，否则false.
     */
    public static boolean isAppOnForeground(Context context) {
        // Finds the process whose name equals this package and reports true only when its
        // importance is IMPORTANCE_FOREGROUND. Background, visible or missing entries give false.
        // Any exception thrown while querying or iterating, including one from a null process
        // list, is logged and also yields false.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();
            if (null != am) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (packageName.equals(appProcess.processName)) {
                        if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("AppUtil", "判断应用是否在前台运行时异常，原因是：" + e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * 隐藏系统状态栏，用以实现全屏
     * @param activity context
     * @param isFullScreen 是否全屏
     */
    public static void fullScreen(final Activity activity, boolean isFullScreen) {
        if (isFullScreen) {
            // Passing the same value as both flag and mask sets only the fullscreen bit and leaves
            // the window's other flags as they were.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 使用缺省的动画效果，淡入淡出，设置组件可见性
     * @param view 需设置动画效果的组件
     * @param fromAlpha 动画起始时透明度
     * @param toAlpha 动画结束时的透明度
     * @param durationMillis	动画持续时间，单位为毫秒
     * @param visibility 执行完动画后組件可見性 {@link View#GONE} {@link View#INVISIBLE} or {@link View#VISIBLE}
     */
    public static void startAnimationForView(final View view,
                                             float fromAlpha, float toAlpha, long durationMillis, int visibility) {
        // The listener below only changes visibility in onAnimationEnd, so the view keeps its
        // current visibility for the whole fade and switches once the animation finishes.
        final int visible = visibility;
        startAnimationForView(view, fromAlpha, toAlpha, durationMillis, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visible);
                Log.e("AppUtil", "onAnimationEnd");
            }
        });

    }

    /**
     * 使用缺省的动画效果，淡入淡出
     * @param view 需设置动画效果的組件
     * @param fromAlpha 动画起始时透明度
     * @param toAlpha 动画结束时的透明度
     * @param durationMillis	动画持续时间，单位为毫秒
     * @param listener 动画监听器
     */
    public static void startAnimationForView(View view,
                                             float fromAlpha, float toAlpha, long durationMillis,
                                             Animation.AnimationListener listener) {

        // An AlphaAnimation draws the view with changing opacity but leaves the view's own alpha
        // property unchanged, so the visibility change in the listener is what makes the end state
        // last.
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(durationMillis);
        animation.setAnimationListener(listener);
        // Clearing first stops any animation already running on the view, so a new call replaces a
        // running fade instead of overlapping it.
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * 使用旋转动画设置View旋转角度
     * @param view 需设置动画的View
     * @param fromValues 旋转角度起始值
     * @param toValues 旋转角度结束值
     * @param durationMillis 动画持续时常（毫秒）
     */
    public static void startAnimationByRotating(View view, int fromValues, int toValues, long durationMillis) {
        // Animates the absolute "rotation" property, and the int angles are widened to float; for
        // example 0 to 180 over 300 ms turns the view half a turn from its unrotated position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
                fromValues, toValues);
        animator.setDuration(durationMillis);
        animator.start();
    }

    /**
     * Returns the running animator so the caller can cancel it or add listeners; for example 0 to
     * 400 over 250 ms makes the height step through values between 0 and 400 px.
     */
    public static ValueAnimator startAnimationByHeight(View view, int fromValues, int toValues, long durationMillis) {
        ValueAnimator animator = ValueAnimator.ofInt(fromValues, toValues);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            int mHeight = (int) animation.getAnimatedValue();
            // The view must already have LayoutParams, either because it is attached or because
            // they were set, because each frame writes the new height into the existing params and
            // reapplies them to trigger a new layout.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = mHeight;
            view.setLayoutParams(params);
        });
        animator.start();
        return animator;
    }

    /**
     * 使用值动画设置view的宽度，执行效果
     * @param view 需设置动画的view
     * @param fromValues 起始 view的宽
     * @param toValues 结束 view的宽
     * @param durationMillis 时间，毫秒
     */
    public static void startAnimationByWidth(View view, int fromValues, int toValues, long durationMillis) {
        // Same as the listener overload, with no listener attached.
        startAnimationByWidth(view, fromValues, toValues, durationMillis, null);
    }

    /**
     * 使用值动画设置view的宽度执行效果
     * @param view 需设置动画的view
     * @param fromValues 起始 view的宽
     * @param toValues 结束 view的宽
     * @param durationMillis 时间，毫秒
     */
    public static void startAnimationByWidth(View view, int fromValues, int toValues, long durationMillis, Animator.AnimatorListener listener) {
        // Works like startAnimationByHeight but writes params.width on each frame; the listener is
        // optional and is added only when it is non-null.
        ValueAnimator animator = ValueAnimator.ofInt(fromValues, toValues);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            int mWidth = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = mWidth;
            view.setLayoutParams(params);
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * 判断是否已经登录。
     * @param ctx ctx
     * @return 已登录，返回true，否则返回false
     */
    public static boolean isLogin(Context ctx) {
        // Delegates to AccountUtil, so the login rule is defined there and not here.
        return AccountUtil.isLogin(ctx);
    }

    /**
     * 发送不需要附加数据的局部广播
     * @param context context
     * @param action broadcastAction
     */
    public static void sendLocalBroadcast(Context context, String action) {
        // An action-only Intent with no extras; it is delivered only to receivers registered
        // through LocalBroadcastManager in this process.
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送局部广播
     * @param context context
     * @param intent intent
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 注册局部广播接收器
     * @param context context
     * @param receiver 广播接收器
     * @param actions 广播对应的Action
     */
    public static void registerLocalBroadcast(Context context, BroadcastReceiver receiver,
                                              String... actions) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // One filter holds every given action, so the single receiver gets a broadcast for any of
        // them.
        IntentFilter filter = new IntentFilter();
        for(String action : actions) {
            filter.addAction(action);
        }
        manager.registerReceiver(receiver, filter);
    }

    /**
     * 注销局部广播接收器
     * @param receiver 广播接收器
     * @param context context
     */
    public static void unregisterLocalBroadcast(Context context, BroadcastReceiver receiver) {
        // Uses the same LocalBroadcastManager singleton as registerLocalBroadcast, so a receiver
        // registered there is removed here.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Unlike the local variants, this goes through the system broadcast path, so receivers in
     * other apps can also get it.
     */
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * 获取UUID
     * @param context context
     * @return 获取成功，返回UUID
     * <p>获取优先级：</p>
     * <p>1、首选尝试从SharedPreferences中获取UUID，如果成功直接返回，否则进行第二次获取。</p>
     * <p>2、尝试从应用沙盒下uuid文件中，读取uuid，如果获取成功，直接返回该uuid。否则进行第三次获取</p>
     * <p>3、尝试从设备的SDCard中读取uuid，如果获取成功，不仅返回uuid，同时将uuid同步到沙盒中。</p>
     * <p>4、生成全新uuid，该uuid为标准UUID串，并同步到沙盒和SDCard中，最终返回生成的uuid</p>
     * <p>保证UUID的唯一性，是在应用卸载后，依然要保持原有的UUID不变。</p>
     * <p>避免应用卸载后UUID改变，可以将UUID存储在应用外部。</p>
     * <p>需要申请{@link Manifest.permission#WRITE_EXTERNAL_STORAGE}和{@link Manifest.permission#READ_EXTERNAL_STORAGE}
     * 权限，如果用户不允许该权限，那么UUID依然会根生存在沙盒中，但应用卸载后，UUID就不能保证相同了。</p>
     * <p>兼容：以前的版本uuid为标准UUID串，加上包名的方式容易导致相同的问题</p>
     * <p>软件升级时代码慎重。UUID将作为身份识别码不能变动。</p>
     */
    public static String getUUID(Context context) {
        // The package name with dots replaced by underscores, for example "a.b.c" becomes "a_b_c".
        // It is appended to every generated id, and any stored id that does not contain it is
        // thrown away.
        String simpleName = context.getPackageName().replace(".", "_");
        // The file name is a fixed prefix plus the configured suffix and org code plus ".sys". The
        // same name is used in both the cache directory and the external storage root.
        StringBuilder sb = new StringBuilder("_system_imp_data");
        sb.append(APIConfig.getUUIDSuffix()).append(APIConfig.getOrgCode());
        sb.append(".sys");
        String uuid = "";
        String fileName = sb.toString();
        // Shared preferences are tried first. When they hold a valid id, the file lookups are
        // skipped and only the external mirror is refreshed.
        uuid = PreferencesUtils.getString(context,"sp_data", "device_uuid", "");
        if(!uuid.contains(simpleName)) {
            uuid = "";
        }
        //先从sp中获取uuid，获取不到的话，就从文件中读取
        if(TextUtils.isEmpty(uuid)){
            String sdPath = "";
            String apiPath = "";
            try {
                // getSDCardPath returns either the external storage root with a trailing separator
                // or an empty string.
                sdPath = getSDCardPath(context);
                apiPath = context.getCacheDir().getPath() + File.separator;
                String uuidFileName = apiPath + fileName;
                // 从系统沙盒中获取的UUID
                uuid = readFileContent(uuidFileName, "utf-8");
                if(TextUtils.isEmpty(uuid)) {
                    // 从SDCcard中获取UUID
                    uuid = readFileContent(sdPath + fileName, "utf-8");
                    if(!TextUtils.isEmpty(uuid)) {
                        // 将SDCard中获取到的UUID重新写回系统沙盒中
                        writeFile(apiPath + fileName, uuid);
                    }
                }
                // Legacy file name without suffix or org code, read when neither current file
                // gives an id.
                String oldFileName = "_system_imp_data.sys";
                if(TextUtils.isEmpty(uuid)) {
                    // 从系统沙盒中获取以前的UUID
                    String old_uuid = getOldUUIDFromFile(apiPath + oldFileName, "utf-8");
                    if(TextUtils.isEmpty(old_uuid)){
                        old_uuid = getOldUUIDFromFile(sdPath + oldFileName, "utf-8");
                    }
                    if(!TextUtils.isEmpty(old_uuid)) {
                        uuid = old_uuid+"-"+simpleName;
                        writeFile(sdPath + fileName, uuid);
                        writeFile(apiPath + fileName, uuid);
                    }
                }
                // Last check: any id from the files that lacks simpleName is discarded, so the
                // finally block generates a new one.
                if(!uuid.contains(simpleName)) uuid= "";
            } catch (Exception e) {
                // The error is only logged. The finally block still runs, so an id is produced
                // even after a failure here.
                Log.e("AppUtil", "从文件中读取uuid失败。", e);
            } finally {
                if(TextUtils.isEmpty(uuid)) {
                    // A fresh id has the form of a random UUID, then "-", then simpleName, for
                    // example "<random uuid>-a_b_c". It is written to the cache and external
                    // locations, and writeFile ignores failures.
                    uuid = UUID.randomUUID().toString() + "-" + simpleName;
                    // 同步uuid到系统沙盒中
                    writeFile(apiPath + fileName, uuid);
                    writeFile(sdPath + fileName, uuid);
                }
                //拿到uuid后同步到sp中
                PreferencesUtils.putString(context,"sp_data", "device_uuid", uuid);
            }
        }else {
            // When preferences already hold a valid id, the external copy is written only if it is
            // missing or empty, so an existing external file is never overwritten from here.
            writeUUID2SDCard(context,getSDCardPath(context)+fileName, uuid);
        }
        return uuid;
    }

    private static String getSDCardPath(Context ctx) {
        String outPath = "";
        // Returns an empty path when storage is not mounted and is removable, or when the app has
        // no external cache directory; otherwise returns the external storage root.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable() || ctx.getExternalCacheDir() == null) {
            return outPath;
        }
        File sd = Environment.getExternalStorageDirectory();
        outPath = sd.getPath() + File.separator;
        return outPath;
    }

    /**
     * Accepts a legacy id only when its content ends with one of two fixed suffixes. It then
     * returns the text before the last '-', so "x-y-<suffix>" gives "x-y". Unreadable files and
     * other contents give an empty string.
     */
    private static String getOldUUIDFromFile(String path, String encoding) {
        try {
            StringBuilder sb = FileUtils.readFile(path, encoding);
            if(sb != null && !TextUtils.isEmpty(sb.toString())){
                String old = sb.toString();
                if(old.endsWith("dz_fyt_adviser")||old.endsWith("dz_gdd_adviser")){
                    return old.substring(0,old.lastIndexOf('-'));
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns the whole file content, or an empty string when the file cannot be read or the
     * reader returns null; errors are swallowed.
     */
    private static String readFileContent(String path, String encoding) {
        String uuid = "";
        try {
            StringBuilder sb = FileUtils.readFile(path, encoding);
            if(sb != null) {
                uuid = sb.toString();
            }
        } catch (Exception e) {
        }
        return uuid;
    }

    /**
     * Failures that surface as RuntimeException are ignored, so a failed mirror write does not
     * stop getUUID from returning an id.
     */
    private static void writeFile(String path, String uuid) {
        try {
            FileUtils.writeFile(path, uuid);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Writes only when both storage permissions are granted and the target file is absent or
     * zero-length. The context is cast to Activity inside the try, so a non-Activity context
     * throws, is caught, and skips the write.
     */
    private static void writeUUID2SDCard(Context context,String path, String uuid) {
        try {
            boolean write = PermissionUtils.hasPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean read = PermissionUtils.hasPermission((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (write && read) {
                File file = new File(path);
                if (!file.exists() || file.length() == 0) {
                    writeFile(path, uuid);
                }
            }
        } catch (Exception e) {
            //忽略
        }
    }


    /**
     * 使用第三方浏览器打开URL
     * @param context context
     * @param url url
     * @param packageName 指定特定的浏览器包名打开第三方浏览器，不指定传null
     */
    public static void startBrowserActivity(Context context, String url, String packageName) {
        // The requested browser package is used only if it appears in the installed list;
        // otherwise setBrowserIntent gets null and picks from its own priority list.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        List<String> pkgList = installedList();
        if(!TextUtils.isEmpty(packageName) && pkgList.contains(packageName)) {
            setBrowserIntent(context, intent, pkgList, packageName);
            LogUtils.DEBUG.d("AppUtil", "packageName="+packageName+", isInstalled=true");
        } else {
            setBrowserIntent(context, intent, pkgList, null);
        }
        // The categories are added after the explicit component, if any, is set. When no component
        // is chosen, the system resolves an ACTION_VIEW handler that accepts these categories.
        intent.addCategory("android.intent.category.BROWSABLE"); // 能浏览的
        intent.addCategory("android.intent.category.DEFAULT");
        context.startActivity(intent);// 启动浏览器

    }

    /**
     * 设置浏览器Intent
     * @param context context
     * @param intent 系统浏览器的Intent
     * @param pkgList 已安装的包名列表
     * @param pkgName 指定浏览器
     */
    private static void setBrowserIntent(Context context, Intent intent,
                                         List<String> pkgList,
                                         String pkgName) {
        // Each branch matches either when no browser was requested and that package is installed,
        // or when it is exactly the requested package. The branches form a fixed priority: with no
        // request and the fourth and fifth packages both installed, the fourth wins. A requested
        // package outside the six leaves the intent without a component.
        String tag = "";
        if((TextUtils.isEmpty(pkgName) && pkgList.contains("com.android.browser")) || TextUtils.equals(pkgName, "com.android.browser")) {
            tag += "com.android.browser.BrowserActivity";
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }else if((TextUtils.isEmpty(pkgName) && pkgList.contains("com.tencent.mtt")) || TextUtils.equals(pkgName, "com.tencent.mtt")) {
            tag += "com.tencent.mtt.SplashActivity";
            intent.setClassName("com.tencent.mtt", "com.tencent.mtt.SplashActivity");
        }else if((TextUtils.isEmpty(pkgName) && pkgList.contains("com.UCMobile")) || TextUtils.equals(pkgName, "com.UCMobile")) {
            tag += "com.UCMobile.main.UCMobile";
            intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");

        }else if((TextUtils.isEmpty(pkgName) && pkgList.contains("sogou.mobile.explorer")) || TextUtils.equals(pkgName, "sogou.mobile.explorer")) {
            tag += "sogou.mobile.explorer.NoDisplayActivity";
            intent.setClassName("sogou.mobile.explorer", "sogou.mobile.explorer.NoDisplayActivity");

        }else if((TextUtils.isEmpty(pkgName) && pkgList.contains("com.android.chrome")) || TextUtils.equals(pkgName, "com.android.chrome")) {
            tag += "com.google.android.apps.chrome.Main";
            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
        }else if((TextUtils.isEmpty(pkgName) && pkgList.contains("org.mozilla.firefox")) || TextUtils.equals(pkgName, "org.mozilla.firefox")) {

            tag += "org.mozilla.firefox.App";
            intent.setClassName("org.mozilla.firefox", "org.mozilla.firefox.App");

        }else {
            // 未找到第三方浏览器，什么都不做
            tag = "";
        }
        // 统计代码
        tag = "使用指定浏览器：" + (TextUtils.isEmpty(tag) ? "默认" : tag);
        // The chosen component, or "默认" when none was set, is reported as a behaviour statistic on
        // every call.
        StatisticsPresenter.statisticsBehavior(context, tag);
        LogUtils.DEBUG.d("AppUtil", tag);
    }

    /**
     * 使用第三方浏览器打开URL
     * @param context context
     * @param url url
     */
    public static void startBrowserActivity(Context context, String url) {
        // Passing null means no preferred browser, so the default priority list decides.
        startBrowserActivity(context, url, null);
    }

    /**
     * 打开应用设置下的应用详细信息界面
     * @param context context
     */
    public static void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<own package name>" URI, which selects this app's details page in
        // system settings.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }


    /**
     * 创建 ListView 的加载更多布局
     * @param context context
     * @return 加载更多布局
     */
    public static TextView createFooterView(Context context) {
        TextView footerView = new TextView(context);
        footerView.setText(R.string.loading_more);
        // Converts 10dp to pixels and rounds by adding 0.5 before the int cast; for example, a
        // density of 2.75 gives 27.5 + 0.5 = 28 px.
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics()) + 0.5);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setTextColor(Color.parseColor("#333333"));
        // A single-argument setTextSize is in sp, so the footer text follows the user's font
        // scale.
        footerView.setTextSize(14);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return footerView;
    }

    /**
     * 获取下拉列表需要的下拉刷新控件，修正布局间可加入android:clipChildren="false"
     * @param context context
     * @param pullToRefresh 下拉刷新控件
     * @return viewGroup
     */
    @SuppressWarnings("deprecation")
    public static ViewGroup getRefreshView(Context context,
                                           RefreshAndLoadView pullToRefresh,
                                           final Handler handler,
                                           final IRefresh refresh) {
        // When no view is passed, a new one is created to fill its parent. In both cases, loading
        // is enabled and reset to not-loading before the listener is attached.
        if(pullToRefresh == null) {
            pullToRefresh = new RefreshAndLoadView(context);
            pullToRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pullToRefresh.setIsEnableLoading(true);
        pullToRefresh.setLoading(false);
        pullToRefresh.setColorSchemeColors(BUtils.getColorByAttr(context, R.attr.swipe_refresh_color));
        pullToRefresh.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.app_background));
        // The parameter may be reassigned above, so a final copy is needed for the lambda to
        // capture.
        final RefreshAndLoadView capturedView = pullToRefresh;
        pullToRefresh.setOnRefreshListener(() -> {
            if (refresh != null) {
                refresh.onRefresh(capturedView);
            }
            if(handler != null) {
                // A fallback: if a handler is given, the spinner is finished 15000 ms after each
                // pull, whether or not the refresh callback has completed by then.
                handler.postDelayed(capturedView::finishRefreshing, 15000);
            }
        });
        return pullToRefresh;
    }


    /**
     * 获取下拉列表需要的下拉刷新控件，修正布局间可加入android:clipChildren="false"
     * @param context context
     * @param pullToRefresh 下拉刷新控件
     * @return viewGroup
     */
    @SuppressWarnings("deprecation")
    public static ViewGroup getRefreshView(Context context,
                                           SwipeRefreshLayout pullToRefresh,
                                           final Handler handler,
                                           final IRefresh refresh) {
        // Same setup for a plain SwipeRefreshLayout, which has no loading state, so only colours
        // and the refresh listener are set.
        if(pullToRefresh == null) {
            pullToRefresh = new SwipeRefreshLayout(context);
            pullToRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pullToRefresh.setColorSchemeColors(BUtils.getColorByAttr(context, R.attr.swipe_refresh_color));
        pullToRefresh.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.app_background));
        final SwipeRefreshLayout capturedView = pullToRefresh;
        pullToRefresh.setOnRefreshListener(() -> {
            if (refresh != null) {
                refresh.onRefresh(capturedView);
            }
            if(handler != null) {
                // Stops the spinner with setRefreshing(false) after 15 s, the same fallback used
                // for RefreshAndLoadView.
                handler.postDelayed(() -> capturedView.setRefreshing(false), 15000);
            }
        });
        return pullToRefresh;
    }


    /**
     * 版本号比较
     * @param newVer 参与比较的第一个版本号
     * @param oldVer 参与比较的第二个版本号
     * @return boolean true 表示 oldVer 大于 newVer
     * 1.0.47.0   1.0.47.1  1.0.56.0
     */
    public static boolean bVerGoUp(String newVer, String oldVer) {
        // Splits both strings on dots and compares segments as integers. Any parse failure,
        // including an empty segment, is caught and gives false.
        boolean b = false;
        try {
            String part1[] = newVer.split("\\.");
            String part2[] = oldVer.split("\\.");
            int lenNew = part1.length;
            int lenOld = part2.length;
            // When newVer has more segments, only the shared prefix decides: true only if oldVer
            // is higher at the first segment that differs.
            if (lenNew > lenOld) {
                if (bVerGoUp(part1, part2, lenOld) == 1)
                    b = true;
            } else {
                int res = bVerGoUp(part1, part2, lenNew);
                if (res == 0) {
                    for (int i = lenNew; i < lenOld; i++) {
                        int time = Integer.parseInt(part2[i]);
                        if (time > 0) {
                            return true;
                        }
                    }
                } else if (res == 1)
                    return true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    private static int bVerGoUp(String[] part1, String[] part2, int len) {
        int res = -1;
        for (int i = 0; i < len; i++) {
            int timeNew = Integer.parseInt(part1[i]);
            int timeOld = Integer.parseInt(part2[i]);
            if (timeOld > timeNew) {
                res = 1;
                break;
            } else if (timeOld == timeNew) {
                res = 0;
            } else {
                res = -1;
                break;
            }
        }
        return res;
    }

    /**
     * 拨打客服电话
     * @param activity context
     */
    public static void callCustomerServiceTel(Activity activity) {
        // Request code 102 identifies the permission request; its result comes back through the
        // activity's onRequestPermissionsResult.
        call(activity, 102, ServerManager.INSTANCE.getCustomerServiceTel());
    }

    /**
     * 拨打电话
     * @param activity context
     * @param requestCode	请求码消息
     * @param phone	需拨打的电话
     */
    public static void call(Activity activity, int requestCode, String phone) {
        // Without CALL_PHONE the method only requests the permission and returns without opening
        // the dialer, so the caller must call again once permission is granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //如果请求的权限未通过，重新申请
            PermissionUtils.requestPermissions(activity, requestCode, Manifest.permission.CALL_PHONE);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A "tel:" prefix is added unless one is already present, in any letter case. For
            // example, "TEL:123" is used as given and "123" becomes "tel:123".
            if(!TextUtils.isEmpty(phone) && phone.toLowerCase().startsWith("tel:")) {
                intent.setData(Uri.parse(phone));
            }else {
                intent.setData(Uri.parse("tel:" + phone));
            }
            activity.startActivity(intent);
        }
    }

    /**
     * 检测 RecyclerView 是否滑到了最底部
     * @return boolean
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // At the bottom when the visible extent plus the scroll offset reaches the total range;
        // for example, 800 + 1200 >= 2000 is true. A null view gives false.
        return recyclerView != null
                && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * 显示权限受限的对话框
     * @param ctx ctx
     * @param checkView 当前权限对应的界面
     */
    public static void showSubscribeDialog(final Context ctx, final View checkView) {
        // Delegates to SubscribeUtils, which owns the dialog.
        SubscribeUtils.showSubscribeDialog(ctx, checkView);
    }

    /**
     * 检查权限，如果用户有该权限不做任何处理，否则弹出提示框提示没有权限，提示升级
     * @param ctx ctx
     * @param checkView 当前权限对应的界面
     * @param funPermission 功能权限
     */
    public static boolean checkPermission(Context ctx, final View checkView, final int funPermission) {
        // Delegates to SubscribeUtils, which checks the numeric function permission.
        return SubscribeUtils.checkPermission(ctx, checkView, funPermission);
    }

    /**
     * 检查权限，如果用户有权限不做任何处理，否则弹出提示框提示没有权限，提示升级
     * @param ctx ctx
     * @param checkView 当前权限对应的界面
     * @param funShortName 功能shortName
     */
    public static boolean checkPermission(Context ctx, final View checkView, final String funShortName) {
        // Delegates to SubscribeUtils, which checks by function short name.
        return SubscribeUtils.checkPermission(ctx, checkView, funShortName);
    }

    /**
     * 设置当前视图所有上层布局均不拦截触摸事件
     * @param checkView 当前触摸得到的视图
     */
    public static void requestDisallowInterceptTouchEventAllViewParent(View checkView) {
        try {
            // Starts from the direct parent and climbs to the root, asking each ancestor not to
            // intercept the current touch stream. A null view throws, and the exception is caught
            // and logged.
            ViewParent parent = checkView.getParent();
            do {
                if(parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    parent = parent.getParent();
                }
            } while (parent != null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.DEBUG.i("AppUtil", "设置当前视图所有上层布局均不拦截触摸事件。");
        }
    }

    /**
     * 获取应用名称
     * @param context context
     * @return String
     */
    public static synchronized String getAppName(Context context, int resId) {
        // Resolves the application label resource and returns its string. If either lookup throws,
        // it falls back to the given resId, or null when resId is 0. It shares the class lock with
        // getAppNameResId because both are static synchronized.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId != 0 ? UIUtils.getString(context, resId) : null;
    }

    /**
     * 获取应用名称资源ID
     * @param context context
     * @return 资源ID
     */
    public static synchronized int getAppNameResId(Context context, int resId) {
        // Returns labelRes even if it is 0; resId is returned only when the package lookup throws.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.labelRes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }


    /**
     * 写指标文件
     * @param ctx ctx
     * @param remote 指标分组
     */
    public static void writeIndexFile(Activity ctx, Group remote, final Callback callback){
        // A null group is ignored and the callback is not invoked. Otherwise the index file
        // version is written before the group is stored.
        if(remote == null) return ;
        IndexCacheUtils.writeIndexFileVersion(ctx);
        IndexManager.getManager().putGroup(ctx, remote, (code, message) -> {
            // The native index library is reloaded before the callback runs, so the callback sees
            // the new group data; code and message are passed on unchanged.
            TechIndexLibHelper.reload(ctx);
            if (callback != null) callback.nextStep(code, message);
        });
    }
    
    /**
     * 根据权限，跳转H5页面
     * @param context 上下文
     * @param check 权限checkQuery
     * @param url h5地址
     * @param type h5类型
     */
    public static void jumpWebActivity(Context context, View checkView, String check, String url, int type, Callback callback) {
        // The check name is first mapped to a numeric function permission, and the relative URL is
        // resolved against the H5 server.
        int checkQuery = SubscribeUtils.getFunPermission(context, check);
        url = AccountUtil.getH5ServerCompleteUrl(context, url);
        LogUtils.DEBUG.i("跳转地址", "" + url);
        if (AppUtil.checkPermission(context, checkView, checkQuery)) {
            // When allowed and a callback is given, the callback gets code 0 and the check name
            // instead of a screen being opened. When not allowed, nothing is opened here.
            if(callback != null) {
                callback.nextStep(0, check);
            }else {
                WebActivity.startActivity(context, check, url, type, true, WebActivity.class);
            }
        }
    }
    
    /**
     * 跳转金融选股界面
     * @param ctx
     */
    public static void jumpFinancePickingStockActivity(Context ctx, View checkView) {
        // Resolves a fixed relative page path against the H5 server and opens it with a localised
        // title.
        String url = AccountUtil.getH5ServerCompleteUrl(ctx, "/financial-stock-picking@1.2.10.html");
        WebActivity.startWebActivity(ctx, url, UIUtils.getString(ctx, R.string.nav_hk_menu_finance));
    }
    
    /**
     * 跳转至课程界面
     *
     * @param ctx 上下文
     */
    public static void jumpBarrichClassActivity(Context ctx) {
        // Records the statistic before building the course page URL.
        StatisticsPresenter.statisticsBehavior(ctx, R.string.stat_barrich_class);
        String url = AccountUtil.getH5ServerCompleteUrl(ctx, "/classes.html");
        jumpBarrichClassActivity(ctx, url);
    }
    
    /**
     * 跳转至课程界面
     *
     * @param ctx 上下文
     */
    public static void jumpBarrichClassActivity(Context ctx, String url) {
        // Opens the given URL unchanged, so a caller passing its own URL skips both the statistic
        // and the path resolution.
        BarrichClassWebActivity.Companion.startBarrichClassWebActivity(ctx, url);
    }
    
    /**
     * 跳转至广告界面
     *
     * @param ctx          上下文
     * @param advertPosId  广告位id
     */
    public static void jumpAdvertisingActivity(Context ctx, String advertPosId) {
        // Adds customer id, theme and language as query parameters, for example
        // "?customerId=<id>&theme=<theme>&language=<lang>", after the ad-position URL.
        String params = "?customerId=" + AccountUtil.getCustomerId(ctx);
        params += "&theme=" + ThemeUtil.getThemeForHtml(ctx);
        params += "&language=" + ThemeUtil.getLanguageForParams(ctx);
        String url = AccountUtil.getH5AdServerUrl(ctx, advertPosId) + params;
        WebActivity.startWebActivity(ctx, url, "");
    }
    
    /**
     * 跳转至whatsApp
     * @param context
     * @param phone 服务器传递，不需要+号和‘-’等分隔符
     */
    public static void jumpWhatsapp(Context context, String phone) throws RuntimeException {
        try {
            // The phone number is appended to the URL as passed, so it must already be in the
            // plain digit form the parameter doc describes.
            String client = "https://api.whatsapp.com/send?phone=" + phone;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(client));
            // Limiting the intent to one package means a device without that app makes
            // startActivity throw instead of opening a browser.
            intent.setPackage("com.whatsapp");
            context.startActivity(intent);
        } catch (Exception e) {
            // Every failure is rethrown as an unchecked RuntimeException, so the caller must catch
            // it to fall back.
            throw new RuntimeException(e);
        }
    
    }
    
    /**
     * 跳转至大咖直播界面
     * @param ctx          上下文
     * @param liveMessage 直播信息
     */
    public static void jumpGreatMasterActivity(Context ctx, Living liveMessage) {
        // Does nothing while AccountUtil.isChecking is true. Otherwise it copies teacher id, name
        // and header into a LivingTitle, with its remaining fields set to 0 and empty strings.
        if (!AccountUtil.isChecking(ctx)) {
            LivingTitle livingTitle = new LivingTitle(liveMessage.getTeacherId(), liveMessage.getTeacherName(), liveMessage.getHeader(), 0, "", "", "");
            GreatMasterActivity.Companion.start(ctx, livingTitle);
        }
    }
    
    /**
     * 跳转到大咖说
     *
     * @param ctx
     * @param dataShow                     大咖说话题信息
     */
    public static void jumpDataSpeakingDetailsActivity(Context ctx, DataShow dataShow) {
        // Uses the same isChecking gate as jumpGreatMasterActivity before opening the topic
        // details.
        if (!AccountUtil.isChecking(ctx)) {
            DataSpeakingDetailsActivity.Companion.start(ctx, dataShow);
        }
    
    }

    /**
     * 创建 Uri
     * @param context context
     * @param file file
     * @return uri
     */
    public static Uri createUri(Context context, File file) {
        // Passes the fixed suffix ".fileProvider" to FileUtils.createUri, which builds the Uri for
        // the file.
        return FileUtils.createUri(context, file, ".fileProvider");
    }

    /**
     * 指定应用是否安装
     *
     * @param pkgname 指定应用
     * @return true，已安装，false，未安装
     */
    public static boolean isInstalled(String pkgname) {
        // Uses the shell-based package list, so an empty list from a failed query reports the
        // package as not installed.
        List<String> pkgList = installedList();
        return !pkgList.isEmpty() && pkgList.contains(pkgname);
    }

    /**
     * 当前设备安装的所有应用的包名列表
     *
     * @return 当前设备安装的应用包名列表
     */
    public static List<String> installedList() {
        try {
            // Runs the package manager shell command for user 0. Each output line of the form
            // "package:<name>" is reduced to the name. An IOException gives an empty list.
            Process process = Runtime.getRuntime().exec("pm list package --user 0");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            List<String> pkgList = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                pkgList.add(line.substring("package:".length()));
            }
            return pkgList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    /**
     * 通过 AES 分段加密加密以下格式的 content
     * @param keyMsg 前后分段的秘钥
     * @param content 原始内容
     * @return 密文
     */
    public static String simpleEncryptAES(String keyMsg, String content) {
        // With an empty key the content is returned unencrypted. A key shorter than 16 chars is
        // first replaced by its MD5 digest from EncryptUtil. The key is then split at index 16:
        // the first 16 chars go as the first key argument and the rest as the second. For example,
        // a 32-char key gives two 16-char halves.
        if(TextUtils.isEmpty(keyMsg)){
            return content;
        }
        if(keyMsg.length() < 16){
            keyMsg = EncryptUtil.encryptByMd5(keyMsg);
        }
        return EncryptUtil.encryptByAes(content,keyMsg.substring(0,16),keyMsg.substring(16));
    }

    /**
     * 通过 AES 分段加密、解密以下格式的 content
     * @param keyMsg 前后分段的秘钥
     * @param content 原始内容
     * @return 明文
     */
    public static String simpleDecryptAES(String keyMsg, String content) {
        // Uses the same key derivation as simpleEncryptAES, so the same keyMsg must be used on
        // both sides. An empty key returns the content unchanged.
        if(TextUtils.isEmpty(keyMsg)){
            return content;
        }
        if(keyMsg.length() < 16){
            keyMsg = EncryptUtil.encryptByMd5(keyMsg);
        }
        return EncryptUtil.decryptByAes(content,keyMsg.substring(0,16),keyMsg.substring(16));
    }

}
