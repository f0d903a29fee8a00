/*
 * Base fragment that assembles a quote table. initLayout looks up the root layout, the
 * QuoteListView and the refresh layout. initData then asks the subclass for titles, an adapter and
 * sort types, builds a title row, and attaches the row and the adapter to the list. The fragment
 * passes itself to the adapter as the INewConvert, so its getItemSize sizes the content cells and
 * the title row alike, and its empty handleConvertQuoteCell is the fallback. While title cells are
 * created, mTitleMap records each title's sort type, which getIndexByTitle reads back. initLayout
 * must run before initData, which uses mListView.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.widget.quote2.cell.QuoteRow;
import com.cyvivio.app.widget.quote2.cell.QuoteTitleCell;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SwipeRefreshAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.util.HashMap;
import java.util.List;

public abstract class AbsStockQuoteFragment<T> extends BaseFragment implements INewConvert<T> {
    protected LinearLayout mRootLayout;
    protected QuoteListView mListView;
    protected LinearLayout mTitleShadowLayout;//标题阴影布局

    protected AbsQuoteAdapter<T> mAdapter;
    protected QuoteRow mTitleRow;
    /**
     * Maps title text to its sort type, stored as a string. A duplicate title overwrites the
     * earlier entry.
     */
    protected HashMap<String,String> mTitleMap;

    @Override
    protected void initLayout(View rootView) {
        mRootLayout = rootView.findViewById(R.id.test_stock_quote_root_layout_id);
        mListView = rootView.findViewById(R.id.quote_list_view_id);
        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.test_stock_quote_refresh_id);
        refreshLayout.setOnRefreshListener(new SwipeRefreshAdapter(refreshLayout, getHandler(), view -> {
        }));
    }

    protected abstract List<String> createStockQuoteTitles();
    protected abstract AbsQuoteAdapter<T> createStockQuoteAdapter(Context context, INewConvert<T> iConvert);
    protected abstract int[] createSortTypeByTitle(List<String> titleList);

    @Override
    protected int getLayoutResource() {
        return R.layout.test_stock_quote_fragment;
    }

    @Override
    protected void initData() {
        List<String> titleList = createStockQuoteTitles();
        // At least one title is required, because title 0 feeds the first column.
        if (titleList == null || titleList.size() == 0){
            throw new NullPointerException("stock quote titles is null or empty.");
        }
        int cols = titleList.size();
        // Must exist before createTitleLayout runs, since createTitleQuoteCell writes into it.
        mTitleMap = new HashMap<>(cols);
        //内容布局
        mAdapter = createStockQuoteAdapter(getContext(), this);

        //标题布局
        mTitleRow = createTitleLayout(getContext(), titleList);
        // Gives the adapter its column count before the list asks for any row.
        mAdapter.setTitleList(titleList);
        // The title row goes into the list's header before the adapter is attached.
        mListView.addTitleRow(mTitleRow);
        mListView.setAdapter(mAdapter);
        mListView.setOnNewScrollListener(new QuoteListView.OnNewScrollListener() {
            @Override
            public void onScrollTop(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtils.DEBUG.i("滚动到了底部了");
                // Hides the loading-more footer five seconds after the list reaches the bottom; no
                // data is added here.
                getHandler().postDelayed(() -> mListView.finishLoadingMore(),5000);
            }
        });
    }

    protected QuoteRow createTitleLayout(Context context, List<String> titleList) {
        // Computed once and shared by every title cell through the factory's getCellSize.
        Rect rect = getItemSize();
        int length = titleList.size();
        QuoteRow quoteRow = new QuoteRow(context, new QuoteRow.QuoteRowFactory() {
            @Override
            public QuoteCell createFirstColumn(Context context) {
                // The first title always gets sort type -1; the others take typeList[i], so
                // typeList[0] is never read.
                return createFirstTitle(context,titleList.get(0),-1);
            }

            @Override
            public Rect getCellSize() {
                return rect;
            }
        });
        // Must hold at least one entry per title, indexed by title position.
        int[] typeList = createSortTypeByTitle(titleList);
        for (int i = 1; i < length; i++) {
            QuoteCell otherTitle = createOtherTitle(getContext(), titleList.get(i),typeList[i]);
            quoteRow.addOtherQuoteCell(otherTitle);
        }

        // With a size, the row is full width and as tall as one item, for example 45dp. Without a
        // size, it falls back to wrap-content width and match-parent height.
        if (rect != null) {
            quoteRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rect.height()));
        } else
            quoteRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return quoteRow;
    }

    protected QuoteCell createFirstTitle(Context context, String name, int index){
        return createTitleQuoteCell(context, name, index);
    }

    protected QuoteCell createOtherTitle(Context context, String name, int index){
        return createTitleQuoteCell(context, name, index);
    }

    private QuoteCell createTitleQuoteCell(Context context, String name, int sortType) {
        // The same sort type is passed for both constructor arguments.
        QuoteTitleCell cell = new QuoteTitleCell(name, sortType, sortType);
        cell.createCellView(context);
        // Stored as text and parsed back by getIndexByTitle.
        mTitleMap.put(name, String.valueOf(sortType));
        return cell;
    }

    @Override
    public void handleConvertQuoteCell(QuoteCell quoteCell, T t, int columnIndex, String columnTitle) {
    }

    @Override
    public Rect getItemSize() {
        // Each cell is a quarter of BUtils.getWidth() wide and 45dp tall. For example, a width of
        // 1080 gives 270-pixel cells, so four columns fit on screen at once. Each call builds a
        // new Rect.
        int width = BUtils.getWidth()/4;
        int height = BUtils.dp2px(45);
        return new Rect(0,0,width,height);
    }


    @Override
    public int getIndexByTitle(String title) {
        // The first title was stored as "-1", so it yields -1. In TempStockQuoteFragment, the
        // title at position 3 yields 4.
        String typeStr = mTitleMap.get(title);
        int i = NumberUtils.toInt(typeStr);
        return i;
    }
}
