/*
 * Runs the account flows through the view models and screens against the server that StubServer
 * runs, and reads results from AccountUtil's stored state. UserTests.next runs an action and
 * returns the next value that the given LiveData emits, so a request and its reply read as one
 * step. smsCode supplies the code sent to a mobile. Before each test, UserTests.fresh runs. Tests
 * that need a session call login themselves.
 */
package com.cyvivio.app.main.user.viewmodel;

import static com.cyvivio.app.main.UserTests.MOBILE;
import static com.cyvivio.app.main.UserTests.await;
import static com.cyvivio.app.main.UserTests.login;
import static com.cyvivio.app.main.UserTests.next;
import static com.cyvivio.app.main.UserTests.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseContainerActivity;
import com.cyvivio.app.main.launcher.contract.LauncherContract;
import com.cyvivio.app.main.launcher.presenter.LauncherPresenter;
import com.cyvivio.app.main.user.activity.DialogActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.activity.RegisterResetPwdActivity;
import com.cyvivio.app.main.user.fragment.ResetPwdFragment;
import com.cyvivio.app.main.user.activity.MobileCheckActivity;
import com.cyvivio.app.main.user.activity.UserInfoActivity;
import com.cyvivio.app.main.user.bean.LeCoinBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.model.ModifyUserInfoModel;
import com.cyvivio.app.main.user.model.Result;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.app.main.userset.activity.SetActivity;
import com.cyvivio.common.remote.entity.HttpStatus;
import com.cyvivio.util.SmsType;
import com.velvono.common.CallbackAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/**
 * Register and reset password, profile edits (nickname, avatar), payment password, session end and logout, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        com.cyvivio.app.main.UserTests.fresh();
    }

    @Test
    public void registerThenResetPasswordThenLogin() {
        // nextInt(89_999_999) gives 0 to 89_999_998, so the suffix runs from 10_000_000 to
        // 99_999_998. It is always 8 digits, which makes an 11-digit number starting 139, and new
        // in each run, so registering again does not collide.
        String mobile = "139" + (10_000_000 + new Random().nextInt(89_999_999));
        RegisterResetViewModel register = new RegisterResetViewModel();
        register.getUserMobile().setValue(mobile);
        // The code must be requested before smsCode can return it for this mobile.
        HttpStatus sent = next(register.getCodeStatus(), () -> register.getCode(SmsType.REGISTER));
        assertEquals(RegisterResetViewModel.RES_GET_CODE_SUCCESS, sent.getCode());
        register.getVerificationCode().setValue(smsCode(mobile));
        register.getUserPwd().setValue("abc123");

        HttpStatus registered = next(register.getRegisterStatus(), register::submitRegister);
        // The server's message is the failure text, so a refused registration shows why.
        assertEquals(registered.getMessage(), 0, registered.getCode());
        assertTrue(AccountUtil.isLogin(app));

        // A second view model for the reset, so that no state left from the registration takes
        // part.
        RegisterResetViewModel reset = new RegisterResetViewModel();
        reset.getUserMobile().setValue(mobile);
        next(reset.getCodeStatus(), () -> reset.getCode(SmsType.FORGET_PWD));
        reset.getVerificationCode().setValue(smsCode(mobile));
        reset.getUserPwd().setValue("xyz789");
        HttpStatus changed = next(reset.getResetPwdStatus(), reset::submitResetPwd);
        assertEquals(changed.getMessage(), 0, changed.getCode());

        LoginViewModel vm = new LoginViewModel();
        // The login uses the new password, so its success shows that the reset reached the server.
        HttpStatus loggedIn = next(vm.getLoginStatus(), () -> vm.login(mobile, "xyz789", true));
        assertEquals(loggedIn.getMessage(), 0, loggedIn.getCode());
    }

    /** Registering with a chosen password (LoginViewModel, ForgetPasswordActivity's register mode), then logging in with it. */
    @Test
    public void registerWithChosenPasswordThenLogin() {
        String mobile = "139" + (10_000_000 + new Random().nextInt(89_999_999));
        LoginViewModel register = new LoginViewModel();
        // The code is only requested here and its reply not checked. submitRegister then takes the
        // code from smsCode, with an empty final argument.
        next(register.getCodeStatus(), () -> register.getCode(mobile, SmsType.REGISTER));
        HttpStatus registered = next(register.getRegisterStatus(),
                () -> register.submitRegister(mobile, "abc123", smsCode(mobile), ""));
        assertEquals(registered.getMessage(), 0, registered.getCode());

        LoginViewModel vm = new LoginViewModel();
        HttpStatus loggedIn = next(vm.getLoginStatus(), () -> vm.login(mobile, "abc123", true));
        assertEquals(loggedIn.getMessage(), 0, loggedIn.getCode());
    }

    /** 获取验证码 waits for a mobile: it starts disabled and enables once one is typed. */
    @Test
    public void getCodeWaitsForAMobile() {
        RegisterResetPwdActivity page = Robolectric.buildActivity(RegisterResetPwdActivity.class,
                new Intent(app, RegisterResetPwdActivity.class).putExtra("page_type", 1)).setup().get();
        View submit = page.findViewById(R.id.btn_im_submit);
        // The button is disabled while the mobile field is empty. Setting the text is enough to
        // enable it, with no focus or IME step.
        assertTrue(!submit.isEnabled());
        ((EditText) page.findViewById(R.id.et_im_phone)).setText(MOBILE);
        assertTrue(submit.isEnabled());
    }

    /** On the reset page (忘记密码): a wrong code is refused, the page says why and stays. */
    @Test
    public void resetWithWrongCodeIsRefused() {
        // as the login page's 忘记密码 starts it (RegisterResetPwdActivity.start(this, 1))
        RegisterResetPwdActivity page = Robolectric.buildActivity(RegisterResetPwdActivity.class,
                new Intent(app, RegisterResetPwdActivity.class).putExtra("page_type", 1)).setup().get();
        // Because the view model is taken from the page's provider, the mobile and the code set
        // here are the ones the page's own form submits.
        RegisterResetViewModel reset = new ViewModelProvider(page).get(RegisterResetViewModel.class);
        reset.getUserMobile().setValue(MOBILE);
        next(reset.getCodeStatus(), () -> reset.getCode(SmsType.FORGET_PWD));
        // 123456 is not the code that smsCode would return, which makes it the wrong code.
        reset.getVerificationCode().setValue("123456");
        View form = null;
        // The form's view is found by searching for ResetPwdFragment among the page's fragments.
        // If none is there, form stays null and the lookup below throws.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResetPwdFragment) form = f.requireView();
        }
        ((EditText) form.findViewById(R.id.et_rp_pwd1)).setText("xyz789");
        ((EditText) form.findViewById(R.id.et_rp_pwd2)).setText("xyz789");

        // The click on the real submit button drives the request, so the form's own checks run
        // first.
        HttpStatus changed = next(reset.getResetPwdStatus(), form.findViewById(R.id.btn_rp_submit)::performClick);

        assertNotEquals(0, changed.getCode());
        // The toast is posted on the main looper, so it is idled before the toast's text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(changed.getMessage(), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void nickNameAndAvatarEditsReachTheProfile() throws Exception {
        login();
        // A random suffix from 0 to 999 makes the profile check below less likely to pass on a
        // name left from an earlier run.
        String nick = "昵称" + new Random().nextInt(1000);
        UserViewModel vm = new UserViewModel();

        Result<String> result = next(vm.getModifyResult(), () -> vm.modifyNickname(nick));
        assertEquals(result.getMessage(), 0, result.getCode());

        // the avatar: a tap on it opens the gallery; the picked image is uploaded
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.iv_head_icon).performClick();
        // The tap must have started a pick activity for result, and its intent is reused to
        // deliver the result.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // Four bytes are written, which the served length is checked against below.
        Files.write(picked.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload runs in the background. Its end shows as a non-empty picture address in the
        // stored user info.
        await(() -> !TextUtils.isEmpty(AccountUtil.getUserInfo(app).getPic()));
        // the uploaded image is served back at its address, as an image
        java.net.URLConnection served = new java.net.URL(AccountUtil.getUserInfo(app).getPic()).openConnection();
        assertEquals("image/png", served.getContentType());
        assertEquals(4, served.getInputStream().readAllBytes().length);

        AtomicReference<List<UserInfoBean>> info = new AtomicReference<>();
        // A fresh model asks the server for the profile, so the check does not rest only on the
        // locally stored info.
        new ModifyUserInfoModel().queryUserInfo(AccountUtil.getSessionCode(), new CallbackAdapter<UserInfoBean>() {
            @Override
            public void callback(List<UserInfoBean> list, int status, String msg) {
                info.set(list);
            }
        });
        // The reference stays null until the callback runs, whatever status it reports.
        await(() -> info.get() != null);
        assertEquals(nick, info.get().get(0).getNickName());
        assertEquals(AccountUtil.getUserInfo(app).getPic(), info.get().get(0).getPic());
    }

    @Test
    public void paymentPasswordIsSetAfterTheSmsCheckAndThenChecked() {
        login();
        // 设置 → 账户与安全: with no payment password yet, its row leads to the SMS check
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The security row starts the BaseContainerActivity through an intent, and that intent is
        // taken and built into a real activity.
        settings.findViewById(R.id.layout_security).performClick();
        Activity security = Robolectric.buildActivity(BaseContainerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        security.findViewById(R.id.set_pay_pwd_layout_id).performClick();
        // With no payment password yet, the payment-password row leads to MobileCheckActivity.
        assertEquals(MobileCheckActivity.class.getName(),
                shadowOf(security).getNextStartedActivity().getComponent().getClassName());

        UserViewModel vm = new UserViewModel();
        String mobile = AccountUtil.getMobile(app);
        next(vm.getCodeStatus(), () -> vm.getCode(mobile, SmsType.PAY_PWD));
        HttpStatus checked = next(vm.getCheckVerificationCodeResult(),
                () -> vm.checkVerificationCode(mobile, SmsType.PAY_PWD, smsCode(mobile), AppUtil.getUUID(app)));
        assertEquals(checked.getMessage(), 0, checked.getCode());

        HttpStatus set = next(vm.getSetPayPwdStatus(), () -> vm.setPayPwdCheck("112233"));
        assertEquals(set.getMessage(), 0, set.getCode());
        LeCoinBean coin = next(vm.getLeCoinData(), vm::requestGetMyLeCoin);
        // existsPwd becomes 1 once the password is set.
        assertEquals(1, coin.getExistsPwd());

        assertEquals(0, next(vm.getOldPwdCheckStatus(), () -> vm.oldPwdCheck("112233")).getCode());
        // The same check is run with the right password, giving 0, and with a wrong one, giving
        // any other code.
        assertNotEquals(0, next(vm.getOldPwdCheckStatus(), () -> vm.oldPwdCheck("000000")).getCode());
    }

    @Test
    public void logoutEndsTheSession() {
        login();
        AtomicBoolean out = new AtomicBoolean();
        // Only the logout callback and the context are supplied to the presenter.
        LauncherPresenter presenter = new LauncherPresenter(new LauncherContract.SimpleView() {
            @Override
            public void logoutSuccess() {
                out.set(true);
            }

            @Override
            public Context getViewContext() {
                return app;
            }
        });

        presenter.logout();
        await(out::get);

        // The session counts as outdated once the logout reply has arrived.
        assertTrue(AccountUtil.isOutdated());
    }

    /** A kick-out code on a logged-in session shows the notice; confirming it ends the session. */
    @Test
    public void kickOutShowsNoticeAndConfirmLogsOut() {
        login();
        // A kick-out code with an empty message, as a failed reply would deliver it.
        new ModifyUserInfoModel().handleForceOffline(app, ModifyUserInfoModel.OFFLINE_CODE, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        // a failed reply after the first finds the notice on top and opens no second one
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP,
                app.getPackageManager().resolveActivity(started, 0).activityInfo.launchMode);

        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, started).setup();
        dialog.get().findViewById(com.cyvivio.R.id.btn_dialog_confirm).performClick();

        // Confirming the notice clears the stored session code and opens LoginActivity.
        assertTrue(AccountUtil.getSessionCode(app).isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(dialog.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kickOutOfAGuestShowsNothing() {
        AccountUtil.saveIsGuest(app, true);
        // A non-empty session is stored, so only the guest flag decides that nothing is shown.
        AccountUtil.saveSessionCode(app, "s");

        new ModifyUserInfoModel().handleForceOffline(app, ModifyUserInfoModel.OFFLINE_CODE, "");

        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
