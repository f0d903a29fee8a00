/*
 * A warrant version of the ranking list. It keeps the inherited request paths but uses its own
 * right adapter, titles and title colour, and loads a single fixed page of 50 rows with load-more
 * turned off. After each data update it requests extra warrant fields for the loaded rows through
 * a QuotationPresenter. It copies them into the matching Symbol objects and refreshes the right
 * adapter.
 */
package com.cyvivio.app.main.market.fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.quote.NewSimpleSymbolRightAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankingWarrantStockQuoteFragment extends MoreRankingStockQuoteFragment {
    /**
     * Created in setPresenter next to the inherited IndexStocksPresenter; used only for the
     * warrant detail request.
     */
    private QuotationPresenter mQuotePresenter;

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new NewSimpleSymbolRightAdapter(mActivity, this);
    }

    protected int getTitleStringArrayId() {
        return R.array.warrant_titles;
    }

    @Override
    protected int getTitleLayoutColor() {
        return UIUtils.getColorByAttr(getContext(), R.attr.market_ranking_more_list_title_bg);
    }

    @Override
    protected boolean loadMoreEnable() {
        return false;
    }

    @Override
    protected int getRequestCount() {
        // Load-more is disabled, so these 50 rows are the whole list.
        return 50;
    }

    @Override
    public void onUpdateDataList(List<Symbol> data, int offset, String msg) {
        super.onUpdateDataList(data, offset, msg);

        // Runs after the parent has shown the rows and started its finance request.
        requestSymbolWarrant(data);
    }

    private void requestSymbolWarrant(List<Symbol> data) {
        List<SimpleStock> simpleStocks = new ArrayList<>(data.size());

        // Results are matched back through warrant.getKey(), so rows are found only when that key
        // equals the key transferListToMap builds for a Symbol.
        Map<String, Symbol> map = TransferUtils.transferListToMap(data);

        for (Symbol sym : data) {
            simpleStocks.add(new SimpleStock(sym.market, sym.code));
        }

        ThreadUtils.requestSync(() -> mQuotePresenter.requestSymbolOtherDetail(
                simpleStocks, new IUpdatable<SymbolWarrant>() {
                    @Override
                    public void onUpdateDataList(List<SymbolWarrant> data, int offset, String msg) {
                        // 将结果显示到list中
                        for (SymbolWarrant warrant : data) {
                            // Warrants with no matching row are skipped. Matching rows are updated
                            // in place, so the adapter shows the new fields once notified.
                            Symbol s = map.get(warrant.getKey());
                            if (s != null) {
                                s.copy(warrant);
                            }
                        }
                        // Refreshes the whole adapter, not the partial refresh used for finance
                        // data.
                        post(() -> getRightAdapter().notifyDataSetChanged());
                    }

                    @Override
                    public void onUpdateError(int errorCode, String msg) {

                    }

                    @Override
                    public void onUpdateEmptyList(String msg) {

                    }
                }
        ));
    }

    @Override
    protected void setPresenter() {
        // super runs first so the list presenter used by request still exists.
        super.setPresenter();
        mQuotePresenter = new QuotationPresenter();
    }

}
