/*
 * Runs the splash screen that decides where a launch goes. initData registers login and version
 * observers, broadcasts the notification bundle to ask whether MainActivity is running, and posts
 * launcherRunnable after 800 ms; a CHECK_MAIN_ACTIVITY_RESULT_OK reply cancels it. The runnable
 * requires privacy consent, then doLauncher builds the upgrade helper and presenters and checks
 * the version once storage permission is held. A version result either shows a forced upgrade
 * dialog or calls startLogin, which opens LoginActivity or auto-logs in. After login success and a
 * signed risk agreement, a six-second countdown opens MainActivity. The boolean flags gate repeat
 * version checks in onResume.
 */
package com.cyvivio.app.main.launcher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.contract.LauncherContract;
import com.cyvivio.app.main.launcher.presenter.LauncherPresenter;
import com.cyvivio.app.main.launcher.upgrade.UpgradeHelper;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.main.userset.contract.SetContract;
import com.cyvivio.app.main.userset.presenter.SetPresenter;
import com.cyvivio.app.widget.dialog.PrivacyDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.Constant;
import com.cyvivio.common.JumpActivityPermissionHelper;
import com.cyvivio.common.PermissionUtils;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.common.listener.Callback;
import com.cyvivio.util.AppManager;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.igexin.sdk.PushManager;

import java.io.Serializable;

public class LauncherActivity extends BaseActivity implements LauncherContract.View {
    private CountDownTimer mTimer;
    private LauncherContract.Presenter presenter;
    /**
     * The notification fields are filled in readBundle and copied back out by createNotifyBundle.
     * They pass through to the MAIN_ACTIVITY broadcast and to MainActivity.
     */
    private Serializable notifyObject;
    private int notifyWhat, notifyArg, notifyId,notifyType;
    private String notifyTitle,notifyContent,notifyUrl;
    
    private Handler mHandler;
    private UpgradeHelper mHelper;
    private SetPresenter mUpgradePresenter;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST = 1;

    /**
     * isGotPermissionCallback is set once the storage permission result arrives. isPause tells
     * onResume that the activity is returning from the background. isNormalLogin marks an
     * auto-login in progress, and while it is true the login.success broadcast does not finish
     * this screen.
     */
    private boolean isGotPermissionCallback = false, isPause = false, isNormalLogin = false;
    /**是否在启动页已经跳过到了登录页面*/
    private boolean isGotoLoginPager = false;
    /**
     * isDoingLogin is true only while an auto-login request started by startLogin is outstanding.
     * Every login result and every route to LoginActivity clears it.
     */
    private boolean isDoingLogin = false;
    private TextView jumpTv;
    private LoginViewModel loginViewModel;
    private VersionViewModel versionViewModel;
    private JumpActivityPermissionHelper mPermissionHelper;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the splash screen.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView bgImageView = findViewById(R.id.app_bg_id);
        bgImageView.setImageResource(getImageResource());
        jumpTv = findViewById(R.id.jump_id);
        jumpTv.setOnClickListener(v->jump());
        // minDelayInterval is declared further down, but as an instance field initializer it
        // already exists when onCreate runs.
        minDelayInterval.beyond();

        Intent intent = getIntent();
        //清除通知栏消息
        if (intent != null) {
            // The launch intent's notify.id is passed on, or -1 when the intent carries none.
            UIUtils.deleteNotificationChannel(this, intent.getIntExtra("notify.id", -1));
        }

