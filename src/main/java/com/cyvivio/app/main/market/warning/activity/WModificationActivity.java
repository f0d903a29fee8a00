/*
 * Screen for editing an existing warning. It is opened with REQUEST_CODE so the caller can refresh
 * once it returns RESULT_OK after a successful modify.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;

/**
 * 修改预警页
 */
public class WModificationActivity extends WarningSetUpActivity {
    /**
     * WarningQueryActivity.onActivityResult checks for this value before it queries again.
     */
    public static final int REQUEST_CODE=1999;
    /**
     * 修改预警，跳转页面
     */
    public static void start(Context context, String title, WarningBean warningBean) {
        start(context,title, warningBean,REQUEST_CODE, WModificationActivity.class);
    }

    @Override
    protected int getStyle() {
        return 1;
    }

    @Override
    protected void onSubmit(WarningBean warningBean) {
        new WarningPresenter(this, this).modify(warningBean);
    }

    @Override
    public void onResponse(int i, String s) {
        toast(s);
        if (i == 0) {
            // RESULT_OK is set only on code 0; any other code only shows the toast and keeps the
            // page open.
            setResult(RESULT_OK);
            finish();
        }
    }


}
