/*
 * Base for dialogs that supply a layout and bind their views, after which the window is sized to a
 * fraction of the screen width. onCreate sets the content view, then calls initView, then setSize,
 * so subclasses can look up views in initView. Only the one-argument constructor applies the
 * rounded white style and creates the main-looper handler; the other two leave mHandler null.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.cyvivio.R;

public abstract class BaseDialog extends AlertDialog {
    protected Handler mHandler;
    protected BaseDialog(Context context, int resStyle) {
        super(context, resStyle);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseDialog(Context context) {
        super(context, R.style.WhiteRoundCornerDialog);
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        initView();
        setSize();
    }

    protected abstract int getLayoutResource();

    protected abstract void initView();

    private void setSize() {
        Window window = getWindow();
        if (null != window) {
            // Clearing this flag lets text fields in the dialog bring up the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // A screen 1080 pixels wide with the default scale of 0.95 gives a window width of
            // 1026.
            int realWidth = (int) (metrics.widthPixels * getWidthScale());
            params.width = realWidth;
            window.setAttributes(params);
        }
    }

    /**
     * Subclasses override this to change the fraction of screen width.
     */
    protected float getWidthScale() {
        return 0.95F;
    }

    public final String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public final int getColor(int resId) {
        // Resources.getColor(int) resolves the color without applying the dialog's theme.
        return getContext().getResources().getColor(resId);
    }
}
