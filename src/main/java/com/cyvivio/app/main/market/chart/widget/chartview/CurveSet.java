/*
 * Holds one indicator's lines as child containers and keeps them on one shared window and Y range.
 * setIndexData turns each IndexCellBean into a Histogram, IconLine, TextLine or BrokenLine through
 * createChild. It skips cells that cannot be drawn and records the longest series in dataSize.
 * Touch handling (move, zoom) changes drawPointIndex and showPointNums, and calculateData
 * refreshes YMax/YMin for that window. syncChildren pushes the range and window to every child
 * before each draw. Subclasses adjust children per skill through the handle* hooks and
 * getBitmapResource.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.widget.InjectionObject;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个指标的全部线：按 IndexResult 每条线的类型（LType）建立折线、柱子、图标或文字，
 * 所有子线共用一个显示窗口（起点与点数）和一个 Y 轴范围。
 */
public class CurveSet extends BaseViewContainer {
    /**
     * Fallback colors, used when the theme attribute is missing or unreadable. EVEN_COLOR also
     * colors unchanged bars and unparsable colors.
     */
    private static final int UP_COLOR = 0xFFFF322E;
    private static final int DOWN_COLOR = 0xFF2EFF2E;
    private static final int EVEN_COLOR = 0xFF656565;

    /**
     * drawPointIndex is the first visible point and showPointNums is how many points are shown.
     * zoomIn never goes below minPointNums, and zoomOut never goes above defaultShowPointNums.
     */
    private int drawPointIndex = 0;
    private int showPointNums = 2;
    private int minPointNums = 2;
    private int defaultShowPointNums = 0;
    /**
     * Length of the longest values1 among the children actually built. It bounds forward moves.
     */
    private int dataSize = 0;

    /**
     * Set while two fingers pinch, so single-finger moves are ignored until ACTION_UP.
     */
    private boolean isZooming = false;
    private float distance = 0;
    /**
     * Anchor of the last applied move. It is reset after each step, so a drag applies in
     * increments.
     */
    private final PointF moveDownPointF = new PointF();

    /**
     * 按线建立子元素；先前的子元素全部清除。
     */
    public void setIndexData(IndexResult indexResult, String skillId) {
        // Every call starts from scratch: children and dataSize are cleared even when the new
        // result is null.
        removeAll();
        dataSize = 0;
        if (indexResult == null || indexResult.lines == null) {
            return;
        }
        for (IndexCellBean cell : indexResult.lines) {
            // Cells without their own skill id take skillId.
            if (cell.skill == null) {
                cell.skill = skillId;
            }
            BaseViewContainer child = createChild(cell, skillId);
            if (child == null) {
                continue;
            }
            if (cell.values1 != null) {
                // Only drawn cells count. Lines of 120 and 100 values give dataSize 120.
                dataSize = Math.max(dataSize, cell.values1.length);
            }
            child.setCoordinate(coordinates);
            child.setInjectionObject(injectionObject);
            child.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            child.setCoordinateHeight(coordinateHeight);
            child.setCoordinateWidth(coordinateWidth);
            // Children are told not to compute their own extremes. syncChildren gives them this
            // set's YMax/YMin instead, so all lines share one scale.
            child.setCalculateDataExtremum(false);
            child.setShow(true);
            child.setDec(getDec());
            addChildren(child);
        }
        // New children get the current window and range at once, before any draw.
        syncChildren();
    }

