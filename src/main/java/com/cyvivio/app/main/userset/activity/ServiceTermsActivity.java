/*
 * Shows the "withoutres" asset with the service-terms title and no agree button. It overrides
 * getFileName, so any type in the bundle is ignored.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvivio.R;

public class ServiceTermsActivity extends StateWithoutResActivity{

    public static void start(Context ctx){
        Intent intent = new Intent(ctx,ServiceTermsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void initContentData() {
        super.initContentData();
        // Runs after super, so it overrides the visibility taken from the bundle flag.
        mAgreeView.setVisibility(View.GONE);
        setTitle(R.string.about_us_service);
    }

    @Override
    protected String getFileName() {
        return "withoutres";
    }
}
