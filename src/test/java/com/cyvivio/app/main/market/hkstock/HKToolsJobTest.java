/*
 * Checks that the Hong Kong A+H and warrant list screens fill from the quote server, which
 * MarketTests starts once for the class, with the looper paused. Two tests build an activity and
 * poll through MarketTests.await until the quote fragment's right adapter has rows. They then take
 * the activity through pause, stop and destroy. A third test drives AHADRPresenter directly with a
 * view that records every row handed over, plus the code of any row lacking one of its two stocks.
 * It waits for a row carrying both a rate and a second stock, then allows half a second for later
 * replies before asserting that no row lacked a leg.
 */
package com.cyvivio.app.main.market.hkstock;

import static com.cyvivio.app.main.market.MarketTests.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.quotation.StockType;

import com.cyvivio.app.main.market.hkstock.adrah.activity.HKStockAHActivity;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.hkstock.adrah.fragment.AHStockQuoteFragment;
import com.cyvivio.app.main.market.hkstock.adrah.presenter.AHADRPresenter;
import com.cyvivio.app.main.market.hkstock.adrah.presenter.Contract;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.hkstock.warrant.fragment.WarrantStockQuoteFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hong Kong tools: the A+H list and the warrant list fill from the quote server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HKToolsJobTest {

    @BeforeClass
    public static void startServer() {
        MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        MarketTests.stopServer();
    }

    /**
     * Returns null rather than failing, so the polling lambdas keep waiting while the fragment is
     * not yet added.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void ahListFills() {
        // setup takes the activity through create, start and resume.
        ActivityController<HKStockAHActivity> controller = Robolectric.buildActivity(HKStockAHActivity.class).setup();
        await(() -> {
            AHStockQuoteFragment f = find(controller.get().getSupportFragmentManager().getFragments(), AHStockQuoteFragment.class);
            // Each link is null-checked because the fragment and its adapter appear later than the
            // activity.
            return f != null && f.getRightAdapter() != null && f.getRightAdapter().getCount() > 0;
        });
        // Ends the activity's lifecycle in order before the next test.
        controller.pause().stop().destroy();
    }

    /** Whichever of the quote and the exchange rate answers first, the view gets rows with both legs. */
    @Test
    public void ahRowsReachTheViewWithBothLegs() throws InterruptedException {
        // The presenter may call back on another thread while the test thread reads, so both lists
        // are copy-on-write.
        List<AHADRStock> given = new CopyOnWriteArrayList<>();
        List<String> legless = new CopyOnWriteArrayList<>();
        new AHADRPresenter(new Contract.BaseAHADRView() {
            @Override public void setPresenter(Contract.BaseAHADRPresenter presenter) {}
            @Override public void onUpdateDataList(List<AHADRStock> list, int code, String msg) {
                for (AHADRStock row : list) {
                    // Records the code of any row missing either stock, so the failure message
                    // names the bad rows.
                    if (row.mFirstStock == null || row.mSecondStock == null) legless.add(row.mAHStock.code2);
                }
                given.addAll(list);
            }
            @Override public void onUpdateEmptyList(String msg) {}
            @Override public void onUpdateError(int code, String msg) {}
        }).requestAHSymbolList();
        // A nonzero exchangeRate on the first row shows the rate has arrived; a second stock shows
        // the quote has too.
        await(() -> !given.isEmpty() && given.get(0).exchangeRate != 0 && given.get(0).mSecondStock != null);
        Thread.sleep(500);   // a later reply, if any, has come too
        assertEquals("rows without both legs: " + legless, 0, legless.size());
    }

    @Test
    public void warrantListFills() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantActivity.class);
        // The cast picks the Parcelable overload of putExtra for the stock under the "object" key.
        intent.putExtra("object", (Parcelable) new BaseStock(StockType.HK_EXCHANGE));   // 香港交易所's warrants
        ActivityController<WarrantActivity> controller = Robolectric.buildActivity(WarrantActivity.class, intent).setup();
        await(() -> {
            WarrantStockQuoteFragment f = find(controller.get().getSupportFragmentManager().getFragments(), WarrantStockQuoteFragment.class);
            return f != null && f.getRightAdapter() != null && f.getRightAdapter().getCount() > 0;
        });
        controller.pause().stop().destroy();
    }
}
