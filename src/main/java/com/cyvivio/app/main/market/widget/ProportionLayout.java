/*
 * Shows a horizontal bar split into left, center and right shares, with the left and right counts
 * as text at its two ends and an arrow icon beside each count. The bar is drawn by the nested
 * ProportionBackground, which is attached to a full-width CustomBgTextView. The public setters
 * update that drawer's values and then invalidate the center view so the bar redraws. The bar,
 * texts and arrows are positioned by RelativeLayout rules built in init, and those rules rely on
 * view ids for relative placement.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.widget.AbsCustomCanvas;
import com.cyvivio.app.widget.CustomBgTextView;
import com.cyvivio.common.BUtils;

/**
 *  ProportionLayout 适用   RelativeLayout
 *
 *
 *  Main View is CustomBgTextView setAbsCustomCanvas(ProportionBackground)
 *
 *  left and Right TextView
 *
 *                               center                                    right TextView
 *     --------------------------------- --------    --------------------------------------    -----------------------
 *  |               left                                                                 right                     |
 *     --------------------------------- --------    --------------------------------------    -----------------------
 */
public class ProportionLayout extends RelativeLayout{
    
    /**
     * Height of the bar and the default height of every child's layout params, converted to pixels
     * through BUtils.dp2px.
     */
    private static final int ITEM_HEIGHT_DP = 16;
    private CustomBgTextView mCenterView;
    private TextView mLeftView;
    private TextView mRightView;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private ProportionBackground mProportion;

    public ProportionLayout(Context context) {
        super(context);
        init(context);
    }

    public ProportionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProportionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        //left textView
        TextView leftView = createTextView(context);

        //右 TextValueView
        TextView rightView = createTextView(context);

        ImageView leftArrow = new ImageView(context);
        ImageView rightArrow = new ImageView(context);
        //中间自定义View
        CustomBgTextView centerView = new CustomBgTextView(context);
        //保存
        leftView.setId(R.id.left_id);
        // left_id and right_arrow_id are referenced by the END_OF and START_OF rules below;
        // without them the left arrow and the right text would lose their anchors.
        rightView.setId(R.id.right_id);
        centerView.setId(R.id.center_id);
        rightArrow.setId(R.id.right_arrow_id);
        leftArrow.setImageResource(R.mipmap.icon_white_arrow_up);
        rightArrow.setImageResource(R.mipmap.icon_white_arrow_down);
        int dp4 = BUtils.dp2px(4);
        leftView.setPadding(dp4, 0, 0, 0);
        rightView.setPadding(0, 0, dp4, 0);

        // 设置占比宽度
        mProportion = new ProportionBackground(0, 100, 0, getItemHeight());

        // The bar starts as an all-center split (0, 100, 0), so it is drawn fully in the center
        // color until setProportion is called.
        centerView.setAbsCustomCanvas(mProportion);

