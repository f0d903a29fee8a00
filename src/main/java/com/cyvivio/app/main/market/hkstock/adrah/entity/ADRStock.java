/*
 * Extends a base stock with today's and the previous ADR conversion values, and derives from them
 * the conversion change and the change in the ADR-minus-price spread.
 */
package com.cyvivio.app.main.market.hkstock.adrah.entity;

import com.cyvivio.app.entity.BaseStock;

public class ADRStock extends BaseStock {
    public double adrConversion;
    public double lastAdrConversion;

    /**
     * 汇率变换率
     */
    public double getConversionPct() {
        // A NaN on either side gives NaN, and a zero on either side gives 0 rather than a division
        // by zero; e.g. 10.5 against 10 gives 0.05.
        if (Double.isNaN(adrConversion) || Double.isNaN(lastAdrConversion))
            return Double.NaN;
        else if (adrConversion == 0 || lastAdrConversion == 0)
            return 0;
        else
            return (adrConversion - lastAdrConversion) / lastAdrConversion;
    }

    public double getConversion(){
        if (Double.isNaN(adrConversion) || Double.isNaN(lastAdrConversion))
            return Double.NaN;
        else if (adrConversion == 0 || lastAdrConversion == 0)
            return 0;
        else
            return adrConversion - lastAdrConversion;
    }

    /**
     * 折价或者溢价
     * 公式：adrConversion - price
     */
    public double getRelativePriceDiff() {
        return adrConversion - price;
    }

    public double getRelativePriceDiffPct(){
        double relativePriceDiff = getRelativePriceDiff();
        // The previous spread pairs lastAdrConversion with lastClose; e.g. a spread of 2 now
        // against 1.6 before gives (2 - 1.6) / 1.6 = 0.25.
        double lastRelativePriceDiff = lastAdrConversion - lastClose;
        if(Double.isNaN(relativePriceDiff) || Double.isNaN(lastRelativePriceDiff))
            return Double.NaN;
        else if(relativePriceDiff == 0 || lastRelativePriceDiff == 0)
            return 0;
        else
            return (relativePriceDiff - lastRelativePriceDiff) / lastRelativePriceDiff;
    }
}
