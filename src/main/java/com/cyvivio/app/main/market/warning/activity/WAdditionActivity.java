/*
 * Screen for creating a price warning on one stock, built on WarningSetUpActivity. On startup it
 * queries the existing warnings. If one already matches the stock's market and code, the form is
 * filled with it, the delete view is shown and the title changes, so the page edits that warning
 * instead of adding a new one. A successful add broadcasts action.warn_add_success, which
 * WarningQueryActivity listens for, and then the page closes.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.presenter.IWarning;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;
import com.cyvivio.app.main.stats.StatisticsPresenter;

import java.util.List;

/**
 * 添加预警页
 */
public class WAdditionActivity extends WarningSetUpActivity implements IWarning.IQuery {
    /**
     * Set in initContentData, so onSubmit depends on initContentData having run first.
     */
    private WarningPresenter mPresenter = null;

    public static void start(Context context, BaseStock stock) {
        Resources resources = context.getResources();
        String title = resources.getString(R.string.act_add_warning);
        start(context,stock,title,WAdditionActivity.class);
    }

    @Override
    protected void initContentData() {
        super.initContentData();

        mPresenter = new WarningPresenter(this);
        mPresenter.setIResultListener(this);
        mPresenter.setIQueryListener(this);
        // The result of this query arrives in notifyDataSetChanged below.
        mPresenter.query();

        StatisticsPresenter.statisticsBehavior(this,R.string.stat_add_warning);
    }


    @Override
    protected int getStyle() {
        return 0;
    }

    @Override
    protected void onSubmit(WarningBean warningBean) {
        mPresenter.add(warningBean);
    }

    @Override
    public void onResponse(int i, String s) {
        toast(s);
        // Only code 0 counts as success; any other code shows the message and leaves the page
        // open.
        if (i == 0) {
            //发送广播，预警添加与修改成功
            Intent intent = new Intent("action.warn_add_success");
            sendBroadcast(intent);

            finish();
        }
    }

    /**
     * 如果可以找到该预警，设置为修改
     */
    @Override
    public void notifyDataSetChanged(List<WarningBean> warnList) {
        // Stops at the first warning whose market id and non-empty code match mStock; the view
        // changes are posted with runOnUiThread.
        for (WarningBean warn : warnList) {
            if (mStock != null && warn.marketId == mStock.marketId && !TextUtils.isEmpty(warn.code)
                    && warn.code.equals(mStock.code)) {
                updateWarningData(warn);
                runOnUiThread(()-> {
                    mDeleteView.setVisibility(View.VISIBLE);
                    setTitle(R.string.act_setup_warning);
                });
                break;
            }
        }
    }

    /**
     * A failed query leaves the page in plain add mode.
     */
    @Override
    public void onQueryError(int i, String s) {

    }


}
