/*
 * Starts StubServer for the class. Two screen tests drive BigOrderFundFlowActivity and
 * BigOrderAnalysisActivity and poll with FeatureTests.await until rows or chart entries arrive.
 * The parsing tests give ResponseUtils hand-written websocket JSON replies and check the objects
 * it builds. The fund-flow screen takes its stock from FeatureUtils.BOStatsTl, which
 * openFundFlowScreen fills before launch, since the intent carries only "arg" and "what".
 */
package com.cyvivio.app.main.market.feature;

import static com.cyvivio.app.main.market.feature.FeatureTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;
import com.cyvivio.app.main.market.feature.fragment.BigOrderStatisticsFragment;
import com.cyvivio.app.main.market.feature.presenter.ResponseUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Big-order analysis: the statistics page lists the stocks of the chosen block over the chosen days; the fund-flow screen shows a stock's daily flow from the stand-in server; the
 * websocket replies become the daily fund flow, the block ranking and the per-stock ticks that the
 * screens show; a failed reply gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BigOrderJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void fundFlowScreenShowsTheDailyFlowFromTheServer() {
        ActivityController<BigOrderFundFlowActivity> screen = openFundFlowScreen();

        BarChart dailyChart = screen.get().findViewById(R.id.bar_chart2);
        // Both the data object and its entry list are checked, since a chart can hold data whose
        // set is still empty before the reply is applied.
        await(() -> dailyChart.getData() != null
                && !dailyChart.getData().getDataSet().getEntries().isEmpty());
        screen.pause().stop().destroy();
    }

    @Test
    public void fundFlowScreenKeepsItsStockWhenRotated() {
        ActivityController<BigOrderFundFlowActivity> screen = openFundFlowScreen();

        // recreate() destroys the activity and builds a new one as a rotation would. The subtitle
        // check shows the stock survives without the list being set again.
        screen.recreate();

        assertFalse(screen.get().isFinishing());
        assertEquals("600000", ((TextView) screen.get().findViewById(R.id.sub_title_id)).getText().toString());
        screen.pause().stop().destroy();
    }

    /** The fund-flow screen opened for 600000, as the statistics list hands it its stock. */
    private static ActivityController<BigOrderFundFlowActivity> openFundFlowScreen() {
        BigOrderStatistics stats = new BigOrderStatistics();
        stats.market = 1;
        stats.code = "600000";
        // Must be set before setup() so the screen finds the stock when it starts. The activity is
        // built on this same test thread.
        FeatureUtils.BOStatsTl.set(Collections.singletonList(stats));
        ActivityController<BigOrderFundFlowActivity> screen = Robolectric.buildActivity(
                BigOrderFundFlowActivity.class, new Intent().putExtra("arg", 0).putExtra("what", 1)).setup();
        return screen;
    }

    @Test
    public void statisticsListTheChosenBlocksStocksOverTheChosenDays() {
        ActivityController<BigOrderAnalysisActivity> screen = Robolectric.buildActivity(BigOrderAnalysisActivity.class).setup();
        BigOrderAnalysisActivity activity = screen.get();
        await(() -> rows(activity).size() == 15);   // 沪深A股: every A share of the stand-in
        // The single-day total for 600000 serves as the baseline for the five-day check below.
        double oneDay = bought(activity, "600000");

        ((RadioGroup) activity.findViewById(R.id.bos_cycle_layout_id)).check(R.id.big_order_cycle_5day_id);
        // Passes once the five-day sum is more than twice the one-day sum. For example, a one-day
        // figure of 100 needs over 200 after switching.
        await(() -> bought(activity, "600000") > 2 * oneDay);   // 主买总额 over five days

        TextView block = activity.findViewById(R.id.bos_block_id);
        block.performClick();
        RecyclerView blocks = activity.findViewById(R.id.bos_recycler_view_id);
        // Clicking the block label fills the recycler with five block choices, and the next step
        // picks one by its text.
        await(() -> blocks.getChildCount() == 5);
        FeatureTests.findByText(blocks, "创业板").performClick();
        assertEquals("创业板", block.getText().toString());
        // Names are sorted before the comparison so the row order of the list does not matter.
        await(() -> rows(activity).stream().map(r -> r.name).sorted().collect(Collectors.toList())
                .equals(Arrays.asList("东方财富", "宁德时代")));
        screen.pause().stop().destroy();
    }

    private static double bought(BigOrderAnalysisActivity activity, String code) {
        // Sums every row with the code, giving 0 when the stock is absent or rows are not loaded
        // yet.
        return rows(activity).stream().filter(r -> r.code.equals(code)).mapToDouble(r -> r.buyTotalAmount).sum();
    }

    private static List<BigOrderStatistics> rows(BigOrderAnalysisActivity activity) {
        BigOrderStatisticsFragment page = (BigOrderStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bos_fragment_id);
        // Returns an empty list while the fragment or its adapter is not yet in place, so await
        // can poll before the page exists.
        return page == null || page.getRightAdapter() == null ? Collections.emptyList() : page.getRightAdapter().getList();
    }

    @Test
    public void dailyFundFlowComesOldestFirstWithTheStockCode() throws Exception {
        JSONObject reply = new JSONObject("{\"ReqType\":1206,\"ReqID\":1206,\"Status\":0,\"Data\":["
                + "{\"Market\":2002,\"Code\":\"600000\",\"Time\":1700086400,\"BigBuyAmount\":5,\"BigSellAmount\":2},"
                + "{\"Market\":2002,\"Code\":\"600000\",\"Time\":1700000000,\"BigBuyAmount\":3,\"BigSellAmount\":1}]}");

        // The reply is parsed into ticks first, and those ticks are then turned into a DayBean.
        DayBean day = ResponseUtils.handleDayBeanBy(ResponseUtils.handleStockListFundHistoryTicks(reply));

        assertEquals(2, day.getResult().size());
        assertEquals("600000", day.getResult().get(0).getProd_code());
        // The input lists the larger Time first. The result must put the smaller one first, so
        // entry 0 is the record with BigBuyAmount 3.
        assertTrue(day.getResult().get(0).getDate() <= day.getResult().get(1).getDate());
        // BigBuyAmount 3 of the older record becomes the large group's turnover_in.
        assertEquals(3f, day.getResult().get(0).getLarge_grp().getTurnover_in(), 0f);
    }

    @Test
    public void rankingAndTicksAreReadAndAFailedReplyGivesNothing() throws Exception {
        List<StockFundBlock> ranking = ResponseUtils.handleBlockSymbolRankingByCycle2(new JSONObject(
                "{\"ReqType\":1225,\"Status\":0,\"Data\":[{\"Market\":2002,\"Code\":\"600000\",\"Name\":\"浦发银行\",\"BigNetAmount\":9}]}"));
        assertEquals("浦发银行", ranking.get(0).name);

        Map<String, StockFundTick> ticks = ResponseUtils.handleStockListFundsTickForMap(new JSONObject(
                "{\"ReqType\":1224,\"Status\":0,\"Data\":[{\"Market\":2002,\"Code\":\"600000\",\"BigBuyAmount\":7}]}"));
        // Only the single value is read, so the test does not depend on how the map keys are
        // built.
        StockFundTick tick = ticks.values().iterator().next();
        assertEquals(2002, tick.marketId);
        assertEquals(7.0, tick.bigBuyAmount, 0.0);

        // A nonzero Status gives an empty list even though Data holds a record.
        assertTrue(ResponseUtils.handleStockListFundHistoryTicks(new JSONObject(
                "{\"ReqType\":1206,\"Status\":2018,\"Data\":[{\"Market\":2002,\"Code\":\"600000\"}]}")).isEmpty());
    }
}
