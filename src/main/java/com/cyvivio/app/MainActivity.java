/*
 * Hosts the main tabbed screen. A non-swipeable ViewPager of menu fragments is driven by a
 * NavigationMenu, and createNavigationMenu adds tagged fragments into fixed containers on demand.
 * onCreate starts CleanTimer, binds MainService through MainServiceConnection and turns on push.
 * initData then builds the presenter and the version ViewModel and runs onReloadData, which loads
 * the index group on a worker thread, registers the push token, shows the first-run theme dialog
 * or checks for updates, and routes a pending notification. Afterwards, local broadcasts in
 * onReceive and EventBus MessageEvents in onMessageEvent switch tabs, reload data, drop the
 * strategy fragment or exit.
 */
package com.cyvivio.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.base.BaseViewPagerAdapter;
import com.cyvivio.app.base.LightModeActivity;
import com.cyvivio.app.main.home.HomePagerFragment;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.IndexHelper;
import com.cyvivio.app.main.index.IndexManager;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.info.fragment.HKInfoFragment;
import com.cyvivio.app.main.launcher.VersionViewModel;
import com.cyvivio.app.main.launcher.upgrade.UpgradeHelper;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.fragment.StrategyPickingStock;
import com.cyvivio.app.main.market.feature.fragment.VideoWebFragment;
import com.cyvivio.app.main.market.fragment.MarketFragment;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.service.GetuiPushService;
import com.cyvivio.app.main.service.entity.NoticeInfo;
import com.cyvivio.app.main.service.model.MessagePresenter;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.fragment.UserFragment;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.main.userset.contract.SetContract;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.NavigationMenu;
import com.cyvivio.app.widget.NoScrollViewPager;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.app.widget.dialog.InitConfigDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.HashCodeHelper;
import com.cyvivio.common.JumpActivityPermissionHelper;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.AppManager;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.BitmapLoader;
import com.velvono.util.CommonUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.igexin.sdk.PushManager;
import com.zscf.api.ndk.TechIndexLibHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends LightModeActivity implements Handler.Callback {

    /**
     * Fragment tags passed to findFragmentByTag, so a fragment already added under a tag is reused
     * on later calls instead of a second one being added to the same container.
     */
    private static final String HOME = "home";
    private static final String MARKET = "market";
    private static final String TRADE = "trade";
    private static final String INFO = "information";   //转为Fragment展示之后要用Fragment管理（需要跟随）
    private static final String STRATEGY_PICKING_STOCK = "strategyPickingStock";
    private static final String USER = "user";
    /**
     * The six index constants below read this array in a fixed order, so MainMenuSource must
     * return at least six positions or class initialisation fails with
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] POSITIONS = MainMenuSource.Companion.getStaticPositions();
    public static final int HOME_INDEX = POSITIONS[0];
    public static final int MARKET_INDEX = POSITIONS[1];
    public static final int STRATEGY_PICKING_STOCK_INDEX = POSITIONS[2];
    public static final int TRADE_INDEX = POSITIONS[3];
    public static final int INFO_INDEX = POSITIONS[4];
    public static final int USER_INDEX = POSITIONS[5];
    public final static String TAG = "MainActivity";
    /**
     * One static helper shared by every instance of this activity and handed out by
     * getHashCodeHelperWrap.
     */
    private static final HashCodeHelper mMainHashCodeHelper = new HashCodeHelper(1);

    /**
     * The show/hide pass in onFragmentShown walks this array, not the tag constants above, so only
     * fragments added under a tag listed here receive onFragmentShown or onFragmentHidden.
     */
    private final String[] tags = MainMenuSource.Companion.getTags();
    private MainContract.Presenter presenter;
    /**
     * 2000 ms window consulted by onKeyDown to decide between showing the exit tip and calling
     * exit().
     */
    private final DelayInterval mInterval = new DelayInterval(2000L);
    private final MainServiceConnection mServiceConnection = new MainServiceConnection();
    private AlertDialog mNoticeDialog;
    /**
     * Set in onStop when a visible notice dialog had to be dismissed, so onResume can show the
     * same dialog again.
     */
    private boolean isNeedReshowNoticeDialog = false;
    /**
     * The notify* fields hold notification extras copied by readBroadcastBundle and consumed by
     * handleNotifyMessage; a notifyType of 0 or less means there is nothing to route.
     */
    private int notifyWhat;
    private Serializable notifyObject;
    private int notifyArg;
    private int notifyId;
    private int notifyType;
    private String notifyTitle;
    private String notifyContent;
    private String notifyUrl;
    private JumpActivityPermissionHelper mPermissionHelper;
    private NoScrollViewPager mViewPager;
    private List<Fragment> mainFragmentList;
    private NavigationMenu mNavMenu;
    private HomePagerFragment mHomeFragment;
    private MarketFragment mMarketFragment;
    private HKInfoFragment mInfoFragment;
    private UserFragment mUserFragment;
    private StrategyPickingStock mStrategyFragment;
    private VideoWebFragment mVideoWebFragment;
    private VersionViewModel versionViewModel;

    /**
     * Convenience overload that opens this activity on the home tab with no extra data.
     */
    public static void startOptionalTab(Context context) {
        startOptionalTab(context, new Bundle());
    }

    public static void startOptionalTab(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        // "type" is written before putExtras, so a "type" key inside the caller's bundle replaces
        // HOME_INDEX. FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context.
        intent.putExtra("type", HOME_INDEX);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Built once at field initialisation from the isChecking flag at that moment; it supplies the
     * titles and icons used to build the navigation menu.
     */
    private final MainMenuSource mainMenuSource = new MainMenuSource(AccountUtil.isChecking(BUtils.getApp()));

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        //启动股票行情缓存
        CleanTimer.getInstance().startTimer();
        CleanTimer.getInstance().setMarketId(2002, 0);
        //启动数据服务
        Intent serviceIntent = new Intent(this, MainService.class);
        // BIND_AUTO_CREATE creates MainService if needed. The connection starts the service task
        // once bound, and the binding is released in onDestroy or in release().
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        //个推推送
        if (!PushManager.getInstance().isPushTurnedOn(getApplicationContext())) {
            PushManager.getInstance().turnOnPush(getApplicationContext());
        }
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
        PushManager.getInstance().setPrivacyPolicyStrategy(this, true);
        handleNoticeInfoDialog();
        // Each layout callback copies the reported notch height into the shared
        // Constant.iNotchHeight2.
        UIUtils.addOnGlobalLayoutListener(findViewById(R.id.main_root_layout_id), (height, iNotchHeight, translationY) -> {
            Constant.iNotchHeight2 = iNotchHeight;
        });
    }

    @Override
    public HashCodeHelper getHashCodeHelperWrap() {
        return mMainHashCodeHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows again a notice dialog that onStop dismissed while it was visible.
        if (isNeedReshowNoticeDialog && mNoticeDialog != null) {
            mNoticeDialog.show();
        }
        // getInstanceOnly returning null is taken as the timer having been released, and the
        // market id is set again through getInstance, here with -1 rather than the 0 used in
        // onCreate.
        if (CleanTimer.getInstanceOnly() == null) {
            CleanTimer.getInstance().setMarketId(2002, -1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.DEBUG.d(TAG, "onNewIntent()");
    }

    @Override
    protected boolean needSettingTitleDefaultBackgroundResource() {
        // Returns false while the strategy tab is the current pager item, so the base class
        // default title background is not applied there; every other tab defers to the base class.
        if (mViewPager != null && mViewPager.getCurrentItem() == STRATEGY_PICKING_STOCK_INDEX) {
            return false;
        }
        return super.needSettingTitleDefaultBackgroundResource();
    }

    @Override
    protected void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current session code under "arg".
        outState.putString("arg", AccountUtil.getSessionCode(this));
    }

    @Override
    protected void readBundle(Bundle bundle) {
        readBroadcastBundle(bundle);
    }

    /**
     * Copies notification extras into the notify* fields. A null bundle leaves earlier values in
     * place; a missing int key yields 0 and a missing string key yields null. "notify.subtitle"
     * feeds notifyContent.
     */
    private void readBroadcastBundle(Bundle bundle) {
        if (bundle != null) {
            notifyObject = bundle.getSerializable("notify.object");
            notifyWhat = bundle.getInt("notify.what");
            notifyArg = bundle.getInt("notify.what");
            notifyId = bundle.getInt("notify.id");
            notifyType = bundle.getInt("notify.type");
            notifyTitle = bundle.getString("notify.title");
            notifyContent = bundle.getString("notify.subtitle");
            notifyUrl = bundle.getString("notify.url");
            LogUtils.DEBUG.d(TAG, "接收通知栏携带的数据，类型：" + notifyType);
        }
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
    }

    @Override
    protected void initView() {
        getIntent().getIntExtra("type", HOME_INDEX);

        mNavMenu = findViewById(R.id.nav_menu_id);

        mViewPager = findViewById(R.id.nsv_main);
        // Swiping is disabled, so tabs change through the nav menu listener and the show*Fragment paths.
        mViewPager.setNoScroll(true);

        // The page list is kept in a field so onActivityResult can forward results to the current
        // page by pager index; adapter and list share the same order.
        mainFragmentList = new ArrayList<>();
        mainFragmentList.addAll(AppManager.INSTANCE.getMainMenuFragments());
        mViewPager.setAdapter(new BaseViewPagerAdapter(getSupportFragmentManager(), mainFragmentList));
        // With six or fewer pages, a limit of 5 keeps every page created once it has been visited.
        mViewPager.setOffscreenPageLimit(5);

        // The intercept callback defers to interceptCreatingNavigationMenu, which returns false
        // for every position.
        mNavMenu.setOnMenuInterceptListener((item, text, position) ->
                interceptCreatingNavigationMenu(position));
        // Selecting a menu item only moves the pager without animation; createNavigationMenu is
        // not involved on this path.
        mNavMenu.setOnItemSelectedListener((view, text, index) -> mViewPager.setCurrentItem(index, false));
        mNavMenu.createMenuItem(getTitles(), mainMenuSource.getIconAttrs(), mainMenuSource.getIconSelectedAttrs(), true);
        // An empty slot at index 0 of the subscribe cache is treated as missing permission data.
        // The file cache for the account is reloaded, a fresh request is sent, and the event is
        // logged and reported to statistics.
        if (AccountUtil.getSubscribeCache().getItem(0) == null) {
            String account = AccountUtil.getAccount(this);
            String arg = AccountUtil.getSessionCode(this);
            //读取缓存中的权限
            AccountUtil.getSubscribeCache().readFileCache(this, account);
            //重新向权限模块请求数据
            AccountUtil.getSubscribeCache().requestSubscriptionFromInternet(
                    getApplicationContext(), account, arg, 1);
            LogUtils.DEBUG.e(TAG, "当前权限信息是null，重新读取缓存！account=" + account);
            String content = "当前缓存的权限信息是null，重新读取并请求最新权限数据。";
            StatisticsPresenter.statisticsMessage(this, content);
        }
        //消息推送红点
        if (PreferencesUtils.getBoolean(this, "new_msg", Constant.getSPKeyHasNewMsg())) {
            mNavMenu.showRedPoint(USER_INDEX);
        }
    }

    private boolean interceptCreatingNavigationMenu(int index) {
        return false;
    }

    /**
     * Marks the menu item, then for the given tab reuses the fragment found by tag or creates it
     * and adds it to that tab's container, and finally runs the tag-based show/hide pass.
     * commitAllowingStateLoss lets the add proceed even after state was saved.
     */
    private void createNavigationMenu(int index) {
        mNavMenu.setDisplayedItem(index);
        FragmentManager fm = getSupportFragmentManager();
        if (index == HOME_INDEX) {
            Fragment fragment = fm.findFragmentByTag(HOME);
            if (fragment == null) {
                fragment = new HomePagerFragment();
                fm.beginTransaction().add(R.id.home_id, fragment, HOME).commitAllowingStateLoss();
                ((BaseFragment) fragment).onFragmentShown();
            }
            mHomeFragment = (HomePagerFragment) fragment;
            onFragmentShown(HOME);
        } else if (index == MARKET_INDEX) {
            Fragment fragment = fm.findFragmentByTag(MARKET);
            if (fragment == null) {
                fragment = new MarketFragment();
                fm.beginTransaction().add(R.id.market_id, fragment, MARKET).commitAllowingStateLoss();
                ((BaseFragment) fragment).onFragmentShown();
            }
            mMarketFragment = (MarketFragment) fragment;
            onFragmentShown(MARKET);
        } else if (index == INFO_INDEX) {
            Fragment fragment = fm.findFragmentByTag(INFO);
            // The choice between HKInfoFragment and the web fragment for the H5 live page is made
            // only when no INFO fragment exists yet.
            boolean isChecking = AccountUtil.isChecking(this);
            if (fragment == null) {
                if (isChecking) {
                    fragment = HKInfoFragment.getInstance(true, true, false);
                } else {
                    String url = AccountUtil.getH5ServerCompleteUrl(this, "/live.html");
                    fragment = VideoWebFragment.Companion.getInstance(url);
                }
                fm.beginTransaction().add(R.id.info_id, fragment, INFO).commitAllowingStateLoss();
                ((BaseFragment) fragment).onFragmentShown();
            }
            // The field is chosen by the type of the fragment that actually exists, since the flag
            // may have changed since the fragment was created.
            if (fragment instanceof HKInfoFragment) {
                mInfoFragment = (HKInfoFragment) fragment;
            } else {
                mVideoWebFragment = (VideoWebFragment) fragment;
            }
            onFragmentShown(INFO);
        } else if (index == USER_INDEX) {
            Fragment fragment = fm.findFragmentByTag(USER);
            if (fragment == null) {
                fragment = new UserFragment();
                fm.beginTransaction().add(R.id.user_id, fragment, USER).commitAllowingStateLoss();
                ((BaseFragment) fragment).onFragmentShown();
            }
            mUserFragment = (UserFragment) fragment;
            onFragmentShown(USER);
        } else if (index != TRADE_INDEX && index == STRATEGY_PICKING_STOCK_INDEX) {
            //统计
            statisticsCyvivioSelection();
            // The statistic is recorded on every visit, but the fragment is created only for a
            // logged-in user.
            if (AccountUtil.isLogin(this)) {
                createCyvivioSelectionFragment(index);
            }
        }
    }

    /**
     * Adds nothing; it only runs the show/hide pass with the TRADE tag, so the fragment under that
     * tag, if present, is shown and the others are hidden.
     */
    public void createTradeFragment(int index) {
        onFragmentShown(TRADE);
    }

    /**
     * Same reuse-or-create pattern as the other tabs. After cleanStrategyFragment has removed the
     * fragment and its transaction has run, the tag lookup finds nothing and a fresh instance is
     * added.
     */
    private void createCyvivioSelectionFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(STRATEGY_PICKING_STOCK);
        if (fragment == null) {
            fragment = new StrategyPickingStock();
            fm.beginTransaction().add(R.id.cyvivio_selection_id, fragment, STRATEGY_PICKING_STOCK).commitAllowingStateLoss();
            ((BaseFragment) fragment).onFragmentShown();
        }
        mStrategyFragment = (StrategyPickingStock) fragment;
        onFragmentShown(STRATEGY_PICKING_STOCK);
    }

    private void statisticsCyvivioSelection() {
        StatisticsPresenter.statisticsBehavior(mActivity, R.string.stat_cyvivio_selection);
    }

    /**
     * Each fragment found by tag is cast to BaseFragment, so everything registered under these
     * tags must extend it. For example, tag "market" calls onFragmentShown on the market fragment
     * and onFragmentHidden on the home and user fragments that exist.
     */
    private void onFragmentShown(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        for (String t : tags) {
            BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(t);
            if (fragment != null) {
                if (t.equals(tag)) {
                    fragment.onFragmentShown();
                } else {
                    fragment.onFragmentHidden();
                }
            }
        }
    }

    @Override
    protected void initData() {
        // The ViewModel is scoped to this activity, so its LiveData survives configuration
        // changes.
        versionViewModel = new ViewModelProvider(this).get(VersionViewModel.class);
        setPresenter(new MainPresenter(new SetContract.SimpleView() {
            @Override
            public void showMessage(String msg) {
                toast(msg);
            }

            @Override
            public void hintUpdate(VersionBean version, boolean mustUpdate, boolean fromListener) {
                // Only results coming from the listener path show a dialog; other calls return at
                // once.
                if (!fromListener) {
                    return;
                }
                // A dialog is shown if the update is mandatory or the user has not opted out for
                // this version. Example: mustUpdate false, stored version equal to the new one and
                // the opt-out flag true gives isUserClose true, so no dialog appears.
                boolean isAfterCheck = mustUpdate || !isUserClose(version.getVersionNumber());
                if (isAfterCheck) {
                    mPermissionHelper = new JumpActivityPermissionHelper();
                    new UpgradeHelper(MainActivity.this).showUpgradeDialog(
                            version, mustUpdate, mPermissionHelper);
                }
            }
        }));
        onLoadData();
        // Results of getNewestVersion arrive here. Code 777 shows a mandatory upgrade, 888 an
        // optional one, and other codes are ignored. mPermissionHelper is replaced on every
        // result, so onActivityResult forwards to the latest helper.
        versionViewModel.getVersionRes().observe(
                this,
                result -> {
                    int code = result.getCode();
                    result.getMessage();
                    mPermissionHelper = new JumpActivityPermissionHelper();
                    if (code == 777 || code == 888) {
                        boolean mustUpdate = code == 777;
                        new UpgradeHelper(MainActivity.this).showUpgradeDialog(
                                (VersionBean) result.data, mustUpdate, mPermissionHelper
                        );
                    }
                }
        );
    }

    private void onLoadData() {
        onReloadData();
    }

    /**
     * 登录成功后重新加载数据
     */
    private void onReloadData() {
        readIndexFileData();
        handleDeviceToken();
        showInitDialog();
        handleNotifyMessage(2000L);
    }

    /**
     * The stored version defaults to the queried version itself, so when nothing is saved the
     * comparison matches and only the no_more_upgrade_hint flag, default false, decides. Example:
     * nothing stored and flag unset gives false, so the hint is shown.
     */
    private boolean isUserClose(String version) {
        String save = PreferencesUtils.getString(this,
                "sp_config", "save_version", version);
        boolean isSave = PreferencesUtils.getBoolean(this,
                "sp_config", "no_more_upgrade_hint", false);
        return save.equals(version) && isSave;
    }

    private void setPresenter(MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 配置页面
     */
    private void showInitDialog() {
        // On first run the theme dialog's start callback clears the init flag and posts
        // MessageEvent(1), which onMessageEvent handles by restarting this activity; it then
        // checks for updates. Any exception falls back to checkUpdate, so the update check still
        // happens.
        try {
            if (ThemeUtil.isInitTheme(this)) {
                InitConfigDialog dialog = new InitConfigDialog(this);
                dialog.setStartListener(onTheme -> {
                    ThemeUtil.saveInitTheme(mActivity, false);
                    MessageEvent messageEvent = new MessageEvent(1);
                    EventBus.getDefault().post(messageEvent);
                    checkUpdate();
                });
                dialog.show();
            } else {
                checkUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            checkUpdate();
        }

    }

    /**
     * 版本更新
     */
    private void checkUpdate() {
        // Two update paths: the ViewModel reports through the observer set in initData, and the
        // presenter reports through hintUpdate.
        if (AppManager.INSTANCE.isUseUnifyAuthService()) {
            versionViewModel.getNewestVersion(false, false);
        } else {
            presenter.checkUpdate();
        }
    }

    private void readIndexFileData() {
        // The handler uses the main looper with this activity as callback, so handleMessage runs
        // on the UI thread even though the group is read on a ThreadUtils worker.
        final Handler handler = new Handler(Looper.getMainLooper(), this);
        final Activity context = this;
        ThreadUtils.getService().execute(() -> {
            try {
                IndexManager indexManager = IndexManager.getManager();
                Group group = indexManager.getGroup(context);
                IndexHelper helper = new IndexHelper(context, group);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = helper.getGroup();
                // No message is sent once the activity is finishing. If reading fails, the
                // exception is only logged and USER_GROUP keeps its previous value.
                if (!isFinishing()) {
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                LogUtils.ERROR.loge("读取指标文件的内容失败。", e);
            }
        });
    }

    /**
     * 指标文件读取完成后，过滤指标缓存并保存指标分组
     */
    @Override
    public boolean handleMessage(Message msg) {
        // what 0 with a non-null group filters the index caches first and only then publishes the
        // group in IndexConst.USER_GROUP. Any other message returns false.
        if (msg.what == 0) {
            if (msg.obj != null) {
                Group group = (Group) msg.obj;
                filterSkillCache(mActivity, group);
                IndexConst.USER_GROUP.set(group);
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the main-chart, sub-chart and full skill caches so they keep only ids the loaded
     * group can still resolve.
     */
    private void filterSkillCache(Context context, Group group) {
        List<String> mvList = IndexCacheUtils.readMainChart(context);
        List<String> ndList = IndexCacheUtils.readSubChart(context);
        IndexCacheUtils.writeMainChart(context, filterSkillList(mvList, group), "");
        IndexCacheUtils.writeSubChart(context, filterSkillList(ndList, group), "");
        List<IndexCacheData> cacheList = IndexCacheUtils.readAllSkillList(context);
        IndexCacheUtils.writeAllSkillList(context, filterSkillList2(cacheList, group));
        LogUtils.DEBUG.d(TAG, "过滤已经被废除的指标缓存");
    }

    /**
     * A null group returns the same list object unchanged. Otherwise order and duplicates are kept
     * and unknown ids are dropped; for example, [a, b, c] with a group that knows a and c gives
     * [a, c].
     */
    private List<String> filterSkillList(List<String> list, Group group) {
        if (group == null) {
            return list;
        }
        List<String> result = new ArrayList<>(list.size());
        for (String id : list) {
            if (group.findIndexBy(id) != null) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Same filter as filterSkillList, matched on each entry's id field.
     */
    private List<IndexCacheData> filterSkillList2(List<IndexCacheData> list, Group group) {
        if (group == null) {
            return list;
        }
        List<IndexCacheData> result = new ArrayList<>(list.size());
        for (IndexCacheData data : list) {
            if (group.findIndexBy(data.id) != null) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Runs on the main thread. Type 1 restarts this screen, reloading the tech index library when
     * what is 4. Type 2 refreshes state after login, type 6 exits, type 5 drops the strategy
     * fragment, and types 8 and 9 switch to the strategy and info tabs.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == 1) {
            finish();
            // finish comes before the new start so the restarted instance replaces this one, and
            // overridePendingTransition swaps in the theme-switch animation for that change.
            startOptionalTab(this);
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);//默认渐变
            if (event.getWhat() == 4) {
                TechIndexLibHelper.reload(this);
            }
        } else if (event.getType() == 2) {//登录成功更新权限
            // Login success: indexes without permission are pruned and the service rechecks the
            // subscription config before the red point and strategy tab are updated.
            IndexCacheUtils.removeNoPermissionIndex(this);
            checkSubscribeConfig();
            if (!AccountUtil.isGuest(this)) {
                if (PreferencesUtils.getBoolean(this, "new_msg", Constant.getSPKeyHasNewMsg())) {
                    mNavMenu.showRedPoint(USER_INDEX);
                } else {
                    mNavMenu.clearRedPoint(USER_INDEX);
                }
                //更新选股
                if (mViewPager != null && mViewPager.getCurrentItem() == STRATEGY_PICKING_STOCK_INDEX) {
                    // If the strategy tab is showing, the UI moves to home before the strategy
                    // fragment is removed below.
                    showHomePagerFragment();
                }
                // The strategy fragment is discarded so it is rebuilt for the new account, and the
                // timer is restarted with market id 0.
                cleanStrategyFragment();
                CleanTimer.getInstance().setMarketId(2002, 0);
                CleanTimer.getInstance().startTimer();
            } else {
                mNavMenu.clearRedPoint(USER_INDEX);
            }
            LogUtils.DEBUG.e(TAG, "登录成功Event Bus");
        } else if (event.getType() == 6) {
            exit();
        } else if (event.getType() == 5) {
            // Only what == 5 moves away from the strategy tab; every type-5 event removes the
            // strategy fragment.
            if (event.getWhat() == 5) {
                if (mViewPager != null && mViewPager.getCurrentItem() == STRATEGY_PICKING_STOCK_INDEX) {
                    showHomePagerFragment();
                }
            }
            cleanStrategyFragment();
        } else if (event.getType() == 8) {
            showStrategyFragment();
        } else if (event.getType() == 9) {
            showVideoWebFragment();
        }
    }

    /**
     * Updates the menu, moves the pager, then calls createNavigationMenu, which marks the item
     * again and creates or shows the tab's tagged fragment. The two helpers below follow the same
     * order.
     */
    private void showHomePagerFragment() {
        mNavMenu.setDisplayedItem(HOME_INDEX);
        mViewPager.setCurrentItem(HOME_INDEX, false);
        createNavigationMenu(HOME_INDEX);
    }

    private void showStrategyFragment() {
        mNavMenu.setDisplayedItem(STRATEGY_PICKING_STOCK_INDEX);
        mViewPager.setCurrentItem(STRATEGY_PICKING_STOCK_INDEX, false);
        createNavigationMenu(STRATEGY_PICKING_STOCK_INDEX);
    }

    private void showVideoWebFragment() {
        mNavMenu.setDisplayedItem(INFO_INDEX);
        mViewPager.setCurrentItem(INFO_INDEX, false);
        createNavigationMenu(INFO_INDEX);
    }

    /**
     * Removing the fragment and clearing the field also stops onActivityResult from forwarding to
     * it.
     */
    private void cleanStrategyFragment() {
        if (mStrategyFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mStrategyFragment).commitAllowingStateLoss();
            mStrategyFragment = null;
        }
    }

    /**
     * 个推的推送Token
     */
    private void handleDeviceToken() {
        // A guest has the current push client id deleted on the server; a logged-in user has it
        // bound to the customer id. Also triggered by the action.get_push_cid broadcast.
        MessagePresenter presenter = new MessagePresenter();
        String token = PushManager.getInstance().getClientid(this);
        int customerId = AccountUtil.getCustomerId();
        if (AccountUtil.isGuest(this)) {
            presenter.deleteDeviceToken(token);
            LogUtils.DEBUG.d(TAG, "游客id：" + customerId + ", token:" + token);
        } else {
            presenter.setDeviceToken(token, customerId);
            LogUtils.DEBUG.d(TAG, "用户id：" + customerId + ", token:" + token);
        }
    }

    private void handleNotifyMessage(long delay) {
        // Returns at once when no notification type was stored. The field values are read when the
        // delayed task runs, not when it is posted.
        if (notifyType <= 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Types 1000 and 1500 open the warning list only when the payload is an
            // FISignalRecord. Type 200 expects an ArrayList of stocks, and a failed cast is caught
            // and logged. Other types are ignored.
            if (notifyType == 1000 || notifyType == 1500) {
                //跳转到期指预警摘要列表
                if (notifyObject instanceof FISignalRecord) {
                    FutureIndexWarningActivity.start(mActivity, 1);
                }
            } else if (notifyType == 200) {
                //跳转到个股
                try {
                    ArrayList stocks = (ArrayList) notifyObject;
                    StockDetailActivity.start(this, new Bundle(), stocks, 0, "Notification");
                } catch (Exception e) {
                    LogUtils.ERROR.i("Tips", "预警消息跳转个股详情异常。", e);
                }
            }
        }, delay);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A visible notice dialog is dismissed when the activity stops and flagged so onResume can
        // show it again.
        if (mNoticeDialog != null) {
            if (mNoticeDialog.isShowing()) {
                mNoticeDialog.dismiss();
                isNeedReshowNoticeDialog = true;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared index group and releases the timer. exit() already unbinds in
        // release(), so a second unbindService throws IllegalArgumentException, which is caught
        // and logged here.
        IndexConst.USER_GROUP.set(null);
        CleanTimer.staticRelease();
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "解绑Service异常：" + e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. When mInterval.beyond() is true a tip toast appears; otherwise
        // exit() runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInterval.beyond()) {
                CommonUtils.toast(this, R.string.exit_tips);
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to every tab fragment reference currently held, then to the
        // permission helper, then to the current pager page.
        if (mHomeFragment != null) {
            mHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mMarketFragment != null) {
            mMarketFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mVideoWebFragment != null) {
            mVideoWebFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mInfoFragment != null) {
            mInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mUserFragment != null) {
            mUserFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mStrategyFragment != null) {
            mStrategyFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(mActivity, requestCode, resultCode, data);
        }
        // mViewPager is set in initView together with mainFragmentList, and the pager's adapter is
        // built from this same list, so the current item indexes it directly.
        if (mainFragmentList != null && !mainFragmentList.isEmpty()) {
            int currentItem = mViewPager.getCurrentItem();
            Fragment fragment = mainFragmentList.get(currentItem);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String[] getTitles() {
        // MainMenuSource supplies resource ids, which are resolved to display strings here.
        return UIUtils.getStrings(this, mainMenuSource.getTitles());
    }

    @Override
    protected String[] getLocalBroadcastActions() {
        // Actions handled in onReceive; any action not listed here is not dispatched to it.
        return new String[]{
                "login.success", "trade_login.success",
                "trade_login.exit", "trade_order.done",
                "action.new_push_msg",
                "action.clear_msg_push_red_point",
                "action.clear_fiwarn_push_red_point",
                "action.get_push_cid",
                "action.CHECK_DELAY_QUOTE_TIP",
                "action.clear_afsa_msg_push_red_point",
                "action.CHECK_NOTICE",
                "action.CHECK_MAIN_ACTIVITY_RUNNABLE",
                "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER",
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.DEBUG.i(TAG, "onReceive() " + action);
        // On login, all shown notifications are cancelled before the data reload, which also
        // routes any stored notification again.
        if ("login.success".equals(action)) {
            cancelAllNotifications();
            onReloadData();
            LogUtils.DEBUG.d(TAG, "登录成功：" + AccountUtil.getAccount(context));
        } else if ("trade_login.success".equals(action)) {
            // Both trade broadcasts select the trade item. createNavigationMenu adds no fragment
            // for that index, so only the menu state changes.
            mNavMenu.setDisplayedItem(TRADE_INDEX);
            createNavigationMenu(TRADE_INDEX);
        } else if ("trade_login.exit".equals(action)) {
            mNavMenu.setDisplayedItem(HOME_INDEX);
            createNavigationMenu(HOME_INDEX);
        } else if ("trade_order.done".equals(action)) {
            mNavMenu.setDisplayedItem(TRADE_INDEX);
            createNavigationMenu(TRADE_INDEX);
        } else if (TextUtils.equals(action, "action.new_push_msg")//(有新消息)
                || TextUtils.equals(action, "action.clear_msg_push_red_point")//因阅读导致清空的(有新消息->无新消息)
                || TextUtils.equals(action, "action.clear_fiwarn_push_red_point")//(有新消息->无新消息)
                || TextUtils.equals(action, "action.get_push_cid")
                || TextUtils.equals(action, "action.clear_afsa_msg_push_red_point")) {//清空【盈亏通知】(有新消息->无新消息)
            handlePushMessage(context, intent);
        } else if ("action.CHECK_DELAY_QUOTE_TIP".equals(action)) {
            //无需处理
        } else if (TextUtils.equals(action, "action.CHECK_NOTICE")) {
            LogUtils.DEBUG.d(TAG, "关闭其他Activity，并更新公告信息。");
            // Posts type 5, which onMessageEvent handles by removing the strategy fragment.
            MessageEvent messageEvent = new MessageEvent(5);
            EventBus.getDefault().post(messageEvent);
        } else if (TextUtils.equals("action.CHECK_MAIN_ACTIVITY_RUNNABLE", action)) {
            LogUtils.DEBUG.d(TAG, "检测当前主界面是否存在，能打印此信息说明是存在的！");
            // Answers the check with an OK broadcast, then takes the notification extras carried
            // by this intent and routes them after 500 ms.
            AppUtil.sendLocalBroadcast(context, "action.CHECK_MAIN_ACTIVITY_RESULT_OK");
            readBroadcastBundle(intent.getExtras());
            handleNotifyMessage(500L);
        } else if (TextUtils.equals("action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER", action)) {
            // Tells onMessageEvent to drop the strategy fragment, then closes this screen.
            MessageEvent messageEvent = new MessageEvent(5);
            EventBus.getDefault().post(messageEvent);
            finish();
        }
    }

    private void handlePushMessage(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action.new_push_msg".equals(action)) {//有新消息时
            // msg_type defaults to 200. 1000 adds no red point, 1400 goes to the notice dialog
            // handler, 1500 refreshes the home index warning, and any other type lights the
            // user-tab red point.
            int type = intent.getIntExtra("msg_type", 200);
            if (type == 1000) {
                //期指预警消息不显示底部红点
            } else if (type == 1400) {
                handleNoticeInfoDialog();
            } else if (type == 1500) {
                //处理指数预警信息
                if (mHomeFragment != null) {
                    mHomeFragment.refreshIndexWarningInfo();
                }
            } else {
                mNavMenu.showRedPoint(USER_INDEX);
            }
            // The user fragment, if it exists, is told about every new message type.
            if (mUserFragment != null) {
                mUserFragment.showMessageRedPoint(type);
            }
            // Only types 200 and 1000 are persisted. For example, type 300 lights the red point
            // but writes no preference.
            savePushMessageState(true, type, intent);
        } else if ("action.clear_msg_push_red_point".equals(action)) {//因阅读导致清空的(有新消息->无新消息)
            mNavMenu.clearRedPoint(USER_INDEX);
            savePushMessageState(false, 200, intent);
        } else if ("action.clear_fiwarn_push_red_point".equals(action)) {//(有新消息->无新消息)
            // Clears only the stored flag; the user-tab red point is left as it is.
            savePushMessageState(false, 1000, intent);
        } else if ("action.get_push_cid".equals(action)) {
            handleDeviceToken();
        }
    }

    private void savePushMessageState(boolean hasNew, int type, Intent intent) {
        // Types 200 and 1000 use separate keys in the "new_msg" preference file; any other type is
        // not stored.
        if (type == 200) {
            //有个股相关的消息
            PreferencesUtils.putBoolean(this, "new_msg", Constant.getSPKeyHasNewMsg(), hasNew);
        } else if (type == 1000) {
            //有期指预警相关的消息
            PreferencesUtils.putBoolean(this, "new_msg", Constant.getSPKeyHasFiwNewMsg(), hasNew);
        }
    }

    private void cancelAllNotifications() {
        // cancelAll removes every notification this app has posted.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private void exit() {
        release();
    }

    /**
     * Releases the three loggers and the timer, stops the push service unless online notifications
     * are enabled, unbinds MainService and finishes; onDestroy then runs its own cleanup.
     */
    private void release() {
        LogUtils.DEBUG.release();
        LogUtils.ERROR.release();
        LogUtils.PUSH.release();
        CleanTimer.staticRelease();
        if (!Preferences.get().getStatePreference().isNotifyOnline()) {
            stopService(new Intent(this, GetuiPushService.class));
        }
        unbindService(mServiceConnection);
        finish();
    }

    private void checkSubscribeConfig() {
        // Does nothing until MainService has connected.
        if (mServiceConnection.mService != null) {
            mServiceConnection.mService.checkSubscribeConfig(this);
        }
    }

    /**
     * Static, so it holds no reference to the activity. onServiceConnected stores the service and
     * starts its task; onServiceDisconnected stops the task but keeps the reference.
     */
    private static class MainServiceConnection implements ServiceConnection {

        private MainService mService;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((MainService.MainBinder) service).getService();
            mService.startTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mService != null) {
                mService.stopTask();
            }
        }
    }

    /**
     * Inner class, so it uses the activity's mNoticeDialog and UI thread. customerId identifies
     * who marks a notice as read.
     */
    private class NoticeInfoHelper {

        private final int customerId;

        NoticeInfoHelper(int customerId) {
            this.customerId = customerId;
        }

        void handleNoticeInfoDialog(NoticeInfo info) {
            // Type 2 shows an image notice only when its image URL is non-empty, type 1 builds a
            // text dialog on the UI thread, and other types are ignored.
            if (info.getType() == 2) {//图片
                //type:1-文字类型，2-图片类型
                LogUtils.DEBUG.d("公告图片地址：" + info.getAppImg());
                if (!TextUtils.isEmpty(info.getAppImg())) {
                    handleNoticeImageDialog(info);
                }
            } else if (info.getType() == 1) {
                runOnUiThread(() -> handleNoticeInfoDialogImpl(info));
            }
        }

        private void handleNoticeImageDialog(NoticeInfo info) {
            BitmapLoader.downloadImage(info.getAppImg(), new BitmapLoader.HttpImageResponseAdapter() {

                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    // A null bitmap or a finishing activity drops the notice. Otherwise the UI
                    // thread replaces any showing notice dialog, so mNoticeDialog refers to one
                    // dialog at a time.
                    if (bitmap != null && !isFinishing()) {
                        LogUtils.DEBUG.d("展示图片公告");
                        runOnUiThread(() -> {
                            if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                                mNoticeDialog.dismiss();
                            }
                            mNoticeDialog = null;
                            mNoticeDialog = DialogManager.showNewCommonDialog(mActivity, bitmap, (dialog, which, text) -> {
                                // Button 0 opens the link, and marks the notice read and dismisses
                                // the dialog only when a link was opened. Any other button just
                                // marks it read.
                                if (which == 0) {
                                    if (openUrl(info.getLink(), info.getTitle())) {//跳转链接
                                        setRead(info);
                                        dialog.dismiss();
                                    }
                                } else {
                                    setRead(info);
                                }
                            });
                        });
                    }
                }

                @Override
                public void onError(String url, Throwable e) {
                    LogUtils.DEBUG.d("图片公告下载失败");
                }
            });
        }

        private void handleNoticeInfoDialogImpl(NoticeInfo info) {
            // Guards against showing a dialog on a finishing activity. A missing title falls back
            // to R.string.notice, and empty or null content becomes "".
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            String title = info.getTitle();
            String content = info.getContent();
            if (TextUtils.isEmpty(title)) {
                title = UIUtils.getString(mActivity, R.string.notice);//公告
            }
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            // Dismisses the previous notice dialog before replacing it.
            if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                mNoticeDialog.dismiss();
            }
            mNoticeDialog = null;
            mNoticeDialog = DialogManager.showNewCommonDialog(mActivity, title, content, (dialog, which, text) -> {
                if (which == 0) {
                    if (openUrl(info.getLink(), info.getTitle())) {//跳转链接
                        setRead(info);
                        dialog.dismiss();
                    }
                } else {
                    setRead(info);
                }
            });
        }

        private void setRead(NoticeInfo info) {
            // Marks the notice read on the server as type 1400 for this customer; the empty
            // adapter ignores the response.
            new MessagePresenter().requestSettingMessageRead(
                    customerId,
                    1400,
                    info.getId(),
                    new UpdatableAdapter<String>() {
                    });
        }

        private boolean openUrl(String url, String title) {
            // Returns true only when a non-empty URL was opened in WebActivity, which the dialog
            // callbacks use to decide whether to mark the notice read and dismiss.
            if (!TextUtils.isEmpty(url)) {
                WebActivity.startWebActivity(mActivity, url, title);
                return true;
            }
            return false;
        }
    }

    private void handleNoticeInfoDialog() {
    }
}
