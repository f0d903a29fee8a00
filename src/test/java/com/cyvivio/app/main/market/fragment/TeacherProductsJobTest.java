/*
 * Runs the teacher pages and the coin-paid product order flow under Robolectric against
 * StubServer. Before each test a fresh mobile number logs in, so the account has no payment
 * password and no coins until a test adds them with setPayPassword or StubServer.addCoins. Pages
 * start through the BaseFragmentActivity or BaseContainerActivity companions. The intent each
 * start sends is taken from the application shadow and passed to Robolectric.buildActivity, and
 * find then pulls the wanted fragment from the fragment manager. Order tests go through openOrder,
 * which waits for the price on the pay button, then click pay and type the password into the
 * popup. awaitStarted polls started intents for the expected screen.
 */
package com.cyvivio.app.main.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseContainerActivity;
import com.cyvivio.app.base.BaseFragmentActivity;
import com.cyvivio.app.main.market.viewmodel.BvpProductViewModel;
import com.cyvivio.app.main.market.viewmodel.BvpVideoViewModel;
import com.cyvivio.app.main.user.activity.MobileCheckActivity;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.app.main.user.viewmodel.UserViewModel;
import com.cyvivio.common.remote.entity.HttpStatus;
import com.cyvivio.common.remote.entity.ProductData;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.SmsType;
import com.google.android.material.tabs.TabLayout;
import com.velvono.util.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import stubserver.StubServer;

