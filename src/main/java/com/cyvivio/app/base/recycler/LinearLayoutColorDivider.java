package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvono.util.UIUtils;

/**
 * Solid divider between items of a linear list: vertical bars for HORIZONTAL orientation,
 * horizontal lines otherwise.
 */
public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration{

    private final Drawable mDivider;
    private final int mOrientation;
    private final int mSize;

    /**
     * The colour comes from a theme attribute and the thickness from a dimension resource;
     * paramInt is the LinearLayoutManager orientation.
     */
    public LinearLayoutColorDivider(Context paramContext, int attrId, int resId, int paramInt) {
        mDivider = new ColorDrawable( UIUtils.getColorByAttr(paramContext, attrId));
        mSize = paramContext.getResources().getDimensionPixelSize(resId);
        mOrientation = paramInt;
    }

    @Override
    public void onDraw(Canvas paramCanvas, RecyclerView paramRecyclerView, RecyclerView.State paramState) {
        int i;
        int j;
        int k;
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            j = paramRecyclerView.getPaddingTop();
            k = paramRecyclerView.getHeight() - paramRecyclerView.getPaddingBottom();
            // Loops to childCount - 1, so no divider is drawn after the last visible child.
            for (i = 0; i < paramRecyclerView.getChildCount()-1 ; i++) {
                View child = paramRecyclerView.getChildAt(i);
                RecyclerView.LayoutParams localLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The bar starts at the child's right edge plus its right margin and spans mSize
                // pixels.
                int m = child.getRight() + localLayoutParams.rightMargin;
                int n = m + mSize;
                mDivider.setBounds(m, j, n, k);
                mDivider.draw(paramCanvas);
            }
        } else {
            int m = paramRecyclerView.getPaddingLeft();
            int n = paramRecyclerView.getWidth() - paramRecyclerView.getPaddingRight();
            int i1 = paramRecyclerView.getChildCount() ;
            for (j=0;j<i1-1; j++) {
                // The line starts below the child's bottom margin and spans mSize pixels.
                k = paramRecyclerView.getChildAt(j).getBottom() + ((RecyclerView.LayoutParams) paramRecyclerView.getChildAt(j).getLayoutParams()).bottomMargin;
                int i2 = k + mSize;
                mDivider.setBounds(m, k, n, i2);
                mDivider.draw(paramCanvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect paramRect, View paramView, RecyclerView paramRecyclerView, RecyclerView.State paramState) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Every item, including the last, reserves mSize on its trailing side, matching the
            // strip the divider is drawn into.
            paramRect.set(0, 0, mSize, 0);
            return;
        }
        paramRect.set(0, 0, 0, mSize);
    }
}
