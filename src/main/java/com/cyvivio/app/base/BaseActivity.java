/*
 * Abstract base for the app's screens. onCreate runs a fixed template: entry animation, a
 * pre-super hook, the theme, keep-screen-on, the language config, layout inflation,
 * readSavedInstanceState, readBundle, broadcast registration, initView, initStatusBar and
 * initData, in that order. Subclasses can therefore rely on the layout existing in initView and on
 * extras being read before initData. An optional HashCodeHelper records each instance under its
 * hashCode so other screens can close it by local broadcast, and onDestroy undoes the EventBus,
 * broadcast and helper registrations. Status bar and title backgrounds come from APIConfig flags
 * and DisplayCutout insets, and getResources pins font scale to 1.0.
 */
package com.cyvivio.app.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvivio.R;
import com.cyvivio.app.base.wrap.IGetWrapData;
import com.cyvivio.app.base.wrap.WrapData;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.Constant;
import com.cyvivio.common.HashCodeHelper;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.velvono.common.IRootView;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主要实现：
 * 1、切换语言
 */
public abstract class BaseActivity extends AppCompatActivity implements IRootView, KeyManager, BroadcastRegister.Callback, IGetWrapData {
    /**
     * Assigned only when registerLocalBroadcast has at least one action to register; otherwise it
     * stays null and onDestroy skips unregistering.
     */
    protected BroadcastRegister mBroadcastRegister;
    /**
     * Null unless a subclass overrides getHashCodeHelperWrap; when set, the finish-by-hashcode
     * action is added to the broadcast filter and every broadcast passes through it first.
     */
    protected HashCodeHelper mHashCodeHelperWrap = null;

    /**
     * Passed back into DialogManager on each showWaitDialog call so the previous dialog instance
     * can be reused.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Top safe inset in pixels taken from the display cutout; 0 means not measured yet or no
     * cutout, which isNotchInitNeeded uses to measure only once per instance.
     */
    protected int iNotchHeight = 0;

    /**
     * Refers to this instance from onCreate until onDestroy, so toast can tell whether the screen
     * is still alive.
     */
    public BaseActivity mActivity;


    /**
     * When needLogin is true and no account is logged in, the login screen opens instead and cls
     * and bundle are dropped.
     */
    public static void start(Context context, boolean needLogin, Bundle bundle, Class<?> cls) {
        if (needLogin) {
            if (!AccountUtil.isLogin(context)) {
                LoginActivity.startActivity(context);
                return;
            }
        }
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate; a null array or one with fewer than two entries keeps the
        // system transition.
        int[] inOutAnimation = getStartInOutAnimation();
        if (null!=inOutAnimation&& inOutAnimation.length>=2){
            overridePendingTransition(inOutAnimation[0], inOutAnimation[1]);
        }
        // Runs before super.onCreate, when no window content exists yet.
        beforeSuperOnCreateMethod();
        super.onCreate(savedInstanceState);
        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActivity = this;

        //加载多语言
        ThemeUtil.setLanguageConfig(this);
        LogUtils.DEBUG.d("BastActivity", "启动Activity时，加载语言环境。 >>" + getClass().getSimpleName());

        // The theme is set here, before setContentView, so the layout's theme attributes resolve
        // against the chosen theme.
        beforeContentView();
        setContentView(getLayoutResource());

        // The key is the decimal hashCode string; onDestroy removes the same key, and
        // finishActivityByHashCode sends such a key in the "what" extra.
        mHashCodeHelperWrap = getHashCodeHelperWrap();
        if (null != mHashCodeHelperWrap) {
            String hashcode = String.valueOf(hashCode());
            mHashCodeHelperWrap.add(hashcode, this);
            LogUtils.DEBUG.d(getClass().getSimpleName(), "当前页面的hashCode=" + hashcode);
        }
        if (savedInstanceState != null) {
            readSavedInstanceState(savedInstanceState);
        }
        // Registered on every create and paired with the unregister in onDestroy, so the two calls
        // must stay in step.
        EventBus.getDefault().register(this);
        readBundle(getIntent().getExtras());

        // Must follow the helper lookup above, because registerLocalBroadcast checks
        // mHashCodeHelperWrap to decide whether to add the finish action.
        registerLocalBroadcast();
        initView();
        initStatusBar();
        initData();
    }

