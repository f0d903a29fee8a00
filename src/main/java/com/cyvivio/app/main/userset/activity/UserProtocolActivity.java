/*
 * Opens the user agreement through ProtocolActivity.start, falling back to the
 * register_user_protocol string when the given url is null or empty.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.R;
import com.velvono.util.UIUtils;

/**
 * 用户协议
 */
public class UserProtocolActivity extends ProtocolActivity {

    public static void start(Context context, String url) {
        start(context, TextUtils.isEmpty(url) ? UIUtils.getString(context, R.string.register_user_protocol) :
                        url, true,1, UserProtocolActivity.class);
    }
}
