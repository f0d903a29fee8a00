/*
 * Shows a blocking loading dialog, taking the message either from a login or logout string
 * resource or from the caller. The static helpers all go through Builder with cancel disabled.
 * create() inflates the loading layout, shows or hides the message view, sets the window width
 * through DialogManager and clears the window background.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvivio.R;

public class LoadingDialog {

    public static AlertDialog showLoginDialog(Context context) {
        final String message = context.getResources().getString(R.string.loading_login);
        return showLoadingDialog(context, message);
    }

    public static AlertDialog showLogoutDialog(Context context) {
        final String message = context.getResources().getString(R.string.loading_logout);
        return showLoadingDialog(context, message);
    }

    /**
     * Returns the dialog already showing and not cancelable, so the caller must keep it and
     * dismiss it.
     */
    public static AlertDialog showLoadingDialog(Context context, String tip) {
        Builder builder = new Builder(context);
        builder.setCancelable(false);
        builder.setMessage(tip);
        return builder.show();
    }

    public static class Builder {

        /**
         * Defaults to false, so a Builder used directly also yields a dialog that back cannot
         * close.
         */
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

        public AlertDialog create() {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);

            TextView tvMessage = contentView.findViewById(R.id.message_id);

            int width;
            // The message view is hidden when the text is empty, and the width passed to
            // DialogManager is 60 with a message and 120 without.
            if (!TextUtils.isEmpty(mMessage)) {
                tvMessage.setText(mMessage);
                tvMessage.setVisibility(View.VISIBLE);
                width = 60;
            } else {
                tvMessage.setText("");
                tvMessage.setVisibility(View.GONE);
                width = 120;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setView(contentView)
                    .setCancelable(mCancelable);

            final AlertDialog dialog = builder.create();
            DialogManager.setDialogWidth(mContext, dialog.getWindow(), width);
            // Clears the window background so only the inflated layout's own background shows.
            dialog.getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            return dialog;
        }

        /**
         * Builds a new dialog on each call, so calling it twice shows two dialogs.
         */
        public AlertDialog show() {
            final AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
