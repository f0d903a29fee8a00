/*
 * Turns a list of candles into one CyvivioIndexElement per bar, then into chart lines. calculate
 * walks the bars once and carries three values from bar to bar: an exponential middle line, a
 * smoothed true range and an open position. From these it decides each bar's market state and its
 * open/close state. getNewTempIndexTransfer runs calculate, keeps the previous result's lines that
 * line up with the bars, adds a Level line and six icon lines, and wraps everything in a fresh
 * TempIndexTransfer that copies the input's flags.
 */
package com.cyvivio.app.main.market.chart.widget.index;

import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement;
import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement.IndexState;
import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement.MarketState;
import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.presenter.IndexTransfer;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 金盾指标：由K线计算每根K线的市场状态（多头/空头，趋势/震荡）、压力强度等级与开平仓状态，
 * 生成 Level 数据线（valueTexts 为“市场状态,指标状态”，values3 为强度等级，values4 为 2 表示期货）
 * 以及各开平仓状态的图标线。中轨为收盘价的 N 日指数平均，强度为收盘价偏离中轨的 ATR 倍数。
 * 股票不做空：空头信号只平多仓，期货则反手开空。
 */
public class CalculateCyvivioIndex {
    /**
     * Period of the middle line's exponential average: each bar weighs the close by 2/(N+1), which
     * is 2/21 here.
     */
    private static final int CENTER_DAYS = 20;
    private static final int ATR_DAYS = 14;

    /**
     * 计算线程的输入与输出。
     */
    public static class TempIndexTransfer {
        public List<CandleLine.CandleLineBean> kList;
        public IndexTransfer transfer;
        public boolean isFirst;
        public boolean isFuture;
        /**
         * Bars before this index, and always bar 0, get ESISNONE and never open or close a
         * position.
         */
        public int startIndex;
    }

    private final TempIndexTransfer mInput;

    public CalculateCyvivioIndex(TempIndexTransfer transfer) {
        this.mInput = transfer;
    }

    /**
     * 按K线计算每根K线的状态元素。
     */
    public List<CyvivioIndexElement> calculate() {
        List<CandleLine.CandleLineBean> list = mInput.kList != null ? mInput.kList : new ArrayList<>(0);
        final int size = list.size();
        List<CyvivioIndexElement> result = new ArrayList<>(size);
        double center = 0;
        double atr = 0;
        int position = 0; // 1 多仓，-1 空仓，0 空仓观望
        for (int i = 0; i < size; i++) {
            CandleLine.CandleLineBean bean = list.get(i);
            double close = bean.getClosePrice();
            double lastCenter = center;
            // The first bar has no previous close, so it uses its own close, and the true range
            // reduces to high minus low.
            double lastClose = i > 0 ? list.get(i - 1).getClosePrice() : close;
            double tr = Math.max(bean.getHeightPrice() - bean.getLowPrice(),
                    Math.max(Math.abs(bean.getHeightPrice() - lastClose), Math.abs(bean.getLowPrice() - lastClose)));
            // Example: a previous center of 10 and a close of 12.1 give (24.2 + 19 × 10) / 21 =
            // 10.2; on bar 0 the center starts at the close.
            center = i == 0 ? close : (2 * close + (CENTER_DAYS - 1) * center) / (CENTER_DAYS + 1);
            // Example: a previous atr of 1.0 and a true range of 2.4 give (2.4 + 13 × 1.0) / 14 =
            // 1.1.
            atr = i == 0 ? tr : (tr + (ATR_DAYS - 1) * atr) / ATR_DAYS;

            CyvivioIndexElement e = new CyvivioIndexElement();
            e.lineData = center;
            e.maxKlineValue = center + 2 * atr;
            e.minKlineValue = center - 2 * atr;
            // Distance of the close from the center in ATR units; with the numbers above, |12.1 −
            // 10.2| / 1.1 ≈ 1.73, which the next line turns into level 1. A zero atr gives 0.
            e.intensity = atr > 0 ? Math.abs(close - center) / atr : 0;
            e.intensityLevel = e.intensity >= 2 ? 2 : (e.intensity >= 1 ? 1 : 0);
            boolean rising = center >= lastCenter;
            // Two tests give four states: close at or above the center gives ESMIDT if the center
            // is rising (equal counts as rising) and ESMIDH if it is falling; close below the
            // center gives ESMIKH if the center is rising and ESMIKT if it is falling.
            if (close >= center) {
                e.marketState = rising ? MarketState.ESMIDT : MarketState.ESMIDH;
            } else {
                e.marketState = rising ? MarketState.ESMIKH : MarketState.ESMIKT;
            }
            e.stability = atr > 0 && center > 0 ? atr / center : 0;
            e.isStability = e.intensityLevel == 0 ? 1 : 0;

            // position is a three-state machine carried across bars; the branches below turn the
            // current market state into an opening, closing, holding or waiting state and update
            // position to match.
            if (i < Math.max(mInput.startIndex, 1)) {
                e.indexState = IndexState.ESISNONE;
            } else if (position == 0) {
                if (e.marketState == MarketState.ESMIDT) {
                    e.indexState = IndexState.ESISDTOC;
                    position = 1;
                } else if (e.marketState == MarketState.ESMIKT && mInput.isFuture) {
                    e.indexState = IndexState.ESISKTOC;
                    position = -1;
                } else {
                    e.indexState = IndexState.ESISKCGW;
                }
            } else if (position == 1) {
                if (e.marketState == MarketState.ESMIKT) {
                    // Example: a stock that is long and meets ESMIKT closes (ESISDTCC) and goes
                    // flat; a future reverses straight into a short (ESISDCKO).
                    e.indexState = mInput.isFuture ? IndexState.ESISDCKO : IndexState.ESISDTCC;
                    position = mInput.isFuture ? -1 : 0;
                } else if (close < center) {
                    e.indexState = IndexState.ESISDTCC;
                    position = 0;
                } else {
                    e.indexState = IndexState.ESISDTCY;
                }
            } else {
                if (e.marketState == MarketState.ESMIDT) {
                    e.indexState = IndexState.ESISKCDO;
                    position = 1;
                } else if (close > center) {
                    e.indexState = IndexState.ESISKTCC;
                    position = 0;
                } else {
                    e.indexState = IndexState.ESISKTCY;
                }
            }
            result.add(e);
        }
        return result;
    }

