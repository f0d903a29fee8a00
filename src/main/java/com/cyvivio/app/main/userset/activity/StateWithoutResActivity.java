package com.cyvivio.app.main.userset.activity;

import android.content.Context;

import com.cyvivio.R;
import com.velvono.util.UIUtils;

public class StateWithoutResActivity extends ProtocolActivity {

    public static void start(Context ctx){
        // Type 0 is WITHOUT_LIABILITY, so this opens the "withoutres" text with no agree button.
        start(ctx,UIUtils.getString(ctx,R.string.about_us_mz),true,0,StateWithoutResActivity.class);
    }
}
