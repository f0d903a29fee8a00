/*
 * Shows a top-of-screen tip banner in a PopupWindow over the activity's content view, with title,
 * subtitle, current time and the app icon. Animation and timing are handed to the
 * TipsRelativeLayout root, which calls back onAnimationEnd when it finishes, and that closes the
 * window. Only the most recent window is held. A new tip closes a visible one first, and dismiss()
 * always acts on whichever window the field holds when it runs.
 */
package com.cyvivio.app.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvivio.R;
import com.cyvivio.app.widget.TipsRelativeLayout;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.UIUtils;

import java.util.Date;

/**
 * 顶部消息提示框
 */
public class TipsPopupWindow implements TipsRelativeLayout.AnimationEndCallback {

	/**
	 * Replaced on every showTips call; dismiss() acts on whatever this field holds when its posted
	 * task runs, not on the window shown when it was posted.
	 */
	private PopupWindow realTipsPopupWindow;

	private static final long KEEP_TIME = 2000L;

	/**
	 * Passed to the layout only inside showTips, so setShowTime affects later tips, not one
	 * already on screen.
	 */
	private long showTime = KEEP_TIME;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 显示提示框
	 *
	 * @param activity  activity对象
	 * @param title     标题
	 * @param subTitle  副标题
	 * @param listener 点击回调
	 */
	public void showTips(@NonNull final Activity activity, final String title, final String subTitle,
						 View.OnClickListener listener) {
		// The window height is the 125dp body plus the 25dp title strip that is also passed to
		// setTitleHeight below; at density 3 that is 375 + 75 = 450px.
		final int windowHeight = UIUtils.dp2px(activity, 125) + UIUtils.dp2px(activity, 25);

		// The first child of the content frame serves as the anchor view that showAtLocation
		// needs; Gravity.TOP with zero offsets pins the banner to the top edge.
		View parentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_tips_layout, null);
		// A new window is created on every call; a tip still on screen is dismissed before the
		// field is overwritten.
		if (null != realTipsPopupWindow && realTipsPopupWindow.isShowing()) {
			realTipsPopupWindow.dismiss();
		}
		realTipsPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
		// A background drawable is set together with setOutsideTouchable(false), so touches
		// outside the banner do not close it.
		realTipsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		realTipsPopupWindow.setOutsideTouchable(false);
		realTipsPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);

		final TipsRelativeLayout layout = view.findViewById(R.id.pop_root_layout);
		TextView titleView = view.findViewById(dz.astock.huiyang.R.id.title_id);
		TextView subView = view.findViewById(R.id.sub_title_id);
		TextView timeView = view.findViewById(R.id.tv_time_id);
		ImageView headView = view.findViewById(R.id.iv_head_icon);

		titleView.setText(title);
		subView.setText(subTitle);
		final String timeAndDataString = DateTimeUtils.formatImWithoutYear.format(
				new Date(System.currentTimeMillis()));
		timeView.setText(timeAndDataString);

		// The same listener goes on the icon, title, subtitle and root layout, so a tap anywhere
		// on the banner triggers it.
		headView.setImageResource(R.mipmap.ic_launcher_round);
		headView.setOnClickListener(listener);
		titleView.setOnClickListener(listener);
		subView.setOnClickListener(listener);
		layout.setOnClickListener(listener);

		layout.setTitleHeight(UIUtils.dp2px(activity, 25));
		// Registers this object so the layout's animation end leads to dismiss(); showTips() is
		// called last, after the height, callback and duration are set.
		layout.setAnimationEnd(this);
		layout.setShowTime(showTime);
		layout.showTips();
	}

	public void setShowTime(long time) {
		this.showTime = time;
	}

	@Override
	public void onAnimationEnd() {
		dismiss();
	}

	public void dismiss() {
		// Posting to the main looper lets the animation callback or any thread call this, while
		// the window is only touched on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null != realTipsPopupWindow && realTipsPopupWindow.isShowing()) {
					realTipsPopupWindow.dismiss();
				}
			}
		});
	}
}
