/*
 * Holds at most one dialog, either a button dialog or a loading dialog, fixed by the type given at
 * construction. A show call builds the dialog only while none is held. While one is held, the call
 * just shows it again if it is hidden, and its new arguments are ignored. dismiss() both closes
 * and drops the dialog, so the next show call builds a fresh one. Button clicks are turned into
 * Callback.nextStep codes, and the dialog can optionally close itself after a click.
 */
package com.cyvivio.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvivio.R;
import com.cyvivio.common.listener.Callback;

public final class SingleDialog {
	public static final int NORMAL_DIALOG = 0;
	public static final int LOADING_DIALOG = 1;

	/**
	 * Any value other than the two constants is replaced with NORMAL_DIALOG in the constructor, so
	 * only these two values ever occur here.
	 */
	private int mDialogType;
	private Dialog mDialog = null;
	/**
	 * Read inside the click listener at click time, so a later setDismissedAfterClicking call
	 * still affects a dialog that is already built.
	 */
	private boolean isDismissedAfterClicking;
	
	public SingleDialog() {
		this(NORMAL_DIALOG, true);
	}
	
	public SingleDialog(int dialogType) {
		this(dialogType, true);
	}
	
	public SingleDialog(boolean isDismissedAfterClicking) {
		this(NORMAL_DIALOG, isDismissedAfterClicking);
	}

	private SingleDialog(int dialogType, boolean isDismissedAfterClicking) {
		this.isDismissedAfterClicking = isDismissedAfterClicking;
		if(dialogType != NORMAL_DIALOG && dialogType != LOADING_DIALOG) {
			this.mDialogType = NORMAL_DIALOG;
		} else {
			this.mDialogType = dialogType;
		}
	}

	/**
	 * Uses the tips string as title and only an OK button; with no left button the cancel button
	 * is turned off.
	 */
	public void showDialog(@NonNull Context context, @Nullable String content, final Callback callback) {
		String okBtn = context.getResources().getString(R.string.btn_ok);
		showDialog(context, context.getResources().getString(R.string.tips), content, null, okBtn, Gravity.START, false, callback);
	}
	
	public void showDialogWithoutTitle(@NonNull Context context, @Nullable String content, final Callback callback) {
		String okBtn = context.getResources().getString(R.string.btn_ok);
		showDialog(context, null, content, null, okBtn, Gravity.CENTER, false, callback);
	}
	
	/**
	 * Throws IllegalStateException on a loading-type instance. An empty or null leftBtn disables
	 * the cancel button.
	 */
	public void showDialog(@NonNull Context context, @Nullable String title, @Nullable String content, String leftBtn, String rightBtn, int contengGravity, boolean cancelable, final Callback callback) {
		if(mDialogType != NORMAL_DIALOG) {
			throw new IllegalStateException("dialog type 类型不匹配，需要[NORMAL_TYPE]");
		}

		if(mDialog == null) {
			boolean cancelBtnEnable = !TextUtils.isEmpty(leftBtn);
			mDialog = new CommonDialog.Builder(context).setTitle(title).setMessage(content).setLeftButton(leftBtn).setCancelButtonEnable(cancelBtnEnable).setRightButton(rightBtn).setCancelable(cancelable).setContentGravity(contengGravity).setListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Positive maps to nextStep(0, "") and negative to nextStep(-1, "Cancel"); any
					// other button code only reaches the dismiss check.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (callback != null) {
							callback.nextStep(0, "");
						}
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						if (callback != null) {
							callback.nextStep(-1, "Cancel");
						}
					}
					if (dismissAfterClicking()) {
						dismiss();
					}
				}
			}).show();
		} else {
			// Reuse path: title, content and callback from this call are not applied to the dialog
			// already held.
			if(!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
	
	/**
	 * Throws IllegalStateException on a normal-type instance; like showDialog, it reuses a held
	 * dialog and ignores the new content.
	 */
	public void showLoadingDialog(@NonNull Context context, @Nullable String content) {
		if(mDialogType != LOADING_DIALOG) {
			throw new IllegalStateException("dialog type 类型不匹配，需要[LOADING_TYPE]");
		}
		
		if(mDialog == null) {
			mDialog = LoadingDialog2.showLoadingDialog(context, content);
		} else {
			if(!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
	
	/**
	 * Does nothing after dismiss(), because dismiss() sets the held dialog to null.
	 */
	public void showAgain() {
		if(null != mDialog && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	public void dismiss() {
		if(null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a hidden dialog is also discarded and
		// rebuilt on the next show call.
		mDialog = null;
	}
	
	public void showDialog() {
		if(null != mDialog && !mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	public boolean isShowing() {
		return null != mDialog && mDialog.isShowing();
	}
	
	/**
	 * Behaves the same as dismiss(): closes the dialog if it is showing and always drops the
	 * reference.
	 */
	public void dismissSessionTimeoutDialog() {
		if(null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	private boolean dismissAfterClicking() {
		return isDismissedAfterClicking;
	}
	
	public void setDismissedAfterClicking(boolean isDismissedAfterClicking) {
		this.isDismissedAfterClicking = isDismissedAfterClicking;
	}
}
