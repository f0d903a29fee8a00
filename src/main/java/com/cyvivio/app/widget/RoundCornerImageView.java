/*
 * Draws an image inside a rounded shape chosen by the type attribute. CLIP_BOTH clips the normal
 * ImageView drawing to a path with a separate radius for each corner. SHADER_ROUND, the default,
 * paints the bitmap through a BitmapShader into a round rect using one radius. SHADER_CIRCLE
 * forces a square measurement and paints a circle. onMeasure, onLayout and onSizeChanged cache the
 * sizes that onDraw needs. The shader is rebuilt from the current drawable on every shader draw.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyvivio.R;

/**
 * 带有圆角的ImageView
 * 可设置图形形状、四个角的圆角半径以及是否填满整个ImageView
 */
public class RoundCornerImageView extends AppCompatImageView {

    /**
     * Type values read from the styleable; 1 is the default when the attribute is absent.
     */
    private static final int CLIP_BOTH = 0;
    private static final int SHADER_ROUND = 1;//圆角矩形
    private static final int SHADER_CIRCLE = 2;//圆形
    private static final int DEFAULT_RADIUS = 0;

    /**
     * Paint and matrix are created only for the shader types; CLIP_BOTH never reaches the code
     * that uses them.
     */
    private Paint mBitmapPaint;// 画笔
    private Matrix mMatrix;
    private int type;
    /**
     * Set only in onMeasure for SHADER_CIRCLE: the square side and half of it.
     */
    private int mRadius;
    private int mWidth;
    /**
     * Layout size as floats for the clip path; both are 0 before the first layout.
     */
    private float width = 0;
    private float height = 0;
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    /**
     * Bounds for the SHADER_ROUND drawing, rebuilt on each size change.
     */
    private RectF mRoundRect;
    /**
     * Single radius for the shader round rect, since drawRoundRect takes one radius for all
     * corners.
     */
    private int mBorderRadius;
    private Path mPath;               //普通View路径Path
    private boolean doNotScaleWhenShapeRound = false;

    public RoundCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by raw styleable index; missing ones default to 0px and the type to
        // 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        int radius = typedArray.getDimensionPixelOffset(2, DEFAULT_RADIUS);
        leftTopRadius = typedArray.getDimensionPixelOffset(1, DEFAULT_RADIUS);
        rightTopRadius = typedArray.getDimensionPixelOffset(4, DEFAULT_RADIUS);
        rightBottomRadius = typedArray.getDimensionPixelOffset(3, DEFAULT_RADIUS);
        leftBottomRadius = typedArray.getDimensionPixelOffset(0, DEFAULT_RADIUS);
        type = typedArray.getInt(5, 1);
        typedArray.recycle();

        // A zero corner takes the general radius, e.g. radius 8 turns a 0 corner into 8 but leaves
        // a corner of 4 as 4.
        leftTopRadius = checkRadius(leftTopRadius, radius);
        leftBottomRadius = checkRadius(leftBottomRadius, radius);
        rightTopRadius = checkRadius(rightTopRadius, radius);
        rightBottomRadius = checkRadius(rightBottomRadius, radius);

