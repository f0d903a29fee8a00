/*
 * Draws the grid lines and axis labels of a chart panel onto a Canvas, using the size, padding and
 * Y-range fields inherited from ViewContainer. draw() strokes the vertical and horizontal grid
 * lines, and drawText() paints the bottom X labels and the left and right Y labels. Both return
 * early when isShow is false, call checkParameter first, and catch and print any exception so a
 * failed frame does not propagate. Label strings, optional label colors and extra value-positioned
 * labels come from a pluggable CoordinateScaleAdapter, which receives dataList, drawPointIndex and
 * showPointNums as callers last set them. Line counts, dash effects and axis-only mode are set
 * through setters before drawing.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.adapter.BigChartFiveDayScaleAdapter;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public final class Coordinates extends ViewContainer {

    /**
     * Scaled-pixel size shared by all three text paints; initPaint converts it to pixels with
     * sp2px.
     */
    private static final float TEXT_SIZE_SP = 11f;

    /**
     * Needed by initPaint and drawLatitudeText to resolve theme color attributes, so it must be
     * assigned before initPaint runs.
     */
    private Context context;
    private Paint leftTextPaint = null;//左边文字画笔
    private Paint rightTextPaint = null;//右边文字画笔
    private Paint bottomTextPaint = null;//底部文字画笔
    private Paint longitudeLinePaint = null;//经度(竖线)画笔
    private Paint latitudeLinePaint = null;//纬度(横线)画笔
    /**
     * When true, drawLatitudeText overrides the top row's labels with the theme up color and the
     * bottom row's labels with the theme down color, on top of any adapter color.
     */
    private boolean needChangeYLeftScaleColor;
    private int longitudeNums = 0;//经线的数量
    private int latitudeNums = 0;//纬线的数量
    private CoordinateScaleAdapter coordinateScaleAdapter = null;
    /**
     * Raw list passed unchanged to every adapter call; this class never reads its elements itself.
     */
    private List dataList = null;
    /**
     * Like showPointNums, this is only forwarded to the adapter, which decides how it maps onto
     * dataList.
     */
    private int drawPointIndex = 0;//从第几个点开始绘制依据
    private int showPointNums = 0;//绘制点的个数
    /**
     * Two-dp inset between labels and the panel edges, computed once in initPaint.
     */
    private float space = 0;

    /**
     * The sentinel -1 equals the int value of Color.WHITE, so passing white here also falls back
     * to the solid paint's color.
     */
    private int nonLongitudeAxisLineColor = -1; //非直线（虚线）颜色 -1就不设置（默认 longitudeLinePaint 颜色）
    private int nonLatitudeAxisLineColor = -1; //非直线（虚线）颜色 -1就不设置（默认 latitudeLinePaint 颜色）
    private PathEffect nonLongitudeAxisLinePath; //非直线（虚线）
    private PathEffect nonLatitudeAxisLinePath; //非直线（虚线）

    /**
     * When true, drawLongitude and drawLatitude each draw one axis line and return, skipping the
     * grid.
     */
    private boolean isAxisOnly;//只画数轴
    private int leftRightTextColor;//数轴文字颜色

    /**
     * The context is stored before initPaint because the paints read theme attributes through it.
     */
    public Coordinates(Context context, boolean needChangeYLeftScaleColor) {
        this.context = context;
        this.needChangeYLeftScaleColor = needChangeYLeftScaleColor;
        initPaint();
    }

    public Coordinates(Context context) {
        this(context, false);
    }

    public void needChangeYLeftScaleColor(boolean needChangeYLeftScaleColor) {
        this.needChangeYLeftScaleColor = needChangeYLeftScaleColor;
    }

    /**
     * Leaves the color flag false, so top and bottom Y labels keep the adapter or theme color.
     */
    public Coordinates(Context context, CoordinateScaleAdapter coordinateScaleAdapter) {
        this.context = context;
        this.coordinateScaleAdapter = coordinateScaleAdapter;
        needChangeYLeftScaleColor = false;
        initPaint();
    }

    private void initPaint() {

        longitudeLinePaint = new Paint();
        longitudeLinePaint.setStyle(Paint.Style.STROKE);
        longitudeLinePaint.setColor(Color.BLACK);
        longitudeLinePaint.setStrokeWidth(2f);

        latitudeLinePaint = new Paint();
        latitudeLinePaint.setStyle(Paint.Style.STROKE);
        latitudeLinePaint.setColor(Color.BLACK);
        latitudeLinePaint.setStrokeWidth(2f);

        // Theme color shared by all three text paints; drawLatitudeText re-resolves it on every
        // row, so later changes to the left and right paints' colors are not kept across frames.
        int textColor = ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_default_title);
        leftRightTextColor = textColor;    //数轴文字颜色
        leftTextPaint = new Paint();
        leftTextPaint.setTextSize(UIUtils.sp2px(context, TEXT_SIZE_SP));
        leftTextPaint.setAntiAlias(true);
        leftTextPaint.setColor(textColor);

        rightTextPaint = new Paint();
        rightTextPaint.setTextSize(UIUtils.sp2px(context, TEXT_SIZE_SP));
        rightTextPaint.setAntiAlias(true);
        rightTextPaint.setColor(textColor);

        bottomTextPaint = new Paint();
        bottomTextPaint.setTextSize(UIUtils.sp2px(context, TEXT_SIZE_SP));
        bottomTextPaint.setAntiAlias(true);
        bottomTextPaint.setColor(textColor);

        // Converted once here; later changes to display density are not picked up by this
        // instance.
        space = UIUtils.dp2px(context, 2f);
    }

    /**
     * 绘制纬度，经度线
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // The superclass draw runs even when isShow is false, because the visibility check comes
        // after it.
        super.draw(canvas);
        try {
            if (!this.isShow) {
                return;
            }
            this.checkParameter();
            this.drawLongitude(canvas);
            this.drawLatitude(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawText(Canvas canvas) {
        try {
            if (!this.isShow) {
                return;
            }
            this.checkParameter();
            this.drawLongitudeText(canvas);
            this.drawLatitudeText(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 绘制经度上的文字
     *
     * @param canvas
     */
    private void drawLongitudeText(Canvas canvas) {
        // Column width for the labels comes from getRealCoordinateWidth, while drawLongitude
        // spaces its lines over coordinateWidth minus paddingStart.
        float longitudeGap = this.getRealCoordinateWidth() / (longitudeNums - 1);
        float textWidth;
        String text;
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        float ascent;
        float x;
        float y;

        for (int i = 0; i < longitudeNums; i++) {
            if (this.coordinateScaleAdapter != null) {
                text = this.coordinateScaleAdapter.getXBottomScaleString(this.dataList, drawPointIndex, showPointNums, i, longitudeNums);
            } else {
                // Without an adapter every label is empty, but the loop still measures and draws
                // it.
                text = "";
            }
            textWidth = bottomTextPaint.measureText(text);
            bottomTextPaint.getFontMetrics(fontMetrics);
            ascent = Math.abs(fontMetrics.ascent);

            // Centers the baseline in the bottom padding band. For example, height 300,
            // paddingBottom 40 and ascent 30 give y = 300 - 20 + 12 = 292.
            y = this.coordinateHeight - this.paddingBottom / 2f + ascent * 2f / 5f;  //居中写字

            //大行情底部5日图时间文字绘制
            if(coordinateScaleAdapter != null && coordinateScaleAdapter instanceof BigChartFiveDayScaleAdapter){
                // Five-day labels sit centered inside each column instead of on a grid line. A gap
                // of 100 and a text width of 40 give x = i*100 + 30.
                x = i * longitudeGap + (longitudeGap - textWidth) / 2f ;
                canvas.drawText(text, x, y, bottomTextPaint);
            }else if(i == 0){
                // The first label is left-aligned just inside the plot start.
                canvas.drawText(text, this.space + this.paddingStart, y, bottomTextPaint);
            }else if( i == longitudeNums - 1){
                // The last label is right-aligned so it ends space pixels before the right edge.
                canvas.drawText(text, this.coordinateWidth - textWidth - this.space, y, bottomTextPaint);
            }else{
                // Middle labels are centered on their grid line at i*gap + paddingStart.
                x = i * longitudeGap + this.paddingStart - textWidth / 2f;
                canvas.drawText(text, x, y, bottomTextPaint);
            }
        }
    }

    /**
     * 绘制经度
     *
     * @param canvas
     */
    private void drawLongitude(Canvas canvas) {
        // Example: width 400, paddingStart 40 and 5 lines give a gap of 90.
        float longitudeGap = (coordinateWidth - this.paddingStart) / (longitudeNums - 1);
        Path path = new Path();
        //只有y轴
        if(isAxisOnly && longitudeNums > 0){
            // The single axis line is shifted right by the stroke width so its full stroke stays
            // inside the plot area.
            path.moveTo(this.paddingStart + longitudeLinePaint.getStrokeWidth(), 0f);
            path.lineTo(this.paddingStart + longitudeLinePaint.getStrokeWidth(), this.coordinateHeight - this.paddingBottom);
            canvas.drawPath(path, longitudeLinePaint);
            path.reset();
            return;
        }
        //备虚线
        Paint nonPaint = new Paint();
        if (nonLongitudeAxisLinePath != null) {
            nonPaint.setStyle(Paint.Style.STROKE);
            nonPaint.setColor(nonLongitudeAxisLineColor == -1 ? longitudeLinePaint.getColor() : nonLongitudeAxisLineColor);
            nonPaint.setStrokeWidth(2f);
            nonPaint.setPathEffect(nonLongitudeAxisLinePath);
        }
        float startX;

        for (int i = 0; i < longitudeNums; i++) {
            if (i == 0) {
                // The first vertical line always uses the solid paint, even when a dashed effect
                // is configured, so it reads as the Y axis.
                startX = this.paddingStart + longitudeLinePaint.getStrokeWidth();
                path.moveTo(startX, 0f);
                path.lineTo(startX, this.coordinateHeight - this.paddingBottom);
                canvas.drawPath(path, longitudeLinePaint);
                // Resetting after each draw keeps the shared Path to a single segment, so earlier
                // lines are not stroked again.
                path.reset();
            } else if (i == longitudeNums - 1) {    //画最后一根经线，最后一根线是紧贴着边界的
                // Inset by the stroke width so the right border stays fully visible. With width
                // 400 it lands at 398.
                startX = this.coordinateWidth - longitudeLinePaint.getStrokeWidth();
                path.moveTo(startX, 0f);
                path.lineTo(startX, this.coordinateHeight - this.paddingBottom);
                canvas.drawPath(path, nonLongitudeAxisLinePath != null ? nonPaint : longitudeLinePaint);
                path.reset();
            } else {
                startX = i * longitudeGap + paddingStart;
                path.moveTo(startX - longitudeLinePaint.getStrokeWidth(), 0f);
                path.lineTo(startX - longitudeLinePaint.getStrokeWidth(), this.coordinateHeight - this.paddingBottom);
                canvas.drawPath(path, nonLongitudeAxisLinePath != null ? nonPaint : longitudeLinePaint);
                path.reset();
            }
        }
    }

    /**
     * 绘制纬线上的文字
     *
     * @param canvas
     */
    private void drawLatitudeText(Canvas canvas) {
        String leftText;
        String rightText;
        // Labels always use at least three rows, independent of the grid line count drawLatitude
        // uses, so labels and grid lines can differ when fewer than three lines are set.
        int viewLatitudeNums = Math.max(3, this.latitudeNums);//至少展示3个纬度
        // Example: height 300, paddingBottom 40 and 3 rows give a gap of 130.
        float latitudeGap = (coordinateHeight - this.paddingBottom) / (viewLatitudeNums - 1);
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        // Integer.MAX_VALUE means "no specific color", which is also the adapter's default. It is
        // set once outside the loop, so without an adapter it stays the sentinel on every row.
        int color = Integer.MAX_VALUE;
        for (int i = 0; i < viewLatitudeNums; i++) {
            if (coordinateScaleAdapter != null) {
                leftText = coordinateScaleAdapter.getYLeftScaleString(this.dataList, drawPointIndex, showPointNums, i, viewLatitudeNums);
                // The row count passed to the adapter is the clamped count of three or more, not
                // latitudeNums.
                color = coordinateScaleAdapter.getYLeftScaleColor(this.dataList, drawPointIndex, showPointNums, i, viewLatitudeNums);
                rightText = coordinateScaleAdapter.getYRightScaleString(this.dataList, drawPointIndex, showPointNums, i, viewLatitudeNums);
            } else {
                leftText = "";
                rightText = "";
            }
            leftTextPaint.getFontMetrics(fontMetrics);
            float ascent = Math.abs(fontMetrics.ascent);
            rightTextPaint.getFontMetrics(fontMetrics);
            float rightTextWidth = rightTextPaint.measureText(rightText);
            // Both paints are reassigned on every row, so the up and down overrides of one row
            // never leak into the next.
            if (color != Integer.MAX_VALUE) {

                leftRightTextColor = color;
                leftTextPaint.setColor(color);
                rightTextPaint.setColor(color);
            } else {
                //代表不要求特殊颜色
                int textColor = ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_default_title);
                //数轴文字颜色
                leftRightTextColor = textColor;
                leftTextPaint.setColor(textColor);
                rightTextPaint.setColor(textColor);
            }

            // Row 0's baseline is the ascent, so the text top touches the panel top.
            if (i == 0) {
                //从0 到 1 到 2 颜色不确定的情况下保持原来的数轴文字颜色

                if (needChangeYLeftScaleColor) {
                    // The theme color replaces any adapter color for this row, because it is
                    // applied after it.
                    int colorByAttr = ChartUtils.getColorByAttr(context, R.attr.up_color);
                    leftTextPaint.setColor(colorByAttr);
                    rightTextPaint.setColor(colorByAttr);
                }
                canvas.drawText(leftText, this.space, ascent, leftTextPaint); //从顶部开始画
                // Right labels are right-aligned: x = coordinateWidth - width - space.
                canvas.drawText(rightText, this.coordinateWidth - rightTextWidth - this.space, ascent, rightTextPaint);
            } else if (i == viewLatitudeNums - 1) { //最后一根线

                if (needChangeYLeftScaleColor) {
                    int colorByAttr = ChartUtils.getColorByAttr(context, R.attr.down_color);
                    leftTextPaint.setColor(colorByAttr);
                    rightTextPaint.setColor(colorByAttr);
                }
                // The bottom row's baseline sits space pixels above the bottom padding band, so
                // the text stays on the plot side of the last grid line.
                canvas.drawText(leftText, this.space, coordinateHeight - this.space - this.paddingBottom, leftTextPaint);
                canvas.drawText(rightText, this.coordinateWidth - rightTextWidth - this.space,
                        coordinateHeight - this.space - this.paddingBottom, rightTextPaint);
            } else {
                //中间为 leftRightTextColor 颜色
                canvas.drawText(leftText, this.space, i * latitudeGap + ascent / 2f, leftTextPaint);
                canvas.drawText(rightText, this.coordinateWidth - rightTextWidth - this.space,
                        i * latitudeGap + ascent / 2f, rightTextPaint);
            }
        }

        //计算数轴所需的位置
        drawLatitudeTextByValue(canvas);
    }

    /**
     * 计算数轴所需的位置 注：每个比例并不是一定相同的，Y轴每个间隔的值也是对应的。所以求得每个间隔的百分比x value差再加那个百分比=位置y
     */
    private void drawLatitudeTextByValue(Canvas canvas) {
        // These labels are drawn after the row loop, so they use whatever color leftTextPaint was
        // left with, which is the bottom row's color, or the down color when the flag is set.
        if (coordinateScaleAdapter != null) {
            List<String> yAixsValues = coordinateScaleAdapter.getYLeftScaleValueList();
            float different = YMax - YMin;
            // A zero or negative Y range skips the labels, which also keeps the division below
            // from using a zero divisor.
            if (yAixsValues != null && yAixsValues.size() > 0 && different > 0) {
                Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
                float height = coordinateHeight - paddingBottom;

                for (String value : yAixsValues) {
                    float base = NumberUtils.toFloat(value);
                    // Maps the value linearly into the Y range with YMax at the top. For YMin 10,
                    // YMax 20 and value "15", per = 0.5, and with a height of 260, y = 130.
                    float per = 1 - (base - YMin) / different;//该数值的百分比
                    float y = height * per;
                    leftTextPaint.getFontMetrics(fontMetrics);
                    float ascent = Math.abs(fontMetrics.ascent);
                    // Half an ascent centers the text on the value's position, and one extra dp
                    // lifts it slightly.
                    float yLeft = y + ascent / 2f - BUtils.dp2px(1);

                    //当前数值所在数轴位置 不能小于顶部避免超出上面纬度,且留一点空隙，再小将小于数轴高度
                    if (!(yLeft <= ascent)) {
                        // Values below YMin would fall under the plot, so the baseline is clamped
                        // to the plot height, while baselines at or above the ascent limit are
                        // raised to exactly the ascent so the text top stays inside the panel.
                        yLeft = yLeft >= height ? height : yLeft;
                    } else {
                        yLeft = ascent;
                    }
                    canvas.drawText(value, space, yLeft, leftTextPaint);
                }
            }
        }
    }

    /**
     * 绘制纬度线
     *
     * @param canvas
     */
    private void drawLatitude(Canvas canvas) {
        // Unlike the label rows, no minimum count applies here; the gap uses latitudeNums as set.
        float latitudeGap = (this.coordinateHeight - this.paddingBottom) / (latitudeNums - 1);
        Path path = new Path();

        //只有x轴
        if(isAxisOnly && latitudeNums > 0){
            // The single X axis sits one pixel above the bottom padding band and starts at
            // paddingStart, matching the Y axis position.
            path.moveTo(this.paddingStart, coordinateHeight - 1f - this.paddingBottom);
            path.lineTo(this.coordinateWidth, coordinateHeight - 1f - this.paddingBottom);
            canvas.drawPath(path, latitudeLinePaint);
            path.reset();
            return;
        }
        //备虚线
        Paint nonPaint = new Paint();
        if (nonLatitudeAxisLinePath != null) {
            nonPaint.setStyle(Paint.Style.STROKE);
            nonPaint.setColor(nonLatitudeAxisLineColor == -1 ? latitudeLinePaint.getColor() : nonLatitudeAxisLineColor);
            nonPaint.setStrokeWidth(2f);
            nonPaint.setPathEffect(nonLatitudeAxisLinePath);
        }
        float startX;
        //画纬度线

        for (int i = 0; i < latitudeNums; i++) {
            // From the second row on, startX is reused as the line's y coordinate, not an x
            // position.
            startX = this.paddingStart;
            if (i == 0) {//画第一条纬度线
                path.moveTo(startX, 0f);
                path.lineTo(this.coordinateWidth, 0f);
                // The top line follows the dash effect when one is set, unlike the first vertical
                // line.
                canvas.drawPath(path, nonLatitudeAxisLinePath != null ? nonPaint : latitudeLinePaint);
                path.reset();
            } else if (i == latitudeNums - 1) {///画最后一条维度线，最后一条维度线是在底部的，与维度字串的地方留一定的间隔
                // The bottom line is always solid, pulled up one pixel from the padding band, so
                // it reads as the X axis.
                startX = this.coordinateHeight - 1f - this.paddingBottom;
                path.moveTo(this.paddingStart, startX);
                path.lineTo(this.coordinateWidth, startX);
                canvas.drawPath(path, latitudeLinePaint);
                path.reset();
            } else {//其余位置的维度
                // Example: height 300, paddingBottom 40 and 3 lines place the middle line at y =
                // 130.
                startX = i * latitudeGap;
                path.moveTo(this.paddingStart, startX);
                path.lineTo(this.coordinateWidth, startX);
                canvas.drawPath(path, nonLatitudeAxisLinePath != null ? nonPaint : latitudeLinePaint);
                path.reset();
            }
        }
    }


    /**
     * 设置底部text的size
     */
    public void setBottomTextSize(float textSize) {
        // The size is taken as raw pixels, unlike the default, which is converted from sp.
        this.bottomTextPaint.setTextSize(textSize);
    }

    /**
     * 设置底部text的color
     */
    public void setBottomTextColor(int textColor) {
        this.bottomTextPaint.setColor(textColor);
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        super.setCoordinateHeight(coordinateHeight);
    }

    @Override
    public void setCoordinateWidth(float coordinateWidth) {
        super.setCoordinateWidth(coordinateWidth);
    }

    @Override
    public void setMinPointNumbers(int showPointIndexes) {

    }


    public CoordinateScaleAdapter getCoordinateScaleAdapter() {
        return coordinateScaleAdapter;
    }

    public void setCoordinateScaleAdapter(CoordinateScaleAdapter coordinateScaleAdapter) {
        this.coordinateScaleAdapter = coordinateScaleAdapter;
    }

    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
    }

    public int getShowPointNums() {
        return showPointNums;
    }

    public void setShowPointNums(int showPointNums) {
        this.showPointNums = showPointNums;
    }

    @Override
    public void setShowPointNumber(int nums) {
        // Only stores the count; it takes effect when the adapter next receives it during
        // drawText.
        this.setShowPointNums(nums);
    }

    public int getLatitudeNums() {
        return latitudeNums;
    }

    public void setLatitudeNums(int latitudeNums) {
        this.latitudeNums = latitudeNums;
    }

    public int getLongitudeNums() {
        return longitudeNums;
    }

    public void setLongitudeNums(int longitudeNums) {
        this.longitudeNums = longitudeNums;
    }

    public void setDataList(List list) {
        this.dataList = list;
    }

    /**
     * 设置经线的线样式
     *
     * @param pathEffect
     */
    public void setLongitudeLineEffect(PathEffect pathEffect) {
        // This affects the solid paint, so it also changes the first vertical line and, without a
        // separate dash effect, every vertical line.
        longitudeLinePaint.setPathEffect(pathEffect);
    }

    /**
     * 纬线的样式
     *
     * @param pathEffect
     */
    public void setLatitudeLineEffect(PathEffect pathEffect) {
        latitudeLinePaint.setPathEffect(pathEffect);
    }

    /**
     * 虚线样式
     *
     * @param vPE    经线（非轴线）样式
     * @param vColor 经线（非轴线）颜色，-1 使用经线画笔颜色
     * @param hPE    纬线（非轴线）样式
     * @param hColor 纬线（非轴线）颜色，-1 使用纬线画笔颜色
     */
    public void setNonAxisLineEffect(PathEffect vPE, int vColor, PathEffect hPE, int hColor) {
        // The vertical effect applies to the middle and last vertical lines, and the horizontal
        // effect to the first and middle horizontal lines. The axis lines keep the solid paints.
        nonLongitudeAxisLinePath = vPE;
        nonLatitudeAxisLinePath = hPE;
        nonLongitudeAxisLineColor = vColor;
        nonLatitudeAxisLineColor = hColor;
    }

    /**
     * 设置经线的颜色
     *
     * @param color
     */
    public void setLongitudeLineColor(int color) {
        // Also serves as the dashed vertical lines' color whenever their own color is -1, since
        // that fallback is read at draw time.
        longitudeLinePaint.setColor(color);
    }

    /**
     * 设置纬线的颜色
     *
     * @param color
     */
    public void setLatitudeLineColor(int color) {
        latitudeLinePaint.setColor(color);
    }

    public Paint getLeftTextPaint() {
        // Returns the live paint, so size changes made through it persist, while color changes are
        // overwritten on the next drawLatitudeText.
        return leftTextPaint;
    }

    public boolean isAxisOnly() {
        return isAxisOnly;
    }

    public void setAxisOnly(boolean isAxisOnly) {
        this.isAxisOnly = isAxisOnly;
    }

    /**
     * 列的刻度适配器
     */
    public static abstract class CoordinateScaleAdapter<T> {

        /**
         * 下标从0到列的个数，获取底部的刻度
         *
         * @param dataList       数据集合
         * @param drawPointIndex 从dataList下标从第几个点开始绘制
         * @param showPointNums  一共需要绘制多少个点
         * @param index          当前下标，从[0,longitudeNums-1]
         * @param longitudeNums  列的个数
         * @return
         */
        public abstract String getXBottomScaleString(List<T> dataList, int drawPointIndex, int showPointNums, int index, int longitudeNums);

        /**
         * 下标从0到行的个数，获取左侧的刻度
         *
         * @param dataList       数据集合
         * @param drawPointIndex 从dataList下标从第几个点开始绘制
         * @param showPointNums  一共需要绘制多少个点
         * @param index          当前下标，从[0,latitudeNums-1]
         * @param latitudeNums   行的个数
         * @return
         */
        public abstract String getYLeftScaleString(List<T> dataList, int drawPointIndex, int showPointNums, int index, int latitudeNums);

        /**
         * 下标从0到行的个数，获取左侧的刻度颜色
         *
         * @param dataList       数据集合
         * @param drawPointIndex 从dataList下标从第几个点开始绘制
         * @param showPointNums  一共需要绘制多少个点
         * @param index          当前下标，从[0,latitudeNums-1]
         * @param latitudeNums   行的个数
         * @return
         */
        protected int getYLeftScaleColor(List<T> dataList, int drawPointIndex, int showPointNums, int index, int latitudeNums) {
            // Integer.MAX_VALUE tells drawLatitudeText to use the theme's default label color; any
            // other value is applied to both left and right labels of that row.
            return Integer.MAX_VALUE;
        }

        /**
         * 下标从0到行的个数，获取右侧的刻度
         *
         * @param dataList       数据集合
         * @param drawPointIndex 从dataList下标从第几个点开始绘制
         * @param showPointNums  一共需要绘制多少个点
         * @param index          当前下标，从[0,latitudeNums-1]
         * @param latitudeNums   行的个数
         * @return
         */
        public abstract String getYRightScaleString(List<T> dataList, int drawPointIndex, int showPointNums, int index, int latitudeNums);

        /**
         * 获取左侧数值
         *
         * @return
         */
        public List<String> getYLeftScaleValueList() {
            // A null or empty list disables the value-positioned labels; each string must parse as
            // a number in the chart's Y range, and it is drawn as given.
            return null;
        }

    }
}
