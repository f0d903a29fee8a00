/*
 * Opens WebActivity and PdfActivity from the intents that their start methods produce, and plays
 * the page's side of the JS bridge by calling the native interface the bridge registers on the
 * BridgeWebView. Answers to the page are read from the last JavaScript the web view evaluated and
 * matched by the callback id the page sent. Every WebActivity opened is kept in opened and
 * destroyed after each test.
 */
package com.cyvivio.app.main.web;

import static com.cyvivio.app.main.info.InfoTests.await;
import static com.cyvivio.app.main.info.InfoTests.host;
import static com.cyvivio.app.main.info.InfoTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.cyvivio.R;
import com.cyvivio.util.ServerManager;
import com.cyvivio.app.main.UserTests;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.common.AccountUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Web pages talk to the app through the JS bridge ("executeNative" commands); PDF links open the
 * PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    private final Context app = org.robolectric.RuntimeEnvironment.getApplication();

    /** What a page does: WebViewJavascriptBridge.callHandler("executeNative", data, cb). */
    private static void pageSends(BridgeWebView web, String data, String callbackId) throws Exception {
        // _jsBridgeNative is the name under which the bridge registers its interface on the web
        // view. Its send method takes the handler name, the data and the callback id.
        Object nativeSide = shadowOf(web).getJavascriptInterface("_jsBridgeNative");
        java.lang.reflect.Method send = nativeSide.getClass().getMethod("send", String.class, String.class, String.class);
        // setAccessible is needed because the interface's class may not be public, even though its
        // method is.
        send.setAccessible(true);
        send.invoke(nativeSide, "executeNative", data, callbackId);
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private WebActivity open() {
        // The address of the app's own pages, as ServerManager builds it for "h5".
        return open(ServerManager.httpUrl("h5") + "/index.html");
    }

    private WebActivity open(String url) {
        // The activity is built from the intent that startWebActivity actually started, so the
        // extras it sets are the ones used.
        WebActivity.startWebActivity(host(), url, "资讯");
        Intent intent = nextStarted();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Screens left open would get the next tests' broadcasts (the local broadcast manager outlives a test). */
    @After
    public void closeScreens() {
        // JUnit makes a new instance for each test, so the list holds only this test's screens.
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    @Test
    public void aMenuCommandPutsTheButtonInTheTitleBar() throws Exception {
        WebActivity activity = open();
        // The empty callback id means this command expects no answer.
        pageSends(activity.findViewById(R.id.wb),
                "{\"command\":\"msg\",\"content\":\"urlMenu\",\"params\":{\"text\":\"分享\",\"url\":\"/h5/s.html\"}}", "");
        TextView right = activity.findViewById(R.id.btn_right);
        // The button text is polled, because the command is handled after it is sent.
        await(() -> "分享".contentEquals(right.getText()));
    }

    @Test
    public void thePageGetsTheUserSettings() throws Exception {
        WebActivity activity = open();
        BridgeWebView web = activity.findViewById(R.id.wb);
        // the page has loaded, so answers reach it
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        pageSends(web, "{\"command\":\"msg\",\"content\":\"getUserConfiguration\"}", "page_1");
        // The callback id page_1 marks the JavaScript that answers this request.
        await(() -> shadowOf(web).getLastEvaluatedJavascript() != null
                && shadowOf(web).getLastEvaluatedJavascript().contains("page_1"));
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        // The failure message shows the whole answer.
        assertTrue(answer, answer.contains("font_size") && answer.contains("light"));
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheUser() throws Exception {
        UserTests.fresh();
        UserTests.login();
        String session = AccountUtil.getSessionCode();
        // A page outside the app's own server.
        BridgeWebView other = open("http://www.sina.cn").findViewById(R.id.wb);
        shadowOf(other).getWebViewClient().onPageFinished(other, other.getUrl());
        pageSends(other, "{\"command\":\"msg\",\"content\":\"userInfo\"}", "page_1");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(other).getLastEvaluatedJavascript();
        // Either there is no answer at all or the answer lacks the session code. A later answer
        // can still not show up here, because the looper has only been idled.
        assertTrue(answer, answer == null || !answer.contains(session));
        // Sending the same request from the app's own page shows that the answer does carry the
        // session code.
        BridgeWebView own = open().findViewById(R.id.wb);
        shadowOf(own).getWebViewClient().onPageFinished(own, own.getUrl());
        pageSends(own, "{\"command\":\"msg\",\"content\":\"userInfo\"}", "page_1");
        await(() -> shadowOf(own).getLastEvaluatedJavascript() != null
                && shadowOf(own).getLastEvaluatedJavascript().contains("page_1"));
        assertTrue(shadowOf(own).getLastEvaluatedJavascript().contains(session));
    }

    @Test
    public void thePageAddsStocksToTheWatchlist() throws Exception {
        UserTests.login();
        AtomicInteger queried = new AtomicInteger(-1);
        // A presenter whose only callback is the group query. The test waits for its reply before
        // the page is opened.
        new NewOptionalPresenter(AccountUtil.getSessionCode(), new SimpleNewOptionalContract() {
            @Override
            public void onQueryGroup(List<NewOptionalGroup> list, int code, String message) {
                queried.set(code);
            }
        }).queryGroup();
        await(() -> queried.get() != -1);
        WebActivity activity = open();
        // the stocks travel as a JSON array inside the command's params
        pageSends(activity.findViewById(R.id.wb), "{\"command\":\"msg\",\"content\":\"addStockToOptional\","
                + "\"params\":{\"data\":[{\"market\":1001,\"code\":\"000002\"}]}}", "");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Any toast ends the wait, and then its text must be the success string.
        assertEquals(app.getString(R.string.optional_add_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfWithoutAddressShowsTheError() {
        // The empty address, the title and the final 0 are passed on unchanged in the intent.
        PdfActivity.Companion.start(app, "", "年报", 0);
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, nextStarted()).setup().get();
        TextView error = pdf.findViewById(R.id.pdf_error_id);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error text starts with the bad-url message, so more text may follow it.
        assertTrue(error.getText().toString().startsWith(app.getString(R.string.err_bad_url)));
    }

    @Test
    public void pdfAddressesAreRecognised() {
        // The upper-case .PDF ending is recognised, and an .html page is not.
        assertTrue(PdfActivity.Companion.isPdfUrl(ServerManager.httpUrl("h5") + "/files/a.PDF"));
        assertTrue(!PdfActivity.Companion.isPdfUrl(ServerManager.httpUrl("h5") + "/a.html"));
    }
}
