/*
 * Drives login through LoginViewModel and the login screens under Robolectric, with the stub
 * server started once for the whole class and stopped after its last test. Most tests hand a
 * status source and the call that should fill it to UserTests.next. They then check the returned
 * HttpStatus code, where 0 is success, together with what AccountUtil reports as stored. The SMS
 * test walks the real screens from LoginActivity to CodeLoginActivity by clicks, and the WeChat
 * test feeds a response to WXEntryActivity, catches the code it broadcasts, binds that account to
 * a mobile and logs in with its openid. The last test calls UserAuthService directly through a
 * coroutine.
 */
package com.cyvivio.app.main.user.viewmodel;

import static com.cyvivio.app.main.UserTests.ACCOUNT;
import static com.cyvivio.app.main.UserTests.MOBILE;
import static com.cyvivio.app.main.UserTests.PASSWORD;
import static com.cyvivio.app.main.UserTests.await;
import static com.cyvivio.app.main.UserTests.next;
import static com.cyvivio.app.main.UserTests.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvivio.R;
import com.cyvivio.app.main.user.activity.CodeLoginActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.LoginRes;
import com.cyvivio.app.main.user.bean.WxUserInfoBean;
import com.cyvivio.app.main.user.model.Result;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.remote.UserAuthApi;
import com.cyvivio.common.remote.UserAuthService;
import com.cyvivio.common.remote.entity.HttpStatus;
import com.cyvivio.util.SmsType;
import com.cyvivio.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Login by password, by SMS code, one-click and WeChat, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Runs once before any test, so every test below talks to the same running server.
     */
    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * The Robolectric application, whose stored login state AccountUtil reads in the assertions.
     */
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private LoginViewModel vm;

    @Before
    public void setUp() {
        // Called before each test so a login stored by one test cannot make the next test's
        // AccountUtil checks pass; the view model is rebuilt each time as well.
        com.cyvivio.app.main.UserTests.fresh();
        vm = new LoginViewModel();
    }

    @Test
    public void passwordLoginKeepsTheSession() {
        // The status message is the assertion's failure text, so a refused login shows the
        // server's reason.
        HttpStatus status = next(vm.getLoginStatus(), () -> vm.login(ACCOUNT, PASSWORD, true));

        assertEquals(status.getMessage(), 0, status.getCode());
        assertTrue(AccountUtil.isLogin(app));
        // Password login is expected to store login mode 0; the SMS test below expects 1.
        assertEquals(0, AccountUtil.getLoginMode(app));
    }

    @Test
    public void wrongPasswordIsRefusedAndNoSessionKept() {
        HttpStatus status = next(vm.getLoginStatus(), () -> vm.login(ACCOUNT, "wrong-password", true));

        assertNotEquals(0, status.getCode());
        assertFalse(AccountUtil.isLogin(app));
    }

    /** From the default brand's login page (its protocol block, no remember/forget row) to 验证码登录. */
    @Test
    public void smsCodeLogin() {
        // setup() takes the activity up to resumed, so the visibility of the protocol block and of
        // the password-settings row can be read at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_login_protocol).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.cl_login_pwd_set).getVisibility());
        login.findViewById(R.id.btn_code_login).performClick();
        // The click only records an intent with Robolectric; the code login screen is built from
        // that recorded intent, as the system would start it.
        CodeLoginActivity screen = Robolectric.buildActivity(CodeLoginActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(R.id.et_phone)).setText(MOBILE);
        ((CheckBox) screen.findViewById(R.id.btn_contract_protocol_cb_id)).setChecked(true);

        TextView getCode = screen.findViewById(R.id.tv_code_hint);
        getCode.performClick();
        // the code is sent: the control counts down
        await(() -> !getCode.isEnabled());
        ((TextView) screen.findViewById(R.id.et_code)).setText(smsCode(MOBILE));
        // Logging in closes the screen, so waiting for isFinishing marks the point where the
        // server has answered and the account is stored.
        screen.findViewById(R.id.btn_login).performClick();
        await(screen::isFinishing);

        assertEquals(1, AccountUtil.getLoginMode(app));
        assertTrue(AccountUtil.isLogin(app));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        // A code is requested first, so the refusal below comes from a code that does not match
        // the one sent, not from no code having been sent.
        next(vm.getCodeStatus(), () -> vm.getCode(MOBILE, SmsType.LOGIN));

        HttpStatus status = next(vm.getLoginStatus(), () -> vm.codeLogin(MOBILE, "123456"));

        assertNotEquals(0, status.getCode());
        assertFalse(AccountUtil.isLogin(app));
    }

    /** The carrier's service cannot be reached: a token the server cannot verify logs nobody in. */
    @Test
    public void oneClickLoginWithUnverifiedTokenIsRefused() {
        // Only the token and the final argument are set; the server must refuse the token, and
        // then no session may be stored.
        HttpStatus status = next(vm.getLoginStatus(),
                () -> vm.oneKeyLogin("no-carrier-token", "", "", "", "", "", "2"));

        assertNotEquals(0, status.getCode());
        assertFalse(AccountUtil.isLogin(app));
    }

    @Test
    public void wechatCallbackHandsTheCodeOnAndTheAccountLogsIn() {
        AtomicReference<String> code = new AtomicReference<>();
        // The receiver copies the broadcast's data extra, which is how WXEntryActivity hands the
        // authorization code to whoever listens for wechat_oauthed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                code.set(intent.getStringExtra("data"));
            }
        }, new android.content.IntentFilter("wechat_oauthed"));
        // create() is enough here, because onResp is called directly on the activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code";

        entry.onResp(resp);
        // The broadcast may reach the receiver after onResp returns, so the test polls for it
        // instead of reading the value at once.
        await(() -> code.get() != null);
        assertEquals("wx-auth-code", code.get());
        assertTrue(entry.isFinishing());

        // The openid, nickname and head image from this answer are what the bind call and wxLogin
        // use below.
        WxUserInfoBean wx = next(vm.getWxLoginInfo(), () -> vm.getWechatUserInfo(code.get()));
        // A WeChat account bound to no mobile is bound first (CodeLoginActivity's bind mode).
        HttpStatus bound = next(vm.getLoginStatus(), () -> vm.oneKeyLogin("", MOBILE, smsCode(MOBILE),
                wx.openid, wx.nickname, wx.headimgurl, "1"));
        assertEquals(bound.getMessage(), 0, bound.getCode());
        // A new view model is used for wxLogin, so its login status carries no earlier value from
        // the bind call.
        LoginViewModel again = new LoginViewModel();
        HttpStatus status = next(again.getLoginStatus(), () -> again.wxLogin(wx.openid));

        assertEquals(status.getMessage(), 0, status.getCode());
        // wxLogin is expected to store the openid it logged in with.
        assertEquals(wx.openid, AccountUtil.getWxOpenId(app));
    }

    @Test
    public void cancelledWechatAuthorizationSendsNothing() {
        AtomicReference<String> code = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                code.set("sent");
            }
        }, new android.content.IntentFilter("wechat_oauthed"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A cancelled response carries no code.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

        entry.onResp(resp);
        // Idling the main looper runs whatever onResp posted, so a broadcast, had one been sent,
        // would have reached the receiver before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(null, code.get());
        assertTrue(entry.isFinishing());
    }

    /** A server that cannot be reached gives the connection-lost code, not an exception. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void unreachableServerGivesConnectionLostCode() throws Exception {
        // Port 1 on the loopback address, where nothing answers, so the request cannot connect.
        UserAuthService service = new UserAuthService(UserAuthApi.Companion.create("http://127.0.0.1:1/"));

        // login is a suspend function: from Java the coroutine's continuation is passed as its
        // last argument, and runBlocking on the IO dispatcher waits for the Result.
        Result<LoginRes> result = BuildersKt.runBlocking(Dispatchers.getIO(),
                (scope, cont) -> service.login(ACCOUNT, PASSWORD, "device", "org", (kotlin.coroutines.Continuation) cont));

        // The failure comes back as a Result carrying ERROR_CONNECTION_LOST; an exception escaping
        // login would fail the test instead.
        assertEquals(UserAuthApi.ERROR_CONNECTION_LOST, result.getCode());
        assertFalse(result.isSuccess());
    }
}
