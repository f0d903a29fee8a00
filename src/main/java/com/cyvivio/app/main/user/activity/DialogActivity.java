/*
 * Shows a modal notice with one confirm button: start passes the text as an extra, readBundle
 * takes it out and initView puts it in the view. Back and outside touches are ignored, so
 * confirming is the only way to leave, and confirming logs out, opens login and closes this
 * screen.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.ThemeUtil;

/**
 * 踢线提示: tells the user that the session has ended (logged in elsewhere or expired); on
 * confirm the local session is cleared and the login screen opens.
 */
public class DialogActivity extends BaseActivity {

    private static final String EXTRA_MESSAGE = "message";

    private String message;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a model start this from the application context.
     */
    public static void start(Context context, String message) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void beforeContentView() {
        ThemeUtil.setThemeForActivityDialog(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_dialog;
    }

    @Override
    protected void readBundle(Bundle extras) {
        // Started without extras, message stays null and the notice shows no text.
        if (extras != null) {
            message = extras.getString(EXTRA_MESSAGE);
        }
    }

    @Override
    protected void initView() {
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(v -> {
            // The session is cleared before the login screen opens, and finish removes the notice
            // so going back from login does not return to it.
            AccountUtil.onLogout(this);
            LoginActivity.startActivity(this);
            finish();
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Not calling super keeps the back key from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // The notice must be confirmed.
    }
}
