/*
 * Hosts an AHStockQuoteFragment inside the empty activity layout, under the A+H title, with a
 * search button shown. The fragment is added with commitAllowingStateLoss, so the commit does not
 * throw if the activity state was already saved.
 */
package com.cyvivio.app.main.market.hkstock.adrah.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.hkstock.adrah.fragment.AHStockQuoteFragment;

public class HKStockAHActivity extends AppBaseActivity {

    public static void start(Context context) {
        AppBaseActivity.start(context, true, new Bundle(), HKStockAHActivity.class);
    }

    @Override
    protected void initContentView(View contentView) {
        getSupportFragmentManager().beginTransaction().add(R.id.empty_root_layout_id, new AHStockQuoteFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.ah_hk);
        showSearchButton();
    }

    @Override
    protected void onSearchClicked() {
        super.onSearchClicked();
    }

    @Override
    protected int getContentLayoutResource() {
        // This layout must contain R.id.empty_root_layout_id, the container the fragment is added
        // to.
        return R.layout.activity_empty;
    }
}
