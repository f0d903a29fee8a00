package com.cyvivio.app.main.launcher;

import static com.cyvivio.app.main.UserTests.ACCOUNT;
import static com.cyvivio.app.main.UserTests.PASSWORD;
import static com.cyvivio.app.main.UserTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.main.launcher.upgrade.UpgradeHelper;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.JumpActivityPermissionHelper;
import com.cyvivio.util.AppExtKt;
import com.velvono.util.PreferencesUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launch: privacy consent, version check, auto-login and the countdown into the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobTest {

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
    public void setUp() {
        com.cyvivio.app.main.UserTests.fresh();
        // Granted before the launch so the activity already holds the permission when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Polled inside await. It peeks at the next started activity without taking it, so a match
     * stays queued for later checks. A different activity is taken off the queue so the next poll
     * sees the one after it. For example, if another screen was started before LoginActivity, the
     * first poll drops it and a later poll returns true.
     */
    private boolean started(Class<?> activity) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null) {
            return false;
        }
        if (activity.getName().equals(next.getComponent().getClassName())) {
            return true;
        }
        shadowOf(app).getNextStartedActivity();
        return false;
    }

    private ActivityController<LauncherActivity> launch() {
        // setup() runs create, start and resume, and the 900 ms idle then runs tasks the launch
        // posted with delays up to that time.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        return controller;
    }

    @Test
    public void withoutAccountTheVersionCheckLeadsToLogin() {
        // Consent is saved beforehand so the flow goes on past the privacy step. In
        // refusingPrivacyClosesTheApp nothing is saved, and the privacy dialog shows.
        AccountUtil.savePrivacyStatus(app, true);

        launch();

        await(() -> started(LoginActivity.class));
    }

    @Test
    public void savedAccountLogsInAndCountsDownIntoMain() {
        AccountUtil.savePrivacyStatus(app, true);
        AccountUtil.saveAccount(app, ACCOUNT);
        AccountUtil.savePassword(app, AppExtKt.inEncryptMD5(PASSWORD));
        AccountUtil.saveLoginMode(app, 0);

        LauncherActivity activity = launch().get();
        // The jump view turning visible marks the start of the countdown. The 7 s idle then moves
        // the looper clock past it so its delayed steps run.
        await(() -> activity.findViewById(R.id.jump_id).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        await(() -> started(MainActivity.class));
        // Starting MainActivity must also finish the launcher.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingPrivacyClosesTheApp() {
        // No consent was seeded, so the privacy dialog is the newest dialog after the launch.
        LauncherActivity activity = launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.privacy_cancel).performClick();
        // Runs the work the cancel click posted before the checks read the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(AccountUtil.getPrivacyStatus(app));
    }

    /** Closing an optional upgrade stops its hint for that version (read by the main screen). */
    @Test
    public void closingOptionalUpgradeStopsItsHint() {
        // Only created: the activity serves as the host of the upgrade dialog and does not run a
        // launch flow.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
        VersionBean version = new VersionBean();
        version.setVersionNumber("9.9.9");
        version.setVerInfo("新功能");

        // false marks the upgrade as optional; the forced test passes true.
        new UpgradeHelper(activity).showUpgradeDialog(version, false, new JumpActivityPermissionHelper());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancel).performClick();

        assertFalse(dialog.isShowing());
        // Cancel must store the version under save_version and set no_more_upgrade_hint, both in
        // the sp_config preferences.
        assertEquals("9.9.9", PreferencesUtils.getString(app, "sp_config", "save_version", ""));
        assertTrue(PreferencesUtils.getBoolean(app, "sp_config", "no_more_upgrade_hint", false));
    }

    /** A forced upgrade cannot be put off: no cancel row, and back does not close it. */
    @Test
    public void forcedUpgradeCannotBeDismissed() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
        VersionBean version = new VersionBean();
        version.setForceUpgradeVerNumber("9.9.9");

        new UpgradeHelper(activity).showUpgradeDialog(version, true, new JumpActivityPermissionHelper());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back press on a forced-upgrade dialog must leave it showing.
        dialog.onBackPressed();

        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_layout_id).getVisibility());
    }
}
