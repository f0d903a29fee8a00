/*
 * Robolectric tests of MainActivity. They check that a chosen theme holds, that each
 * ServerManager.AppId shows the five titles from MainMenuSource, and that a tab tap or an EventBus
 * MessageEvent(9) moves the NoScrollViewPager. They also check that a launch with notification
 * extras opens StockDetailActivity, and that local broadcasts show and hide the user tab's red
 * point. Before each test a MainService binder is registered with the shadow application, so the
 * activity's bindService finds it. After each test the activity is destroyed and the brand is
 * reset, because ServerManager.INSTANCE keeps its AppId across tests.
 */
package com.cyvivio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.widget.NavigationMenu;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.app.widget.NoScrollViewPager;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.ServerManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main shell: each brand gets its own five bottom tabs, and a tab tap turns the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    /** The data service that MainActivity binds, as the system would hand it over. */
    @Before
    public void bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // Maps the intent for MainService to that service's binder, so a bindService with an equal
        // intent connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MainService.class),
                new ComponentName(app, MainService.class), service.onBind(null));
    }

    /** Destroys the screen, so that its timer and receivers don't outlive the test. */
    @After
    public void resetBrand() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        // ServerManager.INSTANCE outlives the test, so a brand set in the loop would otherwise
        // carry into later tests.
        ServerManager.INSTANCE.setAPP_ID(ServerManager.AppId.DEFAULT);
    }

    @Test
    public void theChosenBlackThemeHoldsOnTheMainScreen() {
        // The theme is stored before the activity is built, so its creation can read it.
        ThemeUtil.putThemeConfig(RuntimeEnvironment.getApplication(), ThemeUtil.THEME_BLACK_RED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Resolves textColorPrimary through the activity's own theme, so the value reflects the
        // theme actually applied rather than the application's.
        TypedArray text = controller.get().getTheme().obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});

        assertEquals(Color.parseColor("#E6E8EB"), text.getColor(0, 0));
        text.recycle();
        // the bottom menu takes the theme's background
        assertEquals(Color.parseColor("#14161C"), ((ColorDrawable) controller.get().findViewById(R.id.nav_menu_id).getBackground()).getColor());
    }

    @Test
    public void everyBrandShowsItsFiveTabs() {
        for (ServerManager.AppId brand : ServerManager.AppId.values()) {
            ServerManager.INSTANCE.setAPP_ID(brand);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            NavigationMenu menu = activity.findViewById(R.id.nav_menu_id);
            // The expected titles are the string ids that MainMenuSource(false) gives, resolved
            // through the activity.
            int[] titles = new MainMenuSource(false).getTitles();

            // The brand's name is the assertion message, so a failure says which brand broke.
            assertEquals(brand.name(), 5, menu.getChildCount());
            for (int i = 0; i < 5; i++) {
                // Each tab is a LinearLayout whose second child holds the title text.
                TextView text = (TextView) ((LinearLayout) menu.getChildAt(i)).getChildAt(1);
                assertEquals(brand.name(), activity.getString(titles[i]), text.getText().toString());
            }
            controller.pause().stop().destroy();
            // Cleared so that @After doesn't destroy the same activity a second time.
            controller = null;
        }
    }

    @Test
    public void tappingATabTurnsThePage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NavigationMenu menu = activity.findViewById(R.id.nav_menu_id);
        NoScrollViewPager pager = activity.findViewById(R.id.nsv_main);
        // from the start the menu marks the first tab, whose page the pager shows
        assertTrue(pager.getCurrentItem() == 0 && menu.getChildAt(0).isSelected());

        // performClick runs the tab's click handling synchronously, so the pager's position can be
        // checked right after.
        menu.getChildAt(3).performClick();

        assertEquals(3, pager.getCurrentItem());
    }

    /** The home's live card (its event 9) turns the page to 特色, as a tap on that tab does. */
    @Test
    public void theLiveCardTurnsThePageToItsTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NoScrollViewPager pager = controller.get().findViewById(R.id.nsv_main);

        EventBus.getDefault().post(new MessageEvent(9));
        // The event's effect is checked only after idling the main looper, which runs any work
        // posted there.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.INFO_INDEX, pager.getCurrentItem());
    }

    @Test
    public void aStockNotificationOpensTheStockAndAPushLightsTheUserTab() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<BaseStock> stocks = new ArrayList<>();
        stocks.add(new BaseStock(1, "600000"));
        Bundle notify = new Bundle();
        notify.putInt("notify.type", 200);
        notify.putSerializable("notify.object", stocks);
        // The extras carry notify.type 200 and a list with one stock, as a stock notification
        // does.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(notify)).setup();
        MainActivity activity = controller.get();

        // Moves the main looper's clock 2.5 s ahead, running any delayed tasks that fall due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        Intent opened;
        // Other activities may be started first, so started intents are drained until one names
        // StockDetailActivity or none are left.
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (opened != null && !StockDetailActivity.class.getName().equals(opened.getComponent().getClassName()));
        assertEquals(StockDetailActivity.class.getName(), opened == null ? null : opened.getComponent().getClassName());
        // resolveActivity returns null for an activity absent from the merged manifest.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(opened, 0));

        NavigationMenu menu = activity.findViewById(R.id.nav_menu_id);
        // The red point is the second child inside the first child of the user tab.
        View userRedPoint = ((ViewGroup) ((ViewGroup) menu.getChildAt(MainActivity.USER_INDEX)).getChildAt(0)).getChildAt(1);
        // A push broadcast with msg_type 200 shows the point and the clear broadcast hides it
        // again; each broadcast is followed by idling so the receivers run.
        AppUtil.sendLocalBroadcast(activity, new Intent("action.new_push_msg").putExtra("msg_type", 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, userRedPoint.getVisibility());

        AppUtil.sendLocalBroadcast(activity, "action.clear_msg_push_red_point");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, userRedPoint.getVisibility());
    }
}