    /**
     * 返回带有金盾指标结果的新传输对象；原结果的其他线（如金盾线）保留在前面。
     */
    public TempIndexTransfer getNewTempIndexTransfer() {
        List<CandleLine.CandleLineBean> list = mInput.kList != null ? mInput.kList : new ArrayList<>(0);
        List<CyvivioIndexElement> elements = calculate();
        final int size = elements.size();

        IndexResult old = mInput.transfer != null ? mInput.transfer.indexResult : null;
        IndexResult result = new IndexResult();
        result.setSkillType("金盾指标");
        result.lines = new ArrayList<>();
        if (old != null) {
            result.setMaxMin(old.getMax(), old.getMin());
            result.setDec(old.getDec());
            result.setPrefix("");
            if (old.lines != null) {
                for (IndexCellBean cell : old.lines) {
                    // Old lines are kept only if they have one value per bar, so every line in the
                    // result lines up with the elements.
                    if (cell.values1 != null && cell.values1.length == size) {
                        result.lines.add(cell);
                    }
                }
            }
        }

        IndexCellBean level = IndexCellBean.create("Level", size, -1);
        level.LTypeEx = "16";
        level.values2 = new double[size];
        level.values3 = new double[size];
        level.values4 = new double[size];
        for (int i = 0; i < size; i++) {
            CyvivioIndexElement e = elements.get(i);
            level.values1[i] = e.lineData;
            level.values2[i] = e.intensity;
            level.values3[i] = e.intensityLevel;
            level.values4[i] = mInput.isFuture ? 2 : 1;
            level.valueTexts[i] = e.marketState.name() + "," + e.indexState.name();
        }
        result.lines.add(level);

        // Only these six states get icon lines; holding, waiting and ESISNONE bars draw nothing.
        IndexState[] iconStates = {IndexState.ESISDTOC, IndexState.ESISDTCC, IndexState.ESISKTOC,
                IndexState.ESISKTCC, IndexState.ESISDCKO, IndexState.ESISKCDO};
        for (IndexState state : iconStates) {
            IndexCellBean icon = IndexCellBean.create(state.name(), size, 12);
            icon.skill = "金盾指标";
            icon.LColor = "#666666";
            // 开多与平空画在K线下方，其余画在上方
            boolean below = state == IndexState.ESISDTOC || state == IndexState.ESISKCDO || state == IndexState.ESISKTCC;
            for (int i = 0; i < size; i++) {
                CandleLine.CandleLineBean bean = list.get(i);
                // A bar gets its low or its high only where its state equals this line's state,
                // and 0 elsewhere; for example, an ESISDTOC bar puts its low into the ESISDTOC
                // line.
                icon.values1[i] = elements.get(i).indexState == state
                        ? (below ? bean.getLowPrice() : bean.getHeightPrice()) : 0;
            }
            result.lines.add(icon);
        }
        // results holds the same arrays as the lines' values1, in line order: the old lines that
        // were kept come first, then Level, then the icons.
        result.results = new double[result.lines.size()][];
        for (int i = 0; i < result.lines.size(); i++) {
            result.results[i] = result.lines.get(i).values1;
        }

        TempIndexTransfer out = new TempIndexTransfer();
        out.kList = mInput.kList;
        out.isFirst = mInput.isFirst;
        out.isFuture = mInput.isFuture;
        out.startIndex = mInput.startIndex;
        // Without an input transfer, the new one is named after this index and its timing and
        // remove flags are left at their defaults.
        out.transfer = new IndexTransfer(mInput.transfer != null ? mInput.transfer.skillOfMain : "金盾指标");
        if (mInput.transfer != null) {
            out.transfer.timeMills = mInput.transfer.timeMills;
            out.transfer.isRemove = mInput.transfer.isRemove;
            out.transfer.isOnlyUpdateSkill = mInput.transfer.isOnlyUpdateSkill;
        }
        out.transfer.indexResult = result;
        return out;
    }
}
