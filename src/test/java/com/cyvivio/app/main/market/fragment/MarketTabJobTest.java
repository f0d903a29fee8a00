package com.cyvivio.app.main.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.entity.UpEvenDown;
import com.cyvivio.util.AppManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market tab: its sub-tabs (watchlist, Shanghai/Shenzhen, ChiNext, STAR) and their panels. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabJobTest {

    @Test
    public void subTabsFollowTheBrandAndOnlyTheSelectedOneIsShown() {
        MarketFragment market = PagesTests.show(new MarketFragment());
        PagesTests.idle(100);
        View root = market.requireView();
        ViewPager pager = root.findViewById(R.id.market_view_pager_id);

        List<String> tabs = AppManager.INSTANCE.getMarketPageTabs();
        assertEquals(tabs.size(), pager.getAdapter().getCount());
        assertEquals(tabs.get(1), ((TextView) root.findViewById(R.id.market_hs_id)).getText().toString());

        pager.setCurrentItem(2, false);
        PagesTests.idle(100);
        for (Fragment f : market.getChildFragmentManager().getFragments()) {
            if (f instanceof GemMarketFragment) {
                assertTrue(((BaseFragment) f).isFragmentShown);
            } else if (f instanceof HSMarketFragmentKt) {
                assertFalse(((BaseFragment) f).isFragmentShown);
            }
        }
    }

    /** The rise / flat / fall counts of the day are written into the panel's title row. */
    @Test
    public void dayCountsOfRiseFlatAndFall() {
        GemMarketFragment gem = PagesTests.show(new GemMarketFragment());
        UpEvenDown counts = new UpEvenDown();
        counts.setRaise(600);
        counts.setNoChange(300);
        counts.setFall(100);
        gem.onUpdateDayUpEvenDown(counts, 0);
        PagesTests.idle(50);
        View root = gem.requireView();
        assertEquals("上涨600家", text(root, R.id.abs_market_item_up_down_title_up_id));
        assertEquals("平盘300家", text(root, R.id.abs_market_item_up_down_title_even_id));
        assertEquals("下跌100家", text(root, R.id.abs_market_item_up_down_title_down_id));

        gem.onUpdateDayUpEvenDown(null, 0);
        PagesTests.idle(50);
        assertEquals("上涨0家", text(root, R.id.abs_market_item_up_down_title_up_id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
