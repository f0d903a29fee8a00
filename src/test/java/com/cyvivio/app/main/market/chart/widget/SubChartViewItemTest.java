/*
 * Computes PSY over 30 rising candles through ComputeIndexRequestWrapper and feeds the result to a
 * SubChartViewItem. It then checks the last value of the drawn line and the labels in the title.
 */
package com.cyvivio.app.main.market.chart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.utils.ComputeIndexRequestWrapper;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CurveSet;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An indicator under the K-line: PSY is computed from the candles and drawn by the sub chart's
 * curve set, with its values in the title.
 */
@RunWith(RobolectricTestRunner.class)
public class SubChartViewItemTest {

    @Test
    public void subChartDrawsComputedIndicator() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme_White_Red);
        AtomicReference<IndexResult> result = new AtomicReference<>();
        // The result is read right after computeTechIndex, so the test relies on the callback
        // having run before the call returns. Otherwise result.get() would be null.
        new ComputeIndexRequestWrapper(KlineChartViewItemTest.candles(30), "PSY", IndexMathTool.KLTDay)
                .computeTechIndex(null, (data, code, message) -> result.set(data));
        assertEquals("PSY", result.get().getSkillType());
        // Two lines, PSY and PSYMA, which are the labels the title must show.
        assertEquals(2, result.get().lines.size());

        SubChartViewItem item = new SubChartViewItem(activity, "PSY");
        activity.setContentView(item);
        // Passes the name, 60, 0 and null as given. The idle then runs the posted work before the
        // curves are read.
        item.setIndexData(result.get(), "PSY", 60, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        CurveSet curveSet = null;
        for (ViewContainer child : item.getChartViewImp().getChildren()) {
            if (child instanceof CurveSet) {
                curveSet = (CurveSet) child;
            }
        }
        BrokenLine psy = (BrokenLine) curveSet.getChildrenList().get(0);
        // every close is above the one before, so PSY reaches 100 once 12 rises are counted
        assertEquals(100.0, Double.parseDouble(psy.getDataList().get(29)), 1e-6);
        String title = item.mTitleView.getText().toString();
        // The title doubles as the failure message.
        assertTrue(title, title.contains("PSY:") && title.contains("PSYMA:"));
    }
}
