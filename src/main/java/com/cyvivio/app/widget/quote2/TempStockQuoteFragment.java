/*
 * Demo table with ten fixed titles and 2000 generated Symbol rows. Every cell shows the row's name
 * followed by a number, and sort types follow title positions.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.List;

public class TempStockQuoteFragment extends AbsStockQuoteFragment<Symbol> {

    @Override
    protected void initData() {
        // super runs first so mListView and its header container exist. The inflated view is
        // inserted at header index 0, above the title row.
        super.initData();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.test_quote_list_header, mListView, false);
        mListView.addView2HeaderLayout(view);
    }

    @Override
    protected List<String> createStockQuoteTitles() {
        String[] data = new String[]{"列名1","列名2","列名3","列名4","列名5","列名6","列名7","列名8","列名9","列名10"};
        List<String> list = new ArrayList(data.length);
        for (String s : data) {
            list.add(s);
        }
        return list;
    }

    @Override
    protected AbsQuoteAdapter<Symbol> createStockQuoteAdapter(Context context,INewConvert<Symbol> iConvert) {
        TempQuoteAdapter adapter = new TempQuoteAdapter(context,iConvert);
        // Rows are loaded when the adapter is created, before super.initData sets its title list.
        adapter.updateList(createContentList(),false);
        return adapter;
    }

    @Override
    protected int[] createSortTypeByTitle(List<String> title) {
        int size = title.size();
        int[] types = new int[size];
        for (int i = 0; i < size; i++) {
            types[i] = i + 1;
        }
        return types;
    }

    private List<Symbol> createContentList(){
        // The names run from 内容1 to 内容2000.
        List<Symbol> infoList = new ArrayList<Symbol>(2000);
        for (int i = 1; i < 2001; i++) {
            Symbol symbol = new Symbol();
            symbol.name ="内容" + i;
            infoList.add(symbol);
        }
        return infoList;
    }

    static class TempQuoteAdapter extends AbsQuoteAdapter<Symbol>{

        TempQuoteAdapter(Context context,INewConvert<Symbol> iConvert) {
            super(context,iConvert);
        }

        @Override
        protected boolean handleConvertQuoteCell(QuoteCell quoteCell, Symbol symbol, int columnIndex, String columnTitle) {
            List<DataCell> dataCells = new ArrayList<>(1);
            // The first column is passed -1, so it shows suffix 0. Other column i shows i + 1; for
            // example, row 内容5 shows 内容51 in its second column. Returning true means the converter
            // fallback never runs.
            dataCells.add(new DataCell(symbol.name + (columnIndex+1)));
            quoteCell.handlerCell(dataCells);
            return true;
        }
    }
}
