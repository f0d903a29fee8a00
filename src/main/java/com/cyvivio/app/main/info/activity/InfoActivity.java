/*
 * Hosts one HKInfoFragment inside the empty container of activity_empty and records a statistics
 * event when data is initialised. Both start methods launch it through the base class. The second
 * one also passes an int extra under "type", and initView copies that extra into the fragment's
 * argument bundle before adding the fragment.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.os.Bundle;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.fragment.HKInfoFragment;
import com.cyvivio.app.main.stats.StatisticsPresenter;

public class InfoActivity extends BaseActivity {

    /**
     * Passes an empty bundle, so no "type" key is set by this entry point.
     */
    public static void start(Context context) {
        start(context, false, new Bundle(), InfoActivity.class);
    }

    /**
     * The value travels under the key "type", which initView reads back and copies into the
     * fragment arguments; start(ctx, 3) leaves the fragment with "type" = 3.
     */
    public static void start(Context context, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        start(context, false, bundle, InfoActivity.class);
    }

    @Override
    protected void initView() {
        if (getSupportFragmentManager().findFragmentById(R.id.empty_root_layout_id) != null) {
            return;
        }
        // The arguments are taken from the new instance so the type can be written into them
        // before the transaction; if getInstance gives no arguments, the type is not passed on.
        HKInfoFragment fragment = HKInfoFragment.getInstance(true, true, true);
        Bundle bundle = fragment.getArguments();

        Bundle extras = getIntent().getExtras();
        if (null != extras && null != bundle) {
            // Bundle.getInt returns 0 when the key is absent, so extras present without "type"
            // give the fragment type 0.
            bundle.putInt("type", extras.getInt("type"));
        }

        // The fragment is added only when the container holds none, so a restored fragment is
        // not stacked with a new one.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.empty_root_layout_id, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        //资讯
        StatisticsPresenter.statisticsBehavior(this, R.string.stat_info);
    }

    /**
     * This layout must contain the container with id empty_root_layout_id, because initView looks
     * up and adds the fragment there.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_empty;
    }
}
