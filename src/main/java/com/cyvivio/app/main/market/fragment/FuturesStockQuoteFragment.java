/*
 * Shows a futures quote list whose data loading, paging, sorting and push registration are all
 * handed to the host activity through the Interaction callbacks. The activity is captured in
 * onAttach; if it does not implement Interaction, refresh, load-more, sort and push registration
 * silently do nothing. Once scrolling stops, the rows in view are handed to registerPush so pushes
 * are requested for them. Incoming pushes are merged into the right adapter's existing list and
 * redrawn as a partial change.
 */
package com.cyvivio.app.main.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.adapter.FuturesRightAdapter;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.velvono.util.LogUtils;

import java.util.List;

public class FuturesStockQuoteFragment extends AbsBaseStockQuoteFragment<Symbol> implements IUpdateQuotePushView {

    private Interaction mInteraction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that is not an Interaction throws ClassCastException here, which leaves
            // mInteraction null so every callback below becomes a no-op.
            mInteraction = (Interaction) context;
        } catch (Exception e) {
            mInteraction = null;
        }
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
    }

    @Override
    protected void initChildData() {
        setLoadingState();
        // The refresh view removal and initial title state run as a posted message, so they happen
        // after the current pass that set the loading state.
        getHandler().post(()->{
            removeRefreshView();
            setTitleCellBySortType(0, 0);
        });
    }

    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(mActivity, this) {
            @Override
            protected boolean handleConvertItemView(LeftViewHold hold, Symbol item) {
                String name = TransferUtils.transferName(mContext, item);
                // Falls back to the plain code when no trade code is set.
                String code = TextUtils.isEmpty(item.tradeCode) ? item.code : item.tradeCode;
                return super.handleConvertItemView(hold, name, code);
            }
        };
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new FuturesRightAdapter(mActivity, this);
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.futures_titles;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //在此做详情跳转处理
        int first = getFirstVisiblePosition();
        // The visible window first..first+count is passed along with the clicked position, so the
        // detail screen gets the neighbouring rows as well.
        int sepCount = getVisibleCount();
        int end = first + sepCount;
        StockDetailActivity.start(mActivity, parent, first, end, position, "Futures");
    }

    @Override
    public void onRefresh(RefreshAndLoadView refreshAndLoadView) {
        if (mInteraction != null) {
            mInteraction.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (mInteraction != null) {
            // The current line count is used as the start offset of the next page.
            mInteraction.requestMore(getLineCount());
        }
    }

    @Override
    public void onSort(TitleCell cell, String sort, int index) {
        if (mInteraction != null) {
            mInteraction.onSort(cell, sort, index);
        }
    }

    @Override
    public void updatePushList(List<Symbol> list) {
        // Pushes are dropped while the list is being scrolled sideways or when the base class says
        // to intercept them.
        if (!isNeedInterceptPush() && !isLeftRightScrolling()) {
            // Pushed values are copied into the adapter's own list, so the rows keep their order
            // and identity.
            TransferUtils.copyPush(getRightAdapter().getList(), list);
            post(this::notifyRightAdapterPartialDataChanged);
        }
    }

    @Override
    protected void onScrollStopped(int start, int count, int total) {
        super.onScrollStopped(start, count, total);

        try {
            if (mInteraction != null) {
                // Keeps a window of count rows that ends at total, e.g. start=18, count=5,
                // total=20 gives end=20 and start=15. If total is smaller than count, e.g.
                // start=0, count=10, total=6, start becomes -4 and is then clamped to 0.
                int end = start + count;
                end = Math.min(end, total);
                start = end >= start ? end - count : start;
                start = Math.max(start, 0);
                List<Symbol> src = getRightAdapter().getList();
                // subList throws when the adapter list is shorter than the computed end; the catch
                // below logs that and skips registration.
                List<Symbol> list = src.subList(start, end);

                mInteraction.registerPush(list);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(getClass().getSimpleName(),
                    "onScrollStopped() exception.", e);
        }
    }

    public interface Interaction {
        void refresh();
        void requestMore(int start);
        void onSort(TitleCell cell, String sort, int index);
        void registerPush(List<Symbol> list);
    }
}
