/*
 * Builds an indicator chart panel inside one FrameLayout. The panel stacks a hidden shadow title,
 * a title row, the chart surface and a loading overlay. The constructors run initView and then
 * initData, so the curve set is created after the chart surface exists and is attached to it as a
 * child. setIndexData hands one IndexResult and one visible window to both the curve set and the
 * cross line, then posts a title built by getSkillName and getSkillTitle. Zoom and move calls go
 * to every child container of the chart surface and then request a redraw. Subclasses can add
 * title views, drop the title row, or change what a title click does.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.activity.IndexParamModifyActivity;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CurveSet;
import com.cyvivio.app.main.market.chart.widget.chartview.Histogram;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.Collection;
import java.util.List;

/**
 * 指标图表
 */

public class ChartViewItem extends FrameLayout implements InjectionListener {

    public static final int DEFAULT_SHOW_NUMBERS = ChartType.OTHERS_SMALL.getPointNum();
    /**
     * Both counts come from ChartType. The minimum is passed to the curve set in initData as the
     * fewest points it may show when zoomed.
     */
    public static final int  MIN_SHOW_NUMBERS = ChartType.MIN_NUMBER.getPointNum();

    /**
     * Created in initView and used afterwards without null checks. It supplies the cross line, the
     * coordinates and the child containers that zoom and move iterate.
     */
    protected ChartViewImp mChartViewImp = null;

    /**
     * Set by setIndexData or setCurrentSkillType. The title click listener reads it at click time,
     * so the click uses the latest value.
     */
    private String mCurrentSkillType;
    /**
     * Last result passed to setIndexData. While it is null, the zoom range callback falls back to
     * 100..0.
     */
    protected IndexResult mIndexResult;
    protected LinearLayout mTitleViewLayout;
    protected TextView mTitleView;
    protected TextView mLoadingView;
    /**
     * Shows the app name text and is either INVISIBLE, so it is still laid out, or GONE. Because
     * it is added first, it sits beneath the real title row.
     */
    protected TextView mShadowTitleView;
    protected CurveSet mCurveSet;

    protected InjectionObject injectionObject;
    /**
     * Passed to the curve set in initData. It reaches the cross line only through setDec.
     */
    protected int dec = 2;
    protected int marketId = 1;


