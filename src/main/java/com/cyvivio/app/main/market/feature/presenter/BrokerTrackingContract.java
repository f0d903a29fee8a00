/*
 * Contract for a broker-tracking view, with one callback for each kind of query result: broker
 * ranks, stock searches, seat ranks, per-symbol broker buy and sell amounts, buy or sell symbol
 * ranks, broker and symbol counts, and broker lists. Every callback carries a ver value and a
 * message alongside its data. RankParams holds paging and sort settings, IRequestSort handles sort
 * requests and cell or row selection, and getRankParams returns the RankParams the implementer
 * holds.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.view.View;

import com.cyvivio.app.main.market.feature.entity.BtBroker;
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank;
import com.cyvivio.app.main.market.feature.entity.BtQueryStock;
import com.cyvivio.app.main.market.feature.entity.BtSeatRank;
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc;
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank;

import java.util.List;

public interface BrokerTrackingContract {

    /**
     * Mutable holder for rank request settings: sort key and direction, start position, row count,
     * day span and language.
     */
    class RankParams{
        public String orderKey;
        public boolean ascend;
        public int beginPos;
        public int count;
        public int dayCount;
        public String language;

        public RankParams(String orderKey, boolean ascend, int beginPos, int count, int dayCount, String language) {
            this.orderKey = orderKey;
            this.ascend = ascend;
            this.beginPos = beginPos;
            this.count = count;
            this.dayCount = dayCount;
            this.language = language;
        }

        /**
         * Copy constructor that copies every field, so a caller can change the copy without
         * touching the original's fields.
         */
        public RankParams(RankParams p) {
            this(p.orderKey,p.ascend,p.beginPos,p.count,p.dayCount,p.language);
        }

        /**
         * Joins every field except language with "|"; for example ("buy_count", true, 0, 20, 5,
         * "en") gives "buy_count|true|0|20|5".
         */
        @Override
        public String toString() {
            return orderKey + "|" + ascend + "|" + beginPos + "|" + count + "|" + dayCount ;
        }
    }

    /**
     * BUY, SELL and ALL are the sort keys for buy, sell and total counts that callers pass to
     * request together with the sort direction.
     */
    interface IRequestSort{
        String BUY = "buy_count";
        String SELL = "sell_count";
        String ALL = "all_count";
        void request(String key,boolean ascend);
        <T> void onItemCellSelected(View view, T data, int row, int column);
        <T> void onItemSelected(T data,int position);
    }

    /**
     * 券商排名回调。
     * @param data
     */
    void onBrokerRankReceived(List<BtBrokerRank> data, String key, int ver, String message);

    /**
     * 查询股票的回调。
     * @param data
     * @param code
     * @param message
     */
    void onQueryStockReceived(List<BtQueryStock> data, String code,int ver, String message);

    /**
     * 席位排行的相关数据
     * @param data
     * @param code
     * @param message
     */
    void onSeatRankReceived(List<BtSeatRank> data, String code,int ver, String message);

    /**
     * 个股被券商买入和卖出的额度计算
     * @param data
     * @param code
     * @param message
     * @param isBuy true表示买入排行
     */
    void onSymbolBrokerCalcReceived(List<BtSymbolBrokerCalc> data, String code,int ver, String message,boolean isBuy);

    /**
     * 被买入, 卖出的股票排行
     * @param data
     * @param code
     * @param isBuy true表示买入排行
     * @param message
     */
    void onSymbolRankReceived(List<BtSymbolRank> data, String code,boolean isBuy, int ver,String message);

    /**
     * 被多少券商买入或卖出的数据
     * @param counts
     * @param symbol
     */
    void onSymbolCountReceived(int counts, String symbol,int ver,String message);

    /**
     * 券商买入或卖出股票数返回
     * @param counts
     * @param broker
     * @param ver
     * @param message
     */
    void onBrokerCountReceived(int counts, String broker,int ver,String message);

    /**
     * 券商数据回调。
     * @param data
     * @param message
     */
    void onBrokerReceived(List<BtBroker> data,int ver, String message);

    RankParams getRankParams();

}
