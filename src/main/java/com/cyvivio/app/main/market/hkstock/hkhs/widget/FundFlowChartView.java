/*
 * Draws a dual-scale line chart: net fund flow prices against a left value scale and index prices
 * against a right value scale, both sharing one x axis where each list index is one evenly spaced
 * point. Callers feed data through setStockLineList and setNetFundFlowLineList, which copy the
 * list, recompute that side's max and min and request a redraw. onDraw then paints the grid and
 * labels, both curves, and the crosshair with its detail box while a long press is active.
 * onTouchEvent keeps the latest finger position in moveX and moveY, the long-click listener turns
 * the crosshair on, and lifting or cancelling the touch turns it off. Every draw recomputes its
 * geometry from width, height and the start, end and bottom margins.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.hkstock.hkhs.presenter.FundFlowData;
import com.cyvivio.app.main.market.util.Intercept;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 资金流向折线图
 */

public final class FundFlowChartView extends View {
    private static final int ROWS = 5;//纵向坐标数
    private static final int COLS = 5;//横向坐标数
    /**
     * start and end include a label width only when isCoordinateValueFloat is false. bottom
     * reserves one text line plus the bottom padding for the date labels, which are drawn with
     * their baseline at the view's bottom edge.
     */
    private int start, end, bottom;//左下右距离（x轴，y轴距离）
    private int width, height; //整个view宽高
    private Paint textPaint, coordinatePaint;//坐标值画笔，坐标线画笔
    private Paint leftPaint, rightPaint;//左侧，右侧折线画笔
    private Paint crossLinePaint;//长按十字星画笔
    private int leftColor, rightColor;//左侧，右侧折线颜色
    private int crossLineColor, crossLineBgColor, crossLineTextColor, crossLineTimeTextColor;//十字线，十字线背景、十字线提示文字颜色，字体颜色

    /**
     * These defaults hold until a setter finds at least one non-NaN price. An empty or all-NaN
     * list leaves the previous range in place.
     */
    private double leftMaxValue = 100.0, leftMinValue = 0.0;//左侧折线最大值和最小值
    private double rightMaxValue = 100.0, rightMinValue = .0;//右侧折线最大值和最小值
    private List<FundFlowData> stockLineList, netFundFlowLineList;//  恒生指数数据list，净流数据list
    private boolean isCrossLineShown = false;//是否显示十字线
    /**
     * These are raw touch coordinates. They are clamped to the plot area only inside
     * drawCrossLine.
     */
    private float moveX = .0f, moveY = .0f;//手指移动时的实时坐标
    /**
     * dec formats right-scale prices through QuoteUtils. amountDec formats left-scale fund amounts
     * through NumberUtils.
     */
    private int dec = 2, amountDec = 2;//小数点位数
    /**
     * When true, each right label is measured and right-aligned on its own, and no label width is
     * reserved in start or end. When false, the margins are widened to fit the labels.
     */
    private boolean isCoordinateValueFloat = true;//坐标系的值是否浮动，顶部和底部坐标值长度不同
    /**
     * This stays null unless the context implements Intercept, in which case setNeedIntercept does
     * nothing.
     */
    private Intercept mIntercept;

    public FundFlowChartView(Context context) {
        super(context);
        init(context);
    }

