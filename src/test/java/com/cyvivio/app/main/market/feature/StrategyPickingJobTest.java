/*
 * Exercises the strategy-picking presenters and date widgets under Robolectric.
 * AiStrategyPresenter tests load the strategy types and look them up through the companion's
 * findStrategyType, both by type constant and by name. SjStrategyPresenter tests build a title for
 * an unlisted stock pool and run a request chain against StubServer with a fixed clock. In that
 * chain, the title-list callback issues the stock-list request and the data callback collects the
 * picks. The remaining tests open CustomDatePicker and CalendarDialog on a bare Activity, press
 * buttons found by their text and run the main looper. They then check the value handed to the
 * callback and that the dialog has closed.
 */
package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.entity.AiStrategyType;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener;
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.feature.presenter.AiStrategyPresenter;
import com.cyvivio.app.main.market.feature.widget.CalendarDialog;
import com.cyvivio.app.main.market.feature.widget.CustomDatePicker;
import com.velvono.util.DateTimeUtils;

import stubserver.StubServer;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Strategy stock picking: the strategy groups and their index types, and the day picker that the
 * picking pages share, which keeps the chosen day inside its range.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyPickingJobTest {

    @Test
    public void indexTypesFindTheirGroup() {
        // The callback is a Kotlin function type, so the Java lambda must return Unit; its
        // arguments are ignored, since the test reads the types through findStrategyType instead.
        new AiStrategyPresenter().requestStrategyType(RuntimeEnvironment.getApplication(),
                (list, code, message) -> kotlin.Unit.INSTANCE);

        // findStrategyType accepts a type constant here and a group name below, and both must give
        // the same object.
        AiStrategyType shortTerm = AiStrategyPresenter.Companion.findStrategyType(AiStrategyPresenter.TYPE_DBG);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strategy_ai_duanxian),
                shortTerm.getName());
        assertEquals(shortTerm, AiStrategyPresenter.Companion.findStrategyType(shortTerm.getName()));
        // PTTP belongs to no group
        assertNull(AiStrategyPresenter.Companion.findStrategyType(AiStrategyPresenter.TYPE_PTTP));
    }

    @Test
    public void aStockPoolOutsideTheListedOnesGetsTheDefaultSubSkills() {
        // The pool id given is not among the listed pools, so newType falls back to the default
        // sub-skill list.
        BSTitle title = SjStrategyPresenter.Companion.newType("大师版", 629137L, 8);

        assertEquals(Arrays.asList("操盘提醒", "庄家抬轿"), title.subSkills);
    }

    @Test
    public void picksAreTimedOnTheMarketsClock() {
        // the stand-in's clock after a Tuesday's close; the Monday's picks fall within 9:30…15:00
        StubServer.setClock(Clock.fixed(Instant.parse("2026-12-15T08:00:00Z"), ZoneOffset.UTC));
        // Callbacks may add from another thread while the test thread iterates, so a copy-on-write
        // list avoids concurrent modification.
        List<SjStrategyData> picks = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener reach the presenter assigned after it is
        // built. setTitleList may fire before the constructor returns, which is why it first waits
        // for the slot to be filled.
        SjStrategyPresenter[] presenter = new SjStrategyPresenter[1];
        try {
            presenter[0] = new SjStrategyPresenter(new ISjStrategyListener() {
                @Override
                public void setTitleList(List<BSTitle> list, boolean needUpdateList) {
                    FeatureTests.await(() -> presenter[0] != null);
                    // Requests picks for the first title's type on one day, given as epoch millis
                    // at midnight UTC.
                    presenter[0].requestSjAiStrategyStockList(list.get(0).newType, Instant.parse("2026-12-14T00:00:00Z").toEpochMilli());
                }

                @Override
                public void onUpdateDataList(List<SjStrategyData> list, boolean hasQuote, long type, long time, int code, String msg) {
                    picks.addAll(list);
                }

                @Override
                public void onUpdateEmptyList(long type, long time, String msg) {
                }

                @Override
                public void onUpdateError(long type, long time, int code, String msg) {
                }
            });
            FeatureTests.await(() -> !picks.isEmpty());
            for (SjStrategyData pick : picks) {
                // Each hit time must end in 09:30–09:59, 10:00–14:59 or exactly 15:00, with zero
                // seconds. For example, "… 09:29:00" and "… 15:01:00" fail, while "… 14:59:00"
                // passes. The failing value is the assertion message.
                assertTrue(pick.getHitTime(), pick.getHitTime().matches(".* (09:[3-5]\\d|1[0-4]:\\d\\d|15:00):00"));
            }
        } finally {
            // Cleanup runs even on failure, so the fixed clock and the running server do not leak
            // into later tests.
            presenter[0].disconnect();
            StubServer.setClock(Clock.systemUTC());
            StubServer.stop();
        }
    }

    @Test
    public void dayPickerKeepsTheDayInsideItsRange() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        long begin = DateTimeUtils.str2Long("2008-05-01", false);
        long end = DateTimeUtils.str2Long("2020-06-30", false);
        AtomicLong picked = new AtomicLong();
        // The callback stores the millis of the day confirmed in the picker.
        CustomDatePicker picker = new CustomDatePicker(activity, picked::set, begin, end);
        // Date-only mode, matching the day strings used for the range and the check.
        picker.setCanShowPreciseTime(false);

        // The requested day lies after the range end, so confirming must hand back the end day
        // rather than the requested one.
        picker.show("2030-01-01");
        Dialog dialog = ShadowDialog.getLatestDialog();
        FeatureTests.findByText(dialog.getWindow().getDecorView(), "确定").performClick();
        // Running the main looper lets the posted confirm work and the dismiss finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2020-06-30", DateTimeUtils.long2Str(picked.get(), false));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void strategyCalendarShowsThePickedDayAndPicksAnother() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed as is; the picked day is the 1st of the
        // current month.
        CalendarDialog.DataItem picked = new CalendarDialog.DataItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0);
        AtomicInteger next = new AtomicInteger();
        // The callback keeps only the day of the item picked.
        new CalendarDialog(activity, 0, picked, (item, index, msg) -> next.set(item.getDay())).show();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.View day1 = FeatureTests.findByText(dialog.getWindow().getDecorView(), "1");
        assertTrue(day1.isSelected());
        // the picked day is marked, as its text turns white
        assertNotNull(day1.getBackground().getCurrent());
        FeatureTests.findByText(dialog.getWindow().getDecorView(), "2").performClick();
        // Picking a day both reports it and closes the dialog.
        assertEquals(2, next.get());
        assertTrue(!dialog.isShowing());
    }
}
