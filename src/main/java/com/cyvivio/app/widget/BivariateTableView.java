/*
 * Abstract table drawn on a single canvas. setData stores a copy of the rows and a column count.
 * onDraw paints each row through drawRow and each of its cells through drawItem, both written by
 * subclasses, which can use calculateItemTextXY and checkTextWidth to place and fit cell text.
 * Cells form a fixed grid of item width by item height starting at the view's top left. A
 * touch-down records its position, and a later click maps that position to a row and column for
 * the two selection listeners.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BivariateTableView<T> extends View {

    /**
     * The value is converted through UIUtils.sp2px. init replaces it with getTextSize(), so a
     * subclass can supply its own size by overriding that getter.
     */
    protected int mTextSize = 14;

    protected Paint mTextPaint;

    protected Paint mBackgroundPaint;

    protected Context mContext;

    protected int mDefaultTextColor;

    private int mItemWidth;

    private int mItemHeight;

    private List<T> mList;



    /**
     * Columns drawn per row. drawRow receives this count times the item width as dataX.
     */
    private int mTitleCount;

    private PointF mItemTextPoint;



    private OnItemSelectedListener<T> mOnItemSelectedListener;

    private OnItemCellSelectedListener<T> mOnItemCellSelectedListener;

    /**
     * Coordinates of the last ACTION_DOWN. They stay -1 until the first press, and the click
     * handler treats -1 as no press.
     */
    private float moveY = -1;
    private float moveX = -1;

    private float mTextHeight;

    public BivariateTableView(Context context) {
        super(context);
        init(context);
    }

    public BivariateTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BivariateTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {

        mContext = context;

        // mContext must be set before this, because calculateItemHeight reads it; subclass
        // overrides of both calculators run during construction.
        mItemWidth = calculateItemWidth();

        mItemHeight = calculateItemHeight();



        mDefaultTextColor = Color.parseColor("#333333");

        mTextSize = getTextSize();
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mDefaultTextColor);

        mTextPaint.setStrokeWidth(UIUtils.dp2px(mContext ,1.5f));
        mTextPaint.setTextSize(UIUtils.sp2px(mContext, mTextSize));
        // The text height used for vertical centring is computed once, here, from the initial text
        // size.
        mTextHeight = UIUtils.getPaintHeight(mTextPaint);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Color.WHITE);

        mItemTextPoint = new PointF();
        // Runs last, so subclasses can rely on the context, sizes and paints being ready.
        initChild(context);

    }


    protected abstract void initChild(Context context);

    protected int getCanvasColor() {
        return Color.WHITE;
    }


    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(UIUtils.sp2px(getContext(), mTextSize));

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down position is kept; super.onTouchEvent turns the gesture into a click, and
        // the click handler reads these values.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moveY = event.getY();
            moveX = event.getX();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getCanvasColor());
        int count = getCount();
        // x just past the last column, handed to drawRow.
        int dataX = mTitleCount * mItemWidth;



        // Rows stack down from y 0; e.g. with 50-pixel rows, row 3 starts at y 150 and its column
        // 2 at x 2 × item width.
        for (int i = 0; i < count; i++) {
            int dataY = i * mItemHeight;
            T item = mList.get(i);
            drawRow(canvas, dataY, i, dataX, mBackgroundPaint, item);
            for (int m = 0; m < mTitleCount; m++) {
                int xCell = m * mItemWidth;

                drawItem(canvas, xCell, dataY, i,m, mTextPaint, item);
            }
        }
    }


    protected abstract void drawRow(Canvas canvas, int y, int position, int dataX, Paint backgroundPaint, T item) ;

    protected abstract void drawItem(Canvas canvas, int x, int y, int position, int m,
                                     Paint paint, T item);



    //修正text
    public final void checkTextWidth(String text, Paint textPaint) {

        // Resets the paint to the base size, then lowers it one step at a time until the text fits
        // within an item width. The paint keeps the fitted size for the caller's drawText; e.g.
        // base 14 with text too wide at 13 but fitting at 12 leaves the paint at 12.
        textPaint.setTextSize(UIUtils.sp2px(mContext, mTextSize));

        int textSize = mTextSize;

        float measureText = textPaint.measureText(text);

        if(measureText > getItemWidth()){
            do{
                --textSize;
                textPaint.setTextSize(UIUtils.sp2px(mContext, textSize));
                measureText = textPaint.measureText(text);
            }while (measureText > getItemWidth());
        }
    }



    public final PointF calculateItemTextXY(String text, int xCell, int dataY) {

        // Centres the text horizontally in the cell and sets the baseline three quarters down a
        // text-height box centred vertically; e.g. cell width 270 and text width 70 at xCell 0
        // give x 100. The same PointF is returned on every call, so read it before calling again.
        float measureText = mTextPaint.measureText(text);

        float itemTextBaseX = xCell + (mItemWidth - measureText) / 2;

        float itemTextBaseY = dataY + (mItemHeight - mTextHeight) / 2 + mTextHeight * 3 / 4;


        mItemTextPoint.set(itemTextBaseX, itemTextBaseY);

        return mItemTextPoint;

    }


    public void setData(List<T> list, int titleCount) {
        // The column count changes even when list is null, while a null list keeps the old rows.
        // The rows are copied, so later changes to the caller's list are not drawn.
        mTitleCount = titleCount;
        if(list != null){

            if (mList == null) {
                mList = new ArrayList<>(list.size());
            }

            mList.clear();

            mList.addAll(list);

        }
        postInvalidate();
    }


    public final T getItem(int position) {
        // Returns null for an index outside the stored rows instead of throwing.
        if (position >= 0 && position < getCount()) {
            return mList.get(position);
        }
        return null;
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }



    protected int calculateItemWidth() {
        // A quarter of the screen width in pixels; e.g. 1080 gives 270.
        return (getContext().getResources().getDisplayMetrics().widthPixels +
                0) / 4;
    }

    protected int calculateItemHeight() {
        return UIUtils.dp2px(mContext, 50);
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        mDefaultTextColor = defaultTextColor;
    }


    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
        if(mOnItemSelectedListener != null){
            // Both setters install the same click handler, which serves whichever listeners are
            // set; passing null leaves the existing click listener in place.
            setOnClickListener(BivariateTableView.this::doOnItemSelectedListener);
        }
    }


    public void setOnItemCellSelectedListener(OnItemCellSelectedListener<T> onItemCellSelectedListener) {
        mOnItemCellSelectedListener = onItemCellSelectedListener;
        if(mOnItemCellSelectedListener != null){
            setOnClickListener(BivariateTableView.this::doOnItemSelectedListener);
        }
    }

    public int getItemCellSelectedPosition() {
        // Column index of the last press; e.g. x 600 with 270-pixel columns gives 2. Returns -1
        // before any press.
        if (moveX != -1) {
            return (int) (moveX / getItemWidth());
        }

        return -1;
    }


    /**
     * Row index is y / item height, so a press below the last row gives an index past the list
     * end; such presses are ignored.
     */
    private void doOnItemSelectedListener(View v) {
        if ((int) (moveY / getItemHeight()) >= getCount()) {
            return;
        }

        // The cell listener gets the row and column from the same stored press. The row listener,
        // if also set, is called afterwards, so one click can notify both.
        if (mOnItemCellSelectedListener != null && moveY != -1 && moveX != -1) {
            int position = (int) (moveY / getItemHeight());
            int titlePos = (int) (moveX / getItemWidth());

            mOnItemCellSelectedListener.onItemCellSelected(BivariateTableView.this, mList.get(position), position,titlePos);
        }

        if (mOnItemSelectedListener != null && moveY != -1) {
            int position = (int) (moveY / getItemHeight());
            mOnItemSelectedListener.onItemSelected(v, mList.get(position), position);
        }
    }

    public interface OnItemCellSelectedListener<T> {
        void onItemCellSelected(View view, T t, int position, int titlePos);
    }

}
