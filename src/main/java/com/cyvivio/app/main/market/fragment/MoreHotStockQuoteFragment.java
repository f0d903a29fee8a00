/*
 * Shows a paged list of hot blocks (HotStock rows) in the two-part quote table, loaded through a
 * HotMorePresenter for the hot type read from the fragment arguments. setPresenter only stores
 * that type. The presenter is built on the first request and reused after that, and disconnect
 * releases it when the fragment detaches. Each request records its offset and builds one Parameter
 * from the current sort settings. The result is passed back to the base list through
 * onUpdateDataList or onUpdateEmptyList. Push updates have no effect here: createPushStockList
 * returns null and updatePushList has an empty body.
 */
package com.cyvivio.app.main.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.R;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.adapter.MoreHotRightAdapter;
import com.cyvivio.app.main.market.presenter.CompositePresenter;
import com.cyvivio.app.main.market.presenter.HotMorePresenter;
import com.cyvivio.app.main.market.quotation.Parameter;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.common.BUtils;
import com.cyvivio.util.AppManager;

import java.util.List;

public class MoreHotStockQuoteFragment extends AbsListStockQuoteFragment<HotStock> {
    /**
     * Hot type from the "type" argument. It keys the request SparseArray, chooses the presenter
     * constructor and selects the returned list. It stays 0 when no arguments bundle is set.
     */
    private int mHotType;

    /**
     * Offset of the latest request. getParameter copies it into Parameter.begin, so request must
     * assign it before calling getParameter.
     */
    private int mBegin = 0;

    private HotMorePresenter mPresenter;

    @Override
    protected void initChildData() {
        // The default sort (type 201, descending) is set before super.initChildData so the base
        // setup already sees it.
        mField.setSortType(201);
        mField.setDesc(1);
        super.initChildData();
    }

    @Override
    protected LeftAdapter<HotStock> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<HotStock>(mActivity, this) {

            @Override
            protected boolean handleConvertItemView(LeftAdapter.LeftViewHold helper, HotStock item) {
                // If transferName yields an empty name, the row shows "--" instead of a blank
                // cell.
                String moduleName = TransferUtils.transferName(
                        mContext, item.BlockName, item.BlockName_T, item.BlockName);

                boolean empty = TextUtils.isEmpty(moduleName);
                if (empty) {
                    moduleName = "--";
                }
                // Block rows have no code line, so only the name gets a 10dp left inset.
                getHelper().setNameCodePadding(helper.itemView, BUtils.dp2px(10), 0, 0, 0);
                getHelper().handleItemView(helper.itemView, moduleName, null, null);
                return true;
            }

        };
    }

    @Override
    protected RightAdapter<HotStock> createRightAdapter() {
        return new MoreHotRightAdapter(mActivity, this);
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.hot_titles;
    }

    @Override
    public void setPresenter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the "type" key is absent.
            mHotType = bundle.getInt("type");
        }
    }

    @Override
    protected void request(int offset, int rows) {
        // Stored first because getParameter reads mBegin.
        mBegin = offset;
        SparseArray<Parameter> arrays = new SparseArray<>(1);

        Parameter parameter = getParameter();
        // getParameter fills count from getRequestCount(); it is overwritten here so the rows
        // value passed by the caller decides the page size.
        parameter.count = rows;
        arrays.put(mHotType, parameter);

        // The presenter is created only once, from the hot type at that moment. Block ids
        // recognised by isHSBlockID use the constructor that takes the type.
        if (mPresenter == null) {
            if (AppManager.INSTANCE.isHSBlockID(mHotType)) {
                mPresenter = new HotMorePresenter(mHotType);
            } else {
                mPresenter = new HotMorePresenter();
            }
        }
        mPresenter.requestHotSymbolList(arrays, new CompositePresenter.IHotComposite() {
                 @Override
                 public void onUpdateHotSymbolList(int hotType, SparseArray<List<HotStock>> data, int numEffective) {
                     // Only a non-empty result reaches the list. The entry for hotType is passed
                     // on with offset 0 and an empty message; anything else shows the empty state
                     // with "no data".
                     if (data.size() > 0) {
                         MoreHotStockQuoteFragment.this.onUpdateDataList(data.get(hotType), 0, "");
                     } else {
                         MoreHotStockQuoteFragment.this.onUpdateEmptyList("no data");
                     }
                 }

                 @Override
                 public Context getViewContext() {
                     // Falls back to the application context when the fragment has no activity,
                     // for example after detaching.
                     return mActivity != null ? mActivity : BUtils.getApp();
                 }

                 @Override
                 public int getListSize() {
                     return MoreHotStockQuoteFragment.this.getCount();
                 }
             }
        );
    }

    @Override
    protected int getRequestCount() {
        // Twice the base page size; a base count of 20 asks for 40 rows.
        return super.getRequestCount() * 2;
    }

    @Override
    protected List<SymbolMark> createPushStockList(List<HotStock> list) {
        return null;
    }

    @Override
    public void updatePushList(List<Symbol> list) {

    }

    @Override
    public void onUpdateDataList(final List<HotStock> data, int offset, String msg) {
        super.onUpdateDataList(data, offset, msg);
    }

    private Parameter getParameter() {
        Parameter param = new Parameter();
        param.count = getRequestCount();
        // getQuote is fixed at 1. begin, desc and the sort field come from mBegin and mField, and
        // the sort type is mapped to a server sort field by Stocks.
        param.getQuote = 1;
        param.begin = mBegin;
        param.desc = mField.getDesc();
        param.sortFieldType = Stocks.getSortFieldBySortType(mField.getSortType());
        return param;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the presenter once the fragment leaves its activity; disconnect does nothing if
        // no request ever ran.
        disconnect();
    }

    public void disconnect() {
        if(mPresenter != null) {
            mPresenter.disconnect();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Opens the detail screen for the tapped position, tagged with the source name
        // "MoreHotIndustry".
        StockDetailActivity.startOneOnly(getContext(), adapterView, position, "MoreHotIndustry");
    }

}
