/*
 * Draws a candlestick chart layer onto a Canvas from a list of CandleLineBean bars, and handles
 * pinch zoom and horizontal drag by sliding a visible window over that list. The window is
 * drawCandleIndex (first visible bar) plus showCandleNums (slot count); draw, zoom, move and the
 * index setters share it under synchronized(this). After each zoom or move step, calculateData
 * refreshes YMax/YMin, which calculateY uses to map prices to pixels. draw paints bodies and
 * wicks, then high/low labels, then an optional a-b handicap area when an injected listener
 * exists.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.index.CalculateAbHandicap;
import com.cyvivio.app.main.market.chart.widget.index.OnKlineAbHandicapChangeListener;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.common.BUtils;
import com.velvono.common.KeyMark;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Relies on inherited fields YMin, YMax, paddingStart, paddingEnd, isShow and injectionObject, and
 * on the base class for plot sizes.
 */
public class CandleLine extends BaseViewContainer {
    /**
     * Fired from move(float, int) when a drag reveals earlier bars near the start of the data;
     * isScrollEnd blocks further calls until setScrollEnd(false).
     */
    public interface OnCandleLineScrollListener{
        void scrollEnd();
    }

    /**
     * One bar of the chart: open, close, high (heightPrice), low, volume, amount, the previous
     * close and a type passed to number formatting.
     */
    static public class CandleLineBean implements Serializable, KeyMark {
        private int index = -1;
        private float heightPrice = 0;
        private float lowPrice = 0;
        private float openPrice = 0;
        private float closePrice = 0;
        private float volume = 0;
        private float amount = 0;
        private long timeMills = 0;
        private String time;
        private float yesterdayPrice = 0;
        private int type = 0;
        private String colorString;
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public float getHeightPrice() {
            return heightPrice;
        }

        public void setHeightPrice(float heightPrice) {
            this.heightPrice = heightPrice;
        }

        public float getLowPrice() {
            return lowPrice;
        }

        public void setLowPrice(float lowPrice) {
            this.lowPrice = lowPrice;
        }

        public float getOpenPrice() {
            return openPrice;
        }

        public void setOpenPrice(float openPrice) {
            this.openPrice = openPrice;
        }

        public float getClosePrice() {
            return closePrice;
        }

        public void setClosePrice(float closePrice) {
            this.closePrice = closePrice;
        }

        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public long getTimeMills() {
            return timeMills;
        }

