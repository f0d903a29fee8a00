/*
 * Static helpers for the market feature screens. They map cycle codes to labels and chart button
 * ids, map strategy indexes to indicator ids and sub-skill lists, and look up four Hong Kong index
 * stocks by code. They also scale numeric values, and hold two thread-locals that pass a
 * statistics list and a listener between screens on the same thread.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.interfaces.IGetCyvivioSelectionTitleListener;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeatureUtils {


    /** 财务选股对应tag*/
    public static final String FPS_TAG="财务选股";

    /**
     * 超大板块涨幅
     */
    public static final int BLOCK_SORT_EBSAvgRise=201;

    //动向策略
    public static final int INDEX_DXCZ=0;
    //主战系统
    public static final int INDEX_ZZXT=2;
    //主旋策略
    public static final int INDEX_ZXCZ=1;


    public static final int CYCLE_COUNT=3;
    /**
     * Used only as the initial capacity of FIW_STOCK_MAP.
     */
    public static final int STOCK_COUNT=4;
    /** 大单统计头部的指数，按代码索引*/
    public static final Map<String, BaseStock> FIW_STOCK_MAP = new HashMap<>(STOCK_COUNT);


    /**静态代码块，初始化大单统计头部的股票 */
    static {
        // Keyed by each stock's own code, so getStockBy and getStockNameBy return null for any
        // code other than these four.
        FIW_STOCK_MAP.put(StockType.HK_HSI_INDEX.code,        StockType.HK_HSI_INDEX);
        FIW_STOCK_MAP.put(StockType.HK_SMALL_HSI_INDEX.code, StockType.HK_SMALL_HSI_INDEX);
        FIW_STOCK_MAP.put(StockType.HK_SOE_INDEX.code,        StockType.HK_SOE_INDEX);
        FIW_STOCK_MAP.put(StockType.HK_SMALL_SOE_INDEX.code,  StockType.HK_SMALL_SOE_INDEX);

    }

    /**
     * Cycle codes are 0, 1, 3 and 4; code 2 and any other value give an empty string.
     */
    public static String getCycleNameBy(Context context,int cycle){

        switch (cycle){
            case 0:
                return UIUtils.getString(context, R.string.chart_30minute2);
            case 1:
                return UIUtils.getString(context, R.string.chart_60minute2);
            case 3:
                return UIUtils.getString(context, R.string.chart_120minute2);
            case 4:
                return UIUtils.getString(context, R.string.chart_day_k);
            default:
                return "";
        }
    }

    /**根据位置获得指标id*/
    public static String getIndexIdBy(int index){
        // Any index other than 1 or 2 falls back to SKILL_DXCP. getIndexTypeByName maps the result
        // back, for example 1 gives SKILL_ZXCP, which gives 1.
        switch (index){
            case INDEX_ZXCZ:
                return IndexMathTool.SKILL_ZXCP;
            case INDEX_ZZXT:
                return "主战系统";
            default:
                return IndexMathTool.SKILL_DXCP;
        }
    }

    public static List<String> getSubSkills(int i) {
        //主战系统与其它指标的子技法不同
        switch (i){
            case INDEX_ZZXT:
                // Each call builds a new list, so callers can change it freely.
                List<String> subSkills = new ArrayList<>(2);
                subSkills.add("成交量");
                subSkills.add("MACD");
                return subSkills;
            default:
                subSkills = new ArrayList<>(2);
                subSkills.add("操盘提醒");
                subSkills.add("庄家抬轿");
                return subSkills;
        }
    }

    public static int getIndexTypeByName(String title) {
        // The comparisons are called on the constants, so a null title does not throw and returns
        // INDEX_DXCZ like any unmatched title.
        if(IndexMathTool.SKILL_ZXCP.equals(title)){
            return INDEX_ZXCZ;
        }else if("主战系统".equals(title)){
            return INDEX_ZZXT;
        }
        return INDEX_DXCZ;
    }

    /**是否是主战指标的标签*/
    public static boolean isMainIndexBy(String text) {

        Context context = BUtils.getApp();
        // Matches text equal to one of four string resources, or any text containing "霸财".
        return getNameBy(context,R.string.fiw_cyvivio1).equals(text) ||
                getNameBy(context,R.string.fiw_cyvivio2).equals(text) ||
                getNameBy(context,R.string.fiw_jjs1).equals(text) ||
                getNameBy(context,R.string.fiw_jjs2).equals(text) ||
                text.contains("霸财");
    }

    private static String getNameBy(Context context, int id)
    {
        return UIUtils.getString(context, id);
    }

    /**根据代码从当前类的集合中取股票，再获取其名称*/
    public static String getStockNameBy(Context context,String code) {
        // When the code is not in the map, a null stock is passed to transferName as is.
        BaseStock stock = FIW_STOCK_MAP.get(code);
        String name = TransferUtils.transferName(context, stock);
        return name;
    }

    public static BaseStock getStockBy(String code) {
        return FIW_STOCK_MAP.get(code);
    }

    /**格式化数值，如果不是有效值，则返回0；如果是有效值，则除以ratio*/
    public static double formatValue(double value,long ratio){
       // NaN becomes 0, and a zero ratio returns the value unscaled. Otherwise the divisor is the
       // absolute ratio, so the sign of the value is kept: formatValue(-500, -100) gives -5.
       if(Double.isNaN(value)){
           return 0;
       }
       if(ratio==0) return value;
       return value/Math.abs(ratio);
    }
    public static String getCycleName(int cycleIndex) {
        // Only 3, 5 and 10 get their own label; every other value, 1 included, is labelled "今日".
        if(cycleIndex==3){
            return "三日";
        }else if(cycleIndex==5){
            return "五日";
        }else if(cycleIndex==10){
            return "十日";
        }
        return "今日";
    }


    /*返回k线界面周期按钮的id*/
    public static int getKlineCycleIdBy(int cycle){
        switch (cycle){
            case 0:
                return R.id.chart_30minute_k;
            case 1:
                return R.id.chart_60minute_k;
            case 3:
                return R.id.chart_120minute_k;
            // Code 4 and any unmapped code, such as 2, both select the day-K button.
            case 4:
            default:
                return R.id.chart_day_k;
        }
    }

    //临时存放大单统计的集合，供资金流向页读取
    public static final ThreadLocal<List<BigOrderStatistics>> BOStatsTl = new ThreadLocal<>();

    /**
     * Each thread sees its own listener; nothing in this class sets or reads it.
     */
    public static final ThreadLocal<IGetCyvivioSelectionTitleListener> GetBSTitleTl = new ThreadLocal<>();

}
