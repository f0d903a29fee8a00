/*
 * Shows a swipeable set of security detail pages, one fragment per stock, with a shared title bar,
 * bottom menu and buy/sell panel. The stock list and starting page come from a shared cache, saved
 * state or a notification payload, and are read while the pager adapter is built in initData,
 * which relies on initView having bound the views first. Each page change updates the title, the
 * watchlist icon and the bottom menu. The menu may start background lookups of related warrants,
 * options and futures, or of a derivative's underlying stock, and their results are cached per
 * stock key in two maps. Live quote pushes arriving at the activity are forwarded to the fragment
 * on the current page, while subclasses supply the fragments and react to bottom menu clicks and
 * the state hooks.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.base.LightModeActivity;
import com.cyvivio.app.base.wrap.StockDetailWrapData;
import com.cyvivio.app.base.wrap.WrapData;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.market.adapter.AbsCommonDetailAdapter;
import com.cyvivio.app.main.market.chart.helper.DerivativePopupWindow;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.entity.InvestData;
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter;
import com.cyvivio.app.main.market.hkstock.hkoption.activity.HKOptionActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.quotation.CleanContract;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.RelativeWarrantOption;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.util.IActivityCallback;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.market.widget.CommonDetailTitleHandler;
import com.cyvivio.app.main.market.widget.NewViewPager;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must implement initChildView, initChildData, createFragment, onBottomMenuClicked and
 * onDelayQuoteClicked; the other protected hooks either do nothing by default or carry the base
 * behaviour below.
 */
