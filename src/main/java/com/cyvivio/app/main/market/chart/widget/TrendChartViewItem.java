/*
 * Intraday price chart view built on ChartViewItem that draws two BrokenLine elements: a filled
 * price line and an unfilled average line sharing the same bottom padding, break indexes, point
 * counts and value range. setPriceData swaps these two lines in as the chart's only children,
 * loads their data from a TrendHelper and restarts drawing at the first point; the four-argument
 * overload then sets the y range, point count and axis scales. changeParameter copies the price
 * line's point count, draw index and half its pixel width onto the cross line, so it needs calling
 * after those change. The title view is switched off.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.adapter.BigChartOneDayScaleAdapter;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.velvono.util.NumberUtils;

import java.util.List;

/**
 * 分时图
 */
public class TrendChartViewItem extends ChartViewItem {
    private BrokenLine mPriceLineElement;
    private BrokenLine mAverageLineElement;

    public TrendChartViewItem(Context context) {
        // Default bottom padding is 10dp converted to pixels.
        this(context, ChartUtils.dp2px(context, 10));
    }

    public TrendChartViewItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Layout-inflated views pass their own bottom padding to the lines so the line baseline
        // matches the view.
        initLines(context, getPaddingBottom());
    }

    public TrendChartViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLines(context, getPaddingBottom());
    }

    public TrendChartViewItem(Context context, int paddingBottom) {
        super(context, true, paddingBottom);
        initLines(context, paddingBottom);
    }

    /**
     * Every constructor runs this, so both lines exist before any data call. Extremum calculation
     * is off for both lines, so their range comes only from setAllMaxMinValue, not from the data.
     */
    private void initLines(Context context, int paddingBottom) {
        // 初始化现价线
        mPriceLineElement = new BrokenLine();
        mPriceLineElement.setPaddingBottom(paddingBottom);
        // 显示填充颜色
        mPriceLineElement.setFill(true);
        // 设置现价线的颜色
        int startColor = ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_price_line_start);
        int endColor = ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_price_line_end);
        mPriceLineElement.setLineColor(startColor);
        // The fill fades from the start color to the end color under the price line.
        mPriceLineElement.setLineFillColor(startColor, endColor, 30);
        // 不计算数值变化
        mPriceLineElement.setCalculateDataExtremum(false);
        mPriceLineElement.setLineStrokeWidth(2.5f);
        mPriceLineElement.setShow(true);

        // 初始化均价
        mAverageLineElement = new BrokenLine();
        mAverageLineElement.setPaddingBottom(paddingBottom);
        // 不显示填充颜色
        mAverageLineElement.setFill(false);
        // 设置均价线的颜色
        mAverageLineElement.setLineColor(ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_avg_line));
        // 不计算数值变化
        mAverageLineElement.setCalculateDataExtremum(false);
        mAverageLineElement.setLineStrokeWidth(2.5f);
        mAverageLineElement.setShow(true);

        // 子类改变分时图的左侧纵坐标颜色
        mChartViewImp.needChangeYLeftScaleColor(true);

        // 设置十字标线默认为0值点
        CrossLine crossLine = getCrossLine();
        // The cross line starts at the first point, matching the draw index that setPriceData
        // resets to 0.
        crossLine.setDrawPointIndex(0);
        crossLine.setCrossLineName("TrendChartView");
    }

    @Override
    protected boolean needTitleView() {
        return false;
    }

    @Override
    protected void onTitleClicked(String clickData) {
        // 	set blank
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Both lines get the same list so their gaps fall at the same points.
     */
    public void setLineBreakList(List<Integer> breakIndex) {
        if (mPriceLineElement != null) {
            mPriceLineElement.setBreakIndex(breakIndex);
        }
        if (mAverageLineElement != null) {
            mAverageLineElement.setBreakIndex(breakIndex);
        }
    }

    @Override
    public final int getDrawPointIndex() {
        // Read from the price line; the average line holds the same index because setPriceData
        // resets both to 0.
        return mPriceLineElement.getDrawPointIndex();
    }

    public final void setDefaultShowPointNumbers(int showPointNumbers) {
        // 设置最多绘制的节点数量
        mPriceLineElement.setDefaultShowPointNumbers(showPointNumbers);
        mAverageLineElement.setDefaultShowPointNumbers(showPointNumbers);
    }

    public void setPriceData(TrendHelper helper) {
        // Clearing first keeps repeated calls from stacking duplicate lines on the chart.
        mChartViewImp.removeAllChildren();
        mChartViewImp.addChild(mPriceLineElement);
        mChartViewImp.addChild(mAverageLineElement);

        List<String> priceData = helper.parseTimeSharingPrice();
        mPriceLineElement.setDataList(priceData);
        // 设置绘制点索引从头开始绘制
        mPriceLineElement.setDrawPointIndex(0);

        mAverageLineElement.setDataList(helper.parseTimeSharingAverage());
        mAverageLineElement.setDrawPointIndex(0);

        // Coordinate data follows the price series, not the average series.
        mChartViewImp.setCoordinateDataList(priceData);
    }

    /**
     * 设置数据源
     * @param longitudeNum 横坐标的坐标数量
     * @param latitudeNum 纵坐标的坐标数量
     */
    public void setPriceData(TrendHelper helper, int longitudeNum, int latitudeNum, int marketId) {
        // The range starts from the helper's max and min, then is replaced by the left-scale
        // labels when there are at least two: the last label becomes max and the first min, so
        // labels 9.80, 10.00, 10.20 give min 9.80 and max 10.20.
        setPriceData(helper);

        // 获取最大值和最小值
        float max, min;
        max = (float) helper.getMaxPrice();
        min = (float) helper.getMinPrice();
        List<String> leftScale = (List<String>) helper.getTimeSharingScale(3, 2).get("leftscale");
        if (leftScale != null && leftScale.size() >= 2) {
            max = NumberUtils.toFloat(leftScale.get(leftScale.size() - 1));
            min = NumberUtils.toFloat(leftScale.get(0));
        }

        MarketInfo marketInfo = MarketUtils.get(marketId);
        // 240 points is used when the market id has no MarketInfo.
        int lineCount = 240;
        if (marketInfo != null) {
            lineCount = marketInfo.getLineCount();
        }
        setAllMaxMinValue(max, min, lineCount);

        BigChartOneDayScaleAdapter adapter = new BigChartOneDayScaleAdapter(marketId, 0, 2);
        // The adapter gets the same left-scale list, which can be null when the helper has none.
        adapter.setLeft(leftScale);
        // 设置坐标系横纵的坐标数量
        mChartViewImp.setCoordinateLongitudeNum(longitudeNum);
        mChartViewImp.setCoordinateLatitudeNum(latitudeNum);
        mChartViewImp.setCoordinateScaleAdapter(adapter);
        mChartViewImp.setCoordinateLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_coordinate));
    }

    /**
     * Both lines and the chart's y axis take one range so price and average are drawn to the same
     * scale.
     */
    public void setAllMaxMinValue(float maxValue, float minValue, int maxPointNum) {
        mPriceLineElement.setAllMaxMinValue(maxValue, minValue, maxPointNum);
        mAverageLineElement.setAllMaxMinValue(maxValue, minValue, maxPointNum);
        mChartViewImp.setYMax(maxValue);
        mChartViewImp.setYMin(minValue);
    }

    public void changeParameter() {
        mChartViewImp.getCrossLine().setMaxPointNums(mPriceLineElement.getShowPointNumbers());
        mChartViewImp.getCrossLine().setDrawPointIndex(mPriceLineElement.getDrawPointIndex());
        // The cross line gets half the price line's point width.
        mChartViewImp.getCrossLine().setPxWidth(mPriceLineElement.getPxWidth() / 2.0f);
    }

    public final BrokenLine getPriceLineElement() {
        return mPriceLineElement;
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        // The parent is updated first, then each line that exists.
        super.setInjectionObject(injectionObject);
        if (mPriceLineElement != null) {
            mPriceLineElement.setInjectionObject(injectionObject);
        }

        if (mAverageLineElement != null) {
            mAverageLineElement.setInjectionObject(injectionObject);
        }
    }
}
