/*
 * Drives the watchlist through NewOptionalPresenter against the server that StubServer runs for
 * the whole class, and checks both the shown screens and the group data kept by the helper from
 * NewOptionalPresenter.Companion. Each presenter callback writes its result code into its own
 * counter, which starts at -1, and the tests poll with await until the counter changes. setUp logs
 * in and loads the groups before every test, so the helper already holds them. Tests that add a
 * group delete it again at the end, so the next test starts from the same groups.
 */
package com.cyvivio.app.main.optional;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.host;
import static com.cyvivio.app.main.info.InfoTests.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyvivio.R;
import com.cyvivio.app.main.UserTests;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.optional.entity.AddGroupResult;
import com.cyvivio.app.main.optional.entity.AddOptionalParam;
import com.cyvivio.app.main.optional.entity.NewOptionalBean;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.optional.fragment.OptionalFragment;
import com.cyvivio.app.main.optional.fragment.OptionalGroupEditFragment;
import com.cyvivio.app.main.optional.fragment.OptionalListEditFragment;
import com.cyvivio.app.main.optional.presenter.NewOptionalHelper;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.common.AccountUtil;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The watchlist: its groups as tabs, and adding, filling, emptying and removing a group.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistJobTest {

    /**
     * Runs once before any test of the class, so every test and its setUp can reach the server.
     */
    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    /**
     * Runs once after the last test of the class has finished.
     */
    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * Two stocks on different markets (1001 and 1), so the order check after the move can tell
     * them apart.
     */
    private static final SimpleStock STOCK = new SimpleStock(1001, "000001");
    private static final SimpleStock OTHER = new SimpleStock(1, "600900");

    /**
     * Each counter holds -1 until its callback reports a code, and 0 is success. JUnit makes a new
     * instance for each test, so every test starts again from -1.
     */
    private final AtomicInteger groups = new AtomicInteger(-1);
    private final AtomicInteger added = new AtomicInteger(-1);
    private final AtomicInteger newGroupId = new AtomicInteger(-1);
    private final AtomicInteger stockAdded = new AtomicInteger(-1);
    private final AtomicInteger stockDeleted = new AtomicInteger(-1);
    private final AtomicInteger groupDeleted = new AtomicInteger(-1);
    private NewOptionalPresenter presenter;

    /**
     * The login comes first because the presenter is built with the session code that the login
     * stores.
     */
    @Before
    public void setUp() {
        UserTests.login();
        presenter = new NewOptionalPresenter(AccountUtil.getSessionCode(), new SimpleNewOptionalContract() {
            @Override
            public void onQueryGroup(List<NewOptionalGroup> list, int code, String message) {
                groups.set(code);
            }

            @Override
            public void onAddGroup(String groupName, AddGroupResult result, int code, String message) {
                // The id is recorded only on success, so after a failed add newGroupId stays -1.
                if (code == 0) {
                    newGroupId.set(result.getGroupId());
                }
                added.set(code);
            }

            @Override
            public void onAddStock(List<NewOptionalBean> list, int code, String message) {
                stockAdded.set(code);
            }

            @Override
            public void onDeleteStock(int groupId, List<? extends SimpleStock> list, int code, String message) {
                stockDeleted.set(code);
            }

            @Override
            public void onDeleteGroup(int groupId, int code, String message) {
                groupDeleted.set(code);
            }
        });
        // The test waits here until the reply arrives, so the helper holds the current groups
        // before any test body runs.
        presenter.queryGroup();
        await(() -> groups.get() != -1);
    }

    @Test
    public void theGroupsAreTheTabs() {
        OptionalFragment fragment = show(new OptionalFragment());
        TabLayout tabs = fragment.requireView().findViewById(R.id.tab_optional_group_id);
        // The group count is read from the helper that setUp filled. The tab count is then polled
        // until it matches, because tabs may be added after the fragment is shown.
        int count = NewOptionalPresenter.Companion.getHelper().getAllGroup().size();
        assertTrue(count > 0);
        await(() -> tabs.getTabCount() == count);
    }

    @Test
    public void aRenamedGroupShowsItsNewNameOnItsTab() {
        presenter.addGroup("旧名分组");
        // Only the reply is awaited, not its code, so a failed add leaves newGroupId at -1.
        await(() -> added.get() != -1);
        OptionalFragment fragment = show(new OptionalFragment());
        TabLayout tabs = fragment.requireView().findViewById(R.id.tab_optional_group_id);
        presenter.renameGroup(newGroupId.get(), "新名分组");
        // The renamed group is taken to be the last tab, since it was added last. The text is
        // polled because the tab changes only after the rename reply.
        await(() -> "新名分组".contentEquals(tabs.getTabAt(tabs.getTabCount() - 1).getText()));
        presenter.deleteGroup(newGroupId.get());
        await(() -> groupDeleted.get() != -1);
    }

    @Test
    public void aDraggedGroupLandsWhereItIsDroppedAndStays() {
        presenter.addGroup("拖动分组");
        await(() -> added.get() != -1);
        int groupId = newGroupId.get();
        ListView list = show(new OptionalGroupEditFragment()).requireView().findViewById(R.id.oge_list_view_id);
        View first = list.getChildAt(0);
        View last = list.getChildAt(list.getChildCount() - 1);
        // Both the press and the release happen at a quarter of the width, 5 pixels below the top
        // of a row. The drag starts on the last row, where the new group sits, and ends on the
        // first row.
        float x = list.getWidth() / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, last.getTop() + 5, 0));
        // With the finger still down, the main looper runs one second ahead, so callbacks delayed
        // on the press run before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, first.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, first.getTop() + 5, 0));
        NewOptionalHelper helper = NewOptionalPresenter.Companion.getHelper();
        // This first check reads the helper's order right after the drop. The check after the new
        // query shows that the server kept that order.
        assertEquals(groupId, helper.getAllGroup().get(0).getId());

        // A wall-clock deadline one second ahead, which await polls until it has passed.
        long sorted = System.currentTimeMillis() + 1000; // the new order reaches the server
        await(() -> System.currentTimeMillis() > sorted);
        // The counter is set back to -1 so that the await below waits for this new reply and not
        // for the one from setUp.
        groups.set(-1);
        presenter.queryGroup();
        await(() -> groups.get() != -1);
        assertEquals(groupId, helper.getAllGroup().get(0).getId());
        presenter.deleteGroup(groupId);
        await(() -> groupDeleted.get() != -1);
    }

    @Test
    public void aNewGroupTakesAStockAndGoes() {
        NewOptionalHelper helper = NewOptionalPresenter.Companion.getHelper();
        presenter.addGroup("测试分组");
        await(() -> added.get() != -1);
        assertEquals(0, added.get());
        int groupId = newGroupId.get();

        // Both stocks are added in a single call, and the check uses STOCK alone.
        presenter.addStocks(groupId, Arrays.asList(STOCK, OTHER));
        await(() -> stockAdded.get() != -1);
        assertEquals(0, stockAdded.get());
        assertTrue(helper.exist(groupId, STOCK.marketId, STOCK.code));

        // 修改分组: both moved to the default group, with a toast, and read back from the server in the order sent
        int home = helper.findDefaultGroupId();
        // Both stocks move from the new group to the default group. The dialog only opens here and
        // is confirmed below. The final argument is null.
        helper.modifyOptionalDialog(host(), groupId, home, Arrays.asList(new AddOptionalParam(groupId, String.valueOf(STOCK.marketId), STOCK.code),
                new AddOptionalParam(groupId, String.valueOf(OTHER.marketId), OTHER.code)), null);
        // Idling the looper lets the dialog appear before getLatestDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The toast is the signal that the move has finished, and only then is the query sent.
        await(() -> !TextUtils.isEmpty(ShadowToast.getTextOfLatestToast()));
        groups.set(-1);
        presenter.queryGroup();
        await(() -> groups.get() != -1);
        // Index 0 and index 1 check that the server returns the stocks in the order they were
        // sent: STOCK first, then OTHER.
        assertEquals(STOCK.code, helper.getGroupById(home).getStocks().get(0).getStockCode());
        assertEquals(OTHER.code, helper.getGroupById(home).getStocks().get(1).getStockCode());

        presenter.deleteStock(home, STOCK);
        await(() -> stockDeleted.get() != -1);
        assertEquals(0, stockDeleted.get());
        assertFalse(helper.exist(home, STOCK.marketId, STOCK.code));

        presenter.deleteGroup(groupId);
        await(() -> groupDeleted.get() != -1);
        assertEquals(0, groupDeleted.get());
        // After the delete reply, the helper no longer finds the group by its id.
        assertEquals(null, helper.getGroupById(groupId));
    }

    /** A closed edit screen no longer follows the groups: deleting the group it showed leaves it as it was. */
    @Test
    public void aClosedEditScreenLetsItsGroupGo() {
        presenter.addGroup("编辑分组");
        await(() -> added.get() != -1);
        int groupId = newGroupId.get();
        // The edit screen gets the group id through the "arg" argument.
        OptionalListEditFragment edit = new OptionalListEditFragment();
        Bundle args = new Bundle();
        args.putInt("arg", groupId);
        edit.setArguments(args);
        // commitNow removes the fragment at once, so the screen is already closed when the group
        // is deleted.
        show(edit).getParentFragmentManager().beginTransaction().remove(edit).commitNow();

        presenter.deleteGroup(groupId);
        await(() -> groupDeleted.get() != -1);
        // Idling runs any work posted after the delete, so a closed screen that still followed the
        // groups would have changed by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(groupId, edit.getGroupId$cyvivio());
    }
}
