/*
 * Runs QuotationPresenter's market-info, quote and tick requests against the shared quote server
 * and collects their callbacks in thread-safe lists. It also checks the trade day reported at
 * fixed server clocks. The into adapter sends data to one list and empty results to another, so a
 * test can wait until either one fills. CleanTimer is driven separately: a local broadcast
 * receiver registered for all its market-state actions records what it sends after startTimer.
 */
package com.cyvivio.app.main.market.quotation;

import static com.cyvivio.app.main.market.MarketTests.SH_CODE;
import static com.cyvivio.app.main.market.MarketTests.SH_MARKET;
import static com.cyvivio.app.main.market.MarketTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.common.BUtils;
import com.velvono.common.UpdatableAdapter;

import stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The quote request/refresh cycle: market info, quotes and ticks through QuotationPresenter and
 * QuotationModel, and CleanTimer's market state broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuotationCycleTest {

    @BeforeClass
    public static void startServer() {
        MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        MarketTests.stopServer();
    }

    /**
     * Adapts two lists into an UpdatableAdapter: data is appended to the first, each empty result
     * adds a marker to the second, and code and msg are ignored.
     */
    private static <T> UpdatableAdapter<T> into(List<T> list, List<String> empty) {
        return new UpdatableAdapter<T>() {
            @Override
            public void onUpdateDataList(List<T> data, int code, String msg) {
                list.addAll(data);
            }

            @Override
            public void onUpdateEmptyList(String msg) {
                empty.add("empty");
            }
        };
    }

    @Test
    public void marketInfoQuoteAndTicksCome() {
        QuotationPresenter presenter = new QuotationPresenter();
        // CopyOnWriteArrayList lets callbacks add items while the test's condition reads the list.
        List<String> empty = new CopyOnWriteArrayList<>();

        List<MarketInfo> infos = new CopyOnWriteArrayList<>();
        presenter.requestMarketInfo(SH_MARKET, into(infos, empty));
        await(() -> !infos.isEmpty());
        assertNotNull(MarketUtils.get(SH_MARKET));          // cached for the pages
        // the trade day at each hour, the stand-in's clock set (UTC): before the open (01:30) it is the day before
        String[][] hours = {{"2026-12-14T23:00:00Z", "2026-12-14"}, {"2026-12-15T00:30:00Z", "2026-12-14"},
                {"2026-12-15T02:00:00Z", "2026-12-15"}, {"2026-12-15T08:00:00Z", "2026-12-15"}};
        // The clock is restored in finally, so a failed assertion does not leave a fixed clock
        // behind for later tests.
        try {
            for (String[] h : hours) {
                // Each hour is fixed in UTC and a fresh request is made. As the expected days
                // show, 23:00 and 00:30 UTC count as the previous trade day, while 02:00 and 08:00
                // count as that same day.
                StubServer.setClock(Clock.fixed(Instant.parse(h[0]), ZoneOffset.UTC));
                List<MarketInfo> at = new CopyOnWriteArrayList<>();
                presenter.requestMarketInfo(SH_MARKET, into(at, empty));
                await(() -> !at.isEmpty());
                // The reported day carries a midnight time, so the expected date gets " 0:0:0"
                // added before comparing.
                assertEquals(h[1] + " 0:0:0", at.get(0).day);
            }
        } finally {
            StubServer.setClock(Clock.systemUTC());
        }

        List<Symbol> quotes = new CopyOnWriteArrayList<>();
        presenter.requestSymbolDetail(new SimpleStock(SH_MARKET, SH_CODE), into(quotes, empty));
        await(() -> !quotes.isEmpty());
        assertEquals(SH_CODE, quotes.get(0).code);

        // the ticks of the current trade day, from the session's first open
        List<TickSet> ticks = new CopyOnWriteArrayList<>();
        // Only the code of the first tick set is checked, not how many arrive.
        presenter.requestTickData(new SimpleStock(SH_MARKET, SH_CODE), 0, 20, into(ticks, empty));
        await(() -> !ticks.isEmpty());
        assertEquals(SH_CODE, ticks.get(0).code);
    }

    @Test
    public void unknownStockEndsEmpty() {
        List<Symbol> quotes = new CopyOnWriteArrayList<>();
        List<String> empty = new CopyOnWriteArrayList<>();
        new QuotationPresenter().requestSymbolDetail(new SimpleStock(SH_MARKET, "999999"), into(quotes, empty));
        // Either callback ends the wait; then no quote may have been delivered for the unknown
        // code.
        await(() -> !empty.isEmpty() || !quotes.isEmpty());
        assertEquals(0, quotes.size());
    }

    @Test
    public void cleanTimerBroadcastsTheMarketState() {
        List<String> actions = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        // The filter takes all six market-state actions, so whichever state the timer reports is
        // caught.
        for (String action : new String[]{CleanTimer.ACTION_IN_CALL_AUCTION, CleanTimer.ACTION_BETWEEN_CALL_AUCTION_AND_OPEN,
                CleanTimer.ACTION_CLEAR_DATA, CleanTimer.ACTION_NEED_SYNC_TREND_DATA, CleanTimer.ACTION_IN_TRADE_TIME,
                CleanTimer.ACTION_OTHERS}) {
            filter.addAction(action);
        }
        // Registered on the application's LocalBroadcastManager, the same per-process instance
        // that getInstance gives any sender.
        LocalBroadcastManager.getInstance(BUtils.getApp()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        // CleanTimer comes from getInstance, so release runs in finally whatever the assertions
        // do.
        CleanTimer timer = CleanTimer.getInstance();
        try {
            timer.setMarketId(SH_MARKET, 0);
            timer.startTimer();
            await(() -> !actions.isEmpty());
            // Once a state has been broadcast, the timer must hold a server time.
            assertNotNull(timer.getServerTime());
        } finally {
            timer.release();
        }
    }
}
