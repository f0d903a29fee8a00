/*
 * A base fragment for one stock's quotation chart screen. It ties together a
 * SimpleQuotationChartView, a row of cycle radio buttons, a minute-cycle popup and a buy/sell tick
 * panel, and subclasses supply chart types, cross-line helpers and orientation. A cycle id can
 * come from a button, the popup or the saved preference; it flows through loadData, which sets the
 * chart view to trend or K-line mode, asks StockBigChartManager to fetch data, and saves the cycle
 * id and position in ValuePreference. Pushed quotes enter through updatePushList and go to the
 * presenter, routed by the saved cycle id. Cross-line moves open a popup above the menu layout.
 * initData relies on the views and radio handler built in initLayout, and it creates the presenter
 * that later loads, pushes and onDestroy use.
 */
package com.cyvivio.app.main.market.chart.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.IndexPermissionUtils;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.entity.CandleLineSet;
import com.cyvivio.app.main.market.chart.entity.KParameter;
import com.cyvivio.app.main.market.chart.helper.AbsCrossLineHelper;
import com.cyvivio.app.main.market.chart.helper.BSTickDataWrap;
import com.cyvivio.app.main.market.chart.helper.EmptyBSTickDataWrap;
import com.cyvivio.app.main.market.chart.helper.IndexMinutePopupWindow;
import com.cyvivio.app.main.market.chart.helper.IndexRadioButtonHandler;
import com.cyvivio.app.main.market.chart.helper.TickWrapFactory;
import com.cyvivio.app.main.market.chart.presenter.IChartView;
import com.cyvivio.app.main.market.chart.presenter.IGetCheckedIndexCallback;
import com.cyvivio.app.main.market.chart.presenter.IGetPagerData;
import com.cyvivio.app.main.market.chart.presenter.StockBigChartManager;
import com.cyvivio.app.main.market.chart.presenter.StockChartDataReceiver;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.ChartType;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.fragment.page.AbsCommonStockFragment;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.IUpdateTickPushView;
import com.cyvivio.app.main.market.util.IUpdateView;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.ValuePreference;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.widget.CustomBgTextView;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.util.AppManager;
import com.velvono.util.CommonUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Plays several roles at once: the chart view the presenter reports to, the receiver of quote,
 * tick and symbol pushes, the chart's scroll and height listener, and the source of the checked
 * cycle id for the presenter.
 */
