/*
 * Each test drives a real screen or presenter against the market test server and polls with
 * MarketTests.await until data shows. The server is started once for the class and stopped after
 * it. One test stops it on purpose and restarts it in a finally block, so the class teardown still
 * finds it running. Activities are built with Robolectric.buildActivity(...).setup() and are taken
 * down through pause, stop and destroy once their check passes.
 */
package com.cyvivio.app.main.market.activity;

import static com.cyvivio.app.main.market.MarketTests.await;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.fragment.MoreRankingStockQuoteFragment;
import com.cyvivio.app.main.market.presenter.IndexStocksPresenter;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.StockType;
import com.velvono.common.UpdatableAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rankings and index constituents: the Hong Kong hot rankings and an index's (HSI's) constituent list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RankingsJobTest {

    @BeforeClass
    public static void startServer() {
        MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        MarketTests.stopServer();
    }

    @Test
    public void hotRankingSectionsFill() {
        // setup() runs create, start and resume in order, so the layout is inflated and the
        // ranking requests have been issued before the container is looked up.
        ActivityController<RankingListActivity> controller = Robolectric.buildActivity(RankingListActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.ranking_container_id);
        // a section's first row shows its stock's name once the ranking has come
        await(() -> {
            TextView name = container.findViewById(R.id.stock_name_id);
            // "--" counts as not loaded yet, so only a real name from the ranking reply ends the
            // wait.
            return name != null && name.getText().length() > 0 && !"--".contentEquals(name.getText());
        });
        // Takes the activity through its remaining lifecycle callbacks so it is not left resumed
        // while the next test runs.
        controller.pause().stop().destroy();
    }

    @Test
    public void indexConstituentsFill() {
        Bundle extras = new Bundle();
        // type 1: the constituents of the index, sorted by change percent, falling first
        extras.putParcelable("object", new Field(Field.TYPE_COMPONENT, 2, 1, StockType.HK_HSI));
        extras.putString("title", "恒生指数成份股");
        // Robolectric builds the activity from this explicit intent, so the Field and title extras
        // arrive as they would from a caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymbolListActivity.class).putExtras(extras);
        ActivityController<SymbolListActivity> controller = Robolectric.buildActivity(SymbolListActivity.class, intent).setup();
        await(() -> {
            // Any MoreRankingStockQuoteFragment whose right-hand adapter has at least one row ends
            // the wait; other fragments are skipped.
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof MoreRankingStockQuoteFragment
                        && ((MoreRankingStockQuoteFragment) f).getRightAdapter().getCount() > 0) return true;
            }
            return false;
        });
        controller.pause().stop().destroy();
    }

    /** When the constituents' socket cannot be reached, the page hears the failure instead of loading on. */
    @Test
    public void constituentsFailWhenTheirSocketCannotBeReached() {
        // With the server down, the websocket request has nothing to connect to. The finally block
        // brings the server back for later tests and for the class teardown.
        MarketTests.stopServer();
        try {
            AtomicInteger errors = new AtomicInteger();
            // Only onUpdateError is overridden, so the count rises on failures alone. An
            // AtomicInteger keeps the count visible to await even if the callback comes on another
            // thread.
            new IndexStocksPresenter(new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateError(int code, String msg) {
                    errors.incrementAndGet();
                }
            }).requestWebSocketIndexStocks(StockType.HK_HSI.marketId, StockType.HK_HSI.code, 2, 1, 0, 10);
            await(() -> errors.get() > 0);
        } finally {
            MarketTests.startServer();
        }
    }
}