    private BaseViewContainer createChild(IndexCellBean cell, String skillId) {
        // A cell with no values, or one marked not to draw, yields no child, and setIndexData
        // skips it.
        if (cell.values1 == null || cell.doNotDrawLine()) {
            return null;
        }
        if (cell.isStickLine()) {
            Histogram histogram = new Histogram();
            // Volume bars are always filled. A volume bar not marked fill also gets the red
            // stroke.
            histogram.setFill(cell.isStickLineFill() || cell.isStickLineVol());
            histogram.setRedStroke(cell.isStickLineVol() && !cell.isStickLineFill());
            histogram.setSpaceMultiple(cell.isStickLineHasSpace() ? 7 : 1000);
            List<Histogram.HistogramBean> beans = new ArrayList<>(cell.values1.length);
            int up = themeColor(R.attr.up_color, UP_COLOR);
            int down = themeColor(R.attr.down_color, DOWN_COLOR);
            for (int i = 0; i < cell.values1.length; i++) {
                float top = toFloat(cell.values1[i]);
                // values2 is optional per index. A missing or short values2 gives bottom 0, and
                // invalid values become 0 through toFloat.
                float bottom = cell.values2 != null && i < cell.values2.length ? toFloat(cell.values2[i]) : 0f;
                double isUp;
                // Volume example: values1 5000 with values2 -1 gives isUp -1, a down-colored bar
                // from 0 to 5000. For other bars, Double.compare of top and bottom sets the
                // direction. For example, 12.3 over 11.8 gives 1 (up), and equal values give 0
                // (EVEN_COLOR).
                if (cell.isStickLineVol()) {
                    // 成交量柱：values2 为涨跌方向，柱子从 0 画起
                    isUp = bottom;
                    bottom = 0f;
                } else {
                    isUp = Double.compare(top, bottom);
                }
                int color = isUp > 0 ? up : (isUp < 0 ? down : EVEN_COLOR);
                // A solid stick line with its own LColor uses that color in place of the direction
                // color. Volume bars always keep the direction color.
                if (!cell.isStickLineVol() && !TextUtils.isEmpty(cell.LColor) && cell.isSolidStickLine()) {
                    color = parseColor(cell.LColor);
                }
                beans.add(new Histogram.HistogramBean(isUp, color, top, bottom));
            }
            histogram.setDataList(beans);
            histogram.setStrokeWidth(cell.getThick());
            handleHistogramMessage(cell, histogram, skillId);
            return histogram;
        } else if (cell.isIcon() || cell.isDrawPoint()) {
            IconLine iconLine = new IconLine();
            iconLine.setDataList(toStrings(cell.values1));
            iconLine.setLineColor(parseColor(cell.LColor));
            iconLine.setDrawUp(cell.isDrawUp());
            int res = getBitmapResource(iconLine, cell, skillId);
            // -1 from getBitmapResource means the icon line is drawn without a bitmap.
            if (res != -1) {
                try {
                    iconLine.setBitmap(BitmapFactory.decodeResource(BUtils.getApp().getResources(), res));
                } catch (Exception e) {
                    LogUtils.DEBUG.e("CurveSet", "加载指标图标失败：" + skillId, e);
                }
            }
            handleIconLineMessage(cell, iconLine, skillId);
            return iconLine;
        } else if (cell.isText()) {
            TextLine textLine = new TextLine();
            textLine.setDataList(toStrings(cell.values1));
            textLine.setLineColor(parseColor(cell.LColor));
            // A text line shows one text: the first non-empty entry of valueTexts, or an empty
            // string.
            textLine.setTextValue(firstText(cell.valueTexts));
            return textLine;
        } else if (cell.isLine()) {
            BrokenLine brokenLine = new BrokenLine();
            brokenLine.setFill(false);
            brokenLine.setLineColor(parseColor(cell.LColor));
            brokenLine.setLineStrokeWidth(cell.getThick());
            brokenLine.setDataList(toStrings(cell.values1));
            handleBrokenLineMessage(cell, brokenLine, skillId);
            return brokenLine;
        }
        // A cell type that matches no branch draws nothing.
        return null;
    }

    /**
     * The hooks run after a child is built and before it is added. They are empty here so
     * subclasses can tune children per skill.
     */
    protected void handleBrokenLineMessage(IndexCellBean cell, BrokenLine brokenLine, String skillId) {
    }

    protected void handleHistogramMessage(IndexCellBean cell, Histogram histogram, String skillId) {
    }

    protected void handleIconLineMessage(IndexCellBean cell, IconLine iconLine, String skillId) {
    }

    /**
     * 图标线的图片资源，-1 表示不画图片。默认按方向取上涨或下跌箭头。
     */
    protected int getBitmapResource(IconLine iconLine, IndexCellBean cell, String skillId) {
        // The arrow follows isDrawUp. Subclasses may return other resources, or -1 for no bitmap.
        return cell.isDrawUp() ? R.mipmap.icon_red_up : R.mipmap.icon_green_down;
    }

    /**
     * 转成各子线使用的字符串数据，无效值转为 "0.0"。
     */
    public List<String> transferDouble(double[] values) {
        if (values == null) {
            return new ArrayList<>(0);
        }
        List<String> list = new ArrayList<>(values.length);
        for (double value : values) {
            // The ternary promotes the int 0 to double, so invalid entries print as "0.0", not
            // "0".
            list.add(String.valueOf(isInvalid(value) ? 0 : value));
        }
        return list;
    }

