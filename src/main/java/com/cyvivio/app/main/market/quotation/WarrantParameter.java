/*
 * Collects the filters, sorting and paging for a warrant list query and turns them into a JSON
 * request body through getData. Scalar filters start at "all" or default values, and each range
 * filter is a low/high pair of doubles that starts as NaN, meaning unset. A range counts, in both
 * hasMoreSettings and getData, only when both of its ends are non-NaN. The filters fall into two
 * groups that copyMoreCondition and copyOtherCondition copy separately between instances: leverage
 * plus the six ranges, and type, publisher and end date. Setters store values without checking
 * them against the constants.
 */
package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.index.LanguageTransfer;
import com.velvono.http.HttpContentParams;

import java.io.Serializable;

import org.json.JSONObject;

public final class WarrantParameter implements Serializable{

    /** 1 认购 */
    public static final int TYPE_BUY = 1;
    /** 2 认沽 */
    public static final int TYPE_SELL = 2;
    /** 3 牛熊 */
    public static final int TYPE_BULL = 3;
    /** 4 熊证 */
    public static final int TYPE_BEAR = 4;
    /** 5 全部 */
    public static final int TYPE_ALL = 5;

    /**
     * Leverage ratio buckets sent as "leverageratio"; LEVERAGE_RATIO_DEF is the default, and
     * hasMoreSettings treats any value below it as an active filter.
     */
    public static final int LEVERAGE_RATIO_1B = 1;
    public static final int LEVERAGE_RATIO_1B_5B = 2;
    public static final int LEVERAGE_RATIO_5B_10B = 3;
    public static final int LEVERAGE_RATIO_10B = 4;
    public static final int LEVERAGE_RATIO_DEF = 5;

    /** 1 到期日全部 */
    public static final int ENDDATE_ALL = 1;
    /** 2 3M HK3个月内到期 */
    public static final int ENDDATE_3M = 2;
    /** 3 3M_6M HK3个月至6个月到期 */
    public static final int ENDDATE_3M_6M = 3;
    /** 4 6M_12M HK6个月至12个月到期 */
    public static final int ENDDATE_6M_12M = 4;
    /** 5 12M HK12个月以上到期 */
    public static final int ENDDATE_12M = 5;


    /**
     * Underlying stock for the query; it starts at StockType.HK_EXCHANGE, setStock keeps it
     * non-null, and its marketId and code become the "market" and "code" request fields.
     */
    private SimpleStock stock = StockType.HK_EXCHANGE;
    /** 权证类型 1申购 2沽出 3牛熊 4熊证 5全部*/
    private int type = TYPE_ALL;
    /** 到期日 1全部 2s3M HK3个月内到期,3M_6M HK3个月至6个月到期,6M_12M 6个月至12个月到期,12M HK12个月以上到期*/
    private int endDate = ENDDATE_ALL;
    /**
     * Paging window: beginPos is the offset and count the page size, sent unchanged as "beginpos"
     * and "count"; the defaults ask for the first 20 rows.
     */
    private int beginPos = 0;
    private int count = 20;
    /** 4资价 3最新价 2成交量 1成交额*/
    private int sortType = 1;
    /** 1类别，2发行人*/
    private int sortType2 = 2;
    /** 0升序 1降序*/
    private int desc = 1;
    /** 发行人*/
    private String publisher;
    /** 行使价(HK$) */
    private double strikePriceLow = Double.NaN;
    /**
     * NaN in either end of a pair leaves that range out of the request.
     */
    private double strikePriceHigh = Double.NaN;
    /** 市场中的权证 */
    private double warrantInMarketPerLow = Double.NaN;
    private double warrantInMarketPerHigh = Double.NaN;
    /** 换股比率 */
    private double subscriptionRateLow = Double.NaN;
    private double subscriptionRateHigh = Double.NaN;
    /** 溢价 */
    private double premiumLow = Double.NaN;
    private double premiumHigh = Double.NaN;
    /** 命中率*/
    private double recyclingLow = Double.NaN;
    private double recyclingHigh = Double.NaN;
    /** 引伸波幅 */
    private double amplitudeExplicateLow = Double.NaN;
    private double amplitudeExplicateHigh = Double.NaN;
    private int leverageRatio = LEVERAGE_RATIO_DEF;

    public WarrantParameter(){

    }

    /**
     * Reports whether any advanced filter is active: leverage below LEVERAGE_RATIO_DEF, or any
     * range with both ends set. For example, setPremium(0.5, Double.NaN) alone still returns
     * false, because a half-set range is ignored here just as setCondition ignores it. Type, end
     * date and publisher do not count.
     */
    public boolean hasMoreSettings(){
        boolean r = false;
        r = leverageRatio < LEVERAGE_RATIO_DEF
                || (!Double.isNaN(strikePriceLow)&&!Double.isNaN(strikePriceHigh))
                || (!Double.isNaN(warrantInMarketPerLow)&&!Double.isNaN(warrantInMarketPerHigh))
                || (!Double.isNaN(subscriptionRateLow)&&!Double.isNaN(subscriptionRateHigh))
                || (!Double.isNaN(premiumLow)&&!Double.isNaN(premiumHigh))
                || (!Double.isNaN(recyclingLow)&&!Double.isNaN(recyclingHigh))
                || (!Double.isNaN(amplitudeExplicateLow)&&!Double.isNaN(amplitudeExplicateHigh));

        return r;
    }
    public SimpleStock getStock() {
        return stock;
    }