        public void setTimeMills(long timeMills) {
            this.timeMills = timeMills;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public float getYesterdayPrice() {
            return yesterdayPrice;
        }

        public void setYesterdayPrice(float yesterdayPrice) {
            this.yesterdayPrice = yesterdayPrice;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getColorString() {
            return colorString;
        }

        public void setColorString(String colorString) {
            this.colorString = colorString;
        }

        @Override
        public String toString() {
            return time;
        }

        /**
         * Builds a new SimpleDateFormat on each call, so no formatter is shared between calls; a
         * null or empty format falls back to a year-month-day pattern.
         */
        public String getTime(String format) {
            String pattern = TextUtils.isEmpty(format) ? "yyyy-MM-dd" : format;
            SimpleDateFormat sf = new SimpleDateFormat(pattern, Locale.CHINA);
            return sf.format(new Date(timeMills));
        }

        /**
         * Close above open gives the rising string and close below open gives the falling one; on
         * a flat bar the close is compared with yesterdayPrice, e.g. open 10, close 10, yesterday
         * 9.5 gives the rising string. The gray fallback is returned only when close equals both
         * open and yesterdayPrice.
         */
        public String getColorInString(){
            if(openPrice < closePrice){
                return "#ffff00";
            }else if(openPrice > closePrice){
                return "#0000ff";
            }else{
                if(closePrice > yesterdayPrice){
                    return "#ffff00";
                }else if(closePrice < yesterdayPrice){
                    return "#0000ff";
                }
            }
            return "#999999";
        }

        @Override
        public String getKey() {
            return time + "=" + timeMills;
        }

        /**
         * Folds a live tick into the current bar. Each NaN field on the symbol is skipped, so a
         * tick carrying only volume leaves the prices as they are. Example: high 10.2, price 10.5
         * gives high 10.5 and close 10.5.
         */
        public void update(Symbol symbol) {
            if(!Double.isNaN(symbol.price)) {
                heightPrice = Math.max(heightPrice, (float)symbol.price);
                lowPrice = Math.min(lowPrice, (float)symbol.price);
                closePrice = (float)symbol.price;
            }

            // Index markets take the symbol's amount as it is, while other markets add currVolume
            // times closePrice. The price block runs first, so that product uses the close from
            // this same tick, e.g. 100 × 10.5 adds 1050.
            if(!Double.isNaN(symbol.amount) && Stocks.isIndex(symbol.market)){
                amount = (float)symbol.amount;
            }

            if(!Double.isNaN(symbol.currVolume)) {
                volume += (float) symbol.currVolume;
                if(!Stocks.isIndex(symbol.market)){
                    amount += symbol.currVolume * closePrice;
                }
            }
        }

        /**
         * Starts a new bar from a tick: all four prices take the tick price, or the fallback price
         * when the tick price is NaN. Volume and amount are added to rather than reset, so
         * whatever the bean already held is kept. Example: currVolume 200, NaN price, fallback 5
         * gives OHLC 5 and, for a non-index market, amount plus 1000.
         */
        public void updateForAddition(Symbol symbol, float yesterdayPrice,
                                         float price, int type){
            // Stays 0 when currVolume is NaN, so the amount additions below then add nothing.
            double tempCurrVolume = 0;
            if(!Double.isNaN(symbol.currVolume)) {
                volume += (float) symbol.currVolume;
                tempCurrVolume = symbol.currVolume;
            }

            if(Stocks.isIndex(symbol.market) && !Double.isNaN(symbol.amount)){
                amount = (float)symbol.amount;
            }

            if(!Double.isNaN(symbol.price)){
                heightPrice = (float)symbol.price;
                lowPrice = (float)symbol.price;
                openPrice = (float)symbol.price;
                closePrice = (float)symbol.price;
                if(!Stocks.isIndex(symbol.market)){
                    amount += (float) (tempCurrVolume * symbol.price);
                }
            }else{
                heightPrice = price;
                lowPrice = price;
                openPrice = price;
                closePrice = price;
                if(!Stocks.isIndex(symbol.market)){
                    amount += (float) tempCurrVolume * closePrice;
                }
            }

            this.time = symbol.time;
            this.yesterdayPrice = yesterdayPrice;
            this.type = type;

        }

        /**
         * Seeds a flat bar at the given bar's close and copies its type; volume, amount and time
         * are left as they are, and a null argument changes nothing.
         */
        public void copy(CandleLineBean bean) {
            if(bean == null){
                return;
            }
            heightPrice = lowPrice = closePrice = openPrice = bean.getClosePrice();
            type = bean.getType();

        }

        /**
         * Fields appear in the order open, close, high, low, previous close, then volume and
         * amount in parentheses.
         */
        public String getShowString(){
            return "[" + time + ", " + getValue(openPrice) + ", " + getValue(closePrice) + ", "
                    + getValue(heightPrice) + ", " + getValue(lowPrice) + ", "
                    + getValue(yesterdayPrice) + " (" + getValue(volume) + ", " + getValue(amount) + ")]";
        }

        /**
         * NaN prints as a dash; other values go through NumberUtils.format with type as its second
         * argument.
         */
        private String getValue(double value){
            if(Double.isNaN(value)){
                return "-";
            }
            return NumberUtils.format(value, type, true);
        }
    }

    /**
     * Bars ordered left to right and addressed by drawCandleIndex plus slot position; setDataList
     * replaces it only with a non-empty list.
     */
    protected List<? extends CandleLineBean> dataList = new ArrayList<>();
    private Paint candlePaint = null;
    private Paint textPaint;
    /**
     * Slot count across the plot width. It must be above zero when drawCandle runs, because
     * candleWidth is the width divided by it.
     */
    private int showCandleNums = 0;
    /**
     * Lower bound that zoomIn clamps the slot count to.
     */
    private int minCandleNums = 1;
    /**
     * Upper bound for zoomOut, and also used by move(float, int) as the data-size threshold for
     * firing scrollEnd.
     */
    private int defaultShowCandleNums = 0;
    /**
     * Index in dataList of the leftmost drawn bar.
     */
    private int drawCandleIndex = 0;
    /**
     * Data index under the pinch center, captured when the second finger goes down.
     */
    private int zoomCandleIndex = 0;
    private int upColor = Color.parseColor("#ff322e");
    private int downColor = Color.parseColor("#2eff2e");
    private int evenColor = Color.parseColor("#656565");
    /**
     * Finger spacing at the last applied zoom step; it is compared with each move to measure the
     * pinch.
     */
    private float distance = 0;
    private boolean isZooming = false;
    /**
     * Recomputed for each bar inside drawCandle, so calculateX, getSpaceWhileDrawing, the a-b area
     * and getPxWidth see 0 before the first draw.
     */
    private float candleWidth = 0;
    /**
     * Cleared at the start of each draw so the max and min labels are each drawn once per frame,
     * even when several bars tie.
     */
    private boolean alreadyShowMax = false;
    private boolean alreadyShowMin = false;
    /**
     * When bodies are not forced to FILL, rising and flat bodies are drawn as outlines while this
     * is true.
     */
    private boolean isRedStroke = true;
    private OnCandleLineScrollListener scrollListener;
    private boolean isScrollEnd;
    /**
     * When true, bodies are drawn with FILL and that style stays on candlePaint, so wicks and
     * later bars use it too.
     */
    private boolean isCandleLineFill = false;

    /* ---- a-b handicap start ---- */
    private Paint abPaint;
    private Paint abDashPaint;
    /**
     * Works out the first bar of the a-b area and that area's max and min prices for
     * drawAbHandicapArea.
     */
    private final CalculateAbHandicap cab = new CalculateAbHandicap();
    /**
     * Lazily created translucent fill for the a-b area.
     */
    private Paint createAbPaint() {
        if (abPaint == null) {
            abPaint = new Paint();
            abPaint.setAntiAlias(true);
            abPaint.setStrokeWidth(1.0f);
            abPaint.setColor(Color.parseColor("#4CCEE9FF"));
            abPaint.setStyle(Paint.Style.FILL);
        }
        return abPaint;
    }
    /**
     * Lazily created dashed outline, drawn over the same rectangle as the fill.
     */
    private Paint createAbDashPaint() {
        if (abDashPaint == null) {
            abDashPaint = new Paint();
            abDashPaint.setAntiAlias(true);
            abDashPaint.setStrokeWidth(1.0f);
            abDashPaint.setColor(Color.parseColor("#0450FF"));
            abDashPaint.setStyle(Paint.Style.STROKE);
            PathEffect effects1 = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
            abDashPaint.setPathEffect(effects1);
        }
        return abDashPaint;
    }
    /* ---- a-b handicap end ---- */

    private final DelayInterval mInterval = new DelayInterval(1500);

    /**
     * Color of the high/low labels; it is reapplied to textPaint every time a label is drawn.
     */
    private int maxMinColor = Color.parseColor("#666666");

    public CandleLine(){
        super();
        initPaint();
    }
    /**
     * Starts with a fixed price range and passes true to setCalculateDataExtremum before creating
     * the paints.
     */
    public CandleLine(float YMin, float YMax) {
        super();
        this.YMin = YMin;
        this.YMax = YMax;
        setCalculateDataExtremum(true);
        initPaint();
    }

    /**
     * candlePaint starts as a 1.5 px stroke, and drawCandle sets its color and width per bar;
     * textPaint draws the high/low labels at 10 sp.
     */
    private void initPaint() {
        candlePaint = new Paint();
        candlePaint.setAntiAlias(true);
        candlePaint.setStrokeWidth(1.5f);
        candlePaint.setColor(Color.BLACK);
        candlePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1.5f);
        textPaint.setColor(maxMinColor);
        textPaint.setTextSize(UIUtils.sp2px(BUtils.getApp(), 10));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (isShow) {
                alreadyShowMax = false;
                alreadyShowMin = false;
                checkParameter();
                synchronized (this) {
                    int dataSize = dataList.size();
                    for (int i = 0; i < showCandleNums && i < dataSize; i++) {
                        if (i + drawCandleIndex >= dataSize) {
                            break;
                        }
                        CandleLineBean bean = dataList.get(i + drawCandleIndex);
                        drawCandle(bean, i, canvas);
                    }
                    for (int i = 0; i < showCandleNums && i < dataSize; i++) {
                        if (i + drawCandleIndex >= dataSize) {
                            break;
                        }
                        CandleLineBean bean = dataList.get(i + drawCandleIndex);
                        drawHighLowPrice(bean, i, canvas);
                    }
                   // Drawn after the candles and still inside the lock, so the a-b area and the
                   // coordinate callback see the same window as the bars.
                   drawAbHandicapArea(canvas, drawCandleIndex, showCandleNums);
                   notifyCoordinateChange(canvas, drawCandleIndex, showCandleNums);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the rest of that frame is skipped instead of being
            // rethrown.
            LogUtils.ERROR.e(getClass().getSimpleName(), "K线绘制异常>>" + e.toString(), e);
        }
    }

    /**
     * Bars whose four prices are all zero are treated as empty and skipped. Prices are mapped
     * through calculateY, and the body spans the larger and smaller of open and close.
     */
    private void drawCandle(CandleLineBean bean, int pos, Canvas canvas) {

        if(bean.closePrice == 0 && bean.openPrice == 0 && bean.heightPrice == 0 && bean.lowPrice == 0){
            return;
        }

        float topPrice = 0;
        float bottomPrice = 0;
        float openPrice = 0;
        float closePrice = 0;
        float high = bean.heightPrice;
        float low = bean.lowPrice;
        topPrice = Math.max(bean.closePrice, bean.openPrice);
        bottomPrice = Math.min(bean.closePrice, bean.openPrice);
        openPrice = bean.openPrice;
        closePrice = bean.closePrice;

        float highY;
        float lowY;
        float topY;
        float bottomY;

        highY = calculateY(high);
        lowY = calculateY(low);
        topY = calculateY(topPrice);
        bottomY = calculateY(bottomPrice);
        // Depends on showCandleNums being set; this value feeds calculateX and getPxWidth.
        candleWidth = getNewCoordinateWidth() / showCandleNums;
        // Same direction rule as getColorInString, except that a bar flat against both open and
        // yesterdayPrice uses upColor.
        if(openPrice < closePrice){
            candlePaint.setColor(upColor);
        }else if(openPrice > closePrice){
            candlePaint.setColor(downColor);
        }else{
            if(closePrice > bean.yesterdayPrice){
                candlePaint.setColor(upColor);
            }else if(closePrice < bean.yesterdayPrice){
                candlePaint.setColor(downColor);
            }else{
                candlePaint.setColor(upColor);
            }
        }

        // Stroke width scales with candle width, so narrow bars get thin lines.
        candlePaint.setStrokeWidth(ChartUtils.getStrokeWidthScale(candleWidth));

        //绘制K线实体线柱
        float startX1 = paddingStart + candleWidth * pos + getSpaceWhileDrawing();
        // Each body is inset by getSpaceWhileDrawing on both sides to leave a gap between
        // neighbors.
        float endX1 = paddingStart + candleWidth * pos + candleWidth - getSpaceWhileDrawing();
        // Bodies no taller than 1 px become a horizontal line at topY; the 0.5 offsets round the
        // rectangle edges to the nearest pixel.
        if (topY != bottomY && Math.abs(topY - bottomY) > 1) {
            Rect rect = new Rect();
            rect.set((int) startX1,
                    (int) (topY + 0.5f),
                    (int) endX1,
                    (int) (bottomY + 0.5f));
            if (isCandleLineFill) {
                candlePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, candlePaint);
            } else {
                // The outline style is set only for this rectangle and the previous style is
                // restored; falling bodies use whatever style setFill left on the paint.
                if (openPrice <= closePrice && isRedStroke) {
                    Paint.Style backupStyle = candlePaint.getStyle();
                    candlePaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(rect, candlePaint);
                    candlePaint.setStyle(backupStyle);
                } else {
                    canvas.drawRect(rect, candlePaint);
                }
            }
        } else {
            canvas.drawLine(startX1, topY, endX1, topY, candlePaint);
        }

        //绘制上下影线
        float startX = calculateX(pos);
        if (needDrawMaxMinLine()) {
            canvas.drawLine(startX, highY, startX, topY, candlePaint);
            canvas.drawLine(startX, bottomY, startX, lowY, candlePaint);
        }

    }

