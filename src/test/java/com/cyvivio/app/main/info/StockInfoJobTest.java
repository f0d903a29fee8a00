/*
 * Checks one stock's info screens against StubServer: the news list and article, an unknown
 * article's toast, the profile rows, fund flow ratios and the five-day chart, and the finance
 * rates. Screen tests build activities from recorded intents or show fragments with
 * InfoTests.show. Model and presenter tests pass a callback that stores the result in an
 * AtomicReference, which is awaited like the views. listIntent builds the list screen's intent
 * with the list and content paths each test needs.
 */
package com.cyvivio.app.main.info;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.host;
import static com.cyvivio.app.main.info.InfoTests.nextStarted;
import static com.cyvivio.app.main.info.InfoTests.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.cyvivio.R;
import com.cyvivio.app.main.info.activity.AStockInfoContentActivity;
import com.cyvivio.app.main.info.activity.AStockInfoListActivity;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FinanceBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.info.fragment.FundsFragment;
import com.cyvivio.app.main.info.fragment.ProfileStockFragment;
import com.cyvivio.app.main.info.model.FundModel;
import com.cyvivio.app.main.info.presenter.FinancePresenter;
import com.github.mikephil.charting.charts.BarChart;
import com.velvono.common.UpdatableAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * One stock's news, notices and reports, its company profile, fund flow and statements.
 */
@RunWith(RobolectricTestRunner.class)
public class StockInfoJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * Application context for intents built by hand.
     */
    private final Context app = org.robolectric.RuntimeEnvironment.getApplication();

    /**
     * Goes through startActivity on a fresh host, so the intent carries the extras that method
     * sets; the symbol and title resource are the same for every caller.
     */
    private Intent listIntent(String listPath, String contentPath) {
        AStockInfoListActivity.startActivity(host(), "600000.SH", listPath, contentPath, R.string.info_tab_a_news);
        return nextStarted();
    }

    @Test
    public void newsListOpensTheArticle() {
        AStockInfoListActivity activity = Robolectric.buildActivity(AStockInfoListActivity.class,
                listIntent("/info/query_news_list", "/info/query_news_info")).setup().get();
        ListView list = activity.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The cast assumes the adapter's items are AStockInfoListBean.DataBean.
        AStockInfoListBean.DataBean item = (AStockInfoListBean.DataBean) list.getAdapter().getItem(0);

        // performItemClick needs a row view; one is made from the adapter for position 0, with id
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent article = nextStarted();
        // The article intent must carry the clicked item's id under ID_KEY.
        assertEquals(item.getId(), article.getStringExtra(AStockInfoContentActivity.ID_KEY));
        AStockInfoContentActivity content = Robolectric.buildActivity(AStockInfoContentActivity.class, article).setup().get();
        TextView title = content.findViewById(R.id.tv_title);
        await(() -> title.getText().length() > 0);
        assertEquals(item.getTitle(), title.getText().toString());
    }

    @Test
    public void anUnknownArticleToastsTheServersMessage() {
        // Built by hand, not from the list, to ask for an id the server does not have, on the
        // notice content path.
        Intent intent = new Intent(app, AStockInfoContentActivity.class)
                .putExtra(AStockInfoContentActivity.ID_KEY, "no-such-id")
                .putExtra(AStockInfoContentActivity.SYMBOLS_KEY, "600000.SH")
                .putExtra(AStockInfoContentActivity.TYPE_KEY, "/info/query_notice_info");
        Robolectric.buildActivity(AStockInfoContentActivity.class, intent).setup();
        // ShadowToast gives null until a toast has been shown, so this waits for the first one.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text must be the server's message word for word.
        assertEquals("资讯不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsOneRowAnItem() {
        ProfileStockFragment fragment = show(ProfileStockFragment.createFragment("00700"));
        LinearLayout rows = fragment.requireView().findViewById(R.id.layout);
        // The wait checks that the first child has a tv_title before the key text is read.
        await(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_title) != null);
        TextView key = rows.getChildAt(0).findViewById(R.id.tv_title);
        assertFalse(TextUtils.isEmpty(key.getText()));
    }

    @Test
    public void fundFlowFillsTheRatios() {
        // Arguments must be set before show, which adds the fragment and idles the looper; the
        // symbol goes under SYMBOLS_KEY.
        FundsFragment fragment = new FundsFragment();
        Bundle args = new Bundle();
        args.putString(FundsFragment.SYMBOLS_KEY, "600000.SH");
        fragment.setArguments(args);
        show(fragment);
        TextView superIn = fragment.requireView().findViewById(R.id.super_in_ratio);
        await(() -> superIn.getText().length() > 0);
        // Any ratio text passes as long as it ends with a percent sign.
        assertTrue(superIn.getText().toString().endsWith("%"));
    }

    @Test
    public void fiveDayFundChartShowsTheLastFiveDays() {
        AtomicReference<DayBean> days = new AtomicReference<>();
        // The test fetches the days itself through FundModel to know the expected last date,
        // separately from the fragment shown below.
        new FundModel().requestDays("600000.SH", (data, code, msg) -> days.set(data));
        await(() -> days.get() != null);
        List<FundSnapShotBean> result = days.get().getResult();
        FundsFragment fragment = new FundsFragment();
        Bundle args = new Bundle();
        args.putString(FundsFragment.SYMBOLS_KEY, "600000.SH");
        fragment.setArguments(args);
        show(fragment);
        BarChart chart = fragment.requireView().findViewById(R.id.bar_chart2);
        await(() -> chart.getData() != null);
        // Five bars, one per day.
        assertEquals(5, chart.getData().getDataSet().getEntries().size());
        // The date number is turned into a string and its first four characters dropped; 12345678
        // would become "5678".
        String latest = String.valueOf(result.get(result.size() - 1).getDate()).substring(4);
        // x value 4 is the fifth and last bar, and its axis label must equal the trimmed date of
        // the last result.
        assertEquals(latest, chart.getXAxis().getValueFormatter().getFormattedValue(4, chart.getXAxis()));
    }

    @Test
    public void statementsLookUpTheirRates() {
        AtomicReference<List<FinanceBean>> got = new AtomicReference<>();
        new FinancePresenter().requestFinanceRate("00700.HK", "zh-Hans", "1", new UpdatableAdapter<FinanceBean>() {
            @Override
            public void onUpdateDataList(List<FinanceBean> list, int code, String msg) {
                got.set(list);
            }
        });
        await(() -> got.get() != null);
        FinanceBean bean = got.get().get(0);
        // Takes the first rate entry's key; getValueBy on it must return that entry's own value
        // and not an empty string.
        String key = bean.data_rate.get(0).key;
        assertEquals(bean.data_rate.get(0).value, bean.getValueBy(key));
        assertNotEquals("", bean.getValueBy(key));
    }
}