    /**
     * A null argument is ignored, so the previous stock stays.
     */
    public void setStock(SimpleStock stock) {
        if(stock != null){
            this.stock = stock;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }


    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public void setLeverageRatio(int leverageRatio) {
        this.leverageRatio = leverageRatio;
    }

    public void setBeginPos(int beginPos) {
        this.beginPos = beginPos;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setSortType2(int sortType) {
        this.sortType2 = sortType;
    }

    public void setDesc(int desc) {
        this.desc = desc;
    }

    /**
     * Passing Double.NaN for either end clears this range, and the same holds for the other paired
     * setters below; low is not checked against high.
     */
    public void setStrikePrice(double low, double high) {
        this.strikePriceLow = low;
        this.strikePriceHigh = high;
    }

    public void setWarrantInMarketPer(double low, double high) {
        this.warrantInMarketPerLow = low;
        this.warrantInMarketPerHigh = high;
    }

    public void setSubscriptionRate(double low, double high) {
        this.subscriptionRateLow = low;
        this.subscriptionRateHigh = high;
    }

    public void setPremium(double low, double high) {
        this.premiumLow = low;
        this.premiumHigh = high;
    }

    public void setRecycling(double low, double high) {
        this.recyclingLow = low;
        this.recyclingHigh = high;
    }

    public void setAmplitudeExplicate(double low, double high) {
        this.amplitudeExplicateLow = low;
        this.amplitudeExplicateHigh = high;
    }


    /**
     * Copies the leverage ratio and all six range pairs, the same fields hasMoreSettings inspects,
     * and leaves type, publisher, end date, stock, paging and sorting untouched. A null source
     * does nothing.
     */
    public void copyMoreCondition(WarrantParameter from){
        if(from == null){
            return;
        }

        this.leverageRatio = from.leverageRatio;
        this.strikePriceLow = from.strikePriceLow;
        this.strikePriceHigh = from.strikePriceHigh;
        this.warrantInMarketPerLow = from.warrantInMarketPerLow;
        this.warrantInMarketPerHigh = from.warrantInMarketPerHigh;
        this.subscriptionRateLow = from.subscriptionRateLow;
        this.subscriptionRateHigh = from.subscriptionRateHigh;
        this.premiumLow = from.premiumLow;
        this.premiumHigh = from.premiumHigh;
        this.recyclingLow = from.recyclingLow;
        this.recyclingHigh = from.recyclingHigh;
        this.amplitudeExplicateLow = from.amplitudeExplicateLow;
        this.amplitudeExplicateHigh = from.amplitudeExplicateHigh;
    }

    /**
     * Copies the other filter group: type, publisher and end date. A null source does nothing.
     */
    public void copyOtherCondition(WarrantParameter from){
        if(from == null){
            return;
        }
        this.type = from.type;
        this.publisher = from.publisher;
        this.endDate = from.endDate;
    }
    /**
     * Builds a fresh request body on each call, with the fixed fields first and then one nested
     * object per complete range. The stock falls back to StockType.HK_EXCHANGE if null, and
     * publisher passes through LanguageTransfer.TRANSFER_TOCN before it is added.
     */
    public JSONObject getData(){
        JSONObject paramData = null;
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock == null? StockType.HK_EXCHANGE.marketId: stock.marketId);
        params.put("code", stock == null? StockType.HK_EXCHANGE.code: stock.code);
        params.put("beginpos", beginPos);
        params.put("count", count);
        params.put("sorttype", sortType);
        params.put("desc", desc);
        params.put("type", type);
        params.put("enddate", endDate);
        params.put("publisher", LanguageTransfer.TRANSFER_TOCN.formatValue(publisher));
        params.put("leverageratio", leverageRatio);

        // Each range key appears only when its pair is complete, so with the defaults none of
        // these six keys is present.
        setCondition(params, strikePriceLow, strikePriceHigh, "strikeprice");
        setCondition(params, warrantInMarketPerLow, warrantInMarketPerHigh, "warrantinmarketper");
        setCondition(params, subscriptionRateLow, subscriptionRateHigh, "subscriptionrate");
        setCondition(params, premiumLow, premiumHigh, "premium");
        setCondition(params, recyclingLow, recyclingHigh, "recycling");
        setCondition(params, amplitudeExplicateLow, amplitudeExplicateHigh, "amplitudeexplicate");
        paramData = params.get();

        return paramData;
    }

    /**
     * Maps key to a nested object holding "low" and "high", but only when both are non-NaN. For
     * example, low 1.0 and high 5.0 with key "premium" yield a "premium" entry with those two
     * values, while low 1.0 and high NaN add nothing.
     */
    private void setCondition(HttpContentParams params, double low, double high, String key){
        if(!Double.isNaN(low) && !Double.isNaN(high)){
            HttpContentParams p = new HttpContentParams();
            p.put("low", low);
            p.put("high", high);
            params.put(key, p.get());
        }
    }

    public int getSortType2(){
        return sortType2;
    }

    public int getDesc(){
        return desc;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getLeverageRatio() {
        return leverageRatio;
    }

    public double getStrikePriceLow() {
        return strikePriceLow;
    }

    public double getStrikePriceHigh() {
        return strikePriceHigh;
    }

    public double getWarrantInMarketPerLow() {
        return warrantInMarketPerLow;
    }

    public double getWarrantInMarketPerHigh() {
        return warrantInMarketPerHigh;
    }

    public double getSubscriptionRateLow() {
        return subscriptionRateLow;
    }

    public double getSubscriptionRateHigh() {
        return subscriptionRateHigh;
    }

    public double getPremiumLow() {
        return premiumLow;
    }

    public double getPremiumHigh() {
        return premiumHigh;
    }

    public double getRecyclingLow() {
        return recyclingLow;
    }

    public double getRecyclingHigh() {
        return recyclingHigh;
    }

    public double getAmplitudeExplicateLow() {
        return amplitudeExplicateLow;
    }

    public double getAmplitudeExplicateHigh() {
        return amplitudeExplicateHigh;
    }
}
