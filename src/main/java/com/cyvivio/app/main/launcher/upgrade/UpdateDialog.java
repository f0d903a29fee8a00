/*
 * An app-update prompt built on AlertDialog. The constructor takes the release notes, the new
 * version string and a force flag, and onCreate inflates the layout and fills it in. Long notes
 * are capped to a fixed scroll height after layout, and a forced update hides the cancel controls.
 * Callers attach the confirm and cancel actions through setters, which are read only when a button
 * is clicked.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvivio.R;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

/**
 * 更新app版本的弹窗
 */
public class UpdateDialog extends AlertDialog {

    private final String contentStr;
    private final String newVersion;
    /**
     * When true, the cancel button's layout and its divider are hidden, so only confirm is left.
     */
    private final boolean isForceUpdate;
    private View.OnClickListener updateClickListener;
    private View.OnClickListener cancelClickListener;
    private Button btnCancel;
    private Button btnConfirm;

    public UpdateDialog(Context context, String contentStr, String newVersion, boolean isForceUpdate) {
        super(context);
        this.contentStr = contentStr;
        this.newVersion = newVersion;
        this.isForceUpdate = isForceUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView content = (TextView) findViewById(R.id.content);
        TextView versionTv = (TextView) findViewById(R.id.dialog_new_version_id);
        ScrollView contentScrollView = (ScrollView) findViewById(R.id.dialog_content_scroll_id);
        ImageView headImage = (ImageView) findViewById(R.id.dialog_head_iv_id);
        View divide = findViewById(R.id.divide2_id);
        View cancelLayout = findViewById(R.id.cancel_layout_id);

        btnCancel = (Button) findViewById(R.id.cancel);
        btnConfirm = (Button) findViewById(R.id.confirm);

        // The view lookups above depend on setContentView having run first; otherwise findViewById
        // finds nothing.
        content.setText(contentStr);

        UIUtils.setViewHeightBy(headImage, 2.2222223f);

        final String verInfo = UIUtils.getString(getContext(), R.string.dialog_find_new_version);
        // A null or empty newVersion shows the bare "new version" text with no trailing space.
        versionTv.setText(!TextUtils.isEmpty(newVersion) ? verInfo + " " + newVersion : verInfo);

        //如果升级日志内容太长就固定显示内容部分高度
        contentScrollView.post(() -> {
            float textHeight = content.getMeasuredHeight();
            float maxHeight = UIUtils.dp2px(getContext(), 180);
            if (textHeight >= maxHeight) {
                UIUtils.setViewHeight(contentScrollView, (int) maxHeight);
            }

            LogUtils.DEBUG.d("UpdateDialog", "textHeight=" + textHeight + ", maxHeight=" + maxHeight);
        });

        cancelLayout.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
        divide.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);

        setClickListener();

        // The decor background is made transparent, so only the layout's own background is visible
        // around the dialog.
        if (null != getWindow()) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setClickListener() {
        // The caller's cancel action runs first, and then the dialog is always dismissed, even
        // with no listener set.
        btnCancel.setOnClickListener(v -> {
            if(cancelClickListener!=null){
                cancelClickListener.onClick(v);
            }

            dismiss();
        });

        // Confirm does not dismiss the dialog. The update listener must close it or swap in a
        // progress dialog if needed.
        btnConfirm.setOnClickListener(v -> {
            if(updateClickListener!=null){
                updateClickListener.onClick(v);
            }
        });
    }
    /**
     * These setters can be called before or after show, because the listeners are looked up at
     * click time.
     */
    public void setUpdateClickListener(View.OnClickListener listener) {
        this.updateClickListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }
}
