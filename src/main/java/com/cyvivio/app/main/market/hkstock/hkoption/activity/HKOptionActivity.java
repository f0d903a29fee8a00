/*
 * Shows an option chain screen: a header quote for the futures or underlying contract, a month
 * selector, a group selector and the call and put lists. The starting stock comes from the bundle
 * or from saved preferences, and each choice is written back so a plain start reopens it. Picking
 * a month or group recomputes a yyyyMM value and a one-letter code suffix. requestSymbolQuotation
 * then fetches the contract quote, and its callbacks ask the presenter for the option lists, whose
 * answers fill the views and start push updates. mStock holds the current underlying, mSimpleStock
 * the market and commodity code that contract codes are built from, and mSymbol the contract shown
 * in the header; mStock.blockId picks the group path (non-zero) or the stock path (0).
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.presenter.HKOptionPresenter;
import com.cyvivio.app.main.market.hkstock.hkoption.presenter.OptionContract;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.BaseStockHelper;
import com.cyvivio.app.main.market.util.LoadingHelper;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.ValuePreference;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 港股，港股期权
 */
public class HKOptionActivity extends AppBaseActivity implements OptionContract.OptionView,
        HKOptionHelper.Interaction,
        Handler.Callback {

    private static final String TAG = "HKOption";

    /**
     * Maps a month number 1 to 12 to the single letter appended to the commodity code to form a
     * contract code; getCodeSuffix reads it, and any other number gives null from SparseArray.get.
     */
    private static final SparseArray<String> map;

    static {
        map = new SparseArray<>(12);
        map.put(1, "F");
        map.put(2, "G");
        map.put(3, "H");
        map.put(4, "J");
        map.put(5, "K");
        map.put(6, "M");
        map.put(7, "N");
        map.put(8, "Q");
        map.put(9, "U");
        map.put(10, "V");
        map.put(11, "X");
        map.put(12, "Z");
    }

    /**
     * Holds the push subscription; lifecycle calls are forwarded to it from onStart through
     * onDestroy, and registerSourceStockPush registers with it each time the option lists arrive.
     */
    private PushHelper mPushHelper;

    private LoadingHelper mLoadingHelper;
    private TextView mSpinnerIndex;
    private TextView mSpinner;
    private LinearLayout mAllSpinnerLayout;
    private TextView mNameView;

    /**
     * The underlying being shown. It is set in readBundle and replaced by group or search picks,
     * and updateView and push data refresh its quote fields before the header redraws.
     */
    private BaseStock mStock;
    private BaseStockHelper mStockHelper;
    private TextView mCheckTrendView;
    private HKOptionHelper mOptionHelper;
    /**
     * Labels built by getMonths as two year digits, 年, month number, 月; getYearMonth and
     * getCodeSuffix parse them by character position, so the format must stay as built.
     */
    private String[] mMonths;
    /**
     * 上一次选择年月
     */
    private String mCurrentMonth;
    /**
     * Label of the selected group shown in mSpinnerIndex; set by findOptionGroupByCode, checkStock
     * or a group click, and set to null when no commodity code can be found.
     */
    private String mCurrentOptionGroup;
    /**
     * Selected month as the integer yyyyMM, sent to the presenter as the expiry to list.
     */
    private int mYearMonth;
    /**
     * Letter from map for the selected month, appended to mSimpleStock.code to form the contract
     * code.
     */
    private String mCodeSuffix;
    /**
     * The contract quoted in the header and matched against push data; updateView copies every
     * shown quote into it, and the trend button opens its detail page.
     */
    private BaseStock mSymbol;
    /**
     * Bound to the main looper, so the delayed push registration and the push refresh message both
     * run on the UI thread.
     */
    private Handler mHandler;
    private OptionContract.OptionPresenter mPresenter;
    /**
     * Groups from the presenter, in the order getIndexNames lists them, so a popup position
     * indexes this list directly.
     */
    private List<OptionGroup> mOptionGroupList;
    /**
     * Market and commodity code that contract codes are built from; createSimpleStock rebuilds it
     * whenever mStock changes.
     */
    private SimpleStock mSimpleStock;

    /**
     * Reopens the last saved pick: a stock is rebuilt only when the saved market id is not -1 and
     * the saved code is non-empty, otherwise the index default is used. The saved futures index
     * becomes blockId, so a saved group reopens on the group path. Nothing is saved here.
     */
    public static void start(Context context) {
        Preferences preferences = Preferences.get();
        ValuePreference valuePreference = preferences.getValuePreference();
        int marketId = valuePreference.getOptionMarketId();
        String code = valuePreference.getOptionCode();
        BaseStock stock = null;
        //数据存在，否则使用恒指
        if (marketId != -1 && !TextUtils.isEmpty(code)) {
            stock = new BaseStock(marketId, code);
            stock.commodityCode = valuePreference.getOptionCommodityCode();
            stock.name = valuePreference.getOptionName();
            stock.cnName = valuePreference.getOptionName();
            stock.blockId = valuePreference.getOptionFuturesIndex();
        } else {
            stock = new BaseStock(StockType.HK_HSI);
        }
        start(context, stock, false);
    }

    /**
     * Opens the page for a given stock and saves it as the last pick, flagged as not a group.
     */
    public static void start(Context context, BaseStock stock) {
        start(context, stock, true);
    }

    private static void start(Context context, BaseStock stock,
                             boolean saveOption) {
        //parameter
        Bundle bundle = new Bundle();
        // readBundle reads the stock back under this same key.
        bundle.putParcelable("object", stock);
        //save
        if (saveOption) {
            writeOption(context, stock, false);
        }
        start(context, true, bundle, HKOptionActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_market_hkoption;
    }

    @Override
    protected void initContentView(View v) {
        setTitle(R.string.hk_option);
        showSearchButton();
        showQuestionButton();

        //ui
        mAllSpinnerLayout = v.findViewById(R.id.hkoption_all_spinner_layout_id);

        TextView priceView, changeView, changePctView;
        priceView = v.findViewById(R.id.price_id);
        changeView = v.findViewById(R.id.stock_change_id);
        changePctView = v.findViewById(R.id.stock_change_pct_id);

        mSpinner = v.findViewById(R.id.spinner_id);
        mSpinnerIndex = v.findViewById(R.id.spinner_index_id);

        //uis
        mNameView = v.findViewById(R.id.name_id);

        //helper
        mStockHelper = new BaseStockHelper(this,
                priceView,
                changeView,
                changePctView);

        //bottom
        mCheckTrendView = v.findViewById(R.id.check_trend_id);

        //options
        mOptionHelper = new HKOptionHelper(this, v, this);

        //presenter
        setPresenter(new HKOptionPresenter(this));

        //loading
        View contentView = v.findViewById(R.id.option_content_layout_id);
        TextView loadingView = v.findViewById(R.id.tv_loading_id);
        mLoadingHelper = new LoadingHelper(contentView,
                loadingView);

        //handler
        mHandler = new Handler(Looper.getMainLooper(), this);
        //push
        mPushHelper = new PushHelper("hk_option");
        mPushHelper.onCreate();

        mOptionGroupList = new ArrayList<>();

        // These steps read mStock, so they rely on readBundle having set it. checkStock may
        // relabel the group selector, and mSymbol starts as a copy of mStock so the header has a
        // code before any quote arrives.
        setSimpleStockForHelper();
        checkStock(mStock);
        mSymbol = new BaseStock();
        mSymbol.copy(mStock);
    }


    @Override
    protected void initContentData() {
        // Month labels are rebuilt on every entry and index 0, the current month, is selected, not
        // the saved month.
        String[] months = getMonths();
        mMonths = months;
        mCurrentMonth = months[0];
        //每次重新进页面，默认选中列表的第一个
        mYearMonth = getYearMonth(0);
        mCodeSuffix = getCodeSuffix(0);
        // Must come before the month click below, because getCurrentCommodityCode and
        // requestSymbolQuotation read mSimpleStock.
        mSimpleStock = createSimpleStock(mStock);

        mSpinner.setText(mCurrentMonth);
        // The popup gets the labels captured in months, and the clicked view's tag is read as the
        // item position, which indexes mMonths in getYearMonth and getCodeSuffix.
        mSpinner.setOnClickListener((View view) -> {
            OptionPopupWindow Selectpwind = new OptionPopupWindow(mActivity);
            Selectpwind.setMarginRight(150);
            Selectpwind.setPopupWidth(90);
            Selectpwind.show(mAllSpinnerLayout, months, mCurrentMonth, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View view, String data) {
                    int tag = (int) view.getTag();
                    clickYearMonthItem(data, tag);
                }

                @Override
                public void onDismiss() {

                }
            });
        });
        // The last label is always the stocks entry added by getIndexNames, and picking it opens
        // search instead of switching group; with no groups loaded it is the only entry, so any
        // pick opens search.
        mSpinnerIndex.setOnClickListener(view -> {
            final String[] indexNames = getIndexNames();
            // A blank selection falls back to the first label so the popup has one marked.
            if (TextUtils.isEmpty(mCurrentOptionGroup)) {
                mCurrentOptionGroup = indexNames[0];
            }
            OptionPopupWindow Selectpwind = new OptionPopupWindow(mActivity);
            Selectpwind.setMarginRight(20);
            Selectpwind.setPopupWidth(125);
            Selectpwind.show(mAllSpinnerLayout, indexNames, mCurrentOptionGroup, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View v, String data) {
                    int tag = (int) v.getTag();
                    if (tag == indexNames.length - 1) {
                        //去搜索页面
                        SearchActivity.startFromOption(mActivity);
                    } else {
                        clickOptionGroupItem(data, tag);
                    }
                }

                @Override
                public void onDismiss() {

                }
            });

        });
        //初始化选中年月
        clickYearMonthItem(mCurrentMonth, 0);

        //策略走势
        mCheckTrendView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                // Opens the detail page for the header contract, falling back to a stock built
                // from mSimpleStock when mSymbol is null.
                BaseStock stock;
                //有数据则用，否则使用构建的数据
                if (mSymbol != null) {
                    stock = BaseStock.newCopy(mSymbol);
                } else {
                    stock = BaseStock.newCopy(mSimpleStock);
                }
                StockDetailActivity.start(HKOptionActivity.this, stock);
            }
        });
        //初始化
        updateView(new BaseStock());
        //请求期权分组数据
        requestOptionGroup();
    }

    @Override
    protected void readBundle(Bundle bundle) {
        if (bundle != null) {
            mStock = bundle.getParcelable("object");
        }
        // Without a bundle stock the index is used and its commodity code set, so
        // createSimpleStock has a code and the quote path can skip the detail lookup.
        if (mStock == null) {
            mStock = new BaseStock(StockType.HK_HSI);
            mStock.commodityCode = StockType.HK_HSI.code;
        }
    }

    /**
     * Gives the option helper the identity its lists relate to: for a market that
     * Stocks.isHKStockOnly accepts, the stock's own market and code; for any other, the market
     * plus the commodity code.
     */
    private void setSimpleStockForHelper() {
        if (Stocks.isHKStockOnly(mStock.marketId)) {
            mOptionHelper.setSimpleStock(mStock.getSimpleStock());
        } else {
            mOptionHelper.setSimpleStock(new SimpleStock(mStock.marketId, mStock.commodityCode));
        }
    }

    /**
     * 点击年月项
     *
     * @param data     年月数据
     * @param position 点击年月项
     */
    final void clickYearMonthItem(String data, int position) {
        //设置view数据
        mSpinner.setText(data);

        mCurrentMonth = data;
        // Both values come from the same position, so the yyyyMM value and the month letter always
        // describe the same label.
        mYearMonth = getYearMonth(position);
        mCodeSuffix = getCodeSuffix(position);

        //更新view
        if (mSymbol != null) {
            // The header shows the new contract code with a NaN price, so a placeholder appears
            // until the quote returns.
            mSymbol.code = getCurrentCommodityCode();
            mSymbol.price = Double.NaN;
            updateView(mSymbol);
        }

        //数据请求
        requestSymbolQuotation();
    }

    /**
     * 点击期权分组选项
     *
     * @param data     期权分组数据
     * @param position 期权分组位置
     */
    final void clickOptionGroupItem(String data, int position) {
        // Any failure, for example a position past the end of mOptionGroupList, is only logged;
        // labels set before the failure stay changed.
        try {
            mSpinnerIndex.setText(data);
            mSpinner.setText(mCurrentMonth);
            mCurrentOptionGroup = data;
            //期权分组数据
            OptionGroup optionGroup = mOptionGroupList.get(position);
            BaseStock stock = new BaseStock();
            stock.marketId = optionGroup.market;
            stock.commodityCode = optionGroup.code;
            stock.code = optionGroup.code;
            stock.name = optionGroup.name;
            stock.cnName = optionGroup.name;
            stock.twName = optionGroup.nameTw;

            // The group is saved with the group flag, mStock is replaced and blockId set to 1, so
            // later month changes take the group path in requestSymbolQuotation.
            writeOption(stock, true);
            mStock.copy(stock);
            mStock.blockId = 1;
            // mSimpleStock is rebuilt from the group so contract codes use its code; the selected
            // month and mYearMonth are kept.
            mSimpleStock = createSimpleStock(stock);
            mOptionHelper.setSimpleStock(new SimpleStock(optionGroup.market, optionGroup.code));

            //更新view
            if (mSymbol != null) {
                mSymbol.code = getCurrentCommodityCode();
                mSymbol.price = Double.NaN;
                updateView(mSymbol);
            }

            requestSymbolQuotation(optionGroup.code, mYearMonth);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "选择期权分组选项异常：" + e.toString());
        }
    }

    /**
     * Skips the two year digits and 年, drops the trailing 月 and maps the month number through map;
     * for example a label ending in 3月 gives H. A parse exception gives an empty suffix, and a
     * number outside 1 to 12 gives null.
     */
    private String getCodeSuffix(int position) {
        try {
            String s = mMonths[position].substring(3);
            String substring = s.substring(0, s.length() - 1);
            String s1 = map.get(NumberUtils.toInt(substring));
            return s1;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Puts 20 before the two year digits (21 when that reads below 2020), takes the month between
     * 年 and 月 and pads it to two digits; a label with year digits yy and month 3 gives 20yy03. If
     * parsing throws, the current year and month are used, with Calendar.MONTH moved from
     * zero-based.
     */
    private int getYearMonth(int position) {
        try {
            String s = mMonths[position];
            String year = "20" + s.substring(0, 2);
            if (NumberUtils.toInt(year) < 2020) {
                year = "21" + s.substring(0, 2);
            }

            String month1 = s.substring(3, s.length() - 1);
            String month = month1.length() == 1 ? "0" + month1 : month1;
            String ym = year + month;
            return NumberUtils.toInt(ym);
        } catch (Exception e) {
            //解析失败时使用当前年月
            Calendar instance = Calendar.getInstance();
            int month = instance.get(Calendar.MONTH) + 1;
            String ym = Calendar.getInstance().get(Calendar.YEAR) + ""
                    + (month < 10 ? "0" + month : month);
            return NumberUtils.toInt(ym);
        }
    }

    /**
     * Contract code for the selected month, built by the same rule requestSymbolQuotation uses.
     */
    private String getCurrentCommodityCode() {
        return mSimpleStock.code + mCodeSuffix;
    }

    /**
     * 更新view数据
     *
     * @param stock 正股
     */
    @Override
    public void updateView(final BaseStock stock) {
        // mSymbol is updated at once on the calling thread, while the header fields go into mStock
        // and are drawn on the UI thread. A missing name or code shows as -- and is stored in
        // mStock that way, and a NaN price marks mStock as having no price.
        mSymbol.copy(stock);
        runOnUiThread(() -> {
            String name = BUtils.formatNull(stock.name, "--");
            String code = BUtils.formatNull(stock.code, "--");
            //转换
            mStock.name = name;
            mStock.price = stock.price;
            mStock.lastClose = stock.lastClose;
            mStock.buyPrice0 = stock.buyPrice0;
            mStock.sellPrice0 = stock.sellPrice0;
            mStock.setPriceNaN(Double.isNaN(stock.price));
            mStockHelper.updateViewForOption(mStock);

            mNameView.setText(name + " " + code);
        });

    }

    @Override
    public void setPresenter(OptionContract.OptionPresenter presenter) {
        mPresenter = presenter;
    }


    /**
     * 请求期货行情
     */
    private void requestSymbolQuotation() {
        // A non-zero blockId means a group was picked, so its code and the selected month go
        // along; otherwise null and -1 tell the callback to request the stock's option list.
        if (mStock.blockId != 0) {
            //期权分组
            requestSymbolQuotation(mStock.code, mYearMonth);
        } else {
            //港股数据
            requestSymbolQuotation(null, -1);
        }
    }

    /**
     * Works in two stages: with no commodity code in mSimpleStock, the underlying's detail is
     * fetched first to learn it and this method runs again; with a code, the contract quote is
     * fetched and its callbacks load the option lists. stockCode and yearMonth only choose which
     * list request follows.
     */
    private void requestSymbolQuotation(final String stockCode, final int yearMonth) {
        log("香港期权：请求期货数据>" + mSimpleStock);
        if (!TextUtils.isEmpty(mSimpleStock.code)) {
            //有数据，只要设置商品代码就行
            final String optionCommodityCode = mSimpleStock.code + mCodeSuffix;
            final SimpleStock stock = new SimpleStock(mSimpleStock.marketId, optionCommodityCode);
            log("香港期权：有商品代码，请求期货数据>" + stock);

            // Only the first symbol is used; its decimal count goes into mStock and its average
            // option price goes to the option helper before the UI update.
            mPresenter.requestSymbolQuotation(this, stock, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> list, int id, String msg) {
                    Symbol symbol = list.get(0);
                    mStock.dec = symbol.getDec();
                    mOptionHelper.setCurrentPrice(getAvgOptionNewPrice(symbol));

                    // A match with a loaded group also sets mCurrentOptionGroup, which the UI
                    // block below shows.
                    final boolean hasGroup = findOptionGroupByCode(symbol.commodityCode);

                    log("香港期权：有商品代码，期货数据回包>" + symbol + ", stockCode=" + stockCode + ", yearMonth=" + yearMonth);
                    runOnUiThread(() -> {
                        // The quote is copied into a fresh stock, and updateView copies that into
                        // mSymbol and the header.
                        BaseStock quoted = new BaseStock();
                        quoted.copyOnly(symbol);
                        quoted.copyPush(symbol);
                        updateView(quoted);
                        //是否是股票的
                        if (TextUtils.isEmpty(stockCode) || yearMonth == -1) {
                            //期权首页
                            requestOptionSymbolList();
                        } else {
                            //其他页面进来，请求期货
                            requestOptionGroupSymbolList(stockCode, yearMonth);
                        }


                        //非股票成分的请求的期权，需要设置期权分组在头部
                        if (hasGroup) {
                            mSpinnerIndex.setText(mCurrentOptionGroup);
                        }
                    });


                }

                @Override
                public void onUpdateEmptyList(String msg) {
                    // An empty answer is handled as an error; the code 2018 is only logged.
                    onUpdateError(2018, msg);
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    log("香港期权：有商品代码，期货数据回包空或者错误,code=" + code + ",msg=" + msg + ", stockCode=" + stockCode + ", yearMonth=" + yearMonth);
                    // Without a quote the helper gets NaN as the current price and the header
                    // resets to blanks, but the option list is still requested.
                    mOptionHelper.setCurrentPrice(getAvgOptionNewPrice(null));
                    runOnUiThread(() -> {
                        updateView(new BaseStock());

                        if (TextUtils.isEmpty(stockCode) || yearMonth == -1) {
                            requestOptionSymbolList();
                        } else {
                            requestOptionGroupSymbolList(stockCode, yearMonth);
                        }
                    });
                }
            });
        } else {
            //没有数据，要请求
            log("香港期权：没有商品代码，请求商品代码>" + mStock.getSimpleStock());
            // The detail request uses the underlying's own market and code.
            mPresenter.requestSymbolDetail(HKOptionActivity.this,
                    mStock.getSimpleStock(),
                    new UpdatableAdapter<Symbol>() {
                        @Override
                        public void onUpdateDataList(List<Symbol> list, int id, String msg) {
                            Symbol symbol = list.get(0);

                            // The group match runs before mStock is overwritten, using the
                            // detail's commodity code.
                            final boolean hasOptionGroup = findOptionGroupByCode(symbol.commodityCode);

                            // mStock takes the detail fields and mSimpleStock is rebuilt from it,
                            // so the call below takes the quote branch unless the code is still
                            // empty.
                            mStock.copyOnly(symbol);
                            mSimpleStock = createSimpleStock(mStock);

                            log("香港期权：没有商品代码，商品代码数据回包>" + symbol);
                            runOnUiThread(() -> {
                                updateView(new BaseStock());
                                // Still no commodity code: both selectors are cleared, the list
                                // area shows its empty state and a toast is shown, which ends the
                                // flow.
                                if (TextUtils.isEmpty(mSimpleStock.code)) {
                                    //期权代码不存在
                                    mCurrentOptionGroup = null;
                                    mSpinnerIndex.setText("");
                                    mSpinner.setText("");
                                    final String message = "此商品没有commodityCode";
                                    onUpdateOptionEmpty(message);
                                    CommonUtils.toast(mActivity, R.string.hk_option_none);
                                    LogUtils.ERROR.e(TAG, message);
                                } else {
                                    //请求正常的流程
                                    requestSymbolQuotation(stockCode, yearMonth);


                                    //非股票成分的请求的期权，需要设置期权分组在头部
                                    if (hasOptionGroup) {
                                        mSpinnerIndex.setText(mCurrentOptionGroup);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onUpdateEmptyList(String msg) {
                            // An empty detail answer gets the same handling as an error.
                            onUpdateError(-1, msg);
                        }

                        @Override
                        public void onUpdateError(int code, String msg) {
                            // A failure clears both selectors and shows the empty state, without a
                            // toast.
                            runOnUiThread(() -> {
                                updateView(new BaseStock());
                                mCurrentOptionGroup = null;
                                mSpinnerIndex.setText("");
                                mSpinner.setText("");

                                final String message = "没有拿到正股的商品详情，也就没有commodityCode";
                                onUpdateOptionEmpty(message);
                                LogUtils.ERROR.e(TAG, message);
                            });

                        }
                    });
        }
    }

    private void log(String msg) {
        LogUtils.DEBUG.i(TAG, msg);
    }

    /**
     * NaN stands for no price when there is no symbol.
     */
    private double getAvgOptionNewPrice(Symbol symbol) {
        if (symbol != null) {
            return symbol.getAvgOptionNewPrice(mActivity);
        }
        return Double.NaN;
    }

    /**
     * Scans groups for the first whose code equals the given commodity code and stores its name,
     * or its nameTw when the request language is not 0. An empty code or no groups return false,
     * and only a miss is logged.
     */
    private boolean findOptionGroupByCode(String commonCode) {
        //匹配到代码，非成分股
        if (!TextUtils.isEmpty(commonCode)) {
            if (mOptionGroupList != null && mOptionGroupList.size() > 0) {
                for (OptionGroup group : mOptionGroupList) {
                    if (TextUtils.equals(commonCode, group.code)) {
                        mCurrentOptionGroup = ThemeUtil.getLanguageForRequest(
                                mActivity) == 0 ? group.name : group.nameTw;
                        return true;
                    }
                }
            }
        }
        //log
        log("匹配香港期权正股commodityCode=" + commonCode);
        return false;
    }

    /**
     * 请求港股期权列表
     */
    private void requestOptionSymbolList() {
        // Shows loading first. With a non-zero blockId it goes back through requestSymbolQuotation
        // with the group code and month, which then requests the group list; otherwise it asks for
        // the stock's options for mYearMonth.
        mLoadingHelper.setLoadingState();

        if (mStock.blockId != 0) {
            //期权分组
            requestSymbolQuotation(mStock.code, mYearMonth);
        } else {
            //港股数据
            SimpleStock stock = mStock.getSimpleStock();
            mPresenter.requestOptionSymbolList(HKOptionActivity.this,
                    stock,
                    mYearMonth);
        }
    }

    /**
     * 请求期权分组数据
     */
    private void requestOptionGroup() {
        mPresenter.requestOptionGroup();
    }

    /**
     * 用股票的 code 和 date 去请求期权期货
     *
     * @param stockCode 正股代码
     * @param yearMonth 日期
     */
    private void requestOptionGroupSymbolList(String stockCode, int yearMonth) {
        // Shows loading first; the presenter answers through onUpdateOptionList,
        // onUpdateOptionEmpty or onUpdateOptionError.
        mLoadingHelper.setLoadingState();
        mPresenter.requestOptionGroupSymbolList(stockCode, yearMonth);
    }

    /**
     * Runs the whole chain again, starting from the contract quote.
     */
    private void requestAll() {
        requestSymbolQuotation();
    }

    @Override
    public void onUpdateOptionList(final List<Option> calls, final List<Option> puts, int optionGroupSize) {
        // The lists are drawn on the UI thread, while push registration is scheduled straight away
        // from the calling thread through mHandler.
        runOnUiThread(() -> {
            mSpinner.setText(mCurrentMonth);
            mLoadingHelper.setSuccessState();
            mOptionHelper.updateOptionList(calls, puts);
        });

        addPushParameter(calls, puts);
    }

    /**
     * 添加push参数
     *
     * @param calls call期权
     * @param puts  put期权
     */
    private void addPushParameter(List<Option> calls, List<Option> puts) {
        // Calls and puts are merged into one subscription list, calls first, each turned into a
        // market and code pair.
        final List<SimpleStock> sources = new ArrayList<>(calls.size() + puts.size());

        final List final_puts = new ArrayList(calls.size() + puts.size());
        final_puts.addAll(calls);
        final_puts.addAll(puts);
        for (Object item : final_puts) {
            final Option put = (Option) item;
            sources.add(new SimpleStock(put.market, put.code));
        }

        // Registration waits 500 ms and reads mSymbol when it runs, so a quote that lands in the
        // meantime is the one used.
        mHandler.postDelayed(() -> {
            registerSourceStockPush(mSymbol, sources);
        }, 500);
    }

    /**
     * Registers the header contract first, then each option. If the contract has no market or code
     * yet, it retries every 500 ms until it does; onDestroy removes pending retries.
     */
    private void registerSourceStockPush(BaseStock symbol, List<SimpleStock> sources) {
        if (symbol.marketId != -1 && !TextUtils.isEmpty(symbol.code)) {
            //正股订阅
            final List list = new ArrayList(1);
            SimpleStock simpleStock = symbol.getSimpleStock();
            // Only the contract entry carries the request language.
            simpleStock.language = ThemeUtil.getLanguageForRequest(this);

            list.add(simpleStock);
            list.addAll(sources);
            mPushHelper.clearAndRegister(new WebSocketContract.PushParameter(list,
                    new WebSocketContract.SimplePushAdapter() {
                        @Override
                        public void onQuoteListPush(List<Symbol> data, int error) {
                            // Header updates depend on SubscribeUtils.needQuote for the contract's
                            // market, but option rows get the push data either way.
                            boolean needQuote = SubscribeUtils.needQuote(mActivity, mSymbol.marketId);
                            if (needQuote) {
                                boolean needRefresh = false;
                                for (Symbol symbol : data) {
                                    // Only entries matching mSymbol update mSymbol and mStock; the
                                    // redraw goes through message 1 so it runs on the main looper.
                                    if (mSymbol.isSameAs(symbol)) {
                                        mSymbol.copyPush(symbol);

                                        mStock.copyPush(symbol);
                                        needRefresh = true;
                                    }
                                }

                                if (needRefresh) {
                                    //use handler
                                    mHandler.sendEmptyMessage(1);
                                }

                            }

                            mOptionHelper.updatePushList(data);
                        }
                    }));
        } else {
            mHandler.postDelayed(() -> {
                registerSourceStockPush(mSymbol, sources);
            }, 500);
        }
    }

    /**
     * Shows the empty state; msg is not displayed.
     */
    @Override
    public void onUpdateOptionEmpty(final String msg) {
        runOnUiThread(() -> {
            mLoadingHelper.setEmptyState();
        });

    }

    @Override
    public void onUpdateOptionError(int optionGroupSize, final String msg) {
        runOnUiThread(() -> {
            mLoadingHelper.setErrorState();
        });
    }

    @Override
    public void onUpdateOptionGroupList(List<OptionGroup> list) {
        // An empty list leaves the previous groups in place. If no group label is set yet, the
        // underlying's commodity code is matched to pick one, and the label is shown even when it
        // is still null.
        if (list.size() > 0) {
            mOptionGroupList.clear();
            mOptionGroupList.addAll(list);

            //查询分组对应的展示
            if (TextUtils.isEmpty(mCurrentOptionGroup)) {
                findOptionGroupByCode(mStock.commodityCode);
            }

            runOnUiThread(() -> {
                mSpinnerIndex.setText(mCurrentOptionGroup);
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a pick from search, which arrives as a BaseStock under "object". With a
        // commodity code the page switches at once; without one, the detail is fetched first and
        // the switch happens in its callback. Both paths set blockId to 0 for the stock path and
        // save the pick without the group flag.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                BaseStock simpleStock = (BaseStock) data.getSerializableExtra("object");
                if (simpleStock != null) {
                    if (!TextUtils.isEmpty(simpleStock.commodityCode)) {
                        mStock.copy(simpleStock);
                        mStock.blockId = 0;
                        mSimpleStock = createSimpleStock(simpleStock);
                        setSimpleStockForHelper();
                        //重新初始化
                        updateView(new BaseStock());
                        //重新请求全部
                        requestAll();

                        //save
                        writeOption(simpleStock, false);
                    } else {
                        // mStock is only overwritten once the detail arrives; the empty and error
                        // overrides just defer to the adapter's own handling.
                        mPresenter.requestSymbolDetail(this, simpleStock.getSimpleStock(), new UpdatableAdapter<Symbol>() {
                            @Override
                            public void onUpdateDataList(List<Symbol> list, int id, String msg) {
                                Symbol symbol = list.get(0);
                                mStock.copyOnly(symbol);
                                mStock.blockId = 0;
                                mSimpleStock = createSimpleStock(mStock);
                                //设置uis
                                setSimpleStockForHelper();

                                runOnUiThread(() -> {
                                    BaseStock insymbol = new BaseStock();
                                    // Only the decimal count carries over, so the reset header
                                    // keeps mStock's precision.
                                    insymbol.dec = mStock.dec;
                                    //重新初始化
                                    updateView(insymbol);
                                    //重新请求全部
                                    requestAll();

                                    //save
                                    writeOption(mStock, false);
                                });
                            }

                            @Override
                            public void onUpdateEmptyList(String msg) {
                                super.onUpdateEmptyList(msg);
                            }

                            @Override
                            public void onUpdateError(int id, String msg) {
                                super.onUpdateError(id, msg);
                            }
                        });
                    }
                }
            }
        }
        // The base class is called for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 写入期权综合体
     */
    private void writeOption(BaseStock stock, boolean isOptionGroup) {
        // Saves with this activity as context, then relabels the group selector when checkStock
        // matches.
        writeOption(mActivity, stock, isOptionGroup);
        checkStock(stock);
    }

    /**
     * When Stocks.getStockType returns 1 for the market, the group selector shows the stocks
     * label.
     */
    private void checkStock(BaseStock stock) {
        final int type = Stocks.getStockType(stock.marketId);
        if (type == 1) {
            mCurrentOptionGroup = UIUtils.getString(mActivity, R.string.option_stocks);
            mSpinnerIndex.setText(mCurrentOptionGroup);
        }
    }

    /**
     * 写入期权综合体
     */
    private static void writeOption(Context context, BaseStock stock, boolean isOptionGroup) {
        // Stores the pick in the option preferences that start(Context) reads: market, commodity
        // code, code, name, and the group flag as 1 or 0. The values are set in any case, but
        // written out with the application context only when a context is given.
        Preferences preferences = Preferences.get();
        ValuePreference valuePreference = preferences.getValuePreference();
        valuePreference.setOptionMarketId(stock.marketId);
        valuePreference.setOptionCommodityCode(stock.commodityCode);
        valuePreference.setOptionCode(stock.code);
        valuePreference.setOptionName(stock.name);
        valuePreference.setOptionFuturesIndex(isOptionGroup ? 1 : 0);
        if (context != null) {
            valuePreference.writeOption(context.getApplicationContext());
        }
    }

    /**
     * 根据stock构造
     *
     * @param stock stock
     * @return simpleStock
     */
    private SimpleStock createSimpleStock(BaseStock stock) {
        // A negative market id becomes 2006; 2005 and 2007 become 2006, or 2015 when the name
        // contains 夜; 2002 and 2031 become 2010; other ids stay. For example, market 2007 with 夜
        // in its name gives 2015. The code is the commodity code, or null when it is empty; a null
        // stock gives StockType.HK_HSI_OPTIONS.
        if (stock != null) {
            int marketId = stock.marketId < 0 ? 2006 : stock.marketId;
            String code;
            if (!TextUtils.isEmpty(stock.commodityCode)) {
                code = stock.commodityCode;
            } else {
                code = null;
            }
            //方便统一
            if (stock.marketId == 2005 ||
                    stock.marketId == 2007) {
                marketId = 2006;
                if (!TextUtils.isEmpty(stock.name) && stock.name.contains("夜")) {
                    marketId = 2015;
                }
            } else if (stock.marketId == 2002 ||
                    stock.marketId == 2031) {
                marketId = 2010;
            }
            return new SimpleStock(marketId, code);
        }
        return StockType.HK_HSI_OPTIONS;
    }

    /**
     * 获取年月
     */
    private String[] getMonths() {
        //当前时间
        Calendar instance = Calendar.getInstance();
        //月
        int month = instance.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so January passes 0.
        return getMonthsImpl(month);
    }

    /**
     * Lists the current month, the next three, then the last months of the three quarters after
     * the current one, in that order, with repeats dropped by the LinkedHashSet. With month 10
     * (November): addMonth is 4, the monthly entries are 11, 12, 1, 2 and the quarterly ones 3, 6,
     * 9, seven labels, with the year moving on from January. With month 2 (March), the fourth
     * month and the first quarterly month are both June of this year, so six labels remain.
     */
    private String[] getMonthsImpl(int month) {
        int addMonth = month / 3 + 1;
        int month1 = (month) % 12 + 1;
        int month2 = (month + 1) % 12 + 1;
        int month3 = (month + 2) % 12 + 1;
        int month4 = (month + 3) % 12 + 1;
        int month5 = ((addMonth + 1) * 3) % 12;
        int month6 = ((addMonth + 2) * 3) % 12;
        int month7 = ((addMonth + 3) * 3) % 12;

        // A multiple of 12 leaves 0, which stands for December.
        month5 = month5 == 0 ? 12 : month5;
        month6 = month6 == 0 ? 12 : month6;
        month7 = month7 == 0 ? 12 : month7;

        Set set = new LinkedHashSet(7);

        String addMonth1 = getMonth(month, month1);
        set.add(addMonth1);
        set.add(getMonth(month + 1, month2));
        set.add(getMonth(month + 2, month3));
        set.add(getMonth(month + 3, month4));
        // The first argument is the zero-based month, where 12 or more means next year; with
        // addMonth 4 it is (4+1)*3-1 = 14.
        set.add(getMonth(((addMonth + 1) * 3) - 1, month5));
        set.add(getMonth(((addMonth + 2) * 3) - 1, month6));
        set.add(getMonth(((addMonth + 3) * 3) - 1, month7));

        final String[] array = (String[]) set.toArray(new String[set.size()]);
        return array;
    }

    /**
     * Writes the last two digits of the current year, plus one when the zero-based month is 12 or
     * more, then 年, the month number and 月; the highest index passed here is 20, so next year is
     * as far as it goes.
     */
    private String getMonth(int month, int month1) {
        String s;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        //超过12个月算下一年
        year = month >= 12 ? year + 1 : year;
        s = String.valueOf(year).substring(2) + "年" + month1 + "月";
        return s;
    }

    /**
     * Returns group names in list order, by request language, followed by the stocks label; with
     * no groups only the stocks label is returned, so the last entry is always the stocks one.
     */
    private String[] getIndexNames() {
        int size = mOptionGroupList.size();
        //默认全部已经存在
        final int indexSize = size + 1;
        final String stocks = UIUtils.getString(this, R.string.option_stocks);
        if (size > 0) {
            String[] stringArray = new String[indexSize];
            final int language = ThemeUtil.getLanguageForRequest(this);
            for (int i = 0; i < size; i++) {
                OptionGroup group = mOptionGroupList.get(i);
                stringArray[i] = language == 0 ? group.name : group.nameTw;
            }
            //全部
            stringArray[indexSize - 1] = stocks;
            return stringArray;
        } else {
            return new String[]{stocks};
        }
    }

    @Override
    protected void onSearchClicked() {
        // The toolbar search opens the same search entry as the stocks item in the group popup.
        SearchActivity.startFromOption(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mPushHelper is created in initContentView, so each lifecycle call checks it for null
        // first.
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
        // Removing all callbacks stops pending push registrations and retries as well as queued
        // refresh messages.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    /****************************HKOption 辅助交互事件****************************/
    @Override
    public void registerPush(List<Option> calls, List<Option> puts) {
        // Lets the option helper ask for a new subscription for the lists it shows.
        addPushParameter(calls, puts);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message 1, sent from the push callback, redraws the header from mStock on the main
        // looper; other messages are left unhandled.
        switch (msg.what) {
            case 1:
                //push
                mStockHelper.updateViewForOption(mStock);
                return true;
        }
        return false;
    }
}