public abstract class AbsCommonDetailActivity
        extends LightModeActivity
        implements CommonDetailTitleHandler.OnCommonDetailTitleClickListener,
        View.OnClickListener,
        WebSocketContract.Push,
        CleanContract.CleanableCallback,
        QuotationContract.OnChangePctTriggerListener,
        QuotationContract.OnPushTriggerListener,
        IActivityCallback {
    /**
     * Local-broadcast registration for watchlist add/delete and finished-order events; it is
     * unregistered in onStop and registered again in onResume.
     */
    private BroadcastRegister mRegister;
    /**
     * System broadcast registration for screen on and off, held until onDestroy.
     */
    private BroadcastRegister mScreenRegister;

    /**
     * Index of the page shown in the pager. The page listener and the left/right arrows keep it in
     * step, and onSaveInstanceState stores it under "arg".
     */
    protected int mPosition = 0;
    /**
     * Page count, copied from the adapter in initData and used to wrap the arrow navigation.
     */
    protected int mCount;
    protected NewViewPager mViewPager;
    protected CommonDetailTitleHandler mTitleHandler;
    /**
     * These two flags record that onPause or onStop ran, so that onResume knows whether to refresh
     * the page and whether to re-register the local receiver.
     */
    protected boolean isPause = false;
    protected boolean isStop = false;
    /**
     * Stocks shown as pages; readDataByBundle always leaves at least one entry here, using an
     * empty BaseStock when nothing was passed.
     */
    protected List<BaseStock> mStocks;

    private PushHelper mPushHelper;
    private CleanDataBroadcastReceiver mCleanReceiver;

    protected AbsCommonDetailAdapter mAdapter;
    /**
     * Page origin and method type, handed to fragments through getWrapData.
     */
    protected String mPageFrom = null;
    protected long mMethodType = 2L;

    protected TextView mDelayQuoteView;
    protected View mOrderBSLayout;
    protected TextView mOrderBuy;
    protected TextView mOrderSell;

    protected View mItemLayout, mItemLayout2, mItemLayout4;
    protected TextView mItemView0, mItemView1, mItemView2, mItemView3, mItemView6, mItemView4, mItemView5;

    /**
     * Index values passed to onBottomMenuClicked, so that subclasses can tell which bottom item or
     * derivative entry was chosen.
     */
    protected static final int BOTTOM_INDEX_0 = 0;
    protected static final int BOTTOM_INDEX_1 = 1;
    protected static final int BOTTOM_INDEX_2 = 2;
    protected static final int BOTTOM_INDEX_3 = 3;
    protected static final int BOTTOM_INDEX_FIRST = 4;
    protected static final int BOTTOM_OPTION = 7;
    protected static final int BOTTOM_WARRANT = 6;
    protected static final int BOTTOM_FUTURES = 8;

    /**
     * Merged warrant, option and futures flags per stock key. The background lookups fill this
     * map, and the derivative popup reads it.
     */
    protected final HashMap<String, WarrantOptionState> mWarrantOptionStateMap = new HashMap<>();
    /**
     * Underlying stock per derivative key, filled by requestSourceStockByDerivative and read when
     * item5 is clicked. After an empty or failed lookup the key stays absent, so the next page
     * change asks again.
     */
    protected final HashMap<String, BaseStock> mSourceStockMap = new HashMap<>();

    /**
     * Binds the shared layout and wires clicks and page changes, then lets the subclass bind its
     * own views through initChildView before the receivers are registered.
     */
    @Override
    protected final void initView() {
        View headMenu = findViewById(R.id.top_layout_id);
        mTitleHandler = new CommonDetailTitleHandler(headMenu);
        mViewPager = findViewById(R.id.view_pager_id);
        mDelayQuoteView = findViewById(R.id.delay_quote_id);
        mOrderBSLayout = findViewById(R.id.order_bs_layout_id);
        mOrderBuy = findViewById(R.id.order_buy);
        mOrderSell = findViewById(R.id.order_sell);

        mItemLayout = findViewById(R.id.child_bottom_layout_id);
        mItemLayout2 = findViewById(R.id.bottom_layout_id);
        mItemView0 = findViewById(R.id.item0_id);
        mItemView1 = findViewById(R.id.item1_id);
        mItemView2 = findViewById(R.id.item2_id);
        mItemView3 = findViewById(R.id.item3_id);
        mItemView6 = findViewById(R.id.item6_id);
        mItemView4 = findViewById(R.id.item4_id);
        mItemView5 = findViewById(R.id.item5_id);
        mItemLayout4 = findViewById(R.id.item4_layout_id);

        mItemView0.setOnClickListener(this);
        mItemView1.setOnClickListener(this);
        mItemView2.setOnClickListener(this);
        mItemView3.setOnClickListener(this);
        mItemView6.setOnClickListener(this);
        mItemView4.setOnClickListener(this);
        mItemView5.setOnClickListener(this);
        mDelayQuoteView.setOnClickListener(this);
        mOrderSell.setOnClickListener(this);
        mOrderBuy.setOnClickListener(this);

        mTitleHandler.setOnCommonDetailTitleClickListener(this);
        // Swipes reach mPosition and the title, menu and watchlist updates only through this
        // listener.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                onPagerChanged(position);
            }
        });
        findViewById(R.id.search_layout_id).setOnClickListener(this);
        initChildView();

        // Any of the three actions refreshes the watchlist icon; the finished-order action also
        // closes the page.
        mRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {
            updateOptionalState();
            final String action = intent.getAction();
            if ("trade_order.done".equals(action)) {
                finish();
            }
        }, new String[]{
                NewOptionalPresenter.Companion.getBroadcastOptionalAdd(),
                NewOptionalPresenter.Companion.getBroadcastOptionalDelete(),
                "trade_order.done",
        });

        mScreenRegister = BroadcastRegister.register(this, (context, intent) -> {
            LogUtils.DEBUG.i("stock_detail", "action:" + intent.getAction());
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                onScreenOff();
            }
        }, new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF});

        //清除数据广播的注册
        mCleanReceiver = new CleanDataBroadcastReceiver();
        // The clean-data receiver works on whatever Cleanable a fragment later supplies through
        // setCleanable.
        AppUtil.registerLocalBroadcast(this, mCleanReceiver, mCleanReceiver.getActions());

        //设置默认技术指标，并移除无权限的指标
        IndexCacheUtils.setDefaultSkillsAndRemoveNoPermissionIndex(AbsCommonDetailActivity.this);
    }

    protected abstract void initChildView();

    /**
     * Builds the adapter, which also reads the stock list, so mStocks is only set from this point
     * on.
     */
    @Override
    protected final void initData() {
        mAdapter = createPagerAdapter();
        // Keeps one page on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);

        int count = mAdapter.getCount();
        mCount = count;
        // Clamps a restored or passed position to the page range; for example, an "arg" of 5 with
        // 3 stocks starts on page 0.
        mPosition = (mPosition >= count ? 0 : mPosition);
        // The helper is created here rather than in initView, which is why the lifecycle methods
        // check it for null.
        mPushHelper = new PushHelper("stock_detail");
        mPushHelper.onCreate();

        runOnUiThread(() -> {
            // With a single stock there is nothing to switch to, so the left/right arrows are
            // hidden.
            if (mStocks.size() <= 1) {
                mTitleHandler.hideLeftRightChangeIcon();
            }
            mViewPager.setCurrentItem(mPosition);
            // Called explicitly because ViewPager does not report a selection when the requested
            // page is already current, as page 0 is right after setAdapter.
            onPagerChanged(mPosition);
        });

        initChildData();
    }

    protected abstract void initChildData();

    /**
     * readDataByBundle must run first, because the adapter is built from mStocks and its size.
     */
    protected AbsCommonDetailAdapter createPagerAdapter() {
        readDataByBundle();
        return new AbsCommonDetailAdapter<BaseStock>(getSupportFragmentManager(), mStocks, mStocks.size()) {
            @Override
            protected Fragment createFragment(BaseStock baseStock, int position) {
                LogUtils.DEBUG.e("createFragment() position=" + position);
                // Each page's fragment comes from the subclass's createFragment, given the stock
                // at that position.
                return AbsCommonDetailActivity.this.createFragment(baseStock, position);
            }
        };
    }

    protected abstract BaseFragment createFragment(BaseStock stock, int position);

    /**
     * 获取当前显示股票对象
     */
    public BaseStock getCurrentItem() {
        // When the list is missing or mPosition is out of range, this falls back to a new empty
        // BaseStock, so callers always receive a non-null object.
        if (mStocks != null && mStocks.size() > mPosition && mPosition >= 0) {
            return mStocks.get(mPosition);
        }
        return new BaseStock();
    }

    /**
     * 判断当前的股票是否自选
     */
    protected boolean isOptionalAdded() {
        BaseStock stock = getCurrentItem();
        if (stock != null) {
            // Membership is checked by market id and code in the shared watchlist helper.
            return NewOptionalPresenter.Companion.getHelper().exist(stock.marketId, stock.code);
        }
        return false;
    }

    @Override
    protected final int getLayoutResource() {
        return R.layout.activity_market_abs_common_detail;
    }

    @Override
    protected void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        LogUtils.DEBUG.e(getClass().getSimpleName(),"我胡汉三又回来啦，赶紧恢复数据。");
        ArrayList<BaseStock> list = savedInstanceState.getParcelableArrayList("object");
        if (list == null) {
            // Falls back to a serializable list when no parcelable list was stored under "object".
            list = (ArrayList<BaseStock>) savedInstanceState.getSerializable("object");
        }
        // The restored list is parked in STOCKS_CACHE so that readDataByBundle picks it up just as
        // it would a list handed over by the launching screen.
        Constant.STOCKS_CACHE.set(list);
        mPosition = savedInstanceState.getInt("arg");
        mPageFrom = savedInstanceState.getString("from");
        mMethodType = savedInstanceState.getLong("method_type");
    }

    protected void readDataByBundle() {
        Bundle bundle = getIntent().getExtras();
        // The cached list is taken and the cache cleared in one step, so each hand-over is
        // consumed by a single page.
        List<BaseStock> dataList = Constant.STOCKS_CACHE.get();
        Constant.STOCKS_CACHE.set(null);
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("notify.object");
            // A signal-record notification opens one index stock on the buy/sell method page, and
            // the strategy type built from the record is passed on through METHOD_FIW_TL.
            if (parcelable instanceof FISignalRecord) {
                //指数信号提醒->跳转指数详情->买入卖出法
                FISignalRecord record = (FISignalRecord) parcelable;
                mPosition = 0;
                mPageFrom = "Methods";
                mMethodType = 629136L;

                dataList = new ArrayList<>(1);
                BaseStock stock = new BaseStock(record.market, record.code);
                dataList.add(stock);
                BSTitle type = SjStrategyPresenter.Companion.newType("", 629136L, record.indexType);
                type.klineCycleId = FeatureUtils.getKlineCycleIdBy(record.klineType);
                Constant.METHOD_FIW_TL.set(type);
            } else if (parcelable instanceof InvestData) {
                //智能投资->跳转智能投资详情->买入卖出法
                InvestData data = (InvestData) parcelable;
                // An investment notification does the same for its pool stock; the pool name and
                // id go into the strategy type, and the kline cycle is derived from -1.
                mPosition = 0;
                mPageFrom = "Methods";
                mMethodType = 629137L;

                dataList = new ArrayList<>(1);
                BaseStock stock = new BaseStock(data.getStockMarket(), data.getStockCode());
                dataList.add(stock);
                BSTitle type = SjStrategyPresenter.Companion.newType(data.getIndexPoolName(), 629137L, data.getIndexPoolId());
                type.klineCycleId = FeatureUtils.getKlineCycleIdBy(-1);
                Constant.METHOD_FIW_TL.set(type);
            } else {
                //非信号提醒跳转
                mPosition = bundle.getInt("arg", mPosition);
                mPageFrom = bundle.getString("from", mPageFrom);
                mMethodType = bundle.getLong("method_type");
            }

            // Passes the notification id, or -1 when the extras carry none, to
            // UIUtils.deleteNotificationChannel.
            int id = bundle.getInt("notify.id", -1);
            UIUtils.deleteNotificationChannel(this, id);
        }
        if (dataList == null) {
            dataList = new ArrayList<>(1);
        }

        // An empty list still gets one placeholder stock, so the adapter has a page and
        // getCurrentItem has an entry.
        if (dataList.size() == 0) {
            dataList.add(new BaseStock());
        }
        mStocks = dataList;
    }

    @Override
    public WrapData getWrapData(Class<?> clazz) {
        // Only StockDetailWrapData is served, carrying the method type and origin; a request for
        // any other class gets null.
        if (clazz == StockDetailWrapData.class) {
            return new StockDetailWrapData(mMethodType, mPageFrom);
        }
        return null;
    }

    @Override
    public void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onLeftIconClicked(View v) {
        // Moves one page back and wraps from the first page to the last; for example, with mCount
        // 3, position 0 becomes 2.
        mPosition = --mPosition < 0 ? mCount - 1 : mPosition;
        mViewPager.setCurrentItem(mPosition, true);
    }

    @Override
    public void onRightIconClicked(View v) {
        // Moves one page forward and wraps; for example, with mCount 3, position 2 becomes 0.
        mPosition = ++mPosition >= mCount ? 0 : mPosition;
        mViewPager.setCurrentItem(mPosition, true);
    }

    @Override
    public void onSearchClicked(View v) {
        SearchActivity.start(this);
    }

    @Override
    public void onOpenOtherAppClicked(View v) {
        // Opens Constant.whatsappLink in a browser only when it is non-empty.
        if (!TextUtils.isEmpty(Constant.whatsappLink)) {
            AppUtil.startBrowserActivity(mActivity, Constant.whatsappLink, null);
        }
    }

    /**
     * 页面变化回调
     *
     * @param position 所在的下标
     */
    protected void onPagerChanged(int position) {
        // If the adapter has no data for the position, the title is left unchanged and the bottom
        // menu is built for an empty placeholder stock.
        BaseStock mBaseStock = mAdapter.getItemData(position);
        if (mBaseStock != null) {
            String code = "";
            // Futures with a trade code show that code as the subtitle instead of the plain code;
            // empty values show "--".
            if (Stocks.isFutures(mBaseStock.marketId) && !TextUtils.isEmpty(mBaseStock.tradeCode)) {
                code = mBaseStock.tradeCode;
            } else {
                code = mBaseStock.code;
            }
            String name = mBaseStock.name;
            mTitleHandler.setTitle(TextUtils.isEmpty(name) ? "--" : name);
            mTitleHandler.setSubtitle(TextUtils.isEmpty(code) ? "--" : code);

            // Block markets hide the subtitle; every other market shows it.
            if (Stocks.isBlockMarket(mBaseStock.marketId)) {
                mTitleHandler.setSubtitleVisible(View.GONE);
            } else {
                mTitleHandler.setSubtitleVisible(View.VISIBLE);
            }

            //横向滑动判断是否交易时间内，是否刷新界面
            CleanTimer.getInstance().setMarketId(mBaseStock.marketId, mBaseStock.tradeTimeId);
        }

        runOnUiThread(() -> {
            if (mAdapter != null) {
                // Lets the adapter switch its visible fragment to the new position.
                mAdapter.showFragment(position);
            }
        });

        //更新自选状态
        updateOptionalState();
        //请求其它市场的底部产品菜单
        updateBottomMenuState(null == mBaseStock ? new BaseStock() : mBaseStock);
    }

    private void initPush(BaseStock stock) {
        if (mPushHelper != null) {
            WebSocketContract.PushParameter pushParameter = new WebSocketContract.PushParameter(
                    getStocksForPush(stock),
                    this
            );
            // Replaces any earlier subscription with one for this stock, with the activity
            // receiving the pushes.
            mPushHelper.clearAndRegister(pushParameter);
        }
        LogUtils.DEBUG.d("AbsCommonDetail", "启动推送，stock>>" + stock);
    }

    private List<SimpleStock> getStocksForPush(BaseStock stock) {
        List<SimpleStock> stocks = new ArrayList<>(1);

        SimpleStock simpleStock = stock.getSimpleStock();
        // Picks the push type by market, and the first matching branch wins. A market that matches
        // none keeps whatever type getSimpleStock set.
        if (Stocks.isIndex(stock.marketId) || Stocks.isBlockMarket(stock.marketId)) {
            simpleStock.pushType = 1;
        } else if (Stocks.isHSMarket(stock.marketId)) {
            simpleStock.pushType = 3;
        } else if (Stocks.isHKStock(stock.marketId)) {
            simpleStock.pushType = 7;
        } else if (Stocks.isFutures(stock.marketId) || Stocks.isHKStockIndexFutures(stock.marketId)) {
            simpleStock.pushType = 3;
        }

        // Sets the request language from ThemeUtil.getLanguageForRequest before the stock is
        // added.
        simpleStock.language = ThemeUtil.getLanguageForRequest(this);
        stocks.add(simpleStock);

        return stocks;
    }

    private void updateBottomMenuState(BaseStock stock) {
        int marketId = stock.marketId;
        SimpleStock simpleStock = stock.getSimpleStock();
        // The underlying-stock button and the derivative entry start hidden, and are shown again
        // only once data confirms them.
        mItemView5.setVisibility(View.GONE);
        mItemLayout4.setVisibility(View.GONE);

        // For an HK derivative, a cached underlying stock shows item5 at once; otherwise a lookup
        // is started and the button waits for its result.
        if (Stocks.isHKDerivative(marketId)) { //港股衍生品
            synchronized (mSourceStockMap) {
                BaseStock source = mSourceStockMap.get(stock.getKey());
                if (source == null) { //请求衍生品对应的原生品
                    requestSourceStockByDerivative(simpleStock);
                } else {
                    mItemView5.setVisibility(View.VISIBLE);
                }
            }
            LogUtils.DEBUG.i("AbsCommonDetail", "当前商品是香港衍生品");
        }

        // HK stocks and indexes first let the subclass adjust the menu. They then either reuse the
        // cached warrant/option state or start both the warrant/option lookup and the futures
        // lookup, which merge into the same map entry.
        if (Stocks.isHKStockOnly(marketId) //港股或港股指数
                || Stocks.isHKIndex(marketId)) {
            updateHKStockBottomMenuState(stock);

            WarrantOptionState optionState = mWarrantOptionStateMap.get(stock.getKey());
            if (null == optionState) {
                requestRelativeWarrantOption(simpleStock); //请求牛熊证、窝轮、期权
                requestRelativeSymbolForFutures(simpleStock); //请求期货
            } else {
                handleRelativeWarrantOption(stock.getKey(), optionState);
            }

        } else {
            // Every other market shows the bottom layout with its first three items.
            mItemLayout.setVisibility(View.VISIBLE);
            mItemView0.setVisibility(View.VISIBLE);
            mItemView1.setVisibility(View.VISIBLE);
            mItemView2.setVisibility(View.VISIBLE);
        }

    }

    private void requestRelativeWarrantOption(SimpleStock simpleStock) {
        // The key is captured at request time, so results land under the stock that asked even if
        // the user has swiped on since.
        String key = simpleStock.getKey();

        UpdatableAdapter<RelativeWarrantOption> updatableAdapter = new UpdatableAdapter<RelativeWarrantOption>() {
            @Override
            public void onUpdateDataList(List<RelativeWarrantOption> list, int topic, String requestId) {
                //处理相应的逻辑，控制底部菜单，显示相应的子菜单
                synchronized (mWarrantOptionStateMap) {
                    // Each returned record is merged into the key's state, which is created on
                    // first use. handleRelativeWarrantOption then runs inside the map lock on the
                    // callback's thread; there is no post to the UI thread here.
                    if (null != list && list.size() > 0) {
                        WarrantOptionState optionState = mWarrantOptionStateMap.get(key);
                        if (optionState == null) {
                            optionState = new WarrantOptionState();
                            mWarrantOptionStateMap.put(key, optionState);
                        }

                        for (RelativeWarrantOption option : list) {
                            optionState.copy(option);
                        }

                        handleRelativeWarrantOption(key, optionState);
                        LogUtils.DEBUG.d("AbsCommon", key + "有窝轮或牛熊衍生品");
                    } else {
                        // With no records the handler still runs, with the cached state or null,
                        // so subclasses can settle the menu either way.
                        handleRelativeWarrantOption(key, mWarrantOptionStateMap.get(key));
                    }
                }
            }

            @Override
            public void onUpdateEmptyList(String requestId) {
                synchronized (mWarrantOptionStateMap) {
                    handleRelativeWarrantOption(key, mWarrantOptionStateMap.get(key));
                }
                LogUtils.DEBUG.d("AbsCommon", key + "判断窝轮或牛熊衍生品接口失败empty");
            }

            @Override
            public void onUpdateError(int code, String requestId) {
                synchronized (mWarrantOptionStateMap) {
                    handleRelativeWarrantOption(key, mWarrantOptionStateMap.get(key));
                }
                LogUtils.DEBUG.d("AbsCommon", key + "判断窝轮或牛熊衍生品接口失败err");
            }
        };
        // The lookup runs through ThreadUtils.requestSync with a fresh QuotationPresenter, and
        // only the stock code is sent.
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestRelativeWarrantOption(simpleStock.code, updatableAdapter));
    }

    private void requestRelativeSymbolForFutures(SimpleStock simpleStock) {
        String key = simpleStock.getKey();

        UpdatableAdapter<RelativeWarrantOption> updatableAdapter = new UpdatableAdapter<RelativeWarrantOption>() {
            @Override
            public void onUpdateDataList(List<RelativeWarrantOption> list, int topic, String requestId) {
                synchronized (mWarrantOptionStateMap) {
                    WarrantOptionState optionState = mWarrantOptionStateMap.get(key);
                    if (optionState == null) {
                        optionState = new WarrantOptionState();
                    }
                    // Only the first record of the result is merged. The state is stored
                    // afterwards, so a new entry is created on first use and is shared with the
                    // warrant/option lookup.
                    optionState.copy(list.get(0));

                    mWarrantOptionStateMap.put(key, optionState);
                    handleRelativeWarrantOption(key, optionState);
                    LogUtils.DEBUG.d("AbsCommon", simpleStock.getKey() + "有期货衍生品");
                }
            }

            @Override
            public void onUpdateEmptyList(String requestId) {
                synchronized (mWarrantOptionStateMap) {
                    handleRelativeWarrantOption(key, mWarrantOptionStateMap.get(key));
                }
                LogUtils.DEBUG.d("AbsCommon", key + "判断期货衍生品接口失败empty");
            }

            @Override
            public void onUpdateError(int code, String requestId) {
                synchronized (mWarrantOptionStateMap) {
                    handleRelativeWarrantOption(key, mWarrantOptionStateMap.get(key));
                }
                LogUtils.DEBUG.d("AbsCommon", key + "判断期货衍生品接口失败err");
            }
        };
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestRelativeSymbolForFutures(simpleStock, updatableAdapter));
    }

    private void requestSourceStockByDerivative(SimpleStock simpleStock) {
        UpdatableAdapter<OtherStock> updatableAdapter = new UpdatableAdapter<OtherStock>() {
            @Override
            public void onUpdateDataList(List<OtherStock> list, int topic, String requestId) {
                synchronized (mSourceStockMap) {
                    // The first record is taken as the underlying stock and cached as a BaseStock
                    // under the derivative's key before the UI is told.
                    OtherStock other = list.get(0);
                    mSourceStockMap.put(simpleStock.getKey(), new BaseStock(other.market, other.code));
                    runOnUiThread(() -> handleSourceStockByDerivative(simpleStock.getKey(), other));
                }
            }

            @Override
            public void onUpdateEmptyList(String requestId) {
                // Empty and failed lookups report null and cache nothing, so the next page change
                // tries again.
                runOnUiThread(() -> handleSourceStockByDerivative(simpleStock.getKey(), null));
            }

            @Override
            public void onUpdateError(int code, String requestId) {
                runOnUiThread(() -> handleSourceStockByDerivative(simpleStock.getKey(), null));
            }
        };
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestSourceStockByDerivative(simpleStock, updatableAdapter));
    }

    /**
     * 港股需要处理的逻辑
     */
    protected void updateHKStockBottomMenuState(BaseStock stock) {
        // Default HK handling shows the bottom layout but hides item0; subclasses may override it.
        mItemLayout.setVisibility(View.VISIBLE);
        mItemView0.setVisibility(View.GONE);
    }

    /**
     * 更新自选状态
     */
    protected void updateOptionalState() {
        // The icon follows watchlist membership: the remove icon when the current stock is already
        // in the watchlist, the add icon otherwise.
        Drawable draw = UIUtils.getDrawableByAttr(this, isOptionalAdded() ? R.attr.optional_remove_stock_iv : R.attr.optional_add_stock_iv);
        mItemView1.setCompoundDrawablesRelativeWithIntrinsicBounds(draw, null, null, null);
    }

    @Override
    public void notifyMenuChanged(boolean isOrderVisible) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delay_quote_id) {
            onDelayQuoteClicked(v);
        } else if (id == R.id.item0_id) {
            // item0 toggles the buy/sell panel before reporting the click.
            showOrHideOrderBSLayout(mOrderBSLayout.getVisibility() == View.GONE);
            onBottomMenuClicked(v, BOTTOM_INDEX_FIRST);
        } else if (id == R.id.item1_id) { //自选
            onBottomMenuClicked(v, BOTTOM_INDEX_0);
        } else if (id == R.id.item2_id) {
            onBottomMenuClicked(v, BOTTOM_INDEX_1);
        } else if (id == R.id.item3_id) {
            onBottomMenuClicked(v, BOTTOM_INDEX_2);
        } else if (id == R.id.item6_id) {
            onBottomMenuClicked(v, BOTTOM_INDEX_3);
        } else if (id == R.id.item4_id) { //衍生品
            clickDerivativeButton();
        } else if (id == R.id.item5_id) { //原生品
            // item5 opens the detail page for a copy of the cached underlying stock; nothing
            // happens until the lookup has filled the cache.
            synchronized (mSourceStockMap) {
                String key = getCurrentItem().getKey();
                BaseStock source = mSourceStockMap.get(key);
                if (source != null) {
                    StockDetailActivity.start(mActivity, BaseStock.newCopy(source));
                }
            }
        } else if (id == R.id.search_layout_id) {
            onSearchClicked(v);
        } else if (id == R.id.order_buy) {
            // In this class, buy and sell only close the panel.
            showOrHideOrderBSLayout(false);
        } else if (id == R.id.order_sell) {
            showOrHideOrderBSLayout(false);
        }
    }

    private void clickDerivativeButton() {
        // The popup appears only when getDerivativeArray finds at least one allowed category. A
        // selected entry is matched by its localized label, so the labels here and in
        // getDerivativeArray must come from the same string resources.
        String[] childStrings = getDerivativeArray();
        if (childStrings != null) {
            new DerivativePopupWindow(mActivity).show(mItemLayout4, childStrings, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View itemView, String content) {
                    if (UIUtils.getString(mActivity, R.string.option).equals(content)) {
                        HKOptionActivity.start(mActivity, getCurrentItem());
                        // Each entry opens its list for the current stock, then reports
                        // BOTTOM_OPTION, BOTTOM_WARRANT or BOTTOM_FUTURES respectively.
                        onBottomMenuClicked(itemView, BOTTOM_OPTION);
                    } else if (UIUtils.getString(mActivity, R.string.warrant_only).equals(content)) {
                        BaseStock curStock = getCurrentItem();
                        WarrantActivity.start(mActivity, curStock);
                        onBottomMenuClicked(itemView, BOTTOM_WARRANT);
                    } else if (UIUtils.getString(mActivity, R.string.futures).equals(content)) {
                        RelativeFuturesSymbolListActivity.start(mActivity, getCurrentItem().getSimpleStock());
                        onBottomMenuClicked(itemView, BOTTOM_FUTURES);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
        }
    }

    protected abstract void onBottomMenuClicked(View view, int index);

    protected abstract void onDelayQuoteClicked(View view);

    /**
     * Hook called after each warrant/option/futures lookup or cache hit; the state may be null
     * when nothing is known for the key.
     */
    protected void handleRelativeWarrantOption(String key, WarrantOptionState optionState) {
    }

    /**
     * Hook called on the UI thread with the underlying stock, or with null after an empty or
     * failed lookup.
     */
    protected void handleSourceStockByDerivative(String key, OtherStock otherStock) {
    }

    protected void showOrHideOrderBSLayout(boolean isShow) {
        if (mOrderBSLayout != null) {
            mOrderBSLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 处理自选
     */
    protected void doOptionals() {
        // Guests are sent to login instead of changing the watchlist.
        if (AccountUtil.isGuest(this)) {
            LoginActivity.startActivity(this);
            return;
        }
        // The watchlist button stays disabled until the request answers, so repeated taps are
        // ignored meanwhile.
        setOptionalEnabled(false);
        final BaseStock stock = getCurrentItem();
        if (isOptionalAdded()) {
            //从自选中移除
            new NewOptionalPresenter(AccountUtil.getSessionCode(this), new SimpleNewOptionalContract() {
                @Override
                public void onDeleteStock(int requestTopic, List<? extends SimpleStock> simpleStocks, int retCode, String errMsg) {
                    // Only retCode 0 counts as success, and only then is the icon refreshed; the
                    // button is re-enabled in both cases.
                    if (retCode == 0) {
                        runOnUiThread(() -> {
                            setOptionalEnabled(true);
                            updateOptionalState();
                            CommonUtils.toast(BUtils.getApp(), R.string.optional_delete_success);
                        });
                    } else {
                        runOnUiThread(() -> {
                            setOptionalEnabled(true);
                            CommonUtils.toast(BUtils.getApp(), R.string.optional_delete_failed);
                        });
                    }
                }
            }).deleteStock(0, stock.getSimpleStock());
        } else {
            // The add path re-enables the button and refreshes the icon on any reply, whatever
            // code it carries.
            NewOptionalPresenter.Companion.getHelper().addOptionalDialog(this, stock.marketId, stock.code, 0, (code, msg) -> {
                runOnUiThread(() -> {
                    setOptionalEnabled(true);
                    updateOptionalState();
                });
            });
        }
    }

    /**
     * 自选是否使能
     */
    protected void setOptionalEnabled(boolean enabled) {
        mItemView1.setEnabled(enabled);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPushHelper != null) {
            mPushHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        // The local receiver is dropped while the page is stopped. Watchlist changes made
        // elsewhere meanwhile still show up, because onResume reruns onPagerChanged, which
        // refreshes the icon.
        if (mRegister != null && mRegister.isRegistered()) {
            mRegister.unregisterLocal();
        }

        if (mPushHelper != null) {
            mPushHelper.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stock hand-over cache and the per-stock derivative state, then releases all
        // three receivers and the push helper.
        Constant.STOCKS_CACHE.set(null);
        //清空缓存
        mWarrantOptionStateMap.clear();

        mRegister.unregisterLocal();
        mScreenRegister.unregister();
        AppUtil.unregisterLocalBroadcast(this, mCleanReceiver);

        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    @Override
    public void onTickListPush(List<TickPush> ticks, int topic) {
        WebSocketContract.Push push = getPush();
        if (push != null) {
            push.onTickListPush(ticks, topic);
        }
    }

    @Override
    public void onQuoteListPush(List<Symbol> symbols, int topic) {
        WebSocketContract.Push push = getPush();
        if (push != null) {
            push.onQuoteListPush(symbols, topic);
        }
    }

    @Override
    public void onBrokerSetPush(BrokerSet brokerSet) {
        WebSocketContract.Push push = getPush();
        if (push != null) {
            push.onBrokerSetPush(brokerSet);
        }
    }

    @Override
    public void onServerTimePush(String time) {
        WebSocketContract.Push push = getPush();
        if (push != null) {
            push.onServerTimePush(time);
        }
    }

    /**
     * Each push method forwards through this lookup to the fragment on the pager's current item,
     * if that fragment implements WebSocketContract.Push; otherwise the push is dropped.
     */
    private WebSocketContract.Push getPush() {
        if (mAdapter != null && mViewPager != null) {
            int pos = mViewPager.getCurrentItem();
            Fragment mFragment = mAdapter.getFragment(pos);
            if (mFragment instanceof WebSocketContract.Push) {
                return (WebSocketContract.Push) mFragment;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.STOCKS_CACHE.set(null);
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
        // After a pause the current page is applied again, refreshing the title, watchlist icon,
        // bottom menu and CleanTimer. Constant is also flagged that this resume follows a pause.
        if (isPause) {
            isPause = false;
            Constant.setActivityResumeAfterPause(true);
            onPagerChanged(mPosition);
        }
        if (isStop) {
            isStop = false;
            // Restores the local receiver that onStop dropped.
            if (mRegister != null && !mRegister.isRegistered()) {
                mRegister.registerLocal();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
    }

    @Override
    public void setCleanable(CleanContract.Cleanable cleanable) {
        // The cleanable is handed to the clean-data receiver; a call made before initView has
        // created that receiver is ignored.
        if (mCleanReceiver != null) {
            mCleanReceiver.setCleanable(cleanable);
        }
    }

    /**
     * Price and change pushes go straight to the title bar.
     */
    @Override
    public void onChangePctTriggered(String price, String changePct, int ruleType) {
        if (null != mTitleHandler) {
            mTitleHandler.handlePriceAndChangePct(price, changePct, ruleType);
        }
    }

    @Override
    public void onStockCodeTriggered(String code) {
        if (null != mTitleHandler) {
            mTitleHandler.handleStockCode(code);
        }
    }

    @Override
    public void onPushTriggered(Symbol symbol) {
        // Re-subscribes the current stock to pushes when SubscribeUtils.needQuote allows its
        // market.
        BaseStock currentBaseStockItem = getCurrentItem();
        if (currentBaseStockItem != null
                && SubscribeUtils.needQuote(this, currentBaseStockItem.marketId)) {
            initPush(currentBaseStockItem);
        }

        // If the title is still "--" or empty and the symbol matches the current stock, the stock
        // takes over the symbol's data and the title shows its converted name.
        String title = mTitleHandler.getTitle();
        if ((TextUtils.equals("--", title) || TextUtils.isEmpty(title))
                && currentBaseStockItem != null
                && currentBaseStockItem.isSameAs(symbol)) {
            currentBaseStockItem.copy(symbol);
            mTitleHandler.setTitle(TransferUtils.transferName(this, symbol));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.DEBUG.e(getClass().getSimpleName(),"我要崩溃啦，请拯救我的数据！");
        // The list is copied into an ArrayList for putParcelableArrayList, and is stored with the
        // position and origin under the keys that readSavedInstanceState reads.
        ArrayList<BaseStock> data = new ArrayList<>(mStocks.size());
        data.addAll(mStocks);
        outState.putInt("arg", mPosition);
        outState.putString("from", mPageFrom);
        outState.putParcelableArrayList("object", data);
    }

    private String[] getDerivativeArray() {
        String[] ret = null;
        BaseStock stock = getCurrentItem();
        if (stock != null) {
            // Builds labels in the order futures, option, warrant, each only when its category is
            // flagged and has related symbols. For example, an option with symbols plus a turbine
            // without warrant symbols gives just the option label.
            WarrantOptionState state = mWarrantOptionStateMap.get(stock.getKey());
            if (state != null) {
                List<String> allowedSymbolType = new ArrayList<>(3);
                if (state.isFutures() && state.hasFutureSymbol()) {
                    allowedSymbolType.add(UIUtils.getString(mActivity, R.string.futures));
                }

                if (state.isOption() && state.hasOptionRelativeSymbol()) {
                    allowedSymbolType.add(UIUtils.getString(mActivity, R.string.option));
                }

                if ((state.isTurbine() || state.isUshikuma()) && state.hasWarrantRelativeSymbol()) {
                    allowedSymbolType.add(UIUtils.getString(mActivity, R.string.warrant_only));
                }

                int size = allowedSymbolType.size();
                // Returns null rather than an empty array when no state is cached or no category
                // qualifies.
                if (size > 0) {
                    ret = allowedSymbolType.toArray(new String[size]);
                }
            }
        }

        return ret;
    }

    /**
     * The screen receiver calls onScreenOn and onScreenOff; both are empty by default.
     */
    protected void onScreenOn() {

    }

    protected void onScreenOff() {

    }

    /**
     * Merged flags from the related warrant, option and futures records of one stock; the
     * package-private constructor limits creation to this package.
     */
    public static final class WarrantOptionState {
        private boolean hasWarrantRelativeSymbol = false;
        private boolean hasOptionRelativeSymbol = false;
        private boolean hasFutureSymbol = false;

        private boolean isOption = false;
        private boolean isTurbine = false;
        private boolean isUshikuma = false;
        private boolean isFutures = false;

        WarrantOptionState() {
        }

        /**
         * Each record counts only for the first category it matches. Options and futures set their
         * flag and overwrite their related-symbol flag with the latest record, while turbine,
         * ushikuma and the warrant related-symbol flag accumulate with OR. For example, a turbine
         * record with symbols followed by an ushikuma record without them leaves
         * hasWarrantRelativeSymbol true.
         */
        public void copy(RelativeWarrantOption option) {
            if (option.isOption()) {
                isOption = true;
                hasOptionRelativeSymbol = option.hasRelativeSymbol();
            } else if (option.isTurbine() || option.isUshikuma()) {
                isTurbine |= option.isTurbine();
                isUshikuma |= option.isUshikuma();
                hasWarrantRelativeSymbol |= option.hasRelativeSymbol();
            } else if (option.isFutures()) {
                isFutures = true;
                hasFutureSymbol = option.hasRelativeSymbol();
            }
        }

        public boolean hasWarrantRelativeSymbol() {
            return hasWarrantRelativeSymbol;
        }

        public boolean hasOptionRelativeSymbol() {
            return hasOptionRelativeSymbol;
        }

        public boolean hasFutureSymbol() {
            return hasFutureSymbol;
        }

        public boolean isOption() {
            return isOption;
        }

        public boolean isTurbine() {
            return isTurbine;
        }

        public boolean isUshikuma() {
            return isUshikuma;
        }

        public boolean isFutures() {
            return isFutures;
        }
    }
}
