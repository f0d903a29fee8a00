/*
 * Hot sector record: block identity, sector statistics and a list of leading stocks, of which only
 * the first is read or updated. The key comes from BlockMarket and BlockCode, while
 * getBaseStockForBlock turns the block itself into a BaseStock for quote requests. Factory methods
 * build a one-stock placeholder for rows with no data yet.
 */
package com.cyvivio.app.entity;

import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.KeyMark;

import java.util.ArrayList;
import java.util.List;

/*
热门板块
 */
public class HotStock implements KeyMark {

    public static final int HT_HK_INDUSTRY = 20;// 港股产品板块 ,港股行业板块
    public static final int HT_HS_INDUSTRY = 30;// 沪深行业板块,沪深产品板块
    public static final int HT_HS_CONCEPT = 35;// 沪深概念板块
    public static final int HT_US_INDUSTRY = 25;// 美股行业板块

    //板块ID
    public int ID;

    //板块名称
    public String BlockName;

    //板块代码
    public String BlockCode;

    //板块市场ID
    public int BlockMarket;

    //板块股票名称
    public String StrName;

    //代码
    public String Code;

    //市场ID
    public int Market;

    //均涨跌
    public double Change;

    //领涨股
    public List<BaseStock> stocks;

    //涨跌家数
    public int RiseCounts = -1;
    /**
     * -1 in both counts means no count has been set.
     */
    public int FallCounts = -1;

    //板块繁体
    public String BlockName_T;

    //加权涨跌
    public double WeightRise;

    //平均涨幅
    public double AvgRise;

    //市盈率
    public double PeRate;

    //总市值
    public double MarketRate;

    //资金流向
    public double CapticalFlow;

    //总金额
    public double TotalAmount;

    public int type;

    /**
     * Uses the first leading stock's decimals, falling back to 2 when there is none.
     */
    public int getDec() {
        if(stocks != null && stocks.size() > 0)
            return stocks.get(0).dec;
        else
            return 2;
    }

    @Override
    public String getKey() {
        return Stocks.getKey(this.BlockMarket, this.BlockCode);
    }

    /**
     * A null or empty BlockCode becomes "", so the BaseStock always gets a non-null code, and the
     * block ID is carried along in blockId.
     */
    public BaseStock getBaseStockForBlock() {
        String blockCache = TextUtils.isEmpty(BlockCode)?"": BlockCode;
        BaseStock baseStock = new BaseStock(BlockMarket, blockCache);
        baseStock.idtype = 3;
        baseStock.blockId = ID;
        return baseStock;
    }

    public static HotStock createEmptyHotStock() {
        // The leading stock gets a null code, so its isSameAs checks never match and copy leaves
        // it untouched.
        return create("--", 0, "--", null, -1, Double.NaN, Double.NaN, 2);
    }

    public static HotStock create(String blockName, int blockMarket, String name, String code, int market, double price, double lastClose, int dec){
        HotStock hotStock = new HotStock();
        hotStock.BlockName = blockName;
        hotStock.BlockName_T = blockName;
        hotStock.BlockMarket = blockMarket;
        hotStock.stocks = new ArrayList<>(1);
        BaseStock baseStock = new BaseStock();
        baseStock.name = name;
        baseStock.code = code;
        baseStock.marketId = market;
        baseStock.price = price;
        baseStock.lastClose = lastClose;
        baseStock.dec = dec;
        hotStock.stocks.add(baseStock);
        return hotStock;
    }


    /**
     * Updates only the first leading stock, and BaseStock.copy(Symbol) applies the data only when
     * market and code match.
     */
    public void copy(Symbol symbol) {
        if(symbol != null && stocks != null && stocks.size() >=1){
            stocks.get(0).copy(symbol);
        }
    }

    public BaseStock getBaseStock() {
        if(stocks != null && stocks.size() >= 1)
            return stocks.get(0);
        else
            return null;
    }
}
