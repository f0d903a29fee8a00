/*
 * Item decoration that paints solid colour dividers between the items of a linear list. The colour
 * comes from a theme attribute and the thickness from a dimension resource. getItemOffsets
 * reserves mSize pixels to the right of each item for a horizontal list, or below it for a
 * vertical one. onDraw fills that space for every visible child except the last.
 */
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

public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration{

    private final Drawable mDivider;
    private final int mOrientation;
    private final int mSize;

    /**
     * The colour comes from a theme attribute and the thickness from a dimension resource;
     * orientation is the LinearLayoutManager orientation.
     */
    public LinearLayoutColorDivider(Context context, int attrId, int resId, int orientation) {
        mDivider = new ColorDrawable( UIUtils.getColorByAttr(context, attrId));
        mSize = context.getResources().getDimensionPixelSize(resId);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int i;
        int j;
        int k;
        // In a horizontal list each divider is a vertical strip from the child's right edge plus
        // its right margin, running the parent's height inside its padding.
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            j = parent.getPaddingTop();
            k = parent.getHeight() - parent.getPaddingBottom();
            // The loop stops one short, so 3 visible children get 2 dividers even though space was
            // reserved after all 3.
            for (i = 0; i < parent.getChildCount()-1 ; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                int m = child.getRight() + layoutParams.rightMargin;
                int n = m + mSize;
                mDivider.setBounds(m, j, n, k);
                mDivider.draw(canvas);
            }
        } else {
            int m = parent.getPaddingLeft();
            int n = parent.getWidth() - parent.getPaddingRight();
            int i1 = parent.getChildCount() ;
            for (j=0;j<i1-1; j++) {
                // In a vertical list each divider starts at the child's bottom edge plus its
                // bottom margin; with a bottom of 100 and mSize 2 it covers rows 100 to 102.
                k = parent.getChildAt(j).getBottom() + ((RecyclerView.LayoutParams) parent.getChildAt(j).getLayoutParams()).bottomMargin;
                int i2 = k + mSize;
                mDivider.setBounds(m, k, n, i2);
                mDivider.draw(canvas);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Any orientation other than HORIZONTAL is treated as vertical.
            outRect.set(0, 0, mSize, 0);
            return;
        }
        outRect.set(0, 0, 0, mSize);
    }
}
