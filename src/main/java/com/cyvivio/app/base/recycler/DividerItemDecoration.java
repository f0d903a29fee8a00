/*
 * Item decoration that gives every item the same fixed offsets and paints a drawable divider below
 * each child but the last. In a GridLayoutManager it also paints a vertical strip beside each
 * child. The strip goes on the left side when the left offset is nonzero, or otherwise on the
 * right side when the right offset is nonzero. Each constructor sets the divider drawable, its
 * height and the offset rectangle.
 */
package com.cyvivio.app.base.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 绘制分隔线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int       mDividerHeight;
    private final Rect      rect;

    public DividerItemDecoration(int color, int dividerHeight) {
        this.divider = new ColorDrawable(color);
        this.mDividerHeight = dividerHeight;
        // Only the bottom offset is set, so items get space below them for the divider and nothing
        // on the other sides.
        this.rect = new Rect(0, 0, 0, dividerHeight);
    }

    public DividerItemDecoration(Drawable drawable, int height) {
        this.divider = drawable;
        this.mDividerHeight = height;
        this.rect = new Rect(0, 0, 0, this.mDividerHeight);
    }

    public DividerItemDecoration(int color, int l, int t, int r, int height) {
        this.divider = new ColorDrawable(color);
        this.mDividerHeight = height;
        // Here the offset rectangle is given in full, and the left or right value also picks the
        // side for the grid's vertical strip.
        this.rect = new Rect(l, t, r, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontal(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = rect.left;
        outRect.top = rect.top;
        outRect.right = rect.right;
        outRect.bottom = rect.bottom;
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        boolean isGrid = parent.getLayoutManager() instanceof GridLayoutManager;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom edge plus its bottom margin and spans the
            // parent's width inside its padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            // The last visible child gets no divider; with 4 children on screen, 3 lines are
            // drawn.
            if (divider != null && i != childCount - 1) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }

            if (isGrid && divider != null) {
                final int leftP = child.getLeft() + params.leftMargin;
                final int rightP = child.getRight() + params.rightMargin;
                if (rect.left != 0) {
                    divider.setBounds(leftP, child.getTop(), left + rect.left, child.getBottom());
                    divider.draw(canvas);
                } else if (rect.right != 0) {
                    // The strip starts at the child's right edge plus its right margin and is
                    // rect.right wide; a 4px right offset gives a 4px strip.
                    divider.setBounds(rightP, child.getTop(), rightP + rect.right, child.getBottom());
                    divider.draw(canvas);
                }
            }
        }
    }
}
