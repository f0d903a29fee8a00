/*
 * Stacks stock chart panels vertically: a main frame that layers an intraday (trend) chart, a
 * candlestick (K-line) chart and an index-selection overlay, followed by a turnover panel and the
 * index sub-chart panels kept by SubChartViewHelper. Callers switch mode with showTrendChartView
 * or showKlineChartView, which set isTrend so that getMainChartView returns the visible main
 * chart, and then feed data through setPriceData, setKData and the per-index setters.
 * OnTouchImplement copies cross-line geometry from the main chart into the sub panels on every
 * event, shows the cross line after a long press, and otherwise moves or zooms the charts and
 * starts flings that computeScroll drives. OnCrossLineMoveAdapter passes cross-line moves on to
 * the panels and to the listener given to setOnCrossLineMoveListener. Panel heights come from
 * mainSkillHeight and subSkillHeight, which changeChartViewHeight recomputes and resize applies.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.market.chart.adapter.BigChartOneDayScaleAdapter;
import com.cyvivio.app.main.market.chart.adapter.OneDayVolumeScaleAdapter;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.helper.IndexInChartHandler;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
import com.cyvivio.app.main.market.chart.presenter.IndexTransfer;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.chart.widget.chartview.Histogram;
import com.cyvivio.app.main.market.chart.widget.chartview.MacdHistogram;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.Intercept;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情分时、K线视图
 */
public class SimpleQuotationChartView extends LinearLayout {

    /**
     * Owns the turnover panel and the list of index sub-chart panels. init builds it in every
     * constructor, so the methods below use it without a null check.
     */
    protected SubChartViewHelper mSubChartViewHelper;
    /**
     * Last source passed to setPriceData; updateOneDayTrendPush and notifyDataSetChanged reuse it,
     * so pushes are ignored until setPriceData has run at least once.
     */
    private TrendHelper mTrendHelper;

    /**
     * Stays -1 until setMarketId; setPriceData and setKData use it to look up the time-zone offset
     * they add to every timestamp.
     */
    private int marketId = -1;

    // 按下时的坐标
    private float downX = 0;
    /**
     * Shared by both touch listeners: recorded on ACTION_DOWN, then used for the touch-slop tests
     * and as the point where showCrossLine places the cross lines.
     */
    private float downY = 0;

    /**
     * Gates whether touch events reach the ViewContainer move calls; setMovable changes it.
     */
    private boolean isMovable = false;
    /**
     * Gates the zoom calls in onTouch and zoomAndMove; the skill-list constructor turns it off.
     */
    private boolean isZoomable = false;
    /**
     * Picks the trend or K-line chart in getMainChartView and decides which OnCrossLineMoveAdapter
     * instance reports; it starts true, so the trend chart is the main chart until
     * showKlineChartView runs.
     */
    private boolean isTrend = true;
    /**
     * Read by resize, startScroll, computeScroll, onActionMove and updateSubChartType; setting it
     * through setLandscapeState relays nothing by itself.
     */
    private boolean isLandscape = false;

    // 主图、副图高度
    private int mainSkillHeight = BUtils.getDimen(R.dimen.chart_view_main_index_height);
    /**
     * Both heights start from dimension resources and are overwritten only by
     * changeChartViewHeight with resize type 0; resize reads them to set this view's total height.
     */
    private int subSkillHeight = BUtils.getDimen(R.dimen.chart_view_sub_index_height);
    /**
     * Holds the fling started by startScroll; computeScroll polls it each frame and turns its
     * position into K-line moves.
     */
    private Scroller mTrendScroller;

    /**
     * setOnCrossLineMoveListener stores the same listener in both fields; each adapter forwards to
     * its field only while its own mode is shown.
     */
    private CrossLine.OnCrossLineMoveListener mNotifyFragmentTrendCrossLineMoveListener;
    private CrossLine.OnCrossLineMoveListener mNotifyFragmentKlineCrossLineMoveListener;
    private TrendChartViewItem mTrendChartViewItem;
    private KlineChartViewItem mKlineChartViewItem;
    private IndexInChartHandler mIndexInChartHandler;
    private OnTouchImplement mMainViewTouchListener;
    private OnTouchImplement mSubViewTouchListener;
    private View.OnClickListener mSubViewOnClickListener;
    private View.OnClickListener mMainViewOnClickListener;
    /**
     * The down event waiting for longClickRunnable; it is cleared once the finger passes the touch
     * slop, on ACTION_UP, and after the runnable runs.
     */
    private MotionEvent mDownMotionEvent;
    /**
     * Receives the height computed in changeChartViewHeight.
     */
    private OnChangeMinimumHeightListener mChangeMinHeightListener;
    /**
     * Optional hook used by setIndexData to add one extra index result and by setKData to pick a
     * different start index.
     */
    private ICalculateChart mICalculateChart;

    /**
     * Posts longClickRunnable 200 ms after ACTION_DOWN; the UP, multi-pointer and slop branches of
     * onTouch remove it again.
     */
    private final Handler longClickHandler = new Handler(Looper.getMainLooper());
    /**
     * The trend adapter goes on the trend cross line and the turnover panel's cross line, the
     * K-line adapter on the K-line cross line; index panels get no listener.
     */
    private final OnCrossLineMoveAdapter trendCrossLineMoveAdapter = new OnCrossLineMoveAdapter(true);
    private final OnCrossLineMoveAdapter klineCrossLineMoveAdapter = new OnCrossLineMoveAdapter(false);

    /**
     * Null until setGlobalChartType; onTouch compares it with the trend and K-line types, so while
     * it is null neither cross-line sync branch runs.
     */
    private ChartType globalChartType = null;