    /**
     * 此处增加退出界面时的渐变动画效果
     */
    @Override
    public void finish() {
        // The default exit pair gives 0 for the screen being returned to, so it gets no animation,
        // while this screen slides out.
        super.finish();
        int[] inOutAnimation = getFinishInOutAnimation();
        if (null!=inOutAnimation&& inOutAnimation.length>=2){
            overridePendingTransition(inOutAnimation[0], inOutAnimation[1]);
        }
    }

    /**
     * Subclasses return their own [enter, exit] pair, or null to keep the system transition.
     */
    protected int[] getStartInOutAnimation() {
        return new int[]{R.anim.slide_in_from_right2, R.anim.activity_keep_show};
    }

    protected int[] getFinishInOutAnimation() {
        return new int[]{0,R.anim.slide_out_from_right2};
    }


    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.DEBUG.d(this.getClass().getSimpleName(), "onResume()>>context=" + this + ", 当前locale值>>" + getResources().getConfiguration().locale.toString());

        //调整app内部语言设置
        ThemeUtil.fitLanguageConfig(this);
        // Login is checked on every resume, so a logged-out user is sent to the login screen;
        // screens usable without login override doNotJumpLoginActivity to return true.
        if (!doNotJumpLoginActivity()) {
            LoginActivity.startActivity(this);
        }
        // Together with onStop, isStop is true from onStop until the next onResume.
        isStop = false;
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    protected boolean isStop = false;

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.printArray(new String[]{"requestCode="+requestCode});