    /**
     * Labels a bar only when its high or low, formatted at getDec precision, matches the chart's
     * max or min formatted the same way. The first matching bar from the left wins. Bars in the
     * right half get the label on their left: with 60 slots, slot 31 goes left and slot 30 goes
     * right.
     */
    private void drawHighLowPrice(CandleLineBean bean, int pos, Canvas canvas) {
        float startX = calculateX(pos);
        // Same mapping as calculateY, written out inline.
        float highY = (1 - (bean.heightPrice - YMin) / (YMax - YMin)) * getRealCoordinateHeight();
        float lowY = (1 - (bean.lowPrice - YMin) / (YMax - YMin)) * getRealCoordinateHeight();
        boolean isLeftAxis;
        if (pos > showCandleNums / 2) {
            isLeftAxis = true;
        } else {
            isLeftAxis = false;
        }
        String heightPrice = NumberUtils.format(bean.heightPrice, getDec(), true);
        String lowPrice = NumberUtils.format(bean.lowPrice, getDec(), true);
        String maxValue = NumberUtils.format(getMaxDataValue(), getDec(), true);
        String minValue = NumberUtils.format(getMinDataValue(), getDec(), true);
        if (heightPrice.equals(maxValue) && !alreadyShowMax) {
            drawHighLowPrice(canvas, heightPrice, isLeftAxis, startX, highY);
            alreadyShowMax = true;
        }
        if (lowPrice.equals(minValue) && !alreadyShowMin) {
            drawHighLowPrice(canvas, lowPrice, isLeftAxis, startX, lowY);
            alreadyShowMin = true;
        }
    }