        //添加自定义View 中间
        RelativeLayout.LayoutParams params = createLayoutParams();
        params.width=(ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        centerView.setLayoutParams(params);
        // The center view is added first, so the texts and arrows added after it are drawn on top
        // of the bar.
        addView(centerView);
        //左
        params = createLayoutParams();
        params.width=(ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_START);
        params.addRule(CENTER_VERTICAL);
        leftView.setLayoutParams(params);
        addView(leftView);
        //left
        params = createLayoutParams();
        // The arrows replace the fixed item height with WRAP_CONTENT so each icon keeps its own
        // height. CENTER_VERTICAL from createLayoutParams still centers them.
        params.height=(ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin=(dp4);
        params.addRule(END_OF, R.id.left_id);
        leftArrow.setLayoutParams(params);
        addView(leftArrow);
        //right
        params = createLayoutParams();
        params.height=(ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin=(dp4);
        params.addRule(ALIGN_PARENT_END);
        rightArrow.setLayoutParams(params);
        addView(rightArrow);
        //右
        params = createLayoutParams();
        params.height=(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right text sits just before the right arrow, and that arrow is pinned to the
        // parent's end with a 4 dp margin.
        params.addRule(START_OF, R.id.right_arrow_id);
        rightView.setLayoutParams(params);
        addView(rightView);

        mLeftView = leftView;
        mCenterView = centerView;
        mRightView = rightView;
        mLeftArrow = leftArrow;
        mRightArrow = rightArrow;
    }

    /**
     * Every child starts with WRAP_CONTENT width, the 16 dp item height and CENTER_VERTICAL. The
     * code in init then overrides the width or height and adds placement rules.
     */
    private RelativeLayout.LayoutParams createLayoutParams(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, getItemHeight());
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    private int getItemHeight(){
        return BUtils.dp2px(ITEM_HEIGHT_DP);
    }

    private TextView createTextView(Context context){
        // 创建文字显示
        TextView textView = new TextView(context);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setTextColor(BUtils.getColorByAttr(context,R.attr.market_hk_proportion_text));
        return textView;
    }

    public void setProportion(int left, int center, int right){
        // The bar uses absolute values while the texts show the signed inputs. So
        // setProportion(-3, 2, 5) draws a 3:2:5 bar but labels the ends -3 and 5, and the center
        // count gets no text.
        mProportion.setProportion(left,center,right);
        mCenterView.invalidate();
        mLeftView.setText(String.valueOf(left));
        mRightView.setText(String.valueOf(right));
    }

    public void setColors(int left,int center,int right){
        // Passing 0 for a color keeps that segment on its default color, because the drawer treats
        // 0 as unset.
        mProportion.setColors(left,center,right);
        mCenterView.invalidate();
    }

    public void setRoundRect(boolean b) {
        // Turning this off gives every segment square corners, whatever the mode.
        mProportion.isRoundRect = b;
        mCenterView.invalidate();
    }

    public void setLeftRightViewEnable(boolean b){
        // INVISIBLE keeps the hidden views' space in the layout, so the bar does not shift when
        // they are hidden.
        mLeftView.setVisibility(b?VISIBLE:INVISIBLE);
        mLeftArrow.setVisibility(b?VISIBLE:INVISIBLE);
        mRightView.setVisibility(b?VISIBLE:INVISIBLE);
        mRightArrow.setVisibility(b?VISIBLE:INVISIBLE);
    }

    public void setTextViewDrawableDisable(){
        // Clears the compound drawables on both count texts and hides only the arrows; the count
        // texts stay visible.
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        mRightArrow.setVisibility(INVISIBLE);
        mLeftArrow.setVisibility(INVISIBLE);
    }

    public void setLeftRightValue(String leftVal,String rightVal){
        mLeftView.setText(leftVal);
        mRightView.setText(rightVal);
    }

    //View Access
    public TextView getLeftView(){return mLeftView;}
    public TextView getRightView(){return mRightView;}

    public static final int CIRCLE_MODE = 1;

    public void setMode(int mode) {
        // There is no invalidate here, so a new mode shows on the next redraw of the center view.
        mProportion.setMode(mode);
    }

    /**
     * Draws the bar for the center view from three non-negative shares and optional colors.
     * ProportionLayout owns the single instance and changes it through the setters below.
     */
    private static class ProportionBackground extends AbsCustomCanvas<Integer>{

        private double mUp;
        private double mEven;
        private double mDown;
        private int leftColor=0;  //left
        private int centerColor=0;//center
        private int rightColor=0;  //right
        private boolean isRoundRect = true;
        private int mode = 0;
        /**
         * Maximum bar thickness in pixels; a view shorter than this uses its full height.
         */
        private int mItemHeight;

        ProportionBackground(int up, int even, int down,int itemHeight){
            super(up);
            setProportion(up,even,down);
            mItemHeight = itemHeight;
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, Integer integer) {
            int width=view.getWidth();
            int height=view.getHeight();
            int dh = Math.min(height, mItemHeight);
            // top centers a bar of thickness dh. For a view height of 40 and mItemHeight of 32, dh
            // is 32 and top is 4.
            int top = (height - dh)/2;
            paint.setStyle(Paint.Style.FILL);
            Context context = view.getContext();
            int left=getLeftColor(context);
            int right=getRightColor(context);
            int center=getCenterColor(context);
            double total = mUp + mEven + mDown;

            // CIRCLE_MODE uses half the view height as the corner radius; any other mode uses a 2
            // dp corner.
            int radius = mode == CIRCLE_MODE ? height/2 : BUtils.dp2px(2);
            if ( total > 0) {
                // The boundaries are cumulative x positions truncated to int. For a width of 300
                // and shares 2, 1, 3 (total 6), up is 100, even is 150 and down is 300.
                int up = (int) (width * mUp / total);
                int even = (int) (up + width * mEven / total);
                int down = (int) (even + width * mDown / total);
                int bottom = top + dh;
                if ( mEven != 0 && mUp != 0 && mDown != 0) {
                    drawRoundRect(canvas, new RectF(0, top, up, bottom), radius, radius, paint,left);
                    drawRoundRect(canvas, new RectF(even, top, down, bottom), radius, radius, paint, right);
                    paint.setColor(center);
                    // With all three shares present, the center rectangle is widened by the radius
                    // on both sides and drawn last. It covers the inner rounded corners of the
                    // left and right segments, so only the outer ends stay round.
                    canvas.drawRect(new Rect(up-radius,top,even+radius,bottom), paint);
                }else if ( mUp != 0){
                    // This branch is reached when the left share exists but the center or the
                    // right share is zero. When only the right share follows, mEven is zero, so
                    // even equals up and the right segment starts at the left boundary.
                    drawRoundRect(canvas, new RectF(0,top,up, bottom), radius, radius, paint,left);
                    if ( mEven != 0 ){
                        drawRoundRect(canvas, new RectF(up,top,even,bottom), radius, radius, paint,center);
                    }else if ( mDown != 0 ){
                        drawRoundRect(canvas, new RectF(even,top,down,bottom), radius, radius, paint,right);
                    }
                    if ( mEven != 0 || mDown != 0) {
                        paint.setColor(left);
                        // A left-colored strip 2 * radius wide, centered on up, squares the joint
                        // between the two rounded segments.
                        canvas.drawRect(new Rect(up - radius, top, up + radius, bottom), paint);
                    }
                }else if ( mEven != 0 ){
                    // The left share is zero here, so up is 0 and the center segment starts at the
                    // left edge.
                    drawRoundRect(canvas, new RectF(up, top, even, bottom), radius, radius, paint,center);
                    if ( mDown != 0 ){
                        drawRoundRect(canvas, new RectF(even, top, down, bottom), radius, radius, paint, right);
                        paint.setColor(center);
                        canvas.drawRect(new Rect( even-radius,top,even+radius,bottom), paint);
                    }
                }else {
                    // Only the right share remains. Since even is 0 and down works out to the full
                    // width, this segment spans the whole bar.
                    drawRoundRect(canvas, new RectF(even, top, down, bottom), radius, radius, paint, right);
                }
            }else {
                // Every share is zero here, since setProportion stores absolute values and total
                // cannot be negative. The whole width is drawn in the center color.
                paint.setColor(center);
                drawRoundRect(canvas, new RectF(0, top, width, top + dh), radius, radius, paint, center);
            }
        }

        private void drawRoundRect(Canvas canvas, RectF rect, float radiusX, float radiusY, Paint paint, int color) {
            paint.setColor(color);
            // Falls back to a square rectangle when rounding is off or a radius is 0. For example,
            // in CIRCLE_MODE a view height of 1 gives height/2 = 0.
            if (isRoundRect && radiusX != 0 && radiusY != 0){
                canvas.drawRoundRect(rect, radiusX, radiusY, paint);
            }else {
                canvas.drawRect(rect,paint);
            }
        }

        private int getLeftColor(Context context) {
            // A value of 0 means no color was set, so the left segment takes
            // BUtils.getColor(context, 1.0). This means a color value of 0 cannot be chosen
            // through setColors.
            return leftColor==0?BUtils.getColor(context, 1.0):leftColor;
        }

        private int getCenterColor(Context context) {
            return centerColor==0?BUtils.getColorByAttr(context,R.attr.market_hk_proportion_even_text):centerColor;
        }

        private int getRightColor(Context context) {
            // As with the left color, 0 falls back to a default, here BUtils.getColor(context,
            // -1.0).
            return rightColor==0?BUtils.getColor(context, -1.0):rightColor;
        }

        void setProportion(double up, double even, double down){
            // Math.abs keeps every share non-negative. The draw code relies on this, so that total
            // > 0 means at least one share exists.
            mUp=Math.abs(up);
            mEven=Math.abs(even);
            mDown=Math.abs(down);
        }

        void setColors(int left, int center, int right){
            leftColor=left;
            centerColor=center;
            rightColor=right;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