    public FundFlowChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FundFlowChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the paints, lists and margins exist before the first
     * measure or draw.
     */
    private void init(Context context) {
        stockLineList = new ArrayList<>();
        netFundFlowLineList = new ArrayList<>();

        leftColor = UIUtils.getColorByAttr(context, R.attr.hshk_net_fund_flow_line);
        rightColor = UIUtils.getColorByAttr(context, R.attr.hshk_stock_line);

        leftPaint = new Paint();
        leftPaint.setStyle(Paint.Style.STROKE);
        leftPaint.setColor(leftColor);
        leftPaint.setAntiAlias(true);
        leftPaint.setStrokeWidth(UIUtils.dp2px(context, 1));

        rightPaint = new Paint();
        rightPaint.setStyle(Paint.Style.STROKE);
        rightPaint.setColor(rightColor);
        rightPaint.setAntiAlias(true);
        rightPaint.setStrokeWidth(UIUtils.dp2px(context, 1));

        textPaint = new Paint();
        textPaint.setTextSize(UIUtils.sp2px(context, 12));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(UIUtils.getColorByAttr(context, R.attr.hshk_fund_coordinate_text));
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(UIUtils.dp2px(context, 1));

        coordinatePaint = new Paint();
        coordinatePaint.setStyle(Paint.Style.FILL);
        coordinatePaint.setColor(UIUtils.getColorByAttr(context, R.attr.hshk_fund_coordinate_line));
        coordinatePaint.setAntiAlias(true);
        coordinatePaint.setStrokeWidth(UIUtils.dp2px(context, 1));

        crossLineColor = UIUtils.getColorByAttr(context, R.attr.hshk_fund_cross_line);
        crossLineBgColor = UIUtils.getColorByAttr(context, R.attr.hshk_fund_cross_line_bg);
        crossLineTextColor = UIUtils.getColorByAttr(context, R.attr.hshk_fund_cross_line_text);
        crossLineTimeTextColor = UIUtils.getColorByAttr(context, R.attr.hshk_fund_cross_line_time_text);

        crossLinePaint = new Paint();
        crossLinePaint.setTextSize(UIUtils.sp2px(context, 12));
        crossLinePaint.setStyle(Paint.Style.FILL);
        crossLinePaint.setColor(crossLineColor);
        crossLinePaint.setAntiAlias(true);
        crossLinePaint.setStrokeWidth(UIUtils.dp2px(context, 1));

        // Width of a fixed sample string plus 1 px. It is used as the reserved label width only
        // when coordinate values do not float.
        int maxValueTextWidth = ((int) textPaint.measureText("#.###")) + 1;
        start = getPaddingLeft();
        start = getPaddingLeft() + (isCoordinateValueFloat ? 0 : maxValueTextWidth);
        end = getPaddingEnd() + (isCoordinateValueFloat ? 0 : maxValueTextWidth);
        //noinspection SuspiciousNameCombination
        bottom = ((int) (UIUtils.getPaintHeight(textPaint) + .5F)) + getPaddingBottom();

        if (context instanceof Intercept) {
            mIntercept = ((Intercept) context);
        }

        // The crosshair appears at the position recorded by the last ACTION_DOWN. Passing false to
        // the Intercept context keeps later move events coming to this view. Returning true
        // consumes the long click.
        setOnLongClickListener((v) -> {
            isCrossLineShown = true;
            postInvalidate();
            setNeedIntercept(false);
            return true;
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both this and onSizeChanged cache the size, so drawing uses the latest measured or
        // laid-out size.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order sets the layering: grid first, then the index curve, then the fund flow
        // curve on top, and the crosshair last over everything.
        drawCoordinate(canvas);
        drawStockLine(canvas);
        drawNetFundFlowLine(canvas);
        if (isCrossLineShown) {
            drawCrossLine(canvas);
        }
    }

    /**
     * 绘制坐标系
     */
    private void drawCoordinate(Canvas canvas) {
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        // Grid rows split the plot height above the date labels into ROWS - 1 bands, like the
        // curves. For example, a plot height of 400 gives a line every 100 px.
        float lineHeight = (height - paddingTop - bottom) / (float) (ROWS - 1);
        // Integer division, e.g. 1003 px of plot width gives 250 per column. The five vertical
        // lines then sit at offsets 0, 250, 500, 750 and 1000.
        int stepX = (width - start - end) / (COLS - 1);//x轴每次递加值
        // Example: max 200 and min -200 give a step of 100, so the left labels read 200, 100, 0,
        // -100 and -200 from top to bottom.
        double leftStepY = Math.abs(leftMaxValue - leftMinValue) / (ROWS - 1);//左侧y轴每次递减步长
        double rightStepY = Math.abs(rightMaxValue - rightMinValue) / (ROWS - 1);//右侧y轴每次递减步长
        String leftValueText, rightValueText;//左侧，右侧坐标值
        // When values do not float, this stays at 2dp, so each right label starts 2dp left of
        // width - end inside the reserved end margin. Otherwise it is recomputed per row so the
        // text ends 2dp before that edge.
        int rightValueTextWidth = UIUtils.dp2px(getContext(), 2);//坐标y轴细调

        for (int row = 0; row < ROWS; row++) {
            // No line is drawn for row 0, so the plot has no top border. Rows 1 to 4 include the
            // bottom line at height - bottom.
            if (row != 0) {
                canvas.drawLine(start, paddingTop + lineHeight * row, width - end, paddingTop + lineHeight * row, coordinatePaint);
            }

            leftValueText = NumberUtils.format2ChinaHKKeepZero(leftMaxValue - row * leftStepY, amountDec, true);
            rightValueText = QuoteUtils.getPrice(rightMaxValue - row * rightStepY, dec);
            if (isCoordinateValueFloat) {
                rightValueTextWidth = (int) textPaint.measureText(rightValueText) + UIUtils.dp2px(getContext(), 2);
            }

            if (row == 0) {
                // The top labels use paddingTop as their baseline, so they sit just above the plot
                // area rather than below a line.
                canvas.drawText(leftValueText, paddingLeft, paddingTop, textPaint);
                canvas.drawText(rightValueText, width - end - rightValueTextWidth, paddingTop, textPaint);
            } else if (row != ROWS - 1) {
                canvas.drawText(leftValueText, paddingLeft, paddingTop + lineHeight * row, textPaint);
                canvas.drawText(rightValueText, width - end - rightValueTextWidth, paddingTop + lineHeight * row, textPaint);
            } else {
                // The bottom label is formatted from the stored minimum itself rather than from
                // max minus four steps.
                leftValueText = NumberUtils.format2ChinaHKKeepZero(leftMinValue, amountDec, true);
                rightValueText = QuoteUtils.getPrice(rightMinValue, dec);
                canvas.drawText(leftValueText, paddingLeft, paddingTop + lineHeight * row, textPaint);
                canvas.drawText(rightValueText, width - end - rightValueTextWidth, paddingTop + lineHeight * row, textPaint);
            }
        }

        for (int col = 0; col < COLS; col++) {
            // Five vertical lines run from the top padding to the date band, at both edges and
            // three interior positions.
            canvas.drawLine(start + col * stepX, paddingTop, start + col * stepX, height - bottom, coordinatePaint);
        }

        drawDate(canvas, stepX);

    }

    /**
     * 绘制坐标系底部日期
     */
    private void drawDate(Canvas canvas, int stepX) {
        // Dates come from the index list when it has data, otherwise from the fund flow list.
        List<FundFlowData> dates = stockLineList.size() > 0 ? stockLineList : netFundFlowLineList;
        int dataSize = dates.size();
        // stepCount is the data-index stride for the three middle labels. For 20 points it is 5,
        // giving indices 5, 10 and 15. For 14 points it is 3, which rises to 4 because there are
        // at least 12 points with a remainder, giving indices 4, 8 and 12. For 10 points it stays
        // 2, with no round-up below 12. Fewer than 4 points give 0, so every middle label repeats
        // the first date.
        int stepCount = dataSize / (COLS - 1);
        if (dataSize >= 12 && dataSize % (COLS - 1) > 0) {
            stepCount++;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINA);
        for (int col = 0; col < COLS; col++) {
            try {
                String timePoint;
                if (col == 0) {
                    timePoint = sdf.format(DateTimeUtils.getDate2(dates.get(0).time));
                } else if (col == COLS - 1) {
                    // The last column always shows the last point's date, whatever the stride.
                    timePoint = sdf.format(DateTimeUtils.getDate2(dates.get(dataSize - 1).time));
                } else {
                    timePoint = sdf.format(DateTimeUtils.getDate2(dates.get(col * stepCount).time));
                }

                // The first label is left-aligned at its grid line, the last is right-aligned to
                // its line, and the middle ones are centred. The middle labels sit on grid lines,
                // not at their data points' x positions.
                float startX = col * (float) stepX;
                if (col != 0) {
                    startX = startX - (col == COLS - 1 ? textPaint.measureText(timePoint) : textPaint.measureText(timePoint) / 2);
                }

                canvas.drawText(timePoint, start + startX, height, textPaint);
            } catch (Exception e) {
                LogUtils.DEBUG.e("FundFloatChartView", "绘制底部日期异常：" + e.toString());
            }
        }
    }

    /**
     * 绘制恒生指数折线
     */
    private void drawStockLine(Canvas canvas) {
        // The index prices use the right-hand scale.
        drawCurve(canvas, stockLineList, rightMaxValue, rightMinValue, rightPaint);
    }

    /**
     * 绘制净流向线
     */
    private void drawNetFundFlowLine(Canvas canvas) {
        // The fund flow prices use the left-hand scale.
        drawCurve(canvas, netFundFlowLineList, leftMaxValue, leftMinValue, leftPaint);
    }

    /**
     * 绘制折线
     */
    private void drawCurve(Canvas canvas, List<FundFlowData> dataList, double maxValue, double minValue, Paint paint) {
        Path topPath = new Path();
        PointF pointF = new PointF();

        int dataSize = dataList.size();
        // Points are joined in list order. An empty list yields an empty path, and a single point
        // only moves the pen, so nothing visible is drawn.
        for (int i = 0; i < dataSize; i++) {
            calculateXY(dataList.get(i).price, i, maxValue, minValue, pointF);
            if (i == 0) {
                topPath.moveTo(pointF.x, pointF.y);
            } else {
                topPath.lineTo(pointF.x, pointF.y);
            }
        }
        canvas.drawPath(topPath, paint);
    }

    private void calculateXY(double cur, int dataIndex, double max, double min, PointF pointF) {
        int drawHeight = height - getPaddingTop() - bottom;
        // y = top + drawHeight * (1 - (cur - min) / (max - min)). For example, drawHeight 400, min
        // 0, max 100 and cur 25 give top + 300. A flat range puts the point at mid-height, and a
        // NaN price drops it to the plot's bottom edge.
        pointF.set(start + dataIndex * getLineWidth(), (float) (getPaddingTop() + (Double.isNaN(cur) ? drawHeight : drawHeight * (1 - (max == min ? 0.5 : (cur - min) / (max - min))))));
    }

    /**
     * 绘制十字星
     */
    private void drawCrossLine(Canvas canvas) {
        int drawHeight = height - getPaddingTop() - bottom;
        int drawWidth = width - start - end;
        int top = getPaddingTop();
        // Clamp the finger to the plot rectangle so the lines and value pills stay inside the
        // grid.
        float moveX = this.moveX <= start ? start : (this.moveX >= width - end ? width - end : this.moveX);
        float moveY = this.moveY <= top ? top : (this.moveY >= height - bottom ? height - bottom : this.moveY);
        // The vertical line snaps down to the point at or left of the finger, not the nearest one.
        // For example, a spacing of 50 and a finger 74 px from start give index 1, with the line
        // at start + 50.
        int positionOnVerLine = (int) ((moveX - start) / getLineWidth());
        float verticalLineX = start + positionOnVerLine * getLineWidth();
        // This inverts the y mapping at the finger's height for each scale. Mid-height reads as
        // the midpoint of min and max. The horizontal line therefore follows the finger, not a
        // data point.
        double data1 = leftMinValue + (leftMaxValue - leftMinValue) * (1 - (moveY - getPaddingTop()) / (float) drawHeight);
        double data2 = rightMinValue + (rightMaxValue - rightMinValue) * (1 - (moveY - getPaddingTop()) / (float) drawHeight);

        String text1 = NumberUtils.format2ChinaHKKeepZero(data1, amountDec, true);
        String text2 = QuoteUtils.getPrice(data2, dec);
        float lineHeight = UIUtils.getPaintHeight(textPaint);//十字线偏移修正
        float text1Width = textPaint.measureText(text1);
        float text2Width = textPaint.measureText(text2);

        crossLinePaint.setColor(crossLineColor);
        canvas.drawLine(start, moveY, width - end, moveY, crossLinePaint);
        canvas.drawLine(verticalLineX, top, verticalLineX, height - bottom, crossLinePaint);

        crossLinePaint.setColor(crossLineBgColor);
        // Pills at the left and right edges, one text line tall plus 5 px above and below, hold
        // the two scale readings.
        canvas.drawRoundRect(start, moveY - lineHeight / 2 - 5, start + text1Width + 5, moveY + lineHeight / 2 + 5, 5, 5, crossLinePaint);
        canvas.drawRoundRect(width - end - 5 - text2Width, moveY - lineHeight / 2 - 5, width - end, moveY + lineHeight / 2 + 5, 5, 5, crossLinePaint);

        crossLinePaint.setColor(crossLineTextColor);
        canvas.drawText(text1, start + 5, moveY + lineHeight / 4 + 5, crossLinePaint);
        canvas.drawText(text2, width - end - text2Width, moveY + lineHeight / 4 + 5, crossLinePaint);

        RectF rectF = new RectF();
        int rectConstantWidth = UIUtils.dp2px(getContext(), 150);
        int rectConstantHeight = UIUtils.dp2px(getContext(), 60);
        int deviating = UIUtils.dp2px(getContext(), 45);
        int padding = UIUtils.dp2px(getContext(), 8);
        // The 150 x 60 dp detail box goes on the opposite half from the finger, 45dp away, so the
        // finger does not cover it.
        if (moveX >= start + drawWidth / 2F) {
            rectF.right = (moveX - deviating);
            rectF.left = (moveX - deviating - rectConstantWidth);
        } else {
            rectF.left = moveX + deviating;
            rectF.right = rectF.left + rectConstantWidth;
        }
        // The box ends at the finger's height unless the finger is within one box height of the
        // view top. In that case it is pinned to the top padding.
        rectF.top = moveY <= rectConstantHeight ? top : moveY - rectConstantHeight;
        rectF.bottom = moveY <= rectConstantHeight ? top + rectConstantHeight : moveY;

        // Values come from the snapped index. A list too short for that index contributes 0, and a
        // NaN fund flow shows as "--". Positive fund flow gets a leading "+".
        double fundFlowData = netFundFlowLineList.size() > positionOnVerLine ? netFundFlowLineList.get(positionOnVerLine).price : 0;
        double stockData = stockLineList.size() > positionOnVerLine ? stockLineList.get(positionOnVerLine).price : 0;
        String fundFlowData1 = Double.isNaN(fundFlowData) ? "--" : (fundFlowData > 0 ? "+" : "") + NumberUtils.format2ChinaHKKeepZero(fundFlowData, amountDec, true);
        String stockData1 = QuoteUtils.getPrice(stockData, dec);
        String timePoint;
        if (stockLineList.size() > positionOnVerLine) {
            timePoint = stockLineList.get(positionOnVerLine).time;
        } else {
            timePoint = netFundFlowLineList.size() > positionOnVerLine ? netFundFlowLineList.get(positionOnVerLine).time : "";
        }
        // The E pattern adds the weekday in the Chinese locale after the date.
        SimpleDateFormat sdfDetail = new SimpleDateFormat("yyyy/MM/dd E", Locale.CHINA);
        String date = sdfDetail.format(DateTimeUtils.getDate2(timePoint));

        crossLinePaint.setColor(crossLineBgColor);
        canvas.drawRoundRect(rectF, 5, 5, crossLinePaint);

        crossLinePaint.setColor(crossLineTimeTextColor);
        float dateW = crossLinePaint.measureText(date);
        // The box is split into thirds: the date is centred in the first third, then the fund flow
        // and index rows. Each baseline sits at the bottom of its third less 8dp, with names
        // left-aligned and values right-aligned.
        canvas.drawText(date, rectF.left + (rectConstantWidth - dateW) / 2F, rectF.top + rectConstantHeight / 3f - padding, crossLinePaint);

        crossLinePaint.setColor(crossLineTextColor);
        canvas.drawText(UIUtils.getString(getContext(), R.string.hshk_net_fund_flow), rectF.left + padding, rectF.top + 2 * (rectConstantHeight / 3f) - padding, crossLinePaint);
        canvas.drawText(UIUtils.getString(getContext(), R.string.hshk_hsi), rectF.left + padding, rectF.top + 3 * (rectConstantHeight / 3f) - padding, crossLinePaint);

        float w1 = crossLinePaint.measureText(fundFlowData1);
        // The fund flow value's text colour is picked by BUtils from the value itself.
        int color = BUtils.getColor(getContext(), fundFlowData);
        crossLinePaint.setColor(color);
        canvas.drawText(fundFlowData1, rectF.right - w1 - padding, rectF.top + 2 * (rectConstantHeight / 3f) - padding, crossLinePaint);

        float w2 = crossLinePaint.measureText(stockData1);
        crossLinePaint.setColor(crossLineTimeTextColor);
        canvas.drawText(stockData1, rectF.right - w2 - padding, rectF.top + 3 * (rectConstantHeight / 3f) - padding, crossLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Always record the press point so a later long click starts the crosshair there.
            case MotionEvent.ACTION_DOWN: {
                moveX = event.getX();
                moveY = event.getY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Moves only steer the crosshair while it is shown. Otherwise the last press point
                // is kept.
                if (isCrossLineShown) {
                    moveX = event.getX();
                    moveY = event.getY();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending the gesture hides the crosshair and lets the parent intercept touches
                // again.
                isCrossLineShown = false;
                setNeedIntercept(true);
            }
            break;
        }

        postInvalidate();
        // Calling the View implementation keeps its long-click detection, which is what fires the
        // listener set in init.
        return super.onTouchEvent(event);
    }

    //父view是否需要拦截触摸事件
    private void setNeedIntercept(boolean needIntercept) {
        if (mIntercept != null) {
            mIntercept.setNeedIntercept(needIntercept);
        }
    }

    /**
     * 设置线的颜色
     */
    public void setColors(int leftColor, int rightColor) {
        // The paints change immediately, but nothing is redrawn until the next invalidate.
        this.leftColor = leftColor;
        this.rightColor = rightColor;

        leftPaint.setColor(this.leftColor);
        rightPaint.setColor(this.rightColor);
    }

    /**
     * 设置恒生指数折线数据
     */
    public void setStockLineList(List<FundFlowData> data) {
        // The incoming elements are copied into this view's own list.
        this.stockLineList.clear();
        this.stockLineList.addAll(data);

        double[] result = calculateMaxMin(this.stockLineList);
        // The sentinels mean no non-NaN price was found, so the previous range is kept.
        if (result[0] != -Double.MAX_VALUE) {
            this.rightMaxValue = result[0];
        }
        if (result[1] != Double.MAX_VALUE) {
            this.rightMinValue = result[1];
        }
        if (!isCoordinateValueFloat) {//坐标值不浮动时，右侧坐标右留白
            String price = QuoteUtils.getPrice(this.rightMaxValue, dec);
            // In non-floating mode, the right margin is widened to fit the formatted maximum price
            // plus 1 px.
            end = getPaddingEnd() + ((int) textPaint.measureText(price)) + 1;
        }

        postInvalidate();
    }

    /**
     * 设置净流向折线数据
     */
    public void setNetFundFlowLineList(List<FundFlowData> data) {
        this.netFundFlowLineList.clear();
        this.netFundFlowLineList.addAll(data);

        double[] result = calculateMaxMin(this.netFundFlowLineList);
        if (result[0] != -Double.MAX_VALUE) {
            this.leftMaxValue = result[0];
        }
        if (result[1] != Double.MAX_VALUE) {
            this.leftMinValue = result[1];
        }
        String price = NumberUtils.format2ChinaHKKeepZero(leftMaxValue, amountDec, true);
        //noinspection SuspiciousNameCombination
        start = !isCoordinateValueFloat ? getPaddingLeft() + ((int) textPaint.measureText(price)) + 1 : start;

        postInvalidate();
    }

    /**
     * 计算最大，最小点
     */
    private double[] calculateMaxMin(List<FundFlowData> data) {
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (FundFlowData datum : data) {
            if (!Double.isNaN(datum.price)) {
                max = Math.max(max, datum.price);
                min = Math.min(min, datum.price);
            }
        }

        // A flat series is widened by half its magnitude: all 10 gives 15 and 5, and all -10 gives
        // -5 and -15. All zeros stays at 0 and 0, which calculateXY then draws at mid-height.
        if (max == min) {
            double half = max / 2;
            max = max + Math.abs(half);
            min = min - Math.abs(half);
        }

        return new double[]{max, min};
    }

    //两点之间距离
    private float getLineWidth() {
        // Spacing comes from the longer list so both curves share x positions. For example, 600 px
        // with 31 points gives 20 px per step. Fewer than two points return the whole width, and
        // only index 0 is then used.
        int lineCount = Math.max(netFundFlowLineList.size(), stockLineList.size()) - 1;
        float totalWidth = width - start - end;
        return lineCount > 0 ? totalWidth / lineCount : totalWidth;
    }
}
