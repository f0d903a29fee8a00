/*
 * Opens SearchActivity the same way the watchlist does and checks what the search page shows.
 * open() calls the app's own startFromOptional on host(), then builds the activity from the intent
 * that nextStarted() returns, so the page gets the extras the app sets. Search results arrive
 * after the text changes, so firstRow waits until the RecyclerView has at least one row before
 * reading it. The first test logs in and loads the groups so it has a default group id to pass;
 * the second opens with group id 0.
 */
package com.cyvivio.app.main.search;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.host;
import static com.cyvivio.app.main.info.InfoTests.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.UserTests;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.common.AccountUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the watchlist: a code finds the stock, the add button puts it in the group, a pick
 * is remembered in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * The application context is used only to read the expected toast text from resources.
     */
    private final Context app = org.robolectric.RuntimeEnvironment.getApplication();

    private SearchActivity open(int groupId) {
        SearchActivity.startFromOptional(host(), groupId);
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up straight away.
        return Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
    }

    private static View firstRow(RecyclerView rv) {
        // Rows appear only after the search reply is bound, so the first child is read only after
        // the count goes above zero.
        await(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    @Test
    public void searchAddPickAndHistory() {
        UserTests.login();
        // The group query fills the helper, so findDefaultGroupId has groups to choose from.
        AtomicInteger queried = new AtomicInteger(-1);
        new NewOptionalPresenter(AccountUtil.getSessionCode(), new SimpleNewOptionalContract() {
            @Override
            public void onQueryGroup(List<NewOptionalGroup> list, int code, String message) {
                queried.set(code);
            }
        }).queryGroup();
        await(() -> queried.get() != -1);
        int groupId = NewOptionalPresenter.Companion.getHelper().findDefaultGroupId();

        SearchActivity search = open(groupId);
        ((EditText) search.findViewById(R.id.et)).setText("600000");
        RecyclerView rv = search.findViewById(R.id.rv);
        View row = firstRow(rv);

        row.findViewById(R.id.btn_add).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text comes from the string resource, so the check does not depend on the
        // device's language.
        assertEquals(app.getString(R.string.optional_add_success), ShadowToast.getTextOfLatestToast());

        // Tapping the row records the pick in the history. finish() then nextStarted() use up
        // whatever the tap started, so the next open() reads its own intent.
        row.performClick();
        search.finish();
        nextStarted();

        SearchActivity again = open(groupId);
        View history = again.findViewById(R.id.tv_history_title);
        // Waiting for a row means the history list has loaded before the title's visibility is
        // checked.
        firstRow(again.findViewById(R.id.rv));
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void clearingAFruitlessSearchShowsTheHistoryAgain() {
        // Nothing in this test logs in, and the page is opened with group id 0.
        SearchActivity search = open(0);
        EditText et = search.findViewById(R.id.et);
        et.setText("999999");
        View noResult = search.findViewById(R.id.tv_no_result);
        // The search reply arrives later, so the no-result view is awaited rather than checked
        // once.
        await(() -> noResult.getVisibility() == View.VISIBLE);

        // An empty query hides the no-result view and shows the history layout again.
        et.setText("");
        await(() -> noResult.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_history).getVisibility());
    }
}
