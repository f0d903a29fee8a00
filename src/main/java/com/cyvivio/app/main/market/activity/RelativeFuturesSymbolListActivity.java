/*
 * Lists the futures tied to one stock. start wraps the stock in a TYPE_STOCKS Field and sends it
 * as the "object" extra, and readBundle restores it. initContentView passes the Field unchanged to
 * an AllRelativeFuturesStockFragment under the fixed futures title.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.fragment.AllRelativeFuturesStockFragment;
import com.cyvivio.app.main.market.quotation.SimpleStock;

/**
 * The futures related to a Hong Kong stock (its stock futures), as a quote list.
 */
public class RelativeFuturesSymbolListActivity extends AppBaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
     */
    public static void start(Context context, SimpleStock stock) {
        Intent intent = new Intent(context, RelativeFuturesSymbolListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", new Field(Field.TYPE_STOCKS, 0, 0, stock));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private Field mField;

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // A missing bundle leaves mField null, and the fragment is still added with a null Field.
        if (bundle != null) {
            mField = bundle.getParcelable("object");
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initContentView(View contentView) {
        setTitle(R.string.futures);
        AllRelativeFuturesStockFragment fragment = new AllRelativeFuturesStockFragment();
        Bundle args = new Bundle();
        args.putParcelable("object", mField);
        fragment.setArguments(args);
        // The fragment is added into the empty layout's root, not swapped in.
        // commitAllowingStateLoss still commits after the activity state is saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.empty_root_layout_id, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void initContentData() {
        showSearchButton();
    }
}