    /**
     * values must be non-null. createChild only passes values1 after checking it.
     */
    private List<String> toStrings(double[] values) {
        List<String> list = new ArrayList<>(values.length);
        for (double value : values) {
            // 无效值留空，子线不画该点
            list.add(isInvalid(value) ? "" : String.valueOf(value));
        }
        return list;
    }

    private static boolean isInvalid(double value) {
        // NaN, or anything at or beyond ±INVALID_VALUE, counts as missing.
        return Double.isNaN(value) || value >= IndexCellBean.INVALID_VALUE || value <= -IndexCellBean.INVALID_VALUE;
    }

    private static float toFloat(double value) {
        return isInvalid(value) ? 0f : (float) value;
    }

    private static String firstText(String[] texts) {
        if (texts != null) {
            for (String text : texts) {
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
            }
        }
        return "";
    }

    /**
     * 颜色可为 "#RRGGBB" 或 "0xRRGGBB"，解析失败时用灰色。
     */
    static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return EVEN_COLOR;
        }
        try {
            String c = color.trim();
            // 0x prefixes are rewritten, so "0x3366CC" becomes "#3366CC". Color.parseColor throws
            // on anything it does not know, and the catch turns that into EVEN_COLOR.
            if (c.startsWith("0x") || c.startsWith("0X")) {
                c = "#" + c.substring(2);
            }
            return Color.parseColor(c);
        } catch (Exception e) {
            return EVEN_COLOR;
        }
    }

    private static int themeColor(int attr, int defaultColor) {
        try {
            int color = BUtils.getColorByAttr(BUtils.getApp(), attr);
            // An attribute resolving to 0 counts as missing, and the fallback is used.
            return color != 0 ? color : defaultColor;
        } catch (Exception e) {
            return defaultColor;
        }
    }

    private void syncChildren() {
        // Only BaseViewContainer children take a start index; every child gets the range and the
        // point count.
        for (ViewContainer child : getChildrenList()) {
            child.setYMax(YMax);
            child.setYMin(YMin);
            child.setShowPointNumber(showPointNums);
            if (child instanceof BaseViewContainer) {
                ((BaseViewContainer) child).setDrawPointIndex(drawPointIndex);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isShow) {
            return;
        }
        // Syncing first makes children draw with the current window and range, even when these
        // were changed without calculateData.
        syncChildren();
        super.draw(canvas);
        // Listeners learn the drawn window after the children have drawn.
        notifyCoordinateChange(canvas, drawPointIndex, showPointNums);
    }

    @Override
    public void calculateData() {
        // Runs only with extremum calculation on and a callback set. The callback gets the visible
        // window and returns {max, min}. A null or short result keeps the old range.
        if (isCalculateDataExtremum && mZoomAndMoveCalculateInterface != null) {
            float[] maxMin = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawPointIndex, showPointNums);
            if (maxMin != null && maxMin.length >= 2) {
                YMax = maxMin[0];
                YMin = maxMin[1];
            }
        }
        syncChildren();
        // The listener gets the range after the children already have it.
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    /**
     * The range setters forward to existing children, so a range set from outside reaches every
     * line at once.
     */
    @Override
    public void setYMax(float YMax) {
        super.setYMax(YMax);
        for (ViewContainer child : getChildrenList()) {
            child.setYMax(YMax);
        }
    }

    @Override
    public void setYMin(float YMin) {
        super.setYMin(YMin);
        for (ViewContainer child : getChildrenList()) {
            child.setYMin(YMin);
        }
    }

    /**
     * Like the range, the coordinates, injection object and decimals are forwarded to existing
     * children. setIndexData sets them on new children.
     */
    @Override
    public void setCoordinate(Coordinates coordinate) {
        super.setCoordinate(coordinate);
        for (ViewContainer child : getChildrenList()) {
            if (child instanceof BaseViewContainer) {
                ((BaseViewContainer) child).setCoordinate(coordinate);
            }
        }
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        for (ViewContainer child : getChildrenList()) {
            child.setInjectionObject(injectionObject);
        }
    }

    @Override
    public void setDec(int dec) {
        super.setDec(dec);
        for (ViewContainer child : getChildrenList()) {
            child.setDec(dec);
        }
    }

    @Override
    public void move(MotionEvent event) {
        // Ignored during a pinch, so one finger of the pinch does not also scroll.
        if (isZooming) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moveDownPointF.set(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging left makes moveX positive and moves toward later data. step counts whole
            // MIN_FINGER_DISTANCE units, at least 1; a drag of 3.5 units gives step 3.
            float moveX = moveDownPointF.x - event.getX();
            int step = Math.max((int) Math.abs(moveX) / MIN_FINGER_DISTANCE, 1);
            // Below MIN_MOVE_DISTANCE nothing happens and the anchor stays, so small drags add up
            // until they pass it.
            if (Math.abs(moveX) >= MIN_MOVE_DISTANCE) {
                move(moveX, step);
                calculateData();
                moveDownPointF.set(event.getX(), event.getY());
            }
        }
    }

    @Override
    public void move(float distance, int step) {
        if (distance > 0) {
            // Forward moves stop at dataSize - showPointNums + getMarginRightScale(). With 200
            // points, 60 shown and margin 0, the start index tops out at 140. The floor below
            // keeps it at 0 or more.
            drawPointIndex = Math.min(drawPointIndex + step, dataSize - showPointNums + getMarginRightScale());
        } else if (distance < 0) {
            drawPointIndex -= step;
        }
        drawPointIndex = Math.max(drawPointIndex, 0);
    }

    @Override
    public void zoom(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                // The starting finger spacing; later moves are compared against it.
                distance = spacing(event);
                break;
            case MotionEvent.ACTION_UP:
                // Only the last finger lifting ends the pinch.
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float change = spacing(event) - distance;
                    if (Math.abs(change) >= MIN_FINGER_DISTANCE) {
                        int step = Math.max((int) Math.abs(change) / MIN_FINGER_DISTANCE, 1);
                        distance = spacing(event);
                        // Fingers closing (change < 0) zoom out to more points; fingers spreading
                        // zoom in to fewer. distance was reset above, so each step is measured
                        // from the last one.
                        if (change < 0) {
                            zoomOut(step);
                        } else {
                            zoomIn(step);
                        }
                        calculateData();
                    }
                }
                break;
            default:
                break;
        }
    }

    private float spacing(MotionEvent event) {
        // Distance between the first two pointers. It is only called when at least two pointers
        // are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void zoomIn(int step) {
        if (showPointNums > minPointNums) {
            // Shows fewer points by scaleShowNumber(step), never below minPointNums. The start
            // moves forward by scaleDrawIndex(step).
            showPointNums = Math.max(showPointNums - scaleShowNumber(step), minPointNums);
            drawPointIndex += scaleDrawIndex(step);
        } else {
            showPointNums = minPointNums;
        }
    }

    @Override
    public void zoomOut(int step) {
        if (showPointNums < defaultShowPointNums) {
            // Shows more points, never above defaultShowPointNums. The start moves back and is
            // capped so the default window still fits; with 200 points and default 60, the cap is
            // 139, and the floor is 0.
            showPointNums = Math.min(showPointNums + scaleShowNumber(step), defaultShowPointNums);
            drawPointIndex = Math.min(drawPointIndex - scaleDrawIndex(step), dataSize - defaultShowPointNums - 1);
            drawPointIndex = Math.max(drawPointIndex, 0);
        } else {
            showPointNums = defaultShowPointNums;
        }
    }

    @Override
    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
        syncChildren();
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNums;
    }

    @Override
    public void setDefaultShowPointNumbers(int showPointNums) {
        // Also resets the current count, so the chart returns to the default window.
        this.defaultShowPointNums = showPointNums;
        this.showPointNums = showPointNums;
        syncChildren();
    }

    @Override
    public void setShowPointNumber(int showPointNumber) {
        this.showPointNums = showPointNumber;
        syncChildren();
    }

    @Override
    public void setMinPointNumbers(int minPointNumbers) {
        this.minPointNums = minPointNumbers;
    }

    @Override
    public float getPxWidth() {
        // Pixel width per shown point: 600 px over 60 points gives 10. With 0 points it returns 0
        // instead of dividing by zero.
        return showPointNums > 0 ? getNewCoordinateWidth() / showPointNums : 0;
    }
}