public abstract class AbstractChartFragment extends AbsCommonStockFragment implements
        IChartView, IUpdateView<Symbol>, IUpdateTickPushView, IUpdateQuotePushView,
        CandleLine.OnCandleLineScrollListener, SimpleQuotationChartView.OnChangeMinimumHeightListener,
        IGetCheckedIndexCallback {

    /**
     * Values returned by getOrientation; PORTRAIT is the default, and LANDSCAPE is checked when
     * picking the drawer width, the tick wrap and the popup layout.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    /**
     * Broadcast action names for skill and weight changes; notifySkillChanged builds its local
     * broadcast Intent from whichever action string it is given.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String BROADCAST_CHANGE_SKILL = "chart.view.change_skill";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String BROADCAST_REMOVE_SKILL = "chart.view.remove_skill";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String BROADCAST_CHANGE_WEIGHT = "chart.view.change_weight";

    /**
     * Static, so one ThreadLocal is shared by every instance, yet each thread reads back only the
     * BSTitle it set itself.
     */
    public static final ThreadLocal<BSTitle> METHOD_THL = new ThreadLocal<>();
    /**
     * Static, so every chart fragment shares the last cycle id passed to loadData or set in
     * initData; the cross-line listener reads it to decide between the trend and K-line detail
     * views.
     */
    protected static int mCurrentSelectId;
    /**
     * Static 2000 ms gate used by onFailed, so K-line error toasts from all chart fragments are
     * spaced at least two seconds apart.
     */
    private static final DelayInterval mKlineErrTipDelay = new DelayInterval(2000);

    /**
     * First filled by readBundle, then replaced in initData by the saved cycle id after
     * checkCurrentId has validated it; each loadData branch that matches also updates it.
     */
    protected int mCurrentId;//当前选择的周期id，默认日K
    protected String skillOfSub;//当前副图的指标
    /**
     * Read from the bundle key "weight", with 1 as the default, and sent unchanged as
     * KParameter.weight on every K-line request.
     */
    protected int mWeightType = 1;//复权方式
    protected SimpleQuotationChartView mSqc = null;//绘图控件
    protected View mMenuLayout = null;//分时、K线周期菜单布局
    protected ViewGroup mFiveDataLayout = null;//买卖5档数据的布局
    protected View mFiveDataDrawer = null;//可以展开或收缩5档数据布局的箭头图标
    protected ImageView mDrawerView = null;
    protected ViewSwitcher mSwitcher = null;//用于K线加载数据时的状态显示，默认显示图表控件
    protected TextView mLoadingView = null;//加载数据进度显示View

    protected UnderlineTextView mMinuteView;//分钟圈的显示标题
    protected UnderlineTextView mIndexView;//指标的显示标题

    /**
     * Recomputed in initData from the market id; loadTrend passes it as both arguments to
     * setFiveDataLayoutVisible, so it decides whether the tick panel shows in trend mode.
     */
    protected boolean isStock = true;
    /**
     * Set by a radio click, a popup choice, changeMinuteText and checkCycleById; it is handed to
     * the minute popup so the popup can mark the current entry.
     */
    protected String mCurrentCircle = null;//保存当前选择的分钟圈所显示的标题文字

    protected IndexRadioButtonHandler mRadioButtonHandler;
    protected BSTickDataWrap mBSTickDataWrap;
    protected View mChartViewLayout;//整个绘图界面的layout
    protected View mSwitcherFirstChildLayout;//ViewSwitcher中的第一个子View布局

    protected int checkedIndex = -1;//保存按照分时，日周月，分钟线的选择的index位置，默认-1
    /**
     * Buffer reused by getLocationOnScreen; index 1 holds the menu layout's screen y used to place
     * the cross-line popup.
     */
    int[] mMenuLocation = new int[2];

    /**
     * 0 means "not measured yet"; clickBSTickDataDrawer fills it lazily from the measured width,
     * or from a dp fallback when that width is 0.
     */
    protected int mFiveDrawerWidth = 0;

    /**
     * Keyed by cycle radio id; never null after initLayout, so loadData can call get and fall back
     * to a default ChartType on a null result.
     */
    protected SparseArray<ChartType> mChartTypeMap;
    /**
     * Keyed by skill name; getChartType also looks up the special key "OTHERS" for names it does
     * not find.
     */
    protected HashMap<String, ChartType> mSubChartTypeMap;

    /**
     * Stays null until initData; onRefresh and refreshFromPauseToResume check for null, but most
     * other methods assume it exists.
     */
    protected StockBigChartManager mPresenter = null;

    /**
     * Holds the view most recently inflated from a cross-line helper; it is the content measured
     * when placing the detail popup.
     */
    View crossLineDetailView;

    /**
     * One marker per fragment instance, added as the "object" extra to every Intent built in
     * notifySkillChanged.
     */
    protected ObjectMark mObjectMark = new ObjectMark();

    /**
     * Empty and Serializable so an instance can be placed in an Intent through putExtra(String,
     * Serializable).
     */
    static class ObjectMark implements Serializable {
    }

    /**
     * Reads the sub-chart skill, weight type and cycle id from the bundle. When the bundle is
     * missing, the defaults set on the fields stay in place, except skillOfSub, which is filled
     * below.
     */
    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            skillOfSub = bundle.getString("subSkill", null);
            mWeightType = bundle.getInt("weight", 1);
            mCurrentId = bundle.getInt("type", R.id.chart_day_k);
        }
        // Runs whether or not a bundle arrived, so a missing or empty "subSkill" falls back to the
        // permission-based default before initLayout uses skillOfSub.
        if (TextUtils.isEmpty(skillOfSub)) {
            skillOfSub = IndexPermissionUtils.getDefaultSubSkillBy(getContext());
        }
    }

    /**
     * Hook called near the end of initLayout, after the chart view and tick wrap are set up and
     * before the menu height is adjusted.
     */
    protected void initLayoutByChild(View rootView) {
    }

    /**
     * Final, so subclasses customise it only through createChartTypes, createSubChartTypes,
     * initMoreRadioButtonsByChild and initLayoutByChild.
     */
    @Override
    protected final void initLayout(View rootView) {
        SparseArray<ChartType> ctc = createChartTypes();
        // A null map from a subclass becomes an empty SparseArray; get then returns null and each
        // loadData branch uses its own default ChartType.
        mChartTypeMap = ctc != null ? ctc : new SparseArray<>(0);
        HashMap<String, ChartType> sctc = createSubChartTypes();
        // A null or empty map from a subclass falls back to ChartUtils.SMALL_CHART_TYPES, so
        // getChartType always has a map to search.
        mSubChartTypeMap = sctc != null && sctc.size() != 0 ? sctc : createSubChartTypesImpl();

        mSqc = rootView.findViewById(R.id.chart_view_id);
        mSwitcher = rootView.findViewById(R.id.chart_switcher);
        mMenuLayout = rootView.findViewById(R.id.chart_trend_k_menu_layout_id);

        // Created before the buttons are registered, because initDefaultRadioButtons adds the
        // buttons to it and attaches the shared listener.
        mRadioButtonHandler = new IndexRadioButtonHandler();
        //按钮布局
        initDefaultRadioButtons(mRadioButtonHandler, rootView);

        View minutesLayout = rootView.findViewById(R.id.minutes_layout_id);
        mMinuteView = rootView.findViewById(R.id.minutes_id);
        if (minutesLayout != null && mMinuteView != null) {
            // The layout width is read when the click happens, after layout, and converted to dp
            // to serve as the popup's right margin.
            mMinuteView.setOnClickListener((v) -> onMinutesClicked(ChartUtils.px2dp(minutesLayout.getWidth())));
        }

        View indexesLayout = rootView.findViewById(R.id.indexes_layout_id);
        mIndexView = rootView.findViewById(R.id.indexes_id);
        if (indexesLayout != null && mIndexView != null) {
            mIndexView.setOnClickListener((v) -> onIndexesClicked());
        }

        // Both titles get the same gradient from theme attributes, so a theme change recolours
        // them together.
        int startColor = UIUtils.getColorByAttr(getContext(), R.attr.underline_default_start);
        int endColor = UIUtils.getColorByAttr(getContext(), R.attr.underline_default_end);

        if (mMinuteView != null) {
            mMinuteView.setShader(startColor, endColor);
        }

        if (mIndexView != null) {
            mIndexView.setShader(startColor, endColor);
        }

        mFiveDataLayout = rootView.findViewById(R.id.chart_five_data_layout);
        mDrawerView = rootView.findViewById(R.id.chart_five_data_icon_drawer_id);
        mFiveDataDrawer = rootView.findViewById(R.id.chart_five_data_drawer_id);
        // Unlike the title views, the drawer arrow is used without a null check, so every layout
        // using this fragment must contain chart_five_data_drawer_id.
        mFiveDataDrawer.setOnClickListener((v) -> clickBSTickDataDrawer());
        mLoadingView = rootView.findViewById(R.id.chart_loading);
        mChartViewLayout = rootView.findViewById(R.id.chart_view_layout_id);

        mSwitcherFirstChildLayout = rootView.findViewById(R.id.switcher_first_child_id);

        // Grid density: 5 vertical lines, 3 horizontal lines in the main area and 2 in the sub
        // area, the same for trend and K-line.
        mSqc.setLongitudeNum(5);//设置K线、分时线图表纵线数量
        mSqc.setMainLatitudeNum(3);//设置K线、分时线图表主绘图区域横线数量
        mSqc.setSubLatitudeNum(2);//设置K线、分时线图表副绘图区域横线数量
        mSqc.setOnChangeMinimumHeightListener(this);

        // Resolves the sub-chart type from skillOfSub; an unknown skill gets the "OTHERS" entry or
        // the orientation default, tagged with the skill name.
        ChartType chartType = getChartType(skillOfSub);
        mSqc.setSubChartType(chartType);
        mSqc.setLandscapeState(getOrientation() == LANDSCAPE);
        mSqc.setOnCrossLineMoveListener(new OnCrossLineMoveAdapter());
        mSqc.setOnCandleLineScrollListener(this);

        // Passing false lets parent views intercept the chart's touch events again.
        mSqc.requestDisallowInterceptTouchEvent(false);

        // Prices for HK-only markets stored with 2 decimals are drawn with 3. For example, dec 2
        // on an HK-only market becomes 3, dec 3 stays 3, and dec 2 on any other market stays 2.
        int tempDec = mStock.dec;
        if ((Stocks.isHKStockOnly(mStock.marketId) && mStock.dec == 2)) {
            tempDec = 3;
        }
        mSqc.setDec(tempDec);

        // The factory picks a tick wrap for this stock and orientation; when it returns an
        // EmptyBSTickDataWrap, initData later hides the drawer arrow.
        mBSTickDataWrap = new TickWrapFactory().createTickWrap(mActivity, mFiveDataLayout, mStock, getOrientation());
        // The wrap needs the last close before inflate so its first draw can compare prices
        // against it.
        mBSTickDataWrap.setLastClosePrice(mStock.lastClose);
        mBSTickDataWrap.inflate();

        initLayoutByChild(rootView);

        // A non-zero custom height in dp overrides the menu layout height in px, e.g. 40 dp at
        // density 2 gives 80 px; 0 keeps the layout's own height.
        int height = AppManager.INSTANCE.getCustomCircleButtonHeightInDp();
        if (height != 0) {
            height = UIUtils.dp2px(mActivity, height);
            mMenuLayout.getLayoutParams().height = height;
        }
    }

    /**
     * 如果需要添加按钮在这里重写这个方法
     *
     * @param container
     */
    protected void initMoreRadioButtonsByChild(IndexRadioButtonHandler container, View rootView) {

    }

    /**
     * Hook for the index title click; does nothing by default.
     */
    protected void onIndexesClicked() {

    }

    /**
     * Sets the scroll listener again on every resume, so the chart reports scroll ends to this
     * fragment even if something replaced the listener in between.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSqc.setOnCandleLineScrollListener(this);
    }

    /**
     * Shuts down the chart's work, unregisters the presenter's local receiver and stops its
     * handler thread. It needs the presenter created in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSqc.quitSafely();
        mPresenter.getRegister().unregisterLocal();
        mPresenter.quitHandlerThread();
    }

    /**
     * Returns PORTRAIT unless a subclass overrides it; the result feeds the popup, the tick wrap,
     * the drawer width, the default chart type and several portrait-only checks.
     */
    protected int getOrientation() {
        return PORTRAIT;
    }

    /**
     * Shows the minute-cycle popup anchored to the menu layout, with the current circle text
     * marked. The title arrow switches to the shrink icon while the popup is open and back to the
     * expansion icon on dismiss.
     */
    protected void onMinutesClicked(int marginRightDp) {
        IndexMinutePopupWindow mpw = new IndexMinutePopupWindow(getActivity(), getOrientation());
        mpw.setMarginRight(marginRightDp);
        mpw.show(mMenuLayout, mCurrentCircle, new ElementPopupWindow.OnItemSelectedCallback() {
            @Override
            public void onItemClicked(View v, String text) {
                // An empty selection is ignored; a real one updates the title, colours it as
                // checked and loads that cycle.
                if (!TextUtils.isEmpty(text)) {
                    mCurrentCircle = text;
                    mMinuteView.setText(text);
                    setupCheckedMinuteViewColor();
                    loadMinutesData(text);
                }
            }

            @Override
            public void onDismiss() {
                mMinuteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_expansion_triangle, 0);
            }
        });
        // Set after show so the arrow flips as soon as the popup is on screen.
        mMinuteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_shrink_triangle, 0);
    }

    /**
     * Maps the popup text back to a cycle id by comparing it with the localized minute strings.
     * Text that matches none of the seven does nothing. Here the hook runs before loadData, the
     * reverse of the order used by the radio-button listener.
     */
    private void loadMinutesData(String text) {
        if (ChartUtils.getString(getContext(), R.string.chart_1minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_1minute_k);
            loadData(R.id.chart_1minute_k);
        } else if (ChartUtils.getString(getContext(), R.string.chart_3minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_3minute_k);
            loadData(R.id.chart_3minute_k);
        } else if (ChartUtils.getString(getContext(), R.string.chart_5minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_5minute_k);
            loadData(R.id.chart_5minute_k);
        } else if (ChartUtils.getString(getContext(), R.string.chart_15minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_15minute_k);
            loadData(R.id.chart_15minute_k);
        } else if (ChartUtils.getString(getContext(), R.string.chart_30minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_30minute_k);
            loadData(R.id.chart_30minute_k);
        } else if (ChartUtils.getString(getContext(), R.string.chart_60minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_60minute_k);
            loadData(R.id.chart_60minute_k);
        } else if (ChartUtils.getString(getContext(), R.string.chart_120minute2).equals(text)) {
            onRadioButtonClicked(R.id.chart_120minute_k);
            loadData(R.id.chart_120minute_k);
        }
    }

    /**
     * Hook told which cycle id was chosen; does nothing by default.
     */
    protected void onRadioButtonClicked(int viewId) {
    }

    /**
     * Registers the five default buttons with their marks, lets a subclass add more, attaches one
     * shared listener, and restores the saved checked position (an index, not an id).
     */
    private void initDefaultRadioButtons(IndexRadioButtonHandler container, View rootView) {
        RadioButton rbOneDay = rootView.findViewById(R.id.chart_one_day);
        RadioButton rbFiveDay = rootView.findViewById(R.id.chart_five_day);
        RadioButton rbDay = rootView.findViewById(R.id.chart_day_k);
        RadioButton rbWeek = rootView.findViewById(R.id.chart_week_k);
        RadioButton rbMonth = rootView.findViewById(R.id.chart_month_k);

        CustomBgTextView oneDayMark = rootView.findViewById(R.id.chart_one_day_mark);
        CustomBgTextView fiveDayMark = rootView.findViewById(R.id.chart_five_day_mark);
        CustomBgTextView dayMark = rootView.findViewById(R.id.chart_day_k_mark);
        CustomBgTextView weekMark = rootView.findViewById(R.id.chart_week_k_mark);
        CustomBgTextView monthMark = rootView.findViewById(R.id.chart_month_k_mark);

        container.add(rbOneDay, oneDayMark);
        container.add(rbFiveDay, fiveDayMark);
        container.add(rbDay, dayMark);
        container.add(rbWeek, weekMark);
        container.add(rbMonth, monthMark);

        initMoreRadioButtonsByChild(container, rootView);
        container.initIndexButtonListener(v -> {

            // If the clicked view is not a RadioButton, the cast throws and the circle text falls
            // back to the trend string.
            try {
                RadioButton rbtn = (RadioButton) v;
                mCurrentCircle = rbtn.getText().toString();
            } catch (Exception e) {
                mCurrentCircle = ChartUtils.getString(R.string.chart_trend);
            }

            // loadData runs before the hook, so onRadioButtonClicked already sees the new
            // mCurrentSelectId, mCurrentId and saved preference.
            loadData(v.getId());

            onRadioButtonClicked(v.getId());

            // A fixed-cycle button replaces any minute cycle, so the minute title goes back to its
            // generic text.
            if (mMinuteView != null) {
                mMinuteView.setText(getString(R.string.chart_minute));
            }

            LogUtils.DEBUG.e("StockChartFragment", "initIndexButtonListener()");
        });

        // Restores by position, so the saved position must match the order buttons were added: one
        // day 0, five day 1, day 2, week 3, month 4.
        container.setCheckedByIndex(Preferences.get().getValuePreference().getDefaultCheckedPosition());
    }

    /**
     * Caches the drawer width on first use: the measured panel width if non-zero, otherwise 90 dp
     * in portrait or 126 dp in landscape, then toggles the panel.
     */
    private void clickBSTickDataDrawer() {
        if (mFiveDrawerWidth == 0) {
            int width = mFiveDataLayout.getMeasuredWidth();
            mFiveDrawerWidth = width != 0 ? width : getFiveDrawerWidth();
        }
        setFiveDataLayoutVisibleByClicking();
    }

    private int getFiveDrawerWidth() {
        return ChartUtils.dp2px(getOrientation() == PORTRAIT ? 90 : 126);
    }

    private String getServerTime() {
        return ChartUtils.getServerTime();
    }

    /**
     * Toggles by comparing the current width with the cached target. For example, with a target of
     * 180 px and a measured 0 it animates 0→180 over 300 ms; with a measured 180 it animates
     * 180→0. If the target is still 0, width < 0 never holds, so the closing branch runs.
     */
    private void setFiveDataLayoutVisibleByClicking() {
        int targetWidth = mFiveDrawerWidth;
        int width = mFiveDataLayout.getMeasuredWidth();

        if (width < targetWidth) {
            AppUtil.startAnimationByWidth(mFiveDataLayout, 0, targetWidth,
                    300, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mDrawerView.setImageResource(R.mipmap.icon_right_triangle_drawer);
                        }
                    });
            // Inflates the tick data again when opening, so the panel fills with current content
            // while it widens.
            mBSTickDataWrap.inflate();
        } else {

            AppUtil.startAnimationByWidth(mFiveDataLayout, targetWidth, 0,
                    300, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mDrawerView.setImageResource(R.mipmap.icon_left_triangle_drawer);
                        }
                    });
        }
    }

    /**
     * 图表、买卖五档数据更新等
     */
    @Override
    protected void initData() {
        // isStock also covers futures, HK index futures and HK options; loadTrend uses it to
        // decide whether the tick panel shows.
        int marketId = mStock.marketId;
        String code = mStock.code;
        isStock = Stocks.isStock(marketId) || Stocks.isFutures(marketId)
                || (Stocks.isHKStockIndexFutures(marketId) || Stocks.isHKOption(marketId));

        // One presenter per fragment, for this market, code and trading-time id; the receiver
        // forwards results to this fragment as IChartView.
        mPresenter = new StockBigChartManager(mActivity, marketId, code, mStock.tradeTimeId);
        mPresenter.setOnDataUpdateListener(new StockChartDataReceiver(mStock, this));
        // The parent fragment is cast to IGetPagerData, so this fragment must be nested in a
        // parent that implements it, or a ClassCastException is thrown here.
        mPresenter.setIGetPageDataListener((IGetPagerData) getParentFragment());
        mPresenter.setIGetCheckedIndexCallback(this);

        // The five-day button's state follows whether the market is a stock market.
        mRadioButtonHandler.changeRadioButtonState(R.id.chart_five_day, Stocks.isStock(marketId));

        // Posted so it runs after layout; when the tick wrap is empty, the arrow is hidden and the
        // drawer toggle runs once against the measured panel width.
        getHandler().post(() -> {
            if (mBSTickDataWrap instanceof EmptyBSTickDataWrap) {
                mFiveDataDrawer.setVisibility(View.INVISIBLE);
                clickBSTickDataDrawer();
            }
        });

        // The saved cycle id is validated; anything outside the twelve known ids becomes day K.
        mCurrentId = checkCurrentId(Preferences.get().getValuePreference().getDefaultCheckedCycleId());

        mCurrentSelectId = mCurrentId;

        // Sets the minute title from the restored id before the first load, so a saved minute
        // cycle shows its label in the checked colour.
        changeMinuteText(mCurrentId);

        // The flag is read when the runnable runs, not when it is posted. onFragmentShown clears
        // it on its first call; later shows load through onFragmentShown.
        getHandler().post(() -> {
            if (needGetDataCreating) {
                loadData(mCurrentId);
                LogUtils.DEBUG.e("StockChartFragment", "initData()");
            }
        });

    }

    /**
     * Whitelist of the twelve cycle ids this fragment can load. Any other value, e.g. 0 or a stale
     * id, returns R.id.chart_day_k.
     */
    private int checkCurrentId(int id) {
        int newDefaultCycleId = R.id.chart_day_k;
        if (id == R.id.chart_one_day
                || id == R.id.chart_five_day
                || id == R.id.chart_day_k
                || id == R.id.chart_60minute_k
                || id == R.id.chart_30minute_k
                || id == R.id.chart_15minute_k
                || id == R.id.chart_5minute_k
                || id == R.id.chart_3minute_k
                || id == R.id.chart_1minute_k
                || id == R.id.chart_120minute_k
                || id == R.id.chart_week_k
                || id == R.id.chart_month_k) {
            newDefaultCycleId = id;
        }
        return newDefaultCycleId;
    }

    protected void loadData(int cycleId) {
        // Set before any branch, so the cross-line listener and the push helper follow the new
        // cycle even when no branch below matches.
        mCurrentSelectId = cycleId;
        mLoadingView.setText(ChartUtils.getString(R.string.loading_data_in_child));
        mLoadingView.setClickable(false);

        // May be null when a subclass map lacks this id; each K-line branch then substitutes its
        // SMALL chart type.
        ChartType chartType = mChartTypeMap.get(cycleId);
        ValuePreference vp = Preferences.get().getValuePreference();

        // Starts as the saved position; each matching branch replaces it. For an id no branch
        // matches, the old position is kept while the new cycle id is still saved below.
        int index = vp.getDefaultCheckedPosition();

        // Five-day collapses the tick panel first when it is open (measured width at least the
        // drawer width), then both trend cycles go through loadTrend, which returns position 0 or
        // 1.
        if (cycleId == R.id.chart_five_day || cycleId == R.id.chart_one_day) {
            if (cycleId == R.id.chart_five_day) {
                int m = mFiveDataLayout.getMeasuredWidth();
                if (m >= mFiveDrawerWidth) {
                    setFiveDataLayoutVisibleByClicking();
                }
            }
            index = loadTrend(cycleId);
        } else if (cycleId == R.id.chart_day_k) {
            //保存当前选择的是日K
            checkedIndex = 1;
            // Day/week/month branches share one sequence: set the checked index and current id,
            // default the chart type, reset the minute title colour, prepare the chart view,
            // fetch, record the position, then apply K-line touch settings.
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_DAY_SMALL;
            }
            //底下设置按钮字体为默认颜色
            setupDefaultMinuteViewColor();
            setKlineDataBefore(chartType, "日K");
            // The first argument becomes KParameter.klineType, and the request asks for four times
            // the chart type's point count.
            mPresenter.fetchKDayQuotation(getKParameter(10, chartType));
            // Positions 2, 3 and 4 for day, week and month match the order the default buttons
            // were registered.
            index = 2;

            loadKline(cycleId);
        } else if (cycleId == R.id.chart_week_k) {
            //保存当前选择的是周K
            checkedIndex = 2;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_WEEK_SMALL;
            }
            //底下设置按钮字体为默认颜色
            setupDefaultMinuteViewColor();
            setKlineDataBefore(chartType, "周K");
            mPresenter.fetchKWeekQuotation(getKParameter(11, chartType));
            index = 3;

            loadKline(cycleId);
        } else if (cycleId == R.id.chart_month_k) {
            //保存当前选择的是月K
            checkedIndex = 3;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MONTH_SMALL;
            }
            //底下设置按钮字体为默认颜色
            setupDefaultMinuteViewColor();
            setKlineDataBefore(chartType, "月K");
            mPresenter.fetchKMonthQuotation(getKParameter(20, chartType));
            index = 4;

            loadKline(cycleId);
        } else if (cycleId == R.id.chart_1minute_k || cycleId == 0) {
            //保存当前选择的是1分钟K
            checkedIndex = 4;
            // Minute branches do not reset the minute title colour, so the title keeps the checked
            // look set by the popup or changeMinuteText.
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "1分钟");
            // Each minute branch calls its own fetch method with its own klineType and saves
            // positions 5 to 11, in the order 1, 3, 5, 15, 30, 60, 120 minutes.
            mPresenter.fetchK1MQuotation(getKParameter(1, chartType));
            index = 5;
            loadKline(cycleId);
        } else if (cycleId == R.id.chart_3minute_k || cycleId == 4) {
            //保存当前选择的是3分钟K
            checkedIndex = 9;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "3分钟");
            mPresenter.fetchK3MQuotation(getKParameter(4, chartType));
            index = 6;
            loadKline(cycleId);
        } else if (cycleId == R.id.chart_5minute_k || cycleId == 1) {
            //保存当前选择的是5分钟K
            checkedIndex = 5;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "5分钟");
            mPresenter.fetchK5MQuotation(getKParameter(2, chartType));
            index = 7;
            loadKline(cycleId);
        } else if (cycleId == R.id.chart_15minute_k || cycleId == 2) {
            //保存当前选择的是15分钟K
            checkedIndex = 6;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "15分钟");
            mPresenter.fetchK15MQuotation(getKParameter(5, chartType));
            index = 8;
            loadKline(cycleId);
        } else if (cycleId == R.id.chart_30minute_k) {
            //保存当前选择的是30分钟K
            checkedIndex = 7;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "30分钟");
            mPresenter.fetchK30MQuotation(getKParameter(6, chartType));
            index = 9;
            loadKline(cycleId);
        } else if (cycleId == R.id.chart_60minute_k || cycleId == 3) {
            //保存当前选择的是60分钟K
            checkedIndex = 8;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "60分钟");
            mPresenter.fetchK60MQuotation(getKParameter(3, chartType));
            index = 10;
            loadKline(cycleId);
        } else if (cycleId == R.id.chart_120minute_k) {
            //保存当前选择的是120分钟K
            checkedIndex = 9;
            mCurrentId = cycleId;

            if (chartType == null) {
                chartType = ChartType.K_MINUTES_SMALL;
            }
            setKlineDataBefore(chartType, "120分钟");
            mPresenter.fetchK120MQuotation(getKParameter(7, chartType));
            index = 11;
            loadKline(cycleId);
        }

        // Writes only when the cycle changed; the cycle id and position are saved together and
        // persisted right away.
        if (vp.getDefaultCheckedCycleId() != cycleId) {
            vp.setDefaultCheckedCycleId(cycleId);
            vp.setDefaultCheckedPosition(index);
            vp.write(getContext());
        }
        // Checks the button for the saved id, which equals cycleId after the write above, so the
        // buttons follow every load.
        mRadioButtonHandler.setCheckedById(vp.getDefaultCheckedCycleId());
    }

    /**
     * Prepares trend mode: hides the loading view, shows the chart child, resets the minute title,
     * fetches one-day or five-day data, picks a market-specific chart type, shows the tick panel
     * for stock-like markets, and applies trend touch rules. Returns position 0 or 1.
     */
    private int loadTrend(int radioButtonId) {

        mLoadingView.setVisibility(View.GONE);
        mSwitcher.setDisplayedChild(0);

        setupDefaultMinuteViewColor();

        // Falls back to market id 0 when there is no stock, so getChartTypeForTrend still gets a
        // value.
        int marketId = 0;
        if (mStock != null) {
            marketId = mStock.marketId;
        }

        int index;
        if (radioButtonId == R.id.chart_one_day) {
            index = 0;
            mPresenter.fetchOneDayQuotation();
        } else {
            //五日分时
            index = 1;
            mPresenter.fetchFiveDayQuotation();
        }
        boolean isOneDay = radioButtonId == R.id.chart_one_day;
        ChartType chartType = getChartTypeForTrend(marketId, isOneDay);
        // Both arguments are isStock: when true the panel shows (except HK in portrait); when
        // false the panel and its drawer arrow are both hidden.
        setFiveDataLayoutVisible(isStock, isStock);
        mSqc.showTrendChartView();
        mSqc.setGlobalChartType(chartType);
        // Passes true whenever the orientation is not LANDSCAPE.
        mSqc.showLandscapeView(getOrientation() != LANDSCAPE);
        mSqc.showIndexInChartHandlerView();

        checkedIndex = 0;
        mCurrentId = radioButtonId;

        onTrendClicked(radioButtonId);

        return index;
    }

    /**
     * HK and US markets get their own one-day and five-day chart types; every other market gets
     * the generic ONE_DAY or FIVE_DAY.
     */
    private ChartType getChartTypeForTrend(int marketId, boolean isOneDay) {
        if (Stocks.isHKMarket(marketId)) {
            return isOneDay ? ChartType.HK_ONE_DAY : ChartType.HK_FIVE_DAY;
        } else if (Stocks.isUSMarket(marketId)) {
            return isOneDay ? ChartType.US_ONE_DAY : ChartType.US_FIVE_DAY;
        } else {
            return isOneDay ? ChartType.ONE_DAY : ChartType.FIVE_DAY;
        }
    }

    /**
     * Trend charts accept touches for the cross line but cannot zoom or move; subclasses may
     * override this.
     */
    protected void onTrendClicked(int clickedId) {
        mSqc.setToucheAble(true);
        mSqc.setZoomable(false);
        mSqc.setMovable(false);
    }

    /**
     * K-line charts accept touches, zoom and move, which lets scrollEnd trigger loading more data.
     */
    protected void onKlineClicked(int clickedId) {
        mSqc.setToucheAble(true);
        mSqc.setZoomable(true);
        mSqc.setMovable(true);
    }

    /**
     * In portrait, any cycle other than day, week or month K clears the button selection with
     * index -1, then the K-line touch settings are applied.
     */
    private void loadKline(int clickedId) {
        if (getOrientation() == PORTRAIT && clickedId != R.id.chart_day_k
                && clickedId != R.id.chart_week_k && clickedId != R.id.chart_month_k) {
            mRadioButtonHandler.setCheckedByIndex(-1);
        }
        onKlineClicked(clickedId);
    }

    /**
     * Builds a first-page request: isFirst true, timeType 2, begin and end both set to the server
     * time, and the current sub skill and weight. count is pointNum × 4, e.g. 60 points gives 240.
     * Both skill lists are filtered through IndexCacheUtils against the chart's current lists.
     */
    private KParameter getKParameter(int type, ChartType chartType) {
        KParameter parameter = new KParameter();
        parameter.isFirst = true;
        parameter.timeType = 2;
        parameter.beginTime = getServerTime();
        parameter.endTime = getServerTime();
        parameter.skill = skillOfSub;
        parameter.weight = mWeightType;
        parameter.klineType = type;
        parameter.count = chartType.getPointNum() * 4;
        parameter.subSkillList = IndexCacheUtils.filterSkillFromCommonMap(getContext(), mSqc.getSkillListOnly());
        parameter.mainSkillList = IndexCacheUtils.filterSkillFromCommonMap(getContext(), mSqc.getMainSkillListOnly());
        return parameter;
    }

    /**
     * Switches the sub chart to the named skill and fetches its data. Some names have dedicated
     * fetch methods, several share fetchIndexDataBy with the same name, and any other name goes
     * through the "OTHERS" chart type and fetchOtherQuotation. A null name throws, because switch
     * on a String dereferences it.
     */
    protected void loadSkillData(String skillName) {
        switch (skillName) {
            case "成交量":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchVOLQuotation();
                break;
            case "KDJ":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchKDJQuotation(true);
                break;
            case "KD":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("KD");
                break;

            case "MACD":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchMACDQuotation(true);
                break;
            case "RSI":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchRSIQuotation(true);
                break;
            case "BRAR":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("BRAR");
                break;
            case "CR":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("CR");
                break;
            case "VR":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("VR");
                break;
            case "PSY":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("PSY");
                break;
            case "ASI":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("ASI");
                break;
            case "主力出货":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("主力出货");
                break;
            case "主力吸筹":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("主力吸筹");
                break;
            case "三线出击":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("三线出击");
                break;
            case "庄家抬轿":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("庄家抬轿");
                break;
            case "趋势柱线":
                mSqc.setSubChartType(getChartType(skillName));
                mPresenter.fetchIndexDataBy("趋势柱线");
                break;

            default:
                // setSkill changes the ChartType object held in the map, so the "OTHERS" entry
                // keeps the last skill name assigned to it.
                ChartType chartType = getChartType("OTHERS");
                chartType.setSkill(skillName);
                mSqc.setSubChartType(chartType);
                mPresenter.fetchOtherQuotation(skillName);
                break;
        }
    }

    /**
     * Lookup order: exact name, then "OTHERS", then the orientation default. The fallback types
     * are tagged with the requested name, while an exact match is returned untouched.
     */
    private ChartType getChartType(String skillName) {
        ChartType chartType = mSubChartTypeMap.get(skillName);
        if (chartType == null) {
            chartType = mSubChartTypeMap.get("OTHERS");
            if (chartType == null) {
                chartType = getDefaultChartType(skillName);
            }
            chartType.setSkill(skillName);
        }
        return chartType;
    }

    /**
     * Collapses any non-LANDSCAPE orientation to PORTRAIT before asking ChartUtils for its
     * default.
     */
    protected ChartType getDefaultChartType(String skillName) {
        int orientation = getOrientation() == LANDSCAPE ? LANDSCAPE : PORTRAIT;
        return ChartUtils.getDefaultChartType(orientation);
    }

    /**
     * Returns the saved cycle id, not a position; loadData keeps this value in step with the last
     * load.
     */
    @Override
    public int getCheckedIndexId() {
        return Preferences.get().getValuePreference().getDefaultCheckedCycleId();
    }

    @Override
    public SimpleQuotationChartView getChartView() {
        return mSqc;
    }

    /**
     * Posted through the handler so the visibility and switcher changes run on the handler's
     * thread, whichever thread calls it.
     */
    @Override
    public void updateDisplayChild() {
        getHandler().post(() -> {
            mSqc.setVisibility(View.VISIBLE);
            mSwitcher.setDisplayedChild(0);
            mLoadingView.setVisibility(View.GONE);
        });
    }

    @Override
    public StockBigChartManager getManager() {
        return mPresenter;
    }

    /**
     * 根据K线类型重置指标信息
     *
     * @param chartType
     * @param child
     */
    private void setKlineDataBefore(ChartType chartType, String child) {
        // Prepares K-line mode before a fetch: hides the loading view, shows the chart child,
        // hides the tick panel and drawer arrow, switches the chart view and refreshes the sub
        // chart types from the map. Finally it records a statistics event named after the cycle.
        mLoadingView.setVisibility(View.GONE);
        mSwitcher.setDisplayedChild(0);
        // With false for the orientation flag, the drawer arrow is always hidden in K-line mode.
        setFiveDataLayoutVisible(false, false);

        mSqc.showKlineChartView();
        mSqc.setGlobalChartType(chartType);
        mSqc.updateSubChartType(mSubChartTypeMap);
        mSqc.showLandscapeView(getOrientation() != LANDSCAPE);
        mSqc.showIndexInChartHandlerView();

        LogUtils.DEBUG.e("AbstractChartFragment", "执行setKlineDataBefore() code=" + mStock.code);

        statistics(child);
    }

    /**
     * The tag is the localized K-cycle prefix followed by the cycle label, e.g. prefix + "日K" for
     * day K.
     */
    protected void statistics(String child) {
        String statisticsTag = UIUtils.getString(getContext(), R.string.stat_detail_k_cycle);
        statisticsTag = statisticsTag + child;

        StatisticsPresenter.statisticsBehavior(getContext(), statisticsTag);
    }

    /**
     * Unchecked look: the theme's normal colour and no underline; skipped when the layout has no
     * minute title.
     */
    private void setupDefaultMinuteViewColor() {
        if (mMinuteView != null) {
            mMinuteView.setTextColor(BUtils.getColorByAttr(getContext(),
                    R.attr.market_stock_detail_circle_minute_normal));
            mMinuteView.setUnderlineVisible(false);
        }
    }

    /**
     * Checked look: the theme's checked colour with the underline shown.
     */
    private void setupCheckedMinuteViewColor() {
        if (mMinuteView != null) {
            mMinuteView.setTextColor(ChartUtils.getColorByAttr(getContext(),
                    R.attr.market_stock_detail_circle_minute_checked));
            mMinuteView.setUnderlineVisible(true);
        }
    }

    /**
     * Maps a minute cycle id to its label, or to the generic "minute" text for any other id, and
     * stores it as the current circle. Only a minute label switches the title to the checked look;
     * the generic text leaves the current colour unchanged.
     */
    protected void changeMinuteText(int clickedId) {
        String minTxt = getString(R.string.chart_minute);
        if (clickedId == R.id.chart_1minute_k) {
            minTxt = getString(R.string.chart_1minute2);
        } else if (clickedId == R.id.chart_3minute_k) {
            minTxt = getString(R.string.chart_3minute2);
        } else if (clickedId == R.id.chart_5minute_k) {
            minTxt = getString(R.string.chart_5minute2);
        } else if (clickedId == R.id.chart_15minute_k) {
            minTxt = getString(R.string.chart_15minute2);
        } else if (clickedId == R.id.chart_30minute_k) {
            minTxt = getString(R.string.chart_30minute2);
        } else if (clickedId == R.id.chart_60minute_k) {
            minTxt = getString(R.string.chart_60minute2);
        } else if (clickedId == R.id.chart_120minute_k) {
            minTxt = getString(R.string.chart_120minute2);
        }

        mCurrentCircle = minTxt;

        if (mMinuteView != null) {
            mMinuteView.setText(minTxt);
            if (!minTxt.equals(getString(R.string.chart_minute))) {
                setupCheckedMinuteViewColor();
            }
        }
    }

    /**
     * Checks the button for the id and syncs the minute title: minute cycles show their label in
     * the checked look, and every other id shows the generic text in the normal look.
     */
    protected void checkCycleById(int clickedId) {
        mRadioButtonHandler.setCheckedById(clickedId);
        if (mMinuteView != null && (clickedId == R.id.chart_1minute_k
                || clickedId == R.id.chart_3minute_k || clickedId == R.id.chart_5minute_k
                || clickedId == R.id.chart_15minute_k || clickedId == R.id.chart_30minute_k
                || clickedId == R.id.chart_60minute_k || clickedId == R.id.chart_120minute_k)) {

            if (clickedId == R.id.chart_1minute_k) {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_1minute2);
            } else if (clickedId == R.id.chart_3minute_k) {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_3minute2);
            } else if (clickedId == R.id.chart_5minute_k) {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_5minute2);
            } else if (clickedId == R.id.chart_15minute_k) {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_15minute2);
            } else if (clickedId == R.id.chart_30minute_k) {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_30minute2);
            } else if (clickedId == R.id.chart_60minute_k) {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_60minute2);
            } else {
                mCurrentCircle = UIUtils.getString(getContext(), R.string.chart_120minute2);
            }

            mMinuteView.setText(mCurrentCircle);
            setupCheckedMinuteViewColor();
        } else if (mMinuteView != null) {
            mMinuteView.setText(R.string.chart_minute);
            setupDefaultMinuteViewColor();
        }
    }

    /**
     * Shows or hides the tick panel and its drawer arrow. An HK stock in portrait is always
     * redirected to the hide path. For example, HK portrait with isStock and the flag both true
     * hides the panel but leaves the arrow as it was.
     */
    private void setFiveDataLayoutVisible(boolean isVisible, boolean isOrientationChange) {
        if (isVisible) {
            //港股竖屏时不显示买卖五档信息
            if (Stocks.isHKStock(mStock.marketId) && getOrientation() == PORTRAIT) {
                setFiveDataLayoutVisible(false, isOrientationChange);
                return;
            }
            mFiveDataLayout.setVisibility(View.VISIBLE);
            mFiveDataDrawer.setVisibility(View.INVISIBLE);
            mBSTickDataWrap.inflate();
        } else {
            // The drawer arrow survives hiding only when the stock flag and the orientation flag
            // are both true; otherwise it is removed from layout.
            if (!isStock || !isOrientationChange) {
                mFiveDataDrawer.setVisibility(View.GONE);
            }

            mFiveDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the pushed symbol into the stock and the tick wrap first. The cross-line helpers get
     * a new last close only when it is a positive number; null, NaN and values ≤ 0 stop here.
     */
    @Override
    public void updateView(Symbol data) {
        mStock.copy(data);

        if (mBSTickDataWrap != null) {
            mBSTickDataWrap.updateBSPriceVolumeData(data);
        }

        if (data == null || Double.isNaN(data.lastClose) || data.lastClose <= 0) {
            return;
        }

        if (mKlineHelper != null) {
            mKlineHelper.setLastClose(data.lastClose);
        }

        if (mTrendHelper != null) {
            mTrendHelper.setLastClose(data.lastClose);
        }
    }

    /**
     * The first show after creation only clears needGetDataCreating, because initData's posted
     * load covers it; each later show reloads the saved cycle on the handler.
     */
    @Override
    protected void onFragmentShown(boolean isVisible) {
        super.onFragmentShown(isVisible);
        if (!needGetDataCreating) {
            getHandler().post(() -> {
                loadData(getCheckedIndexId());
                LogUtils.DEBUG.e("StockChartFragment", "onFragmentShown() ");
            });
        } else {
            needGetDataCreating = false;
        }
    }

    /**
     * 个股详情里创建需要使用的ChartType集合
     */
    protected SparseArray<ChartType> createChartTypes() {
        // Twelve entries: two trend types, day/week/month K, and one shared minute type for all
        // seven minute cycles; the SparseArray grows past its initial capacity of 10.
        SparseArray<ChartType> array = new SparseArray<>(10);
        array.put(R.id.chart_one_day, ChartType.ONE_DAY);
        array.put(R.id.chart_five_day, ChartType.FIVE_DAY);

        array.put(R.id.chart_day_k, ChartType.K_DAY_SMALL);
        array.put(R.id.chart_week_k, ChartType.K_WEEK_SMALL);
        array.put(R.id.chart_month_k, ChartType.K_MONTH_SMALL);

        array.put(R.id.chart_1minute_k, ChartType.K_MINUTES_SMALL);
        array.put(R.id.chart_3minute_k, ChartType.K_MINUTES_SMALL);
        array.put(R.id.chart_5minute_k, ChartType.K_MINUTES_SMALL);
        array.put(R.id.chart_15minute_k, ChartType.K_MINUTES_SMALL);
        array.put(R.id.chart_30minute_k, ChartType.K_MINUTES_SMALL);
        array.put(R.id.chart_60minute_k, ChartType.K_MINUTES_SMALL);
        array.put(R.id.chart_120minute_k, ChartType.K_MINUTES_SMALL);

        return array;
    }

    /**
     * Subclasses may return their own map; initLayout treats both null and empty as a request for
     * the default map.
     */
    protected HashMap<String, ChartType> createSubChartTypes() {
        return createSubChartTypesImpl();
    }

    /**
     * Final, so the fallback in initLayout always points at ChartUtils.SMALL_CHART_TYPES.
     */
    protected final HashMap<String, ChartType> createSubChartTypesImpl() {
        return ChartUtils.SMALL_CHART_TYPES;
    }

    /**
     * Factories for the cross-line detail helpers; each is called once, lazily, the first time its
     * kind of cross line is shown.
     */
    protected abstract AbsCrossLineHelper<CandleLineSet> createCrossLineKlineHelper(Context context);

    protected abstract AbsCrossLineHelper<TrendData> createCrossLineTrendHelper(Context context);

    /**
     * For each push, builds a probe Symbol with this stock's market and code and handles only
     * pushes for this stock. While pushes are suppressed, each item is skipped, and the handler
     * queue is cleared when main skills are not being updated. One-day pushes update the chart
     * directly; K-line cycles send the push to the presenter. Other cycles have no branch and are
     * ignored. Any exception is logged, and the items after it are dropped.
     */
    @Override
    public void updatePushList(List<Symbol> data) {
        try {
            // A single Symbol is reused; clean at the start of each pass keeps fields from the
            // previous push out of the comparison.
            Symbol s = new Symbol();
            for (Symbol push : data) {
                s.clean();
                s.market = mStock.marketId;
                s.code = mStock.code;

                if (Constant.doNotReceiveKlinePushing()) {
                    if (!Constant.isUpdateMainSkill()) {
                        mPresenter.cleanHandleThreadQueue();
                    }
                    continue;
                }

                if (s.isSameAs(push)) {
                    s.copyPush(push);
                    // The draw index and screen count are captured before the update so the
                    // presenter can place the push relative to what is on screen.
                    int[] indexAndCount = mSqc.getDrawCandleIndexAndScreenCount();
                    int clickedId = getCheckedIndexId();
                    if (clickedId == R.id.chart_one_day) {
                        mSqc.updateOneDayTrendPush(s);
                        updateTrendHelperWhilePushing(mTrendHelper, mCrossLineDrawIndex);
                    } else if (clickedId == R.id.chart_day_k) {
                        // The two millisecond values are a base step and the cycle length: day K
                        // uses 86,400,000 for both; minute cycles use 60,000 as the base with N ×
                        // 60,000 as the cycle, e.g. 15 minutes gives 900,000.
                        mPresenter.updateKlinePush(s, 86400000L, 86400000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_1minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 60000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_3minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 180000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_5minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 300000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_15minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 900000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_30minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 1800000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_60minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 3600000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    } else if (clickedId == R.id.chart_120minute_k) {
                        mPresenter.updateKlinePush(s, 60000L, 7200000L, indexAndCount);
                        updateKlineHelperWhilePushing(mKlineHelper, mCrossLineDrawIndex, mCurrentSelectId);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.ERROR.e("K线分时图推送异常，原因：" + e.toString(), e);
        }
    }

    /**
     * Index of the candle or trend point under the cross line; pushes refresh the detail helper at
     * this index so the popup stays current.
     */
    private int mCrossLineDrawIndex = 0;

    /**
     * Tick pushes go to the tick wrap through post, so the wrap is updated on the handler's
     * thread.
     */
    @Override
    public void updateTickPushList(List<TickPush> data) {
        if (mBSTickDataWrap != null) {
            post(() -> mBSTickDataWrap.updateTickPushList(data));
        }
    }

    /**
     * Fetches the saved cycle again without re-preparing the chart view, using the same klineType
     * codes and chart-type fallbacks as loadData.
     */
    @Override
    public void onRefresh() {
        LogUtils.DEBUG.d("chart", "onRefresh()");
        if (mPresenter != null) {
            int clickedId = getCheckedIndexId();
            ChartType chartType = mChartTypeMap.get(clickedId);
            if (clickedId == R.id.chart_one_day) {
                mPresenter.fetchOneDayQuotation();
            } else if (clickedId == R.id.chart_five_day) {
                mPresenter.fetchFiveDayQuotation();
            } else if (clickedId == R.id.chart_day_k) {
                //日K
                if (chartType == null) {
                    chartType = ChartType.K_DAY_SMALL;
                }
                mPresenter.fetchKDayQuotation(getKParameter(10, chartType));
            } else if (clickedId == R.id.chart_week_k) {
                //周K
                if (chartType == null) {
                    chartType = ChartType.K_WEEK_SMALL;
                }
                mPresenter.fetchKWeekQuotation(getKParameter(11, chartType));
            } else if (clickedId == R.id.chart_month_k) {
                //月K
                if (chartType == null) {
                    chartType = ChartType.K_MONTH_SMALL;
                }
                mPresenter.fetchKMonthQuotation(getKParameter(20, chartType));
            } else if (clickedId == R.id.chart_1minute_k) {
                //1分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK1MQuotation(getKParameter(1, chartType));
            } else if (clickedId == R.id.chart_3minute_k) {
                //3分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK3MQuotation(getKParameter(4, chartType));
            } else if (clickedId == R.id.chart_5minute_k) {
                //5分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK5MQuotation(getKParameter(2, chartType));
            } else if (clickedId == R.id.chart_15minute_k) {
                //15分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK15MQuotation(getKParameter(5, chartType));
            } else if (clickedId == R.id.chart_30minute_k) {
                //30分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK30MQuotation(getKParameter(6, chartType));
            } else if (clickedId == R.id.chart_60minute_k) {
                //60分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK60MQuotation(getKParameter(3, chartType));
            } else if (clickedId == R.id.chart_120minute_k) {
                //120分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK120MQuotation(getKParameter(7, chartType));
            }
        }
    }

    /**
     * Records when the progress bar appeared, so dismissLoadingDialog can delay hiding it, then
     * asks for more K-line data from the current draw index and count, or from -1, -1 when the
     * chart reports none.
     */
    @Override
    public void scrollEnd() {
        mLoadingMoreDialogFirstShowTime = System.currentTimeMillis();
        mSqc.showLoadingMoreProgressBar();
        getHandler().post(() -> {
            int[] indexAndCount = mSqc.getDrawCandleIndexAndScreenCount();
            if (indexAndCount != null) {
                mPresenter.fetchKQuotationMore(indexAndCount[0], indexAndCount[1], skillOfSub, null,
                        mSqc.getSkillListOnly());
            } else {
                mPresenter.fetchKQuotationMore(-1, -1, skillOfSub, null,
                        mSqc.getSkillListOnly());
            }
        });
    }

    /**
     * Turns K-line push handling back on, ending the suppression checked in updatePushList.
     */
    @Override
    public void updateSkillColorOfMain() {
        Constant.doNotReceiveKlinePushing(false);
    }

    /**
     * Every failure stops the chart's scroll loading and hides the progress bar. Only failures
     * whose source is a KlineDataSet raise a toast, and at most once per 2 s window. The prefix
     * follows the theme's script; unknown error codes prefer the server message when it is
     * non-empty.
     */
    @Override
    public void onFailed(int errorCode, String msg, Object source) {
        mSqc.cancelCandleLineScroll();
        dismissLoadingDialog();

        if (source instanceof KlineDataSet && mKlineErrTipDelay.beyond()) {
            //加入时间控制，避免K线出错时短时间内多次弹出提示

            int resId = Constant.checkErrorMessageByCode(errorCode);
            String errorMessage = UIUtils.getString(getContext(), resId);

            String text;
            if (ThemeUtil.isTW(getContext())) {
                text = "K線：";
            } else {
                text = "K线：";
            }

            //判断是否是未知错误
            if (Constant.isUnknownErrorCode(errorCode)) {
                if (!TextUtils.isEmpty(msg)) {
                    toast(text + msg);
                } else {
                    toast(text + errorMessage);
                }
            } else {
                toast(text + errorMessage);
            }
        }
    }

    /**
     * Type 1 is the one success type that hides the load-more progress bar; other types leave it
     * as is.
     */
    @Override
    public void onSuccess(int type, String data, Object... source) {
        if (type == 1) {
            dismissLoadingDialog();
        }
    }

    /**
     * Shows the "no more data" toast 1.2 s later through the handler.
     */
    @Override
    public void cancelCandleLineScroll() {
        getHandler().postDelayed(() -> CommonUtils.toast(getContext(), R.string.loading_no_more), 1200);
    }

    /**
     * 0 until the first scrollEnd; before that, dismissLoadingDialog always sees a large gap and
     * uses the 300 ms delay.
     */
    private long mLoadingMoreDialogFirstShowTime;

    /**
     * Keeps the progress bar visible long enough to notice. For example, if it is dismissed 200 ms
     * after showing, it waits 1000 ms; at 800 ms it waits 300 ms.
     */
    private void dismissLoadingDialog() {
        long delay = System.currentTimeMillis() - mLoadingMoreDialogFirstShowTime < 500 ? 1000 : 300;
        getHandler().postDelayed(() -> mSqc.dismissLoadingMoreProgressBar(), delay);
    }

    /**
     * Reads the point from the presenter on the calling thread and updates the helper inside post;
     * a null helper makes the post do nothing.
     */
    private void updateTrendHelperWhilePushing(AbsCrossLineHelper<TrendData> helper, int drawIndex) {
        try {
            TrendData data = mPresenter.getTimeSharingByIndex(drawIndex);
            post(() -> {
                if (helper != null) {
                    helper.updateView(data);
                }
            });
        } catch (Exception e) {
            LogUtils.DEBUG.e("AbstractChartFragment", "更新分时十字线内容异常。", e);
        }
    }

    /**
     * Sets the candle set's klineCircle and the helper's time pattern before the update: 1 with a
     * minute-level pattern for the seven minute cycles, 0 with a date pattern otherwise. This
     * changes the object returned by the presenter.
     */
    private void updateKlineHelperWhilePushing(AbsCrossLineHelper<CandleLineSet> helper, int drawIndex,
                                               int clickedId) {
        if (helper == null) return;
        try {
            CandleLineSet candleLineSet = mPresenter.getCandleSetByIndex(drawIndex);
            if (clickedId == R.id.chart_1minute_k || clickedId == R.id.chart_3minute_k
                    || clickedId == R.id.chart_5minute_k ||
                    clickedId == R.id.chart_15minute_k || clickedId == R.id.chart_30minute_k
                    || clickedId == R.id.chart_60minute_k || clickedId == R.id.chart_120minute_k) {
                candleLineSet.klineCircle = 1;
                helper.setTimePattern("MM-dd HH:mm E");
            } else {
                candleLineSet.klineCircle = 0;
                helper.setTimePattern("yyyy-MM-dd E");
            }
            post(() -> helper.updateView(candleLineSet));
        } catch (Exception e) {
            LogUtils.DEBUG.e("AbstractChartFragment", "更新K线十字线内容异常。", e);
        }
    }

    /**
     * Creates the trend helper on first use with the stock's market, decimals and last close. The
     * popup window is built around the first detail view passed in and reused until dismiss sets
     * it to null. Its y position is the menu's screen y plus the menu bottom minus the detail
     * height, e.g. 300 + 120 − 100 = 320.
     */
    private AbsCrossLineHelper<TrendData> showCrossLineTrendView() {
        if (mTrendHelper == null) {
            mTrendHelper = createCrossLineTrendHelper(getContext());
            mTrendHelper.setMarketId(mStock.marketId, mStock.dec);
            mTrendHelper.setLastClose(mStock.lastClose);
        }

        crossLineDetailView = mTrendHelper.inflate();
        if (mCrossLineDetailWindow == null) {
            mCrossLineDetailWindow = UIUtils.initPopupWindowNoDim(getActivity(), crossLineDetailView, true, null);
        }
        int clvHeight = crossLineDetailView.getHeight();
        mMenuLayout.getLocationOnScreen(mMenuLocation);

        // A height of 0 means the detail view has not been laid out yet, so it is measured
        // unbounded and the measured height is used instead.
        if (clvHeight == 0) {
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            crossLineDetailView.measure(width, height);
            //注意：这里传入的是内容layout的height
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, Gravity.NO_GRAVITY, 0,
                    mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getMeasuredHeight());
        } else {
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, Gravity.NO_GRAVITY, 0,
                    mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getHeight());
        }

        // Hides the K-line detail view and shows the trend one, so the two never appear together
        // in the popup.
        if (mKlineHelper != null) {
            View klineView = mKlineHelper.inflate();
            klineView.setVisibility(View.GONE);
        }
        View view = mTrendHelper.inflate();
        view.setVisibility(View.VISIBLE);
        return mTrendHelper;
    }

    /**
     * Same flow as the trend version: lazy helper creation, shared popup, the same placement
     * formula, then the K-line view shown and the trend view hidden.
     */
    private AbsCrossLineHelper<CandleLineSet> showCrossLineKlineView() {
        if (mKlineHelper == null) {
            mKlineHelper = createCrossLineKlineHelper(getContext());
            mKlineHelper.setMarketId(mStock.marketId, mStock.dec);
            mKlineHelper.setLastClose(mStock.lastClose);
        }

        crossLineDetailView = mKlineHelper.inflate();
        if (mCrossLineDetailWindow == null) {
            mCrossLineDetailWindow = UIUtils.initPopupWindowNoDim(getActivity(), crossLineDetailView, true, null);
        }
        if (mTrendHelper != null) {
            View trendView = mTrendHelper.inflate();
            trendView.setVisibility(View.GONE);
        }
        int clvHeight = crossLineDetailView.getHeight();
        mMenuLayout.getLocationOnScreen(mMenuLocation);

        if (clvHeight == 0) {
            //注意：这里传入的是内容layout的height
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            crossLineDetailView.measure(width, height);
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, Gravity.NO_GRAVITY, 0,
                    mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getMeasuredHeight());
        } else {
            mCrossLineDetailWindow.showAtLocation(mMenuLayout, Gravity.NO_GRAVITY, 0,
                    mMenuLocation[1] + mMenuLayout.getBottom() - crossLineDetailView.getHeight());
        }

        View view = mKlineHelper.inflate();
        view.setVisibility(View.VISIBLE);

        return mKlineHelper;
    }

    private PopupWindow mCrossLineDetailWindow;

    /**
     * Decides which detail to show from the static mCurrentSelectId, so it follows the last cycle
     * loaded by any instance.
     */
    private class OnCrossLineMoveAdapter implements CrossLine.OnCrossLineMoveListener {
        @Override
        public void onCrossLineMove(int index, int decNum) {
            // The shared flag stays true from the first move until dismiss.
            IndexConst.CROSS_LINE_SHOWN.set(true);
            int clickedId = mCurrentSelectId;
            if (R.id.chart_one_day == clickedId || R.id.chart_five_day == clickedId) {
                // Trend points use the raw index, while K-line candles add decNum, so both index
                // systems are stored in the same field.
                mCrossLineDrawIndex = index;
                AbsCrossLineHelper<TrendData> helper = showCrossLineTrendView();
                updateTrendHelperWhilePushing(helper, index);
            } else if (clickedId == R.id.chart_day_k ||
                    clickedId == R.id.chart_week_k ||
                    clickedId == R.id.chart_month_k ||
                    clickedId == R.id.chart_1minute_k ||
                    clickedId == R.id.chart_3minute_k ||
                    clickedId == R.id.chart_5minute_k ||
                    clickedId == R.id.chart_15minute_k ||
                    clickedId == R.id.chart_30minute_k ||
                    clickedId == R.id.chart_60minute_k ||
                    clickedId == R.id.chart_120minute_k) {
                AbsCrossLineHelper<CandleLineSet> helper = showCrossLineKlineView();
                helper.setMarketId(mStock.marketId, mStock.dec);
                // Here index + decNum is stored so later pushes refresh the same candle.
                mCrossLineDrawIndex = index + decNum;
                updateKlineHelperWhilePushing(helper, mCrossLineDrawIndex, clickedId);
            }
        }

        @Override
        public void onCrossLineDismiss() {
            // Nulls the window after dismissing it, so the next cross line builds a fresh popup
            // around the current detail view.
            IndexConst.CROSS_LINE_SHOWN.set(false);
            showMenuLayout();
            if (mCrossLineDetailWindow != null) {
                mCrossLineDetailWindow.dismiss();
                mCrossLineDetailWindow = null;
            }
        }
    }

    private AbsCrossLineHelper<TrendData> mTrendHelper;
    private AbsCrossLineHelper<CandleLineSet> mKlineHelper;

    /**
     * Hides both detail views if they exist and shows the period menu again.
     */
    private void showMenuLayout() {
        if (mTrendHelper != null) {
            View linearLayout = mTrendHelper.inflate();
            linearLayout.setVisibility(View.GONE);
        }

        if (mKlineHelper != null) {
            View linearLayout = mKlineHelper.inflate();
            linearLayout.setVisibility(View.GONE);
        }
        mMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callback contract carrying the index, code, name, market id, a time value and an animation
     * flag for a landscape invocation.
     */
    public interface OnChildInvokeListener {
        void onLandscapeInvoked(int index, String code, String name, int marketId, long timeLong, boolean isAnim);
    }

    /**
     * 添加或移除主图指标
     *
     * @param skillName          指标名称
     * @param isUseDefaultParams 是否使用默认参数（此时达到上限不弹出提示）
     * @param isPersist          传给图表控件的标志
     * @return 返回是否能添加  true 成功 / false 失败
     */
    boolean checkMainSkill(String skillName, boolean isUseDefaultParams, boolean isPersist) {
        // Adds or removes a main-chart skill and reports whether the action went ahead. The
        // default-params, non-persist path toggles within the main-only list; when that list is
        // empty and this is not a method type, it returns whether the full list has entries and
        // changes nothing. The other path caps the list at three: a fourth new skill is refused,
        // e.g. [MA, BOLL, EMA] plus SAR returns false, with a toast unless defaults were
        // requested.
        String methodSkill = skillName;
        boolean isMethodType = isMethodType();

        if (isUseDefaultParams && !isPersist) {//默认的参数设置
            List<String> mainSkillList = mSqc.getMainSkillListOnly();
            if (mainSkillList.size() == 0 && !isMethodType) {
                mainSkillList = mSqc.getMainSkillList();
            } else {
                if (mainSkillList.contains(methodSkill)) {
                    mSqc.removeMainSkill(methodSkill, false);
                    mPresenter.removeMainSkill(methodSkill);
                    mainSkillList.remove(methodSkill);
                    return true;
                } else {
                    mSqc.setMainIndexType(methodSkill, false);
                    mainSkillList.add(methodSkill);
                }
            }
            return mainSkillList.size() != 0;
        }

        // Method-type fragments check against the main-only skill list; others use the full main
        // list.
        List<String> list = isMethodType ? mSqc.getMainSkillListOnly() : mSqc.getMainSkillList();

        int size = list.size();

        boolean contained = list.contains(methodSkill);
        if (size == 3 && !contained) {
            if (!isUseDefaultParams) {
                CommonUtils.toast(getContext(), R.string.chart_max_main_skill_tips);
            }
            return false;
        } else if (contained) {
            mSqc.removeMainSkill(methodSkill, isPersist);
            mPresenter.removeMainSkill(methodSkill);
        } else {//size < 3
            mSqc.setMainIndexType(methodSkill, isPersist);
        }
        return true;
    }

    /**
     * Defaults to false; subclasses return true to switch checkMainSkill to the main-only skill
     * list.
     */
    protected boolean isMethodType() {
        return false;
    }

    /**
     * Sends a local broadcast carrying the title, the cache data and this fragment's marker under
     * fixed extra keys.
     */
    void notifySkillChanged(String title, IndexCacheData data, String broadcastAction) {
        Intent mainSkillIntent = new Intent(broadcastAction);
        mainSkillIntent.putExtra("title", title);
        mainSkillIntent.putExtra("mainSkill", data);
        mainSkillIntent.putExtra("object", mObjectMark);
        AppUtil.sendLocalBroadcast(getContext(), mainSkillIntent);
    }

    /**
     * Keeps the loading view as tall as the chart's minimum height; a view without layout params
     * is left unchanged.
     */
    @Override
    public void onMinimumHeightChanged(int newMinimumHeight) {
        ViewGroup.LayoutParams lp = mLoadingView.getLayoutParams();
        if (lp != null) {
            lp.height = newMinimumHeight;
            mLoadingView.setLayoutParams(lp);
        }
    }

    /**
     * 个股详情界面从onPause到onResume需要刷新一次K线等数据
     */
    public void refreshFromPauseToResume() {
        // Same re-fetch as onRefresh, with the branches in a different order; each cycle id still
        // maps to the same klineType and default chart type.
        LogUtils.DEBUG.d("chart", "onRefresh()");
        if (mPresenter != null) {
            int clickedId = getCheckedIndexId();
            ChartType chartType = mChartTypeMap.get(clickedId);
            if (clickedId == R.id.chart_one_day) {
                //分时
                mPresenter.fetchOneDayQuotation();
            } else if (clickedId == R.id.chart_five_day) {
                //五日分时
                mPresenter.fetchFiveDayQuotation();
            } else if (clickedId == R.id.chart_1minute_k) {
                //1分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK1MQuotation(getKParameter(1, chartType));
            } else if (clickedId == R.id.chart_3minute_k) {
                //3分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK3MQuotation(getKParameter(4, chartType));
            } else if (clickedId == R.id.chart_5minute_k) {
                //5分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK5MQuotation(getKParameter(2, chartType));
            } else if (clickedId == R.id.chart_15minute_k) {
                //15分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK15MQuotation(getKParameter(5, chartType));
            } else if (clickedId == R.id.chart_30minute_k) {
                //30分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK30MQuotation(getKParameter(6, chartType));
            } else if (clickedId == R.id.chart_60minute_k) {
                //60分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK60MQuotation(getKParameter(3, chartType));
            } else if (clickedId == R.id.chart_120minute_k) {
                //120分钟K
                if (chartType == null) {
                    chartType = ChartType.K_MINUTES_SMALL;
                }
                mPresenter.fetchK120MQuotation(getKParameter(7, chartType));
            } else if (clickedId == R.id.chart_day_k) {
                //日K
                if (chartType == null) {
                    chartType = ChartType.K_DAY_SMALL;
                }
                mPresenter.fetchKDayQuotation(getKParameter(10, chartType));
            } else if (clickedId == R.id.chart_week_k) {
                //周K
                if (chartType == null) {
                    chartType = ChartType.K_WEEK_SMALL;
                }
                mPresenter.fetchKWeekQuotation(getKParameter(11, chartType));
            } else if (clickedId == R.id.chart_month_k) {
                //月K
                if (chartType == null) {
                    chartType = ChartType.K_MONTH_SMALL;
                }
                mPresenter.fetchKMonthQuotation(getKParameter(20, chartType));
            }
        }
    }
}
