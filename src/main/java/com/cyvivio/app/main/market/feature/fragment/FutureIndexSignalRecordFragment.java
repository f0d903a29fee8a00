/*
 * Shows the signal record list in pages of COUNT items. It loads from offset 0 on start and on
 * pull-to-refresh, and from the current item count when the list asks for more. The fragment
 * itself is passed to the presenter as the receiver of each page.
 */
package com.cyvivio.app.main.market.feature.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.AbsRecyclerViewFragment;
import com.cyvivio.app.base.recycler.SpaceItemDecoration;
import com.cyvivio.app.main.market.feature.adapter.FISignalRecordAdapter;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexPresenter;
import com.velvono.util.UIUtils;

/**
 * 智能盯盘-信号记录
 */

public class FutureIndexSignalRecordFragment extends AbsRecyclerViewFragment<FISignalRecord> {
    /**
     * Page size sent with every request.
     */
    private static final int COUNT = 20;

    public FutureIndexSignalRecordFragment() {
    }

    private FutureIndexPresenter mPresenter;

    @Override
    protected void initData() {
        mMyRootView.findViewById(R.id.recycle_view_root_layout_id).
                setBackgroundColor(UIUtils.getColorByAttr(getContext(), R.attr.future_trigger_bg));
        mSwipeRefreshLayout.setBackgroundColor(UIUtils.getColorByAttr(getContext(), R.attr.future_trigger_signal_record_item_bg));
        mPresenter = new FutureIndexPresenter();
        request(0);
    }

    @Override
    protected AbsRecyclerViewAdapter<FISignalRecord, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter() {
        return new FISignalRecordAdapter(getContext(), null);
    }

    @Override
    protected void requestMoreData(FISignalRecord data) {
        // The offset is the number of items already held; for example, after two full pages the
        // next request starts at 40.
        request(mAdapter.getDataCount());
    }

    @Override
    public void onRefresh() {
        request(0);
    }

    private void request(int startItem) {
        mPresenter.queryRecordList(mPresenter.getSessionCode(), startItem, COUNT, this);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Zero spacing on every side of each item.
        return new SpaceItemDecoration(0, 0, 0, 0);
    }
}
