/*
 * Groups the view and presenter interfaces that market screens use to talk to each other, one pair
 * per screen: child market, index market, detail pager and teletext. A view receives its presenter
 * through setPresenter and gets results through its update methods. The presenter exposes the
 * request methods that lead to those updates. SimpleTeletextView gives empty bodies for the
 * teletext view, and two listener interfaces carry trigger callbacks.
 */
package com.cyvivio.app.main.market.presenter;

import android.content.Context;
import android.util.SparseArray;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.entity.RankingStock;
import com.cyvivio.app.main.market.quotation.Parameter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IQuit;
import com.velvono.common.IUpdatable;

import java.util.List;

public interface QuotationContract {

    /**
     * Hot lists and rankings arrive as int-keyed SparseArrays, the same container the matching
     * presenter takes its parameters in.
     */
    interface IChildMarketView extends BaseView<IChildMarketPresenter> {
        /**
         * 用于更新推荐股列表结果
         *
         * @param hotStockSparseArray {@link HotStock}
         */
        void updateHotStock(SparseArray<List<HotStock>> hotStockSparseArray);

        /**
         * 用于更新股票指数
         *
         * @param baseStockList {@link BaseStock}
         */
        void updateStockIndex(List<BaseStock> baseStockList);

        /**
         * 用于更新排名
         *
         * @param rankingStockSparseArray {@link RankingStock}
         */
        void updateRankingStock(SparseArray<List<RankingStock>> rankingStockSparseArray);

        /**
         * 用于更新涨跌数量
         *
         * @param upDownNum {@link UpDownNum}
         */
        void updateMarketUpDown(UpDownNum upDownNum);

        /**
         * 错误返回
         */
        void onErrorReceived(int errorCode);
    }

    /**
     * Also extends IQuit, a contract that none of the other presenters in this file carry.
     */
    interface IChildMarketPresenter extends BasePresenter, IQuit {
        /**
         * 用于获取推荐列表
         */
        void requestHotSymbolList(SparseArray<Parameter> sparseArray);

        /**
         * 用于获取股票指数
         */
        void requestIndex(List<SimpleStock> simpleStockList);

        /**
         * 用于获取排名
         *
         * @param ranking        指数排名代码
         */
        void requestSymbolRankingList(SparseArray<Parameter> parameterArray, List<SimpleStock> ranking);

        /**
         * 用于获取指定市场涨跌幅数量
         *
         * @param market 市场Id
         */
        void requestMarketUpDown(int market);
    }


    /**
     * Each update carries the market id alongside its symbols.
     */
    interface IIndexMarketView extends BaseView<IIndexMarketPresenter> {
        void updateQuotation(int marketId, List<Symbol> symbolList);
    }

    interface IIndexMarketPresenter extends BasePresenter {
        /**
         * A constant of 6 shared through the interface with implementers and callers;
         * requestSymbolQuotation still takes its count as a separate reqCount argument.
         */
        int REQ_COUNT = 6;

        void requestSymbolQuotation(int market, int reqCount);
    }

    /**
     * getViewContext lets a presenter reach an Android Context from the view. PagerDetailPresenter
     * in this package calls the other four update methods.
     */
    interface IPagerDetailView extends BaseView<IPagerDetailPresenter> {
        Context getViewContext();

        void updateSymbolQuotation(List<Symbol> symbolList);

        void updateFinanceData(Finance finance);

        void updateMarketUpDown(UpDownNum upDownNum);

        void updateSymbolWarrant(SymbolWarrant symbolWarrant);
    }

    /**
     * PagerDetailPresenter implements these five requests, and each one is answered through an
     * update method of IPagerDetailView.
     */
    interface IPagerDetailPresenter extends BasePresenter {
        void requestSymbolQuotation(SimpleStock simpleStock, boolean realtime);

        void requestSymbolWarrant(SimpleStock simpleStock);

        void requestMarketUpDown(int market);

        void requestFinanceData(SimpleStock simpleStock);

        void requestBlockUpDown(int block);
    }

    /**
     * Reports the first tick page and later pages through separate methods. Empty and failed
     * replies come as int codes rather than through IUpdatable.
     */
    interface ITeletextView extends BaseView<ITeletextPresenter> {
        void onUpdateTickDataList(List<TickSet> tickSetList);

        void onUpdateMoreTickDataList(List<TickSet> tickSetList);

        void onUpdateBrokerDataList(BrokerSet brokerSet);

        void onUpdateDealStatisticsDataList(List<DealStatistics> dealStatisticsList);

        void onUpdateFinanceData(Finance finance);

        void onUpdateSymbolQuotation(Symbol symbol);

        void onUpdateEmpty(int code);

        void onUpdateError(int reSource, int code, String errorMsg);
    }


    interface ITeletextPresenter extends BasePresenter {
        int getEachRequestCount();

        void requestSymbolQuotation(Context context, SimpleStock simpleStock);

        /**
         * The only teletext request answered through a caller-supplied IUpdatable instead of the
         * view.
         */
        void requestSpreadTable(int marketId, IUpdatable<SpreadTable> updatable);

        void requestTickData(SimpleStock simpleStock, int start);

        /**
         * Takes the ticks already held and a reference Tick, while requestTickData takes a start
         * index.
         */
        void requestMoreTickData(SimpleStock simpleStock, List<Tick> tickList, Tick accuracy);

        void requestBrokerList(SimpleStock simpleStock, int count);

        void requestDealStatisticsData(MarketInfo marketInfo, SimpleStock simpleStock);

        void requestFinanceData(SimpleStock simpleStock);
    }

    /**
     * Every method is empty, including setPresenter, so a caller can extend this class and
     * override only the callbacks it needs.
     */
    class SimpleTeletextView implements ITeletextView {
        @Override
        public void setPresenter(ITeletextPresenter presenter) {

        }

        @Override
        public void onUpdateTickDataList(List<TickSet> tickSetList) {

        }

        @Override
        public void onUpdateMoreTickDataList(List<TickSet> tickSetList) {

        }

        @Override
        public void onUpdateBrokerDataList(BrokerSet brokerSet) {

        }

        @Override
        public void onUpdateDealStatisticsDataList(List<DealStatistics> dealStatisticsList) {

        }

        @Override
        public void onUpdateFinanceData(Finance finance) {

        }

        @Override
        public void onUpdateSymbolQuotation(Symbol symbol) {

        }

        @Override
        public void onUpdateEmpty(int resource) {

        }

        @Override
        public void onUpdateError(int resource, int code, String errorMsg) {

        }
    }


    interface OnPushTriggerListener {
        void onPushTriggered(Symbol symbol);
    }

    /**
     * onStockCodeTriggered passes a code alone, while onChangePctTriggered passes the code, name
     * and an int pct together.
     */
    interface OnChangePctTriggerListener {
        void onStockCodeTriggered(String code);

        void onChangePctTriggered(String code, String name, int pct);
    }
}