    // 长按之后首次显示十字线内容
    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves the main cross line to the stored down point; whether or not that throws, the
            // finally block shows every cross line at downX/downY and drops the stored event so a
            // later run cannot reuse it.
            try {
                getMainChartView().getCrossLine().move(mDownMotionEvent);
            } catch (Exception e) {
                LogUtils.DEBUG.e("Spc", "设置长按之后首次显示十字线内容异常。", e);
            } finally {
                showCrossLine();
                mDownMotionEvent = null;
            }
        }
    };

    /**
     * These four standard constructors all pass null skill lists to init, so the helper is built
     * with its single-argument constructor and no skills are put into it.
     */
    public SimpleQuotationChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, null, null);
    }

    public SimpleQuotationChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, null);
    }

    public SimpleQuotationChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, null);
    }

    public SimpleQuotationChartView(Context context) {
        super(context);
        init(context, null, null);
    }

    /**
     * Builds panels for the given skills and then applies a fixed preset: K-line mode, portrait,
     * touch enabled, movable but not zoomable. subSkillList is iterated directly, so it must not
     * be null.
     */
    public SimpleQuotationChartView(Context context, List<String> mainSkillList, List<String> subSkillList) {
        super(context);
        init(context, mainSkillList, subSkillList);

        // isTrend is still true here, so the main-chart line counts go to the trend chart; the
        // K-line chart keeps whatever counts it already had.
        this.setLongitudeNum(5);
        this.setMainLatitudeNum(3);
        this.setSubLatitudeNum(2);

        // Each sub skill is looked up in SMALL_CHART_TYPES and applied with a loading view through
        // elementsControllerForSub.
        for(String skill: subSkillList) {
            this.setSubChartType(ChartUtils.SMALL_CHART_TYPES.get(skill));
        }

        this.showKlineChartView();
        // showKlineChartView makes the index overlay visible, so this preset hides it again right
        // after.
        this.hideIndexInChartHandlerView();

        // Applies a chart type to every skill in the helper, this time without loading views;
        // skills missing from the map fall back as described in updateSubChartType.
        this.updateSubChartType(ChartUtils.SMALL_CHART_TYPES);
        this.setLandscapeState(false);
        this.setToucheAble(true);
        this.setZoomable(false);
        this.setMovable(true);
        this.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Passes one redraw request on to the visible main chart, the turnover panel and every index
     * panel, so a single call refreshes all panels.
     */
    @Override
    public void postInvalidate() {
        super.postInvalidate();
        getMainChartView().postInvalidate();
        mSubChartViewHelper.getTrendTurnoverItem().postInvalidate();

        List<SubChartViewItem> subChartViewItemList = mSubChartViewHelper.getChartViews();
        for (SubChartViewItem viewItem : subChartViewItemList) {
            viewItem.postInvalidate();
        }
    }

    /**
     * Vertical orientation stacks the children in the order they are added: the main frame at
     * index 0, then the turnover panel, then the index panels. setWillNotDraw(false) keeps onDraw
     * running for this layout.
     */
    private void init(Context context, List<String> mainSkillList, List<String> subSkillList) {
        this.setOrientation(LinearLayout.VERTICAL);
        setWillNotDraw(false);

        // 创建副图布局的帮助对象
        if (mainSkillList != null && mainSkillList.size() > 0 && subSkillList != null && subSkillList.size() > 0) {
            // The helper gets the skill lists only when both lists are non-empty; with one list
            // empty or null, the single-argument constructor is used and the lists are ignored.
            mSubChartViewHelper = new SubChartViewHelper(context, 1, true);
            mSubChartViewHelper.putSkills(mainSkillList, subSkillList);
        } else {
            mSubChartViewHelper = new SubChartViewHelper(context);
        }

        // 主图、副图触摸事件处理
        mMainViewTouchListener = new OnTouchImplement(context, OnTouchImplement.NAME_MAIN_VIEW);
        mSubViewTouchListener = new OnTouchImplement(context, OnTouchImplement.NAME_SUB_VIEW);
        // 惯性滑动处理
        mTrendScroller = new Scroller(context);

        // Order matters: the helper must exist before createMainView sets its padding, and the
        // chart items must exist before initMainView and initSubView add them and set their
        // cross-line listeners.
        createMainView(context);
        initMainView(context);
        initSubView(context);

        int color = ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_coordinate);
        // Gives the main charts, the turnover panel and the index panels one coordinate line
        // colour.
        setCoordinateLineColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 创建主图K线和分时布局对象
     * @param context 系统上下文
     */
    private void createMainView(Context context) {
        // mainBottom is both the bottom inset passed to the two main items and the K-line bottom
        // padding; the 3 dp end padding goes only to the K-line chart and the sub panels.
        int mainBottom = ChartUtils.getDimen(R.dimen.chart_view_main_index_bottom);
        int klineChartViewEnd = UIUtils.dp2px(context, 3f);

        mTrendChartViewItem = new TrendChartViewItem(context, mainBottom);
        mKlineChartViewItem = new KlineChartViewItem(context, mainBottom);
        mIndexInChartHandler = new IndexInChartHandler(context);

        // 设置K线主图的内边距
        mKlineChartViewItem.setChartViewPadding(0, 0, klineChartViewEnd, mainBottom);
        // 设置副图的内边距
        mSubChartViewHelper.setChartViewPadding(0, 0, klineChartViewEnd, 0);
    }

    /**
     * 图形初始化 主图. 副图分别存放KLINE 和 分时相关视图
     * @param context 系统上下文
     */
    private void initMainView(Context context) {
        // The frame height is fixed when it is built; changeChartViewHeight later rewrites it
        // through getChildAt(0), which is this frame.
        int mainSkillHeight = this.mainSkillHeight;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mainSkillHeight));

        // One theme colour is used for the lines and points of both main cross lines.
        int color = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_cross_line);

        mTrendChartViewItem.getCrossLine().setOnCrossLineMoveListener(trendCrossLineMoveAdapter);
        mTrendChartViewItem.getCrossLine().setLineColor(color);
        mTrendChartViewItem.getCrossLine().setPointColor(color);

        mKlineChartViewItem.getCrossLine().setOnCrossLineMoveListener(klineCrossLineMoveAdapter);
        mKlineChartViewItem.getCrossLine().setLineColor(color);
        mKlineChartViewItem.getCrossLine().setPointColor(color);

        View indexInChartView = mIndexInChartHandler.inflate();

        // 添加到视图
        frameLayout.addView(mTrendChartViewItem, new FrameLayout.LayoutParams(-1, -1));
        frameLayout.addView(mKlineChartViewItem, new FrameLayout.LayoutParams(-1, -1));
        // The overlay spans the width, wraps its height and sits at bottom-start with 7 dp bottom
        // and 5 dp left margins; because it is added after the two charts, the FrameLayout draws
        // it on top of them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START|Gravity.BOTTOM;
        params.bottomMargin = UIUtils.dp2px(context, 7f);
        params.leftMargin = UIUtils.dp2px(context, 5f);
        frameLayout.addView(indexInChartView, params);

        // Added first so that changeChartViewHeight finds the main frame at child index 0.
        addView(frameLayout);

        // The overlay starts hidden; showKlineChartView makes it visible and showTrendChartView
        // hides it.
        hideIndexInChartHandlerView();
    }

    public void showIndexInChartHandlerView() {
        if (mIndexInChartHandler != null) {
            mIndexInChartHandler.visible();
        }
    }

    public void hideIndexInChartHandlerView() {
        if (mIndexInChartHandler != null) {
            mIndexInChartHandler.invisible();
        }
    }

    public void showLandscapeView(boolean visible) {
        if (mIndexInChartHandler != null) {
            mIndexInChartHandler.showLandscapeView(visible);
        }
    }

    /**
     * Trend mode shows the trend chart and the turnover panel with loading views and hides all
     * index panels; resize(true) then sets the height to one main plus one sub height.
     */
    public void showTrendChartView() {
        isTrend = true;
        mTrendChartViewItem.setVisibility(View.VISIBLE);
        mTrendChartViewItem.showLoadingView();
        mKlineChartViewItem.setVisibility(View.GONE);

        mSubChartViewHelper.getTrendTurnoverItem().setVisibility(View.VISIBLE);
        mSubChartViewHelper.getTrendTurnoverItem().showLoadingView();
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.showLoadingView();
            item.setVisibility(View.GONE);
        }
        LogUtils.DEBUG.d(this.getClass().getSimpleName(), "初始化分时加载中");

        resize(true);

        hideIndexInChartHandlerView();
    }

    /**
     * K-line mode hides the trend chart and turnover panel and shows every index panel with a
     * loading view; resize(false) sets the height to main plus sub height times the panel count.
     */
    public void showKlineChartView() {
        isTrend = false;
        mTrendChartViewItem.setVisibility(View.GONE);
        mSubChartViewHelper.getTrendTurnoverItem().setVisibility(View.GONE);
        mKlineChartViewItem.setVisibility(View.VISIBLE);
        mKlineChartViewItem.showLoadingView();
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.showLoadingView();
            item.setVisibility(View.VISIBLE);
        }
        LogUtils.DEBUG.d(this.getClass().getSimpleName(), "初始化K线加载中");

        resize(false);

        showIndexInChartHandlerView();
    }

    /**
     * Every method that goes through this acts on whichever mode was last shown, so main-chart
     * settings made before a mode switch stay on the other chart.
     */
    public ChartViewItem getMainChartView() {
        return isTrend ? mTrendChartViewItem : mKlineChartViewItem;
    }

    public void setOnCandleLineScrollListener(CandleLine.OnCandleLineScrollListener listener) {
        CandleLine line = mKlineChartViewItem.getCandleLine();
        if (line != null) {
            line.setOnCandleLineScrollListener(listener);
        }
    }

    public void setOnItemCheckListener(IndexInChartHandler.OnItemCheckListener listener) {
        if (mIndexInChartHandler != null) {
            mIndexInChartHandler.setOnItemCheckListener(listener);
        }
    }

    /**
     * 图形初始化 副图
     *
     * @param context 系统上下文
     */
    private void initSubView(Context context) {
        // 分时成交量 副图
        SubChartViewItem trendTurnoverItem = mSubChartViewHelper.getTrendTurnoverItem();
        // Only the turnover panel's cross line reports to the trend adapter; index panels are
        // configured with a null listener.
        setSubChartViewParams(trendTurnoverItem, trendCrossLineMoveAdapter);
        addView(trendTurnoverItem);

        // 副图
        List<SubChartViewItem> chartViews = mSubChartViewHelper.getChartViews();
        if (chartViews.size() > 0) {
            for (SubChartViewItem simpleQuotationChartView : chartViews) {
                setSubChartViewParams(simpleQuotationChartView, null);
                addView(simpleQuotationChartView);
            }
        }
    }

    /**
     * 修改子视图的高度
     *
     * @param viewWidth  修改后的视图总高
     * @param resizeType 大小处理方式
     */
    public void changeChartViewHeight(int viewWidth, int resizeType) {
        // totalHeight is used only by type 0. For example, 900 with type 0 gives sub 300 and main
        // 600, and both are stored. Type 1 reuses the stored heights. Type 2 keeps the stored main
        // height and gives the sub panels 0. Any other type, such as 3, gives main the stored main
        // plus sub, for example 600 + 300 = 900, and the sub panels 0. Any exception is printed
        // and swallowed, which can leave the change half applied.
        try {
            int totalHeight = viewWidth;
            int mainHeight = mainSkillHeight;
            int subHeight = 0;

            if (resizeType == 0) {
                // 副图占总高的三分之一, 主图占其余部分
                subHeight = totalHeight / 3;
                subSkillHeight = subHeight;

                mainHeight = totalHeight - subHeight;
                mainSkillHeight = mainHeight;
            }
            //非主动改变 使用已经设置过的值
            else if (resizeType == 1){
                mainHeight = mainSkillHeight;
                subHeight = subSkillHeight;
            }
            //将所有视图都显示出来,但是副图区域为0
            else if (resizeType == 2){
                mainHeight = mainSkillHeight;
            }
            //关闭副图
            else {
                // Here subHeight stays 0, so the helper collapses the sub panels while the main
                // frame takes their space.
                mainHeight = mainSkillHeight + subSkillHeight;
            }

            // 修改主视图的高度
            final View mainSkillChartView = getChildAt(0);
            LayoutParams mainParams = (LayoutParams) mainSkillChartView.getLayoutParams();
            mainParams.height = mainHeight;
            mainSkillChartView.setLayoutParams(mainParams);
            mainSkillChartView.postInvalidate();

            // 修改副视图的高度
            mSubChartViewHelper.setSubSkillHeight(subHeight);

            // 调用OnChangeMinimumHeightListener回调
            if (mChangeMinHeightListener != null) {
                // Types 2 and 3 report only the main height, because sub panels have no height in
                // those types; other types report main plus sub, for example 600 + 300 = 900.
                mChangeMinHeightListener.onMinimumHeightChanged(resizeType == 2 || resizeType == 3 ? mainHeight : mainHeight + subHeight);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel count is taken now, while the heights are read later inside the posted task.
     * Resize type 1 is used when panels exist; with none, 3 in landscape and 2 in portrait. None
     * of these types changes the stored heights. For main 600, sub 200 and two panels, K-line mode
     * sets 600 + 2 × 200 = 1000 and trend mode 800. If the view has no layout params yet, only the
     * panel heights change.
     */
    private void resize(boolean isTrendChart) {
        final int count = mSubChartViewHelper.getCount();

        post(() -> {
            int mainHeight = mainSkillHeight;
            int subSkillHeight = this.subSkillHeight;
            changeChartViewHeight(0, count > 0 ? 1 : isLandscape ? 3 : 2);

            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = mainHeight + (isTrendChart ? subSkillHeight : subSkillHeight * count);
                requestLayout();
                postInvalidate();
            }
        });
    }

    /**
     * 设置副图的相关参数
     *
     * @param simpleQuotationChartView 副图视图
     * @param listener    十字线接口
     */
    private void setSubChartViewParams(final SubChartViewItem simpleQuotationChartView, CrossLine.OnCrossLineMoveListener listener) {
        // Sub-panel cross lines draw neither the horizontal line nor the point, only the vertical
        // line, and each panel gets 2 latitude and 5 longitude coordinate lines in the theme
        // colour.
        simpleQuotationChartView.getCrossLine().setOnCrossLineMoveListener(listener);
        simpleQuotationChartView.getCrossLine().setShowLatitude(false);
        simpleQuotationChartView.getCrossLine().setShowPoint(false);
        simpleQuotationChartView.getCrossLine().setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_cross_line));

        int color = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_coordinate);
        simpleQuotationChartView.getCoordinates().setLongitudeLineColor(color);
        simpleQuotationChartView.getCoordinates().setLatitudeLineColor(color);
        simpleQuotationChartView.getCoordinates().setLatitudeNums(2);
        simpleQuotationChartView.getCoordinates().setLongitudeNums(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 取消K线的滚动状态
     */
    public void cancelCandleLineScroll() {
        // Called at the start of setKData so that new data does not arrive while the candle line
        // is still in its scroll state.
        mKlineChartViewItem.getCandleLine().setScrollEnd(false);
    }

    public void setLineBreakList(List<Integer> breakList){
        mTrendChartViewItem.setLineBreakList(breakList);
    }

    /**
     * 设置Trend数据
     *
     * @param trendHelper 分时, 五日数据源
     */
    public void setPriceData(TrendHelper trendHelper) {
        // Turnover and price series are parsed on the calling thread. The chart and turnover
        // updates are posted to the UI thread, while the cross-line data below is set at once, so
        // the cross lines can hold new data before the charts draw it.
        mTrendHelper = trendHelper;

        final List<Histogram.HistogramBean> turnoverDataList = trendHelper.parseTimeSharingTurnover();
        final List<String> priceDataList = trendHelper.parseTimeSharingPrice();

        SubChartViewItem trendTurnoverItem = mSubChartViewHelper.getTrendTurnoverItem();

        post(() -> {
            try {
                mTrendChartViewItem.showChartView();
                mTrendChartViewItem.setPriceData(trendHelper);

                // 给分时成交量view添加数据
                mSubChartViewHelper.showTrendTurnoverItem();
                trendTurnoverItem.showChartView();
                // The turnover panel is switched with change(0), as oneDay and fiveDay do, before
                // its data and coordinate list are set.
                trendTurnoverItem.change(0);
                trendTurnoverItem.setTrendTurnoverData(turnoverDataList);
                trendTurnoverItem.getChartViewImp().setCoordinateDataList(turnoverDataList);

            } catch (Exception e) {
                LogUtils.ERROR.e("设置分时数据异常，原因：" + e.toString(), e);
            }
        });
        //将数据加上交易所时区回传的时差值
        int timeZone = MarketUtils.getTimeZone(getContext(), marketId);
        // The market's time zone is in hours, and 3,600,000 ms make one hour, so for example a
        // zone of 8 adds 28,800,000 ms to each timestamp.
        long timeDifference = timeZone * 3600000;
        final List<Long> originalTimeList = trendHelper.parseTimeSharingTimeMills();
        List<Long> newTimeList = new ArrayList<>(originalTimeList.size());
        for (Long aLong : originalTimeList) {
            newTimeList.add(aLong + timeDifference);
        }
        // The list returned by the helper is emptied once its shifted copy is built.
        originalTimeList.clear();

        CrossLine trendCrossLine = mTrendChartViewItem.getCrossLine();
        trendCrossLine.setDataList(priceDataList);
        trendCrossLine.setTimeList(newTimeList);
        // 设置包含 "月/日 时/分" 时间格式
        trendCrossLine.setPattern("MM/dd HH:mm");

        CrossLine cl = trendTurnoverItem.getCrossLine();
        List<String> turnoverList = new ArrayList<>();

        // Each turnover value becomes a string for the turnover cross line, keeping the same index
        // order as the chart data.
        for (int i = 0; i < turnoverDataList.size(); i ++) {
            turnoverList.add(turnoverDataList.get(i).getTurnover()+"");
        }

        cl.setDataList(turnoverList);

        // 重绘
        mTrendChartViewItem.postInvalidate();
        trendTurnoverItem.postInvalidate();
    }

    /**
     * 更新分时回传数据
     * @param symbol 推送的行情数据
     */
    public void updateOneDayTrendPush(Symbol symbol) {

        // Only one-day data takes pushes; the helper calls back after merging the symbol, and the
        // callback rebuilds scales and redraws through notifyDataSetChanged.
        if (symbol != null) {
           if (mTrendHelper != null && mTrendHelper.isOneDay()) {
               // 更新回传数据
               mTrendHelper.updateOneDayTrendPush(getContext(), symbol, (count, limit) -> {
                   // 更新界面  calculate one day chart data push
                   SimpleQuotationChartView.this.notifyDataSetChanged();
               });
           }
        }
    }

    /**
     * Asks the helper for price scale labels using the current main latitude count and mDec, and
     * reads them under the keys leftscale and rightscale. If either configured scale adapter has
     * another type, the cast fails and is printed, and that scale is left as it was.
     */
    private void notifyDataSetChanged() {
        Map<String, List<String>> scale = mTrendHelper.getTimeSharingScale(getMainLatitudeNumber(), mDec);
        List<String> left = scale.get("leftscale");
        List<String> right = scale.get("rightscale");

        try {
            BigChartOneDayScaleAdapter timePriceAdapter = (BigChartOneDayScaleAdapter)
                    mTrendChartViewItem.getCoordinates().getCoordinateScaleAdapter();
            timePriceAdapter.setLeft(left);
            timePriceAdapter.setRight(right);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            OneDayVolumeScaleAdapter adapter =
            (OneDayVolumeScaleAdapter) mSubChartViewHelper.getTrendTurnoverItem().
                    getChartViewImp().getCoordinates().getCoordinateScaleAdapter();
            adapter.setMaxVolume(mTrendHelper.getMaxTurnover()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The last left label becomes the main Y maximum and the first the minimum, so the left
        // list must be non-empty and parseable as floats.
        setMainCoordinatesExtremum(left.get(left.size() - 1), left.get(0));
        // With a null skill and no matching panel, setSubCoordinatesExtremum falls back to the
        // turnover panel, giving it a 0 to max-turnover range. setPriceData then posts all trend
        // data again.
        setSubCoordinatesExtremum(null, mTrendHelper.getMaxTurnover() + "", "0");
        setPriceData(mTrendHelper);
    }

    /**
     * Every MA result gets a dot prefix. The optional ICalculateChart may add one more transfer
     * built from the number of visible candles; it is appended to the caller's list, or to a new
     * one if the caller passed null.
     */
    public void setIndexData(List<CandleLine.CandleLineBean> kLineData, List<IndexTransfer> transfers, boolean isUpdate) {
        if (transfers != null && transfers.size() > 0) {
            for (IndexTransfer transfer : transfers) {
                if (transfer != null && transfer.indexResult != null && "MA".equals(transfer.indexResult.getSkillType())) {
                    transfer.indexResult.setPrefix("●");
                }
            }
        }

        if (mICalculateChart != null) {
            int showNums = this.mKlineChartViewItem.getCandleLine().getShowCandleNums();
            IndexTransfer transfer = mICalculateChart.createIndexTransfer(showNums, kLineData);
            if (transfer != null) {
                if (transfers == null) {
                    transfers = new ArrayList<>(1);
                }
                transfers.add(transfer);
            }
        }

        // A lone transfer marked isOnlyUpdateSkill takes the single-transfer path; for example, a
        // null list plus one generated transfer with that flag ends up here. Otherwise the whole
        // list is passed on.
        if (transfers != null && transfers.size() == 1 && transfers.get(0).isOnlyUpdateSkill) {
            mKlineChartViewItem.setIndexData(kLineData, transfers.get(0), isUpdate, mDec);
        } else {
            mKlineChartViewItem.setIndexData(kLineData, transfers, isUpdate, mDec);
        }
    }

    public List<String> getYScaleList(){
        return mKlineChartViewItem.getYScaleList();
    }

    /**
     * 设置K线数据
     *
     * @param list         曲线数据
     * @param defaultPoint 每屏点数
     * @param isSimpleType 是否简版
     * @param minDateFormat K线底部时间格式
     */
    public void setKData(List<CandleLine.CandleLineBean> list, int defaultPoint, boolean isSimpleType, String minDateFormat) {
        // The start index comes from calculateDataPosition for the full list size. The list must
        // not be null, since its size is read before any check.
        mKlineChartViewItem.showChartView();
        cancelCandleLineScroll();
        int[] pointArray = calculateDataPosition(defaultPoint, isSimpleType, list.size());
        CandleLine cl = mKlineChartViewItem.getCandleLine();
        if (cl != null) {
            cl.setDataList(list);

            int klineDrawIndex = pointArray[0];
            if (mICalculateChart != null) {
                int showNums = cl.getShowCandleNums();
                int recalKlineDrawIndex = mICalculateChart.recalculateKlineDrawIndex(klineDrawIndex, showNums, list);

                // An override from ICalculateChart is kept only if the whole window fits: with 300
                // candles and 60 shown, 0 to 240 is accepted, while 250 is rejected and the
                // computed index stays.
                if (recalKlineDrawIndex >= 0 && showNums + recalKlineDrawIndex <= list.size()) {
                    klineDrawIndex = recalKlineDrawIndex;
                }
            }

            cl.setDrawPointIndex(klineDrawIndex);
        }

        int itemCount = list.size();

        List<String> closePriceList = new ArrayList<>(itemCount);
        List<Long> timeList = new ArrayList<>(itemCount);
        int timeZone = MarketUtils.getTimeZone(getContext(), marketId);
        long timeDifference = timeZone * 3600000;
        // Close prices become cross-line labels, and timestamps are shifted by the market's time
        // zone in the same way as in setPriceData.
        for (CandleLine.CandleLineBean bean : list) {
            closePriceList.add(bean.getClosePrice() + "");
            long time = bean.getTimeMills() + timeDifference;
            timeList.add(time);
        }
        mKlineChartViewItem.getCrossLine().setDataList(closePriceList);
        mKlineChartViewItem.getCrossLine().setTimeList(timeList);
        mKlineChartViewItem.getCrossLine().setPattern(minDateFormat);
        // The coordinates receive the full candle list, not just the visible window.
        mKlineChartViewItem.getCoordinates().setDataList(list);
    }

    public int[] calculateDataPosition(int defaultPoint, boolean isSimpleType, int kLineCount) {
        return mKlineChartViewItem.calculateDataPosition(defaultPoint, isSimpleType, kLineCount);
    }

    public void setKlineChartViewDrawIndex(int drawIndex) {
        mKlineChartViewItem.setDrawPointIndex(drawIndex);
    }

    /**
     * 获取K线绘制起始位置和每屏数量
     */
    public int[] calculateDataPosition() {
        // Same result as getDrawCandleIndexAndScreenCount: the K-line start index and the number
        // of candles per screen.
        return mKlineChartViewItem.getDrawCandleIndexAndScreenCount();
    }

    /**
     * set主图K线最大值和最小值
     */
    public void setMaxMinPrice(String maxPrice, String minPrice) {
        // Sets the data range of the current main chart, as opposed to setMainCoordinatesExtremum,
        // which sets its Y range.
        getMainChartView().getChartViewImp().setDataMax(NumberUtils.toFloat(maxPrice));
        getMainChartView().getChartViewImp().setDataMin(NumberUtils.toFloat(minPrice));
    }

    /**
     * The KDJ panel is aligned with the K-line window by passing its current start index and
     * visible count; if no KDJ panel exists, the data is dropped.
     */
    public void setKDJData(List<String> k, List<String> d, List<String> j, ViewContainer.OnCoordinateChangeListener listener) {
        int showCandleNums = mKlineChartViewItem.getShowCandleNums();
        int drawCandleIndex = mKlineChartViewItem.getDrawPointIndex();
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("KDJ");
        if (item != null) {
            item.setDec(mDec);
            item.showChartView();
            item.change(3);
            item.setKDJData(k, d, j, drawCandleIndex, showCandleNums, listener);
        }
    }

    /**
     * Same alignment as KDJ; the RSI panel is looked up by name, and a missing panel is only
     * logged.
     */
    public void setRSIData(List<String> rsi6, List<String> rsi12, List<String> rsi24, ViewContainer.OnCoordinateChangeListener listener) {
        int showCandleNums = mKlineChartViewItem.getShowCandleNums();
        int drawCandleIndex = mKlineChartViewItem.getDrawPointIndex();
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("RSI");
        if (item != null) {
            item.setDec(mDec);
            item.change(4);
            item.showChartView();
            item.setRSIData(rsi6, rsi12, rsi24, drawCandleIndex, showCandleNums, listener);
            LogUtils.DEBUG.d("SimpleQuotationChartView", "已更新RSI的SubChartViewItem对象数据");
        } else {
            LogUtils.DEBUG.d("SimpleQuotationChartView", "无法找到RSI的SubChartViewItem对象");
        }
    }

    /**
     * Same alignment as KDJ; a missing MACD panel drops the data.
     */
    public void setMACDData(List<String> deaList, List<String> difList, List<MacdHistogram.MacdBean> macdList, ViewContainer.OnCoordinateChangeListener listener) {
        int drawCandleIndex = mKlineChartViewItem.getDrawPointIndex();
        int showCandleNums = mKlineChartViewItem.getShowCandleNums();
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("MACD");
        if (item != null) {
            item.setDec(mDec);
            item.change(2);
            item.showChartView();
            item.setMACDData(deaList, difList, macdList, drawCandleIndex, showCandleNums, listener);
        }
    }

    /**
     * notifyDataSetChanged later casts the trend adapter to BigChartOneDayScaleAdapter, so pushes
     * update the price scale only when that type was set here.
     */
    public void setMainKlineScaleDataAdapter(Coordinates.CoordinateScaleAdapter<?> adapter) {
        mKlineChartViewItem.getChartViewImp().setCoordinateScaleAdapter(adapter);
    }

    public void setMainTrendScaleDataAdapter(Coordinates.CoordinateScaleAdapter<?> adapter) {
        mTrendChartViewItem.getChartViewImp().setCoordinateScaleAdapter(adapter);
    }


    /**
     * 设置用添加到副图的刻度
     * @param adapter 坐标刻度
     */
    public void setSubScaleDataAdapter(String skill, Coordinates.CoordinateScaleAdapter<?> adapter) {
        // A skill with no panel is ignored.
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy(skill);
        if (item != null) {
            item.getChartViewImp().setCoordinateScaleAdapter(adapter);
            item.postInvalidate();
        }
    }

    /**
     * 设置一日成交量视图adapter
     * @param adapter 坐标刻度adapter
     */
    public void setOneDayVolumeAdapter(Coordinates.CoordinateScaleAdapter<?> adapter) {
        // notifyDataSetChanged casts this adapter to OneDayVolumeScaleAdapter, so pushes update
        // the volume scale only for that type.
        SubChartViewItem trendVolume = mSubChartViewHelper.getTrendTurnoverItem();
        trendVolume.getChartViewImp().setCoordinateScaleAdapter(adapter);
        trendVolume.postInvalidate();
    }

    /**
     * 设置所有坐标系纵向线数量
     * @param num 数量
     */
    public void setLongitudeNum(int num) {
        // Applies the count to the current main chart and to every sub panel, including the
        // turnover panel.
        setMainLongitudeNum(num);
        setSubLongitudeNum(num);
    }

    /**
     * 设置主图坐标系纵向线数量
     * @param num 数量
     */
    public void setMainLongitudeNum(int num) {
        // Affects only the chart that getMainChartView returns at the time of the call.
        getMainChartView().getChartViewImp().setCoordinateLongitudeNum(num);
        getMainChartView().postInvalidate();
    }

    /**
     * 设置副图坐标系纵向线数量
     * @param num 数量
     */
    public void setSubLongitudeNum(int num) {
        mSubChartViewHelper.getTrendTurnoverItem().getChartViewImp().setCoordinateLongitudeNum(num);
        mSubChartViewHelper.getTrendTurnoverItem().postInvalidate();
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.getChartViewImp().setCoordinateLongitudeNum(num);
            item.postInvalidate();
        }
    }

    /**
     * 设置主图坐标系横向线数量
     * @param num 数量
     */
    public void setMainLatitudeNum(int num) {
        // As with the longitude count, only the current main chart is changed.
        getMainChartView().getChartViewImp().setCoordinateLatitudeNum(num);
        getMainChartView().postInvalidate();
    }

    /**
     * 设置副图坐标系横向线数量
     * @param num 数量
     */
    public void setSubLatitudeNum(int num) {
        mSubChartViewHelper.getTrendTurnoverItem().getChartViewImp().setCoordinateLatitudeNum(num);
        mSubChartViewHelper.getTrendTurnoverItem().postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.getChartViewImp().setCoordinateLatitudeNum(num);
            item.postInvalidate();
        }
    }

    /**
     * notifyDataSetChanged uses this count to decide how many scale labels to request.
     */
    public int getMainLatitudeNumber() {
        return getMainChartView().getChartViewImp().getLatitudeNumber();
    }

    /**
     * Default 2. It is handed to the main charts, cross lines, sub panels, index results and the
     * trend scale computation.
     */
    private int mDec = 2;

    /**
     * Panels added after this call get mDec only when their next data setter, such as setKDJData
     * or setOtherIndexData, applies it again.
     */
    public void setDec(int dec) {
        mDec = dec;
        if (mTrendChartViewItem != null) {
            mTrendChartViewItem.setDec(dec);
            if (mTrendChartViewItem.getCrossLine() != null) {
                mTrendChartViewItem.getCrossLine().setDec(dec);
            }
        }

        if (mKlineChartViewItem != null) {
            mKlineChartViewItem.setDec(dec);
            if (mKlineChartViewItem.getCrossLine() != null) {
                mKlineChartViewItem.getCrossLine().setDec(dec);
            }
        }

        mSubChartViewHelper.getTrendTurnoverItem().setDec(dec);
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.setDec(dec);
        }
    }

    public int[] getDrawCandleIndexAndScreenCount() {
        return mKlineChartViewItem.getDrawCandleIndexAndScreenCount();
    }

    /**
     * Handles any index not covered by the KDJ, RSI and MACD setters: the result takes mDec, and
     * the panel found by skill name gets the K-line start index and visible count.
     */
    public void setOtherIndexData(IndexResult result, String skill, ViewContainer.OnCoordinateChangeListener listener) {
        int showPoint = mKlineChartViewItem.getShowCandleNums();
        int drawCandleIndex = mKlineChartViewItem.getDrawPointIndex();

        result.setDec(mDec);
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy(skill);
        if (item != null) {
            item.showChartView();
            item.setDec(mDec);
            item.change(-1);
            item.setIndexData(result, skill, showPoint, drawCandleIndex, listener);
            item.postInvalidate();
        }
    }

    /**
     * 展示指定副图
     */
    public void showSubChartViewOnly(String skill) {
        // Switches the panel to its chart view with change(-1) without giving it new data.
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy(skill);
        if (item != null) {
            item.change(-1);
            item.showChartView();
            item.postInvalidate();
        }
    }

    /**
     * Float.parseFloat throws on null or non-numeric text, so both bounds must be parseable; the
     * range goes to the current main chart.
     */
    public void setMainCoordinatesExtremum(String max, String min) {
        getMainChartView().getChartViewImp().setYMax(Float.parseFloat(max));
        getMainChartView().getChartViewImp().setYMin(Float.parseFloat(min));
        getMainChartView().getChartViewImp().postInvalidate();
    }

    public void setSubCoordinatesExtremum(String skill, String max, String min) {
        // A skill without its own panel, null included, sends the range to the turnover panel
        // instead.
        SubChartViewItem vie = mSubChartViewHelper.getChartViewBy(skill);
        if (vie == null) {
            vie = mSubChartViewHelper.getTrendTurnoverItem();

            vie.getChartViewImp().setYMax(NumberUtils.toFloat(max));
            vie.getChartViewImp().setYMin(NumberUtils.toFloat(min));

            vie.postInvalidate();
        } else {
            vie.getChartViewImp().setYMax(NumberUtils.toFloat(max));
            vie.getChartViewImp().setYMin(NumberUtils.toFloat(min));

            vie.postInvalidate();

        }
    }

    /**
     * 设置一块图形
     */
    public void setGlobalChartType(ChartType chartType) {
        // chartType must not be null, because the switch in elementsControllerForGlobal would
        // throw; the stored value also decides which cross-line sync onTouch runs.
        this.globalChartType = chartType;
        elementsControllerForGlobal(chartType);
    }

    public ChartType getGlobalChartType() {
        return globalChartType;
    }

    /**
     * 设置二块图形
     */
    public void setSubChartType(ChartType chartType) {
        // Applies a sub chart type and puts the affected panel into its loading view.
        LogUtils.DEBUG.d("SimpleQuotationChartView", "chartType=" + chartType);
        elementsControllerForSub(chartType, true);
    }

    /**
     * 更新图形所有图形
     */
    public void updateSubChartType(HashMap<String, ChartType> indexTypeList) {
        // For each skill the type is found in this order: the skill's own key, then the OTHERS
        // key, then ChartUtils' default for landscape (1) or portrait (0).
        List<String> skills = mSubChartViewHelper.getSkillList();

        for(String indexType: skills) {
            ChartType chartType = indexTypeList.get(indexType);
            if (chartType == null) {
                chartType = indexTypeList.get(ChartType.OTHERS.name());
                if (chartType == null) {
                    chartType = ChartUtils.getDefaultChartType(isLandscape ? 1 : 0);
                }
            }

            // Enum constants are single shared instances, so setSkill changes OTHERS or
            // OTHERS_SMALL for every holder. With skills MACD and X and a map holding only MACD
            // and OTHERS, X gets OTHERS with its skill set to X, and otherIndex looks up panel X
            // straight after.
            if (chartType == ChartType.OTHERS || chartType == ChartType.OTHERS_SMALL) {
                chartType.setSkill(indexType);
            }

            LogUtils.DEBUG.d("SimpleQuotationChartView", "updateSubChartType() " + "indexType=" + indexType + ", chartType=" + chartType);
            elementsControllerForSub(chartType, false);
        }
    }

    /**
     * 设置副图各个元素
     */
    private void elementsControllerForSub(ChartType chartType, boolean showLoadingView) {
        // The plain, SMALL and ABH variants of each family go to the same handler; any other type,
        // OTHERS included, goes to otherIndex, which looks up the panel by chartType.getSkill().
        switch (chartType) {
            case VOL:
            case VOL_SMALL:
            case VOL_ABH:
                vol(showLoadingView);
                break;
            case MACD:
            case MACD_SMALL:
            case MACD_ABH:
                macd(chartType, showLoadingView);
                break;
            case KDJ:
            case KDJ_SMALL:
            case KDJ_ABH:
                kdj(chartType, showLoadingView);
                break;
            case RSI:
            case RSI_SMALL:
            case RSI_ABH:
                rsi(chartType, showLoadingView);
                break;
            default:
                otherIndex(chartType, showLoadingView);
                break;
        }
    }

    private void vol(boolean showLoadingView) {
        // The volume panel is looked up by that literal name and, unlike the other handlers, keeps
        // its visible point count.
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("成交量");
        if (item != null) {
            if (showLoadingView) {
                item.showLoadingView();
            }
            item.change(-1);
            item.postInvalidate();
        }
    }

    /**
     * The visible point count comes from the chart type; if no KDJ panel exists, nothing happens.
     */
    private void kdj(ChartType chartType, boolean showLoadingView) {
        int showPoint = chartType.getPointNum();

        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("KDJ");
        if (item != null) {
            if (showLoadingView) {
                item.showLoadingView();
            }
            item.change(3);
            item.setDefaultShowPointNumbers(showPoint);
            item.postInvalidate();
        }
    }

    /**
     * Same steps as kdj, for the MACD panel, switched with change(2).
     */
    private void macd(ChartType chartType, boolean showLoadingView) {
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("MACD");
        if (item != null) {
            if (showLoadingView) {
                item.showLoadingView();
            }
            item.change(2);
            item.setDefaultShowPointNumbers(chartType.getPointNum());
            item.postInvalidate();
        }
    }

    /**
     * Same steps as kdj, for the RSI panel, switched with change(4).
     */
    private void rsi(ChartType chartType, boolean showLoadingView) {
        int showPoint = chartType.getPointNum();

        SubChartViewItem item = mSubChartViewHelper.getChartViewBy("RSI");
        if (item == null) return;

        if (showLoadingView) {
            item.showLoadingView();
        }
        item.change(4);
        item.setDefaultShowPointNumbers(showPoint);
        item.postInvalidate();
    }

    /**
     * The panel name comes from the chart type's skill, which updateSubChartType sets for the
     * OTHERS types just before calling this.
     */
    private void otherIndex(ChartType chartType, boolean showLoadingView) {
        SubChartViewItem item = mSubChartViewHelper.getChartViewBy(chartType.getSkill());
        if (item == null) return;

        if (showLoadingView) {
            item.showLoadingView();
        }
        item.change(-1);
        item.setDefaultShowPointNumbers(chartType.getPointNum());
        item.postInvalidate();

    }

    /**
     * 全局图形改变
     */
    private void elementsControllerForGlobal(ChartType globalChartType) {
        // The plain, HK and US variants share one handler per period; types not listed here leave
        // the charts unchanged.
        switch (globalChartType) {
            case ONE_DAY:
            case HK_ONE_DAY:
            case US_ONE_DAY:
                oneDay(globalChartType);
                break;
            case FIVE_DAY:
            case HK_FIVE_DAY:
            case US_FIVE_DAY:
                fiveDay(globalChartType);
                break;
            case K_DAY_BIG:
            case K_DAY_SMALL:
            case K_DAY_ABH:
                kDay(globalChartType);
                break;
            case K_WEEK_BIG:
            case K_WEEK_SMALL:
            case K_WEEK_ABH:
                kWeek(globalChartType);
                break;
            case K_MONTH_BIG:
            case K_MONTH_SMALL:
            case K_MONTH_ABH:
                kMonth(globalChartType);
                break;
            case K_MINUTES_BIG:
            case K_MINUTES_SMALL:
            case K_MINUTES_ABH:
                kline(globalChartType);
                break;
            default:
                break;
        }
    }

    /**
     * The trend chart, its cross line and the turnover panel all get the type's point count, so
     * the turnover bars line up with the price points.
     */
    private void oneDay(ChartType chartType) {
        mTrendChartViewItem.setDefaultShowPointNumbers(chartType.getPointNum());
        mTrendChartViewItem.getCrossLine().setDefaultShowPointNumbers(chartType.getPointNum());

        SubChartViewItem item = mSubChartViewHelper.getTrendTurnoverItem();
        item.change(0);
        item.setDefaultShowPointNumbers(chartType.getPointNum());

        mTrendChartViewItem.postInvalidate();
        item.postInvalidate();
    }

    /**
     * Same settings as oneDay; here only the trend chart is redrawn.
     */
    private void fiveDay(ChartType chartType) {
        mTrendChartViewItem.setDefaultShowPointNumbers(chartType.getPointNum());
        mTrendChartViewItem.getCrossLine().setDefaultShowPointNumbers(chartType.getPointNum());

        SubChartViewItem item = mSubChartViewHelper.getTrendTurnoverItem();
        item.change(0);
        item.setDefaultShowPointNumbers(chartType.getPointNum());

        mTrendChartViewItem.postInvalidate();
    }

    private void kDay(ChartType chartType) {
        kline(chartType);
    }

    private void kline(ChartType chartType) {

        int showPointSize = chartType.getPointNum();
        CandleLine cl = mKlineChartViewItem.getCandleLine();
        cl.setDrawPointIndex(0);
        cl.setDefaultShowPointNumbers(showPointSize);

        mKlineChartViewItem.setDefaultShowPointNumbers(showPointSize);
        mKlineChartViewItem.setDrawPointIndex(showPointSize);
        mKlineChartViewItem.postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.setDefaultShowPointNumbers(showPointSize);
            item.setDrawPointIndex(showPointSize);
            item.postInvalidate();
        }

    }

    /**
     * Same values as kline: the candle line gets index 0, and the K-line item and sub panels get
     * the point count.
     */
    private void kWeek(ChartType chartType) {
        CandleLine cl = mKlineChartViewItem.getCandleLine();
        int showPointSize = chartType.getPointNum();
        cl.setDefaultShowPointNumbers(showPointSize);
        cl.setDrawPointIndex(0);

        mKlineChartViewItem.setDefaultShowPointNumbers(showPointSize);
        mKlineChartViewItem.setDrawPointIndex(showPointSize);
        mKlineChartViewItem.postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.setDefaultShowPointNumbers(showPointSize);
            item.setDrawPointIndex(showPointSize);
            item.postInvalidate();
        }

    }

    /**
     * Unlike kline and kWeek, the K-line item here is also reset to draw index 0, while the sub
     * panels still get the point count.
     */
    private void kMonth(ChartType chartType) {
        CandleLine cl = mKlineChartViewItem.getCandleLine();

        int showPointSize = chartType.getPointNum();
        cl.setDefaultShowPointNumbers(showPointSize);
        cl.setDrawPointIndex(0);

        mKlineChartViewItem.setDrawPointIndex(0);
        mKlineChartViewItem.setDefaultShowPointNumbers(showPointSize);
        mKlineChartViewItem.postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.setDefaultShowPointNumbers(showPointSize);
            item.setDrawPointIndex(showPointSize);
            item.postInvalidate();
        }

    }

    /**
     * 所有图形都设置上坐标颜色
     */
    public void setCoordinateLineColor(int color) {
        // Panels added later through add() do not get this colour unless it is set again.
        mTrendChartViewItem.getChartViewImp().setCoordinateLineColor(color);
        mKlineChartViewItem.getChartViewImp().setCoordinateLineColor(color);
        mSubChartViewHelper.getTrendTurnoverItem().getChartViewImp().setCoordinateLineColor(color);


        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.getChartViewImp().setCoordinateLineColor(color);
        }
    }

    /**
     * 是否打开移动
     */
    public void setToucheAble(boolean value) {
        // The main listener is shared by the trend and K-line charts and the sub listener by the
        // turnover panel and all index panels. Panels added later get no listener until this runs
        // again with true; false removes every listener.
        if (value) {
            mTrendChartViewItem.getChartViewImp().setOnTouchListener(mMainViewTouchListener);
            mKlineChartViewItem.getChartViewImp().setOnTouchListener(mMainViewTouchListener);
            mSubChartViewHelper.getTrendTurnoverItem().getChartViewImp().setOnTouchListener(mSubViewTouchListener);
            for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                item.getChartViewImp().setOnTouchListener(mSubViewTouchListener);
            }

        } else {
            mTrendChartViewItem.getChartViewImp().setOnTouchListener(null);
            mKlineChartViewItem.getChartViewImp().setOnTouchListener(null);
            mSubChartViewHelper.getTrendTurnoverItem().getChartViewImp().setOnTouchListener(null);
            for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                item.getChartViewImp().setOnTouchListener(null);
            }
        }

    }

    /**
     * 是否可以缩放
     *
     */
    public void setZoomable(boolean zoomable) {
        isZoomable = zoomable;
    }

    /**
     * 是否可移动
     */
    public void setMovable(boolean movable) {
        isMovable = movable;
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves the K-line by the scroller's current x. The step
        // count is (1 − |current velocity ÷ start speed|) × 10: with a start speed of 3000 and a
        // current velocity of 1500 it is 5. With no recorded speed, the step count is 3 in
        // landscape and 2 in portrait. Pushes are allowed again once the fling ends, and
        // invalidate keeps computeScroll running.
        if (mTrendScroller.computeScrollOffset()) {
            final int currX = mTrendScroller.getCurrX();

            if (mScrollDistance > 0) {
                int count = (int) ((1 - Math.abs(mTrendScroller.getCurrVelocity() / mScrollDistance)) * 10);
                move(currX, count);
            } else {
                move(currX, isLandscape ? 3 : 2);
            }

            if(mTrendScroller.isFinished()){
                Constant.doNotReceiveKlinePushing(false);
            }
            invalidate();
        }
    }

    /**
     * Sends the event to the turnover and index cross lines, then writes the K-line item's current
     * draw index back through setDrawPointIndex.
     */
    private void move(MotionEvent event) {
        mSubChartViewHelper.getTrendTurnoverItem().getCrossLine().move(event);
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.getCrossLine().move(event);
        }
        setKlineChartViewDrawIndex(mKlineChartViewItem.getDrawPointIndex());
    }

    /**
     * Absolute x speed at the start of the last fling; computeScroll divides by it, and 0 selects
     * the fixed step count.
     */
    private float mScrollDistance;
    /**
     * Each container of the panel is zoomed and moved only as isZoomable and isMovable allow.
     */
    private void zoomAndMove(SubChartViewItem item, MotionEvent event) {
        List<ViewContainer> views = item.getChartViewImp().getChildren();
        for (ViewContainer view : views) {
            if (isZoomable) {
                view.zoom(event);
            }
            if (isMovable) {
                view.move(event);
            }
        }
    }

    /**
     * Checks the cross line of the current main chart; onTouch uses this to choose between moving
     * the charts and moving the cross lines.
     */
    private boolean isCrossLineShown() {
        return getMainChartView().getCrossLine().isShow();
    }

    public boolean isMovable() {
        return isMovable;
    }

    public boolean isZoomable() {
        return isZoomable;
    }

    /**
     * The same listener serves both modes; the adapters forward to it only while their own mode is
     * shown.
     */
    public void setOnCrossLineMoveListener(CrossLine.OnCrossLineMoveListener trendListener) {
        this.mNotifyFragmentTrendCrossLineMoveListener = trendListener;
        this.mNotifyFragmentKlineCrossLineMoveListener = trendListener;
    }

    public void setSubViewOnClickListener(View.OnClickListener clickListener) {
        this.mSubViewOnClickListener = clickListener;
    }

    public void setMainViewOnClickListener(View.OnClickListener clickListener) {
        this.mMainViewOnClickListener = clickListener;
    }

    /**
     * Only the next setPriceData or setKData uses the new time zone, so this should be set before
     * the data arrives.
     */
    public void setMarketId(int marketId) {
        this.marketId = marketId;
        mKlineChartViewItem.setMarketId(marketId);
        mTrendChartViewItem.setMarketId(marketId);
        mSubChartViewHelper.getTrendTurnoverItem().setMarketId(this.marketId);
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.setMarketId(marketId);
        }
    }

    /**
     * The K-line chart and index panels zoom together; the trend chart and turnover panel are not
     * touched.
     */
    public void zoomIn() {
        mKlineChartViewItem.zoomIn();
        mKlineChartViewItem.postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.zoomIn();
            item.postInvalidate();
        }
    }

    public void zoomOut() {
        mKlineChartViewItem.zoomOut();
        mKlineChartViewItem.postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.zoomOut();
            item.postInvalidate();
        }
    }

    /**
     * A fixed 20-unit step with count 5, through the same move path the fling uses; 1272 is the
     * mirror step.
     */
    public void move2Left() {
        move(-20f, 5);
    }

    public void move2Right() {
        move(20f, 5);
    }

    /**
     * Moves the K-line chart and every index panel by the same value so they stay aligned, then
     * writes the draw index back.
     */
    private void move(float value, int remind) {
        mKlineChartViewItem.move(value, remind);
        mKlineChartViewItem.postInvalidate();

        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.move(value, remind);
            item.postInvalidate();
        }

        setKlineChartViewDrawIndex(mKlineChartViewItem.getDrawPointIndex());
    }

    /**
     * Stores the flag only; it takes effect at the next resize, fling, move or chart-type update.
     */
    public void setLandscapeState(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * 设置计算各种指标*的接口
     */
    public void setICalculateChart(ICalculateChart iCalculateChart) {
        this.mICalculateChart = iCalculateChart;
    }

    public void setOnChangeMinimumHeightListener(OnChangeMinimumHeightListener changeMinHeightListener) {
        mChangeMinHeightListener = changeMinHeightListener;
    }

    /**
     * One instance serves the main charts and one the sub panels; the name decides which click
     * listener fires. isMove and isMoveLR belong to each instance, while the down point is shared
     * through the outer fields.
     */
    private class OnTouchImplement implements OnTouchListener {
        static final String NAME_MAIN_VIEW = "mainView";
        static final String NAME_SUB_VIEW = "subView";

        private final int touchSlop;
        private final int mMaxVelocity;
        private VelocityTracker mVelocityTracker;
        private final String name;

        /**
         * 判断x, y是否移动
         */
        private boolean isMove = false;
        private boolean isMoveLR = false;

        OnTouchImplement(Context context, String name) {
            this.name = name;

            final ViewConfiguration configuration = ViewConfiguration.get(context);

            //获取系统默认的滑动距离阈值

            touchSlop = configuration.getScaledTouchSlop();
            // Flings slower than 4.5 times the system minimum fling speed are ignored; for
            // example, a minimum of 50 px/s gives a threshold of 225.
            mMaxVelocity = (int) (configuration.getScaledMinimumFlingVelocity() * 4.5f);
        }

        /**
         * 处理主图、副图的触摸事件
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The tracker is created on the first event of a gesture and recycled on up or cancel.
            if (mVelocityTracker == null) {
                //将点击事件添加到VelocityTracker类中，以供接下来进行计算
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);

            // On every event in trend mode, the turnover cross line copies the price line's point
            // counts, draw index and half its pixel width, so the two cross lines use the same
            // geometry.
            if (globalChartType == ChartType.ONE_DAY || globalChartType == ChartType.FIVE_DAY ||
                    globalChartType == ChartType.HK_ONE_DAY || globalChartType == ChartType.HK_FIVE_DAY||
                    globalChartType == ChartType.US_ONE_DAY || globalChartType == ChartType.US_FIVE_DAY) {
                mTrendChartViewItem.changeParameter();
                BrokenLine bl = mTrendChartViewItem.getPriceLineElement();

                CrossLine cl = mSubChartViewHelper.getTrendTurnoverItem().getCrossLine();
                cl.setMaxPointNums(bl.getShowPointNumbers());
                cl.setShowPointNumber(bl.getShowPointNumbers());
                cl.setPxWidth(bl.getPxWidth() / 2.0f);
                cl.setDrawPointIndex(bl.getDrawPointIndex());
            } else if (globalChartType == ChartType.K_DAY_BIG || globalChartType == ChartType.K_WEEK_BIG || globalChartType == ChartType.K_MONTH_BIG || globalChartType == ChartType.K_MINUTES_BIG
                    || globalChartType == ChartType.K_DAY_SMALL || globalChartType == ChartType.K_WEEK_SMALL || globalChartType == ChartType.K_MONTH_SMALL || globalChartType == ChartType.K_MINUTES_SMALL
                    || globalChartType == ChartType.K_DAY_ABH || globalChartType == ChartType.K_WEEK_ABH || globalChartType == ChartType.K_MONTH_ABH || globalChartType == ChartType.K_MINUTES_ABH) {

                // In K-line mode, the main cross line takes the candle window, half the candle
                // width and the candle Y range; each index cross line takes the same window but
                // its own panel's Y range.
                CandleLine cl = mKlineChartViewItem.getCandleLine();
                CrossLine crossLine = mKlineChartViewItem.getCrossLine();
                crossLine.setMaxPointNums(cl.getShowCandleNums());
                crossLine.setDrawPointIndex(cl.getDrawCandleIndex());
                crossLine.setShowPointNumber(cl.getShowCandleNums());
                crossLine.setPxWidth(cl.getPxWidth() / 2.0f);
                crossLine.setYMax(cl.getYMax());
                crossLine.setYMin(cl.getYMin());
                setKlineChartViewDrawIndex(cl.getDrawCandleIndex());

                for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                    CrossLine cll = item.getCrossLine();
                    cll.setMaxPointNums(cl.getShowCandleNums());
                    cll.setShowPointNumber(cl.getShowCandleNums());
                    cll.setPxWidth(cl.getPxWidth() / 2.0f);
                    cll.setYMax(item.getChartViewImp().getYMax());
                    cll.setYMin(item.getChartViewImp().getYMin());
                    cll.setDrawPointIndex(cl.getDrawCandleIndex());
                }
            }

            // Stores the down event and schedules the long press for 200 ms later. performClick
            // runs here, while the registered click listeners are called separately on ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                mDownMotionEvent = event;
                longClickHandler.postDelayed(longClickRunnable, 200);

                downX = event.getX();
                downY = event.getY();
                view.performClick();

                onActionDown();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Distances are measured from the down point, not from the last event; passing the
                // slop on either axis marks the gesture as a move and drops the stored down event.
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                boolean b = Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop;
                if (b) {
                    isMove = true;
                    mDownMotionEvent = null;
                }

                onActionMove(b, deltaX, deltaY, Math.abs(deltaX), Math.abs(deltaY));
            }

            // first onActionUp
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Cancels a pending long press, sends the up event to the cross lines and fires a
                // click only if the finger never passed the slop. isMove is reset for the next
                // gesture, then onActionUp may start a fling.
                longClickHandler.removeCallbacks(longClickRunnable);

                getMainChartView().getCrossLine().move(event);
                move(event);

                if (NAME_MAIN_VIEW.equals(name) && !isMove && mMainViewOnClickListener != null) {
                    mMainViewOnClickListener.onClick(getMainChartView());
                }
                if (NAME_SUB_VIEW.equals(name) && !isMove && mSubViewOnClickListener != null) {
                    mSubViewOnClickListener.onClick(view);
                }
                isMove = false;

                onActionUp();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancel starts a possible fling and releases the tracker, without sending
                // anything to the cross lines.
                onActionCancel();
            }

            // 移动多个手指时取消长按
            if (event.getPointerCount() >= 2) {
                // With two or more pointers, a synthetic ACTION_UP at 0,0 goes to every cross line
                // to dismiss it, and the long press is cancelled.
                MotionEvent upEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                longClickHandler.removeCallbacks(longClickRunnable);
                // dismiss crossLine draw
                getMainChartView().getCrossLine().move(upEvent);
                move(upEvent);
            }

            // b is true while the cross line is hidden. In that state, passing the slop cancels
            // the long press and hides all cross lines, and the event moves or zooms the main and
            // index charts as allowed. While the cross line is shown, the event moves the cross
            // lines instead.
            boolean b = !isCrossLineShown();
            // 轻微的移动取消 十字线的长按处理
            if (b && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                longClickHandler.removeCallbacks(longClickRunnable);
                getMainChartView().getCrossLine().setShow(false);
                mSubChartViewHelper.getTrendTurnoverItem().getCrossLine().setShow(false);
                for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                    item.getCrossLine().setShow(false);
                }
            }
            // move and zoom trendView
            if (b && (isMovable || isZoomable)) {
                // move and zoom main view
                List<ViewContainer> views = getMainChartView().getChartViewImp().getChildren();
                for (ViewContainer v : views) {
                    if (isZoomable) {
                        v.zoom(event);
                    }
                    if (isMovable) {
                        v.move(event);
                    }
                }

                // move and zoom cross line
                if (isZoomable) {
                    getMainChartView().getCrossLine().zoom(event);
                }

                // move and zoom sub view and cross lines
                for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                    if (isZoomable) {
                        item.getCrossLine().zoom(event);
                    }
                    zoomAndMove(item, event);
                }
            } else if (!b) {
                getMainChartView().getCrossLine().move(event);
                move(event);
            }

            // Returning true consumes every event, so this listener receives the rest of the
            // gesture.
            postInvalidate();
            return true;
        }

        /**
         * A new gesture starts with parent interception off and K-line pushes allowed.
         */
        private void onActionDown() {
            setNeedIntercept(false);
            Constant.doNotReceiveKlinePushing(false);
            LogUtils.DEBUG.d("SQC", name + "/onActionDown");
        }

        /**
         * The gesture counts as vertical only when |dy| ≥ |dx| + slop; with a slop of 8, dx 5 and
         * dy 20 is vertical because 20 ≥ 13, while dx 10 and dy 15 is horizontal because 15 < 18.
         * A vertical move lets the parent intercept, except in landscape trend mode, which shows
         * the cross line instead. A horizontal move keeps the gesture, pauses K-line pushes and
         * shows the cross line in trend mode. While the cross line is shown, the gesture is always
         * kept.
         */
        private void onActionMove(boolean b, float deltaX, float deltaY, float absDeltaX, float absDeltaY) {
            LogUtils.DEBUG.d("SQC", name + "/onActionMove");

            boolean req = absDeltaX < absDeltaY && absDeltaY >= absDeltaX + touchSlop;

            if (b) {
                if (isCrossLineShown()) {
                    setNeedIntercept(false);
                } else {
                    if (req) {
                        isMoveLR = false;

                        if (isLandscape) {
                            if (isTrend) {
                                showCrossLine();
                                longClickHandler.removeCallbacks(longClickRunnable);
                                return;
                            }
                        }
                        setNeedIntercept(true);

                    } else {
                        isMoveLR = true;

                        if (isTrend) {
                            showCrossLine();
                            longClickHandler.removeCallbacks(longClickRunnable);
                        }

                        Constant.doNotReceiveKlinePushing(true);
                        setNeedIntercept(false);
                    }
                }
            }

        }

        /**
         * startScroll reads mVelocityTracker, so it must run before recycleVelocityTracker sets
         * that field to null.
         */
        private void onActionUp() {
            LogUtils.DEBUG.d("SQC", name + "/onActionUp");
            mDownMotionEvent = null;
            setNeedIntercept(true);

            startScroll();
            recycleVelocityTracker();
        }

        private void onActionCancel() {
            LogUtils.DEBUG.d("SQC", name + "/onActionCancel");

            startScroll();
            recycleVelocityTracker();
            setNeedIntercept(true);
        }

        /**
         * Velocity is in pixels per second. A fling faster than mMaxVelocity starts only after a
         * horizontal move, and runs opposite to the finger: with a threshold of 225 and an x
         * velocity of 1200, the scroller moves −1200 over 250 ms in portrait or 400 ms in
         * landscape. Without a fling, pushes are allowed again at once; otherwise computeScroll
         * allows them when the fling ends.
         */
        private void startScroll() {
            boolean req = false;
            VelocityTracker velocityTracker = mVelocityTracker;
            velocityTracker.computeCurrentVelocity(1000);
            int xVelocity = (int) velocityTracker.getXVelocity();
            int absVelocityX = Math.abs(xVelocity);

            int duration = isLandscape ? 400 : 250;

            mScrollDistance = absVelocityX;
            if (xVelocity > mMaxVelocity) {
                if (isMoveLR) {
                    mTrendScroller.startScroll(0, 0, -absVelocityX, 0, duration);
                    req = true;
                    postInvalidate();
                }

            } else if (xVelocity < -mMaxVelocity) {
                if (isMoveLR) {
                    mTrendScroller.startScroll(0, 0, absVelocityX, 0, duration);
                    req = true;
                    postInvalidate();
                }
            }

            if (!req) {
                Constant.doNotReceiveKlinePushing(false);
            }

        }

        /**
         * Sets the flag both on a context that implements Intercept and in the global Constant
         * flag for the landscape scroll view.
         */
        private void setNeedIntercept(boolean need) {
            if (getContext() instanceof Intercept) {
                ((Intercept) getContext()).setNeedIntercept(need);
            }
            Constant.setLandscapeScrollViewNeedIntercept(need);
        }

        private void recycleVelocityTracker() {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
    }

    /**
     * Two instances exist: the trend one reports only while isTrend is true and the K-line one
     * only while it is false, so the hidden chart's cross line cannot update the panels.
     */
    private class OnCrossLineMoveAdapter implements CrossLine.OnCrossLineMoveListener {
        private final boolean isTrendInstance;

        OnCrossLineMoveAdapter(boolean isTrendInstance) {
            this.isTrendInstance = isTrendInstance;
        }

        @Override
        public void onCrossLineMove(int index, int width) {
            // The fragment listener gets the raw index and width, while the panels get their sum
            // clamped at 0; for example, index 40 and width −45 give −5, which becomes 0.
            int showIndex = index + width;
            showIndex = showIndex < 0 ? 0 : showIndex;
            if (isTrendInstance) {
                if (isTrend) {
                    if (mNotifyFragmentTrendCrossLineMoveListener != null) {
                        mNotifyFragmentTrendCrossLineMoveListener.onCrossLineMove(index, width);
                    }
                    mTrendChartViewItem.getCrossLine().setShow(true);
                    SubChartViewItem item = mSubChartViewHelper.getTrendTurnoverItem();
                    item.getCrossLine().setShow(true);
                    item.showSkillValue(item.getIndexType(), showIndex);
                    item.postInvalidate();
                }
            } else {
                if (!isTrend) {
                    if (mNotifyFragmentKlineCrossLineMoveListener != null) {
                        mNotifyFragmentKlineCrossLineMoveListener.onCrossLineMove(index, width);
                    }

                    mKlineChartViewItem.showSkillValue(mKlineChartViewItem.getFirstMainSkill(), showIndex);

                    for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                        item.getCrossLine().setShow(true);
                        item.showSkillValue(item.getIndexType(), showIndex);
                        item.postInvalidate();
                    }
                }
            }

        }

        @Override
        public void onCrossLineDismiss() {
            // In trend mode the cross lines are hidden and the turnover value is reset with a
            // fixed index. In K-line mode the values go back to the last visible candle: start
            // index 100 and 60 shown give 159. Exceptions are printed and swallowed.
            try {
                if (isTrendInstance) {
                    if (isTrend) {
                        if (mNotifyFragmentTrendCrossLineMoveListener != null) {
                            mNotifyFragmentTrendCrossLineMoveListener.onCrossLineDismiss();
                        }

                        mTrendChartViewItem.getCrossLine().setShow(false);
                        SubChartViewItem item = mSubChartViewHelper.getTrendTurnoverItem();
                        item.getCrossLine().setShow(false);
                        item.showSkillValue(item.getIndexType(), 1000000);
                        item.postInvalidate();
                    }
                } else {
                    if (!isTrend) {
                        if (mNotifyFragmentKlineCrossLineMoveListener != null) {
                            mNotifyFragmentKlineCrossLineMoveListener.onCrossLineDismiss();
                        }

                        CandleLine cl = mKlineChartViewItem.getCandleLine();
                        int lastIndex = cl.getDrawCandleIndex() + cl.getShowCandleNums() - 1;

                        mKlineChartViewItem.showSkillValue(mKlineChartViewItem.getFirstMainSkill(), lastIndex);

                        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
                            item.getCrossLine().setShow(false);
                            item.showSkillValue(item.getIndexType(), lastIndex);
                            item.postInvalidate();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showLoadingMoreProgressBar() {
        mKlineChartViewItem.showLoadingMoreProgressBar();
    }

    public void dismissLoadingMoreProgressBar() {
        mKlineChartViewItem.dismissLoadingMoreProgressBar();
    }

    /**
     * 设置主图的内边距
     * @param paddingStart view start padding
     * @param paddingTop view top padding
     * @param paddingEnd the end of view padding
     * @param paddingBottom the view of bottom padding
     */
    public void setChartViewPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        // Negative values become 0, and only the K-line main chart is changed;
        // setSubChartViewPadding treats negatives differently.
        paddingStart = Math.max(paddingStart, 0);
        paddingEnd = Math.max(paddingEnd, 0);
        paddingTop = Math.max(paddingTop, 0);
        paddingBottom = Math.max(paddingBottom, 0);
        mKlineChartViewItem.setChartViewPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Restores the same K-line and sub-panel padding that createMainView applies.
     */
    public void setDefaultChartViewPadding() {
        int paddingTop = 0;
        int paddingStart = 0;
        int mainBottom = ChartUtils.getDimen(R.dimen.chart_view_main_index_bottom);
        int klineChartViewEnd = UIUtils.dp2px(getContext(), 3f);

        // 设置K线的主图内边距
        mKlineChartViewItem.setChartViewPadding(paddingStart, paddingTop, klineChartViewEnd, mainBottom);
        mSubChartViewHelper.setChartViewPadding(paddingStart, paddingTop, klineChartViewEnd, 0);
    }

    public int getChartViewPaddingEnd() {
        return mKlineChartViewItem.getChartViewPaddingEnd();
    }


    public void setSubChartViewPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        // A negative value keeps the helper's current padding on that side; for example, (−1, 0,
        // 10, −1) keeps the start and bottom padding.
        paddingStart = paddingStart < 0 ? mSubChartViewHelper.getPaddingStart() : paddingStart;
        paddingEnd = paddingEnd < 0 ? mSubChartViewHelper.getPaddingEnd() : paddingEnd;
        paddingTop = paddingTop < 0 ? mSubChartViewHelper.getPaddingTop() : paddingTop;
        paddingBottom = paddingBottom < 0 ? mSubChartViewHelper.getPaddingBottom() : paddingBottom;
        mSubChartViewHelper.setChartViewPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Places the main cross line and every index cross line at the shared down point; the turnover
     * panel's cross line is not shown here.
     */
    private void showCrossLine() {
        ChartViewItem main = getMainChartView();
        main.getCrossLine().setPointF(downX, downY);
        main.getCrossLine().setShow(true);
        main.postInvalidate();
        for (SubChartViewItem item : mSubChartViewHelper.getChartViews()) {
            item.getCrossLine().setPointF(downX, downY);
            item.getCrossLine().setShow(true);
            item.postInvalidate();
        }
    }

    /**
     * Returns the stored main height, which changes only after a type 0 call to
     * changeChartViewHeight.
     */
    public int getMainSkillHeight() {
        return mainSkillHeight;
    }

    /**
     * Called from changeChartViewHeight with the height worked out there.
     */
    public interface OnChangeMinimumHeightListener {
        /**
         * 实现此方法，改变chart_view的最小高度。
         * Chart_view 的最小高度应该等于此方法的参数minHeight。
         * @param minHeight height of Minimum
         */
        void onMinimumHeightChanged(int minHeight);
    }

    public void setKlineInjectionObject(InjectionObject object) {
        mKlineChartViewItem.setInjectionObject(object);
        mSubChartViewHelper.setInjectionObject(object);
    }

    public void setDefaultShowPointNumbers(int pointNum) {
        mKlineChartViewItem.setDefaultShowPointNumbers(pointNum);
        mSubChartViewHelper.setDefaultShowPointNumbers(pointNum);
    }

    public boolean add(String indexType) {
        return this.add(indexType, true);
    }

    /**
     * When the helper accepts the skill, the new panel is configured, appended below the others
     * and resized as in K-line mode whatever mode is shown. It gets no touch listener until
     * setToucheAble(true) runs again.
     */
    public boolean add(String indexType, boolean autoAdd) {
        if (mSubChartViewHelper.add(indexType, autoAdd)) {
            SubChartViewItem item = mSubChartViewHelper.getChartViewBy(indexType);
            setSubChartViewParams(item, null);
            addView(item);
            resize(false);
            return true;
        }
        return false;
    }

    public void remove(String indexType) {
        LogUtils.DEBUG.e("IndexCacheUtils", "Simple.remove(" + indexType + ")");
        // The view is resized only when the helper reports that something was removed.
        if (mSubChartViewHelper.remove(indexType)) {
            resize(false);
        }
    }

    public void remove(String indexType, boolean isMainChart) {
        LogUtils.DEBUG.e("IndexCacheUtils", "SimpleQuotationChartView.remove(" + indexType + ", " + isMainChart + ") this=" + this);
        if (mSubChartViewHelper.remove(indexType, isMainChart)) {
            resize(false);
        }
    }

    /**
     * Removes the skill from the helper and its data from the K-line chart.
     */
    public void removeMainSkill(String skill, boolean kLineRemove) {
        mSubChartViewHelper.removeMainSkill(skill, kLineRemove);
        mKlineChartViewItem.removeMainSkillDataBy(skill);
    }

    public boolean contains(String indexType) {
        return mSubChartViewHelper.containKey(indexType);
    }

    public List<String> getSkillList() {
        return mSubChartViewHelper.getSkillList();
    }

    public List<String> getSkillListOnly() {
        return mSubChartViewHelper.getSkillListOnly();
    }

    public List<String> getMainSkillList() {
        return mSubChartViewHelper.getMainSkillList();
    }

    public List<String> getMainSkillListOnly() {
        return mSubChartViewHelper.getMainSkillListOnly();
    }

    /**
     * After clearing the helper, cached sub skills are added back as panels first, then cached
     * main skills are written into the helper without a panel.
     */
    public void removeCacheSkills() {
        mSubChartViewHelper.removeCacheSkills();

        List<String> mainBiaoWeiList = IndexCacheUtils.readMainChart(getContext());
        List<String> biaoWeiList = IndexCacheUtils.readSubChart(getContext());

        add(biaoWeiList, false);
        add(mainBiaoWeiList, true);

    }

    public void removeAllCacheSkillsAndAddingNewSkills(List<String> mainBiaoWeiList, List<String> biaoWeiList) {
        // Removes every child, gives the helper the new skill lists and detaches the main items
        // and the overlay from their old frame so initMainView can place them in a new one; touch
        // listeners, coordinate colours and the height are not reapplied here.
        this.removeAllViews();

        mSubChartViewHelper.removeCacheSkills();
        mSubChartViewHelper.putSkills(mainBiaoWeiList, biaoWeiList);

        // 重新createView
        UIUtils.removeParent(mTrendChartViewItem);
        UIUtils.removeParent(mKlineChartViewItem);
        UIUtils.removeParent(mIndexInChartHandler.inflate());

        initMainView(getContext());
        initSubView(getContext());
    }

    public void add(List<String> indexTypeList, boolean isMainChart) {
        // Main-chart skills are only written into the helper; sub-chart skills become panels
        // through add(indexType, false).
        for (String indexType : indexTypeList) {
            if (isMainChart) {
                mSubChartViewHelper.writeMainIndexType(indexType, false);
            } else {
                add(indexType, false);
            }
        }
    }

    public void setMainIndexType(String indexType, boolean write) {
        mSubChartViewHelper.writeMainIndexType(indexType, write);
    }

    public int readWeightType() {
        return mSubChartViewHelper.readWeightType();
    }

    public void writeWeightType(int weightType) {
        mSubChartViewHelper.writeWeightType(weightType);
    }

    public String getIndexNameByIndexType(String indexType) {
        return IndexCacheUtils.getSkillName(getContext(), indexType);
    }

    /**
     * 获取复权名称
     * @param weightType "0":不复权,"1":向前复权，"2":向后复权
     * */
    public String getWeightNameByType(int weightType) {
        // The names and codes are parallel arrays: 1 gives the forward name, 2 the backward name
        // and 0 the none name; for example, 2 returns the backward name, and any other value
        // returns an empty string.
        Resources resources = getResources();
        String[] names = new String[] {
                resources.getString(R.string.forward_weight),
                resources.getString(R.string.backward_weight),
                resources.getString(R.string.none_weight) };
        String[] chartViewType = new String[] { "1", "2", "0" };
        String type = "" + weightType;
        return getNameByType(names, chartViewType, type);
    }

    /**
     * A linear search that returns the name at the position of the first matching code; the length
     * check keeps a longer code array from indexing past the names.
     */
    private String getNameByType(String[] names, String[] chartViewTypes, String type) {
        int index = 0;
        for(String chartViewType: chartViewTypes) {
            if (chartViewType.equals(type) && index < names.length) {
                return names[index];
            }
            index++;
        }
        return "";
    }

    /**
     * Delegates to the K-line item's quitSafely.
     */
    public void quitSafely() {
        mKlineChartViewItem.quitSafely();
    }

    public final int getSubSkillCount() {
        return mSubChartViewHelper.getCount();
    }
}
