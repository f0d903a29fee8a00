/*
 * Base fragment for a vertical, paged list with pull-to-refresh and a loading spinner. initLayout
 * finds the views and sets up the layout manager, adapter, decoration, end-of-list scroll listener
 * and refresh colours. Reaching the end of the list calls onLoadMoreData, which asks the subclass
 * for the page after the last item. Replies come back through the IUpdatable callbacks. Those
 * callbacks use the shared isMore flag and clear it on data, empty and error replies alike.
 */
package com.cyvivio.app.base.recycler;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import dz.astock.huiyang.R;

import java.util.List;

public abstract class AbsRecyclerViewFragment<T> extends BaseFragment implements IUpdatable<T>,
        SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView mRecyclerView;

    public AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> mAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * True while a load-more request is pending; it blocks a second request and tells a reply
     * apart from a fresh load.
     */
    private boolean isMore = false;
    private ProgressBar mProgressBar;

    @Override
    protected int getLayoutResource() {
        return com.cyvivio.R.layout.activity_recycler_view;
    }

    @Override
    protected void initLayout(View parentView) {
        mSwipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh_layout_id);
        mRecyclerView = parentView.findViewById(R.id.recycle_view_id);
        mProgressBar = parentView.findViewById(R.id.progress_bar_id);
        UIUtils.setProgressBarAnimation(getContext(), mProgressBar, com.cyvivio.R.drawable.loading_anim);
        setRecyclerView();
    }


    /**
     * Runs only while mAdapter is null, so the decoration and listeners are added once per
     * fragment instance rather than stacked on repeated calls.
     */
    private void setRecyclerView() {
        if (null == mAdapter) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    OrientationHelper.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(createItemDecoration());
            mAdapter = createRecyclerViewAdapter();
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                protected void onLoadMore(View view) {
                    AbsRecyclerViewFragment.this.onLoadMoreData();
                }
            });
            mSwipeRefreshLayout.setOnRefreshListener(this);
            int swipeRefreshColor = BUtils.getColorByAttr(getContext(), com.cyvivio.R.attr.swipe_refresh_color);
            mSwipeRefreshLayout.setColorSchemeColors(swipeRefreshColor);
        }
    }

    protected abstract AbsRecyclerViewAdapter<T, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter();

    /**
     * Default spacing is 10dp below every item and none on the other sides; subclasses override it
     * to change this.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration(0, 0, 0, BUtils.dp2px(10));
    }

    protected void onLoadMoreData() {
        // Nothing happens when the adapter reports no further pages or a request is already
        // pending; with an empty list no request goes out and isMore stays false.
        if (!mAdapter.canLoadMore() || isMore) {
            return;
        }
        int itemCount = mAdapter.getDataCount();
        if (itemCount > 0) {
            isMore = true;
            mAdapter.setLoadingMore();
            // The last loaded item is passed as the paging anchor; with 20 items it is the one at
            // index 19.
            T lastItem = mAdapter.getItem(itemCount - 1);
            requestMoreData(lastItem);
        }
    }

    /**
     * 请求更多数
     */
    protected abstract void requestMoreData(T lastItem);

    @Override
    public void onUpdateDataList(final List<T> data, final int total, final String content) {
        // A reply that arrives after the fragment has left its activity is dropped, since there is
        // no activity to run the UI work on.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            mAdapter.setLoadingNothing();
            hideLoadingState();
            List<T> tmp = onUpdateDataFilter(data);
            // isMore is read here and only cleared afterwards, so both the adapter and
            // onUpdateChanged can see whether this reply answers a load-more request.
            onUpdateAdapter(tmp, isMore);
            finishRefreshing();
            onUpdateChanged(tmp, total, isMore);
            isMore = false;
        });
    }

    protected void onUpdateAdapter(List<T> data, boolean isMore) {
        mAdapter.update(data, isMore);
    }

    @Override
    public void onUpdateEmptyList(final String content) {
        // An empty page after a load-more shows the no-more text; an empty first load shows the
        // no-data text.
        emptyToast(UIUtils.getString(getContext(),
                isMore ? com.cyvivio.R.string.loading_no_more : com.cyvivio.R.string.no_data_req));

    }

    @Override
    public void onUpdateError(int code, final String result) {
        emptyToast(result);
    }

    /**
     * 更新后，进行后续动作
     */
    protected void onUpdateChanged(List<T> tData, int total, boolean isMore) {

    }

    /**
     * 过滤掉不用的数据
     */
    protected List<T> onUpdateDataFilter(List<T> data) {
        return data;
    }

    private void emptyToast(String message) {
        // Empty and error replies both end here, resetting the footer, the refresh spinner and
        // isMore; a null or empty message skips the toast.
        getHandler().post(() -> {
            mAdapter.setLoadingNothing();
            finishRefreshing();
            isMore = false;
            if (!TextUtils.isEmpty(message)) {
                CommonUtils.toast(getContext(), message);
            }
        });
    }

    public void finishRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public boolean hasData() {
        return !(mAdapter == null || mAdapter.getDataCount() == 0);
    }

    public final void showLoadingState() {
        // Posted and null-checked because it may be called before initLayout has found the
        // progress bar.
        post(() -> {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void hideLoadingState() {
        post(() -> {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public final void resetMoreState() {
        isMore = false;
    }
}
