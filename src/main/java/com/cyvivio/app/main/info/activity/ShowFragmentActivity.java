/*
 * Shows whatever activity_show_fragment declares. startActivity launches it with a plain intent
 * and no extras, and both init hooks are empty, so it keeps no state of its own.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;

public class ShowFragmentActivity extends BaseActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShowFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_show_fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }
}
