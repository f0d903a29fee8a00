/*
 * Builds synthetic candles and computes the MA main indicator with IndexMathTool. It feeds both to
 * a KlineChartViewItem, then checks the resulting curves and title and runs a full measure, layout
 * and draw into a bitmap. CrossLineKlineHelper is checked on its own with one of the same candles.
 * A second test calls CurveSet's private icon lookup through reflection and compares the resource
 * entry name it returns.
 */
package com.cyvivio.app.main.market.chart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.entity.CandleLineSet;
import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement;
import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.helper.CrossLineKlineHelper;
import com.cyvivio.app.main.market.chart.presenter.IndexTransfer;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CurveSet;
import com.cyvivio.app.main.market.chart.widget.chartview.IconLine;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stock detail K-line: candles with the MA main indicator computed by the indicator library, its
 * title, a drawn frame, and the cross-line panel showing the candle under the cross line.
 */
@RunWith(RobolectricTestRunner.class)
public class KlineChartViewItemTest {

    /**
     * Candle i closes at 10 + i, opens 0.5 below and has its high at the close. Its low and
     * previous close are 1 below. For example, i = 0 gives open 9.5, high 10, low 9 and close 10.
     * Volume and amount are constant, timestamps step by 86,400,000 ms, and every candle carries
     * the same time string.
     */
    public static List<CandleLine.CandleLineBean> candles(int count) {
        List<CandleLine.CandleLineBean> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            CandleLine.CandleLineBean bean = new CandleLine.CandleLineBean();
            float close = 10 + i;
            bean.setIndex(i);
            bean.setOpenPrice(close - 0.5f);
            bean.setHeightPrice(close);
            bean.setLowPrice(close - 1);
            bean.setClosePrice(close);
            bean.setYesterdayPrice(close - 1);
            bean.setVolume(1000);
            bean.setAmount(10000);
            bean.setTimeMills(1577836800000L + i * 86400000L);
            bean.setTime("2020-01-01 00:00:00");
            list.add(bean);
        }
        return list;
    }

    @Test
    public void klineShowsMaCurvesAndCrossLinePanel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme_White_Red);
        List<CandleLine.CandleLineBean> candles = candles(30);
        // A null result here would mean the library could not compute MA for these candles, so the
        // test stops before building the view.
        IndexTransfer ma = IndexMathTool.getMainIndex(candles, "MA", IndexMathTool.KLTDay, null);
        assertNotNull(ma);

        KlineChartViewItem item = new KlineChartViewItem(activity);
        activity.setContentView(item);
        item.getCandleLine().setDataList(candles);
        item.setIndexData(candles, Collections.singletonList(ma), false, 2);
        // Idling applies any updates the item posts to the main looper after receiving data,
        // before its children are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        CurveSet curveSet = null;
        // If more than one CurveSet exists, the loop keeps the last one found.
        for (ViewContainer child : item.getChartViewImp().getChildren()) {
            if (child instanceof CurveSet) {
                curveSet = (CurveSet) child;
            }
        }
        assertNotNull(curveSet);
        assertEquals(5, curveSet.getChildrenList().size());
        BrokenLine ma5 = (BrokenLine) curveSet.getChildrenList().get(0);
        // MA5 is not defined before the fifth candle; at the last candle it is (35+36+37+38+39)/5
        assertEquals("", ma5.getDataList().get(3));
        assertEquals(37.0, Double.parseDouble(ma5.getDataList().get(29)), 1e-6);
        assertTrue(item.mTitleView.getText().toString().contains("MA5"));

        // Exact 1080 by 600 specs give the item a real size. The draw into a bitmap of the same
        // size passes as long as drawing throws nothing.
        item.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 1080, 600);
        item.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));

        CrossLineKlineHelper helper = new CrossLineKlineHelper(activity);
        helper.setMarketId(1, 2);
        helper.setTimePattern("yyyy-MM-dd");
        View panel = helper.inflate();
        CandleLineSet set = new CandleLineSet();
        // Candle 29 has close 10 + 29 = 39 and open 38.5, which the panel formats with two
        // decimals as "39.00" and "38.50".
        set.mCandle = candles.get(29);
        helper.updateView(set);
        assertEquals("39.00", ((TextView) panel.findViewById(R.id.chart_kline_close_id)).getText().toString());
        assertEquals("38.50", ((TextView) panel.findViewById(R.id.chart_kline_open_id)).getText().toString());
    }

    @Test
    public void jinDunLongHoldingStateDrawsItsOwnIcon() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        KlineChartViewItem item = new KlineChartViewItem(activity);
        // getBitmapResource is private, so it is looked up by its exact parameter types. A changed
        // signature fails here with NoSuchMethodException.
        Method icon = CurveSet.class.getDeclaredMethod("getBitmapResource", IconLine.class, IndexCellBean.class, String.class);
        icon.setAccessible(true);
        IndexCellBean cell = IndexCellBean.create(CyvivioIndexElement.IndexState.ESISDTCC.name(), 1, 12);

        int res = (int) icon.invoke(item.mCurveSet, new IconLine(), cell, "金盾指标");

        // The returned id is compared by resource entry name, which does not change when resource
        // ids are regenerated.
        assertEquals("index_cyvivio_dtcc", activity.getResources().getResourceEntryName(res));
    }
}
