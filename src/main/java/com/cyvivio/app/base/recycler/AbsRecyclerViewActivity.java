/*
 * Base screen for a vertical list with pull-to-refresh and automatic load-more. Scrolling to the
 * end calls onLoadMoreData, which asks the subclass for the page after the adapter's last item.
 * The isGettingMore flag records whether the response in flight belongs to a load-more. Results
 * arrive through the IUpdatable callbacks, possibly off the main thread. Each callback is posted
 * to the UI thread, updates the adapter and footer, stops the refresh spinner, lets subclass hooks
 * react, then clears the flag. Subclasses supply the adapter, the request for more data and the
 * refresh handling.
 */
package com.cyvivio.app.base.recycler;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import dz.astock.huiyang.R;

import java.util.List;

/**
 * 基础的RecyclerView页面，包括SwipeRefresh和简单加載更多。無需自己实现RecyclerView.OnScrollListener。
 */

public abstract class AbsRecyclerViewActivity<T> extends AppBaseActivity implements IUpdatable<T>
        , SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected TextView mResultView;
    protected ProgressBar mLoadingView;

    public AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> mAdapter;

    /**
     * True only between starting a load-more request and handling its response. It blocks
     * duplicate load-more requests and tells the callbacks to append instead of replace.
     */
    private boolean isGettingMore = false;

    @Override
    protected int getContentLayoutResource() {
        return com.cyvivio.R.layout.activity_recycler_view;
    }

    @Override
    protected void initContentView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_id);
        mRecyclerView = view.findViewById(R.id.recycle_view_id);
        mResultView = view.findViewById(R.id.tv_result_id);
        mLoadingView = view.findViewById(R.id.progress_bar_id);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setSmoothScrollbarEnabled(true);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(createItemDecoration());

        // The adapter is created once here. Every later callback assumes mAdapter is non-null, so
        // initContentView must run before any data arrives.
        mAdapter = createRecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setFocusableInTouchMode(false);

        // 監聽加載更多
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            protected void onLoadMore(View view) {
                AbsRecyclerViewActivity.this.onLoadMoreData();
            }
        });

        //swipe
        mSwipeRefreshLayout.setOnRefreshListener(this);
        int refreshColor = BUtils.getColorByAttr(this, com.cyvivio.R.attr.swipe_refresh_color);
        mSwipeRefreshLayout.setColorSchemeColors(refreshColor);
    }

    /**
     * Default spacing adds 10 dp on one side of each item. Override to change or drop the spacing.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration(0, 0, 0, UIUtils.dp2px(this, 10));
    }

    protected void onLoadMoreData() {
        // Does nothing while a request is running or when the adapter has fewer items than its
        // load-more minimum. The last item is passed as the paging anchor, so requestMoreData
        // should fetch what comes after it.
        if (mAdapter.canLoadMore() && !isGettingMore) {
            int count = mAdapter.getDataCount();
            if (count > 0) {
                isGettingMore = true;
                mAdapter.setLoadingMore();
                T t = mAdapter.getItem(count - 1);
                requestMoreData(t);
            }
        }
    }

    protected abstract void requestMoreData(T t);

    protected abstract AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter();

    /**
     * Hook to drop or reshape items before they reach the adapter. The filtered list is the one
     * passed on to onUpdateChanged.
     */
    protected List<T> onUpdateDataFilter(List<T> dataList) {
        return dataList;
    }

    protected void onUpdateChanged(List<T> dataList, int maxPage, boolean isLoadMore) {
        showSuccessDataResult();
    }

    /**
     * An empty load-more page keeps the existing list visible. Only an empty refresh switches to
     * the no-data view.
     */
    protected void onEmptyList(String msg, boolean isGetMoreData) {
        if (!isGetMoreData) {
            showEmptyDataResult();
        }
    }

    protected void onError(int code, String msg, boolean isGetMoreData) {
        showErrorDataResult();
    }

    @Override
    public final void onUpdateDataList(List<T> dataList, int maxPage, String msg) {
        // Steps run in a fixed order: the footer is reset, the list is replaced or appended
        // according to the flag, the spinner stops, the hooks run, and only then is the flag
        // cleared, so the hooks still see whether this was a load-more.
        runOnUiThread(() -> {
            mAdapter.setLoadingNothing();
            List<T> list = onUpdateDataFilter(dataList);
            onUpdateAdapter(list, isGettingMore);
            finishRefreshing();
            onUpdateChanged(list, maxPage, isGettingMore);
            isGettingMore = false;
        });
    }

    protected void onUpdateAdapter(List<T> list, boolean isGettingMore) {
        mAdapter.update(list, isGettingMore);
    }

    @Override
    public final void onUpdateEmptyList(String msg) {
        runOnUiThread(() -> {
            // An empty load-more response shows a no-more toast and marks the footer complete.
            if (isGettingMore) {
                CommonUtils.showToast(mActivity, com.cyvivio.R.string.loading_no_more);
            }
            mAdapter.setLoadingComplete();
            finishRefreshing();
            onEmptyList(msg, isGettingMore);
            isGettingMore = false;
        });
    }

    @Override
    public final void onUpdateError(int errCode, String errMsg) {
        runOnUiThread(() -> {
            mAdapter.setLoadingNothing();
            finishRefreshing();
            // The flag is passed to onError before being cleared. The default onError shows the
            // error view even for a failed load-more.
            onError(errCode, errMsg, isGettingMore);
            isGettingMore = false;
        });

    }

    public void finishRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Counts only data items, never the footer row.
     */
    public boolean hasData() {
        return mAdapter != null && mAdapter.getDataCount() != 0;
    }

    public final void showEmptyDataResult() {
        mResultView.setText(com.cyvivio.R.string.no_data);
        mResultView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showErrorDataResult() {
        mResultView.setText(com.cyvivio.R.string.loading_fail_in_child);
        mResultView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showSuccessDataResult() {
        mResultView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }
}
