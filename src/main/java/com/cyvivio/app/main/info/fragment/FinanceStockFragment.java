/*
 * Shows a listed stock's financial statements as a themed table, with five tabs (indices, income
 * statement, balance sheet, cash flow and summary) and two pickers that filter the reports by year
 * and by report type. Each tab owns a ParamCache holding its fetched reports and its own filter
 * choices, so switching tabs restores that tab's selection and reuses data it already loaded. On a
 * tab switch, onTitleClicked either renders the cached reports on a worker thread or asks
 * FinancePresenter to fetch them. DataChooser turns a cache into header and row lists, and the
 * table is filled on the handler. A lock around mPosition lets late results render only when their
 * tab is still the selected one.
 */
package com.cyvivio.app.main.info.fragment;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.bean.FinanceBean;
import com.cyvivio.app.main.info.bean.KeyValueBean;
import com.cyvivio.app.main.info.presenter.FinancePresenter;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.widget.TableScrollView;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FinanceStockFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls so the inflated layout and its state are reused
     * instead of rebuilt.
     */
    private View view;

    /**
     * Tab index selected on first display; 4 is the summary tab in mTitleViews.
     */
    private static final int INIT_CHECK_POSITION = 4;

    private UnderlineTextView[] mTitleViews;
    private TableScrollView mTableView;
    private TextView mLoadingView;
    private TextView mLoadingErrorView;
    private View mSpinnerLayout;
    TextView mSpinnerYears;
    TextView mSpinnerTypes;
    private ViewSwitcher mSwitcher;

    /**
     * Currently selected tab (0 to 4); written on click and read by fetch callbacks, both under
     * mLock.
     */
    int mPosition = INIT_CHECK_POSITION;

    private static final String MARKET_KEY = "market";
    private static final String CODE_KEY = "code";
    private String code;

    private FinancePresenter presenter;

    /**
     * Guards mPosition between click handlers and presenter callbacks, which test it before
     * drawing.
     */
    private Lock mLock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root may still hang on the container from the last time; it is detached so the
        // caller can attach it again without a second parent.
        if (view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null){
                parent.removeView(view);
            }
        }else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_finance;
    }

    @Override
    protected void initLayout(View view) {
        // Must run before any request, since it sets the stock code the presenter calls use.
        getArgumentData();
        mLock = new ReentrantLock();
        presenter = new FinancePresenter();
        // Array index equals tab position: setListener, checked, getYears, setParamCacheCondition
        // and onTitleClicked all map 0..4 to the same caches.
        mTitleViews = new UnderlineTextView[5];
        mTitleViews[0] = view.findViewById(R.id.finance_rate_id);// indices
        mTitleViews[1] = view.findViewById(R.id.total_profit_id);// income_statement
        mTitleViews[2] = view.findViewById(R.id.asset_about_id);// Balance_sheet
        mTitleViews[3] = view.findViewById(R.id.cash_flow_id);//Cash Flow
        mTitleViews[4] = view.findViewById(R.id.finance_summary_id);//摘要

        mSpinnerLayout = view.findViewById(R.id.spinner_layout_id);
        mSpinnerYears = view.findViewById(R.id.spinner_year_id);
        mSpinnerTypes = view.findViewById(R.id.spinner_type_id);

        mSwitcher = view.findViewById(R.id.view_switcher_id);
        mLoadingView = view.findViewById(R.id.tv_loading_id);

        mTableView = view.findViewById(R.id.table_scroll_view_id);
        mLoadingView = view.findViewById(R.id.tv_loading_id);
        mLoadingErrorView = view.findViewById(R.id.tv_error_id);

        // All table colours come from theme attributes, so the table follows the active theme.
        int tableBg = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_bg);
        int itemBg = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_bg);
        int itemText = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_text);
        int firstItemBg = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_first_item_bg);
        int firstItemText = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_first_item_text);
        int firstCol = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_first_col_bg);
        int firstColText = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_first_col_text);
        int firstRow = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_first_row_bg);
        int firstRowText = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_first_row_text);

        int highlightText = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_highlight_bg_text);
        int highlightBg = getColorByAttr(R.attr.market_stock_detail_info_hk_f_table_item_highlight_bg);

        mTableView.setColors(tableBg, itemBg, itemText);
        mTableView.setFirstItemTextColor(firstItemBg, firstItemText);
        mTableView.setFirstRowBackground(firstRow, firstRowText);
        mTableView.setFirstColumnTextColor(firstCol, firstColText);
        mTableView.setHighlightColor(highlightBg, highlightText);

        final int startColor = getColorByAttr(R.attr.market_stock_detail_info_hk_f_title_text_start);
        final int endColor = getColorByAttr(R.attr.market_stock_detail_info_hk_f_title_text_end);

        // Deferred through the handler so each tab's measured width is read when the posted task
        // runs, not during initLayout; the gradient spans that width from the start colour to the
        // end colour.
        getHandler().post(() -> {
            //获取Textview 长度
            for (UnderlineTextView tv : mTitleViews) {
                Shader shader = new LinearGradient(0, 0, tv.getMeasuredWidth(), 0,
                        new int[]{startColor, endColor},
                        new float[]{0f, 1f},
                        Shader.TileMode.CLAMP);
                tv.setShader(shader);
            }
        });
    }

    @Override
    protected void initData() {
        // One cache per tab, each named by a string resource; handleFinanceData compares the name
        // with the summary string to decide whether to add the extra type suffix.
        mSummaryInfoParam = createParamCache(UIUtils.getString(getContext(), R.string.finance_summary_info));
        mRateInfoParam = createParamCache(UIUtils.getString(getContext(), R.string.finance_rate_info));
        mIncomeInfoParam = createParamCache(UIUtils.getString(getContext(), R.string.finance_income_info));
        mBalanceInfoParam = createParamCache(UIUtils.getString(getContext(), R.string.finance_balance_info));
        mCashInfoParam = createParamCache(UIUtils.getString(getContext(), R.string.finance_cash_info));

        // Fills the fragment-level filters and both picker labels with their placeholder texts
        // before the first tab is loaded.
        resetParamCacheCondition();
        setListener();
        // Highlights the default tab and starts its load; the loading panel is then shown again
        // explicitly.
        checked(mPosition);
        showLoadingMessage();
    }

    private void getArgumentData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The stored code gets a ".HK" suffix before use in requests, e.g. "12345" becomes
            // "12345.HK".
            code = arguments.getString(CODE_KEY);
            code = code + ".HK";
        }
    }

    public interface FinanceCallback {
        void onFinanceUpdate(Finance finance);
    }

    String mReportType;

    String mYears;

    /**
     * Builds the fragment with market and stock code in its arguments; only the code is read back
     * here, in getArgumentData.
     */
    public static FinanceStockFragment createFragment(int market,
                                                      String stockCode) {
        FinanceStockFragment fragment = new FinanceStockFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MARKET_KEY, market);
        bundle.putString(CODE_KEY, stockCode);

        fragment.setArguments(bundle);
        return fragment;
    }

    private ParamCache mSummaryInfoParam;
    private ParamCache mRateInfoParam;
    private ParamCache mIncomeInfoParam;// 利润分析
    private ParamCache mBalanceInfoParam;// 资产负债表
    private ParamCache mCashInfoParam;//现金流量表

    /**
     * Per-tab state: the reports last delivered for the tab, sorted newest first, and the year and
     * report-type choices made on that tab.
     */
    private static class ParamCache {
        /**
         * Null until the first successful fetch; afterwards replaced in place on each new
         * delivery.
         */
        private List<FinanceBean> mList;

        private final String name;
        /**
         * Either the placeholder text, meaning no type filter, or the label picked from the types
         * list.
         */
        String reportType;
        /**
         * Either the placeholder text, meaning all years, or a four-digit year picked from the
         * years list.
         */
        String years;

        ParamCache(String name) {
            this.name = name;
        }

        /**
         * Collects every row key across all cached reports in first-seen order, each with an empty
         * value and its mark flag, skipping null reports or reports without data; duplicates are
         * dropped by ItemData equality. Used to draw the empty table when a filter matches
         * nothing.
         */
        List<TableScrollView.ItemData> getKeys() {
            if (mList != null && mList.size() > 0) {
                int len = mList.size();
                List<TableScrollView.ItemData> keys = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    FinanceBean bean = mList.get(i);
                    if (bean == null || bean.data == null) {
                        continue;
                    }
                    for (int j = 0, start = bean.data.size(); j < start; j++) {
                        KeyValueBean entry = bean.data.get(j);
                        TableScrollView.ItemData nv =
                                TableScrollView.ItemData.create(entry.key, "",
                                        entry.isMarked);
                        if (!keys.contains(nv)) {
                            keys.add(nv);
                        }
                    }
                }
                return keys;
            }
            return new ArrayList<>(0);
        }

        /**
         * Returns the distinct years found in the cached reports, taken as the first four digits
         * of ftDate, e.g. 20221231 gives "2022". Since the list is sorted by ftDate descending,
         * the newest year comes first.
         */
        List<String> getYears() {
            if (mList != null && mList.size() > 0) {
                final int len = mList.size();
                List<String> years = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    FinanceBean bean = mList.get(i);
                    long ftDate = bean.ftDate;
                    String year = String.valueOf(ftDate).substring(0, 4);
                    if (!years.contains(year)) {
                        years.add(year);
                    }
                }
                return years;
            }
            return new ArrayList<>(0);
        }

        String getName() {
            return name;
        }

    }

    /**
     * New caches start with the placeholder texts, so a tab never picked from shows every year and
     * every report type.
     */
    private ParamCache createParamCache(String name) {
        ParamCache pc = new ParamCache(name);
        pc.years = getString2(R.string.finance_choose_year);
        pc.reportType = getString2(R.string.finance_choose_report_type);
        return pc;
    }

    private void setListener() {

        for (int i = 0, len = mTitleViews.length; i < len; i++) {
            final int position = i;
            // mPosition is set under the lock so a callback running at the same moment sees either
            // the old or the new tab, never a torn check.
            mTitleViews[i].setOnClickListener(v -> {
                mLock.lock();
                try {
                    mPosition = position;
                } finally {
                    mLock.unlock();
                }
                checked(position);
            });
        }
        // The years picker lists the current tab's years; a pick is stored both in the fragment
        // fields and in that tab's cache, then the tab is rebuilt with the new filter.
        mSpinnerYears.setOnClickListener(v -> {
            String[] item = getYears();
            Chooser chooser = new Chooser(getContext());
            chooser.setMarginRight(300);
            chooser.show(mSpinnerLayout, item, mYears, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View itemView, String data) {
                    mSpinnerYears.setText(data);
                    mYears = data;
                    // The type choice is passed along too, so the cache holds both current filters
                    // together.
                    setParamCacheCondition(mReportType, mYears);
                    // Re-enters the tab load, which restores the same filters from the cache and
                    // renders from cached data when present.
                    onTitleClicked(mPosition);
                }

                @Override
                public void onDismiss() {
                }
            });
        });
        // Same flow as the years picker, but the options are the fixed report-type array from
        // resources.
        mSpinnerTypes.setOnClickListener(v -> {
            String[] item = getArrays(R.array.finance_types);
            Chooser chooser = new Chooser(getContext());
            chooser.setMarginRight(170);
            chooser.show(mSpinnerLayout, item, mReportType, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View itemView, String data) {
                    mSpinnerTypes.setText(data);
                    mReportType = data;
                    setParamCacheCondition(mReportType, mYears);
                    onTitleClicked(mPosition);
                }

                @Override
                public void onDismiss() {
                }
            });
        });

    }

    /**
     * Builds the year options for the selected tab: its cached years with the placeholder put
     * first, e.g. ["2023", "2022"] becomes [placeholder, "2023", "2022"]. If the tab has no data
     * yet, the fixed years array from resources is used. The list from ParamCache.getYears is new
     * each time, so adding to it leaves the cache unchanged.
     */
    private String[] getYears() {
        List<String> years = null;
        if (mPosition == 0) {
            if (mRateInfoParam != null) {
                years = mRateInfoParam.getYears();
            }
        } else if (mPosition == 1) {
            if (mIncomeInfoParam != null) {
                years = mIncomeInfoParam.getYears();
            }
        } else if (mPosition == 2) {
            if (mBalanceInfoParam != null) {
                years = mBalanceInfoParam.getYears();
            }
        } else if (mPosition == 3) {
            if (mCashInfoParam != null) {
                years = mCashInfoParam.getYears();
            }
        } else if (mPosition == 4) {
            if (mSummaryInfoParam != null) {
                years = mSummaryInfoParam.getYears();
            }
        }
        if (years != null && years.size() > 0) {
            years.add(0, getString2(R.string.finance_choose_year));
            return years.toArray(new String[years.size()]);
        }
        return getArrays(R.array.finance_years);
    }

    /**
     * Writes the filters into the cache of the selected tab only; other tabs keep their own
     * choices, and a position outside 0..4 changes nothing.
     */
    final void setParamCacheCondition(String reportType, String years) {
        if (mPosition == 0) {
            mRateInfoParam.reportType = reportType;
            mRateInfoParam.years = years;
        } else if (mPosition == 1) {
            mIncomeInfoParam.reportType = reportType;
            mIncomeInfoParam.years = years;
        } else if (mPosition == 2) {
            mBalanceInfoParam.reportType = reportType;
            mBalanceInfoParam.years = years;
        } else if (mPosition == 3) {
            mCashInfoParam.reportType = reportType;
            mCashInfoParam.years = years;
        } else if (mPosition == 4) {
            mSummaryInfoParam.reportType = reportType;
            mSummaryInfoParam.years = years;
        }
    }

    private void resetParamCacheCondition() {
        mReportType = getString2(R.string.finance_choose_report_type);
        mYears = getString2(R.string.finance_choose_year);

        mSpinnerYears.setText(mYears);
        mSpinnerTypes.setText(mReportType);
    }

    /**
     * Loads a tab's stored filters into the fragment fields and picker labels, so the pickers show
     * what was last chosen on that tab.
     */
    private void resetParamCacheConditionBy(ParamCache pc) {
        mReportType = pc.reportType;
        mYears = pc.years;
        mSpinnerTypes.setText(pc.reportType);
        mSpinnerYears.setText(pc.years);
    }

    /**
     * ViewSwitcher child 0 holds the loading and error texts and child 1 holds the table; the
     * three show methods pick the child and which text is visible.
     */
    private void showErrorMessage() {
        mSwitcher.setDisplayedChild(0);
        mLoadingView.setVisibility(View.GONE);
        mLoadingErrorView.setVisibility(View.VISIBLE);
    }

    private void showLoadingMessage() {
        mSwitcher.setDisplayedChild(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingErrorView.setVisibility(View.GONE);
    }

    /**
     * The loading text stays visible here, but it sits on child 0, which is hidden once child 1 is
     * shown.
     */
    private void showDataMessage() {
        mSwitcher.setDisplayedChild(1);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingErrorView.setVisibility(View.GONE);
    }

    /**
     * Marks the given tab with the checked colour and underline, resets all others to normal, then
     * loads that tab's data.
     */
    private void checked(int position) {
        //设置选中颜色与 下划线（子控件）
        for (int i = 0, len = mTitleViews.length; i < len; i++) {
            UnderlineTextView textView = mTitleViews[i];
            if (position == i) {
                textView.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_info_hk_f_title_text_checked));
                textView.setUnderlineVisible(true);
            } else {
                textView.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_info_hk_f_title_text_normal));
                textView.setUnderlineVisible(false);
            }
        }
        onTitleClicked(position);
    }

    /**
     * For the given tab: restore its filters, show loading, then either render its cached reports
     * on a worker thread or request them, with a listener tied to that tab's cache and index. A
     * tab with an empty cached list is requested again.
     */
    final void onTitleClicked(int position) {
        if (position == 0) {
            resetParamCacheConditionBy(mRateInfoParam);
            showLoadingMessage();

            if (mRateInfoParam.mList != null && mRateInfoParam.mList.size() > 0) {
                handleFinanceDataToViewInThread(mRateInfoParam);
            } else {
                presenter.requestFinanceRate(code, getLanguage(), "1", createUpdatableListener(mRateInfoParam, position));
            }

        } else if (position == 1) {
            resetParamCacheConditionBy(mIncomeInfoParam);
            showLoadingMessage();
            if (mIncomeInfoParam.mList != null && mIncomeInfoParam.mList.size() > 0) {
                handleFinanceDataToViewInThread(mIncomeInfoParam);
            } else {
                presenter.requestIncomeInfo(code, getLanguage(), "1", createUpdatableListener(mIncomeInfoParam, position));
            }

        } else if (position == 2) {
            resetParamCacheConditionBy(mBalanceInfoParam);
            showLoadingMessage();
            if (mBalanceInfoParam.mList != null && mBalanceInfoParam.mList.size() > 0) {
                handleFinanceDataToViewInThread(mBalanceInfoParam);
            } else {
                presenter.requestBalanceInfo(code, getLanguage(), "1", createUpdatableListener(mBalanceInfoParam, position));
            }

        } else if (position == 3) {
            resetParamCacheConditionBy(mCashInfoParam);
            showLoadingMessage();
            if (mCashInfoParam.mList != null && mCashInfoParam.mList.size() > 0) {
                handleFinanceDataToViewInThread(mCashInfoParam);
            } else {
                presenter.requestCashInfo(code, getLanguage(), "1", createUpdatableListener(mCashInfoParam, position));
            }
        } else if (position == 4) {
            resetParamCacheConditionBy(mSummaryInfoParam);
            showLoadingMessage();
            if (mSummaryInfoParam.mList != null && mSummaryInfoParam.mList.size() > 0) {
                handleFinanceDataToViewInThread(mSummaryInfoParam);
            } else {
                presenter.requestSummaryInfo(code, getLanguage(), "1", createUpdatableListener(mSummaryInfoParam, position));
            }
        }
    }

    /**
     * The returned listener fills pc whichever tab is selected when data arrives, so a later
     * switch back to this tab renders from cache; it only changes the screen if position is still
     * the selected tab.
     */
    private IUpdatable<FinanceBean> createUpdatableListener(ParamCache pc, int position) {
        return new UpdatableAdapter<FinanceBean>() {
            @Override
            public void onUpdateDataList(List<FinanceBean> list, int now, String block) {
                // The cache list object is kept and cleared rather than replaced, so it holds
                // exactly the latest delivery.
                if (pc.mList == null) {
                    pc.mList = new ArrayList<>(list.size());
                } else {
                    pc.mList.clear();
                }

                // Sorts the delivered list in place, newest ftDate first, which sets the row order
                // of the table and the order of the year options.
                Collections.sort(list, (o1, o2) -> Long.compare(o2.ftDate, o1.ftDate));

                pc.mList.addAll(list);
                FinanceStockFragment.this.mLock.lock();
                try {
                    // Rendering runs on the calling thread while the lock is held;
                    // handleFinanceDataToView posts only the final view update to the handler.
                    if (FinanceStockFragment.this.mPosition == position) {
                        handleFinanceDataToView(pc);
                    }
                } finally {
                    FinanceStockFragment.this.mLock.unlock();
                }
            }

            // An empty result or an error shows the error panel, but only if this tab is still
            // selected, checked on the handler under the lock.
            @Override
            public void onUpdateEmptyList(String block) {
                getHandler().post(() -> {
                    FinanceStockFragment.this.mLock.lock();
                    try {
                        if (FinanceStockFragment.this.mPosition == position) {
                            showErrorMessage();
                        }
                    } finally {
                        FinanceStockFragment.this.mLock.unlock();
                    }
                });
            }

            @Override
            public void onUpdateError(int code, String msg) {
                getHandler().post(() -> {
                    FinanceStockFragment.this.mLock.lock();
                    try {
                        if (FinanceStockFragment.this.mPosition == position) {
                            showErrorMessage();
                        }
                    } finally {
                        FinanceStockFragment.this.mLock.unlock();
                    }
                });
            }
        };
    }

    /**
     * Table model: titles holds the row labels, and each inner list of contents is one report,
     * aligned index by index with titles.
     */
    private static class Result {
        List<TableScrollView.ItemData> titles;
        List<List<TableScrollView.ItemData>> contents;
    }

    /**
     * Builds the table model on the calling thread, then switches to the handler to show either
     * the table or the error panel, the latter when titles or contents are null or empty.
     */
    private void handleFinanceDataToView(ParamCache pc) {
        final Result data = new DataChooser().handleData(getContext(), pc);

        getHandler().post(() -> {
            if (data.titles == null || data.titles.size() == 0 || data.contents == null || data.contents.size() == 0) {
                showErrorMessage();
            } else {
                showDataMessage();
                mTableView.fillContentsVertical(data.titles, data.contents);
            }
        });
    }

    /**
     * Moves model building off the calling thread for the cached path, matching the fetch path,
     * which builds in the callback.
     */
    private void handleFinanceDataToViewInThread(ParamCache pc) {
        ThreadUtils.getService().execute(() -> handleFinanceDataToView(pc));
    }

    public static class DataChooser {
        /**
         * A tab with no cached reports yields a Result whose fields are null, which
         * handleFinanceDataToView shows as an error.
         */
        Result handleData(Context context, ParamCache pc) {
            if (pc.mList == null || pc.mList.size() == 0) {
                return new Result();
            }
            return handleFinanceData(context, pc);
        }

        /**
         * Turns cached reports into table lists: titles start with the currency label and the type
         * label, then every data key in first-seen order; each report that passes the filters
         * becomes one map of title text to cell.
         */
        private Result handleFinanceData(Context context, ParamCache pc) {
            final int len = pc.mList.size();
            List<TableScrollView.ItemData> titles = new ArrayList<>();
            List<Map<String, TableScrollView.ItemData>> datas = new ArrayList<>(len);

            String key1 = UIUtils.getString(context, R.string.finance_type);
            String key2 = UIUtils.getString(context, R.string.finance_type_year);
            String key3 = UIUtils.getString(context, R.string.finance_type_half_year);
            String key4;
            // Only the summary tab gets a suffix for the type cell; for other tabs key4 stays
            // empty and saveFinanceData adds no parentheses.
            if (TextUtils.equals(UIUtils.getString(context, R.string.finance_summary_info), pc.getName())) {
                key4 = UIUtils.getString(context, R.string.finance_same_as);
            } else {
                key4 = "";
            }
            String key5 = UIUtils.getString(context, R.string.finance_unit);
            // Filter flags: a type equal to the full-year label keeps only "F" reports, one equal
            // to the half-year label keeps only "I" reports, and any other value (including the
            // placeholder) keeps all. The year filter is off while years holds the placeholder.
            boolean isFullYear = key2.equals(pc.reportType);
            boolean needThree = key3.equals(pc.reportType);
            boolean isAllChecked = UIUtils.getString(context, R.string.finance_choose_year).equals(pc.years);

            for (int i = 0; i < len; i++) {
                FinanceBean bean = pc.mList.get(i);
                //不包含数据
                if (bean.data == null) {
                    continue;
                }
                // Currency label per report, e.g. the unit text joined with "：" and "HKD". Reports
                // in different currencies each add their own label to titles.
                String key6 = key5 + "：" + bean.currency;
                TableScrollView.ItemData iitem = TableScrollView.ItemData.create(key6, 0);
                TableScrollView.ItemData item1 = TableScrollView.ItemData.create(key1, 0);
                // The two leading labels are added for every report with data, even one the
                // filters then drop.
                if (!titles.contains(iitem)) {
                    titles.add(iitem);
                }
                if (!titles.contains(item1)) {
                    titles.add(item1);
                }
                if (!isAllChecked) {
                    // Year match is a prefix test on the date digits, so years "2022" keeps a
                    // report dated 20221231.
                    if (String.valueOf(bean.ftDate).startsWith(pc.years)) {
                        if (isFullYear) {//全年
                            if ("F".equals(bean.reportType)) {//全年
                                Map<String, TableScrollView.ItemData> data = saveFinanceData(titles, bean, key6, key1, key2, key4);
                                datas.add(data);//全年
                            }
                        } else if (needThree) {//中报
                            if ("I".equals(bean.reportType)) {//中报
                                Map<String, TableScrollView.ItemData> data = saveFinanceData(titles, bean, key6, key1, key3, key4);
                                datas.add(data);//中报
                            }
                        } else {//全部类型
                            // With no type filter, "F" reports are labelled full-year and anything
                            // else half-year.
                            String key = "F".equals(bean.reportType) ? key2 : key3;
                            Map<String, TableScrollView.ItemData> data = saveFinanceData(titles, bean, key6, key1, key, key4);
                            datas.add(data);
                        }
                    }
                } else {
                    if (isFullYear) {//全年
                        if ("F".equals(bean.reportType)) {//全年
                            Map<String, TableScrollView.ItemData> data = saveFinanceData(titles, bean, key6, key1, key2, key4);
                            datas.add(data);//全年
                        }
                    } else if (needThree) {//中报
                        if ("I".equals(bean.reportType)) {//中报
                            Map<String, TableScrollView.ItemData> data = saveFinanceData(titles, bean, key6, key1, key3, key4);
                            datas.add(data);//中报
                        }
                    } else {//全部类型
                        String key = "F".equals(bean.reportType) ? key2 : key3;
                        Map<String, TableScrollView.ItemData> data = saveFinanceData(titles, bean, key6, key1, key, key4);
                        datas.add(data);
                    }
                }
            }
            // Each row looks up its cells by title text; a title the report has no entry for, such
            // as another report's currency label, gives a null cell.
            int rows = datas.size();
            List<List<TableScrollView.ItemData>> contents = new ArrayList<>(rows == 0 ? 2 : rows);
            if (rows > 0) {
                for (int i = 0; i < rows; i++) {
                    Map<String, TableScrollView.ItemData> map = datas.get(i);
                    List<TableScrollView.ItemData> data = new ArrayList<>(map.size());
                    for (TableScrollView.ItemData key : titles) {
                        TableScrollView.ItemData dd = map.get(key.value);
                        data.add(dd);
                    }
                    contents.add(data);
                }
                // A single matching report gets a second row of tab-only cells, so contents holds
                // at least two rows.
                if (rows == 1) {
                    List<TableScrollView.ItemData> data = new ArrayList<>(titles.size());
                    for (int i = 0, end = titles.size(); i < end; i++) {
                        data.add(TableScrollView.ItemData.create("\t", 0));
                    }
                    contents.add(data);
                }
            } else {
                String keyAmount = key5 + "：HKD";
                Result emptyResult = getEmptyDataResult(pc, key1, keyAmount);
                titles.clear();
                titles.addAll(emptyResult.titles);
                contents.clear();
                contents.addAll(emptyResult.contents);
            }
            Result result = new Result();
            result.titles = titles;
            result.contents = contents;
            return result;
        }

        /**
         * Puts the amount label first and the type label second, in front of the cache's keys (the
         * second insert at 0 pushes the type label to index 1), then makes two rows of tab-only
         * cells as wide as that list.
         */
        private Result getEmptyDataResult(ParamCache pc, String key1, String keyAmount) {
            List<TableScrollView.ItemData> keys = pc.getKeys();
            List<List<TableScrollView.ItemData>> datas = new ArrayList<>();
            keys.add(0, TableScrollView.ItemData.create(key1, 0));
            keys.add(0, TableScrollView.ItemData.create(keyAmount, 0));
            int sum = keys.size();
            List<TableScrollView.ItemData> data1 = new ArrayList<>(sum);
            List<TableScrollView.ItemData> data2 = new ArrayList<>(sum);
            for (int i = 0; i < sum; i++) {
                data1.add(TableScrollView.ItemData.create("\t", 0));
                data2.add(TableScrollView.ItemData.create("\t", 0));
            }
            datas.add(data1);
            datas.add(data2);

            Result result = new Result();
            result.titles = keys;
            result.contents = datas;
            return result;
        }

        /**
         * Here key2 is the chosen report-type label and key3 the optional suffix; the type cell
         * reads key2 alone or key2 followed by key3 in full-width parentheses. The currency-label
         * cell holds the report date digits.
         */
        private Map<String, TableScrollView.ItemData> saveFinanceData(List<TableScrollView.ItemData> titles, FinanceBean bean, String key6, String key1, String key2, String key3) {
            final int sum = bean.data.size();

            Map<String, TableScrollView.ItemData> data = new HashMap<>(sum);

            String value = String.valueOf(bean.ftDate);
            String type = key2 + (!TextUtils.isEmpty(key3) ? "（" + key3 + "）" : "");
            data.put(key6, TableScrollView.ItemData.create(value, 0));
            data.put(key1, TableScrollView.ItemData.create(type, 0));

            for (int j = 0; j < sum; j++) {
                KeyValueBean entry = bean.data.get(j);
                String k = entry.key;
                String v = entry.value;
                int last = entry.isMarked;
                // Secondary text for the cell, looked up on the report by key.
                String from = bean.getValueBy(k);

                // Each data key joins titles on first sight, so later reports add only keys
                // earlier ones lacked.
                TableScrollView.ItemData key = TableScrollView.ItemData.create(k, last);
                if (!titles.contains(key)) {
                    titles.add(key);
                }
                String val;
                // The coverage-period (months) row, in traditional or simplified script, shows no
                // secondary text.
                if ("覆蓋時期(月)".equals(k) || "覆盖时期(月)".equals(k)) {
                    from = "";
                }
                // Values are formatted with two decimals by NumberUtils.format2ChinaHK; an empty
                // value or the literal text "null" is shown as "--".
                if (!TextUtils.isEmpty(v) && !"null".equals(v)) {
                    val = NumberUtils.format2ChinaHK(NumberUtils.toDouble(v), 2, true);
                } else {
                    val = "--";
                }
                data.put(k, TableScrollView.ItemData.create(val, from, last));
            }
            return data;
        }

    }

    /**
     * Picker popup coloured from the same theme attributes as the tabs and table.
     */
    private static class Chooser extends ElementPopupWindow {

        Chooser(Context context) {
            super(context);
            setBackgroundColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_f_table_chooser_item_bg));
            setDefaultTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_f_title_text_normal));
            setSelectedTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_f_title_text_checked));
            setDivideColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_f_table_bg));
            setPopupWidth(100);
        }

        /**
         * Takes the base position and lifts it 10dp higher.
         */
        @Override
        protected Point calculateXY(Context context) {
            Point point = super.calculateXY(context);
            point.y = point.y - BUtils.dp2px(10);
            return point;
        }
    }

    /**
     * Helpers that resolve strings, theme colours and string arrays from the fragment's current
     * context.
     */
    private String getString2(int resId) {
        return UIUtils.getString(getContext(), resId);
    }

    private int getColorByAttr(int attr) {
        return BUtils.getColorByAttr(getContext(), attr);
    }

    private String[] getArrays(int res) {
        return getContext().getResources().getStringArray(res);
    }

    /**
     * Language value sent with every finance request, taken from the app's theme and locale
     * settings.
     */
    private String getLanguage() {
        return ThemeUtil.getLanguageForParams(getContext());
    }

}
