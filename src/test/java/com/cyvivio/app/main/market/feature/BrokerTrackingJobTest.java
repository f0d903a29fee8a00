/*
 * Tests the broker search and the broker buy/sell chart against the stub server.
 * tappedBrokerIsReturned taps the first search row and reads the result the activity sets.
 * openBuySellChart starts the landscape chart for a stock, a broker and a day count, then waits
 * for loading to end. textsAtLastDay presses the chart's right edge and captures every string it
 * draws. The date labels come first among those strings, followed by the touched day's date and
 * counts.
 */
package com.cyvivio.app.main.market.feature;

import static com.cyvivio.app.main.market.feature.FeatureTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.entity.BtBroker;
import com.cyvivio.app.main.market.feature.entity.BtBuySellCount;
import com.cyvivio.app.main.market.feature.widget.BtEntrustBuySellView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * HK broker tracking: the broker search lists the brokers of the stand-in server and hands the
 * tapped one back to the tracking page; a broker's buy/sell chart has a point for each day asked, and a finger on the last
 * one shows that day's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerTrackingJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void tappedBrokerIsReturned() {
        BrokerSearchActivity activity = Robolectric.buildActivity(BrokerSearchActivity.class,
                new Intent().putExtra("arg", 0).putExtra("arg1", "")).setup().get();
        RecyclerView list = activity.findViewById(R.id.broker_search_list_id);
        // Both the item count and the laid-out children are awaited, because getChildAt(0) needs a
        // view that exists, not just data.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        list.getChildAt(0).performClick();
        // The click's work is posted to the main looper, so it is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BtBroker broker = shadowOf(activity).getResultIntent().getParcelableExtra("object");
        assertNotNull(broker);
        // The returned broker must be the tapped row, which is checked by matching its id against
        // the code shown in that row.
        assertEquals(broker.getBrokerId(), ((android.widget.TextView) list.getChildAt(0)
                .findViewById(R.id.broker_search_item_code_id)).getText().toString());
    }

    @Test
    public void buySellChartHasEachDayAsked() {
        List<String> texts = textsAtLastDay(openBuySellChart());
        List<String> days = texts.subList(0, 10);   // the dates under the chart come first, MMdd
        assertTrue(days.stream().allMatch(d -> d.matches("\\d{4}")));
        // Ten labels, all different, so every day asked has its own point.
        assertEquals(10, new HashSet<>(days).size());
        String touched = texts.stream().filter(t -> t.matches("\\d{4}-\\d{2}-\\d{2}")).findFirst().orElse("");
        // The touched date such as 2024-01-04 gives 01-04 after substring(5) and 0104 without the
        // dash, which must equal the tenth label.
        assertEquals(days.get(9), touched.substring(5).replace("-", ""));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("买入：")));
    }

    @Test
    public void buySellChartWithFewerDaysThanAskedShowsTheLastDay() {
        BtEntrustBuySellView chart = openBuySellChart();
        // a stock traded on three of the ten days asked
        chart.setDataList(Arrays.asList(new BtBuySellCount(5, 3, "2024-01-02"),
                new BtBuySellCount(6, 2, "2024-01-03"), new BtBuySellCount(7, 1, "2024-01-04")));
        // The last record's first value, 7, shows up as 买入：7 when the last point is touched.
        assertTrue(textsAtLastDay(chart).contains("买入：7"));
    }

    /** The buy/sell chart of 00700 for broker 1234 over ten days, loaded. */
    private static BtEntrustBuySellView openBuySellChart() {
        Intent intent = new Intent().putExtra("object", (Parcelable) new BaseStock(2002, "00700"))
                .putExtra("arg", 1234).putExtra("what", 10);
        Activity activity = Robolectric.buildActivity(BtEntrustBuySellLandscapeActivity.class, intent).setup().get();
        // Waiting for the loading layout to be gone makes sure the server data is in the chart
        // before it is touched.
        await(() -> activity.findViewById(R.id.loading_layout_id).getVisibility() == View.GONE);
        return activity.findViewById(R.id.buySellViewId);
    }

    /** Touches the chart's right edge (its last day) and returns the texts that it then draws. */
    private static List<String> textsAtLastDay(View chart) {
        // x = width - 1 is the rightmost pixel inside the chart, and y is its vertical middle. The
        // event is only ACTION_DOWN, with no move or up.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, chart.getHeight() / 2f, 0));
        List<String> texts = new ArrayList<>();
        // The bitmap needs a positive width and height, so the chart must already be laid out when
        // this runs.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only strings drawn through this drawText overload are collected; nothing is
                // painted.
                texts.add(text);
            }
        });
        return texts;
    }
}
