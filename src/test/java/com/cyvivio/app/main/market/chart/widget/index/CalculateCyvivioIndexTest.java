/*
 * Feeds a forty-candle series that rises and then falls into CalculateCyvivioIndex, then checks
 * the IndexState of each candle and the chart result built from the same data. upThenDown makes
 * the candles. states runs calculate once, for a stock or a futures series, and returns one state
 * per element. The tests then check fixed positions in that list. The third test reads the
 * IndexResult through getNewTempIndexTransfer instead of calculate, and finds its cells by the
 * names Level and ESISDTOC.
 */
package com.cyvivio.app.main.market.chart.widget.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement;
import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement.IndexState;
import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 金盾指标 states: a long opens when the trend turns up, is held, and closes when it turns down;
 * only futures open shorts.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculateCyvivioIndexTest {

    private static List<CandleLine.CandleLineBean> upThenDown() {
        List<CandleLine.CandleLineBean> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Candles 0 to 19 close at 10 up to 29, one higher each time. From candle 20 the close
            // starts at 30 and drops by 2 per candle, reaching -8 at candle 39, so the trend turns
            // right after index 19.
            float close = i < 20 ? 10 + i : 30 - 2 * (i - 20);
            CandleLine.CandleLineBean bean = new CandleLine.CandleLineBean();
            bean.setOpenPrice(close);
            // High and low sit 0.5 either side of the close, so candle 1 (close 11) has a low of
            // 10.5, the value the icon assertion expects.
            bean.setHeightPrice(close + 0.5f);
            bean.setLowPrice(close - 0.5f);
            bean.setClosePrice(close);
            list.add(bean);
        }
        return list;
    }

    private static List<IndexState> states(boolean isFuture) {
        CalculateCyvivioIndex.TempIndexTransfer t = new CalculateCyvivioIndex.TempIndexTransfer();
        t.kList = upThenDown();
        t.isFuture = isFuture;
        List<IndexState> states = new ArrayList<>();
        // One state is collected per returned element, in order, so list indexes line up with
        // candle indexes as the assertions assume.
        for (CyvivioIndexElement e : new CalculateCyvivioIndex(t).calculate()) {
            states.add(e.indexState);
        }
        return states;
    }

    @Test
    public void stockOpensHoldsAndClosesLongButNeverShorts() {
        List<IndexState> states = states(false);
        // Index 1 is the first candle that has a previous candle to compare with; index 10 lies
        // well inside the rise, where the position is only held.
        assertEquals(IndexState.ESISDTOC, states.get(1));
        assertEquals(IndexState.ESISDTCY, states.get(10));
        // The close is only looked for in the falling half, without pinning the exact candle.
        assertTrue(states.subList(20, 40).contains(IndexState.ESISDTCC));
        assertFalse(states.contains(IndexState.ESISKTOC));
        assertFalse(states.contains(IndexState.ESISDCKO));
    }

    @Test
    public void futureReversesIntoShort() {
        List<IndexState> states = states(true);
        int reverse = states.indexOf(IndexState.ESISDCKO);
        // The reversal must fall in the falling half, and the next candle must already be in the
        // ESISKTCY state; a futures run never yields the stock-style ESISDTCC.
        assertTrue(reverse > 20);
        assertEquals(IndexState.ESISKTCY, states.get(reverse + 1));
        assertFalse(states.contains(IndexState.ESISDTCC));
    }

    @Test
    public void resultCarriesLevelTextsAndSignalIcons() {
        CalculateCyvivioIndex.TempIndexTransfer t = new CalculateCyvivioIndex.TempIndexTransfer();
        t.kList = upThenDown();
        IndexResult result = new CalculateCyvivioIndex(t).getNewTempIndexTransfer().transfer.indexResult;
        assertEquals("金盾指标", result.getSkillType());
        IndexCellBean level = result.findIndexCellBy("Level");
        assertEquals("ESMIDT,ESISDTCY", level.valueTexts[10]);
        // On a held candle values4 is 1.0, and the open-icon cell holds 0 wherever no icon is
        // drawn, as at index 10.
        assertEquals(1.0, level.values4[10], 0);
        IndexCellBean open = result.findIndexCellBy("ESISDTOC");
        // the open-long icon sits at the low of the candle that opened the position
        assertEquals(10.5, open.values1[1], 1e-6);
        assertEquals(0.0, open.values1[10], 0);
    }
}
