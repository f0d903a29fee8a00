/*
 * Builds an AlertDialog whose body is either a text layout (title plus message) or an image
 * layout, picked once by the content type passed to the Builder. Each text setter and each image
 * setter checks that type first and throws IllegalArgumentException on a mismatch, so a builder
 * only collects fields for one layout. create() inflates the matching layout, fills it, and wires
 * a close view that reports BUTTON_NEGATIVE and dismisses, and a content tap that reports
 * BUTTON_POSITIVE to the same listener. show() is create() followed by showing the dialog.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvivio.R;
import com.velvono.util.UIUtils;

public class NewCommonDialog {

	public static final int CONTENT_TYPE_TEXT = 0;
	public static final int CONTENT_TYPE_IMAGE = 1;

	public static class Builder {
		private final Context mContext;
		/**
		 * Fixed at construction and never checked there; a value other than the two constants only
		 * fails later, inside create().
		 */
		private final int contentType;

		private DialogInterface.OnClickListener mListener;
		private DialogInterface.OnDismissListener mDismissListener;

		private String mTitle;
		private String mMsg;
		private boolean mCancelable = true;
		private int contentGravity = Gravity.START;

		/**
		 * -1 means no drawable resource was given; create() uses this sentinel to decide between
		 * the resource and bgBitmap.
		 */
		private int drawableId = -1;
		private Bitmap bgBitmap;

		public Builder(Context context) {
			this(context, CONTENT_TYPE_TEXT);
		}

		public Builder(Context context, int contentType) {
			this.mContext = context;
			this.contentType = contentType;
		}

		/**
		 * Guards every content-specific setter, e.g. calling setTitle on an image builder throws,
		 * naming both types via getTypeName.
		 */
		private void checkContentType(int current, int target) {
			if (current != target) {
				throw new IllegalArgumentException("当前类型[" + getTypeName(current) + "]与目标类型[" +
						getTypeName(target) + "]不匹配");
			}
		}

		public Builder setTitle(int titleId) {
			return setTitle(this.mContext.getResources().getString(titleId));
		}

		public Builder setTitle(String title) {
			checkContentType(contentType, CONTENT_TYPE_TEXT);
			mTitle = title;
			return this;
		}

		public Builder setMessage(int msgId) {
			return setMessage(this.mContext.getResources().getString(msgId));
		}

		public Builder setMessage(String msg) {
			checkContentType(contentType, CONTENT_TYPE_TEXT);
			mMsg = msg;
			return this;
		}
		
		public Builder setContentGravity(int gravity) {
			checkContentType(contentType, CONTENT_TYPE_TEXT);
			contentGravity = gravity;
			return this;
		}

		public Builder setImageResources(int resource) {
			checkContentType(contentType, CONTENT_TYPE_IMAGE);
			this.drawableId = resource;
			return this;
		}

		public Builder setImageBitmap(Bitmap bmp) {
			checkContentType(contentType, CONTENT_TYPE_IMAGE);
			this.bgBitmap = bmp;
			return this;
		}

		public Builder setListener(DialogInterface.OnClickListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
			mDismissListener = listener;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

		/**
		 * Builds the dialog without showing it; the same builder can be used again, and each call
		 * inflates a new view.
		 */
		public AlertDialog create() {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View contentView = null;
			if (contentType == CONTENT_TYPE_TEXT) {
				contentView = inflater.inflate(R.layout.dialog_new_content, null);
			} else if (CONTENT_TYPE_IMAGE == contentType) {
				contentView = inflater.inflate(R.layout.dialog_new_content_image, null);
			}

			// Reached only when contentType matches neither constant, so an unknown type fails
			// here rather than when the builder is made.
			if (contentView == null) {
				throw new IllegalArgumentException("没有与定义的内容相匹配类型：" + getTypeName(contentType));
			}

			if (contentType == CONTENT_TYPE_TEXT) {
				final TextView titleView = contentView.findViewById(R.id.dialog_title_id);
				TextView msgView = contentView.findViewById(R.id.dialog_content_id);
				// An empty or null title hides the title view entirely instead of leaving a blank
				// row.
				if (!TextUtils.isEmpty(mTitle)) {
					titleView.setText(mTitle);
					titleView.setVisibility(View.VISIBLE);
				} else {
					titleView.setVisibility(View.GONE);
				}

				// A null message leaves whatever text the layout already holds. The message is
				// parsed as HTML only when it contains both "<" and "</", so "a < b" stays plain
				// text.
				if (mMsg != null) {
					if (mMsg.contains("<") && mMsg.contains("</")) {
						msgView.setText(UIUtils.fromHtml(mMsg));
					} else {
						msgView.setText(mMsg);
					}
				}
				msgView.setGravity(contentGravity);

			} else {
				ImageView imageView = contentView.findViewById(R.id.dialog_content_image_id);
				// The resource id wins over a bitmap set with setImageBitmap when both are given.
				if (drawableId != -1) {
					imageView.setImageResource(drawableId);
					// A second copy of the resource is decoded only to read its pixel size for
					// sizing the view; it is recycled straight after, while the ImageView keeps
					// the copy loaded by setImageResource.
					Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
					if (bitmap != null) {
						setImageWidthHeight(imageView, bitmap);
						bitmap.recycle();
					}
				} else if (bgBitmap != null) {
					imageView.setImageBitmap(bgBitmap);
					setImageWidthHeight(imageView, bgBitmap);
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
							.setView(contentView)
							.setOnDismissListener(mDismissListener)
							.setCancelable(mCancelable);

			final AlertDialog dialog = builder.create();

			// 根据屏幕宽度定制dialog宽度
			DialogManager.setDialogWidth(mContext, dialog.getWindow(), 60);

			View closeView = contentView.findViewById(R.id.dialog_close_id);
			// The close view reports BUTTON_NEGATIVE and always dismisses, whether or not a
			// listener is set.
			closeView.setOnClickListener(v -> {
				if (mListener != null) {
					mListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
				dialog.dismiss();
			});

			closeView.setVisibility(View.VISIBLE);

			// A tap anywhere on the content reports BUTTON_POSITIVE but does not dismiss; closing
			// is left to the listener or the close view.
			contentView.setOnClickListener(v -> {
				if (mListener != null) {
					mListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			// 背景透明
			Window dialogWindow = dialog.getWindow();
			// Clearing the decor view background lets the inflated layout's own shape show without
			// the default dialog frame behind it.
			if (null != dialogWindow) {
				dialogWindow.getDecorView().setBackgroundColor(mContext.getResources()
						.getColor(android.R.color.transparent));
			}

			return dialog;
		}

		/**
		 * Scales the view to the screen width minus 60dp and keeps the bitmap's aspect ratio.
		 * Example: 1080px wide screen at density 3 gives w = 1080 - 180 = 900; a 600x300 bitmap
		 * has ratio 2, so h = 900 / 2 = 450.
		 */
		private void setImageWidthHeight(ImageView imageView, Bitmap bmp) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int w = dm.widthPixels - UIUtils.dp2px(mContext, 60);
			float bW = bmp.getWidth() * 1f;
			float bH = bmp.getHeight() * 1f;
			int h = (int) (w / (bW / bH));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			imageView.setLayoutParams(params);
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * Used only to build exception messages; any unknown value reads as "Undefined".
		 */
		private String getTypeName(int type) {
			if (type == CONTENT_TYPE_TEXT) {
				return "Text";
			} else if (type == CONTENT_TYPE_IMAGE) {
				return "Image";
			} else {
				return "Undefined";
			}
		}
	}
}
