package com.cyvivio.app.main.market.activity;

import static com.cyvivio.app.main.market.MarketTests.SH_CODE;
import static com.cyvivio.app.main.market.MarketTests.SH_MARKET;
import static com.cyvivio.app.main.market.MarketTests.await;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.common.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stock detail: the page loads the stock's quote, order book and ticks and takes live pushes
 * from the quote web socket.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockDetailJobTest {

    @BeforeClass
    public static void startServer() {
        MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        MarketTests.stopServer();
    }

    @Test
    public void detailShowsTheQuotedStock() {
        List<BaseStock> stocks = new ArrayList<>();
        stocks.add(new BaseStock(SH_MARKET, SH_CODE));
        // Set before the activity is built, since the page is opened with a cache that holds only
        // the test stock and with arg 0.
        Constant.STOCKS_CACHE.set(stocks);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class);
        intent.putExtra("arg", 0);
        intent.putExtra("from", "test");

        ActivityController<StockDetailActivity> controller =
                Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.title_id);
        // the title takes the quote's name once the quote has come
        await(() -> !TextUtils.isEmpty(title.getText()) && !"--".contentEquals(title.getText()));
        controller.pause().stop().destroy();
    }

    @Test
    public void pushHelperDeliversTheRegisteredStocksPushes() {
        PushHelper helper = new PushHelper("test_push");
        // A copy-on-write list, because the push callback may add to it while the test thread
        // reads it in await and in the loop below.
        List<Symbol> pushed = new CopyOnWriteArrayList<>();
        // onCreate comes before registerParameter. onDestroy runs in finally so the helper is
        // released even when the wait times out.
        helper.onCreate();
        try {
            // Registers one stock with request code 1 and an adapter that overrides only the
            // quote-list push.
            helper.registerParameter(new WebSocketContract.PushParameter(
                    Collections.singletonList(new SimpleStock(SH_MARKET, SH_CODE)), 1,
                    new WebSocketContract.SimplePushAdapter() {
                        @Override
                        public void onQuoteListPush(List<Symbol> quoteList, int requestCode) {
                            pushed.addAll(quoteList);
                        }
                    }));
            await(() -> !pushed.isEmpty());
            // Every pushed symbol must be the registered stock, so no other code may come through.
            for (Symbol symbol : pushed) {
                org.junit.Assert.assertEquals(SH_CODE, symbol.code);
            }
        } finally {
            helper.onDestroy();
        }
    }
}