    /**
     * Runs only when the injected object supplies a listener. startIndex is the slot where the
     * area's first bar falls, or 0 once that bar has scrolled off the left. Example: firstIndex
     * 80, drawIndex 50, 40 slots gives slot 30, so the area is drawn from that slot to the plot's
     * right edge.
     */
    protected void drawAbHandicapArea(Canvas canvas, int drawIndex, int showNums) {
        final OnKlineAbHandicapChangeListener listener = injectionObject != null ? injectionObject.getOnKlineAbHandicapChangeListener() : null;
        if (listener != null) {
            int days = listener.onGettingDays();
            int firstIndex = cab.calculateFirstIndex(days, dataList);
            int dataSize = dataList.size();
            int startIndex = drawIndex >= firstIndex ? 0 : firstIndex - drawIndex;
            LogUtils.DEBUG.d("CandleLine", "firstIndex="+firstIndex + ", position="+startIndex
                    + ", drawIndex=" + drawIndex+", showCandleNums="+showNums
                    +" dataSize="+dataSize);

            // When the first bar lies to the right of the window, e.g. drawIndex 30 giving slot 50
            // of 40, only onSelectedAreaChanged(false, 0, 0) is sent.
            if (firstIndex != -1 && startIndex >= 0 && startIndex < showNums) {
                // 区域左侧可见
                float maxPrice = cab.getMaxPrice();
                float minPrice = cab.getMinPrice();
                float topY = calculateY(maxPrice);
                float bottomY = calculateY(minPrice);

                // Starts half a candle left of the slot center, i.e. at the slot's left edge (less
                // the quarter-stroke shift in calculateX).
                float leftX = calculateX(startIndex) - candleWidth / 2f;
                float rightX = getRealCoordinateWidth() + getPaddingStart();
                canvas.drawRect(leftX, topY, rightX, bottomY, createAbPaint());
                canvas.drawRect(leftX, topY, rightX, bottomY, createAbDashPaint());
                // Reports the rectangle's pixel height and top so the listener can position its
                // own views.
                listener.onHeightChanged((int) (bottomY - topY), (int) topY);
                listener.onSelectedAreaChanged(true, maxPrice, minPrice);

                    // Read only for the debug log below.
                    CandleLineBean firstBean = dataList.get(firstIndex);
                    LogUtils.DEBUG.d("CandleLine", "区域左侧可见! 最左边界时间：" + firstBean.getTime(null)
                            +"，最大值：" + maxPrice+ ", 最小值：" + minPrice
                            +", topY=" + topY+", bottomY=" + bottomY
                            +", leftX=" + leftX + ", rightX=" + rightX
                    );
            } else if (firstIndex != -1 && startIndex >= showNums) {
                // 区域已经满屏了
               listener.onSelectedAreaChanged(false, 0, 0);
                int offsetIndex = startIndex - showNums;
                // This offset is computed only for logging.
                float distance = offsetIndex * candleWidth + getSpaceWhileDrawing();
                LogUtils.DEBUG.d("CandleLine", "已经满屏了，区域左侧不可见! 偏移数："+offsetIndex+", 偏移距离："+distance);
            }

        }
    }

