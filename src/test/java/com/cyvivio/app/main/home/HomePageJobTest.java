/*
 * Tests the default home page against StubServer in two ways. Some drive HomePagerPresenter
 * directly through a contract whose callbacks store the delivered lists in AtomicReferences.
 * Others show HomePagerFragment or start DataSpeakingDetailsActivity and inspect their views.
 * Presenter tests call requestAll or requestToolDataList and then await the reference that the
 * matching callback fills. Each test gets a new instance, so the references start null and a
 * non-null value means this test's request has answered.
 */
package com.cyvivio.app.main.home;

import static com.cyvivio.app.main.info.InfoTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvivio.R;
import com.cyvivio.app.main.info.InfoTests;


import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;
import com.cyvivio.app.main.info.model.InfoModel;
import com.cyvivio.app.main.market.feature.DataSpeakingDetailsActivity;
import com.cyvivio.app.main.market.feature.entity.DataShow;
import com.cyvivio.app.main.market.feature.entity.LcType;
import com.cyvivio.app.main.market.feature.entity.LcTypeLives;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingFlow;
import com.cyvivio.app.main.user.bean.GetGiftInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The default home page's tool section: the server's tool tabs plus the column tab, and the
 * column's articles; its 数据说话 rows and their details.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * Written by the contract callbacks and read by await's condition; AtomicReference makes the
     * write visible to the polling thread, whichever thread delivers it.
     */
    private final AtomicReference<List<? extends InfoTitlesBean>> tabs = new AtomicReference<>();
    private final AtomicReference<List<? extends InfoTabItemBean>> tools = new AtomicReference<>();
    private final AtomicReference<List<DataShow>> dataShows = new AtomicReference<>();

    /**
     * Only the three callbacks the tests check store anything, and code and message are ignored. A
     * callback delivering a null list leaves its reference null, so the test fails by timeout.
     */
    private final HomePagerContract contract = new HomePagerContract() {
        @Override
        public Context getContext() {
            // The application context is all the presenter gets from the contract, as no activity
            // exists in the presenter tests.
            return org.robolectric.RuntimeEnvironment.getApplication();
        }

        @Override
        public void onUpdateToolTabList(List<? extends InfoTitlesBean> list, int code, String message) {
            tabs.set(list);
        }

        @Override
        public void onUpdateToolsList(List<? extends InfoTabItemBean> list, int indexType, int code, String message) {
            tools.set(list);
        }

        @Override
        public void onUpdateDataShowList(List<DataShow> list, String time, int code, String message) {
            dataShows.set(list);
        }

        @Override
        public void onUpdateCourseList(List<LivingFlow> list, int code, String message) {
        }

        @Override
        public void onUpdateLcTypes(List<LcType> list, int code, String message) {
        }

        @Override
        public void onUpdateLcTypeLives(List<LcTypeLives> list, int lcType, int code, String message) {
        }

        @Override
        public void onUpdateLiving(List<Living> list, int code, String message) {
        }

        @Override
        public void onGettingGift(GetGiftInfo giftInfo, int code, String message) {
        }

        @Override
        public void onUpdateRecentlyMessage(Pair<String, String> pair) {
        }
    };

    @Test
    public void toolTabsEndWithTheColumn() {
        new HomePagerPresenter(contract).requestAll();
        await(() -> tabs.get() != null);
        List<? extends InfoTitlesBean> list = tabs.get();
        assertTrue(list.size() > 1);
        // The column tab is the one whose id is the string form of InfoModel.SPECIAL_CATEGORY_ID,
        // and it must be last.
        assertEquals(String.valueOf(InfoModel.SPECIAL_CATEGORY_ID), list.get(list.size() - 1).id);
        // the server's tabs come first, heaviest first
        for (int i = 1; i < list.size() - 1; i++) {
            assertTrue(Double.parseDouble(list.get(i - 1).weight) >= Double.parseDouble(list.get(i).weight));
        }
    }

    @Test
    public void toolTabsShowAndSwitch() {
        HomePagerFragment home = InfoTests.show(new HomePagerFragment());
        // This local tabs is a view group that hides the field of the same name.
        ViewGroup tabs = home.requireView().findViewById(R.id.tool_hor_tab_layout_id);
        await(() -> tabs.getChildCount() > 1);
        TextView first = (TextView) tabs.getChildAt(0);
        TextView second = (TextView) tabs.getChildAt(1);
        assertTrue(second.getTextSize() > 0);
        second.performClick();
        // After the click the clicked tab must be drawn larger than the first; equal sizes fail.
        assertTrue(second.getTextSize() > first.getTextSize());
    }

    @Test
    public void columnArticlesAreCutToThreeAndMarked() {
        // Asks only for the column's list by its category id, without requestAll.
        new HomePagerPresenter(contract).requestToolDataList(InfoModel.SPECIAL_CATEGORY_ID);
        await(() -> tools.get() != null);
        List<? extends InfoTabItemBean> list = tools.get();
        assertFalse(list.isEmpty());
        // Together with the check above, between one and three articles.
        assertTrue(list.size() <= 3);
        for (InfoTabItemBean item : list) {
            // Every article carries the column id in id and a non-empty strId; a null strId would
            // throw instead of failing the assertion.
            assertEquals(InfoModel.SPECIAL_CATEGORY_ID, item.id);
            assertFalse(item.strId.isEmpty());
        }
    }

    @Test
    public void lastYearRatesOfTheThreeVersionsInRowOrder() {
        new HomePagerPresenter(contract).requestAll();
        await(() -> dataShows.get() != null);
        List<DataShow> list = dataShows.get();
        // Exactly three versions, in row order, the first named 启航版.
        assertEquals(3, list.size());
        assertEquals("启航版", list.get(0).getOrgVersionName());
        // getChooseType gives an Integer, so the expected value is boxed and compared with equals:
        // the third version's third rate item must have type 3.
        assertEquals(Integer.valueOf(3), list.get(2).getOrgVersionEarnRateVoItemList().get(2).getChooseType());
        assertFalse(list.get(0).getTradeDayLastYear().isEmpty());
    }

    @Test
    public void firstVersionDetailsListItsStocksWithoutTheTwoListTabs() {
        new HomePagerPresenter(contract).requestAll();
        await(() -> dataShows.get() != null);
        // Starting from the host only records the intent under Robolectric; nextStarted hands it
        // to buildActivity.
        DataSpeakingDetailsActivity.Companion.start(InfoTests.host(), dataShows.get().get(0));
        Activity details = Robolectric.buildActivity(DataSpeakingDetailsActivity.class, InfoTests.nextStarted()).setup().get();
        RecyclerView just = details.findViewById(R.id.rv_just_profit);
        await(() -> just.getAdapter().getItemCount() > 0);
        // isShown is false when the view or any ancestor is not visible, so the tab layout is
        // hidden for the first version.
        assertFalse(details.findViewById(R.id.sgm_tab_layout_id).isShown());
    }
}
