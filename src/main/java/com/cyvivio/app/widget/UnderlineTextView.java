/*
 * Draws a bar under the text while the underline is visible, in one of three stretch modes: a line
 * across the full width, a line as wide as the text (at least 10dp), or a rectangle of fixed size.
 * getLineX places the text-width and fixed-size bars from the view's horizontal gravity. The bar's
 * paint takes a shader if one is set, otherwise the explicit underline color, otherwise the
 * current text color. Integer.MAX_VALUE marks a color as unset. Toggling visibility also sets the
 * selected state and swaps the text color between the normal and checked colors when they have
 * been provided.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyvivio.R;
import com.velvono.util.UIUtils;

public class UnderlineTextView extends AppCompatTextView {
    /**
     * Holds TEXT, ALL or FIXED_SIZE; any other value draws no bar in onDraw.
     */
    private int stretchMode = 0;// char_widget 根据字长拉伸
    public static final int TEXT = 0;// char_widget 根据字长拉伸
    public static final int ALL = 1;// char_width 直接适应自身宽度
    public static final int FIXED_SIZE = 2;// char_width 指定宽高
    private boolean isUnderlineVisible = true;
    private Paint underlinePaint;
    private Shader shader;
    /**
     * Integer.MAX_VALUE means unset here and in the two text color fields; an unset underline
     * color falls back to the current text color at draw time.
     */
    private int underlineColor = Integer.MAX_VALUE;
    /**
     * Width of the FIXED_SIZE rectangle; setShader(int, int) also reads 0 as unset.
     */
    private int fixedWidth = 0;
    /**
     * The default of 1 holds only when the view is built without attributes; with attributes, a
     * missing value reads as 0.
     */
    private int fixedHeight = 1;
    private Drawable underlineBackground;
    /**
     * tab普通状态字体颜色
     */
    private int normalColor = Integer.MAX_VALUE;

    /**
     * tab被选中颜色
     */
    private int checkedColor = Integer.MAX_VALUE;

    public UnderlineTextView(Context context) {
        super(context);
        init(context, null);
    }


    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UnderlineTextView);
            // Attributes are read by index into the styleable array, so these indices must match
            // the order in which its entries are declared.
            underlineColor = typedArray.getColor(4, Integer.MAX_VALUE);
            isUnderlineVisible = typedArray.getBoolean(2, true);
            stretchMode = typedArray.getInt(3, 0);
            fixedHeight = typedArray.getDimensionPixelSize(0, 0);
            fixedWidth = typedArray.getDimensionPixelSize(1, 0);
            typedArray.recycle();
        }
        // Selected state mirrors underline visibility, so state_selected selectors on this view
        // follow the underline.
        setSelected(isUnderlineVisible);
        underlinePaint = new Paint();
        underlinePaint.setStyle(Paint.Style.FILL);
        // Stroke width and round caps matter only for the two line modes; FIXED_SIZE draws a
        // filled rectangle.
        underlinePaint.setStrokeWidth(6f);
        underlinePaint.setColor(getCurrentTextColor());
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStrokeCap(Paint.Cap.ROUND);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the bar is painted over it.
        super.onDraw(canvas);
        if (isUnderlineVisible) {
            setBackgroundColor(Color.TRANSPARENT);
            // A shader takes precedence, so setUnderlineColor has no visible effect while a shader
            // is set.
            if (shader != null) {
                underlinePaint.setShader(shader);
            } else {
                int color = underlineColor == Integer.MAX_VALUE
                        ? getCurrentTextColor() : underlineColor;
                underlinePaint.setColor(color);
            }

            if (stretchMode == ALL) {
                float strokeWidth = underlinePaint.getStrokeWidth();
                float startX = 0f;
                float stopX= getWidth() + startX;
                // Centering the stroke half its width above the bottom puts its lower edge on the
                // view's edge: with height 100 and stroke 6, y = 97 and the line covers 94 to 100.
                float y = getHeight() - strokeWidth / 2;
                canvas.drawLine(startX, y, stopX, y, underlinePaint);
            } else if (stretchMode == TEXT) {
                float strokeWidth = underlinePaint.getStrokeWidth();
                // Measures the whole text as one run; empty text measures 0, so a 10dp bar is
                // still drawn.
                float width = Math.max(UIUtils.dp2px(getContext(),10), getPaint().measureText(getText().toString()));
                float lineX = getLineX(width);
                float startX = lineX;
                float stopX= lineX + width;
                float y = getHeight() - strokeWidth / 2;
                canvas.drawLine(startX, y, stopX, y, underlinePaint);
            } else if (stretchMode == FIXED_SIZE) {
                int width = fixedWidth;
                float lineX = getLineX(width);
                float left = lineX;
                float right = lineX + width;
                // With height 100 and fixedHeight 4, the rectangle spans y 96 to 100; a fixedWidth
                // of 0 gives a rectangle with no width.
                float top = getHeight()- fixedHeight;// 上剧坐标
                float bottom = getHeight(); // 下剧坐标
                canvas.drawRect(left, top, right, bottom, underlinePaint);
            }
        }
        if (underlineBackground != null) {
            setBackground(underlineBackground);
        }
    }




    /**
     * Returns the bar's left x for the given bar width: LEFT gravity uses the start padding, RIGHT
     * aligns the bar to the end padding, and anything else centers it.
     */
    private float getLineX(float width) {
        int gravity = getGravity();
        // Gravity.START includes the LEFT bits, so masking with LEFT matches LEFT or START gravity
        // here and takes the start padding.
        if ( (gravity & Gravity.LEFT) == Gravity.LEFT) { // 左
            return getPaddingStart();
        } else if  ((gravity & Gravity.RIGHT) == Gravity.RIGHT) { // 右
            return getWidth() - getPaddingEnd() - width;
        } else { // 中
            // Centering ignores padding: with a view width of 200 and a bar width of 50, the bar
            // starts at 75.
            return (getWidth() - width) / 2f;
        }
    }

    /**
     * Redraws, and applies the checked or normal text color when that color has been set; an unset
     * color leaves the text color as it is.
     */
    public void setUnderlineVisible(boolean b) {
        isUnderlineVisible = b;
        setSelected(b);
        invalidate();
        if (isUnderlineVisible) {
            if (checkedColor != Integer.MAX_VALUE) {
                setTextColor(checkedColor);
            }
        } else {
            if (normalColor != Integer.MAX_VALUE) {
                setTextColor(normalColor);
            }
        }
    }

    public boolean isUnderlineVisible() {
        return isUnderlineVisible;
    }


    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }


    public void setShader(Shader shader) {
        this.shader = shader;
        invalidate();
    }

    public void setStretchMode(int stretchMode) {
        this.stretchMode = stretchMode;
        invalidate();
    }
    /**
     * Posted so the gradient is computed after layout has set the measured size. With a width of
     * 200, fixedWidth 40, a height of 50 and fixedHeight 4, the gradient runs from (80,46) to
     * (120,50), across a bar centered horizontally.
     */
    public void setShader(int startColor, int endColor) {
        post(()->{
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            int x0 = fixedWidth == 0 ? measuredWidth : (measuredWidth - fixedWidth) / 2;
            int y0 = fixedHeight == 0 ? 0 : (measuredHeight - fixedHeight);
            int x1 = fixedWidth == 0 ? measuredWidth : x0 + fixedWidth;
            int y1 = fixedHeight == 0 ? measuredHeight : y0 + fixedHeight;
            setShader(new LinearGradient(x0, y0, x1, y1, new  int[] { startColor, endColor }, new float[]{0, 1}, Shader.TileMode.CLAMP));
        });
    }

    /**
     * Negative sizes are clamped to 0 before the redraw.
     */
    public void setFixedWidthHeight(int width, int height) {
        fixedWidth = Math.max(width, 0);
        fixedHeight = Math.max(height, 0) ;
        invalidate();
    }

    /**
     * Reapplies the current visibility so the matching text color takes effect at once.
     */
    public void setTextColorList(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        setUnderlineVisible(isUnderlineVisible);
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    /**
     * This drawable becomes the view background at the end of each onDraw.
     */
    public void setUnderlineBackground(Drawable drawable) {
        this.underlineBackground = drawable;
        invalidate();
    }


    /**
     * Stores both values as given, without clamping; they take effect on the next draw.
     */
    public void setFixedSize(int fixedWidth, int fixedHeight) {
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
    }
}
