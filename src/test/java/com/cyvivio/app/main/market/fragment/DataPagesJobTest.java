/*
 * Opens the A-share data pages through BaseFragmentActivity.Companion.start with an AppManager
 * flag, takes the intent that the call queued on the application, and builds the activity from it.
 * find then picks the wanted fragment out of the activity's fragment manager. The north fund tests
 * need StubServer started, and one also logs in and fixes the server clock so the page loads at
 * the market open. The panel test shows NorthFundFragment in a plain host to contrast it with the
 * stand-alone page.
 */
package com.cyvivio.app.main.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.viewmodel.NorthFundViewModel;
import com.cyvivio.app.base.BaseFragmentActivity;
import com.cyvivio.util.AppManager;
import com.google.android.material.tabs.TabLayout;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The A-share data pages that BaseFragmentActivity opens by flag. */
@RunWith(RobolectricTestRunner.class)
public class DataPagesJobTest {

    /**
     * Both the starter call and the started-activity queue go through this application instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The north fund chart opens its stand-alone page, which adds the top-10 lists under the chart; both draw. */
    @Test
    public void northFundStandAlonePageShowsItsTopLists() {
        stubserver.StubServer.start();
        BaseFragmentActivity.Companion.start(app, AppManager.FLAG_NORTH_FUND, null);
        // start only queues an intent on the application; nothing runs until the activity is built
        // from it on the next lines.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), started.getComponent().getClassName());

        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, started).setup().get();
        // Runs 100 ms of main-looper time so the page's fragment transaction and first posted
        // tasks have run before find looks for the fragment.
        PagesTests.idle(100);
        NorthFundFragment north = find(page, NorthFundFragment.class);
        View root = north.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.group_north_inflow_extra).getVisibility());
        ViewPager lists = root.findViewById(R.id.vp_hy_ni_rank);
        // The rank pager holds two pages, the two top-10 lists.
        assertEquals(2, lists.getAdapter().getCount());
        RecyclerView top = root.findViewById(R.id.rv_srl_rank);
        TextView inflow = root.findViewById(R.id.tv_hy_home_net_inflow);
        // Waits until the rank list has rows and the inflow label no longer reads the zero amount
        // "0.00亿".
        PagesTests.await(() -> top.getAdapter().getItemCount() > 0 && !"0.00亿".contentEquals(inflow.getText()));
    }

    /** At the open (9:30:20, no minute yet) the north fund page still gets its curves. */
    @Test
    public void northFundCurvesComeAtTheOpen() {
        stubserver.StubServer.start();
        PagesTests.login();     // the login loads the markets' sessions, which the curves keep their minutes within
        // Waits until the login has filled MarketUtils' first entry before the clock is fixed, so
        // the sessions load under the real clock.
        PagesTests.await(() -> MarketUtils.get(0) != null);
        stubserver.StubServer.setClock(Clock.fixed(Instant.parse("2026-12-15T01:30:20Z"), ZoneOffset.UTC));
        try {
            BaseFragmentActivity.Companion.start(app, AppManager.FLAG_NORTH_FUND, null);
            BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            PagesTests.idle(100);
            NorthFundFragment north = find(page, NorthFundFragment.class);
            // Uses the fragment as owner, so this reads the view model in the fragment's own store
            // rather than the activity's.
            NorthFundViewModel vm = new ViewModelProvider(north).get(NorthFundViewModel.class);
            PagesTests.await(() -> vm.getMultipleTrendHelper().getValue() != null);
        } finally {
            // Restored in finally so that a failed wait does not leave later tests on the fixed
            // clock.
            stubserver.StubServer.setClock(Clock.systemUTC());
        }
    }

    /** Outside that page (on the market tab) the same panel has no lists: a tap opens the page. */
    @Test
    public void northFundPanelElsewhereHasNoLists() {
        NorthFundFragment north = PagesTests.show(new NorthFundFragment());
        // Shown outside the flagged page, the extra group is GONE, against VISIBLE in the
        // stand-alone test above.
        assertEquals(View.GONE, north.requireView().findViewById(R.id.group_north_inflow_extra).getVisibility());
    }

    /** The stock pool page pairs its two tabs with the pattern and smart selection pages. */
    @Test
    public void choosePoolTabs() {
        BaseFragmentActivity.Companion.start(app, AppManager.FLAG_HY_PATTERN_CHOOSE, null);
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PagesTests.idle(100);
        ChoosePoolFragment pool = find(page, ChoosePoolFragment.class);
        TabLayout tabs = pool.requireView().findViewById(R.id.tab_hy_choose);
        String[] titles = app.getResources().getStringArray(R.array.hyChoosPoolTabs);
        assertEquals(titles.length, tabs.getTabCount());
        // Only the second tab's title is compared; the first two lines together pin the count and
        // one label.
        assertEquals(titles[1], tabs.getTabAt(1).getText().toString());
        // the smart selection page's strategy types, one tab each
        View types = pool.requireView().findViewById(R.id.scrollTabId);
        assertEquals(app.getResources().getStringArray(R.array.hyStockSelectionTabs).length,
                ((ViewGroup) ((ViewGroup) types).getChildAt(0)).getChildCount());
    }

    /**
     * Searches only the activity's top-level fragments, not their children, and returns the first
     * one of the given type. If none is found it throws an AssertionError naming the type, so the
     * test fails instead of getting null.
     */
    static <T extends Fragment> T find(BaseFragmentActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