    /**
     * Linear map with YMax at 0 and YMin at the plot height: YMin 10, YMax 20, height 200 and
     * value 15 give 100.
     */
    private float calculateY(float value){
        return (1 - (value - YMin) / (YMax - YMin)) * getRealCoordinateHeight();
    }

    /**
     * Slot center shifted left by a quarter of the current stroke width; it depends on candleWidth
     * from the latest drawCandle.
     */
    private float calculateX(int pos) {
        return paddingStart + candleWidth * pos + candleWidth / 2 - candlePaint.getStrokeWidth() / 4;
    }

    /**
     * Returns true here; an override returning false drops the wicks.
     */
    protected boolean needDrawMaxMinLine(){
        return true;
    }

    /**
     * 获取左右两平分的间隔空间 绘制的时候使用
     *
     * @return 返回宽度
     */
    protected float getSpaceWhileDrawing() {
        // Gap on each side of a body: width 14 gives 2 px, while width 7 gives the 1.5 px minimum.
        return Math.max(candleWidth / 7, 1.5f);
    }


    /**
     * Draws a 30 px leader from the bar center, then the text beyond it, lowered by half the
     * ascent so it sits roughly centered on the line. On the left side, the text is shifted by its
     * own width so it ends where the leader starts.
     */
    private void drawHighLowPrice(Canvas canvas, String msg, boolean isLeftAxis, float startX, float highY) {
        //画最大值和最小值
        float textLength = textPaint.measureText(msg);
        Paint.FontMetrics fm = new Paint.FontMetrics();
        textPaint.getFontMetrics(fm);
        textPaint.setColor(maxMinColor);

        float ascent = Math.abs(fm.ascent);
        if (isLeftAxis) {
            float right = startX - 30.0f;
            canvas.drawLine(right, highY, startX, highY, textPaint);
            canvas.drawText(msg, right - textLength, highY + ascent / 2, textPaint);
        } else {
            float left = startX + 30.0f;
            canvas.drawLine(left, highY, startX, highY, textPaint);
            canvas.drawText(msg, left, highY + ascent / 2, textPaint);
        }
    }


