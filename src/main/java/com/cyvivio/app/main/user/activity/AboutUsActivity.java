package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.main.userset.activity.StateWithoutResActivity;
import com.cyvivio.common.BUtils;
import com.cyvivio.util.AppManager;

public class AboutUsActivity extends AppBaseActivity {

    public static void start(Context context) {
        final Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initContentView(View contentView) {
        contentView.findViewById(R.id.line1).setOnClickListener(v -> disclaimer());
        contentView.findViewById(R.id.line2).setOnClickListener(v -> serviceTerms());
        contentView.findViewById(R.id.line3).setOnClickListener(v -> privacy());

        TextView copyrightView = contentView.findViewById(R.id.copyright_id);

        // In disclaimer-only mode the service and privacy rows and both dividers are hidden,
        // leaving just the first row.
        if (AppManager.INSTANCE.isDisclaimersOnlyInAbout()) {
            contentView.findViewById(R.id.line2).setVisibility(View.GONE);
            contentView.findViewById(R.id.line3).setVisibility(View.GONE);
            contentView.findViewById(R.id.divide_id).setVisibility(View.GONE);
            contentView.findViewById(R.id.divide2_id).setVisibility(View.GONE);
        }

        copyrightView.setVisibility(View.GONE);
    }

    private void disclaimer() {
        StateWithoutResActivity.start(this);
    }

    private void serviceTerms() {
        // Service terms and privacy open the same ProtocolActivity, differing only in title and
        // the final argument (3 versus 4).
        ProtocolActivity.start(this, getString(R.string.about_us_service), true, 3);
    }

    private void privacy() {
        ProtocolActivity.start(this, getString(R.string.about_us_privacy), true, 4);
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.about_us);
    }

    /**
     * Runs after the base status bar setup. Top and bottom gradients become one solid start or end
     * color, left and right use drawables, and any other direction leaves the layout's own
     * background.
     */
    @Override
    protected void initStatusBar() {
        super.initStatusBar();

        // Found through the child content view because the root id belongs to this screen's own
        // layout.
        View rootView = getChildContentView().findViewById(R.id.root_about_us_layout_id);
        if (APIConfig.isGradientAngleFromTop()) {
            int grad = BUtils.getColorByAttr(this, R.attr.app_bg_start);
            rootView.setBackgroundColor(grad);
        } else if (APIConfig.isGradientAngleFromBottom()) {
            int grad = BUtils.getColorByAttr(this, R.attr.app_bg_end);
            rootView.setBackgroundColor(grad);
        } else if (APIConfig.isGradientAngleFromLeft()) {
            rootView.setBackgroundResource(R.drawable.bg_user_from_left);
        } else if (APIConfig.isGradientAngleFromRight()) {
            rootView.setBackgroundResource(R.drawable.bg_user_from_right);
        }
    }
}
