/*
 * Logs in, adds a price alert for the Shanghai test stock through one WarningPresenter and reads
 * the alert list through another, against the quote server started once for the class. The add
 * result reaches a (code, msg) callback, and the query reaches an IWarning.IQuery listener. Both
 * write into thread-safe lists that MarketTests.await polls.
 */
package com.cyvivio.app.main.market.warning;

import static com.cyvivio.app.main.market.MarketTests.SH_CODE;
import static com.cyvivio.app.main.market.MarketTests.SH_MARKET;
import static com.cyvivio.app.main.market.MarketTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvivio.app.main.UserTests;
import com.cyvivio.app.main.market.MarketTests;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.presenter.IWarning;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Price alerts: a logged-in user sets an alert on a stock and finds it in the alert list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AlertsJobTest {

    @BeforeClass
    public static void startServer() {
        MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() {
        MarketTests.stopServer();
    }

    @Test
    public void addedAlertIsListed() {
        // The login comes before the add, so the alert is stored under that account.
        UserTests.login();
        WarningBean bean = new WarningBean();
        bean.marketId = SH_MARKET;
        bean.code = SH_CODE;
        // Only the upper price bound is set and switched on, at 99.0, which the listing check
        // later looks for.
        bean.upPrice = 99.0;
        bean.upPriceSwitch = true;

        List<Integer> codes = new CopyOnWriteArrayList<>();
        new WarningPresenter(RuntimeEnvironment.getApplication(), (code, msg) -> codes.add(code)).add(bean);
        await(() -> !codes.isEmpty());
        // The first result code must be 0, the add's success.
        assertEquals(0, (int) codes.get(0));

        List<WarningBean> listed = new CopyOnWriteArrayList<>();
        WarningPresenter query = new WarningPresenter(RuntimeEnvironment.getApplication());
        query.setIQueryListener(new IWarning.IQuery() {
            @Override
            public void notifyDataSetChanged(List<WarningBean> data) {
                listed.addAll(data);
            }

            @Override
            public void onQueryError(int code, String msg) {
                // A query error adds a blank bean so the wait ends; that bean has no code, so the
                // match below then fails.
                listed.add(new WarningBean());
            }
        });
        query.query();
        await(() -> !listed.isEmpty());
        // The list can hold section headers, which are skipped; a match needs the test stock's
        // code and the 99.0 bound.
        assertTrue(listed.stream().anyMatch(b -> !b.isSection && SH_CODE.equals(b.code) && b.upPrice == 99.0));
    }
}
