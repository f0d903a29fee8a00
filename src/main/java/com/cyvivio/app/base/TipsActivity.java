/*
 * Shows a pushed message as a small banner pinned near the top of the screen, plays the
 * notification sound and opens the matching page when tapped. A static start packs the push data
 * into intent extras, readBundle unpacks them into fields, and initView and setTipsContent put
 * them on screen. A tap goes to onClick, which picks a destination from msgType, falling back to
 * handleAppEvent and a URL from the push info. It then cancels the system notification and
 * finishes. The banner also closes on back or when the layout reports its animation has ended.
 */
package com.cyvivio.app.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexCache;
import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.service.entity.GetuiPushInfo;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.TipsRelativeLayout;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 預警提醒
 */
public class TipsActivity extends BaseActivity implements View.OnClickListener
        , TipsRelativeLayout.AnimationEndCallback {


    public static void start(Context context, int notifyWhat,
                             GetuiPushInfo info, Serializable object) {
        start(context, notifyWhat, info, object, TipsActivity.class);
    }

    /**
     * Lets a subclass launch its own class with the same extras. NEW_TASK is needed because the
     * context may not be an activity, for example a push service.
     */
    protected static void start(Context context , int notifyWhat,
                             GetuiPushInfo info, Serializable object, Class cls){

        Bundle bundle = new Bundle();
        // Keys written here must match the keys readBundle reads. notify.what later becomes the
        // notification id that onClick cancels.
        bundle.putInt("msg_type", info.getInfoType());
        bundle.putInt("notify.what", notifyWhat);
        bundle.putSerializable("notify.object", object);
        bundle.putParcelable("notify.object2", info);
        bundle.putString("notify.title", info.getInfoTitle());
        bundle.putString("notify.subtitle", info.getInfoContent());

        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** 消息類型 */
    private int msgType;
    /**
     * Read from notify.what. Bundle.getInt gives 0 when the key is missing, so only an explicit -1
     * stops onClick from cancelling.
     */
    private int notificationId;

    private String title;

    private String subtitle;

    private Serializable object;

    private GetuiPushInfo infoBean;

    private TextView mTipTitleView;

    private TextView mTipSubtitleView;

    private TextView mTipTimeView;


    @Override
    protected int[] getStartInOutAnimation() {
        return new int[] {
                R.anim.dialog_activity_in,
                R.anim.activity_keep_show};
    }

    @Override
    protected int[] getFinishInOutAnimation() {
        return  new int[] {
                R.anim.activity_keep_show,
                R.anim.dialog_activity_out};
    }

    @Override
    protected void initStatusBar() {

    }

    @Override
    protected void readBundle(Bundle bundle) {
        // A null bundle leaves every field as it was, so onNewIntent without extras keeps the
        // current text.
        if (bundle != null) {
            msgType = bundle.getInt("msg_type");
            notificationId = bundle.getInt("notify.what");
            title = bundle.getString("notify.title");
            subtitle = bundle.getString("notify.subtitle");
            object = bundle.getSerializable("notify.object");
            infoBean = bundle.getParcelable("notify.object2");
        }
    }

    @Override
    protected void initView() {
        TipsRelativeLayout tipsRl = findViewById(R.id.pop_root_layout);
        // This id comes from a different R class than the other views here, so the layout must
        // contain an id with that name from that package.
        mTipTitleView = findViewById(dz.astock.huiyang.R.id.title_id);
        mTipSubtitleView = findViewById(R.id.sub_title_id);
        mTipTimeView = findViewById(R.id.tv_time_id);
        final ImageView headIconView = findViewById(R.id.iv_head_icon);

        headIconView.setImageResource(R.mipmap.ic_launcher_round);
        setTipsContent();

        headIconView.setOnClickListener(this);
        mTipTitleView.setOnClickListener(this);
        mTipSubtitleView.setOnClickListener(this);

        // The layout reports the end of its animation through onAnimationEnd, which finishes the
        // activity. It is given a 25 dp title height and a show time of 3000 ms.
        tipsRl.setAnimationEnabled(false);
        tipsRl.setOnClickListener(this);
        tipsRl.setTitleHeight(UIUtils.dp2px(this, 25));
        tipsRl.setAnimationEnd(this);
        tipsRl.setShowTime(1000 * 3);
        tipsRl.showTips();

        // Touches on the title and subtitle are passed to the layout's own touch handling, and its
        // return value decides whether the touch is consumed, so these views also take part in the
        // layout's gestures.
        View.OnTouchListener listener = (v, event) -> tipsRl.handleTouchEvent(event);
        mTipTitleView.setOnTouchListener(listener);
        mTipSubtitleView.setOnTouchListener(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Turns the window into a full-width, content-high strip whose top edge sits 25 dp below
        // the screen top. The changed params must be pushed back with updateViewLayout to take
        // effect.
        WindowManager wm = getWindowManager();
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)view.getLayoutParams();
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.x = 0;
        lp.y = BUtils.dp2px(25);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wm.updateViewLayout(view, lp);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the banner reach the windows behind it, so
            // the app underneath stays usable while the tip shows.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.popup_tips_layout;
    }

    @Override
    protected void initData() {
        try {
            //如果是未來指標且免打扰模式，不播放提示音
            if(FutureIndexCache.readSoundSwitch(this) || msgType != 1000){
                Uri notification = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
                        notification);
                r.play();
            }
        } catch(Exception ex) {
            LogUtils.ERROR.logi("播放系统提示音异常。", ex);
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch falls through to cancelling the notification and finishing. A tap on any
        // view always closes the banner, even if no page was opened.
        switch(msgType){
            case 1000:
            case 1500:
                if(this.object instanceof FISignalRecord){
                    //未來指標警示，进入警示列表页
                    FutureIndexWarningActivity.start(this, 1);
                }
                break;
            case 200:
                // For type 200 the extra is expected to be a list of stocks, opened at index 0. A
                // wrong type fails the cast and is only logged.
                try{
                    //个股预警消息，点击个股进入个股详情
                    ArrayList list = (ArrayList) this.object;
                    StockDetailActivity.start(this, new Bundle(), list, 0,
                            "Notification");
                } catch (Exception ex) {
                    LogUtils.ERROR.i("Tips", "预警消息跳转个股详情异常。", ex);
                }
                break;
            default:
                String url;
                // Some types prefer the app URL. An empty choice falls back to the web URL, then
                // to the message center page on the H5 server. For example, an app-URL type with
                // an empty app URL but a set web URL opens the web URL.
                if (GetuiIntentService.isSpecialType2UsingAppUrl(infoBean.getInfoType())) {
                    url = infoBean.getInfoURLApp();
                } else {
                    url = infoBean.getInfoURL();
                }
                if(TextUtils.isEmpty(url)){
                    if(TextUtils.isEmpty(infoBean.getInfoURL())){
                        url = AccountUtil.getH5ServerUrl(this) + "/message-center.html";
                    }else{
                        url = infoBean.getInfoURL();
                    }
                }

                // Types that handleAppEvent fully handles skip the PDF and web pages. PDF URLs
                // open in the PDF viewer with the push title, or a fixed title when the push title
                // is empty.
                if (!handleAppEvent(infoBean)) {
                    if (PdfActivity.Companion.isPdfUrl(url)) {
                        String title = "霸财早参";
                        if (!TextUtils.isEmpty(infoBean.getInfoTitle())) {
                            title = infoBean.getInfoTitle();
                        }
                        PdfActivity.Companion.start(this, url, title, 0);
                    } else {
                        WebActivity.startWebActivity(this, url, R.string.news_home_center_title);
                    }
                }
                break;
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(
                NOTIFICATION_SERVICE);
        if(notificationManager != null && notificationId != -1) {
            notificationManager.cancel(notificationId);
        }
        finish();
    }

    /**
     * Returns true only when the event is fully handled by a local broadcast (1400 and 1300). Type
     * 1100 just records a statistics event and returns false, so onClick still opens its URL.
     */
    private boolean handleAppEvent(GetuiPushInfo infoBean) {
        int msg = infoBean.getInfoType();
        if (msg == 1100) {
            StatisticsPresenter.statisticsBehavior(this,
                    TextUtils.isEmpty(infoBean.getInfoTitle()) ? "霸财早参" : infoBean.getInfoTitle());

        } else if (msg == 1400) {
            AppUtil.sendLocalBroadcast(this, "action.CHECK_NOTICE");
            return true;
        } else if (msg == 1300) {
            // The receiver of this broadcast gets the notification id, type, texts and web URL
            // under the notify.* keys built here.
            Bundle bundle = createNotifyBundle(infoBean);
            Intent intent = new Intent("action.CHECK_MAIN_ACTIVITY_RUNNABLE");
            intent.putExtras(bundle);
            AppUtil.sendLocalBroadcast(this, intent);
            return true;
        }

        return false;
    }

    private Bundle createNotifyBundle(GetuiPushInfo infoBean) {
        Bundle bundle = new Bundle();
        bundle.putInt("notify.id", notificationId);
        bundle.putInt("notify.type", infoBean.getInfoType());
        bundle.putString("notify.title", infoBean.getInfoTitle());
        bundle.putString("notify.subtitle", infoBean.getInfoContent());
        bundle.putString("notify.url", infoBean.getInfoURL());
        return bundle;
    }

    @Override
    public void onAnimationEnd() {
        finish();
    }

    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }

    /**
     * 注意所有按键码都在{@link KeyEvent}可以看到，
     * 如：KeyEvent.KEYCODE_HOME
     *
     * @param keyCode 按键码
     * @param event   事件
     * @return 是否处理事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the banner directly and consumes the key instead of passing it to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTipsContent() {
        mTipTitleView.setText(title);
        mTipSubtitleView.setText(subtitle);
        // Shows the time the banner is displayed, not the time the message was sent. Each new
        // intent refreshes it to the current time.
        mTipTimeView.setText(DateTimeUtils.formatImWithoutYear.format(new Date(System.currentTimeMillis())));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reuses the open banner: extras are re-read and the texts and time are
        // redrawn, but sound and animation are not restarted.
        super.onNewIntent(intent);
        if (intent != null) {
            readBundle(intent.getExtras());
            setTipsContent();
        }
    }
}
