/*
 * Shows a web page in a BridgeWebView under a title bar, and offers static launchers that send a
 * URL either to AppUtil.jumpBarrichClassActivity, when AppManager reports it needs full screen, or
 * into this activity through an Intent bundle. The keys written by the seven-argument
 * startActivity are read back in readBundle; initView then builds the WebViewHelper and sets the
 * bundle title, and initData either forwards PDF URLs to PdfActivity or loads the page.
 * WebViewHelper reports back through the WebContract.ViewHandler methods to update the title,
 * right-hand button, progress bar and orientation, and to hand over JS commands. A local
 * "login.success" broadcast and WebBusEvent bus messages push data back into the page through the
 * same helper.
 */
package com.cyvivio.app.main.web.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.market.feature.entity.LcRecentlyLives;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.web.AndroidBug5497Workaround;
import com.cyvivio.app.main.web.bean.CommandBean;
import com.cyvivio.app.main.web.bean.JsUserInfoBean;
import com.cyvivio.app.main.web.contract.WebContract;
import com.cyvivio.app.main.web.presenter.WebViewHelper;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.event.WebBusEvent;
import com.cyvivio.util.AppManager;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView
 */
public class WebActivity extends BaseActivity implements WebContract.ViewHandler {
    private static final String TAG = "WebActivity";

    /**
     * Created in initView; most callbacks below dereference it without a null check, so they rely
     * on initView having run.
     */
    protected WebViewHelper webViewHelper;

    protected View mTitleLayout;
    private TextView mTitleView;
    private TextView mRightView;
    private ProgressBar mProgressBar;

    private BroadcastRegister broadcastRegister;

    /**
     * Filled by readBundle from the "notify.url", "notify.title" and "type" extras written by the
     * seven-argument startActivity.
     */
    private String url, title, funCode;
    /**
     * When true, titles reported by the page in onReceivedTitle are ignored and the bundle title
     * stays on screen.
     */
    private boolean isUsingDefaultTitle = false;
    protected View webRootView;

    /**
     * Starts true and is cleared the first time onProgressChanged reports 100.
     */
    private boolean isFirstShow = true;

    /** 指令解析类 */
    private CommandBean mCmdBean;


    /**
     * URLs that need full screen bypass this activity; others open it with an empty funCode, no
     * login check and the title string resolved from the resource id.
     */
    public static void startWebActivity(Context context, String url, int title) {
        if (AppManager.INSTANCE.isFullScreenNeeded(url)) {
            AppUtil.jumpBarrichClassActivity(context, url);
        } else {
            WebActivity.startActivity(context, "", url, title, false
                    , WebActivity.class);
        }
    }

    public static void startWebActivity(Context context, String url, String title) {
        boolean isFullScreen = AppManager.INSTANCE.isFullScreenNeeded(url);
        if (isFullScreen) {
            AppUtil.jumpBarrichClassActivity(context, url);
        } else {
            // In this branch isFullScreen is always false, so it is passed as isUsingDefaultTitle
            // = false and page titles may replace the given one.
            WebActivity.startActivity(context, "", url, title, false,
                    isFullScreen, WebActivity.class);
        }
    }

    /**
     * Same routing as above, but the caller decides whether the given title must stay fixed
     * against titles reported by the page.
     */
    public static void startWebActivity(Context context, String url, String title, boolean isUsingDefaultTitle) {
        if (AppManager.INSTANCE.isFullScreenNeeded(url)) {
            AppUtil.jumpBarrichClassActivity(context, url);
        } else {
            WebActivity.startActivity(context, "", url, title, false, isUsingDefaultTitle,
                    WebActivity.class);
        }
    }

    /**
     * @param context context
     * @param url     url
     * @param title   title
     * @param cls     打开界面class
     */
    public static void startActivity(Context context, String url, int title, Class<?> cls) {
        // Same full-screen routing, but the non-full-screen case opens the caller's activity class
        // instead of WebActivity.
        if (AppManager.INSTANCE.isFullScreenNeeded(url)) {
            AppUtil.jumpBarrichClassActivity(context, url);
        } else {
            WebActivity.startActivity(context, "", url, title, false, cls);
        }
    }

    public static void startMessageCenter(Context context) {
        // The page URL is the H5 server base from AccountUtil plus a fixed page path.
        WebActivity.startWebActivity(context, AccountUtil.getH5ServerUrl(context) + "/message-center.html",
                R.string.news_home_center_title);
    }