        LogUtils.printArray(permissions);
        LogUtils.printIntArray(grantResults);
        // 拨打客服电话的权限回调
        if (requestCode == 102 && permissions.length > 0 && grantResults.length > 0) {
            if ((Manifest.permission.CALL_PHONE.equals(permissions[0])) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                AppUtil.callCustomerServiceTel(this);
            }
        }

    }

    /**
     * Builds the action filter. Example: actions {A, B} with a helper becomes {A, B, FINISH}, and
     * no actions with a helper becomes {FINISH}. No actions and no helper registers nothing.
     */
    private void registerLocalBroadcast() {
        String[] actions = getLocalBroadcastActions();
        if (null != actions && actions.length > 0) {
            if (null != mHashCodeHelperWrap) {
                // copyOf pads the extra last slot with null, which the next line fills.
                String[] newActions = Arrays.copyOf(actions, actions.length + 1);
                newActions[newActions.length - 1] = "action.FINISH_ACTIVITY_WITH_HASHCODE";
                registerLocalBroadcastImpl(newActions);
            } else {
                registerLocalBroadcastImpl(actions);
            }
        } else if (null != mHashCodeHelperWrap) {
            registerLocalBroadcastImpl(new String[]{"action.FINISH_ACTIVITY_WITH_HASHCODE"});
        }
    }

    private void registerLocalBroadcastImpl(String[] actions) {
        // The helper handles each received intent first, then the subclass onReceive runs for the
        // same intent, including the finish action.
        mBroadcastRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {
            if (null != mHashCodeHelperWrap) {
                mHashCodeHelperWrap.doOnReceive(BaseActivity.this, intent);
            }
            onReceive(context, intent);
        }, actions);
    }

    /**
     * Defaults to the current login state.
     */
    protected boolean doNotJumpLoginActivity() {
        return AccountUtil.isLogin(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActivity = null;
        if (null != mBroadcastRegister) {
            mBroadcastRegister.unregisterLocal();
        }

        if (null != mHashCodeHelperWrap) {
            // Same hashCode key as in onCreate, so the helper drops this instance.
            mHashCodeHelperWrap.remove(String.valueOf(hashCode()));
        }

    }


    /**
     * 初始化进入程序时的一些参数配置
     */
    protected void beforeContentView() {
        setActivityTheme();
    }

    protected void initStatusBar() {
        initStatusBarImpl();
    }

    private void initStatusBarImpl() {
        // DisplayCutout needs API 28; a measured inset is copied into the shared
        // Constant.iNotchHeight when it differs.
        if (Build.VERSION.SDK_INT >= 28) {
            if (isNotchInitNeeded() && hasNotchInScreen()) {
                LogUtils.DEBUG.e("刘海屏", "有刘海屏<<" + "==height==>>" + iNotchHeight + ">>" + "<<默认状态栏==height==>>" + UIUtils.getDimen(this, R.dimen.status_height));
                if (Constant.iNotchHeight != iNotchHeight) {
                    Constant.iNotchHeight = iNotchHeight;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // ThemeUtil.isStatusDarkFont returning true, or a subclass forcing white font, picks
            // the branch without LIGHT_STATUS_BAR. Forcing black font skips the theme check and
            // always adds LIGHT_STATUS_BAR. Both branches lay content out behind the status bar.
            getWindow().getDecorView().setSystemUiVisibility((usingWhiteFontOnStatus()) || (!usingBlackFontOnStatus() && ThemeUtil.isStatusDarkFont(this)) ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Runs initStatusBar again on the next layout change, when root window insets are
        // available for the cutout check, and removes itself after firing once.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                initStatusBar();
                getWindow().getDecorView().removeOnLayoutChangeListener(this);
            }
        });

        // Looks up the framework status bar background view by name. If it is absent, the view is
        // null and initTitleBar falls back to Window.setStatusBarColor.
        int statusBarBackgroundId = getResources().getIdentifier("statusBarBackground", "id", "android");
        View statusBarBackground = getWindow().findViewById(statusBarBackgroundId);
        initTitleBar(statusBarBackground);
    }

    /**
     * Left/right gradient flags take precedence over top/bottom, and when none is set the
     * overridable default resource and colour are used.
     */
    private void initTitleBar(View statusBarBackground) {
        @IdRes int titleBarId = R.id.title_layout_id;
        @IdRes int statusBarId = R.id.space_id;
        View titleBarView = findViewById(titleBarId);
        View spaceView = findViewById(statusBarId);


        // 其次，考虑使用从left/right,top/bottom这4个维度，随模块需求，而进行适当的配置
        if (APIConfig.isGradientAngleFromLeft() || APIConfig.isGradientAngleFromRight()) {
            int leftFromDrawable = R.drawable.bg_user_from_left;
            int rightFromDrawable = R.drawable.bg_user_from_right;
            if (null != titleBarView) {
                titleBarView.setBackgroundResource(APIConfig.isGradientAngleFromLeft() ? leftFromDrawable : rightFromDrawable);
            }
            if (null != statusBarBackground) {
                // If both left and right flags are set, the title takes the left drawable and the
                // status bar takes the right one.
                statusBarBackground.setBackgroundResource(APIConfig.isGradientAngleFromRight() ? rightFromDrawable : leftFromDrawable);
            } else {
                if (UIUtils.isAPILevelUp21()) {
                    int statusBgColor = BUtils.getColorByAttr(this, R.attr.app_bg_start);
                    getWindow().setStatusBarColor(statusBgColor);
                }
            }


        } else if (APIConfig.isGradientAngleFromTop() || APIConfig.isGradientAngleFromBottom()) {
            int topFromDrawable = R.drawable.bg_user_from_top;
            int bottomFromDrawable = R.drawable.bg_user_from_bottom;
            if (null != titleBarView) {
                titleBarView.setBackgroundResource(APIConfig.isGradientAngleFromTop() ? topFromDrawable : bottomFromDrawable);
            }

            // For a top gradient the status bar takes the gradient's start colour, and for a
            // bottom gradient it takes the end colour, so the bar blends into the title.
            if (APIConfig.isGradientAngleFromTop()) {
                int statusBgColor = BUtils.getColorByAttr(this, R.attr.app_bg_start);
                if (null != statusBarBackground) {
                    statusBarBackground.setBackgroundColor(statusBgColor);
                } else {
                    if (UIUtils.isAPILevelUp21()) {
                        getWindow().setStatusBarColor(statusBgColor);
                    }
                }
            } else {
                int statusBgColor = BUtils.getColorByAttr(this, R.attr.app_bg_end);
                if (null != statusBarBackground) {
                    statusBarBackground.setBackgroundColor(statusBgColor);
                } else {
                    if (UIUtils.isAPILevelUp21()) {
                        getWindow().setStatusBarColor(statusBgColor);
                    }
                }
            }

        } else {
            if (null != titleBarView && needSettingTitleDefaultBackgroundResource()) {
                titleBarView.setBackgroundResource(getTitleDefaultBackgroundResource());
            }
            @ColorInt int statusBgColor = getStatusBarColor();
            if (null != statusBarBackground) {
                statusBarBackground.setBackgroundColor(statusBgColor);
            } else {
                if (UIUtils.isAPILevelUp21()) {
                    getWindow().setStatusBarColor(statusBgColor);
                }
            }
        }

        // Below API 21 the status bar flags above are not applied, so the spacer under the status
        // bar is hidden.
        if (!UIUtils.isAPILevelUp21()) {
            if (null != spaceView) {
                spaceView.setVisibility(View.GONE);
            }
        }


        // A measured notch sets the spacer's height so the title sits below the cutout.
        if (0 != iNotchHeight) {
            UIUtils.setViewHeight(spaceView, iNotchHeight);
        }

    }


    protected boolean needSettingTitleDefaultBackgroundResource() {
        return true;
    }

    protected @DrawableRes
    int getTitleDefaultBackgroundResource() {
        return R.drawable.bg_user_from_defalut;
    }

    protected @ColorInt
    int getStatusBarColor() {
        return BUtils.getColorByAttr(this, R.attr.app_background);
    }


    /**
     * 设置Activity的主题
     */
    private void setActivityTheme() {
        ThemeUtil.setThemeType(this, ThemeUtil.getThemeConfig(this));
    }

    protected abstract int getLayoutResource();


    @Override
    public View getRootView() {
        return getWindow().getDecorView();
    }

    /**
     * 子类可根据本地变量自行加载相应的变量值
     */
    protected void readSavedInstanceState(Bundle savedInstanceState) {
    }

    /**
     * 状态栏是否使用黑色字体
     */
    protected boolean usingBlackFontOnStatus() {
        return false;
    }

    protected boolean usingWhiteFontOnStatus() {
        return false;
    }


    /**
     * 子类可根据intent【extras】类型数据进行加载相应的初始化数据值
     */
    protected void readBundle(Bundle extras) {
    }


    /**
     * 初始化界面，引用到layout布局文件
     */
    protected abstract void initView();

    /**
     * 初始化界面数据，做一下初始化显示工作
     */
    protected abstract void initData();


    protected void setCenterTitle(@StringRes int res) {
        ((TextView) findViewById(dz.astock.huiyang.R.id.tv_center_title)).setText(res);
    }

    protected void setCenterTitle(String str) {
        ((TextView) findViewById(dz.astock.huiyang.R.id.tv_center_title)).setText(str);
    }

    /**
     * Does nothing when the current layout has no btn_right view.
     */
    protected void setBtnRight(@StringRes int res, View.OnClickListener l) {
        TextView viewById = findViewById(R.id.btn_right);
        if (viewById != null) {
            viewById.setText(res);
            viewById.setOnClickListener(l);
        }
    }

    protected void setBtnBack() {
        findViewById(dz.astock.huiyang.R.id.btn_back).setOnClickListener((v)->finish());
    }


    public void showWaitDialog() {
        showWaitDialog(true);
    }

    /**
     * Skipped while finishing so no dialog is attached to a closing window. One flag controls both
     * outside-touch and back-key cancelling.
     */
    public void showWaitDialog(boolean canceledOnTouchOutside) {
        if (isFinishing()) {
            return;
        }
        mProgressDialog = DialogManager.showWaitDialog(this, mProgressDialog, getWaitDialogMessage());
        mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mProgressDialog.setCancelable(canceledOnTouchOutside);
    }

    protected String getWaitDialogMessage() {
        return getString(R.string.loading_msg);
    }

    public void dismissWaitDialog() {
        DialogManager.dismissDialog(mProgressDialog);
    }


    //eventBus接收消息运行在主线程中
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Event types 1 and 5 both close this screen with the theme-switch animation; other types
        // are ignored.
        if (event.getType() == 1) {
            finish();
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        } else if (event.getType() == 5) {
            finish();
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        }
    }


    public void toast(@StringRes int msgId) {
        toast(getString(msgId));
    }

    public void toast(String msg) {

        // Posted to the UI thread so toast can be called from worker threads. mActivity is read
        // when the runnable runs, so after onDestroy the application context is used.
        runOnUiThread(() -> {
            Context context = (null == mActivity) ? BUtils.getApp() : mActivity;
            CommonUtils.toast(context, msg);
        });
    }

    public void sendLocalBroadcast(Intent intent) {
        AppUtil.sendLocalBroadcast(this, intent);
    }

    public void sendLocalBroadcast(String action) {
        AppUtil.sendLocalBroadcast(this, action);

    }

    /**
     * 判断是否需要初始化异形屏相关参数，子类可重载该方法，一般用于个别特定页面的初始化处理
     */
    protected boolean isNotchInitNeeded() {
        // Stays true until hasNotchInScreen stores a non-zero inset.
        return (0 == iNotchHeight);
    }

    /**
     * 判断此手机是否有刘海屏，有则记录顶部安全区域的高度
     */
    public boolean hasNotchInScreen() {
        // Before the decor view is attached, getRootWindowInsets returns null and this reports no
        // notch. Any non-null cutout counts as a notch, and the first inset found seeds
        // Constant.iNotchHeight.
        boolean ret = false;
        WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null && displayCutout.getBoundingRects() != null) {
                ret = true;
                iNotchHeight = displayCutout.getSafeInsetTop();
                if (Constant.iNotchHeight == 0) {
                    Constant.iNotchHeight = iNotchHeight;
                }
            }
        }
        return ret;
    }

    public int getStatusHeight() {
        // Rounds the dimension to the nearest pixel, then takes the larger of it and the notch
        // inset. Example: a 24.6 px dimension gives 25, and a 33 px notch inset then yields 33.
        int iResult = (int) (UIUtils.getDimen(this, R.dimen.status_height) + 0.5f);
        if (Build.VERSION.SDK_INT >= 28 && hasNotchInScreen()) {
            if (0 != iNotchHeight) iResult = Math.max(iNotchHeight, iResult);
        }
        return iResult;
    }

    /**
     * 子类如果有特殊自定义需求，则实现下面的方法，进行重写
     */
    public HashCodeHelper getHashCodeHelperWrap() {
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    protected String[] getLocalBroadcastActions() {
        return null;
    }

    @Override
    public void setWrapData(WrapData ts) {

    }

    @Override
    public WrapData getWrapData(Class<?> classType) {
        return null;
    }


    /**
     * 通过广播关闭指定hashCode的activity
     */
    public void finishActivityByHashCode(String str) {
        // The "what" extra carries the hashCode string that the target used as its helper key.
        // Only screens with a non-null helper listen for this action.
        Intent intent = new Intent("action.FINISH_ACTIVITY_WITH_HASHCODE");
        intent.putExtra("what", str);
        AppUtil.sendLocalBroadcast(this, intent);
    }

    /**
     * 禁止app字体大小跟随系统字体大小调节
     */
    @Override
    public Resources getResources() {
        // updateConfiguration runs only when the scale is not 1.0, so repeated calls after a reset
        // do no extra work.
        Resources resources = super.getResources();
        if (null != resources) {
            Configuration configuration = resources.getConfiguration();
            if (null != configuration) {
                if (configuration.fontScale != 1.0f) {
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }

        return resources;
    }

    protected void beforeSuperOnCreateMethod() {

    }
}
