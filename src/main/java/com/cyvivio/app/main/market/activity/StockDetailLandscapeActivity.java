/*
 * Shows one stock's quote and chart full-screen in landscape, with a header, a handicap panel and
 * a chart panel. The stock list arrives through the static holder Constant.STOCKS_CACHE2, and the
 * launch extras say which stock to show and how to set up the chart. initView reads that input,
 * builds the two fragments under fixed tags, then sets the presenter, which starts the first
 * quotation request. Presenter results and websocket pushes are merged into the shared mSymbol and
 * mWrapData, then passed to whichever fragments the tag lookups find. Push subscription only
 * starts once the first quotation has arrived.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.base.LightModeActivity;
import com.cyvivio.app.base.recycler.SpaceItemDecoration;
import com.cyvivio.app.base.wrap.StockDetailWrapData2;
import com.cyvivio.app.base.wrap.WrapData;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.index.IndexPermissionUtils;
import com.cyvivio.app.main.market.adapter.StockChangeAdapter;
import com.cyvivio.app.main.market.chart.fragment.AbstractChartFragment;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment;
import com.cyvivio.app.main.market.presenter.PagerDetailPresenter;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.quotation.CleanContract;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanLimitAdapter;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.util.FragmentFactory;
import com.cyvivio.app.main.market.util.IUpdateTickPushView;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.listener.Callback;
import com.velvono.common.HandlerThreadCreator;
import com.velvono.common.HandlerThreadHelper;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import dz.astock.huiyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes presenter results through IPagerDetailView and live quote, tick and server-time pushes
 * through Push. It lends its own helper thread through HandlerThreadCreator and gets period and
 * relaunch requests from the chart fragment through OnChildInvokeListener.
 */
