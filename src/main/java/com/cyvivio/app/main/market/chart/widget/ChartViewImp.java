/*
 * Draws a chart as a custom View from three parts: a coordinate grid (Coordinates), child
 * containers held in a ViewContainer, and a cross line overlay. Margins, measured size, the Y
 * range and the data range are stored in fields and pushed to the children whenever they change.
 * They are also replayed onto each child when it is added, so children can be added before or
 * after those setters run. onDraw either paints every layer live or copies a cached bitmap that
 * snapshootSwitch rendered once. The cross line is drawn on top in both cases.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.BaseViewContainer;
import com.cyvivio.app.main.market.chart.widget.chartview.ChartView;
import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;
import com.velvono.util.UIUtils;

import java.util.List;

public class ChartViewImp extends View implements ChartView {
    private final Context context;
    private ViewContainer viewContainer = null;
    private Coordinates coordinates = null;
    private CrossLine crossLine = null;
    /**
     * These hold the values last given to setYMax and setYMin. They are replayed onto each child
     * added later, and getYMax/getYMin widen them with the children's own values.
     */
    private float YMax = 0;
    private float YMin = 0;
    /**
     * This is the data range for the indicator area. It is pushed only to the children, not to the
     * grid or the cross line.
     */
    private float dataMax = 0;
    private float dataMin = 0;

    /**
     * While isSnapshootOpen is true and the bitmap exists, onDraw copies snapshootBitMap instead
     * of redrawing. pendingSnapshootListener is non-null only while a render waits for a non-zero
     * size.
     */
    private boolean isSnapshootOpen = false;
    private Bitmap snapshootBitMap = null;
    private Canvas snapshootCanvas = null;
    private ViewTreeObserver.OnPreDrawListener pendingSnapshootListener = null;
    /**
     * These are pushed as padding to every child, the grid and the cross line. They are kept here
     * so a child added later gets the same padding.
     */
    private int coordinateMarginLeft = 0, coordinateMarginRight = 0, coordinateMarginTop = 0, coordinateMarginBottom;
    /**
     * The value -1 marks that no custom color is set, so clearCanvas uses the theme attribute
     * color.
     */
    private int customBackgroundColor = -1;

    public ChartViewImp(Context context) {
        this(context, false, 0);
    }

    public ChartViewImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        coordinateMarginBottom = 0;
        initObject(false, 0);
    }

    public ChartViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        coordinateMarginBottom = 0;
        initObject(false, 0);
    }

    /**
     * Reached directly or from the single-argument constructor. It alone sets a right margin (10dp
     * converted to pixels) and a bottom padding; the XML constructors leave both at zero.
     */
    public ChartViewImp(Context context, boolean bigPic, int paddingBottom) {
        super(context);
        this.context = context;
        coordinateMarginBottom = paddingBottom;
        coordinateMarginRight = UIUtils.dp2px(context, 10.0F);
        initObject(bigPic, paddingBottom);

    }
    /**
     * Creates the grid and the cross line before any child exists. bigPic is passed only to
     * Coordinates, and paddingBottom goes to the grid here as well as into the margins.
     */
    private void initObject(boolean bigPic, int paddingBottom) {
        setBackgroundColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_bg));
        viewContainer = new ViewContainer();
        coordinates = new Coordinates(context, bigPic);
        coordinates.setPaddingBottom(paddingBottom);
        crossLine = new CrossLine();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true on ACTION_DOWN makes this view receive the rest of the gesture. All later
        // events go to View's default handling.
        if (action == MotionEvent.ACTION_DOWN)
            return true;
        else
            return super.onTouchEvent(event);
    }

    public void needChangeYLeftScaleColor(boolean need) {
        if (coordinates != null) {
            coordinates.needChangeYLeftScaleColor(need);
        }
    }

    @Override
    public final void addChild(BaseViewContainer container) {
        // A new child gets the stored size, margins and ranges. If the view is not measured yet,
        // its size is zero until the next onMeasure resizes every child.
        viewContainer.addChildren(container);
        container.setCoordinate(coordinates);
        setDrawRect(container, getNewMeasuredWidth(), getNewMeasuredHeight());
        // setMargin and the four setters below loop over all children, so values set directly on
        // an existing child are overwritten with the stored ones.
        setMargin(coordinateMarginLeft, coordinateMarginTop, coordinateMarginRight, coordinateMarginBottom);
        //设置container初始值
        setYMax(YMax);
        setYMin(YMin);
        setDataMax(dataMax);
        setDataMin(dataMin);

    }

    @Override
    public final void removeChild(ViewContainer container) {
        viewContainer.removeChildren(container);
    }

    @Override
    public List<ViewContainer> getChildren() {
        return viewContainer.getChildrenList();
    }

    public void calculateData() {
        List<ViewContainer> children = getChildren();
        for (ViewContainer container : children) {
            container.calculateData();
        }
    }

    @Override
    public final void removeAllChildren() {
        //只保留第一个坐标系容器
        List<ViewContainer> list = viewContainer.getChildrenList();
        // Keeps only the first Coordinates found among the children and drops every other child.
        // With no Coordinates present, the list ends empty.
        ViewContainer coordinate = null;
        for (ViewContainer container : list) {
            if (container instanceof Coordinates) {
                coordinate = container;
                break;
            }
        }
        list.clear();
        if (coordinate != null) {
            list.add(coordinate);
        }
    }

    public void setMargin(int left, int top, int right, int bottom) {
        coordinateMarginLeft = left;
        coordinateMarginRight = right;
        coordinateMarginTop = top;
        coordinateMarginBottom = bottom;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        ViewContainer container = null;
        for (int i = 0; i < length; ++i) {
            container = children.get(i);
            container.setPadding(left, top, right, bottom);
        }
        // The grid and the cross line get their padding separately from the children loop.
        coordinates.setPadding(left, top, right, bottom);
        crossLine.setPadding(left, top, right, bottom);
    }

    /**
     * Runs on every measure pass, so all children, the grid and the cross line follow size
     * changes.
     */
    private void setDrawRect(int w, int h) {
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            setDrawRect(children.get(i), w, h);
        }
        setDrawRect(coordinates, w, h);
        setDrawRect(crossLine, w, h);
    }

    private void setDrawRect(ViewContainer container, int w, int h) {
        // Padding comes from the stored margins, so a container resized here keeps the margins
        // last given to setMargin.
        container.setPadding(coordinateMarginLeft, coordinateMarginTop, coordinateMarginRight, coordinateMarginBottom);
        container.setCoordinateHeight(h);
        container.setCoordinateWidth(w);
    }

    /*
    指标区取值
    */
    public final void setDataMax(float dataMax) {
        // Stored so addChild can replay it. Unlike setYMax, it is not passed to the grid or the
        // cross line.
        this.dataMax = dataMax;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            children.get(i).setMaxDataValue(dataMax);
        }
    }

    public final void setDataMin(float dataMin) {
        this.dataMin = dataMin;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            children.get(i).setMinDataValue(dataMin);
        }
    }

    /*
    刚性设定min/max
    */
    @Override
    public final void setYMax(float YMax) {
        this.YMax = YMax;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            children.get(i).setYMax(this.YMax);
        }
        coordinates.setYMax(this.YMax);
        crossLine.setYMax(this.YMax);
    }

    public float getYMax() {
        // Starts from the stored value and keeps the largest child value. For example, stored 10
        // with children at 12 and 8 gives 12. getYMin mirrors this with the smallest value.
        float realYMax = YMax;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            realYMax = Math.max(realYMax, children.get(i).getYMax());
        }
        return realYMax;
    }

    @Override
    public final void setYMin(float YMin) {
        this.YMin = YMin;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            children.get(i).setYMin(this.YMin);
        }
        coordinates.setYMin(this.YMin);
        crossLine.setYMin(this.YMin);
    }

    public float getYMin() {
        float realYMin = YMin;
        List<ViewContainer> children = viewContainer.getChildrenList();
        int length = children.size();
        for (int i = 0; i < length; ++i) {
            realYMin = Math.min(realYMin, children.get(i).getYMin());
        }
        return realYMin;
    }


    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records the measured size first, so the sizes read next are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setDrawRect(getNewMeasuredWidth(), getNewMeasuredHeight());
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Creates a buffer only when none exists. An existing bitmap is reused whatever its size,
     * which is why snapshootSwitch(true) destroys it first.
     */
    private void createBufferPaintCanvas(int w, int h) {
        if (snapshootBitMap == null) {
            snapshootBitMap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            snapshootCanvas = new Canvas(snapshootBitMap);
        }
    }

    private void destroyBufferPaintCanvas() {
        if (snapshootBitMap != null) {
            // recycle frees the pixel memory at once, and nulling the fields makes the next open
            // allocate a new buffer.
            snapshootBitMap.recycle();
            snapshootBitMap = null;
            snapshootCanvas = null;
        }
        System.gc();
    }

    @Override
    public final void snapshootSwitch(boolean open) {
        // Reopening drops the old bitmap so the new one is created at the current measured size.
        if (snapshootBitMap != null && open) {
            destroyBufferPaintCanvas();
        }
        if (open) {
            final int h = getNewMeasuredHeight();
            final int w = getNewMeasuredWidth();
            // While either size is 0 a bitmap cannot be created, so rendering waits for a
            // pre-draw pass with a non-zero size. The listener then removes itself, so it renders
            // only once.
            if (h == 0 || w == 0) {
                // Removes an earlier waiting listener, so repeated open calls before layout add
                // only one listener and render only once.
                if (pendingSnapshootListener != null) {
                    getViewTreeObserver().removeOnPreDrawListener(pendingSnapshootListener);
                }
                pendingSnapshootListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (getNewMeasuredWidth() == 0 || getNewMeasuredHeight() == 0) {
                            // Returning true lets this frame draw normally while the listener
                            // keeps waiting for a real size.
                            return true;
                        }
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        pendingSnapshootListener = null;
                        createBufferPaintCanvas(getNewMeasuredWidth(), getNewMeasuredHeight());
                        // Renders the grid below the children, the same order the live path in
                        // onDraw uses.
                        clearCanvas(snapshootCanvas);
                        coordinates.draw(snapshootCanvas);
                        viewContainer.draw(snapshootCanvas);
                        isSnapshootOpen = true;
                        // Triggers a redraw so onDraw switches over to the bitmap.
                        ChartViewImp.this.invalidate();
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(pendingSnapshootListener);
            } else {
                createBufferPaintCanvas(w, h);
                clearCanvas(snapshootCanvas);
                coordinates.draw(snapshootCanvas);
                viewContainer.draw(snapshootCanvas);
                isSnapshootOpen = true;
                invalidate();
            }
        } else {
            // Cancels a waiting render so a later pre-draw cannot turn snapshot mode back on after
            // it was closed.
            if (pendingSnapshootListener != null) {
                getViewTreeObserver().removeOnPreDrawListener(pendingSnapshootListener);
                pendingSnapshootListener = null;
            }
            destroyBufferPaintCanvas();
            isSnapshootOpen = false;
            invalidate();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap must exist too, so with no buffer this falls back to live drawing.
        if (isSnapshootOpen && snapshootBitMap != null) {//快照模式直接画缓存位图
            canvas.drawBitmap(snapshootBitMap, 0, 0, null);
        } else {
            // Live path: background first, then grid, then children, so each layer covers the one
            // before it.
            clearCanvas(canvas);
            coordinates.draw(canvas);
            viewContainer.draw(canvas);
            coordinates.drawText(canvas);//文字放在最后画，保证在最高层
        }

        // The cross line is never part of the bitmap. It is drawn on every frame on top of either
        // the cached or the live chart.
        if (crossLine != null) {
            crossLine.draw(canvas);
        }
    }

    @Override
    public boolean isSnapshootOpen() {
        return isSnapshootOpen;
    }

    public void clearCanvas(Canvas canvas) {
        canvas.drawColor(customBackgroundColor == -1 ? ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_bg) : customBackgroundColor);
    }

    public void setCustomBackground(int color) {
        // Does not invalidate, so the color is used from the next draw. In snapshot mode it shows
        // only after the bitmap is rendered again.
        customBackgroundColor = color;
    }


    public void setCoordinateScaleAdapter(Coordinates.CoordinateScaleAdapter coordinateScaleAdapter) {
        coordinates.setCoordinateScaleAdapter(coordinateScaleAdapter);
    }

    public void setCoordinateLongitudeNum(int longitudeNum) {
        coordinates.setLongitudeNums(longitudeNum);
    }

    public void setCoordinateLatitudeNum(int latitudeNum) {
        coordinates.setLatitudeNums(latitudeNum);
    }

    public int getLatitudeNumber() {
        return coordinates.getLatitudeNums();
    }

    public void setCoordinateLineEffect(PathEffect effect) {
        // The same effect is applied to both line directions.
        coordinates.setLongitudeLineEffect(effect);
        coordinates.setLatitudeLineEffect(effect);
    }

    public void setNonAxisLineEffect(PathEffect longitudeLineEffect,
                                     int longitudeLength,
                                     PathEffect latitudeLineEffect,
                                     int latitudeLength) {
        coordinates.setNonAxisLineEffect(longitudeLineEffect,
                longitudeLength,
                latitudeLineEffect,
                latitudeLength);
    }

    public void setCoordinateLineColor(int color) {
        // One color is applied to both latitude and longitude lines.
        coordinates.setLatitudeLineColor(color);
        coordinates.setLongitudeLineColor(color);
    }

    public void setCoordinateDataList(List data) {
        coordinates.setDataList(data);
    }


    public CrossLine getCrossLine() {
        return crossLine;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    private int getNewMeasuredWidth() {
        return getMeasuredWidth();
    }

    private int getNewMeasuredHeight() {
        return getMeasuredHeight();
    }

    /**
     * Returns the stored right margin, not the View's own padding.
     */
    public int getChartViewPaddingEnd() {
        return coordinateMarginRight;
    }
}
