/*
 * Shows stock-picking results as a sortable, pageable quote table, with all data requests sent
 * through a presenter taken from the host activity. Column titles are turned into numeric field
 * keys for sorting, and each request passes the current sort field, direction and page. The first
 * two right-hand columns come from the base adapter. Other columns are read from each FpsSymbol's
 * map and formatted according to the unit in the presenter's dictionary. Quote pushes are not
 * used.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.entity.FpsType;
import com.cyvivio.app.main.market.feature.presenter.FinancePickingStockPresenter;
import com.cyvivio.app.main.market.feature.presenter.IFinancePickingStockView;
import com.cyvivio.app.main.market.fragment.AbsListStockQuoteFragment;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.NewSimpleSymbolRightAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * <p>Description: 选股-列表</p>
 */
public class FinancePickingStockListFragment extends AbsListStockQuoteFragment<Symbol> {

    /**
     * Stays null unless the host context implements IFinancePickingStockView; request calls it
     * without checking, so it needs such a host.
     */
    private FinancePickingStockPresenter mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFinancePickingStockView) {
            mPresenter = ((IFinancePickingStockView) context).getPresenter();
        }
    }

    @Override
    protected void setPresenter() {
    }

    @Override
    protected int getTitleStringArrayId() {
        return 0;
    }

    @Override
    protected List<String> createTitles() {
        return null;
    }

    @Override
    protected int getTitleIndex(String title, int position) {
        // Looks up the field key for a title name and parses it, so a key "12" gives 12; with no
        // presenter or an empty key the result is -1.
        int field = -1;
        if (mPresenter != null) {
            String key = mPresenter.findKeyByName(title);
            if (!TextUtils.isEmpty(key)) {
                field = NumberUtils.toInt(key);
            }
        }
        return field;
    }

    @Override
    protected boolean needFirstTitleSort() {
        return false;
    }

    @Override
    protected int needTitleSort(String title, int position) {
        // Uses the same title-to-key lookup as getTitleIndex, so a title is sortable exactly when
        // the presenter maps it to a non-empty key.
        int field = -1;
        if (mPresenter != null) {
            String key = mPresenter.findKeyByName(title);
            if (!TextUtils.isEmpty(key)) {
                field = NumberUtils.toInt(key);
            }
        }
        return field;
    }

    @Override
    protected void initChildData() {
        super.initChildData();
        // The same "no stocks" text is used for both message slots.
        setLoadingText(-1, R.string.finance_picking_stock_no_stocks, R.string.finance_picking_stock_no_stocks);
    }

    @Override
    protected void request(int offset, int offsetParam) {
        // Turns the sort state into the request's order code: 1 stays 1, 0 becomes 2, and any
        // other value becomes 0.
        int state = mField.getDesc();
        if (state == 1) {
            state = 1;
        } else if (state == 0) {
            state = 2;
        } else {
            state = 0;
        }
        // A nonzero offset means a load-more, and the next page is the number of loaded rows
        // divided by the request size, plus one; for example, 40 rows at 20 per request give page
        // 3.
        if (offset != 0) {
            // 上拉加载更多
            int page = getCount() / getRequestCount() + 1;
            mPresenter.requestMorePickStockResult(page, offsetParam, state, mPresenter.findSortValueBy(mField.getSortType()));
        } else {
            mPresenter.requestPickingStockResult(offsetParam, state, mPresenter.findSortValueBy(mField.getSortType()));
        }
    }

    @Override
    public int getTitleHeight() {
        return UIUtils.dp2px(getContext(), 45.0f);
    }

    /**
     * Live quote pushes are switched off: updates are ignored and no push list is built.
     */
    @Override
    public void updatePushList(List<Symbol> list) {

    }

    @Override
    protected List<SymbolMark> createPushStockList(List<Symbol> symbols) {
        return null;
    }

    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new NewSimpleSymbolRightAdapter(getContext(), this) {

            @Override
            public QuoteRowTableView.ColCell getData(Symbol symbol, int position) {
                QuoteRowTableView.ColCell data = super.getData(symbol, position);
                // Columns that the base adapter does not map to an index (every position except 0
                // and 1) are filled from the symbol's map; other Symbol types keep the base data.
                if (getIndexByPosition(position) == -1) {
                    if (symbol instanceof FpsSymbol) {
                        data.data = findValueBy((FpsSymbol) symbol, position);
                    }
                }
                return data;
            }

            private String findValueBy(FpsSymbol symbol, int position) {
                // Shows "--" when there is no presenter, no map, no value key for the title, or no
                // dictionary entry for that key.
                String value = "--";
                String name = findTitleBy(position);
                if (mPresenter != null && symbol.map != null) {
                    String field = mPresenter.findValueKeyByName(name);
                    FpsType type = mPresenter.findDictByKey(field);
                    if (!TextUtils.isEmpty(field) && type != null) {
                        String target = symbol.map.get(field);
                        value = formatValue(target, type);
                    }
                }
                return value;
            }

            private String formatValue(String value, FpsType type) {
                // Picks the decimals and suffix from the unit; for example, a unit of "倍" turns
                // 3.6 into the text from getPrice(3.6, 0) followed by "倍".
                double number = NumberUtils.toDouble(value);
                String symbol = type.unit;
                boolean isRate = false;
                if (TextUtils.isEmpty(symbol) || TextUtils.equals("-99", symbol)) {
                    // 空或-99：金额，小于1保留5位小数，否则保留2位
                    int decimal = number < 1 ? 5: 2;
                    value = NumberUtils.format2ChinaHKKeepZero(number, decimal, true);
                } else if (TextUtils.equals("%", symbol)) {
                    // 百分比 保留两位
                    value = QuoteUtils.getPrice(number, 2);
                    isRate = true;
                } else if (TextUtils.equals("倍", symbol) || TextUtils.equals("日", symbol)) {
                    // 保留整数，后缀为单位
                    value = QuoteUtils.getPrice(number, 0) + symbol;
                } else {
                    // 2位小数
                    value = QuoteUtils.getPrice(number, 2);
                }
                // Of all the unit kinds, only "%" is appended here; "倍" and "日" were appended
                // above, and any other unit is left out of the text.
                value += isRate ? symbol: "";
                return value;
            }

            @Override
            protected int getIndexByPosition(int position) {
                int index = -1;
                // Positions 0 and 1 map to base indices 1 and 2; every other position gives -1,
                // which sends it to findValueBy.
                switch (position) {
                    case 0: index = 1; break;
                    case 1: index = 2; break;
                }
                return index;
            }
        };
    }

    @Override
    protected int getRequestCount() {
        return super.getRequestCount();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The string is passed as a source tag together with the clicked adapter view and
        // position.
        StockDetailActivity.startOneOnly(getContext(), adapterView, i, "FinancePickingStock");
    }

    @Override
    protected int getScreenWidth() {
        // Takes 36dp off the width used for the columns; for example, 1080px at density 3 leaves
        // 972px.
        return super.getScreenWidth() - UIUtils.dp2px(getContext(), 36.0f);
    }

    @Override
    public int getFirstColumnWidth() {
        // The first column gets 38% of the reduced width, so 972px gives (int) 369.36 = 369px.
        return (int) (getScreenWidth() * 0.38f);
    }

    @Override
    protected int getTitleLayoutColor() {
        return UIUtils.getColorByAttr(getContext(), R.attr.finance_picking_stock_list_title_bg);
    }

    @Override
    protected int getRootLayoutColor() {
        // Uses the same colour attribute as the title bar, so the root and the title share one
        // background.
        return UIUtils.getColorByAttr(getContext(), R.attr.finance_picking_stock_list_title_bg);
    }
}