        // 裁剪路径在所有模式下都会用到
        mPath = new Path();
        // CLIP_BOTH stops here, leaving mBorderRadius 0 and the paint and matrix unset.
        if (type == CLIP_BOTH) {
            return;
        }
        // The largest radius wins, e.g. radius 8 with corners 8, 8, 12 and 8 gives 12.
        mBorderRadius = Math.max(radius, Math.max(Math.max(leftTopRadius, leftBottomRadius), Math.max(rightTopRadius, rightBottomRadius)));
        mMatrix = new Matrix();
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
    }

    /**
     * Unlike init, a radius of 0 is applied as is and gives square corners.
     */
    public void setRadius(int radius) {
        leftTopRadius = radius;
        leftBottomRadius = radius;
        rightTopRadius = radius;
        rightBottomRadius = radius;
        mBorderRadius = radius;
        invalidate();
    }

    /**
     * Read on the next draw only, because it does not invalidate.
     */
    public void setDoNotScaleWhenShapeRound(boolean doNotScaleWhenShapeRound) {
        this.doNotScaleWhenShapeRound = doNotScaleWhenShapeRound;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured 200 by 120 gives mWidth 120, mRadius 60 and a 120 by 120 view.
        if (type == SHADER_CIRCLE) {// 如果是SHADER_CIRCLE，强制改变view的宽高一致，以小値为准
            mWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;
            setMeasuredDimension(mWidth, mWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A missing drawable or CLIP_BOTH falls back to clipping the normal draw with the corner
        // path.
        if (getDrawable() != null && type != CLIP_BOTH) {
            if (setUpShader()) {
                if (type == SHADER_ROUND) {
                    canvas.drawRoundRect(mRoundRect, mBorderRadius, mBorderRadius, mBitmapPaint);
                } else {
                    // The circle is centred at (mRadius, mRadius), which matches the forced square
                    // size.
                    canvas.drawCircle(mRadius, mRadius, mRadius, mBitmapPaint);
                }
            } else {
                canvas.clipPath(getNewPath());
                super.onDraw(canvas);
            }
        } else {
            // Clipping before super.onDraw keeps the ImageView's own scale type and padding
            // handling.
            canvas.clipPath(getNewPath());
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (type == SHADER_ROUND) {// 圆角图片的范围
            // Only SHADER_ROUND uses the rect, so the other types never allocate it.
            mRoundRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Traced clockwise from the top edge; each quadTo uses the corner point as control, e.g. width
     * 100 with right-top 10 goes to (90,0) then curves via (100,0) to (100,10).
     */
    private Path getNewPath() {
        Path path = mPath;
        path.reset();
        // 移动到左上角的起点
        path.moveTo(leftTopRadius, 0);
        // draw top and top right corner
        path.lineTo(width - rightTopRadius, 0);
        path.quadTo(width, 0, width, rightTopRadius);

        // draw right and right bottom corner
        path.lineTo(width, height - rightBottomRadius);
        path.quadTo(width, height, width - rightBottomRadius, height);
        // draw bottom and left bottom corner
        path.lineTo(leftBottomRadius, height);
        path.quadTo(0, height, 0, height - leftBottomRadius);
        // draw left and left top corner
        path.lineTo(0, leftTopRadius);
        path.quadTo(0, 0, leftTopRadius, 0);
        return path;
    }

    private boolean setUpShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        // The bitmap is painted through a shader with CLAMP, so edge pixels stretch where the
        // scaled image is smaller than the shape.
        Bitmap bitmap = drawableToBitmap(drawable);
        // 将bitmap作为着色器，就是在指定区域内绘制bitmap
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (type == SHADER_CIRCLE) {//非CLIP_BOTH包括SHADER_CIRCLE和SHADER_ROUND, 此时要按指定view的尺寸进行缩放
            // 拿到bitmap宽或高的小値
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: mWidth 120 with a 300 by 200 bitmap gives bSize 200 and scale 0.6, so the
            // image becomes 180 by 120. With scale only and no translation, the image is anchored
            // top-left rather than centred.
            scale = mWidth * 1.0f / bSize;
        } else if (type == SHADER_ROUND) {//圆角图片，如需铺满view，且不需要进行拉伸, 需使用此方式
            if (!doNotScaleWhenShapeRound) {// 铺满imageview
                // Cover scaling, e.g. a 200 by 100 view with a 400 by 400 bitmap gives max(0.5,
                // 0.25) = 0.5; the image becomes 200 by 200 and the bottom is cut off. With the
                // flag set, the scale stays 1.
                scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f
                        / bitmap.getHeight());
            }
        }

        // shader的变换矩阵，我们这里主要用于放大或者缩小
        mMatrix.setScale(scale, scale);
        // 设置变换矩阵
        bitmapShader.setLocalMatrix(mMatrix);
        // 设置shader
        mBitmapPaint.setShader(bitmapShader);
        return true;
    }

    /**
     * drawable转bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is used directly without drawing a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as colours, report -1, which Bitmap.createBitmap
        // rejects, so the view size is used for them instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
        // ARGB_8888 keeps the drawable's transparency in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Zero means unset, so the fallback radius is used.
     */
    private int checkRadius(int radius, int defaultRadius) {
        return radius == 0 ? defaultRadius : radius;
    }
}