/**
 * Teacher pages and products paid in coins: the order needs the agreement, a payment password
 * and enough coins; the stand-in server answers the purchase (a new account has no coins).
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherProductsJobTest {

    /**
     * Shared by the companion start helpers and by the shadow that records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew in newAccount for every test; used for login and for adding coins on the server.
     */
    private String mobile;

    /** Each test buys with a new account: it starts with no payment password and no coins. */
    @Before
    public void newAccount() {
        StubServer.start();
        // The number is "139" plus eight zero-padded digits taken from microseconds modulo 10^8.
        // For example, a nanoTime of 123456789012345 gives 123456789012, then 56789012, so the
        // number is "13956789012".
        mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
        LoginViewModel vm = new LoginViewModel();
        // The SMS code request must finish before the code login that follows.
        PagesTests.next(vm.getCodeStatus(), () -> vm.getCode(mobile, SmsType.LOGIN));
        HttpStatus status = PagesTests.next(vm.getLoginStatus(),
                () -> vm.codeLogin(mobile, mobile.substring(mobile.length() - 6)));
        // Code 0 counts as success; the server's message becomes the failure text.
        assertEquals(status.getMessage(), 0, status.getCode());
    }

    @Test
    public void teacherPageShowsTheTeachersAndTheirPages() {
        // Null arguments open the page on its default teacher.
        BaseFragmentActivity.Companion.start(app, AppManager.FLAG_HY_BIG_VIEW_POINT, null);
        // Building from the recorded intent hands the activity the flag and arguments that start()
        // put in it.
        FragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BigViewPointFragment teachers = find(page, BigViewPointFragment.class);
        TabLayout teacherTabs = teachers.requireView().findViewById(R.id.tab_hy_bvp_teacher);
        // Teacher tabs fill asynchronously from the server, so later reads wait for at least one
        // tab.
        PagesTests.await(() -> teacherTabs.getTabCount() > 0);
        // the first teacher's card shows with the first tab
        assertEquals(teacherTabs.getTabAt(0).getText().toString(),
                ((TextView) teachers.requireView().findViewById(R.id.tv_ibv_name)).getText().toString());
        TabLayout subTabs = teachers.requireView().findViewById(R.id.tab_hy_bvp_sub);
        assertEquals("文章", subTabs.getTabAt(0).getText().toString());
        // the first teacher sells products, paid in coins: its pages end with them
        assertEquals("产品", subTabs.getTabAt(subTabs.getTabCount() - 1).getText().toString());
        // and its own articles show on opening
        PagesTests.await(() -> teachers.requireView().findViewById(R.id.tv_iba_title) != null);
        assertEquals("今日盘面解读",
                ((TextView) teachers.requireView().findViewById(R.id.tv_iba_title)).getText().toString());
    }

    @Test
    public void teacherPageOpenedForTheFirstTeacherShowsHisCard() {
        Bundle args = new Bundle();
        args.putInt("arg", 1);   // 王老师, the first teacher, as the home page's teacher row opens him
        args.putInt("arg_two", 1);
        BaseFragmentActivity.Companion.start(app, AppManager.FLAG_HY_BIG_VIEW_POINT, args);
        FragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BigViewPointFragment teachers = find(page, BigViewPointFragment.class);
        TabLayout teacherTabs = teachers.requireView().findViewById(R.id.tab_hy_bvp_teacher);
        PagesTests.await(() -> teacherTabs.getTabCount() > 0);
        assertEquals("王老师", teacherTabs.getTabAt(0).getText().toString());
        assertEquals("王老师", ((TextView) teachers.requireView().findViewById(R.id.tv_ibv_name)).getText().toString());
    }

    @Test
    public void switchingTheVideoTypeLoadsItsList() {
        BigViewPointFragment.BvpVideoFragment videos =
                PagesTests.show(BigViewPointFragment.BvpVideoFragment.Companion.create(1, 0));
        RadioGroup types = videos.requireView().findViewById(R.id.rg_bvp_video);
        AtomicInteger loads = new AtomicInteger();
        // The provider scoped to this fragment yields its view model. observeForever needs no
        // lifecycle owner and counts every list delivered.
        new ViewModelProvider(videos).get(BvpVideoViewModel.class).getVideoList()
                .observeForever(list -> loads.incrementAndGet());
        PagesTests.await(() -> types.getChildCount() == 2 && loads.get() > 0);
        // Captured so the next wait passes only on a load caused by switching the type.
        int before = loads.get();
        types.getChildAt(1).performClick();
        PagesTests.await(() -> loads.get() > before);
    }

    @Test
    public void purchaseWithPasswordAndCoinsOpensTheResult() {
        setPayPassword("123456");
        // 300 coins is exactly the price that openOrder waits to see on the pay button.
        StubServer.addCoins(mobile, 300);
        BvpProductOrderFragment order = openOrder();

        ((CheckBox) order.requireView().findViewById(R.id.cb_agreement)).setChecked(true);
        order.requireView().findViewById(R.id.tvPay).performClick();
        // The password popup appears asynchronously after pay, so the wait needs both its creation
        // and its showing.
        PagesTests.await(() -> order.getWindowDialog() != null && order.getWindowDialog().isShowing());
        View dialog = order.getWindowDialog().getContentView();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("123456");
        dialog.findViewById(R.id.tvSure).performClick();

        Intent result = awaitStarted(BaseContainerActivity.class);
        // The "to" extra selects which page the container opens, here the payment result.
        assertEquals(AppManager.PRODUCT_PAY_RESULT, result.getStringExtra("to"));

        // the product list now offers the bought product (id 1) to view, the others still to order
        BigViewProductFragment products = PagesTests.show(BigViewProductFragment.Companion.create(1));
        RecyclerView list = products.requireView().findViewById(R.id.rvSelected);
        PagesTests.await(() -> list.getAdapter().getItemCount() > 1);
        // A RecyclerView creates row views only on layout. Measuring 1080 wide and at most 1920
        // tall, then laying out, makes getChildAt return rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals("去查看", ((TextView) list.getChildAt(0).findViewById(R.id.btnOrder)).getText().toString());
        assertEquals("立即订购", ((TextView) list.getChildAt(1).findViewById(R.id.btnOrder)).getText().toString());
    }

    @Test
    public void noAgreementNoPasswordNoCoinsNoPurchase() {
        BvpProductOrderFragment order = openOrder();
        View root = order.requireView();
        CheckBox agreement = root.findViewById(R.id.cb_agreement);

        // Step one: without the agreement, pay shows a toast and never creates the popup; the
        // short idle lets the toast post.
        agreement.setChecked(false);
        root.findViewById(R.id.tvPay).performClick();
        PagesTests.idle(100);
        assertEquals("请勾选《付费资讯产品用户协议》", ShadowToast.getTextOfLatestToast());
        assertNull(order.getWindowDialog());

        // Step two: with the agreement but no payment password, pay sends the user to
        // MobileCheckActivity.
        agreement.setChecked(true);
        root.findViewById(R.id.tvPay).performClick();
        awaitStarted(MobileCheckActivity.class);

        // Step three: with a password but zero coins, the popup shows an error and turns the
        // forget link into a recharge link.
        setPayPassword("123456");
        root.findViewById(R.id.tvPay).performClick();
        PagesTests.await(() -> order.getWindowDialog() != null && order.getWindowDialog().isShowing());
        View dialog = order.getWindowDialog().getContentView();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("123456");
        dialog.findViewById(R.id.tvSure).performClick();
        TextView error = dialog.findViewById(R.id.tvError);
        PagesTests.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("前往充值", ((TextView) dialog.findViewById(R.id.tvForget)).getText().toString());
        // awaitStarted already consumed the MobileCheckActivity intent, so peeking null means the
        // failed payment launched nothing.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** Ordering is a paid right: an account without it gets the subscribe prompt, not the product. */
    @Test
    public void unpaidAccountIsAskedToSubscribeBeforeOrdering() {
        BigViewProductFragment products = PagesTests.show(BigViewProductFragment.Companion.create(1));
        RecyclerView list = products.requireView().findViewById(R.id.rvSelected);
        PagesTests.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        // The new account has no paid right, so ordering the first row must bring up a prompt
        // instead of the order page.
        list.getChildAt(0).findViewById(R.id.btnOrder).performClick();
        PagesTests.idle(100);
        PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
        assertNotNull(prompt.getContentView().findViewById(R.id.tv_ok));
    }

    /** A reload that finds no products any more empties the list rather than keeping the old rows. */
    @Test
    public void reloadWithNoProductsEmptiesTheList() {
        BigViewProductFragment products = PagesTests.show(BigViewProductFragment.Companion.create(1));
        RecyclerView list = products.requireView().findViewById(R.id.rvSelected);
        PagesTests.await(() -> list.getAdapter().getItemCount() > 0);
        // setValue delivers to observers synchronously, so the count can be asserted right after
        // without waiting.
        new ViewModelProvider(products).get(BvpProductViewModel.class).getProductData()
                .setValue(new ProductData(new ArrayList<>(), new ArrayList<>()));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Opens the order page for product id 1 with a title and an empty url, then returns once the
     * price has loaded.
     */
    private BvpProductOrderFragment openOrder() {
        Bundle args = new Bundle();
        args.putInt("arg", 1);
        args.putString("arg_two", "港股Level2行情");
        args.putString("url", "");
        BaseContainerActivity.Companion.start(app, AppManager.BIG_VIEW_PRODUCT_ORDER, args);
        FragmentActivity page = Robolectric.buildActivity(BaseContainerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BvpProductOrderFragment order = find(page, BvpProductOrderFragment.class);
        TextView pay = order.requireView().findViewById(R.id.tvPay);
        // contentEquals compares against any CharSequence, so a styled or spanned text still
        // matches.
        PagesTests.await(() -> "确认支付300币".contentEquals(pay.getText()));
        return order;
    }

    private void setPayPassword(String password) {
        UserViewModel vm = new UserViewModel();
        HttpStatus status = PagesTests.next(vm.getSetPayPwdStatus(),
                () -> vm.setPayPwdCheck(EncryptUtil.encryptByMd5(password)));
        assertEquals(status.getMessage(), 0, status.getCode());
    }

    /**
     * Each poll pops one recorded intent and drops it if it is for another screen. A match is kept
     * in the array, since the lambda cannot assign a local, and stops the wait.
     */
    private Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        PagesTests.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Idles first so pending fragment transactions commit, then returns the first fragment of the
     * type. A missing fragment fails the test with its class name.
     */
    static <T extends Fragment> T find(FragmentActivity page, Class<T> type) {
        PagesTests.idle(100);
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