    /**
     * Unlike the other startWebActivity overloads, this one skips the full-screen check and only
     * adds the optional login gate.
     */
    public static void startWebActivity(Context context, String url, int title, boolean isCheckLogin) {
        WebActivity.startActivity(context, "", url, title, isCheckLogin, WebActivity.class);
    }

    /**
     * @param context      context
     * @param url          url
     * @param title        title
     * @param isCheckLogin 打开界面时，是否登录检测
     * @param cls          打开界面class
     */
    public static void startActivity(Context context, String url, int title, boolean isCheckLogin, Class<?> cls) {
        WebActivity.startActivity(context, "", url, title, isCheckLogin, cls);
    }

    /**
     * @param context      context
     * @param funCode      a value marked where come from, a htm and a menu.
     * @param url          url
     * @param title        a resource id
     * @param isCheckLogin 打开界面时，是否登录检测
     * @param cls          打开界面class
     */
    public static void startActivity(Context context, String funCode, String url, int title, boolean isCheckLogin, Class<?> cls) {
        try {
            // A title id of -1 means no title and becomes "". If resolving the id throws, the
            // news_home_center_title string is used instead.
            WebActivity.startActivity(context, funCode, url, title == -1 ? "" : UIUtils.getString(context, title), isCheckLogin, cls);
        } catch (Exception e) {
            WebActivity.startActivity(context, funCode, url, UIUtils.getString(context, R.string.news_home_center_title), isCheckLogin, cls);
        }
    }

    public static void startActivity(Context context, String funCode, String url, String title, boolean isCheckLogin, Class<?> cls) {
        // Fixes isUsingDefaultTitle to false, so the page's own title may replace the given one.
        WebActivity.startActivity(context, funCode, url, title, isCheckLogin, false, cls);
    }

