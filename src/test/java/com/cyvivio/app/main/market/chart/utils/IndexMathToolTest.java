/*
 * Runs IndexMathTool.getMainIndex on the rising test candles from KlineChartViewItemTest, or on a
 * flattened copy of them. It checks single values of the MA, KDJ and MACD results, and the result
 * for an unknown indicator name.
 */
package com.cyvivio.app.main.market.chart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.widget.KlineChartViewItemTest;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Indicator results on small known series, as the chart reads them back through IndexMathTool.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexMathToolTest {

    private static IndexResult compute(List<CandleLine.CandleLineBean> candles, String skill) {
        // Day period and a null last argument; only the IndexResult is kept.
        return IndexMathTool.getMainIndex(candles, skill, IndexMathTool.KLTDay, null).indexResult;
    }

    @Test
    public void movingAverageIsUndefinedUntilItsPeriodIsFull() {
        double[] ma5 = compute(KlineChartViewItemTest.candles(10), "MA").results[0];
        // The closes run from 10 to 19. MA5 at index 4 is (10+11+12+13+14)/5 = 12, and at index 9
        // it is (15+16+17+18+19)/5 = 17. Index 3 has only four closes, so its value is
        // INVALID_VALUE.
        assertEquals(IndexMathTool.INVALID_VALUE, ma5[3], 0);
        assertEquals(12.0, ma5[4], 1e-9);
        assertEquals(17.0, ma5[9], 1e-9);
    }

    @Test
    public void kdjStaysAtTopWhenEveryCloseIsTheHigh() {
        IndexResult kdj = compute(KlineChartViewItemTest.candles(20), "KDJ");
        assertEquals(3, kdj.results.length);
        for (double[] line : kdj.results) {
            // Each close equals its candle's high and is the highest so far, so all three KDJ
            // lines must stand at 100 on the last candle.
            assertEquals(100.0, line[19], 1e-9);
        }
    }

    @Test
    public void macdOfFlatPricesIsZero() {
        List<CandleLine.CandleLineBean> candles = KlineChartViewItemTest.candles(40);
        for (CandleLine.CandleLineBean bean : candles) {
            // Every close is set to 10, so DIF and results[2] must be zero on the last candle.
            bean.setClosePrice(10);
        }
        IndexResult macd = compute(candles, "MACD");
        assertEquals("DIF", macd.lines.get(0).LName);
        assertEquals(0.0, macd.results[0][39], 1e-9);
        assertEquals(0.0, macd.results[2][39], 1e-9);
    }

    @Test
    public void unknownIndicatorGivesEmptyResultWithWideRange() {
        IndexResult result = compute(KlineChartViewItemTest.candles(10), "NOSUCH");
        assertEquals("NOSUCH", result.getSkillType());
        // Max below -1e13 and min above 1e13 form an inverted range, and the size of 0 means the
        // result holds no values.
        assertTrue(result.getMax() < -1e13 && result.getMin() > 1e13);
        assertEquals(0, result.getSize());
    }
}