    /**
     * Inflation constructor. It always shows detailed info and uses the view's own bottom padding
     * as the chart's bottom padding.
     */
    public ChartViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, true, getPaddingBottom());
        initData();
    }

    /**
     * The other two constructors delegate here with a default bottom padding of 0.
     */
    public ChartViewItem(Context context, boolean showDetailedInfo, int paddingBottom) {
        super(context);
        initView(context, showDetailedInfo, paddingBottom);
        initData();
    }

    public ChartViewItem(Context context) {
        this(context, false , 0);
    }

    public ChartViewItem(Context context, boolean showDetailedInfo) {
        this(context, showDetailedInfo, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * needTitleView and createOtherTitleView are called from inside the constructor. Subclass
     * overrides therefore run before the subclass's own fields are initialized.
     */
    protected void initView(Context context, boolean showDetailedInfo, int paddingBottom) {
        int titleHight = ChartUtils.getDimen(context, R.dimen.chart_view_main_title_height);
        mChartViewImp = new ChartViewImp(context, showDetailedInfo, paddingBottom);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The top margin equals the title row height, so the chart starts just below the title row
        // instead of under it.
        layoutParams.topMargin = needTitleView() ? titleHight : 0;
        mChartViewImp.setLayoutParams(layoutParams);

        mTitleViewLayout = new LinearLayout(context);
        mTitleViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTitleViewLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, titleHight));
        mTitleViewLayout.setGravity(Gravity.CENTER_VERTICAL);

        mTitleView = createTitleView(context);
        mShadowTitleView = createTitleView(context);
        mShadowTitleView.setText(R.string.app_name);
        if(needTitleView()) {
            // When a title is wanted, the shadow stays INVISIBLE so it keeps its space. Otherwise
            // both the row and the shadow are GONE.
            mTitleViewLayout.setGravity(Gravity.NO_GRAVITY);
            mShadowTitleView.setVisibility(INVISIBLE);
        } else {
            mTitleViewLayout.setVisibility(GONE);
            mShadowTitleView.setVisibility(GONE);
        }
        mLoadingView = new TextView(context);
        mLoadingView.setTextSize(14);
        mLoadingView.setTextColor(ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_default_title));
        mLoadingView.setText(R.string.loading_msg);
        mLoadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView.setGravity(Gravity.CENTER);

        // If extra views are supplied, the title is re-added with WRAP_CONTENT width so the extras
        // fit beside it. Otherwise it keeps the MATCH_PARENT width from createTitleView.
        View[] others = createOtherTitleView(context);
        if(others != null && others.length > 0){
            mTitleViewLayout.addView(mTitleView, new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, titleHight));
            for (View v: others) {
                if(v != null) {
                    mTitleViewLayout.addView(v);
                }
            }
        }else{
            mTitleViewLayout.addView(mTitleView);
        }

        // 点击标题进入指标参数设置
        mTitleViewLayout.setOnClickListener(v -> {
            // mCurrentSkillType is read when the click happens, not when the listener is set.
            onTitleClicked(mCurrentSkillType);
        });

        // The add order sets the drawing order: the shadow is at the bottom and the loading
        // overlay is on top, covering the chart.
        addView(mShadowTitleView);
        addView(mTitleViewLayout);
        addView(mChartViewImp);
        addView(mLoadingView);

        // Starts in the loading state. showLoadingView posts its change, so it applies on a later
        // pass of the message queue.
        showLoadingView();
        LogUtils.DEBUG.d(getClass().getSimpleName(), "ChartViewItem, 初始化加载中");
    }

    /**
     * Single-line, ellipsized at the end, 11sp, with the height of the title dimension.
     */
    private TextView createTitleView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextSize(11);
        textView.setText("");
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);
        textView.setTextColor(ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_default_title));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ChartUtils.getDimen(context, R.dimen.chart_view_main_title_height)));
        return textView;
    }

    public void setCustomBackground(int drawable) {
        mChartViewImp.setCustomBackground(drawable);
    }

    protected void initData(){
        // For the titles 庄家抬轿 and 风警线, points whose value is zero are marked to be skipped when
        // drawn.
        mCurveSet = new CurveSet(){
            @Override
            protected void handleHistogramMessage(IndexCellBean indexCellBean, Histogram histogram, String title) {
                histogram.setSkipZeroPoint("庄家抬轿".equals(title));
            }

            @Override
            protected void handleBrokenLineMessage(IndexCellBean indexCellBean, BrokenLine brokenLine, String title) {
                brokenLine.setSkipZeroPoint("庄家抬轿".equals(title) || "风警线".equals(title));
            }
        };
        // Both arguments are ignored. The callback returns [max, min] of the whole result, for
        // example [12.5, 3.1], or [100, 0] before any data arrives.
        mCurveSet.setZoomAndMoveCalculateInterface((showPointNumber, dataStartOffset) -> {
            float[] range = new float[2];
            range[0] = mIndexResult != null ? (float)mIndexResult.getMax() : 100f;
            range[1] = mIndexResult != null ? (float)mIndexResult.getMin() : 0f;
            return range;
        });

        mCurveSet.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mCurveSet.setShow(true);
        mCurveSet.setDec(dec);
        mChartViewImp.addChild(mCurveSet);
    }

    public final ChartViewImp getChartViewImp() {
        return mChartViewImp;
    }

    public final CrossLine getCrossLine() {
        return mChartViewImp.getCrossLine();
    }

    public final Coordinates getCoordinates() {
        return mChartViewImp.getCoordinates();
    }

    /**
     * Both show methods post their change, so they can be called from any thread. When calls are
     * mixed, the last one posted decides the final state.
     */
    public final void showChartView(){
        this.post(new Runnable() {
            @Override
            public void run() {
                mTitleViewLayout.setVisibility(VISIBLE);
                mChartViewImp.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                LogUtils.DEBUG.d("ChartViewItem", "显示图表内容："+mCurrentSkillType);
            }
        });
    }

    public final void showLoadingView(){
        this.post(new Runnable() {
            @Override
            public void run() {
                mTitleViewLayout.setVisibility(GONE);
                mChartViewImp.setVisibility(GONE);
                mLoadingView.setVisibility(VISIBLE);
                LogUtils.DEBUG.d("ChartViewItem", "显示加载中："+mCurrentSkillType);
            }
        });

    }

    /**
     * The same start index and point count go to both the curve set and the cross line, so the two
     * stay aligned. showPointNumbers also becomes the default count.
     */
    public void setIndexData(IndexResult indexResult, String selectedSkillType, int showPointNumbers, int drawPointIndex, ViewContainer.OnCoordinateChangeListener onCoordinateChangeListener) {
        mIndexResult = indexResult;
        mCurrentSkillType = selectedSkillType;

        mCurveSet.setDrawPointIndex(drawPointIndex);
        mCurveSet.setShowPointNumber(showPointNumbers);
        mCurveSet.setDefaultShowPointNumbers(showPointNumbers);
        // The listener is wrapped, so a null listener is allowed and simply ignores coordinate
        // changes.
        mCurveSet.setOnCoordinateChangeListener((maxValue, averageValue) -> {
            if (onCoordinateChangeListener != null) {
                onCoordinateChangeListener.onCoordinateChanged(maxValue, averageValue);
            }
        });

        CrossLine crossLine = mChartViewImp.getCrossLine();
        crossLine.setDrawPointIndex(drawPointIndex);
        crossLine.setShowPointNumber(showPointNumbers);
        crossLine.setDefaultShowPointNumbers(showPointNumbers);
        if (indexResult != null) {
            // Date labels come from the first result series only. If that series is missing or
            // empty, the earlier labels stay in place, but the curve set still receives the new
            // result.
            if (indexResult.results != null && indexResult.results.length > 0 && indexResult.results[0] != null) {
                List<String> dates = mCurveSet.transferDouble(indexResult.results[0]);
                mChartViewImp.setCoordinateDataList(dates);
                crossLine.setDataList(dates);
            }
            mCurveSet.setIndexData(indexResult, selectedSkillType);
        }
        //设置顶部的指标信息
        post(() -> {
            Boolean shown = IndexConst.CROSS_LINE_SHOWN.get();
            if (shown == null || !shown) {
                // The title shows the last visible point. For example, a start of 40 with 60
                // points gives index 99. This is skipped while the cross line is shown; a null
                // flag counts as not shown.
                int pointIndex = drawPointIndex + showPointNumbers - 1;
                showSkillValue(selectedSkillType, pointIndex);
            }
        });
    }

    /**
     * If building the title throws, the exception is logged and the title is cleared rather than
     * left stale.
     */
    public void showSkillValue(String selectedSkillType, int pointIndex) {
        try {
            String skillTitle = getSkillName(null, selectedSkillType);
            setSubViewTitle(selectedSkillType, pointIndex, skillTitle);
        } catch (Exception e) {
            LogUtils.DEBUG.e("ChartViewItem", "设置指标标题异常：" + e.toString());
            mTitleView.setText("");
        }
    }

    /**
     * Shows caller-supplied HTML as is, without going through getSkillName.
     */
    public void showSkillValue(String text) {
        mTitleView.setText(UIUtils.fromHtml(text));
    }

    private void setSubViewTitle(String selectedSkillType, int pointIndex, String title){
        // An empty type or the literal text "null" leaves the current title unchanged.
        if(!TextUtils.isEmpty(selectedSkillType) && ! "null".equals(selectedSkillType)) {
            String htmlText = getSkillTitle(mIndexResult, selectedSkillType, pointIndex, title);
            mTitleView.setText(UIUtils.fromHtml(htmlText));
        }
    }

    /**
     * Fixed type keys map to string resources. MA and TREND map to an empty name. 战法 uses the
     * injected callback's value when it is non-empty. Any other type takes the title of its cached
     * Index. If nothing matches, or an exception is swallowed, the result is the type itself or
     * whatever was set so far.
     */
    String getSkillName(IndexResult indexResult,  String selectedSkillType){
        String skillName = selectedSkillType;
        try {
            if ("三线出击".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_3line);
            } else if ("主力吸筹".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_zlxc_line);
            } else if ("主力出货".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_zlch_line);
            } else if ("庄家抬轿".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_zjtj_line);
            } else if ("趋势柱线".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_qszx_line);
            } else if ("狙击手".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.jjs_line);
            } else if ("济安线".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_janx_line);
            } else if ("ICHI".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_ymjh_line);
            } else if ("MA".equals(selectedSkillType)) {
                skillName = "";
            } else if("金盾指标".equals(selectedSkillType)) {
                skillName = ChartUtils.getString(getContext(), R.string.index_cyvivio_line);
            } else if("TREND".equals(selectedSkillType)) {
                skillName = "";
            } else if ("战法".equals(selectedSkillType)) {
                //获取策略名称，取不到时不显示名称
                skillName = "";
                if(injectionObject!=null && injectionObject.getMethodNameCallback() != null){
                    String methodName = injectionObject.getMethodNameCallback().getValue();
                    if(!TextUtils.isEmpty(methodName)){
                        skillName = methodName;
                    }
                }

            } else {
                Index index = IndexCacheUtils.getCacheIndexBy(selectedSkillType);
                if(index != null) {
                    skillName = index.getTitle();
                }
            }
        }catch (Exception e){

        }
        return skillName;
    }

    /**
     * Appends the line values at pointIndex, after a space, to the name. 金盾指标 and a null result
     * get the name only. A result that is empty or only whitespace returns an empty string.
     */
    String getSkillTitle(IndexResult indexResult, String selectedSkillType, int pointIndex, String title) {
        if(TextUtils.isEmpty(title)){
            title = "";
        }
        if (indexResult != null && ! "金盾指标".equals(selectedSkillType)) {
            String htmlText = indexResult.getLineHtmlText(pointIndex, indexResult.getDec());
            //格式化MA指标头部描述内容
            if ("MA".equals(indexResult.getSkillType())) {
                try {
                    Index index = IndexCacheUtils.getCacheIndexBy(indexResult.getSkillType());
                    if(index != null) {
                        // The lengths 3, 4, 4, 4 and 5 match the labels MA5 through MA120, which
                        // are replaced by getTitle2(0) through getTitle2(4). All five labels must
                        // appear in this order. Otherwise substring throws, the exception is
                        // logged, and the unmodified text is kept.
                        int index1 = htmlText.indexOf("MA5");
                        int index2 = htmlText.indexOf("MA10");
                        int index3 = htmlText.indexOf("MA20");
                        int index4 = htmlText.indexOf("MA60");
                        int index5 = htmlText.indexOf("MA120");
                        htmlText = htmlText.substring(0, index1) + index.getTitle2(0) + htmlText.substring(index1 + 3, index2) +
                                index.getTitle2(1) + htmlText.substring(index2 + 4,  index3) + index.getTitle2(2) + htmlText.substring(index3 + 4, index4) +
                                index.getTitle2(3) + htmlText.substring(index4 + 4, index5) + index.getTitle2(4) + htmlText.substring(index5 + 5);
                    }
                }catch (Exception e){
                    LogUtils.DEBUG.e(getClass().getSimpleName(), "格式化MA指标头部描述内容异常。", e);
                }
            }

            title+=" "+htmlText;
        }
        String result = "";
        if (!TextUtils.isEmpty(title.trim())) {
            result = title;
        }
        return result;
    }

    /**
     * Returns a fixed 0 here.
     */
    public int getDrawPointIndex() {
        return 0;
    }

    /**
     * Also updates the cross line's value, which initData never sets.
     */
    public void setDec(int dec){
        this.dec = dec;
        if(mCurveSet != null){
            mCurveSet.setDec(dec);
        }
        mChartViewImp.getCrossLine().setDec(dec);
    }

    /**
     * Zooms each child container with a step of 2, recalculates its data, and then posts a single
     * redraw of the chart surface.
     */
    public void zoomIn(){
        int showpoints = 2;
        Collection<ViewContainer> viewContainers = mChartViewImp.getChildren();
        for(ViewContainer viewContainer : viewContainers){
            viewContainer.zoomIn(showpoints);
            viewContainer.calculateData();
        }
        mChartViewImp.postInvalidate();
    }

    /**
     * The reverse of zoomIn, with the same step of 2 and the same recalculate-then-redraw order.
     */
    public void zoomOut(){
        int showpoints = 2;
        Collection<ViewContainer> viewContainers = mChartViewImp.getChildren();
        for(ViewContainer viewContainer : viewContainers){
            viewContainer.zoomOut(showpoints);
            viewContainer.calculateData();
        }
        mChartViewImp.postInvalidate();
    }

    /**
     * Passes the drag positions to every child container, recalculates each one, then redraws
     * once.
     */
    public void move(float startPosition, int currentPosition){

        Collection<ViewContainer> viewContainers = mChartViewImp.getChildren();
        for(ViewContainer viewContainer : viewContainers){
            viewContainer.move(startPosition, currentPosition);
            viewContainer.calculateData();
        }
        mChartViewImp.postInvalidate();
    }

    /**
     * The chart surface is a child view, so it is invalidated explicitly as well.
     */
    @Override
    public void postInvalidate() {
        super.postInvalidate();
        mChartViewImp.postInvalidate();
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    /**
     * 去掉顶部的指标标题
     */
    public void setNoTitleView(){
        // Hides only the title text, not the title row. It needs the layout params that initView
        // set.
        LayoutParams layoutParams = (LayoutParams)mChartViewImp.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.topMargin = 0;
            mChartViewImp.setLayoutParams(layoutParams);
            mTitleView.setVisibility(GONE);
        }
    }

    public void hideTitleViews() {
        mTitleViewLayout.setVisibility(GONE);
        mShadowTitleView.setVisibility(GONE);
        // The margin is changed in place without calling setLayoutParams, so it applies on the
        // chart surface's next layout.
        LayoutParams layoutParams = (LayoutParams)mChartViewImp.getLayoutParams();
        if(layoutParams != null) {
            layoutParams.topMargin = 0;
        }
    }

    /**
     * 有顶部的指标标题
     */
    public void setHasTitleView(){
        LayoutParams layoutParams = (LayoutParams)mChartViewImp.getLayoutParams();
        if(layoutParams != null) {
            // Uses 15dp converted to pixels, not the title height dimension that initView uses.
            int titleHight = ChartUtils.dp2px(15);
            layoutParams.topMargin = titleHight;
            mChartViewImp.setLayoutParams(layoutParams);
            mTitleView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Hook for subclasses. Returning null or an empty array keeps the title as the only child of
     * the row.
     */
    protected View[] createOtherTitleView(Context context){
        return null;
    }

    /**
     * Read during construction. Returning false hides the title row and removes the chart's top
     * margin.
     */
    protected boolean needTitleView(){
        return true;
    }


    /**
     * 设置当前显示的指标
     */
    public final void setCurrentSkillType(String currentSkillType) {
        mCurrentSkillType = currentSkillType;
    }

    /**
     * 获取当前显示的指标
     */
    public final String getCurrentSkillType() {
        return mCurrentSkillType;
    }

    /**
     * 设置图表与顶部左右的间距
     */
    public final void setChartViewPadding(int left, int top, int right, int bottom){
        // The values become margins on the chart surface and padding on the curve set.
        mChartViewImp.setMargin(left, top, right, bottom);
        if(mCurveSet != null){
            mCurveSet.setPadding(left, top, right, bottom);
        }
    }

    public final int getChartViewPaddingEnd() {
        return mChartViewImp.getChartViewPaddingEnd();
    }

    /**
     * Opens parameter editing only when the cached user group contains this type. Otherwise the
     * click does nothing beyond logging.
     */
    protected void onTitleClicked(String skillType) {
        LogUtils.DEBUG.d(getClass().getSimpleName(), "当前指标是：" + skillType);
        Group cacheUserGroup = IndexConst.USER_GROUP.get();
        if (cacheUserGroup != null) {
            Index cacheUserIndex = cacheUserGroup.findIndexBy(skillType);
            if (cacheUserIndex != null) {
                IndexParamModifyActivity.startFromKline(getContext(), cacheUserIndex);
            }
        }
    }

    /**
     * Also forwards the object to the curve set. getSkillName reads its method name callback for
     * 战法.
     */
    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        this.injectionObject = injectionObject;
        if(mCurveSet != null){
            mCurveSet.setInjectionObject(injectionObject);
        }
    }

    @Override
    public InjectionObject getInjectionObject() {
        return injectionObject;
    }
}
