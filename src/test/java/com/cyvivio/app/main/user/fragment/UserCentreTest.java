/*
 * Shows each brand's user-centre fragment in a plain ShowFragmentActivity and checks it against
 * the logged-in account. setUp logs in and saves the nickname that login stored. assertShows waits
 * until a name view shows that nickname, because the fragments fill in their views after they are
 * attached. Two tests also tap a row and check the activity it starts, by reading the next intent
 * started on the application.
 */
package com.cyvivio.app.main.user.fragment;

import static com.cyvivio.app.main.UserTests.await;
import static com.cyvivio.app.main.UserTests.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.info.activity.ShowFragmentActivity;
import com.cyvivio.app.main.user.activity.ModifyNickNameActivity;
import com.cyvivio.app.main.userset.activity.SetActivity;
import com.cyvivio.common.AccountUtil;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user centre tabs of the brands show the logged-in account and lead to the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Read once per test from the logged-in account; each name view is compared with it.
     */
    private String nickName;

    @Before
    public void setUp() {
        com.cyvivio.app.main.UserTests.fresh();
        login();
        nickName = AccountUtil.getUserInfo(app).getNickName();
    }

    /** The tabs live in the app's own activities (BaseActivity); this one only shows a fragment. */
    private AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(ShowFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private void assertShows(AppCompatActivity activity, int nameId) {
        TextView name = activity.findViewById(nameId);
        // contentEquals compares with whatever CharSequence the TextView holds, including a
        // Spanned.
        await(() -> nickName.contentEquals(name.getText()));
    }

    @Test
    public void userTabShowsTheAccount() {
        AppCompatActivity activity = show(new UserFragment());

        assertShows(activity, R.id.tv_name);
        // The account row shows the mobile number, compared here as plain text.
        assertEquals(AccountUtil.getUserInfo(app).getMobile(),
                ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());
    }

    @Test
    public void tdUserTabShowsTheAccountAndOpensSettings() {
        AppCompatActivity activity = show(new TdUserFragment());

        assertShows(activity, R.id.tv_td_user_name);
        activity.findViewById(R.id.layout_setting).performClick();
        // The settings row only has to start SetActivity; the activity itself is not built.
        assertEquals(SetActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hyUserTabShowsTheAccount() {
        AppCompatActivity activity = show(new HyUserFragment());

        assertShows(activity, R.id.tv_hy_user_name);
        // the row's label names the page it opens
        ViewGroup row = activity.findViewById(R.id.layout_introduction);
        row.performClick();
        // The intent the row started is used to build the real page, so its title can be read.
        ModifyNickNameActivity page = Robolectric.buildActivity(ModifyNickNameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The row's first child is its label, and it must match the opened page's title.
        assertEquals(((TextView) page.findViewById(R.id.tv_center_title)).getText().toString(), ((TextView) row.getChildAt(0)).getText().toString());
    }
}
