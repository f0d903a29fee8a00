/*
 * Base for warrant-type quotes: subclasses supply the kind checks and calculate, and the helpers
 * compute in/out-of-money degree and percent distance to recycling price, setting a flag once each
 * has run.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.text.TextUtils;

public abstract class BaseWarrant {

    private boolean inAndOutAmountCalculated = false;
    private boolean recyclingPriceCalculated = false;

    public abstract boolean isWarrant();
    public abstract boolean isBullBear();
    public abstract void calculate(double price);

    public boolean isInAndOutAmountCalculated() {
        return inAndOutAmountCalculated;
    }

    public boolean isRecyclingPriceCalculated() {
        return recyclingPriceCalculated;
    }


    /**
     * 计算价内/外程度
     * @param curPrice 现价
     * @param excercisePrice 行权价
     * @param bsType 为1时按行权价减现价计算
     * @param symbolName 名称，含“沽”或“熊”时按行权价减现价计算
     * @return 价内/外程度
     */
    public double calculateInAndOutAmount(double curPrice, double excercisePrice
            , int bsType, String symbolName) {

        // A NaN current price or a zero exercise price returns NaN and leaves the flag unset.
        if (Double.isNaN(curPrice) || excercisePrice == 0) return Double.NaN;
        inAndOutAmountCalculated = true;

        // Reversed when bsType is 1 or the name holds 沽 or 熊; current 11 with exercise 10 gives
        // 0.1, and reversed gives -0.1.
        double d = (bsType != 1 && (TextUtils.isEmpty(symbolName) || (!symbolName.contains("沽") && !symbolName.contains("熊"))))
                ? curPrice - excercisePrice : excercisePrice - curPrice;
        return d / excercisePrice;
    }

    /**
     * 计算距回收价的百分比
     * @param price 现价
     * @param recyclingPrice 回收价
     * @return 距回收价百分比
     */
    public double calculateRecyclingPrice(double price, double recyclingPrice) {
        if (Double.isNaN(price)) return Double.NaN;
        recyclingPriceCalculated = true;
        // The flag is already set here, so these NaN cases still count as calculated; price 11
        // with recycling 10 gives 10.0.
        if (recyclingPrice == 0 || !isBullBear()) return Double.NaN;
        return 100d * (price - recyclingPrice) / recyclingPrice;
    }
}
