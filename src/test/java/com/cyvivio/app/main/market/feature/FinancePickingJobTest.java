/*
 * Tests the finance stock-picking result screen and how FinancePickingStockPresenter reads
 * strategy parameters. The first test passes a system strategy map to the result activity as a
 * serializable extra, then waits for the list fragment tagged "fps list" to fill from the server.
 * The others call readParams directly with a view whose callbacks do nothing, except
 * onFinishDataReceived, which stores the parsed parameters in finished.
 */
package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.fragment.FinancePickingStockListFragment;
import com.cyvivio.app.main.market.feature.presenter.FinancePickingStockPresenter;
import com.cyvivio.app.main.market.feature.presenter.IFinancePickingStockView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Finance stock picking: the result screen lists the stocks that the stand-in server picks for the
 * strategy that the H5 page hands over; that strategy is read into its name and the request of each
 * condition; a system strategy has no user conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class FinancePickingJobTest {

    /**
     * Set by the view's onFinishDataReceived, so a non-null value shows that readParams reached
     * that callback.
     */
    private final AtomicReference<FinancePickingStockPresenter.FpsParams> finished = new AtomicReference<>();

    private final IFinancePickingStockView view = new IFinancePickingStockView() {
        @Override
        public FinancePickingStockPresenter getPresenter() {
            // None of the tested calls need the view to hand back a presenter.
            return null;
        }

        @Override
        public void onStockNumberReceived(int stockNumber) {
        }

        @Override
        public void onSaveStrategyNameReceived(String strategyId, int costCount, String message) {
        }

        @Override
        public void onFinishDataReceived(FinancePickingStockPresenter.FpsParams params) {
            finished.set(params);
        }

        @Override
        public void onUpdateDataList(List<FpsSymbol> list, int code, String message) {
        }

        @Override
        public void onUpdateEmptyList(String message) {
        }

        @Override
        public void onUpdateError(int code, String message) {
        }
    };

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /** The strategy is named by its rid alone (the stand-in's "低估值" is 1: a P/E of 10 at most). */
    @Test
    public void resultScreenListsTheStocksThatTheServerPicks() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "system");
        params.put("rid", "1");
        params.put("sname", "低估值");
        params.put("scondition", "市盈率\n0~10");
        params.put("title", "[{\"pe\":{\"sname\":\"市盈率\",\"tname\":\"市盈率\"}}]");
        Bundle extras = new Bundle();
        // The map is passed under the key "params" as a Serializable, as the activity reads it.
        extras.putSerializable("params", params);
        FinancePickingStockResultActivity activity = Robolectric.buildActivity(FinancePickingStockResultActivity.class,
                new Intent().putExtras(extras)).setup().get();

        // A one-element array carries the fragment out of the lambda, which can only capture
        // effectively final locals.
        FinancePickingStockListFragment[] list = new FinancePickingStockListFragment[1];
        FeatureTests.await(() -> {
            list[0] = (FinancePickingStockListFragment) activity.getSupportFragmentManager().findFragmentByTag("fps list");
            return list[0] != null && list[0].getCount() > 0;
        });
        for (Object row : list[0].getRightAdapter().getList()) {
            // Every listed stock must meet the strategy's P/E limit of 10, so a row above 10 means
            // the wrong strategy was applied.
            assertTrue(Double.parseDouble(((FpsSymbol) row).map.get("pe")) <= 10);
        }
    }

    @Test
    public void userStrategyGivesItsNameAndConditionRequests() {
        FinancePickingStockPresenter presenter = new FinancePickingStockPresenter(view);
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "user");
        data.put("id", "12");
        data.put("name", "低估值");
        data.put("condition", "[{\"id\":1,\"key\":\"pe\",\"sname\":\"市盈率\",\"requestItem\":{\"key\":\"pe\",\"max\":20}},"
                + "{\"id\":2,\"key\":\"pb\",\"sname\":\"市净率\",\"requestItem\":{\"key\":\"pb\",\"max\":2}}]");

        // readParams works synchronously: the assertions run right after it, with no await.
        presenter.readParams(data);

        assertNotNull(finished.get());
        assertTrue(presenter.isUser());
        assertEquals("低估值", presenter.getName(false));
        assertEquals(12, presenter.getStrategyId());
        assertEquals(2, presenter.getRequestItems().length());
        // The conditions keep the order of the condition JSON, so index 1 is the pb entry.
        assertEquals("pb", presenter.getRequestItems().optJSONObject(1).optString("key"));
    }

    @Test
    public void systemStrategyHasNoUserConditions() {
        FinancePickingStockPresenter presenter = new FinancePickingStockPresenter(view);
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "system");
        data.put("sname", "高成长");

        presenter.readParams(data);

        assertFalse(presenter.isUser());
        // A system strategy without a condition entry gives an empty, non-null request array.
        assertEquals(0, presenter.getRequestItems().length());
    }
}
