/*
 * Opens and runs the stock detail screen, one pager page per stock. The static start overloads
 * build a list of BaseStock, store it in Constant.STOCKS_CACHE and post an Intent carrying the
 * selected index ("arg") and the entry source ("from") to the main thread. Once running, the
 * activity labels the bottom menu and builds a fragment for each stock. It refreshes the
 * delay-quote banner and the teletext button whenever the page changes. Derivative and warrant
 * results arrive through overridden callbacks, which act only if their key matches the current
 * stock. The activity also owns a background HandlerThreadHelper, exposed through the
 * HandlerThreadCreator methods and stopped in onDestroy.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.chart.fragment.AbstractChartFragment;
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.fragment.npage.AbsPagerFragment;
import com.cyvivio.app.main.market.fragment.page.StockPagerFragment;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.hkstock.teletext.activity.TeletextActivity;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.FragmentFactory;
import com.cyvivio.app.main.market.util.Intercept;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.HashCodeHelper;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.AppManager;
import com.velvono.common.HandlerThreadCreator;
import com.velvono.common.HandlerThreadHelper;
import com.velvono.common.IStock;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.zscf.api.ndk.TechIndexLibHelper;

import java.util.ArrayList;
import java.util.List;

public class StockDetailActivity extends AbsCommonDetailActivity implements AbstractChartFragment.OnChildInvokeListener, HandlerThreadCreator, Intercept {
    /**
     * Static, so every instance shares one helper; getHashCodeHelperWrap returns it.
     */
    private static final HashCodeHelper mHashCodeHelper = new HashCodeHelper(3);

    public static final String TAG = "StockDetailActivity";

    /**
     * Stays null until initChildView runs. Before then, the HandlerThreadCreator methods fall back
     * to null handlers, the main looper, or thread id -1.
     */
    private HandlerThreadHelper mCyvivioIndexHelper = null;

    /**
     * Set when the landscape screen is opened. onResume clears it and reapplies the language
     * config only after returning from that screen.
     */
    private  boolean isGotoLandsActivity = false;

    /**
     * The index is relative to the sublist that getParameters copies, which starts at first. For
     * example, first=5 and position=8 gives a list beginning at adapter item 5, so arg=3. A
     * negative first counts as 0, so arg equals position.
     */
    public static void start(Context context, AdapterView<?> listView, int first, int last, int position, String from) {
        List<BaseStock> stocks = getParameters(listView, first, last, position, false);
        int arg = position - Math.max(first, 0);
        start(context, new Bundle(), stocks, arg, from);
    }

    public static void startOneOnly(Context context, AdapterView<?> listView, int position, String from) {
        List<BaseStock> stocks = getParameters(listView, 0, 0, position, true);
        // With oneOnly the list holds a single stock, so the index is always 0.
        int arg = 0;
        start(context, new Bundle(), stocks, arg, from);
    }

    public static void start(Context context, BaseStock stock) {
        List<BaseStock> list = new ArrayList<>(1);
        list.add(stock);
        int arg = 0;
        start(context, new Bundle(), list, arg, null);
    }

    public static void start(Context context, BaseStock stock, String from) {
        List<BaseStock> list = new ArrayList<>(1);
        list.add(stock);
        int arg = 0;
        start(context, new Bundle(), list, arg, from);
    }

    public static void start(Context context, Bundle bundle, List<BaseStock> list, int index, String from) {
        // Posting to the main looper lets callers use this from any thread. The cache write and
        // startActivity both run later on the main thread.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    Bundle args = bundle;
                    // The stock list travels through this shared cache, not the Intent, so a later
                    // start call replaces it before the screen reads it.
                    Constant.STOCKS_CACHE.set(list);

                    // Callers may pass a null bundle. A fresh one is made so that "arg" and "from"
                    // can always be added.
                    if (args == null) {
                        args = new Bundle();
                    }

                    Intent intent = new Intent(context, StockDetailActivity.class);
                    args.putInt("arg", index);
                    args.putString("from", from);
                    intent.putExtras(args);
                    context.startActivity(intent);
                });
    }

    public static void start(Context context, FISignalRecord record) {
        // Only the record's market and code form the stock. The whole record rides along as the
        // "notify.object" parcelable.
        start(context, record, new BaseStock(record.market, record.code));
    }

    public static void start(Context context, Parcelable record, BaseStock stock) {
        List<BaseStock> list = new ArrayList<>(1);
        list.add(stock);

        Bundle bundle = new Bundle();
        bundle.putParcelable("notify.object", record);
        int arg = 0;
        // The source is an empty string here, not null as in the single-stock overload.
        start(context, bundle, list, arg, "");
    }

    /**
     * 打开指标详情
     *
     * @param context
     * @param stock
     * @param type    需要设置默认选中的指标
     */
    public static void startMethod(Context context, BaseStock stock, long type) {
        //传递的股票参数为空时，把自选列表第一条股票传递过去
        if (stock == null) {
            SimpleStock simpleStock = NewOptionalPresenter.Companion.getHelper().findFirstStock();
            // With no stock given and an empty optional list, the screen falls back to
            // StockType.HK_00001, so it always has one stock to show.
            if (simpleStock == null) {
                stock = new BaseStock(StockType.HK_00001);
            } else {
                stock = new BaseStock(simpleStock);
            }
        }

        List<BaseStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        Bundle bundle = new Bundle();
        // The "Methods" source set below changes behaviour elsewhere: createFragment skips
        // StockPagerFragment, search opens the method search, and a type-7 message event closes
        // the screen.
        bundle.putLong("method_type", type);
        start(context, bundle, stocks, 0, "Methods");
    }

    public static void startMethod(Context context, BaseStock stock) {
        startMethod(context, stock, 0);
    }

    /**
     * Copies adapter items into BaseStocks over a half-open range [first, pager). With oneOnly,
     * the range is just position. If first<0 or last<=0, the range is the whole adapter. Otherwise
     * first is clamped to [0,size], last to size, and the end is max(first,last). For example,
     * size=10, first=3, last=20 copies items 3 to 9. Items of no listed type are skipped, so the
     * result can be shorter than the range.
     */
    private static List<BaseStock> getParameters(AdapterView<?> gridView, int first, int last, int position, boolean oneOnly) {
        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        int size = adapter.getCount();
        int pager;
        if (oneOnly) {
            first = position;
            pager = first + 1;
        } else if (first < 0 || last <= 0) {
            first = 0;
            pager = size;
        } else {
            first = Math.min(size, Math.max(first, 0));
            last = Math.min(last, size);
            pager = Math.max(first, last);
        }

        // The capacity is never negative: each branch leaves pager >= first.
        List<BaseStock> list = new ArrayList<>(pager - first);
        // The i < size bound also covers oneOnly with a position past the end, which yields an
        // empty list.
        for (int i = first; i < pager && i < size; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Symbol) {
                Symbol symbol = (Symbol) item;
                BaseStock stock = new BaseStock();
                stock.copyOnly(symbol);
                list.add(stock);
            } else if (item instanceof BaseStock) {
                list.add((BaseStock) item);
            } else if (item instanceof HotStock) {
                list.add(((HotStock) item).getBaseStockForBlock());
            } else if (item instanceof AHADRStock) {
                AHADRStock stock = (AHADRStock) item;
                BaseStock baseStock = new BaseStock();
                // For an AH pair, the second stock is used when the pair is flagged isAH,
                // otherwise the first.
                baseStock.copyOnly(stock.mAHStock.isAH ? stock.mSecondStock : stock.mFirstStock);
                list.add(baseStock);
            } else if (item instanceof Warrant) {
                BaseStock stock = new BaseStock();
                stock.copy((Warrant) item, gridView.getContext());
                list.add(stock);
            } else if (item instanceof AbnormalFundData) {
                BaseStock stock = new BaseStock();
                stock.copy((AbnormalFundData) item);
                list.add(stock);
            } else if (item instanceof IStock) {
                IStock s = (IStock) item;
                list.add(new BaseStock(s.getIStockMarket(), s.getIStockCode()));
            }
        }
        return list;
    }

    @Override
    public HashCodeHelper getHashCodeHelperWrap() {
        return mHashCodeHelper;
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();

        //指标库未加载时加载一次
        if(!TechIndexLibHelper.isLoadOk()) {
            LogUtils.DEBUG.d(TAG, "我要准备加载指标库啦，千万别崩溃!");
            long time = System.currentTimeMillis();
            TechIndexLibHelper.load(StockDetailActivity.this);
            time = System.currentTimeMillis() - time;
            LogUtils.DEBUG.d(TAG, "加载指标库消耗时间：" + time + "ms");
        }
    }

    @Override
    protected void initChildView() {
        mItemView0.setText(R.string.trade_order);
        mItemView1.setText(R.string.optional);
        mItemView2.setText(R.string.warning);
        mItemView6.setText(R.string.diagnosis);
        mItemView3.setText(R.string.teletext);
        // The thread helper is created here, so HandlerThreadCreator calls made before
        // initChildView see it as null.
        mCyvivioIndexHelper = new HandlerThreadHelper("CyvivioIndex.HandlerThread.Portrait");

        //专门给下单设置按钮高亮的背景色值
        mItemView0.setBackgroundColor(
                BUtils.getColorByAttr(this, R.attr.market_stock_detail_menu_text_order_bg)
        );
        mItemView0.setTextColor(
                BUtils.getColorByAttr(this, R.attr.market_stock_detail_menu_text_order_text)
        );
    }

    @Override
    protected void updateHKStockBottomMenuState(BaseStock stock) {
        super.updateHKStockBottomMenuState(stock);

        // For HK stocks, optional and warning stay visible, while the derivative layout and item 5
        // start hidden. handleRelativeWarrantOption and handleSourceStockByDerivative may show
        // them again once their data arrives.
        mItemView1.setVisibility(View.VISIBLE);
        mItemView2.setVisibility(View.VISIBLE);
        mItemLayout4.setVisibility(View.GONE);
        mItemView5.setVisibility(View.GONE);

        //显示 电传按钮
        checkMarketHasTeletextButton(stock.marketId);
    }

    @Override
    protected void handleRelativeWarrantOption(String key, WarrantOptionState state) {
        BaseStock currentItem = getCurrentItem();
        // Results for a stock other than the current page are dropped, because the user may have
        // moved on since the request was made.
        if (state != null && TextUtils.equals(currentItem.getKey(), key)) {
            // The visibility change is posted to the UI thread, so this callback may arrive on any
            // thread.
            runOnUiThread(() -> {

                if (state.hasFutureSymbol() || state.hasOptionRelativeSymbol() || state.hasWarrantRelativeSymbol()) {
                    mItemLayout4.setVisibility(View.VISIBLE);
                    mItemView4.setVisibility(View.VISIBLE);
                    LogUtils.DEBUG.d(TAG, "展示衍生品底部按钮");
                } else {
                    mItemLayout4.setVisibility(View.GONE);
                    LogUtils.DEBUG.d(TAG, "不展示衍生品底部按钮");
                }
            });
        }
    }

    @Override
    protected void initChildData() {
        updateOptionalState();
        checkDelayQuoteServer();
        //显示 电传按钮
        checkMarketHasTeletextButton(getCurrentItem().marketId);
        //禁止左右滑动切换
        mViewPager.setCanLeftRightScroll(false);
    }

    /**
     * 是否显示 电传按钮
     * @param marketId
     */
    private void checkMarketHasTeletextButton(int marketId) {
        // The teletext button shows only for HK-only or warrant markets and is hidden for all
        // others.
        if (Stocks.isHKStockOnly(marketId) || Stocks.isWarrant(marketId)) {
            mItemView3.setVisibility(View.VISIBLE);
        } else {
            mItemView3.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseFragment createFragment(BaseStock stock, int position) {
        Bundle bundle = new Bundle();
        // "what" is true only for the fragment at the position the screen opened on.
        boolean what = position == mPosition;
        bundle.putBoolean("what", what);
        bundle.putString("from", mPageFrom);

        try {
            //港股且不是指标入口时，创建 StockPagerFragment
            boolean hkStock = Stocks.isHKStockOnly(stock.marketId);
            if (hkStock && !TextUtils.equals(mPageFrom, "Methods")) {
                StockPagerFragment fragment = new StockPagerFragment();
                fragment.setArguments(bundle);
                return fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentFactory factory = new FragmentFactory();
        AbsPagerFragment fragment = factory.createPagerFragment(stock);
        // Only fragments from the factory get the title handler; the StockPagerFragment path skips
        // this call.
        fragment.setTitleHandler(mTitleHandler);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    protected void onDelayQuoteClicked(View v) {
        // Guests are sent to login first; signed-in users get the subscription dialog.
        if (AccountUtil.isGuest(mActivity)) {
            LoginActivity.startActivity(mActivity);
        } else {
            AppUtil.showSubscribeDialog(mActivity, v);
        }
    }

    @Override
    protected void onBottomMenuClicked(View v, int tag) {
        // Tags 0 to 3 map to optional, warning, teletext and diagnosis. Any other tag does
        // nothing.
        if (tag == 0) {
            // 自选
            doOptionals();
        } else if (tag == 1) {
            // 预警
            WAdditionActivity.start(this, getCurrentItem());
        } else if (tag == 2) {
            // 电传
            StatisticsPresenter.statisticsBehavior(this, R.string.stat_teletext);
            // Guests and level-2 subscribers open teletext for the current stock. Other signed-in
            // users see the subscription dialog.
            if (AccountUtil.isGuest(this) || SubscribeUtils.isLevel2(this)) {
                BaseStock stock = getCurrentItem();
                List<BaseStock> list = new ArrayList<>(1);
                list.add(stock);
                TeletextActivity.start(this, list ,0);
            } else {
                AppUtil.showSubscribeDialog(this, v);
            }
        } else if (tag == 3) {
            // 诊股
            if (SubscribeUtils.getFunPermission(this, "AIzg") == 0) {
                SubscribeUtils.showSubscribeDialog(this, v);
            } else {
                // The stock's code, market id and name are appended as query parameters to the H5
                // URL configured under "stockInspec".
                String inspectUrl = AppManager.INSTANCE.getH5Url("stockInspec") + "&code=" + getCurrentItem().code + "&market=" + getCurrentItem().marketId+"&name="+getCurrentItem().name;
                WebActivity.startWebActivity(this, inspectUrl, getString(R.string.home_menu_ai));

            }
        }
    }

    @Override
    protected void onPagerChanged(int index) {
        super.onPagerChanged(index);
        // A new page may hold a stock from another market, so the delay banner and teletext button
        // are worked out again.
        checkDelayQuoteServer();
        //显示 电传按钮
        checkMarketHasTeletextButton(getCurrentItem().marketId);
    }

    private void checkDelayQuoteServer() {
        // The delay banner shows only for HK stocks when the user lacks level-2 quotes.
        if (Stocks.isHKStock(getCurrentItem().marketId)) {
            if (!SubscribeUtils.isLevel2(this)) {
                String tip = BUtils.getDelayQuoteTips(this);
                mDelayQuoteView.setText(tip);
                mDelayQuoteView.setVisibility(View.VISIBLE);
            } else {
                mDelayQuoteView.setVisibility(View.GONE);
            }
        } else {
            mDelayQuoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLandscapeInvoked(int id, String key, String code, int market, long time, boolean isVs) {
        isGotoLandsActivity = true;
        // VS mode overrides the source with "ABHandicap". Otherwise the landscape screen inherits
        // this screen's source.
        String from = isVs ? "ABHandicap" : mPageFrom;
        StockDetailLandscapeActivity.start(this, mStocks, mPosition, id, false, key, code, market, from, time);
        StatisticsPresenter.statisticsBehavior(this, R.string.stat_detail_landscape);

    }

    @Override
    protected void onResume(){
        super.onResume();
        if(isGotoLandsActivity){
            isGotoLandsActivity = false;
            ThemeUtil.setLanguageConfig(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background thread created in initChildView when the screen is destroyed.
        quitSafely();
    }
    @Override
    public void onSearchClicked(View v) {
        if (TextUtils.equals(mPageFrom, "Methods")) {
            SearchActivity.startFromMethod(mActivity);
        } else {
            super.onSearchClicked(v);
        }
    }

    @Override
    protected void onScreenOn() {
        // When the screen turns back on, only the visible page refreshes, and only if it is an
        // AbsPagerFragment.
        if (mAdapter != null && mViewPager != null) {
            int position = mViewPager.getCurrentItem();
            Fragment fragment = mAdapter.getFragment(position);
            if(fragment instanceof AbsPagerFragment){
                ((AbsPagerFragment) fragment).refresh();
            }
        }

        LogUtils.DEBUG.i(getClass().getSimpleName(), "屏幕点亮，刷新界面请求");
    }

    /**
     * @return 子线程的Handler
     */
    @Override
    public Handler getHandlerForThread() {
        if(null != mCyvivioIndexHelper) {
            return mCyvivioIndexHelper.getHandlerForThread();
        } else {
            return null;
        }
    }

    /**
     * @return 子线程的Handler
     */
    @Override
    public Handler getHandlerForThread(Handler.Callback callback) {
        if(null != mCyvivioIndexHelper) {
            return mCyvivioIndexHelper.getHandlerForThread(callback);
        } else {
            return null;
        }
    }

    /**
     * 安全退出子线程
     */
    @Override
    public void quitSafely() {
        if(null != mCyvivioIndexHelper) {
            mCyvivioIndexHelper.quitSafely();
        }
    }

    /**
     * @return 获取子线程的Looper
     */
    @Override
    public Looper getLooper() {
        if(null != mCyvivioIndexHelper) {
            return mCyvivioIndexHelper.getLooper();
        } else {
            // Unlike the handler getters, which return null without a helper, this falls back to
            // the main looper.
            return Looper.getMainLooper();
        }
    }

    @Override
    public int getThreadId() {
        if(null != mCyvivioIndexHelper) {
            return mCyvivioIndexHelper.getThreadId();
        } else {
            return -1;
        }
    }

    /**
     * 设置是否需要拦截事件 ViewPager
     *
     * @param needIntercept
     */
    @Override
    public void setNeedIntercept(boolean needIntercept) {
        // The pager's own interception is set first. The fragment lookup that follows is guarded,
        // so a failure there is logged and the pager setting still holds.
        mViewPager.getTouchInterceptHelper()
                .setNeedIntercept(needIntercept);
        try {
            int currentItem = mViewPager.getCurrentItem();
            Fragment fragment = mAdapter.getFragment(currentItem);
            if(fragment instanceof Intercept) {
                ((Intercept) fragment).setNeedIntercept(needIntercept);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "setNeedIntercept() 函数调用异常。", e);
        }
    }

    @Override
    protected void handleSourceStockByDerivative(String key, OtherStock data) {
        //处理底部 "衍生品" 按钮的展示和 正股关联衍生品 数据。
        BaseStock stock = getCurrentItem();
        // As in handleRelativeWarrantOption, data for a stock that is no longer current is
        // ignored.
        if (stock != null && TextUtils.equals(key, stock.getKey())) {
            int currentItem = mViewPager.getCurrentItem();
            Fragment fragment = mAdapter.getFragment(currentItem);
            LogUtils.DEBUG.i(TAG, "handleSourceStockByDerivative() " + fragment);
            if (data != null && fragment instanceof AbsPagerFragment) {
                LogUtils.DEBUG.i(TAG, "1正股=" + data);

                mItemView5.setVisibility(View.VISIBLE);
                QuotationPresenter presenter =  new QuotationPresenter();
                //获取 正股的 关联/衍生品 数据
                SimpleStock simpleStock = new SimpleStock(data.market, data.code);
                //国内期货不请求关联品种
                if (!MarketUtils.isCNFutures(simpleStock.marketId)) {
                    // The callback updates the fragment captured when the request was made, not
                    // whichever page is current when the reply comes.
                    ThreadUtils.requestSync(() -> presenter.requestRelativeSymbolList(simpleStock, 1, new UpdatableAdapter<OtherStock>() {
                        @Override
                        public void onUpdateDataList(List<OtherStock> list, int requestCount, String message) {
                            ((AbsPagerFragment) fragment).updateRelativeFuturesStockList(list);
                        }
                    }));
                }
                //如果是 权证: 内地权证、香港权证 ,也做请求以下数据
                if (Stocks.isWarrant(stock.marketId) && SubscribeUtils.needQuote(this, data.market)) {
                    List<SimpleStock> symbolList = new ArrayList<>(1);
                    symbolList.add(simpleStock);
                    //获取 正股的 详情 数据
                    ThreadUtils.requestSync(() -> presenter.requestSymbolDetail(symbolList, true, new UpdatableAdapter<Symbol>() {
                        @Override
                        public void onUpdateDataList(List<Symbol> list, int requestCount, String message) {
                            ((AbsPagerFragment) fragment).updateWarrantOtherData(list.get(0));
                        }
                    }));
                }
            } else {
                LogUtils.DEBUG.i(TAG, "2正股=" + data);

                // With null data the derivative button hides. With data but a fragment that is not
                // an AbsPagerFragment, the button stays visible and no request is made.
                mItemView5.setVisibility(data == null ? View.GONE : View.VISIBLE);
                //移除关联期货的 Fragment
                if (fragment instanceof AbsPagerFragment) {
                    ((AbsPagerFragment) fragment).removeRelativeFuturesStockFragment(stock);
                }
            }
        }
    }

    @Override
    public void notifyMenuChanged(boolean visiable) {
        // Posted to the UI thread, so callers may invoke it from any thread; the null check covers
        // a layout that has not been bound.
        runOnUiThread(() -> {
            if (mItemLayout2 != null) {
                mItemLayout2.setVisibility(visiable ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        //从指标入口打开时，收到该事件关闭详情界面
        if (event.getType() == 7 && TextUtils.equals(mPageFrom, "Methods")) {
            finish();
        }
    }
}
