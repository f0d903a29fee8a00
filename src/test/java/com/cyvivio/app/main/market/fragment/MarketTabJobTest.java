/*
 * Exercises the market tab's fragments against StubServer, which is started once for the class.
 * Each test shows one fragment through PagesTests.show, waits for the server's data to reach its
 * views, and then reads labels through text, or through count for the numbers inside them. The
 * block tests also follow a row click or a "more" link into the activity it starts, by building
 * that activity from the queued intent.
 */
package com.cyvivio.app.main.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.activity.MoreHotListActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.chart.widget.KlineChartViewItem;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.util.AppManager;
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market tab: its sub-tabs (watchlist, Shanghai/Shenzhen, ChiNext, STAR) and their panels. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void subTabsFollowTheBrandAndOnlyTheSelectedOneIsShown() {
        MarketFragment market = PagesTests.show(new MarketFragment());
        PagesTests.idle(100);
        View root = market.requireView();
        ViewPager pager = root.findViewById(R.id.market_view_pager_id);

        List<String> tabs = AppManager.INSTANCE.getMarketPageTabs();
        // The pager has one page per tab name that AppManager reports, and the second name labels
        // the Shanghai/Shenzhen tab.
        assertEquals(tabs.size(), pager.getAdapter().getCount());
        assertEquals(tabs.get(1), ((TextView) root.findViewById(R.id.market_hs_id)).getText().toString());

        // Jumps to page 2 without smooth scrolling, so the change is done before the idle below.
        pager.setCurrentItem(2, false);
        PagesTests.idle(100);
        // Only the ChiNext and Shanghai/Shenzhen pages are checked; other child fragments are
        // skipped.
        for (Fragment f : market.getChildFragmentManager().getFragments()) {
            if (f instanceof GemMarketFragment) {
                assertTrue(((BaseFragment) f).isFragmentShown);
            } else if (f instanceof HSMarketFragmentKt) {
                assertFalse(((BaseFragment) f).isFragmentShown);
            }
        }
    }

    /** The Shanghai/Shenzhen and ChiNext panels write the day's rise / flat / fall counts that the stand-in server reports. */
    @Test
    public void dayCountsOfRiseFlatAndFall() {
        HSMarketFragmentKt hs = PagesTests.show(new HSMarketFragmentKt());
        View root = hs.requireView();
        // Waits until at least one of the three counts is above zero, that is, until the server's
        // data has reached the labels.
        PagesTests.await(() -> count(root, R.id.abs_market_item_up_down_title_up_id)
                + count(root, R.id.abs_market_item_up_down_title_even_id)
                + count(root, R.id.abs_market_item_up_down_title_down_id) > 0);

        // Null data with code 0 resets the counts, so the rise label drops back to zero.
        hs.onUpdateDayUpEvenDown(null, 0);
        PagesTests.idle(50);
        assertEquals("上涨0家", text(root, R.id.abs_market_item_up_down_title_up_id));

        // ChiNext counts its own board: the two members of 创业板指 in the data
        View gem = PagesTests.show(new GemMarketFragment()).requireView();
        // Requires exactly 2 in total, not just more than zero, so counting the wider market would
        // fail.
        PagesTests.await(() -> count(gem, R.id.abs_market_item_up_down_title_up_id)
                + count(gem, R.id.abs_market_item_up_down_title_even_id)
                + count(gem, R.id.abs_market_item_up_down_title_down_id) == 2);
    }

    /**
     * 热门板块 lists its three kinds, 行业, 概念 and 地区, from the blocks under the app's block ids, each from its top block
     * (all three areas of the data show); a block's row opens the block's page with its quote and K-line.
     */
    @Test
    public void hotBlocksListTheirThreeKinds() {
        View root = PagesTests.show(new HSBlockFragment()).requireView();
        RecyclerView industry = root.findViewById(R.id.rv_hs_industry);
        PagesTests.await(() -> industry.getAdapter().getItemCount() > 0
                && ((RecyclerView) root.findViewById(R.id.rv_hs_concept)).getAdapter().getItemCount() > 0
                && ((RecyclerView) root.findViewById(R.id.rv_hs_area)).getAdapter().getItemCount() == 3);

        // Waits for a laid-out first row, since the row's view holder exists only after layout.
        PagesTests.await(() -> industry.findViewHolderForAdapterPosition(0) != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what the host page opened (the login screen when nobody is logged in)
        }
        // Tapping the first industry row queues the block's StockDetailActivity on the
        // application.
        industry.findViewHolderForAdapterPosition(0).itemView.performClick();
        PagesTests.idle(0);
        Intent block = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StockDetailActivity page = Robolectric.buildActivity(StockDetailActivity.class, block).setup().get();
        // Switches the chart to the day K-line, which the wait below checks for.
        page.findViewById(R.id.chart_day_k).performClick();
        SimpleQuotationChartView chart = page.findViewById(R.id.chart_view_id);
        // Waits for a decimal price, a K-line main chart and more than 100 candles in it.
        PagesTests.await(() -> text(page.getWindow().getDecorView(), R.id.price_id).matches("\\d+\\.\\d+")
                && chart.getMainChartView() instanceof KlineChartViewItem
                && ((KlineChartViewItem) chart.getMainChartView()).getCandleLine().getDataList().size() > 100);
    }

    /** The STAR panel fills its own bars and the lower bar from the same counts. */
    @Test
    public void starPanelFillsBothBars() {
        KcMarketFragment kc = PagesTests.show(new KcMarketFragment());
        View root = kc.requireView();
        PagesTests.await(() -> count(root, R.id.kc_up_title_id) + count(root, R.id.kc_down_title_id) > 0);
        PagesTests.idle(50);
        // The STAR panel's own rise label and the lower bar's rise label must read the same text;
        // the fall labels are compared on the next line.
        assertEquals(text(root, R.id.kc_up_title_id), text(root, R.id.abs_market_item_up_down_title_up_id));
        assertEquals(text(root, R.id.kc_down_title_id), text(root, R.id.abs_market_item_up_down_title_down_id));
    }

    /** HUIY's banner page 涨跌停对比 / 昨涨停 今表现 shows its cards: its own empty banner takes no height. */
    @Test
    public void hyBannerPageShowsItsTrendCards() {
        HyHSMarketFragmentKt hy = PagesTests.show(new HyHSMarketFragmentKt());
        // Looks for the first banner child fragment that has a view; the condition stays false
        // until one exists and its trend layout has been given height.
        PagesTests.await(() -> {
            for (Fragment f : hy.getChildFragmentManager().getFragments()) {
                if (f instanceof HyHSMArketViewFragment && f.getView() != null) {
                    return f.requireView().findViewById(R.id.trend_layout_id).getHeight() > 0;
                }
            }
            return false;
        });
    }

    /** A block whose list of stocks comes empty still shows its row, under the block's name. */
    @Test
    @SuppressWarnings("unchecked")
    public void hotBlockWithoutStocksShowsItsRow() {
        View root = PagesTests.show(new HSBlockFragment()).requireView();
        RecyclerView industry = root.findViewById(R.id.rv_hs_industry);
        PagesTests.await(() -> industry.getAdapter().getItemCount() > 0);
        HotStock block = new HotStock();
        block.BlockName = "银行";
        block.StrName = "--";
        block.stocks = new ArrayList<>();
        ((AbsRecyclerAdapterKt<HotStock>) industry.getAdapter()).setList(Collections.singletonList(block));
        PagesTests.idle(50);
        // The row's name comes from BlockName, not from StrName.
        assertEquals("银行", text(industry.findViewHolderForAdapterPosition(0).itemView, R.id.cct_name));
    }

    /** 热门板块 → 更多 opens the list of the section's blocks. */
    @Test
    public void hotBlockMoreOpensItsList() {
        HSBlockFragment blocks = PagesTests.show(new HSBlockFragment());
        blocks.requireView().findViewById(R.id.tv_hs_industry_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MoreHotListActivity page = Robolectric.buildActivity(MoreHotListActivity.class, more).setup().get();
        // The page's first fragment is taken as the list; the cast fails if the page holds
        // something else first.
        MoreHotStockQuoteFragment list = (MoreHotStockQuoteFragment) page.getSupportFragmentManager().getFragments().get(0);
        PagesTests.await(() -> list.getCount() > 0);
    }

    static int count(View root, int id) {
        // Keeps every digit in the label and joins them, so "上涨12家" gives 12; a label with no
        // digits counts as 0, and more than nine or ten digits would overflow parseInt.
        String n = text(root, id).replaceAll("[^0-9]", "");
        return n.isEmpty() ? 0 : Integer.parseInt(n);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