    /**
     * Changes the style used by falling bodies and by the wicks; the fill flag and the red-stroke
     * flag can override it per body.
     */
    public void setFill(boolean isFill) {
        if (isFill) {
            candlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            candlePaint.setStyle(Paint.Style.STROKE);
        }
    }

    public void setRedStroke(boolean isRedStroke) {
        this.isRedStroke = isRedStroke;
    }

    public void setCandleLineFill(boolean candleLineFill) {
        this.isCandleLineFill = candleLineFill;
    }

    /**
     * Parameters are ordered up, even, down, which differs from the field order.
     */
    public void setColor(int upColor, int evenColor, int downColor) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.evenColor = evenColor;
    }

    @Override
    public void zoom(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                zoomCandleIndex = getZoomCenterCandleIndex(event);

                distance = spacing(event);
                break;
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float newDistance = spacing(event);
                    float tempDistance = newDistance - distance;
                    if (Math.abs(tempDistance) >= 10) {
                        int scale = Math.max((int) Math.abs(tempDistance) / 10, 1);
                        distance = spacing(event);
                        if (tempDistance < 0) {
                            zoomOut(scale);
                        } else {
                            zoomIn(scale);
                        }
                        calculateData();
                    }
                }

                break;
        }
    }

    /**
     * Maps both finger x positions to slots and takes their midpoint: width 600, 60 slots, fingers
     * at 100 and 300 give slots 10 and 30, so drawCandleIndex plus 20. Raw x is used without
     * subtracting paddingStart.
     */
    private int getZoomCenterCandleIndex(MotionEvent event) {
        float leftScreen = Math.min(event.getX(0), event.getX(1));
        float rightScreen = Math.max(event.getX(0), event.getX(1));
        int leftIndex = (int) (leftScreen * showCandleNums / getNewCoordinateWidth());
        int rightIndex = (int) (rightScreen * showCandleNums / getNewCoordinateWidth());
        int centerIndex = (rightIndex - leftIndex) / 2 + leftIndex;
        return drawCandleIndex + centerIndex;
    }

    @Override
    public void calculateData() {
        if (mZoomAndMoveCalculateInterface != null) {
            float[] extremum = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawCandleIndex,showCandleNums);
            if(extremum != null && extremum.length >= 2){
                YMax = extremum[0];
                YMin = extremum[1];
            }
        } else {
            int dataSize = dataList.size();
            if (dataSize > drawCandleIndex) {
                List<String> valueList = ChartUtils.getYLeftValues(dataList, drawCandleIndex, showCandleNums, getCoordinates().getLatitudeNums(), getDec());
                if (!valueList.isEmpty()) {
                    YMax = NumberUtils.toFloat(valueList.get(0));
                    YMin = NumberUtils.toFloat(valueList.get(valueList.size() - 1));
                }
            }
        }
    }

    @Override
    public void zoomIn(int pointCount) {
        synchronized (this) {
            if (showCandleNums > minCandleNums) {
                showCandleNums -= scaleShowNumber(pointCount);
                drawCandleIndex += scaleDrawIndex(pointCount);
                if (showCandleNums + drawCandleIndex < zoomCandleIndex) {
                    drawCandleIndex += scaleShowNumber(pointCount);
                }
                showCandleNums = Math.max(showCandleNums, minCandleNums);
                drawCandleIndex = drawCandleIndex >= zoomCandleIndex ? zoomCandleIndex - 3 : drawCandleIndex;
                drawCandleIndex = Math.max(drawCandleIndex, 0);
            } else {
                showCandleNums = minCandleNums;
            }
        }
    }
    @Override
    public void zoomOut(int pointCount) {
        synchronized (this) {
            if (showCandleNums < defaultShowCandleNums) {
                showCandleNums += scaleShowNumber(pointCount);
                drawCandleIndex -= scaleDrawIndex(pointCount);
                showCandleNums = Math.min(showCandleNums, defaultShowCandleNums);
                drawCandleIndex = Math.min(drawCandleIndex, dataList.size() - defaultShowCandleNums - 1);
                drawCandleIndex = Math.max(drawCandleIndex, 0);
            } else {
                showCandleNums = defaultShowCandleNums;
            }
        }
    }

    /**
     * 计算两指之间的距离
     *
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * x of the last applied drag step; differences are measured from here.
     */
    private final PointF moveDownPointF = new PointF();

    @Override
    public void move(MotionEvent event) {
        if (isZooming) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveDownPointF.x = event.getX();
                moveDownPointF.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float changePosition = moveDownPointF.x - event.getX();
                // Each 10 px of drag moves one candle, with a minimum of one. A drag under 5 px is
                // ignored and keeps the baseline, so small motions add up.
                int scale = Math.max((int) Math.abs(changePosition) / 10, 1);
                if (Math.abs(changePosition) >= 5) {
                    move(changePosition, scale);
                    calculateData();
                    moveDownPointF.x = event.getX();
                    moveDownPointF.y = event.getY();
                }
                break;
        }
    }

    public void setOnCandleLineScrollListener(OnCandleLineScrollListener listener){
        this.scrollListener = listener;
    }

    public void setScrollEnd(boolean isScrollEnd) {
        this.isScrollEnd = isScrollEnd;
    }

    @Override
    public void move(float distance,int move) {
        synchronized (this) {
            if(!isScrollEnd && scrollListener != null && distance < 0
                    && drawCandleIndex <= 10 && dataList.size() >= defaultShowCandleNums
                    && mInterval.beyond()){
                scrollListener.scrollEnd();
                isScrollEnd = true;
            }

            final OnKlineAbHandicapChangeListener listener = injectionObject != null ? injectionObject.getOnKlineAbHandicapChangeListener() : null;
            if (listener != null) {
                listener.getMoveStateObject().doUpdateMovement(distance, paddingEnd, drawCandleIndex, showCandleNums, dataList.size(), this, (state, msg)->{
                    // state 0: the area edge is not visible, keep scrolling the candles
                    if (state == 0) {
                        doMoving(distance, move);
                    } else {
                        listener.onMarginChanged(-(int)distance);
                    }
                });
            } else {
                doMoving(distance, move);
            }
        }
    }

    /**
     * A positive distance shows later bars, capped so the start stays at or below size minus shown
     * plus getMarginRightScale: 100 bars, 60 shown and scale 5 allow a start of 45. A negative
     * distance shows earlier bars, floored at 0.
     */
    private void doMoving(float distance, int move) {
        int max = dataList != null ? dataList.size() : 0;
        if(distance > 0){
            drawCandleIndex = Math.min(drawCandleIndex + move, max - showCandleNums + getMarginRightScale());
            drawCandleIndex = Math.max(drawCandleIndex, 0);
        }else if(distance < 0){
            drawCandleIndex = Math.max(drawCandleIndex - move, 0);
        }
    }

    public int getShowCandleNums() {
        return showCandleNums;
    }

    @Override
    public void setShowPointNumber(int showCandleNums) {
        this.showCandleNums = showCandleNums;
    }

    @Override
    public void setDefaultShowPointNumbers(int showCandleNums) {
        this.defaultShowCandleNums = showCandleNums;
        this.showCandleNums = showCandleNums;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowCandleNums;
    }

    @Override
    public void setMinPointNumbers(int minCandleNums) {
        this.minCandleNums = minCandleNums;
    }

    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    public void setEvenColor(int evenColor) {
        this.evenColor = evenColor;
    }

    public void setDownColor(int downColor) {
        this.downColor = downColor;
    }

    /**
     * Returns the held list itself, so changes made through it reach the drawing directly.
     */
    public synchronized List<? extends CandleLineBean> getDataList() {
        return dataList;
    }

    public int getDataSize(){
        return dataList.size();
    }

    /**
     * Null or empty input is ignored and the previous bars stay drawn.
     */
    public synchronized void setDataList(List<? extends CandleLineBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            this.dataList = dataList;
        }
    }

    public int getDrawCandleIndex() {
        synchronized (this) {
            return drawCandleIndex;
        }
    }

    @Override
    public int getDrawPointIndex() {
        synchronized (this) {
            return drawCandleIndex;
        }
    }

    public int getZoomCandleIndex() {
        return zoomCandleIndex;
    }

    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        synchronized (this) {
            this.drawCandleIndex = drawPointIndex;
        }
    }

    @Override
    public float getPxWidth() {
        return candleWidth;
    }

    /**
     * A 5 px on, 5 px off dash applied to candlePaint, so it affects both bodies and wicks.
     */
    public void setDashPathEffect(boolean isDash){
        if(isDash){
            PathEffect effects = new DashPathEffect(new float[]{5,5}, 0);
            candlePaint.setPathEffect(effects);
        }else{
            candlePaint.setPathEffect(null);
        }

    }

    public void setMaxMinColor(int maxMinColor) {
        this.maxMinColor = maxMinColor;
    }
}
