/*
 * Drives one AppStart through login, then continues it with more step strings, checking the
 * activity each one leaves in front. Each steps call picks up from the screen the previous one
 * ended on, so the checks follow a fixed order: main screen, stock page, landscape page, index
 * settings, then back out one screen at a time. Orientation is judged by comparing the decor
 * view's width with its height.
 */
package com.cyvivio.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.activity.StockDetailLandscapeActivity;
import com.cyvivio.app.main.search.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start path as README's command takes it: launcher, privacy consent, login, the main screen's five tabs, a
 * search, a stock's page, its landscape page (the screen turned) with its 设置 (upright) and back, and back to the search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest {
    /**
     * The login path taps the protocol checkbox, which the default brand's login page shows; it
     * must end on the main screen for TO_STOCK to follow.
     */
    static final String STEPS = "wait:1500;tap:privacy_confirm;wait:500;allow;wait:2000;"
            + "type:et_account=demo;type:et_password=123456;tap:btn_contract_protocol_cb_id;tap:btn_login;wait:4000";
    /**
     * Starts from the main screen's search box, types part of a code, and picks the stock by the
     * name the results show.
     */
    static final String TO_STOCK = "tap:search_et_input_id;type:et=600;wait:2000;text:浦发银行;wait:3000";

    @Test
    public void launcherConsentLoginMainSearchStockPageAndBack() throws Exception {
        AppStart start = new AppStart();
        Activity end = start.run(STEPS);
        assertTrue(end.getClass().getName(), end instanceof MainActivity);
        // Five children in the bottom menu is the default brand's tab count.
        assertEquals(5, ((ViewGroup) end.findViewById(R.id.nav_menu_id)).getChildCount());

        end = start.steps(TO_STOCK);
        assertTrue(end.getClass().getName(), end instanceof StockDetailActivity);
        assertEquals("浦发银行", ((TextView) end.findViewById(R.id.title_id)).getText().toString());
        // A height of zero would mean the page opened but its pager was laid out with no room.
        assertTrue("the quote and chart pages have room", end.findViewById(R.id.view_pager_id).getHeight() > 0);

        end = start.steps("tap:chart_landscape_id;wait:2000");
        assertTrue(end.getClass().getName(), end instanceof StockDetailLandscapeActivity);
        View screen = end.getWindow().getDecorView();
        assertTrue("the landscape page draws wide", screen.getWidth() > screen.getHeight());
        // The settings page is opened from the landscape page and must come up upright with its
        // modify control shown.
        end = start.steps("tap:chart_index_setting_id;wait:1000");
        screen = end.getWindow().getDecorView();
        assertTrue("its 设置 shows upright", end instanceof IndexSettingActivity && screen.getWidth() < screen.getHeight()
                && end.findViewById(R.id.index_setting_modify_id).isShown());
        // The first back leaves the settings page for the landscape page and goes unchecked; the
        // second must land on the upright stock page.
        start.steps("back");
        end = start.steps("back");
        screen = end.getWindow().getDecorView();
        assertTrue("the screen turns back", end instanceof StockDetailActivity && screen.getWidth() < screen.getHeight());

        // One more back closes the stock page and returns to the search screen that opened it.
        end = start.steps("back");
        assertTrue(end.getClass().getName(), end instanceof SearchActivity);
    }
}