public class StockDetailLandscapeActivity extends LightModeActivity
        implements QuotationContract.IPagerDetailView, WebSocketContract.Push, HandlerThreadCreator, Callback, AbstractChartFragment.OnChildInvokeListener {
    /**
     * Fragment tags. Every later lookup, replace and remove finds the handicap and chart fragments
     * by these strings, so the two must stay distinct.
     */
    private static final String TAXIS = "taxis";
    private static final String CHART = "chart";

    /**
     * Selected chart period id, from the "type" extra (default chart_one_day). nextStep overwrites
     * it, and initFragments passes it on to the chart.
     */
    private int mCurrentId;
    /**
     * Weight setting handed to the chart fragment; defaults to 1 when the extra is absent.
     */
    private int mWeight;
    /**
     * Index of mStock in mStocks. changeStock sets it from indexOf, which gives -1 if the stock is
     * not in the list.
     */
    private int mPosition = 0;
    private String mMainSkill, mSubSkill;

    /**
     * Only reaches the chart fragment when mPageFrom is "Methods".
     */
    private long mMethodType;

    private BaseStock mStock;
    /**
     * Live quote for mStock. It is rebuilt from market and code whenever the stock changes, filled
     * by updateSymbolQuotation and patched by quote pushes.
     */
    private Symbol mSymbol;
    /**
     * The list the user can switch between. Taken from the static cache, or an empty list when
     * nothing was cached.
     */
    private List<BaseStock> mStocks;

    private TextView mNameView, mCodeView;
    private PushHelper mPushHelper;
    private ImageView mAddOptionalView;

    /**
     * Background thread lent to callers through the HandlerThreadCreator methods; stopped in
     * onDestroy.
     */
    private HandlerThreadHelper mCyvivioIndexHelper;
    private CleanDataBroadcastReceiver mCleanReceiver;

    private View mArrowLayout;

    private QuotationContract.IPagerDetailPresenter mPresenter;

    /**
     * Forwarded to the chart fragment's arguments; false unless the launcher asked for it.
     */
    private boolean isClearData = false;

    /**
     * Shared with child fragments through getWrapData. It holds the latest symbol copy and finance
     * data.
     */
    private final StockDetailWrapData2 mWrapData = new StockDetailWrapData2();

    /**
     * The stock list is parked in Constant.STOCKS_CACHE2 rather than in the extras; the new
     * activity takes it out and clears it. btnIndex must be a valid index into stocks, or the new
     * screen falls back to an empty stock.
     */
    public static void start(Context context, List<BaseStock> stocks, int btnIndex, int selectedId, boolean clear, String mainSkill, String subSkill, int weight, String from, long methodType) {
        Constant.STOCKS_CACHE2.set(stocks);
        Bundle extras = new Bundle();
        extras.putInt("currentBtnIndex", btnIndex);
        extras.putInt("type", selectedId);
        extras.putBoolean("isClearData", clear);
        extras.putString("mainSkill", mainSkill);
        extras.putString("subSkill", subSkill);
        extras.putInt("weight", weight);
        extras.putString("from", from);
        extras.putLong("method_type", methodType);
        start(context, false, extras, StockDetailLandscapeActivity.class);
    }

    /**
     * "Methods" hides the search button and picks the method chart. "ABHandicap" is set when
     * relaunching from the chart's handicap switch.
     */
    private String mPageFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so the window flags and
        // orientation come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mPushHelper is only created in initPush, after the first quotation, so every lifecycle
        // hook checks it for null.
        if (mPushHelper != null) {
            mPushHelper.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPushHelper != null) {
            mPushHelper.onStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
        // Clears both static holders so the method setting and the stock list are not left behind
        // for the next screen.
        AbstractChartFragment.METHOD_THL.set(null);
        Constant.STOCKS_CACHE2.set(null);
        quitSafely();
        AppUtil.unregisterLocalBroadcast(this, mCleanReceiver);
    }

    @Override
    protected void initView() {
        // Has to come first, because the views, fragments and presenter below all read mStock.
        initBundleFromActivity();
        mCyvivioIndexHelper = new HandlerThreadHelper("CyvivioIndex.HandlerThread.Landscape");
        mNameView = findViewById(R.id.stock_name_id);
        mCodeView = findViewById(R.id.stock_code_id);
        mAddOptionalView = findViewById(com.cyvivio.R.id.add_optional_icon_id);
        ImageView searchView = findViewById(com.cyvivio.R.id.local_search_id);
        searchView.setOnClickListener(v -> onLocalSearchClicked());
        findViewById(com.cyvivio.R.id.add_optional_layout_id).setOnClickListener(v -> onAddingClicked());
        findViewById(com.cyvivio.R.id.close_id).setOnClickListener(v -> {
            // The close button puts the orientation back to portrait only on SDK 27. The back key
            // in onKeyDown does it on every version.
            if (Build.VERSION.SDK_INT == 27) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            finish();
        });
        searchView.setVisibility(TextUtils.equals(mPageFrom, "Methods") ? View.GONE : View.VISIBLE);

        // True for stock types 3 and 11 from Stocks.getStockType. For those, the arrow is hidden
        // and its click is ignored.
        final boolean isFuture = noMoreDialog();

        mArrowLayout = findViewById(com.cyvivio.R.id.activity_arrow_layout_id);
        mArrowLayout.setOnClickListener(v -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null && !isFuture) {
                fragment.performClick();
            }
        });

        if (isFuture) {
            mArrowLayout.setVisibility(View.INVISIBLE);
        }

        checkAddOptionalViewState();
        initFragments();

        // setPresenter also fires requestSymbolQuotation, so it must run after mStock is set and
        // the fragments are queued.
        setPresenter(new PagerDetailPresenter(this));
        // The receiver calls refresh at the market-phase broadcasts set up in getCleanable; it is
        // unregistered in onDestroy.
        mCleanReceiver = new CleanDataBroadcastReceiver(getCleanable());
        AppUtil.registerLocalBroadcast(this, mCleanReceiver, mCleanReceiver.getActions());
    }

    private void checkAddOptionalViewState() {
        // Posted to the UI thread because it is also called from optional-list callbacks.
        runOnUiThread(() -> {
            boolean b = NewOptionalPresenter.Companion.getHelper().exist(mStock.marketId, mStock.code);
            if (b) {
                mAddOptionalView.setImageDrawable(UIUtils.getDrawableByAttr(this, com.cyvivio.R.attr.optional_land_reduce_iv));
            } else {
                mAddOptionalView.setImageDrawable(UIUtils.getDrawableByAttr(this, com.cyvivio.R.attr.optional_land_add_iv));
            }
        });

    }

    /**
     * Any exception is swallowed. For example, with no cached list, mStocks is empty, and
     * mStocks.get(0) throws after the cache has already been cleared. Then the remaining extras
     * stay at their field defaults, mStock falls back to an empty BaseStock, and mMainSkill and
     * mSubSkill stay null.
     */
    private void initBundleFromActivity() {
        try {
            mStocks = Constant.STOCKS_CACHE2.get();
            if (mStocks == null) {
                mStocks = new ArrayList<>(1);
            }
            Bundle extras = getIntent().getExtras();
            String subSkill = IndexPermissionUtils.getDefaultSubSkillBy(this);
            if (extras != null) {
                // The cached list is consumed once here; from now on only mStocks holds it.
                Constant.STOCKS_CACHE2.set(null);
                int pos = extras.getInt("currentBtnIndex");
                mStock = mStocks.get(pos);
                mPosition = pos;
                isClearData = extras.getBoolean("isClearData", false);
                mMainSkill = extras.getString("mainSkill", IndexMathTool.DEFAULT_MAIN_SKILLS[0]);
                mSubSkill = extras.getString("subSkill", subSkill);
                mWeight = extras.getInt("weight", 1);
                mCurrentId = extras.getInt("type", com.cyvivio.R.id.chart_one_day);
                mPageFrom = extras.getString("from");
                mMethodType = extras.getLong("method_type");
            } else {
                mMainSkill = IndexMathTool.DEFAULT_MAIN_SKILLS[0];
                mSubSkill = subSkill;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStock == null) {
            mStock = new BaseStock();
        }

        mSymbol = new Symbol();
        mSymbol.market = mStock.marketId;
        mSymbol.code = mStock.code;
    }

    /**
     * Clears every selection flag, then moves the current stock to the middle and marks it.
     * Example: five stocks with mStock at index 0; after the remove four are left, and it is
     * inserted at 4/2 = 2, the middle of five. The list shares the BaseStock objects with mStocks,
     * so the flags change there too. If mStock is not in the list, the remove does nothing and the
     * list grows by one.
     */
    private void initStockList(List<BaseStock> stocks) {
        for (BaseStock stock : stocks) {
            stock.setSelected(false);
        }
        stocks.remove(mStock);
        stocks.add(stocks.size() / 2, mStock);
        mStock.setSelected(true);
    }

    private boolean noMoreDialog() {
        int type = Stocks.getStockType(mStock.marketId);
        return type == 3 || type == 11;
    }

    @Override
    protected int getLayoutResource() {
        return com.cyvivio.R.layout.activity_stock_big_chart;
    }

    @Override
    protected void initData() {
        // Futures show their tradeCode in place of the code when one is set. CleanTimer is pointed
        // at this stock's market and trade-time id.
        mNameView.setText(mStock.name);
        String code = this.mStock.code;
        if (Stocks.isFutures(this.mStock.marketId) && !TextUtils.isEmpty(this.mStock.tradeCode)) {
            code = this.mStock.tradeCode;
        }
        mCodeView.setText(code);
        CleanTimer.getInstance().setMarketId(this.mStock.marketId, this.mStock.tradeTimeId);

    }

    /**
     * Each fragment is swapped in with replace when one already sits under its tag, and added
     * otherwise. If the factory returns null, that panel is skipped. commitAllowingStateLoss lets
     * this run from changeStock even after state has been saved.
     */
    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentFactory factory = new FragmentFactory();

        Fragment findTaxisFragment = fm.findFragmentByTag(TAXIS);
        Fragment taxisFragment = factory.createLandscapeTaxisFragment(mStock);
        Bundle taxisBundle = createBundle();
        if (taxisFragment != null) {
            // The handicap fragment always gets type 1. The chart's "type" carries mCurrentId
            // instead.
            taxisBundle.putInt("type", 1);
            taxisFragment.setArguments(taxisBundle);
            if (findTaxisFragment != null) {
                transaction.replace(com.cyvivio.R.id.fragment_handicap_content_layout_id, taxisFragment, TAXIS);
            } else {
                transaction.add(com.cyvivio.R.id.fragment_handicap_content_layout_id, taxisFragment, TAXIS);
            }
        }

        boolean isFromMethod = TextUtils.equals(mPageFrom, "Methods");
        Fragment findChartFragment = fm.findFragmentByTag(CHART);
        Fragment chartFragment = factory.createLandscapeChartFragment(isFromMethod, mPageFrom);
        Bundle chartBundle = createBundle();
        if (chartFragment != null) {
            chartBundle.putBoolean("isClearData", isClearData);
            chartBundle.putString("mainSkill", mMainSkill);
            chartBundle.putString("subSkill", mSubSkill);
            chartBundle.putInt("weight", mWeight);
            chartBundle.putInt("type", mCurrentId);
            if (isFromMethod) {
                chartBundle.putLong("method_type", mMethodType);
            }
            chartFragment.setArguments(chartBundle);

            if (findChartFragment != null) {
                transaction.replace(com.cyvivio.R.id.chart_layout_id, chartFragment, CHART);
            } else {
                transaction.add(com.cyvivio.R.id.chart_layout_id, chartFragment, CHART);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds a fresh bundle per fragment, holding the stock under "object" and "what" set to true,
     * so the two arguments never share one instance.
     */
    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", mStock);
        bundle.putBoolean("what", true);
        return bundle;
    }

    /**
     * Only subscribes when SubscribeUtils allows quotes for this market. The helper is made once,
     * and clearAndRegister swaps the subscription to just this stock. It runs after every
     * quotation update, so a stock change moves the subscription over.
     */
    private void initPush(BaseStock stock) {
        if (SubscribeUtils.needQuote(this, stock.marketId)) {
            if (mPushHelper == null) {
                mPushHelper = new PushHelper("stock_land_detail");
                mPushHelper.onCreate();
            }
            mPushHelper.clearAndRegister(new WebSocketContract.PushParameter(getStocksForPush(stock), this));
            LogUtils.DEBUG.i("StockDetailLandscape", "启动推送：" + stock.toString());
        }
    }

    /**
     * pushType is 1 for index and block markets and 3 for HS, futures, HK stock and HK index
     * futures. Any other market keeps whatever getSimpleStock set.
     */
    private List<SimpleStock> getStocksForPush(BaseStock stock) {
        List<SimpleStock> stocks = new ArrayList<>(1);
        SimpleStock ss = stock.getSimpleStock();

        if (Stocks.isIndex(stock.marketId) || Stocks.isBlockMarket(stock.marketId)) {
            ss.pushType = 1;
        } else if (Stocks.isHSMarket(stock.marketId) || Stocks.isFutures(stock.marketId) || Stocks.isHKStock(stock.marketId) || Stocks.isHKStockIndexFutures(stock.marketId)) {
            ss.pushType = 3;
        }
        ss.language = ThemeUtil.getLanguageForRequest(this);
        stocks.add(ss);
        return stocks;
    }

    private CleanContract.Cleanable getCleanable() {
        // Each market-phase callback does the same thing: refresh both the quote and the chart.
        CleanContract.Cleanable cleanable = new CleanLimitAdapter(2, 1, 1, 1) {
            @Override
            protected void inCleanTimeImpl(Context context, MarketInfo tradeTime, String action) {
                refresh();
            }

            @Override
            protected void inCallAuctionTimeImpl(Context context, MarketInfo tradeTime, String action) {
                refresh();
            }

            @Override
            protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo tradeTime, String action) {
                refresh();
            }

            @Override
            protected void inTradeTimeImpl(Context context, MarketInfo tradeTime, String action) {
                refresh();
            }
        };
        return cleanable;
    }

    /**
     * Order matters. The fields are updated first, so initData shows the new header, the rebuilt
     * fragments get the new stock in their arguments, and the quotation request asks for the new
     * symbol.
     */
    private void changeStock(BaseStock stock, int pos) {
        mStock = stock;
        mSymbol = new Symbol();
        mSymbol.market = mStock.marketId;
        mSymbol.code = mStock.code;
        mPosition = pos;

        initData();
        removeAllFragmentAndCreate();
        requestSymbolQuotation();
    }

    /**
     * Removes both panels in one transaction, then initFragments queues the new ones in a second.
     */
    private void removeAllFragmentAndCreate() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        AbsHandicapFragment taxis = getHandicapFragment();
        AbstractChartFragment chart = getChartFragment();
        if (taxis != null) {
            transaction.remove(taxis);
        }
        if (chart != null) {
            transaction.remove(chart);
        }
        transaction.commitAllowingStateLoss();

        initFragments();
    }

    private void refresh() {
        requestSymbolQuotation();
        AbstractChartFragment fragment = getChartFragment();
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    /**
     * needQuote is worked out on the calling thread, and the whole chain of presenter calls is
     * handed to ThreadUtils.requestSync as one block. Without quote rights, only the basic symbol
     * quotation is asked for. With them, finance data is added, plus market or block up/down
     * counts, warrant data for warrants, and the 52-week range for HK markets and indexes.
     */
    private void requestSymbolQuotation() {
        SimpleStock stock = new SimpleStock(mStock.marketId, mStock.code);
        final boolean needQuote = SubscribeUtils.needQuote(this, stock.marketId);
        ThreadUtils.requestSync(() -> {
            mPresenter.requestSymbolQuotation(stock, needQuote);
            if (needQuote) {
                mPresenter.requestFinanceData(stock);
                if (Stocks.isIndex(stock.marketId)) {
                    mPresenter.requestMarketUpDown(stock.marketId);
                } else if (Stocks.isBlockMarket(stock.marketId)) {
                    // Block markets are keyed by the stock's tradeCode, parsed as an int.
                    mPresenter.requestBlockUpDown(NumberUtils.toInt(mStock.tradeCode));
                }
                if (Stocks.isWarrant(stock.marketId)) {
                    mPresenter.requestSymbolWarrant(stock);
                }
                if (Stocks.isHKMarket(stock.marketId) || Stocks.isIndex(stock.marketId)) {
                    requestKlineData52Week();
                }
            }
        });
    }

    /**
     * Uses the first kline set only. Index 0 of the result is passed as the high and index 1 as
     * the low.
     */
    private void requestKlineData52Week() {
        QuotationPresenter presenter = new QuotationPresenter();
        String serverTime = CleanTimer.getInstance().getServerTime();
        presenter.requestKlineData52Week(mStock.getSimpleStock(), serverTime, new UpdatableAdapter<KlineDataSet>() {
            @Override
            public void onUpdateDataList(List<KlineDataSet> list, int type, String msg) {
                KlineDataSet set = list.get(0);
                final double[] highLow = ChartUtils.get52WeekHighLow(set.klines);
                runOnUiThread(() -> {
                    AbsHandicapFragment fragment = getHandicapFragment();
                    if (fragment != null) {
                        fragment.setWeek52HighLow(highLow[0], highLow[1]);
                    }
                });
            }
        });
    }

    /**
     * Only warrants have an underlying stock. It is looked up, and its quote is requested only
     * when the user has quote rights for that stock's market.
     */
    private void requestStockSourceBy(SymbolWarrant symbolWarrant) {
        final boolean isWarrant = Stocks.isWarrant(mStock.marketId);
        if (isWarrant) {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSourceStockByDerivative(mStock.getSimpleStock(), new UpdatableAdapter<OtherStock>() {
                @Override
                public void onUpdateDataList(List<OtherStock> list, int type, String msg) {
                    OtherStock stock = list.get(0);
                    if (SubscribeUtils.needQuote(mActivity, stock.market)) {
                        List<SimpleStock> simpleStocks = new ArrayList<>(1);
                        simpleStocks.add(stock.getSimpleStock());
                        requestStockSourceQuotation(simpleStocks, symbolWarrant);
                    }
                }
            });
        }
    }

    private void requestStockSourceQuotation(List<SimpleStock> stocks, final SymbolWarrant symbolWarrant) {
        QuotationPresenter presenter = new QuotationPresenter();
        presenter.requestSymbolDetail(stocks, true, new UpdatableAdapter<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> list, int type, String msg) {
                if (symbolWarrant != null) {
                    Symbol symbol = list.get(0);
                    // A NaN price falls back to the last close. The warrant figures are
                    // recalculated against the underlying's price and shown again.
                    double price = Double.isNaN(symbol.price) ? symbol.lastClose : symbol.price;
                    symbolWarrant.calculate(price);
                    updateSymbolWarrantImpl(symbolWarrant);
                }
            }

        });
    }

    /**
     * Guests are sent to log in. Otherwise it toggles: a stock not yet in the optional list goes
     * through the add dialog, and one already there is deleted, both in group 0. The icon is
     * refreshed after either outcome.
     */
    private void onAddingClicked() {
        if (AccountUtil.isGuest(this)) {
            LoginActivity.startActivity(this);
            return;
        }
        boolean exist = NewOptionalPresenter.Companion.getHelper().exist(mStock.marketId, mStock.code);
        if (!exist) {
            NewOptionalPresenter.Companion.getHelper().addOptionalDialog(this, mStock.marketId, mStock.code, 0, (result, msg) -> {
                checkAddOptionalViewState();
            });
        } else {
            String session = AccountUtil.getSessionCode(this);
            NewOptionalPresenter presenter = new NewOptionalPresenter(session, new SimpleNewOptionalContract() {
                @Override
                public void onDeleteStock(int group, List<? extends SimpleStock> list, int result, String msg) {
                    // Only a result of 0 with a non-empty list counts as a successful delete.
                    if (result == 0 && list.size() > 0) {
                        CommonUtils.toast(StockDetailLandscapeActivity.this, com.cyvivio.R.string.optional_delete_success);
                        checkAddOptionalViewState();
                    }
                }
            });

            presenter.deleteStock(0, mStock.getSimpleStock());
        }
    }

    /**
     * Works on a copy so the order of mStocks is not changed. The picked position is then looked
     * up in mStocks.
     */
    private void onLocalSearchClicked() {
        List<BaseStock> localList = new ArrayList<>(mStocks);
        initStockList(localList);
        ChangeStockPopupWindow cspw = new ChangeStockPopupWindow(this, localList);
        cspw.show(mArrowLayout, (stock, i) -> changeStock(stock, mStocks.indexOf(stock)));
    }

    @Override
    public void updateSymbolQuotation(List<Symbol> data) {
        // Only the first symbol is used. It goes into mSymbol and into the wrap data's own symbol,
        // so fragments that read mWrapData see it too.
        mSymbol.copy(data.get(0));

        mWrapData.getSymbol().copy(data.get(0));
        runOnUiThread(() -> {
            AbsHandicapFragment taxisFragment = getHandicapFragment();
            AbstractChartFragment chartFragment = getChartFragment();

            if (taxisFragment != null) {
                taxisFragment.updateView(mSymbol);
            }
            if (chartFragment != null) {
                chartFragment.updateView(mSymbol);
            }
            // The push subscription is (re)registered here, so pushes only start after a first
            // quotation.
            initPush(mStock);
        });
    }

    @Override
    public void updateMarketUpDown(UpDownNum data) {
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null) {
                fragment.updateView(data);
            }
        });
    }

    @Override
    public void updateFinanceData(Finance data) {
        // Wrap data keeps only non-null finance, but the fragment is still handed whatever
        // arrived.
        if (data != null) {
            mWrapData.setFinance(data);
        }
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null) {
                fragment.updateView(data);
            }
        });
    }

    @Override
    public void updateSymbolWarrant(SymbolWarrant data) {
        // The warrant is shown at once, then requestStockSourceBy fetches the underlying's price
        // to recalculate it.
        updateSymbolWarrantImpl(data);
        ThreadUtils.requestSync(() -> requestStockSourceBy(data));
    }

    private void updateSymbolWarrantImpl(SymbolWarrant data) {
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null) {
                fragment.updateView(data);
            }
        });
    }

    @Override
    public void setPresenter(QuotationContract.IPagerDetailPresenter presenter) {
        mPresenter = presenter;
        requestSymbolQuotation();
    }


    /**
     * Returns null when no fragment is under the tag or it has another type. Callers skip updates
     * in that case.
     */
    private AbsHandicapFragment getHandicapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAXIS);
        if (fragment instanceof AbsHandicapFragment) {
            return (AbsHandicapFragment) fragment;
        }

        return null;
    }


    private AbstractChartFragment getChartFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CHART);
        if (fragment instanceof AbstractChartFragment) {
            return (AbstractChartFragment) fragment;
        }

        return null;
    }


    @Override
    public void onServerTimePush(String serverTime) {
        AbsHandicapFragment fragment = getHandicapFragment();
        if (fragment != null) {
            fragment.updateServerTimePush(serverTime);
        }
    }

    @Override
    public void onQuoteListPush(List<Symbol> datas, int pushType) {
        // Only pushes matching mSymbol are merged, with copyPush. The whole list still goes to the
        // chart fragment.
        if (SubscribeUtils.needQuote(this, mStock.marketId)) {
            for (Symbol symbol : datas) {
                if (mSymbol.isSameAs(symbol)) {
                    mSymbol.copyPush(symbol);
                }
            }

            updateHandicapFragment(mSymbol, null, null);
            updateStockChartFragment(mSymbol);
            AbstractChartFragment fragment = getChartFragment();
            if (fragment != null) {
                fragment.updatePushList(datas);
            }
        }

    }

    /**
     * Ticks are ignored without quote rights, and also when the chart fragment does not implement
     * IUpdateTickPushView.
     */
    @Override
    public void onTickListPush(List<TickPush> datas, int type) {
        if (!SubscribeUtils.needQuote(this, mStock.marketId)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CHART);
        if (fragment instanceof IUpdateTickPushView) {
            ((IUpdateTickPushView) fragment).updateTickPushList(datas);
        }
    }

    @Override
    public void onBrokerSetPush(BrokerSet data) {
    }

    /**
     * Null arguments are skipped, so callers can update just one part of the panel.
     */
    private void updateHandicapFragment(final Symbol symbol, UpDownNum upDownNum, Finance finance) {
        runOnUiThread(() -> {
            AbsHandicapFragment fragment = getHandicapFragment();
            if (fragment != null) {
                if (symbol != null) {
                    fragment.updateView(symbol);
                }
                if (upDownNum != null) {
                    fragment.updateView(upDownNum);
                }
                if (finance != null) {
                    fragment.updateView(finance);
                }
            }
        });
    }


    private void updateStockChartFragment(final Symbol symbol) {
        runOnUiThread(() -> {
            AbstractChartFragment fragment = getChartFragment();
            if (fragment != null) {
                fragment.updateView(symbol);
            }
        });
    }


    /**
     * Back always returns to portrait before finishing, and the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without the helper thread, these fall back to main-looper handlers, and getThreadId returns
     * -1.
     */
    @Override
    public Handler getHandlerForThread() {
        return mCyvivioIndexHelper != null ? mCyvivioIndexHelper.getHandlerForThread() : new Handler(Looper.getMainLooper());
    }

    @Override
    public Handler getHandlerForThread(Handler.Callback callback) {
        return mCyvivioIndexHelper != null ? mCyvivioIndexHelper.getHandlerForThread(callback) : new Handler(Looper.getMainLooper(), callback);
    }

    @Override
    public void quitSafely() {
        if (mCyvivioIndexHelper != null) {
            mCyvivioIndexHelper.quitSafely();
        }
    }

    @Override
    public Looper getLooper() {
        return mCyvivioIndexHelper != null ? mCyvivioIndexHelper.getLooper() : Looper.getMainLooper();
    }

    @Override
    public int getThreadId() {
        return mCyvivioIndexHelper != null ? mCyvivioIndexHelper.getThreadId() : -1;
    }

    /**
     * -1 means no period change.
     */
    @Override
    public void nextStep(int selectedId, String arg1) {
        if (selectedId != -1) {
            mCurrentId = selectedId;
        }
    }

    @Override
    public void onLandscapeInvoked(int selectedId, String mainSkill, String subSkill, int weight, long methodType, boolean abHandicap) {
        // Relaunches this screen with the chart's new settings. The stock list goes back into the
        // static cache for the new instance. "ABHandicap" replaces mPageFrom when abHandicap is
        // set.
        String from = abHandicap ? "ABHandicap" : mPageFrom;
        start(this, mStocks, mPosition, selectedId, false, mainSkill, subSkill, weight, from, methodType);
        StatisticsPresenter.statisticsBehavior(this, com.cyvivio.R.string.stat_detail_landscape);
    }

    /**
     * Child fragments get the shared mWrapData for StockDetailWrapData2. Any other class is left
     * to the base activity.
     */
    @Override
    public WrapData getWrapData(Class<?> wrapDataClass) {
        if (wrapDataClass == StockDetailWrapData2.class) {
            return mWrapData;
        }
        return super.getWrapData(wrapDataClass);
    }

    @Override
    public Context getViewContext() {
        return this;
    }


    /**
     * Drop-down list of stocks to switch to. It is 126dp wide and focusable, and a touch outside
     * closes it.
     */
    private static class ChangeStockPopupWindow {

        private final Context mContext;
        private final List<BaseStock> mList;

        ChangeStockPopupWindow(Context context, List<BaseStock> list) {
            this.mContext = context;
            this.mList = list;
        }

        public void show(View parent, StockChangeAdapter.OnItemClickListener listener) {
            final PopupWindow popupWindow = new PopupWindow(BUtils.dp2px(126), ViewGroup.LayoutParams.WRAP_CONTENT);
            RecyclerView rv = createView(popupWindow, listener);

            popupWindow.setContentView(rv);
            popupWindow.setFocusable(true);

            int color = UIUtils.getColorByAttr(mContext, com.cyvivio.R.attr.market_stock_detail_lands_change_stock_popup_bg);
            popupWindow.setBackgroundDrawable(new ColorDrawable(color));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(() -> {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            });

            // Opens directly under the anchor view, shifted 2dp to the right.
            int offsetX = UIUtils.dp2px(mContext, 2);
            int offsetY = 0;
            popupWindow.showAsDropDown(parent, offsetX, offsetY);
        }

        private RecyclerView createView(PopupWindow popupWindow, StockChangeAdapter.OnItemClickListener listener) {
            RecyclerView recyclerView = new RecyclerView(mContext);
            StockChangeAdapter adapter = new StockChangeAdapter(mContext, mList);
            // The popup closes before the outer listener is told, so changeStock runs with it
            // already dismissed.
            adapter.setOnItemClickListener((baseStock, i) -> {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClicked(baseStock, i);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(
                    1,
                    1,
                    1,
                    1
            ));

            // The current stock sits in the middle (see initStockList), so this scrolls to three
            // rows above it, clamped at 0. Example: 9 items give 9/2 = 4, then 1. With 4 items, 2
            // - 3 is clamped to 0.
            int position = adapter.getItemCount() / 2;
            position = Math.max(position - 3, 0);
            recyclerView.scrollToPosition(position);

            return recyclerView;
        }
    }
}
