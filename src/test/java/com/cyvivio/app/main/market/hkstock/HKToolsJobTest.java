/*
 * Opens two Hong Kong tool activities under Robolectric's paused looper, against the quote server
 * that MarketTests starts once for the whole class. Each test waits until its quote fragment's
 * right-hand adapter has rows. It builds the activity with setup and polls with MarketTests.await
 * until the fragment is attached and its adapter is non-empty. Then it takes the activity through
 * pause, stop and destroy before the next test.
 */
package com.cyvivio.app.main.market.hkstock;

import static com.cyvivio.app.main.market.MarketTests.await;

import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.quotation.StockType;

import com.cyvivio.app.main.market.hkstock.adrah.activity.HKStockAHActivity;
import com.cyvivio.app.main.market.hkstock.adrah.fragment.AHStockQuoteFragment;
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
     * Linear scan that returns the first fragment of the type, or null, so the await condition
     * simply tries again until the fragment appears.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void ahListFills() {
        ActivityController<HKStockAHActivity> controller = Robolectric.buildActivity(HKStockAHActivity.class).setup();
        await(() -> {
            AHStockQuoteFragment f = find(controller.get().getSupportFragmentManager().getFragments(), AHStockQuoteFragment.class);
            // The adapter can be null before the fragment creates it, so the checks run in this
            // order before any row is counted.
            return f != null && f.getRightAdapter() != null && f.getRightAdapter().getCount() > 0;
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void warrantListFills() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantActivity.class);
        // The warrant page reads its stock from the "object" extra; the cast picks putExtra's
        // Parcelable overload.
        intent.putExtra("object", (Parcelable) new BaseStock(StockType.HK_EXCHANGE));   // 香港交易所's warrants
        ActivityController<WarrantActivity> controller = Robolectric.buildActivity(WarrantActivity.class, intent).setup();
        await(() -> {
            WarrantStockQuoteFragment f = find(controller.get().getSupportFragmentManager().getFragments(), WarrantStockQuoteFragment.class);
            return f != null && f.getRightAdapter() != null && f.getRightAdapter().getCount() > 0;
        });
        controller.pause().stop().destroy();
    }
}
