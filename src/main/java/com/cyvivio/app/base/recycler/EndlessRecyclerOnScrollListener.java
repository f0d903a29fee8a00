/*
 * Scroll listener that records the last visible item position while scrolling and calls onLoadMore
 * when scrolling settles with that position at the end of the list. The layout-manager kind is
 * detected on the first scroll and cached.
 */
package com.cyvivio.app.base.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 列表滑到底部并停下时回调 onLoadMore，用于加载下一页。
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public enum LayoutManagerType {
        LinearLayout,
        GridLayout,
        StaggeredGridLayout
    }

    private LayoutManagerType layoutManagerType;
    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Grid is tested before Linear because GridLayoutManager extends LinearLayoutManager.
        if (layoutManagerType == null) {
            if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LayoutManagerType.GridLayout;
            } else if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LayoutManagerType.StaggeredGridLayout;
            } else {
                // Any other layout manager fails on the first scroll.
                throw new RuntimeException("Unsupported LayoutManager used. "
                        + "Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }
        switch (layoutManagerType) {
            case LinearLayout:
            case GridLayout:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case StaggeredGridLayout:
                int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                // Staggered grids report one last position per span, and the largest is taken;
                // e.g. spans ending at 7 and 9 give 9.
                int max = -1;
                for (int p : positions) {
                    max = Math.max(max, p);
                }
                lastVisibleItemPosition = max;
                break;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Fires when idle and the last visible position reaches the final index, e.g. 20 items and
        // position 19. The child-count check stops an empty list, where the position test alone
        // would pass, from firing.
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisibleItemPosition >= totalItemCount - 1) {
            // This fires again each time scrolling stops while the end is still visible, so the
            // receiver must handle repeated calls.
            onLoadMore(recyclerView);
        }
    }

    /** 加载下一页 */
    protected abstract void onLoadMore(View view);
}
