/*
 * Builds a centred horizontal row of page indicators in one of three modes. In image mode each
 * page gets a child with a selected or normal drawable. In RECT_CIRCLE_MODE each page gets a child
 * drawn as a rounded bar when selected and as a dot otherwise. In RECT_ROUND_MODE a single child
 * draws a track with the selected page's segment highlighted. Every constructor goes through
 * initView, which reads the colours from theme attributes and then calls fill, so colour setters
 * only affect later fill calls. Drawable setters also affect setSelectedItem.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

public class PagerIndicator extends LinearLayout {

    /**
     * Mode values are compared in fill and createItem; any value other than 1 or 2 gets image-mode
     * sizing.
     */
    public static final int RECT_CIRCLE_MODE = 1;// 选中为圆角矩形，未选中为圆点
    public static final int RECT_ROUND_MODE = 2;// 圆角矩形底条，选中段高亮
    public static final int IMAGE_MODE = 0; // 默认是图片模式

    /**
     * Drawables used by image mode and by setSelectedItem; changing them does not repaint existing
     * children.
     */
    private int normalDrawableId = R.drawable.bg_shape_circle_gray;
    private int selectedDrawableId = R.drawable.bg_shape_circle_white;
    /**
     * RECT_CIRCLE_MODE uses this one colour for both states, so only the shape and width tell the
     * selected item apart.
     */
    private int rectCircleColor;
    /**
     * Track and highlight colours for RECT_ROUND_MODE, captured into the drawer when fill runs.
     */
    private int defaultColor;
    private int selectedColor;

    public PagerIndicator(Context context) {
        super(context);
        initView(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Creates the view and fills it at once, so no separate fill call is needed.
     */
    public PagerIndicator(Context context, int count, int selectPosition, int mode) {
        super(context);
        initView(context, count, selectPosition, mode);
    }

    private void initView(Context context) {
        // One item is the default, and fill hides a single item, so a view built this way stays
        // GONE until fill is called with a larger count.
        initView(context, 1, 0, IMAGE_MODE );
    }

    private void initView(Context context, int count, int selectPosition, int mode) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The rect-circle colour and the track colour come from the same theme attribute; only the
        // highlight uses a different one.
        setRectCircleColor(BUtils.getColorByAttr(context, R.attr.indicator_rect_circle));
        setDefaultColor(BUtils.getColorByAttr(context, R.attr.indicator_rect_circle));
        setSelectedColor(BUtils.getColorByAttr(context, R.attr.blue));
        fill(count, selectPosition, mode);
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public void setRectCircleColor(int rectCircleColor) {
        this.rectCircleColor = rectCircleColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Only swaps background resources, which fits image mode; the canvas drawers of the two rect
     * modes keep their state, so those modes need fill again to move the selection. An
     * out-of-range position is ignored.
     */
    public void setSelectedItem(int position) {
        int count = getChildCount();
        if (position < count && position >= 0) {
            for (int i = 0; i < count; i++) {
                getChildAt(i).setBackgroundResource(i == position ? selectedDrawableId
                        : normalDrawableId);
            }
        }
    }

    public void fill(int count, int selectPosition, int mode) {
        // Clears old children so that repeated fill calls replace the row instead of appending to
        // it.
        removeAllViews();
        // Bad input is clamped rather than rejected, e.g. count 0 becomes 1, and selectPosition 5
        // with count 3 becomes 0.
        if (count <= 0) {
            count = 1;
        }
        if (selectPosition >= count || selectPosition < 0) {
            selectPosition = 0;
        }
        if (mode == RECT_ROUND_MODE) {
            // 注意使用选中矩形的方式不适合矩形大小不一样的情形
            CustomBgTextView imageView = createItem(mode, count, false);
            imageView.setAbsCustomCanvas(new RectRoundBackground(selectPosition, count, defaultColor, selectedColor));
            addView(imageView);
        } else {
            for (int i = 0; i < count; i++) {
                boolean checked = i == selectPosition;
                CustomBgTextView imageView = createItem(mode, count, checked);
                if (mode == IMAGE_MODE) {
                    imageView.setBackgroundResource(checked ? selectedDrawableId : normalDrawableId);
                } else if (RECT_CIRCLE_MODE == mode) {
                    // Each child gets its own drawer with the checked flag fixed at creation.
                    imageView.setAbsCustomCanvas(new RectCircleBackground(checked, rectCircleColor));
                }
                addView(imageView);
            }
        }
        // A single page needs no indicator, so the view is hidden. A later fill() with more pages
        // makes it visible again.
        if (count == 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Sizes are in dp: item 6, dot 4, margin half the dot (2). RECT_ROUND_MODE uses 18dp per page
     * and 6dp tall with no margins, so 4 pages give 72dp. RECT_CIRCLE_MODE uses 12dp by 4dp when
     * selected and 4dp square otherwise. Image mode uses a 6dp square.
     */
    private CustomBgTextView createItem(int mode, int count, boolean isSelected) {
        Context context = getContext();
        int size = UIUtils.dp2px(context, 6);
        int circleSize = UIUtils.dp2px(context, 4);
        int margin = circleSize / 2;
        CustomBgTextView imageView = new CustomBgTextView(context);
        LinearLayout.LayoutParams params;
        if (mode == RECT_ROUND_MODE) {
            params = createLayoutParams(size * 3 * count, size, 0, 0, 0, 0);
        } else if (mode == RECT_CIRCLE_MODE) {
            params = createLayoutParams(isSelected ? size * 2 : circleSize, circleSize,
                    margin, margin, margin, margin);
        } else {
            params = createLayoutParams(size, size, margin, margin, margin, margin);
        }
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * Margins are set on the params directly because each mode needs different ones.
     */
    private LinearLayout.LayoutParams createLayoutParams(int width, int height,
                                                         int leftMargin, int topMargin,
                                                         int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        return params;
    }

    /**
     * Draws one RECT_CIRCLE_MODE item; the String value passed to the superclass is an empty
     * string and draw ignores it.
     */
    private static class RectCircleBackground extends AbsCustomCanvas<String> {
        private boolean isChecked;

        RectCircleBackground(boolean isChecked, int color) {
            super("");
            this.isChecked = isChecked;
            setColor(color);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String value) {
            int width = view.getWidth();
            int height = view.getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mColor);
            // The corner radius is 3dp, so a 4dp-tall selected bar is close to a pill.
            int round = BUtils.dp2px(3);
            if (isChecked) {
                canvas.drawRoundRect(new RectF(0, 0, width, height), round, round, paint);
            } else {
                // The dot's radius is half the smaller side, e.g. a 4dp square gives a centred
                // 2dp-radius circle.
                canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
            }
        }
    }

    /**
     * Draws the RECT_ROUND_MODE track and the highlight for one selected page.
     */
    private static class RectRoundBackground extends AbsCustomCanvas<String> {
        private int position;
        private int count;
        private int defaultColor;
        private int selectedColor;

        RectRoundBackground(int position, int count, int defaultColor, int selectedColor) {
            super("");
            this.selectedColor = selectedColor;
            this.defaultColor = defaultColor;
            // Guards repeat fill's clamping; count is at least 1 so the division in draw cannot be
            // by zero.
            this.position = position < 0 ? 0 : position;
            this.count = count <= 0 ? 1 : count;
            setColor(defaultColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String value) {
            int width = view.getWidth();
            int height = view.getHeight();
            int round = BUtils.dp2px(3);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(defaultColor);
            // The full track is painted first and the highlight is painted over it; reversing the
            // order would hide the highlight.
            canvas.drawRoundRect(new RectF(0, 0, width, height), round, round, paint);
            // Integer division, e.g. width 240 with count 4 gives 60, and position 2 highlights
            // 120 to 180. Width 250 gives 62, leaving the last 2px never highlighted.
            int itemWidth = view.getWidth() / count;
            int start = itemWidth * position;
            int end = start + itemWidth;
            paint.setColor(selectedColor);
            RectF right = new RectF(start, 0, end, height);
            canvas.drawRoundRect(right, round, round, paint);
        }
    }
}
