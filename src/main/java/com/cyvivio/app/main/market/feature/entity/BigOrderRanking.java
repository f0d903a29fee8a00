/*
 * One row of a big-order ranking, where titleType decides which metric the row shows. The
 * constructor fixes the type, and the is* predicates group the type codes. getRightTitleId,
 * getValueBy and getDecBy use those predicates to pick the header string, the scaled value and the
 * number of decimals. copy fills only the field that matches the given type, from either a tick or
 * a block.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;

public class BigOrderRanking extends BaseStock {

    public static final int SUPER_HSL = 125;
    public static final int BIG_HSL = 126;
    public static final int SUPER_AMOUNT = 111;
    public static final int BIG_AMOUNT = 113;
    public static final int DEAL_VOLUME = 128;
    public static final int EACH_AMOUNT = 129;
    public static final int EACH_VOLUME = 130;
    public static final int BUY_RATE = 131;


    /**
     * Set to SUPER_HSL by the no-arg constructor too, so an unset row behaves as the super
     * turnover column.
     */
    private int titleType = BigOrderRanking.SUPER_HSL;

    public double hsl;
    public double amount;
    public double volume;
    public double eachAmount;
    public double eachVolume;
    public double buyRate;

    public BigOrderRanking(){}

    public BigOrderRanking(int titleType){
        // The literals are the eight constants listed above. Any other value, such as 200, falls
        // back to 125, which is SUPER_HSL.
        if (titleType == 125
                || titleType == 126
                || titleType == 111
                || titleType == 113
                || titleType == 128
                || titleType == 129
                || titleType == 130
                || titleType == 131
        ){
            this.titleType = titleType;
        } else {
            this.titleType = 125;
        }
    }

    public int getTitleType() {
        return titleType;
    }

    public boolean isHsl() {
        return titleType == SUPER_HSL || titleType == BIG_HSL;
    }

    public boolean isAmount() {
        return titleType == SUPER_AMOUNT || titleType == BIG_AMOUNT;
    }


    public boolean isVolume() {
        return titleType == DEAL_VOLUME;
    }
    public boolean isEachAmount() {
        return titleType == EACH_AMOUNT;
    }
    public boolean isEachVolume() {
        return titleType == EACH_VOLUME;
    }
    public boolean isBuyRate() {
        return titleType == BUY_RATE;
    }

    public int getRightTitleId() {
        if (isAmount()) {
            return R.string.big_order_amount;
        } else if (isVolume()){
            return R.string.big_order_volume;
        }else if (isEachAmount()){
            return R.string.big_order_each_amount;
        }else if (isEachVolume()){
            return R.string.big_order_each_volume;
        }else if (isBuyRate()){
            return R.string.big_order_buy_rate;
        }
        // Both turnover types, and any type not matched above, fall through to the turnover
        // header.
        return R.string.big_order_hsl;
    }

    /**
     * Amounts are divided by 10000, so 1,234,500 becomes 123.45. buyRate and hsl are multiplied by
     * 100, so 0.0321 becomes 3.21.
     */
    public double getValueBy() {
        if (isAmount()) {
            return amount / 10000;
        } else if (isVolume()){
            return volume;
        }else if (isEachAmount()){
            return eachAmount / 10000;
        }else if (isEachVolume()){
            return eachVolume;
        }else if (isBuyRate()){
            return buyRate * 100;
        }

        return hsl * 100;
    }

    /**
     * Only trade counts and per-trade volume use 0 decimals. Every other type, including the
     * turnover default, uses 2.
     */
    public int getDecBy(){
        if (isAmount() || isEachAmount() || isBuyRate() ){
            return 2;
        }else if (isVolume() || isEachVolume()){
            return 0;
        }
        return 2;
    }

    /**
     * 拷贝tick数据到 ranking 对象
     * @param tick 数据
     * @param titleType 标题类型
     */
    public void copy(StockFundTick tick, int titleType){
        // The mapping uses the titleType parameter, not the field, so the field written can differ
        // from the row's own type. An unlisted type writes tradeTimes into volume.
        if (tick == null) return;
        if (titleType == SUPER_AMOUNT){
            amount = tick.exBigBuyAmount;
        } else if (titleType == BIG_AMOUNT){
            amount = tick.bigBuyAmount;
        }else if (titleType == SUPER_HSL){
            hsl = tick.exBigChange;
        }else if (titleType == BIG_HSL){
            hsl = tick.bigChange;
        }else if (titleType == EACH_AMOUNT){
            eachAmount = tick.amountPerTrans;
        }else if (titleType == EACH_VOLUME){
            eachVolume = tick.stocksPerTrans;
        }else if (titleType == BUY_RATE){
            buyRate = tick.buyRate;
        }else { //成交笔数
            volume = tick.tradeTimes;
        }
    }

    /**
     * 拷贝Block数据到 ranking 对象
     * @param block 数据
     * @param titleType 标题类型
     */
    public void copy(StockFundBlock block,int titleType){
        // Same type-to-field mapping as the tick version, using the block's field names. A null
        // block leaves every field unchanged.
        if (block == null) return;

        if (titleType == SUPER_AMOUNT){
            amount = block.exBigBuyAmount;
        } else if (titleType == BIG_AMOUNT){
            amount = block.bigBuyAmount;
        }else if (titleType == SUPER_HSL){
            hsl = block.exBigChange;
        }else if (titleType == BIG_HSL){
            hsl = block.bigChange;
        }else if (titleType == EACH_AMOUNT){
            eachAmount = block.amountPerTrade;
        }else if (titleType == EACH_VOLUME){
            eachVolume = block.stockPerTrade;
        }else if (titleType == BUY_RATE){
            buyRate = block.buyRate;
        }else { //成交笔数
            volume = block.tradeCounts;
        }

    }
}
