/*
 * Shows AH pairs in a split left/right list and sorts them by premium. initChildData creates the
 * presenter, and setPresenter starts the first request. The presenter's callbacks are posted to
 * the fragment's handler, which then sets the load state, sorts the new rows with the current
 * direction and hands them to the adapters. Tapping a sortable title re-sorts both adapters' lists
 * in place so that their rows stay aligned.
 */
package com.cyvivio.app.main.market.hkstock.adrah.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.cyvivio.app.main.market.hkstock.adrah.adapter.AHDoubleCellRightAdapter;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.hkstock.adrah.presenter.AHADRPresenter;
import com.cyvivio.app.main.market.hkstock.adrah.presenter.Contract;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AHStockQuoteFragment
        extends AbsBaseStockQuoteFragment<AHADRStock>
        implements Contract.BaseAHADRView, IUpdatable<AHADRStock> {
    private Contract.BaseAHADRPresenter mPresenter;
    /**
     * Sort direction, 1 for descending and 0 for ascending; onSort changes it and every later data
     * update reuses it.
     */
    private int mDesc = 1;

    @Override
    protected void afterCreatingTitleCell(TitleCell cell, int column, int type) {
    }

    @Override
    protected void initChildData() {
        setLoadMoreEnable(false);
        // Creating the presenter is enough to start loading, because setPresenter sends the first
        // list request itself.
        setPresenter(new AHADRPresenter(this));
        // The column id here must match the one onSort checks, or taps on that title would not
        // sort.
        setTitleCellBySortType(33, mDesc);
    }

    @Override
    protected LeftAdapter<AHADRStock> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<AHADRStock>(mActivity, this) {
            @Override
            protected boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, AHADRStock data) {
                // The row name comes from the second leg, which is null until the quote reply has
                // matched it.
                String name = TransferUtils.transferName(mContext, data.mSecondStock);
                getHelper().handleItemView(holder.itemView, name, null, null);
                getHelper().setNameCodePadding(holder.itemView, BUtils.dp2px(10), 0, 0, 0);
                return true;
            }
        };
    }

    @Override
    protected RightAdapter<AHADRStock> createRightAdapter() {
        return new AHDoubleCellRightAdapter(mActivity, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen receives the visible range along with the tapped position and the "AH"
        // tag.
        int start = getFirstVisiblePosition();
        int end = start + getVisibleCount();
        StockDetailActivity.start(mActivity, parent, start, end, position, "AH");
    }

    @Override
    public void onSort(TitleCell titleCell, String sortType, int title) {
        if (title == 33) {
            // Only "D" means descending; any other sort type sorts ascending.
            mDesc = "D".equals(sortType) ? 1 : 0;
            // 此处进行的实际是全局排序
            sort(getRightAdapter().getList(), mDesc);
            // 此处进行的实际是不改变排序结果，不过左右列表的位置需要同步
            sort(getLeftAdapter().getList(), mDesc);
            // 通知左右列表刷新
            getLeftAdapter().notifyDataSetChanged();
            getRightAdapter().notifyDataSetChanged();
        }
    }

    private void sort(List<AHADRStock> list, int desc) {
        // Sorts in place, so the list passed in, an adapter's own list, is reordered.
        Collections.sort(list, getComparator(desc));
    }

    private Comparator<AHADRStock> getComparator(final int desc) {
        return (stock1, stock2) -> {
            // NaN premiums count as 0, so those rows sit among zero-premium rows instead of at the
            // end, where Double.compare would put NaN.
            double d1 = Double.isNaN(stock1.getPremium()) ? 0 : stock1.getPremium();
            double d2 = Double.isNaN(stock2.getPremium()) ? 0 : stock2.getPremium();
            if (1 == desc) {
                // 降序
                return Double.compare(d2, d1);
            } else {
                // 升序
                return Double.compare(d1, d2);
            }
        };
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.ahstock_titles;
    }

    /****************
     ***** Loader ***
     ****************/
    @Override
    public void onRefresh(RefreshAndLoadView refreshView) {
        // A pull-to-refresh reloads the whole AH list; loading more is disabled in initChildData.
        setLoadingState();
        mPresenter.requestAHSymbolList();
    }

    @Override
    public void onLoadMore() {}

    /*****************
     *** Presenter ***
     *****************/
    @Override
    public void setPresenter(Contract.BaseAHADRPresenter presenter) {
        // The field is stored before the request is sent, so later refreshes reach the same
        // presenter.
        mPresenter = presenter;
        presenter.requestAHSymbolList();
        setLoadingState();
    }

    /******************
     *** Updatable ****
     ******************/
    @Override
    public void onUpdateDataList(List<AHADRStock> list, int i, String s) {
        // Results are posted to the handler rather than applied on the calling thread.
        getHandler().post(() -> {
            setSuccessState();
            finishRefreshing();
            // Sorting before updateList keeps the chosen direction; the list is a copy from the
            // presenter, so its own rows keep their order.
            sort(list, mDesc);
            updateList(list, false);
        });
    }

    @Override
    public void onUpdateEmptyList(String s) {
        getHandler().post(() -> {
            setEmptyState();
            finishRefreshing();
        });
    }

    @Override
    public void onUpdateError(int i, String s) {
        getHandler().post(() -> {
            setErrorState();
            finishRefreshing();
        });
    }
}
