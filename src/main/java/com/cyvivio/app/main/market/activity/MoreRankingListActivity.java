/*
 * Shows a full ranking or constituent list. start puts the Field and title into extras, and
 * readBundle restores them. initContentView then forwards the same Field, under the same "object"
 * key, to a MoreRankingStockQuoteFragment in the empty layout's root.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.fragment.MoreRankingStockQuoteFragment;

/**
 * A full ranking or constituent list: the "object" Field (type, sort, direction, stocks or
 * markets) goes to a MoreRankingStockQuoteFragment, the "title" extra to the title bar.
 */
public class MoreRankingListActivity extends AppBaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context. The Field travels as a Parcelable, so
     * the activity receives a parceled copy.
     */
    public static void start(Context context, Field field, String title) {
        Intent intent = new Intent(context, MoreRankingListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", field);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private Field mField;
    private String mTitle;

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // With no bundle, both fields stay null and the fragment gets a null Field.
        if (bundle != null) {
            mField = bundle.getParcelable("object");
            mTitle = bundle.getString("title");
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initContentView(View contentView) {
        setTitle(mTitle);
        MoreRankingStockQuoteFragment fragment = new MoreRankingStockQuoteFragment();
        Bundle args = new Bundle();
        args.putParcelable("object", mField);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the add go through even after the activity state was saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.empty_root_layout_id, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void initContentData() {
        showSearchButton();
    }
}
