/*
 * Hosts a TempStockQuoteFragment in the activity's container under the tag "stock_quote". If a
 * fragment with that tag already exists, for instance after recreation, nothing is added, so the
 * screen never holds two copies.
 */
package com.cyvivio.app.widget.quote2;

import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;

public class TempStockQuoteActivity extends AppBaseActivity {

    @Override
    protected void initContentView(View contentView) {
        if (getSupportFragmentManager().findFragmentByTag("stock_quote") != null) {
            return;
        }
        TempStockQuoteFragment quoteFragment = new TempStockQuoteFragment();
        // This commit still goes through after the activity state is saved; such a late add is not
        // kept in the saved state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.test_stock_quote_activity_id, quoteFragment, "stock_quote")
                .commitAllowingStateLoss();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.test_stock_quote_activity;
    }

    @Override
    protected void initContentData() {

    }
}
