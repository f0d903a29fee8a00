/*
 * Wraps Symbols as ranking rows tagged with a ranking type constant, and maps each type to the
 * Field used to request that ranking. Rows are keyed by their Symbol's key, or by one fixed string
 * when no Symbol is set.
 */
package com.cyvivio.app.entity;

import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.KeyMark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankingStock implements KeyMark, Serializable{
    public Symbol rankingStock;
    public int type;

    public static final int RT_HK_RISE = 0;// 排行-港股期-港股-涨幅
    public static final int RT_HK_FALL = 1;// 排行-港股-跌幅
    public static final int RT_HK_VOLUME = 2;// 排行-港股-量比
    public static final int RT_HK_AMOUNT = 3;// 排行-港股-成交额
    public static final int RT_US_CN_RISE = 4;// 排行-美股-中概股涨速
    public static final int RT_US_TEC_RISE = 5;// 排行-美股-科技股涨速
    public static final int RT_US_RISE = 6;//美股涨幅
    public static final int RT_HS_RISE = 7;// 排行-沪深-涨幅
    public static final int RT_HS_FALL = 8;// 排行-沪深-跌幅
    public static final int RT_HS_HSRATE = 9;// 排行-沪深-换手率
    public static final int RT_HS_AMOUNT = 10;// 排行-沪深-成交额
    public static final int RT_HS_AMPLITUDE = 11;// 沪深-振幅
    public static final int RT_HK_MAIN_GEM_RISE = 12;// 港股期涨跌幅
    public static final int RT_HK_MAIN_RISE = 13;// 港股期涨跌幅
    public static final int RT_HK_GEM_RISE = 14;// 港股涨跌幅

    /**
     * The list must be non-null; order is kept and each Symbol reference is wrapped as is, not
     * copied.
     */
    public static List<RankingStock> transferSymbol(int type, List<Symbol> list) {
        List<RankingStock> rankingStocks = new ArrayList<>(list.size());
        for(Symbol symbol : list) {
            RankingStock ranking = new RankingStock();
            ranking.rankingStock = symbol;
            ranking.type = type;
            rankingStocks.add(ranking);
        }
        return rankingStocks;
    }

    //获取请求的field
    public static Field getField(int type) {
        // Rise and fall rankings for a market list differ only in the third Field argument (1
        // versus 0). Both main-board rise types share the 2002 list, and main-plus-GEM combines
        // 2002 and 2031. RT_US_CN_RISE and RT_US_TEC_RISE break out and return a default Field, as
        // unknown types do.
        switch (type) {
            case RT_HS_RISE:
                return new Field(0, 2, 1, getHSMarkets());
            case RT_HS_FALL:
                return new Field(0, 2, 0, getHSMarkets());
            case RT_HS_AMOUNT:
                return new Field(0, 4, 1, getHSMarkets());
            case RT_HS_AMPLITUDE:
                return new Field(0, 8, 1, getHSMarkets());
            case RT_HS_HSRATE:
                return new Field(0, 6, 1, getHSMarkets());
            case RT_HK_RISE:
            case RT_HK_MAIN_RISE:
                return new Field(0, 2, 1, new int[]{2002});
            case RT_HK_FALL:
                return new Field(0, 2, 0, new int[]{2002});
            case RT_HK_VOLUME:
                return new Field(0, 5, 1, new int[]{2002});
            case RT_HK_AMOUNT:
                return new Field(0, 4, 1, new int[]{2002});
            case RT_HK_MAIN_GEM_RISE:
                return new Field(0, 2, 1, new int[]{2002, 2031});
            case RT_HK_GEM_RISE:
                return new Field(0, 2, 1, new int[]{2031});
            case RT_US_RISE:
                return new Field(0, 2, 1, new int[]{40000});
            case RT_US_CN_RISE:

                break;
            case RT_US_TEC_RISE:

                break;
            default:
                return new Field();
        }

        return new Field();
    }

    /**
     * A new array on each call, so a Field that alters its array cannot affect later requests.
     */
    private static int[] getHSMarkets() {
        return new int[]{1, 1001, 1004, 1008};
    }

    @Override
    public String getKey() {
        // Rows without a Symbol all share the key "ranking-stock".
        if(rankingStock != null)
            return rankingStock.getKey();
        else
            return "ranking-stock";
    }
}
