/*
 * Shows a progress dialog sized to 80% of the screen width whose spinner is replaced by the
 * loading_anim drawable. The stored context must be an Activity, because onCreate casts it to
 * reach the window manager; any other context throws ClassCastException.
 */
package com.cyvivio.app.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cyvivio.R;

public class CustomColorProgressDialog extends ProgressDialog {

    private Context context;
    public CustomColorProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomColorProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics outMetrics = new DisplayMetrics();
        //用下面的DisplayMetrics对象存取当前的屏幕尺寸等数据
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        //设定dialog的大小
        attrs.width = (int) (outMetrics.widthPixels * 0.8);
        window.setAttributes(attrs);
        // The progress bar exists only after super.onCreate has built the layout, so this lookup
        // must follow it.
        ProgressBar progress = (ProgressBar) findViewById(android.R.id.progress);
        if (progress != null) {
            Drawable drawable =  context.getResources().getDrawable(R.drawable.loading_anim);
            // The replacement takes the old drawable's bounds so it fills the same area.
            Rect rect = progress.getIndeterminateDrawable().getBounds();
            drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            progress.setIndeterminateDrawable(drawable);
        }
    }
}
