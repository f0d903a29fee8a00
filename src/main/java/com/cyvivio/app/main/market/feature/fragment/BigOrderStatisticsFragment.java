/*
 * Lists the stocks of one block together with their big-order fund statistics in a two-pane quote
 * table, with data requested over a websocket that the host supplies. The parent's paging calls
 * request, which builds a ranking query from blockId, the current sort field and direction, and
 * timeBase. update handles two replies: ReqType 1225 replaces the list and starts a symbol-detail
 * lookup, and 1224 merges tick data into the existing rows. A row click stores the rows in
 * FeatureUtils.BOStatsTl before starting BigOrderFundFlowActivity.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.BigOrderFundFlowActivity;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;
import com.cyvivio.app.main.market.feature.interfaces.IGetWebSocketManager;
import com.cyvivio.app.main.market.feature.presenter.ResponseUtils;
import com.cyvivio.app.main.market.fragment.AbsListStockQuoteFragment;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.listener.Callback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 大单统计列表
 */

public class BigOrderStatisticsFragment extends AbsListStockQuoteFragment<BigOrderStatistics>
        implements Callback,Observer
{
    private int timeBase = 1;
    private int blockId;
    /**
     * Null when the host does not supply it, in which case sendRequestMessage does nothing.
     */
    private JSONObjectWebSocketManager mAnalysisManager;
    private QuotationPresenter mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            IGetWebSocketManager manager = (IGetWebSocketManager) context;
            // A host that does not implement the interface throws ClassCastException, which is
            // caught to leave the manager null.
            mAnalysisManager = manager.getWebSocketManager();
        }catch (Exception e){
            mAnalysisManager = null;
        }
    }

    @Override
    protected void readBundle(Bundle extras) {
        super.readBundle(extras);
        if (extras != null) {
            // In a non-null bundle, a missing key gives 0 for either value.
            timeBase = extras.getInt("what");
            blockId = extras.getInt("type");
        }
    }

    @Override
    protected void setPresenter() {
        // Used only by requestSymbolDetailList.
        mPresenter = new QuotationPresenter();
    }

    @Override
    protected void request(int offset, int count) {
        LogUtils.DEBUG.i("BigOrder","大单统计请求商品与数量>>request:"+offset+", "+count);
        sendRequestMessage(offset, count);
    }

    @Override
    protected int getTitleLayoutColor() {
        return BUtils.getColorByAttr(getContext(),R.attr.big_order_title_bg);
    }


    @Override
    protected int getTitleColor() {
        return BUtils.getColorByAttr(getContext(),R.attr.big_order_title_text);
    }


    @Override
    protected void afterCreatingTitleCell(TitleCell cell, int what, int target) {
        super.afterCreatingTitleCell(cell, what, target);
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.big_order_titles;
    }

    @Override
    protected LeftAdapter<BigOrderStatistics> createLeftAdapter() {

        return new AbsSimpleLeftAdapter<BigOrderStatistics>(getContext(),this) {
            @Override
            protected boolean handleConvertItemView(LeftAdapter.LeftViewHold hold, BigOrderStatistics t) {
                // TransferUtils picks the display name from the row's three name fields, and the
                // name and code get 10 dp of left padding.
                String text = TransferUtils.transferName(mContext, t.name, t.twName, t.enName);
                getHelper().setNameCodePadding(hold.itemView, BUtils.dp2px(10),0,0,0);
                return getHelper().handleItemView(hold.itemView, text, t.code, null);
            }
        };
    }

    @Override
    protected RightAdapter<BigOrderStatistics> createRightAdapter() {
        return new AbsNewSimpleRightAdapter<BigOrderStatistics>(getContext(),this) {

            @Override
            public QuoteRowTableView.ColCell getData(BigOrderStatistics bigOrderStatistics, int position) {
                // The column's content is chosen from the index found for its title rather than
                // from the raw position.
                String title = findTitleBy(position);
                int index = getIndexByTitle(title);
                int decimal = bigOrderStatistics.getDec();
                int color;
                int dep = BigOrderStatisticsFragment.this.getDefaultItemAttrColor();
                // A zero from getDefaultItemAttrColor falls back to quote_list_item_title; every
                // column except price keeps this colour.
                if(dep == 0) {
                    dep = R.attr.quote_list_item_title;
                }
                color = UIUtils.getColorByAttr(mContext,dep );
                QuoteRowTableView.ColCell cell = new QuoteRowTableView.ColCell();
                cell.color = color;

                switch (index) {
                    case 0:
                        // Price uses the row's own decimal count and a colour from its change;
                        // every other column uses two decimals.
                        cell.data = QuoteUtils.getPrice(bigOrderStatistics.price,decimal);
                        cell.color =  BUtils.getColor(mContext,bigOrderStatistics.getChange(mContext));
                        break;
                    case 1://超大单净流入
                        // Amounts and volumes go through FeatureUtils.formatValue with 10000L
                        // before they are formatted.
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.superAmount, 10000L),2);
                        break;
                    case 2:
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.superVolume, 10000L),2);
                        break;
                    case 3: //大单净流入
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.bigAmount, 10000L),2);
                        break;
                    case 4://中单净流入
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.middleAmount, 10000L),2);
                        break;
                    case 5://散单净流入
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.smallAmount, 10000L),2);
                        break;
                    case 6:
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.buyTotalAmount, 10000L),2);
                        break;
                    case 7:
                        cell.data = QuoteUtils.getPrice(FeatureUtils.formatValue(bigOrderStatistics.sellTotalAmount, 10000L),2);
                        break;
                    case 8://超大单换手率
                        // Rates are multiplied by 100 first, so 0.0123 is shown as 1.23.
                        cell.data = QuoteUtils.getPrice(bigOrderStatistics.superHsl*100,2);
                        break;
                    case 9://大单换手率
                        cell.data = QuoteUtils.getPrice(bigOrderStatistics.bigHsl*100,2);
                        break;
                    // For an unmatched index the cell keeps only its colour and no data.
                    default:
                        break;
                }
                return cell;
            }
        };
    }

    @Override
    public void nextStep(int next, String id) {
        LogUtils.DEBUG.i("BigOrder","大单统计切换板块>>nextStep:"+next+", "+id);
        // The id is parsed with NumberUtils.toInt. A new block goes through the parent's
        // request(0); the same block asks for the first 20 rows again with the new time base.
        int typeId = NumberUtils.toInt(id);
        timeBase = next;
        if(typeId != blockId) {
            blockId = typeId;
            request(0);
        }else {
            request(0,20);
        }
    }

    private void sendRequestMessage(int offset, int count) {
        if (mAnalysisManager != null) {
            // Sort column and direction come from mField, so a change of sort changes the order
            // the server returns.
            int type = Stocks.getSortFieldBySortType(mField.getSortType());
            String request = RequestUtils.getBlockSymbolRankingByCycle(""+blockId,type, mField.getDesc(), offset, count, timeBase);
            LogUtils.DEBUG.i("BigOrder","大单统计请求>>"+request);
            mAnalysisManager.sendRequest(request);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof JSONObject) {
            JSONObject object = (JSONObject) arg;
            int reqType = object.optInt("ReqType");
            int reqId = object.optInt("ReqID");
            LogUtils.DEBUG.i("BigOrder",Thread.currentThread().getName()+"，大单统计回包"+reqType+">>"+object.toString());
            List<BigOrderStatistics> beans;
            // A 1224 reply for the current block updates the existing rows in place and returns. A
            // row with no tick in the map gets copy(null).
            if (reqType == 1224 && reqId == blockId){
                Map<String,StockFundTick> map = ResponseUtils.handleStockListFundsTickForMap(object);
                for (BigOrderStatistics bigOrderStatistics : getRightAdapter().getList()) {
                    bigOrderStatistics.copy(map.get(bigOrderStatistics.getKey()));
                }

                getRightAdapter().notifyDataSetChanged();
                return;
            }else if (reqType == 1225) {
                List<StockFundBlock> list = ResponseUtils.handleBlockSymbolRankingByCycle2(object);
                beans = new ArrayList<>(list.size());
                List<SimpleStock> betchList = new ArrayList<>(list.size());
                for (StockFundBlock block : list) {
                    beans.add(block.toBigOrderStatistics());

                    betchList.add(new SimpleStock(block.maket,block.code));
                }

                if (list.isEmpty()) {
                    onUpdateEmptyList("empty");
                }else {
                    onUpdateDataList(beans,0,"");
                    // The detail lookup starts only when there are rows, through
                    // ThreadUtils.requestSync.
                    ThreadUtils.requestSync(() -> requestSymbolDetailList(betchList));
                }
            }
        }
    }

    private void requestSymbolDetailList(List<SimpleStock> stockList) {
        mPresenter.requestSymbolDetail(stockList, true, new UpdatableAdapter<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> list, int what, String message) {
                Map<String, Symbol> map = new ArrayMap<>(list.size());
                for (Symbol symbol: list) {
                    map.put(symbol.getKey(),symbol);
                }

                for (BigOrderStatistics bigOrderStatistics : getRightAdapter().getList()) {
                    bigOrderStatistics.copy(map.get(bigOrderStatistics.getKey()));
                }
                getHandler().post(() -> {
                    getRightAdapter().notifyDataSetChanged();
                    getLeftAdapter().notifyDataSetChanged();
                });
            }
        });
    }

    @Override
    public void updatePushList(List<Symbol> beans) {

    }

    @Override
    protected List<SymbolMark> createPushStockList(List<BigOrderStatistics> data) {
        return null;
    }

    @Override
    protected boolean needFirstTitleSort() {
        return false;
    }

    @Override
    protected int getDefaultItemAttrColor() {
        return R.attr.big_order_title_value;
    }


    /**
     * The current rows go into FeatureUtils.BOStatsTl before start is called, and the activity
     * itself gets only the clicked position and timeBase.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeatureUtils.BOStatsTl.set(getRightAdapter().getList());
        BigOrderFundFlowActivity.start(getContext(),position,timeBase);
    }
}
