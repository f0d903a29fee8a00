/*
 * Same loading-dialog flow as LoadingDialog, with static helpers feeding a Builder that inflates
 * the same layout and shows or hides the message. Here it builds a plain Dialog, not an
 * AlertDialog. It clears the content's padding and background and does no width adjustment, so the
 * window keeps its default size.
 */
package com.cyvivio.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;

public class LoadingDialog2 {

    public static Dialog showLoginDialog(Context context) {
        final String message = context.getResources().getString(R.string.loading_login);
        return showLoadingDialog(context, message);
    }

    public static Dialog showLogoutDialog(Context context) {
        final String message = context.getResources().getString(R.string.loading_logout);
        return showLoadingDialog(context, message);
    }

    /**
     * Returns the shown, non-cancelable dialog; the caller is responsible for dismissing it.
     */
    public static Dialog showLoadingDialog(Context context, String tip) {
        Builder builder = new Builder(context);
        builder.setCancelable(false);
        builder.setMessage(tip);
        return builder.show();
    }

    public static class Builder {

        private boolean mCancelable;
        private String mMessage;

        final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Dialog create() {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);

            TextView tvMessage = contentView.findViewById(R.id.message_id);

            // Padding and background are cleared on the content itself, so nothing is drawn around
            // the message.
            contentView.setPadding(0, 0, 0, 0);
            contentView.setBackgroundColor(Color.TRANSPARENT);
            if (!TextUtils.isEmpty(mMessage)) {
                tvMessage.setText(mMessage);
                tvMessage.setVisibility(View.VISIBLE);
            } else {
                tvMessage.setText("");
                tvMessage.setVisibility(View.GONE);
            }
            // The content view is set before cancelability and the window background, and the
            // window is fetched after setContentView.
            Dialog dialog = new Dialog(mContext);
            dialog.setContentView(contentView);
            dialog.setCancelable(mCancelable);
            // Makes the window background transparent so only the content layout is visible.
            dialog.getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            return dialog;
        }

        /**
         * Each call creates and shows a new dialog.
         */
        public Dialog show() {
            final Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
