/*
 * Opens the stock detail screen for 600000 and clicks a period button. It then polls until
 * SimpleQuotationChartView reports the chosen chart type and its main chart view holds enough bars
 * or points. Two tests pin the StubServer clock and restore the system clock in finally. The
 * sixty-minute test also starts CleanTimer and reloads market info, and undoes both in finally
 * because the app keeps these values between tests. The server is started lazily by detail() and
 * is not stopped in this class.
 */
package com.cyvivio.app.main.market.chart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.activity.StockDetailLandscapeActivity;
import com.cyvivio.app.main.market.feature.FeatureTests;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.ChartType;
import com.cyvivio.app.main.market.chart.widget.ChartViewItem;
import com.cyvivio.app.main.market.chart.widget.KlineChartViewItem;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CurveSet;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;
import com.velvono.common.UpdatableAdapter;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The stock detail screen loads the day K-lines from the stand-in quote server and draws them with
 * the main indicator computed under them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockChartFragmentTest {

    /**
     * Returns a running StockDetailActivity opened the way the app opens it.
     * StockDetailActivity.start only records an intent on the host, and that intent is then
     * launched.
     */
    private static Activity detail(String code) {
        // An IllegalStateException from start() is read as the server already running from an
        // earlier test, so every test can call this helper.
        try {
            stubserver.StubServer.start();
        } catch (IllegalStateException e) {
            // already running
        }
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StockDetailActivity.start(host, new BaseStock(1, code));
        // Idling the paused main looper lets any posted work from start() finish before the
        // started intent is taken off the host.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(StockDetailActivity.class, next).setup().get();
    }

    @Test
    public void fiveDayDrawsTheTrendOfFiveDays() throws Exception {
        Activity detail = detail("600000");
        detail.findViewById(R.id.chart_five_day).performClick();
        SimpleQuotationChartView chart = detail.findViewById(R.id.chart_view_id);
        MarketTests.await(() -> chart.getGlobalChartType() == ChartType.FIVE_DAY && chart.getMainChartView() instanceof TrendChartViewItem
                && ((TrendChartViewItem) chart.getMainChartView()).getPriceLineElement().getDataList().size() > 241);
        assertTrue(((RadioButton) detail.findViewById(R.id.chart_five_day)).isChecked());
        // the chosen period reads as chosen, and the volume scale (no one-day drawn before) has its top label
        assertNotEquals(((RadioButton) detail.findViewById(R.id.chart_day_k)).getCurrentTextColor(),
                ((RadioButton) detail.findViewById(R.id.chart_five_day)).getCurrentTextColor());
        // Reaches the private field mSubChartViewHelper and its getTrendTurnoverItem by name
        // through reflection, so renaming either breaks this test at run time.
        ChartViewItem volume = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(chart, "mSubChartViewHelper"), "getTrendTurnoverItem");
        // A non-empty top label shows the volume scale was built, even though no one-day trend was
        // drawn first.
        assertFalse(volume.getChartViewImp().getCoordinates().getCoordinateScaleAdapter().getYLeftScaleString(null, 0, 0, 0, 3).isEmpty());
    }

    @Test
    public void stockDetailShowsKlineWithMainIndicator() throws Exception {
        Activity detail = detail("600000");
        detail.findViewById(R.id.chart_day_k).performClick();

        SimpleQuotationChartView chart = detail.findViewById(R.id.chart_view_id);
        KlineChartViewItem kline = null;
        boolean hasCurves = false;
        // Polls by hand for up to 100 rounds. Each round advances the looper 100 ms and sleeps 100
        // ms of wall time so background loads can post back, giving about 10 s at most. The loop
        // stops as soon as a non-empty CurveSet is found.
        for (int i = 0; i < 100 && !hasCurves; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            if (chart.getMainChartView() instanceof KlineChartViewItem) {
                kline = (KlineChartViewItem) chart.getMainChartView();
                for (ViewContainer child : kline.getChartViewImp().getChildren()) {
                    // The |= keeps hasCurves true once any child qualifies, even if later children
                    // are other container types.
                    hasCurves |= child instanceof CurveSet && !child.getChildrenList().isEmpty();
                }
            }
        }
        // This assertion comes first because hasCurves can only be true after kline was assigned,
        // so the dereference below cannot meet null.
        assertTrue(hasCurves);
        assertTrue(kline.getCandleLine().getDataList().size() > 100);
    }

    @Test
    public void weekBarsKeepTheNewYearWeekWhole() throws Exception {
        // the stand-in's clock in January 2026: the week of 2025-12-29 … 2026-01-02 is one bar, ending on its Friday
        StubServer.setClock(Clock.fixed(Instant.parse("2026-01-14T08:00:00Z"), ZoneOffset.UTC));
        try {
            Activity detail = detail("600000");
            detail.findViewById(R.id.chart_week_k).performClick();
            SimpleQuotationChartView chart = detail.findViewById(R.id.chart_view_id);
            MarketTests.await(() -> chart.getGlobalChartType() == ChartType.K_WEEK_SMALL && chart.getMainChartView() instanceof KlineChartViewItem
                    && ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().size() > 8);
            List<? extends CandleLine.CandleLineBean> bars = ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList();
            // Every bar but the last must end on a Friday. The last is left out because it is the
            // running week. The first ten characters of the time must be an ISO yyyy-MM-dd date,
            // or LocalDate.parse throws.
            for (CandleLine.CandleLineBean bar : bars.subList(0, bars.size() - 1)) {
                assertEquals(bar.getTime(), DayOfWeek.FRIDAY, LocalDate.parse(bar.getTime().substring(0, 10)).getDayOfWeek());
            }
        } finally {
            // Restored in finally so a failed assertion does not leave later tests on the pinned
            // clock.
            StubServer.setClock(Clock.systemUTC());
        }
    }

    @Test
    public void landscapeLoadsItsFirstCycleUntapped() throws Exception {
        // Also starts the stub server if it is not yet running, before the landscape screen asks
        // for data.
        detail("600000");
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StockDetailLandscapeActivity.start(host, Collections.singletonList(new BaseStock(1, "600000")), 0,
                R.id.chart_day_k, false, null, null, 1, null, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        // No period button is clicked here, so the await passes only if the landscape screen loads
        // day K-lines from its start arguments alone.
        Activity landscape = Robolectric.buildActivity(StockDetailLandscapeActivity.class, next).setup().get();
        SimpleQuotationChartView chart = landscape.findViewById(R.id.chart_view_id);
        MarketTests.await(() -> chart.getMainChartView() instanceof KlineChartViewItem
                && ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().size() > 100);
    }

    @Test
    public void sixtyMinuteBarsEndOnTheHourOrHalfHour() throws Exception {
        // the stand-in's clock in the morning session (9:54 on the market's clock), where pushes move the running bar
        StubServer.setClock(Clock.fixed(Instant.parse("2026-12-15T01:54:00Z"), ZoneOffset.UTC));
        try {
            Activity detail = detail("600000");
            // the app's server time, which the main screen's timer keeps, is the stand-in's: the K-line is asked up to 9:54
            CleanTimer.getInstance().startTimer();
            MarketTests.await(() -> ChartUtils.getServerTime().startsWith("2026-12-15 01:54"));
            // and so are the market's trade days, by which a push finds its bar (the app keeps them from their first load, which an earlier test made on today's date)
            new QuotationPresenter().requestMarketInfo(1, new UpdatableAdapter<MarketInfo>() {});
            MarketTests.await(() -> "2026-12-15 0:0:0".equals(MarketUtils.get(1).day));
            detail.findViewById(R.id.minutes_id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Clicking minutes_id shows a popup after the looper idles, and its content view is
            // searched for the 60-minute option by text.
            PopupWindow minutes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            FeatureTests.findByText(minutes.getContentView(), "60分钟").performClick();
            SimpleQuotationChartView chart = detail.findViewById(R.id.chart_view_id);
            // The last condition rejects a list whose first bar is timed at midnight, so bars from
            // the day period still on screen are not taken for minute bars.
            MarketTests.await(() -> chart.getGlobalChartType() == ChartType.K_MINUTES_SMALL && chart.getMainChartView() instanceof KlineChartViewItem
                    && ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().size() > 8
                    && !((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().get(0).getTime().endsWith(" 00:00:00"));
            // Recorded before any push arrives, so the later size check shows a push updated the
            // running bar instead of appending one.
            int count = ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().size();
            // a push (every 3 s) writes the last bar's time as yyyy-M-d H:m:s
            MarketTests.await(() -> !((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList()
                    .get(((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().size() - 1).getTime().endsWith(":00"));
            List<? extends CandleLine.CandleLineBean> bars = ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList();
            // 10:30, 11:30, 14:00, 15:00, the running bar too; the push updates that bar, adding none
            assertEquals(count, bars.size());
            for (CandleLine.CandleLineBean bar : bars) {
                // The pattern takes both forms. For example, "15:00:00" from the K-line and
                // "15:0:0" from a push both match through the optional zeros, while "10:45:00"
                // would fail.
                assertTrue(bar.getTime(), bar.getTime().matches(".* \\d+:(00?|30):00?"));
            }
            // the running bar came with the K-line (begun at the open, before the time asked): it spans the prices since the
            // open, not only a push's one price (the clock stands)
            assertTrue(bars.get(bars.size() - 1).getHeightPrice() > bars.get(bars.size() - 1).getLowPrice());
        } finally {
            // Stops the timer started above, before the clock is reset and the trade days are
            // reloaded.
            CleanTimer.getInstance().release();
            StubServer.setClock(Clock.systemUTC());
            // the trade days back on the real clock, for the tests after this one
            new QuotationPresenter().requestMarketInfo(1, new UpdatableAdapter<MarketInfo>() {});
            // Waits until the stored server time no longer shows the pinned minute, so later tests
            // read trade days from the real clock.
            MarketTests.await(() -> !MarketUtils.get(1).serverTime.startsWith("2026-12-15 01:54"));
        }
    }
}
