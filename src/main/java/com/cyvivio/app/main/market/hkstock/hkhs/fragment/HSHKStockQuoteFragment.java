/*
 * Ranking list of connect stocks, shown through a left adapter (name and code) and a right adapter
 * (quotes) from AbsBaseStockQuoteFragment. HSHKPresenter is built from the argument stock and
 * calls back through BridgeListener. request(start) fetches from offset start using the sort in
 * mField: 0 starts over, while onLoadMore continues from the current line count. Each page that
 * arrives triggers a finance request for its symbols, and the answers are merged into the
 * adapter's items in place. Only the page with index 0 loads during setup; the others load the
 * first time they are shown.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.cyvivio.app.main.market.hkstock.hkhs.adapter.HSHKRightAdapter;
import com.cyvivio.app.main.market.hkstock.hkhs.presenter.HSHKPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.BUtils;

import dz.astock.huiyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 沪、深通的股票列表界面
 */
public class HSHKStockQuoteFragment extends AbsBaseStockQuoteFragment<Symbol> implements HSHKPresenter.BridgeListener {

    private HSHKPresenter mPresenter;
    private Field mField;
    /**
     * True while a load-more request is outstanding. It decides whether results are appended, and
     * whether an empty or error result may replace the list state.
     */
    private boolean isGettingMore = false;
    private int index;
    /**
     * Ensures one initial load; set either by setPresenter for index 0 or by the first show.
     */
    private boolean hasGotData = false;

    @Override
    protected void initChildData() {
        removeRefreshView();

        SimpleStock simpleStock = null;
        Bundle bundle = getArguments();
        if (bundle != null){
            index = bundle.getInt("type");
            simpleStock = bundle.getParcelable("object");
        }
        // Falls back to SimpleStock.EMPTY so the presenter always receives a non-null stock.
        if (null == simpleStock){
            simpleStock = SimpleStock.EMPTY;
        }
        setPresenter(new HSHKPresenter(simpleStock, this));
    }

    @Override
    protected int getTitleStringArrayId() {
        return com.cyvivio.R.array.hshk_titles;
    }

    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(mActivity, this) {
            @Override
            protected boolean handleConvertItemView(LeftViewHold holder, Symbol simpleSymbol) {
                super.handleConvertItemView(holder, simpleSymbol);

                TextView titleView = holder.itemView.findViewById(R.id.title_id);
                TextView codeView = holder.itemView.findViewById(com.cyvivio.R.id.code_id);

                titleView.setTextColor(BUtils.getColorByAttr(HSHKStockQuoteFragment.this.mActivity,
                        com.cyvivio.R.attr.market_hk_hshk_list_item_name));
                codeView.setTextColor(BUtils.getColorByAttr(HSHKStockQuoteFragment.this.mActivity,
                        com.cyvivio.R.attr.market_hk_hshk_list_item_code));

                return true;
            }
        };
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new HSHKRightAdapter(mActivity, this);
    }

    @Override
    protected void onFragmentShown(boolean isShown) {
        // The flag is checked inside the posted task, on the handler's thread, so one show event
        // causes at most one initial request.
        getHandler().post(() -> {
            if(isShown && !hasGotData) {
                hasGotData = true;
                request(0, mField);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int firstPosition = getFirstVisiblePosition();
        // The last position is first plus the visible count; for example, first 20 with 15 visible
        // gives 35. The detail screen receives this range with the clicked position.
        int lastPosition = firstPosition+ getVisibleCount();

        StockDetailActivity.start(mActivity, parent, firstPosition, lastPosition, position, " HSHK");
    }

    @Override
    public void onLoadMore() {
        isGettingMore = true;
        request(getLineCount(), mField);
    }

    @Override
    public void onSort(TitleCell titleCell, String stockField, int sortType) {
        // "D" sets descending (1) and anything else sets 0; a sortType of -1 is stored as 0. The
        // list then scrolls to the top and reloads from offset 0.
        mField.setDesc("D".equals(stockField) ? 1:0);
        mField.setSortType(sortType == -1 ? 0: sortType);

        scrollTop();
        request(0, mField);
    }

    private void request(int start, Field field) {
        // Only a fresh load shows the loading state, so a load-more keeps the current rows
        // visible.
        if(start == 0)
            setLoadingState();
        int sortField = Stocks.getSortFieldBySortType(field.getSortType());
        mPresenter.requestMoreSymbolRankingList(start, sortField, field.getDesc());
    }

    @Override
    public void setPresenter(HSHKPresenter presenter) {
        // Default sort is Field(2, 1). The title cells are drawn from it before any request is
        // made, so the header matches the first load.
        mField = new Field(2, 1);
        mPresenter = presenter;
        //初始化表标题
        setTitleCellBySortType(mField.getSortType(), mField.getDesc());

        // Page index 0 loads right away through a posted request; other pages wait for
        // onFragmentShown, which checks hasGotData.
        if(index == 0){
            hasGotData = true;
            getHandler().post(() -> request(0, mField));
        }
    }

    @Override
    public void onRefresh(RefreshAndLoadView refreshAndLoadView) {

    }

    @Override
    public void onUpdateDataList(List<Symbol> stocks, int total, String topic) {
        // The stock keys are copied before posting, so the finance request covers exactly this
        // page's symbols.
        final List<SimpleStock> list = new ArrayList<>(stocks.size());
        for (Symbol symbol : stocks){
            list.add(new SimpleStock(symbol.market, symbol.code));
        }

        getHandler().post(() -> {
            setSuccessState();
            // When isGettingMore is true the page is appended; otherwise it replaces the list.
            updateList(stocks, isGettingMore);

            finishLoadingMore();
            isGettingMore = false;

            //请求相应的财务数据
            mPresenter.requestFinanceList(list);
        });
    }

    @Override
    public void onUpdateEmptyList(String topic) {
        // After a failed or empty load-more, the existing rows stay. Only a fresh load switches to
        // the empty or error state. isGettingMore is reset at once rather than inside the posted
        // tasks.
        if(!isGettingMore)
            getHandler().post(this::setEmptyState);
        getHandler().post(this::finishLoadingMore);
        isGettingMore = false;
    }

    @Override
    public void onUpdateError(int code, String topic) {
        if(!isGettingMore)
            getHandler().post(this::setErrorState);
        getHandler().post(this::finishLoadingMore);
        isGettingMore = false;
    }

    @Override
    public void onUpdateFinanceList(List<Finance> financeList) {
        // Each symbol in the adapter takes data from the first finance entry that isSameAs it;
        // symbols with no match stay unchanged. The work grows with list size times finance size.
        final List<Symbol> symbolList = getRightAdapter().getList();

        for (Symbol stock : symbolList){
            for (Finance finance : financeList){
                if (stock.isSameAs(finance)){
                    stock.copy(finance);
                    break;
                }
            }
        }

        getHandler().post(() -> {
            //更新列表
            getRightAdapter().notifyDataSetChanged();
        });
    }
}