    public static void startActivity(Context context, String funCode, String url, String title, boolean isCheckLogin, boolean isUsingDefaultTitle, Class<?> cls) {
        // When a login check is requested and nobody is logged in, only LoginActivity opens; the
        // requested URL is not kept anywhere, so the page is not opened after login.
        if (isCheckLogin && !AccountUtil.isLogin(context)) {
            LoginActivity.startActivity(context);
            return;
        }
        Intent intent = new Intent(context, cls);
        Bundle b = new Bundle();
        // These keys must stay in step with the ones read in readBundle.
        b.putString("notify.url", url);
        b.putString("notify.title", title);
        b.putBoolean("notify.open_received_title", isUsingDefaultTitle);
        b.putString("type", funCode);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    public static void startHelpCenter(Context context) {
        WebActivity.startWebActivity(context, AccountUtil.getH5ServerUrl(context) + "/help-center.html", R.string.help_center_title);
    }

    public static void startWarningActivity(Context context) {
        // Opens the same message-center page and title as startMessageCenter.
        WebActivity.startWebActivity(context, AccountUtil.getH5ServerUrl(context) + "/message-center.html",
                R.string.news_home_center_title);
    }

    /** 直播逻辑 */
    public static void startBarrichClassOrLiving(Context context, LcRecentlyLives lives) {
        String link = lives.getLink();
        String title = lives.getTitle();
        int live = lives.getOnLive();

        // A right value of 0 sends the user to a fixed advertising page and skips the link
        // entirely.
        if (lives.getRight() == 0) {
            AppUtil.jumpAdvertisingActivity(context, "/app-activity/bckt.html");
            return;
        }

        // An empty link does nothing at all.
        if (!TextUtils.isEmpty(link)) {
            String url;
            // Account and customer id are appended as query parameters. For a link "a.html?x=1"
            // the result is "a.html?x=1&account=...&customerId=..."; for "a.html" it is
            // "a.html?account=...".
            String params = "account=" + AccountUtil.getMobile(context) +
                    "&customerId=" + AccountUtil.getCustomerId(context);

            if(link.contains("?")) {
                url = link + "&" + params;
            }else{
                url = link + "?" + params;
            }

            // The test uses the original link, not url, because url now ends with the appended
            // parameters.
            if (link.endsWith("classes.html")) {//课程列表
                AppUtil.jumpBarrichClassActivity(context, url);
            } else {
                // An onLive value of 1 opens the live class screen with no title (-1); any other
                // value replays in this activity with the item's title.
                if(live == 1){//直播
                    LiveClassWebActivity.startLiveClassWebActivity(context, url, -1);
                }else{//回播
                    WebActivity.startWebActivity(context, url, title);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);//app端 调整视图
    }

    @Override
    protected void initView() {
        webRootView = findViewById(R.id.web_root_layout_id);

        BridgeWebView webView = findViewById(R.id.wb);
        mProgressBar = findViewById(R.id.web_view_progress_bar_id);
        // The activity is passed both as the context and as the ViewHandler, so the callbacks
        // below receive the WebView's events.
        webViewHelper = new WebViewHelper(this, webView, this);
        setBtnBack();

        mTitleLayout = findViewById(R.id.web_title_layout_id);
        mTitleView = findViewById(dz.astock.huiyang.R.id.tv_center_title);
        mRightView = findViewById(R.id.btn_right);
        // Shows the bundle title; this needs readBundle to have run first, otherwise the title is
        // still null.
        mTitleView.setText(title);

        // Does nothing until onReceivedRightTitle has stored a command. "eventMenu" calls back the
        // JS handler named by the "event" parameter, "urlMenu" opens the "url" parameter in a
        // browser, and "nativeMnu" only logs.
        mRightView.setOnClickListener(v -> {
            if(null != mCmdBean){
                if(TextUtils.equals("eventMenu", mCmdBean.getContent())){
                    webViewHelper.callBackJs(mCmdBean.getParamsElement("event"), null);
                }else if(TextUtils.equals("urlMenu", mCmdBean.getContent())){
                    AppUtil.startBrowserActivity(mActivity, mCmdBean.getParamsElement("url"));
                }else if(TextUtils.equals("nativeMnu", mCmdBean.getContent())){
                    LogUtils.DEBUG.d(TAG, "本地命令需要特殊接入，不能用模板。");
                }
            }
        });
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            url = bundle.getString("notify.url");
            title = bundle.getString("notify.title");
            funCode = bundle.getString("type");
            isUsingDefaultTitle = bundle.getBoolean("notify.open_received_title");

            // The notification id comes from the intent extras rather than the bundle, with -1
            // when absent.
            UIUtils.deleteNotificationChannel(this, getIntent().getIntExtra("notify.id", -1));
        }

    }

    @Override
    protected void initData() {
        LogUtils.DEBUG.e(TAG, "url=>>" + url);

        // PDF URLs go to PdfActivity and this activity finishes, yet the broadcast below is still
        // registered, so onDestroy can unregister it.
        if (PdfActivity.Companion.isPdfUrl(url)) {
            PdfActivity.Companion.start(mActivity, url, title, 0);
            finish();
        } else {
            loadUrl(url);
        }

        // Each login success refreshes the user info in the page through the "updateUserInfo" JS
        // callback, but only for the app's own H5 pages; onDestroy undoes the registration.
        broadcastRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {
            if (!webViewHelper.isOwnH5Page()) return;
            JsUserInfoBean jsUserInfoBean = webViewHelper.getUserInfoJsonBean();
            webViewHelper.callBackJs("updateUserInfo", jsUserInfoBean);
            LogUtils.DEBUG.i(TAG, "行情登录成功>>" + JsonUtil.beanToJson(jsUserInfoBean));
        }, new String[] {"login.success"});
    }

    /**
     * initData loads the first page through this method rather than calling the helper directly.
     */
    protected void loadUrl(String url) {
        webViewHelper.loadUrl(url);
    }

    /***********************************************************************************************
     * js 交互回调
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Empty titles are ignored, and so are all titles when the bundle asked to keep its own.
        if (!TextUtils.isEmpty(title) && !isUsingDefaultTitle) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void onReceivedRightTitle(String title, CommandBean cmdBean) {
        // The text is always updated, but the command is stored only for a non-empty title; an
        // empty title clears the label yet keeps the previously stored command.
        mRightView.setText(title);

        if(!TextUtils.isEmpty(title)){
            this.mCmdBean = cmdBean;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int i) {
        // 100 hides the bar. Any other value shows it at that value, e.g. 40 shows a bar 40% full.
        if (i == 100) {
            mProgressBar.setVisibility(View.GONE);
            if (isFirstShow) {
                isFirstShow = false;
            }
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(i);
        }
    }

    @Override
    public void onLandscapeChanged(boolean landscape) {
        // Landscape hides the title bar, sets the full-screen window flag and forces landscape;
        // portrait reverses all three.
        if (landscape) {
            mTitleLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (webViewHelper != null) {
            webViewHelper.defaultShowCustomView(WebActivity.this, view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (webViewHelper != null) {
            webViewHelper.defaultHideCustomView(WebActivity.this);
        }
    }

    @Override
    public boolean onCallPhone(String phone) {
        // Request code 103 goes to AppUtil.call; afterwards the page loads the activity's starting
        // url field again.
        AppUtil.call(WebActivity.this, 103, phone);
        webViewHelper.loadUrl(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            // This local url shadows the field holding the page first loaded.
            String url = webResourceRequest.getUrl().toString();
            LogUtils.DEBUG.d(TAG, "url>>" + url);

            // A PDF link opens a new WebActivity with an empty title, whose initData then forwards
            // it to PdfActivity. Returning true stops this WebView loading it; non-PDF links and
            // any exception return false, so the WebView loads the link itself.
            if (PdfActivity.Companion.isPdfUrl(url)) {
                WebActivity.startWebActivity(WebActivity.this, url, "");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param funCode  命令类型
     * @param cmdBean  命令实体类
     * @param function 回调
     * @return 是否已处理命令
     */
    @Override
    public boolean receiveCommand(int funCode, CommandBean cmdBean, CallBackFunction function) {
        // Only command 1 with content "openSearchPage" is handled here; every other command
        // returns false so the caller handles it.
        if (1 == funCode && "openSearchPage".equals(cmdBean.getContent())) {//搜索产品
            try {
                ArrayList<SimpleStock> list = new ArrayList<>();
                String marketScope = cmdBean.getParamsElement("marketScope");

                // marketScope must be a JSON array of objects with "marketid"; e.g.
                // [{"marketid":1},{"marketid":2}] yields two SimpleStock entries, ids 1 and 2,
                // with empty names. Bad JSON or a non-object element throws and falls into the
                // catch, which opens search with a null list.
                JSONArray jsonArray = new JSONArray(marketScope);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.optJSONObject(index);
                    list.add(new SimpleStock(object.optInt("marketid"), ""));
                }

                SearchActivity.startInvestNote(this, list);
            } catch (Exception e) {
                e.printStackTrace();
                SearchActivity.startInvestNote(this, null);
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initData.
        broadcastRegister.unregisterLocal();
    }

    private void setStatusBarVisibility(boolean isVisible) {
        // Only the FULLSCREEN bit is changed: visible clears it, hidden sets it.
        int flag = isVisible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebBusEvent event) {
        int what = event.getWhat();
        // A value of 0 forwards the event object, cast to JSONObject, as "modifyCondition". A
        // value of 1 sends "appSaveStrategy" with an empty object, and its payload is only logged.
        // Other values are ignored.
        if (0 == what) {
            JSONObject obj = (JSONObject) event.getObj();
            LogUtils.DEBUG.d(TAG, "receive modifyCondition()>>" + obj);
            webViewHelper.callBackJs2("modifyCondition", obj);
        } else if (1 == what) {
            LogUtils.DEBUG.d(TAG, "appSaveStrategy()>>" + event.getObj());
            webViewHelper.callBackJs2("appSaveStrategy", new JSONObject());
        }
    }

    /** handle back */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is handled on key-up. The helper gets the first chance to consume it;
            // if it does not, the activity finishes. Either way the back key is reported as
            // consumed.
            if (webViewHelper.onKeyDown(this, keyCode, event)) {
                return true;
            }

            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the helper after the base class has seen them.
        webViewHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the helper after the base class, as with activity results.
        webViewHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static Animator getAppearingAnimation() {
        AnimatorSet set = new AnimatorSet();
        // The child animators have no target, so the caller must assign one (e.g. through
        // setTarget on the set) before starting; scale and alpha all run together from 0 to 1.
        set.playTogether(
                ObjectAnimator.ofFloat(null, "ScaleX", 0, 1),
                ObjectAnimator.ofFloat(null, "ScaleY", 0, 1),
                ObjectAnimator.ofFloat(null, "Alpha", 0, 1)
        );
        return set;
    }

    public static Animator getDisappearingAnimation() {
        AnimatorSet set = new AnimatorSet();
        // The same three properties run together in reverse, from 1 to 0.
        set.playTogether(
                ObjectAnimator.ofFloat(null, "ScaleX", 1, 0),
                ObjectAnimator.ofFloat(null, "ScaleY", 1, 0),
                ObjectAnimator.ofFloat(null, "Alpha", 1, 0)
        );
        return set;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
    }

    /**
     * A plain black container whose onTouchEvent returns true, so it consumes every touch that
     * reaches it instead of letting it fall through to the views beneath.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
}