        // On each global layout, the skip button's top margin is raised to at least the status bar
        // height. The margin is only ever increased. A failure, such as layout params that are not
        // RelativeLayout params, is logged instead of crashing.
        UIUtils.addOnGlobalLayoutListener(getWindow().getDecorView(),((top, statusBarHeight, statusBarDrawable) -> {
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jumpTv.getLayoutParams();
                if (layoutParams.topMargin < statusBarHeight) {
                    layoutParams.topMargin = statusBarHeight;
                    jumpTv.setLayoutParams(layoutParams);
                    LogUtils.DEBUG.e("启动页","top="+ statusBarHeight);
                }
            }catch (Exception e){
                LogUtils.DEBUG.e("启动页","更改“跳过”的topMargin异常>>"+e.toString());
            }
        }));
    }

    @DrawableRes
    private int getImageResource(){
        Pair<Float, Float> pair = UIUtils.calculateWidthHeightRate(this);
        float diffValue1 = pair.first;
        float diffValue2 = pair.second;
        // This uses the same ratio comparison as GuideActivity: the first value below the second
        // picks the first background, and ties pick the second.
        if (diffValue1 < diffValue2){
            return R.drawable.app_bg4620;
        }else {
            return R.drawable.app_bg5625;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void beforeContentView() {
        ThemeUtil.setThemeType(this,ThemeUtil.getThemeConfig(this), true);
        // setTheme runs after setThemeType, so the launcher style is the last theme applied.
        setTheme(R.style.AppTheme_Launcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag lets onResume skip the first resume after creation and act only when the
        // activity returns from the background.
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled so that its onFinish cannot call jump after this activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version is rechecked on return only when doLauncher has run (mUpgradePresenter is
        // set), the user has not been sent to login, no permission result came in, no auto-login
        // is pending, no download dialog is showing, and privacy was accepted.
        if (isPause){
            isPause = false;
            // 跳转到登录界面、权限申请期间，不再执行检查升级功能
            if (mUpgradePresenter != null && !isGotoLoginPager && !isGotPermissionCallback){
                boolean isShowing = mHelper != null && mHelper.isDownloadDialogShowing();
                if (!isDoingLogin && !isShowing && AccountUtil.getPrivacyStatus(this)){
                    if (AppManager.INSTANCE.isUseUnifyAuthService()){
                        versionViewModel.getNewestVersion(false, true);
                    }else {
                        mUpgradePresenter.getVersion();
                    }
                }
            }
        }
    }

    // 首次启动时初始化语言与主题
    private void initTheme(){
        // Only while the init flag is set does this write language config 5 and theme 3. Clearing
        // the flag afterwards keeps later launches from overwriting those settings.
        if (ThemeUtil.isInitTheme(this)){
            ThemeUtil.putLanguageConfig(this, 5);
            ThemeUtil.setLanguageConfig(this, 5);

            ThemeUtil.putThemeConfig(this, 3);
            ThemeUtil.setThemeType(this, 3);

            ThemeUtil.saveInitTheme(this,false);
        }
    }

    @Override
    protected void initView() {
        initTheme();
        // This Handler owns the delayed launcherRunnable, so onReceive can remove the runnable
        // before it runs.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void initData() {
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        versionViewModel = new ViewModelProvider(this).get(VersionViewModel.class);

        // On failure, the server message is toasted when present; otherwise a message mapped from
        // the code is shown with the code appended. Either way, the user is then sent to
        // LoginActivity.
        loginViewModel.getLoginStatus().observe(this, result -> {
            if (result.isSuccess()) {
                loginSuccess();
            } else {
                int errorCode = result.code();
                String errorMsg = result.message();
                if (!TextUtils.isEmpty(errorMsg)) {
                    toast(errorMsg);
                } else {
                    toast(getString(Constant.checkErrorMessageByCode(errorCode)) + " code="+ errorCode);
                }
                isDoingLogin = false;
                goLoginActivity();
            }
        });
        versionViewModel.getVersionRes().observe(this, result -> {
            int resultCode = result.getCode();
            // Result code 777 opens the upgrade dialog with true passed as its force argument.
            // Codes 888 and 999 both continue to startLogin, and any other code is ignored here.
            if (resultCode == 777){
                mPermissionHelper = new JumpActivityPermissionHelper();
                // mHelper is assigned in doLauncher, which runs before any getNewestVersion call
                // in this class, so the field is set by the time a result arrives.
                mHelper.showUpgradeDialog((VersionBean) result.data, true, mPermissionHelper);
            }else if (resultCode == 888) {
                startLogin();
            }else if (resultCode == 999) {
                startLogin();
            }
        });


        // Launch types 1400 and 1300 each trigger their own local broadcast before the main check
        // below.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1400) {
            sendLocalBroadcast("action.CHECK_NOTICE");
        } else if (type == 1300) {
            sendLocalBroadcast("action.clear_afsa_msg_push_red_point");
        }
        // This broadcast asks whether MainActivity is already running; a positive reply is handled
        // in onReceive. The 800 ms delay on launcherRunnable gives that reply time to arrive and
        // cancel the launch.
        Intent intent = new Intent("action.CHECK_MAIN_ACTIVITY_RUNNABLE");
        intent.putExtras(createNotifyBundle());
        sendLocalBroadcast(intent);
        mHandler.postDelayed(launcherRunnable, 800);
    }

    @Override
    protected void readBundle(Bundle bundle) {
        if (bundle != null) {
            notifyObject = bundle.getSerializable("notify.object");
            notifyWhat = bundle.getInt("notify.what");
            notifyArg = bundle.getInt("notify.what");
            notifyId = bundle.getInt("notify.id");
            notifyType = bundle.getInt("notify.type");
            notifyTitle = bundle.getString("notify.title");
            notifyContent = bundle.getString("notify.subtitle");
            notifyUrl = bundle.getString("notify.url");
            // Type 1100 records a statistics behavior under the notification title, or under a
            // fixed label when the title is empty.
            if (notifyType == 1100){
                StatisticsPresenter.statisticsBehavior(this,
                        TextUtils.isEmpty(notifyTitle) ? "霸財早參" : notifyTitle);
            }
            LogUtils.DEBUG.d("LauncherActivity", "接收通知栏携带的数据，类型：" + notifyType);
        }
    }

    private void launcher(){
        // If privacy has not been accepted, the dialog is shown and this call returns. The dialog
        // callback then continues with doLauncher on code 0 or finishes the activity otherwise. If
        // privacy was already accepted, doLauncher runs directly.
        if (!checkPrivacyProtocol(this, (code, msg) -> {
            if (code == 0){
                doLauncher();
            }else {
                finish();
            }
        })) return;
        doLauncher();
    }

    private void doLauncher() {
        // The saved session code is cleared to null before any version or login work starts.
        AccountUtil.saveSessionCode(this, null);
        mHelper = new UpgradeHelper(this);
        setPresenter(new LauncherPresenter(this));

        // hintUpdate shows the dialog only when both the hint and force flags are true. For
        // example, an optional update (hint true, force false) goes straight to startLogin.
        // showNewestVersion continues only when the version is empty and no reminder is requested.
        SetPresenter presenter = new SetPresenter(new SetContract.SimpleView(){
            @Override
            public void hintUpdate(VersionBean versionBean, boolean isForceUpdate, boolean isHintUpdate) {
                if (isHintUpdate && isForceUpdate) {
                    mPermissionHelper = new JumpActivityPermissionHelper();
                    mHelper.showUpgradeDialog(versionBean, true, mPermissionHelper);
                }else {
                    startLogin();
                }
            }

            @Override
            public void showNewestVersion(String newestVersion, boolean isRemindUpdate) {
                if (TextUtils.isEmpty(newestVersion) && !isRemindUpdate) {
                    startLogin();
                }
            }
        });
        // The presenter is configured with retrying enabled and a retry count of 3.
        presenter.setNeedRetryGettingVersion(true);
        presenter.setRetryCount(3);
        mUpgradePresenter = presenter;
        // The check runs last, after mHelper, presenter and mUpgradePresenter are assigned,
        // because its callbacks use all three.
        startCheckVersion();
    }

    /**
     * 检查隐私协议政策
     * @return true-已同意，false-不同意
     */
    private boolean checkPrivacyProtocol(Context context, final Callback callback){
        // This returns true only when consent was saved earlier; otherwise the dialog's callback
        // decides what happens next.
        if (!AccountUtil.getPrivacyStatus(context)){
            //没有同意隐私政策
            showPrivacyDialog(callback);
            return false;
        }
        return true;
    }

    private void showPrivacyDialog(final Callback callback){
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setOnPrivacyClickListener(new PrivacyDialog.PrivacyClickListener() {
            @Override
            public void onClickProtocol(String index) {
                // Index "0" opens the service protocol and "1" the privacy protocol; any other
                // index is ignored. The 《 and 》 marks are stripped from the title, so "《X》"
                // becomes "X".
                if (index.equals("0")) {
                    String title = UIUtils.getString(LauncherActivity.this, R.string.service_protocol).replace("《", "").replace("》", "");
                    ProtocolActivity.start(LauncherActivity.this, title, true, 3);
                }else if (index.equals("1")){
                    String title = UIUtils.getString(LauncherActivity.this, R.string.privacy_protocol).replace("《", "").replace("》", "");
                    ProtocolActivity.start(LauncherActivity.this, title, true, 4);
                }
            }

            @Override
            public void onAgree() {
                // Consent is saved before the callback runs, so later getPrivacyStatus checks,
                // such as the one in onResume, see it as accepted.
                AccountUtil.savePrivacyStatus(LauncherActivity.this, true);
                //开启允许个推获取android_id和设备id的权限
                PushManager.getInstance().setPrivacyPolicyStrategy(LauncherActivity.this, true);
                if (callback != null){
                    callback.nextStep(0, "agree");
                }
            }

            @Override
            public void onRefuse() {
                if (callback != null){
                    // Code -1 makes launcher's callback finish the activity.
                    callback.nextStep(-1, "refuse");
                }
            }
        }).show();
    }

    private final DelayInterval minDelayInterval = new DelayInterval(5000L);
    /**
     * Holding the runnable in a field gives removeCallbacks in onReceive the same instance that
     * postDelayed received.
     */
    private final Runnable launcherRunnable = this::launcher;

    @Override
    public void showMessage(int code, int errorCode, String msg) {
        // This uses the same message rule as the login observer: a non-empty server text is shown,
        // otherwise the mapped text plus the code.
        if (!TextUtils.isEmpty(msg)){
            toast(msg);
        }else {
            toast(getString(Constant.checkErrorMessageByCode(errorCode)) + " code="+ errorCode);
        }
    }

    @Override
    public void showMessage(int code, String msg) {
    }

    @Override
    public synchronized void loginSuccess() {
        // This returns early when finishing. Otherwise, on the UI thread it clears isDoingLogin
        // and passes the risk-agreement check's code to launcher(int).
        if (isFinishing()){
            LogUtils.DEBUG.e("我已经退出啦，不再进主界面了，拜拜~");
            return;
        }
        runOnUiThread(()->{
            isDoingLogin = false;
            // 登录成功，检查是否已经签署了风险协议
            SubscribeUtils.checkRiskProtocolAgreement(mActivity, (code, msg) -> launcher(code));
        });
    }

    private void launcher(int code){

        // Code 0 starts a six-second countdown with a visible skip button; any other code sends
        // the user to LoginActivity.
        if (code == 0){
            // Any earlier timer is cancelled first, so repeated login successes never run two
            // countdowns at once.
            if (mTimer != null){
                mTimer.cancel();
            }
            jumpTv.setVisibility(View.VISIBLE);
            int normalTime = 6 * 1000;
            mTimer = new CountDownTimer(normalTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtils.DEBUG.i("LauncherActivity", "millisUntilFinished=" + millisUntilFinished);
                    // Integer division shows whole seconds: 5400 ms left displays as "5S 跳过".
                    runOnUiThread(()-> jumpTv.setText((millisUntilFinished / 1000) + "S 跳过"));
                }

                @Override
                public void onFinish() {
                    jump();
                }
            };
            mTimer.start();

        }else {
            //当风险协议没有签署，先跳转到登录界面
            goLoginActivity();
        }

    }

    private void jump(){
        // MainActivity receives the notification bundle. Cancelling the timer matters when the
        // skip button is tapped, so that onFinish does not call jump again.
        MainActivity.startOptionalTab(this, createNotifyBundle());
        finish();
        if (mTimer != null)
            mTimer.cancel();
    }

    private Bundle createNotifyBundle(){
        // A fresh bundle is rebuilt from the fields on each call and used both for the
        // MAIN_ACTIVITY broadcast and for MainActivity.
        Bundle bundle = new Bundle();
        bundle.putSerializable("notify.object", notifyObject);
        bundle.putInt("notify.what", notifyArg);
        bundle.putInt("notify.what", notifyWhat);
        bundle.putInt("notify.id", notifyId);
        bundle.putInt("notify.type", notifyType);
        bundle.putString("notify.title", notifyTitle);
        bundle.putString("notify.subtitle", notifyContent);
        bundle.putString("notify.url", notifyUrl);
        return bundle;
    }

    @Override
    public void setPresenter(LauncherContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.ERROR.d(getClass().getSimpleName(), "onActivityResult");
        // Results are forwarded only to the permission helper created alongside the upgrade
        // dialog; before any dialog appears, the helper is null and nothing is forwarded.
        if (mPermissionHelper != null) mPermissionHelper.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request with a non-empty result is handled, whether or not the
        // permission was granted. The flag limits this path to one version check and also stops
        // the onResume recheck.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST && grantResults.length > 0){
            if (!isGotPermissionCallback){
                isGotPermissionCallback = true;
                // 权限动态申请结果
                if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                    versionViewModel.getNewestVersion(false, true);
                }else {
                    if (mUpgradePresenter != null) mUpgradePresenter.getVersion();
                }
            }
        }
    }

    @Override
    public void goLoginActivity() {
        // Clearing isNormalLogin lets the next login.success broadcast finish this screen. Setting
        // isGotoLoginPager stops upgrade checks in onResume.
        isNormalLogin = false;
        isGotoLoginPager = true;
        isDoingLogin = false;
        LoginActivity.startActivity(this, "from launcher");
    }

    @Override
    public void loginFailed(int code, String msg) {
        isDoingLogin = false;
        goLoginActivity();
    }

    @Override
    public void logoutSuccess() {

    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        // A message event of type 6 closes the splash screen.
        if (event.getType() == 6){
            finish();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A login.success broadcast closes the splash screen only after a login that went through
        // LoginActivity. During an auto-login, the screen stays open so loginSuccess can run the
        // countdown.
        if ("action.CANCEL_DOWNLOADING".equals(action)){
            finish();
        }else if ("login.success".equals(action)){
            if (!isNormalLogin){
                finish();
                LogUtils.ERROR.d("LauncherActivity", "关闭启动页");
            }
        }else if ("action.CHECK_MAIN_ACTIVITY_RESULT_OK".equals(action)) {
            LogUtils.ERROR.logd("召唤起了Application，MainActivity在运行，不继续启动。");
            // Removing the pending runnable stops the launch only if the reply arrives within the
            // 800 ms delay.
            mHandler.removeCallbacks(launcherRunnable);
            finish();
        }
    }

    @Override
    protected String[] getLocalBroadcastActions() {
        // These actions match the branches handled in onReceive.
        return new String[]{"action.CANCEL_DOWNLOADING", "login.success", "action.CHECK_MAIN_ACTIVITY_RESULT_OK"};
    }

    private boolean checkPermission(){
        // When the permission is missing, a request is made and false is returned, which leaves
        // the version check to onRequestPermissionsResult.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            PermissionUtils.requestPermissions(this, WRITE_EXTERNAL_STORAGE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    private void startCheckVersion(){
        if (checkPermission()){
            // isUseUnifyAuthService chooses between the ViewModel path and the presenter path.
            // onResume, the permission result and startLogin make the same choice.
            if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                versionViewModel.getNewestVersion(false, true);
            }else {
                if (mUpgradePresenter != null) mUpgradePresenter.getVersion();
            }
        }
    }

    private void startLogin(){
        String account = AccountUtil.getAccount(this);
        boolean guest = AccountUtil.isGuest(this);
        //是否允许自动登录
        boolean autoLogin = AppManager.INSTANCE.isAutoLoginEnable(this);
        // Manual login is used when the stored account is empty, is marked guest, equals the
        // configured guest account, or auto-login is disabled. For example, a stored account equal
        // to the guest account opens LoginActivity even when auto-login is enabled.
        if (TextUtils.isEmpty(account) || guest || APIConfig.getGuestAccount().equals(account) || !autoLogin) {
            isNormalLogin = false;
            isGotoLoginPager = true;
            isDoingLogin = false;
            LoginActivity.startActivity(this, "from launcher");
        } else {
            if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                loginViewModel.autoLogin();
            }else {
                // presenter is always set here, because startLogin is reached only through version
                // results, which follow doLauncher's setPresenter call.
                presenter.normalLogin();
            }
            // These flags are set right after the request is issued. isNormalLogin keeps the
            // login.success broadcast from closing this screen while the result is awaited.
            isNormalLogin = true;
            isGotoLoginPager = false;
            isDoingLogin = true;
        }
    }

    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }
}
