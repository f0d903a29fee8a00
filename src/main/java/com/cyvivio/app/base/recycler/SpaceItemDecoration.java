/*
 * Item decoration that applies fixed spacing around each item. In a grid it drops the right
 * spacing for the last column so the rows end flush.
 */
package com.cyvivio.app.base.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private Rect rect;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.rect = new Rect(left, top, right, bottom);
    }

    public SpaceItemDecoration() {
        // With no arguments all four offsets are zero.
        this(0, 0, 0, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = rect.left;
        outRect.top = rect.top;
        outRect.right = rect.right;
        outRect.bottom = rect.bottom;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            int pos = parent.getChildAdapterPosition(view);
            int span = manager.getSpanCount();
            // The column is taken from the adapter position alone; with 3 spans, positions 2, 5
            // and 8 lose their right offset. A view with no adapter position (-1) gives -1 here
            // and keeps its offset.
            if (pos % manager.getSpanCount() == span - 1) {
                outRect.right = 0;
            }
        }
    }
}
