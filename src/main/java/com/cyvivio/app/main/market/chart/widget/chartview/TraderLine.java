/*
 * Candle line variant set up in its constructor to turn red stroke off and fill on; its overrides
 * remove spacing between candles, the handicap area and the max/min line.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;

public class TraderLine extends CandleLine {

    public TraderLine() {
        setRedStroke(false);
        setCandleLineFill(true);
    }

    @Override
    protected float getSpaceWhileDrawing() {
        return 0f;
    }

    @Override
    protected void drawAbHandicapArea(Canvas canvas, int startIdx, int endIdx) {

    }

    @Override
    protected boolean needDrawMaxMinLine() {
        return false;
    }

    public static class CandleLineBean extends com.cyvivio.app.main.market.chart.widget.chartview.CandleLine.CandleLineBean {

    }
}
