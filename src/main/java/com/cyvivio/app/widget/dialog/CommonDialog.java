/*
 * Builds dialogs from a single common layout. Builder setters only store options; create inflates
 * the layout and configures one of three content modes. In list mode, set through setItems, rows
 * are shown and the listener gets the row position. In custom-view mode the given view is placed
 * in a frame. Otherwise a title and message are shown. The last two modes have cancel, confirm and
 * optional close buttons, which report BUTTON_NEGATIVE, BUTTON_POSITIVE and BUTTON_NEUTRAL to the
 * same listener. Integer.MAX_VALUE marks an unset color, and ParamWrap can fix the size of the
 * message area.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.IViewHolder;
import com.cyvivio.app.base.recycler.SimpleRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.SimpleViewHolder;
import com.velvono.util.UIUtils;

import java.util.Arrays;
import java.util.List;

public class CommonDialog  {
    /**
     * Each create call inflates a fresh view and dialog, so one Builder can produce several
     * dialogs, except that commonView can be added to only one parent.
     */
    public static class Builder {
        private String mTitle;
        private String mMsg;
        private String[] items;
        private boolean mCancelable = true;
        private boolean cancelVisibility = true;
        private boolean mCloseable = false;
        private int titleGravity = Gravity.CENTER;
        private int contentGravity = Gravity.START;
        /**
         * Integer.MAX_VALUE keeps the layout's own text color for the button.
         */
        private int cancelButtonColor = Integer.MAX_VALUE;
        private int confirmButtonColor = Integer.MAX_VALUE;
        private int buttonType = BTN_TYPE_NORMAL;
        private int cancelLayoutColor = Integer.MAX_VALUE;
        private int confirmLayoutColor = Integer.MAX_VALUE;
        /**
         * 0 means unset: list rows fall back to 16 and the message keeps its layout size. Values
         * pass to TextView.setTextSize(float), which uses sp units.
         */
        private float contentTextSize;
        private View commonView;
        private ParamWrap paramWrap;
        private final Context mContext;
        private String mLeftText, mRightText;
        private DialogInterface.OnClickListener mListener;
        private DialogInterface.OnDismissListener mDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getResources().getString(titleId));
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int msgId) {
            return setMessage(mContext.getResources().getString(msgId));
        }

        public Builder setMessage(String msg) {
            mMsg = msg;
            return this;
        }

        public Builder setContentGravity(int gravity) {
            contentGravity = gravity;
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            titleGravity = gravity;
            return this;
        }

        public Builder setContentTextSize(float dpValue) {
            contentTextSize = dpValue;
            return this;
        }

        public Builder setLeftButton(int leftTextId) {
            return setLeftButton(mContext.getResources().getString(leftTextId));
        }

        public Builder setLeftButton(String leftText) {
            mLeftText = leftText;
            return this;
        }

        public Builder setRightButton(int rightTextId) {
            return setRightButton(mContext.getResources().getString(rightTextId));
        }

        public Builder setRightButton(String rightText) {
            mRightText = rightText;
            return this;
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean mode) {
            mCancelable = mode;
            return this;
        }

        public Builder setCancelButtonEnable(boolean mode) {
            cancelVisibility = mode;
            return this;
        }

        public Builder setCloseable(boolean enable) {
            mCloseable = enable;
            return this;
        }

        public Builder setCancelButtonColor(int color) {
            cancelButtonColor = color;
            return this;
        }
        public Builder setConfirmButtonColor(int color) {
            confirmButtonColor = color;
            return this;
        }

        public Builder setButtonType(int type) {
            buttonType = type;
            return this;
        }

        /**
         * Both values are applied only when the button type is BTN_TYPE_COLORFUL.
         */
        public Builder setButtonLayoutDrawableRes(int cancelLayoutColor, int confirmLayoutColor) {
            this.cancelLayoutColor = cancelLayoutColor;
            this.confirmLayoutColor = confirmLayoutColor;
            return this;
        }

        /**
         * Items and their listener share mListener with setListener, so whichever call comes last
         * wins.
         */
        public Builder setItems(int itemArrayID, DialogInterface.OnClickListener listener) {
            items =  mContext.getResources().getStringArray(itemArrayID);
            return setItems(items, listener);
        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            mListener = listener;
            return this;
        }

        public Builder setCommonView(View commonView) {
            this.commonView = commonView;
            return this;
        }

        public Builder setParamWrap(ParamWrap paramWrap) {
            this.paramWrap = paramWrap;
            return this;
        }

        /**
         * Builds the dialog but does not show it; show() does both.
         */
        public AlertDialog create() {

            View v = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_common, null);
            TextView titleTv = (TextView) v.findViewById(R.id.title);
            TextView msgTv = v.findViewById(R.id.content);
            TextView cancelLabelTv = v.findViewById(R.id.cancel);
            TextView confirmLabelTv = v.findViewById(R.id.confirm);
            View close = v.findViewById(R.id.close_id);
            View btnLeftLayout = v.findViewById(R.id.cancel_layout_id);
            View btnRightLayout = v.findViewById(R.id.confirm_layout_id);
            View divide = v.findViewById(R.id.divide_id);
            View divide2 = v.findViewById(R.id.divide2_id);
            ScrollView contentScrollView = v.findViewById(R.id.dialog_content_scroll_id);
            RecyclerView recyclerView = v.findViewById(R.id.dialog_recycler_view_id);
            View bottomLayout = v.findViewById(R.id.dialog_bottom_layout_id);
            FrameLayout contentAddingLayout = v.findViewById(R.id.content_adding_view_id);
            View contentRootLayout = v.findViewById(R.id.content_root_layout_id);

            if (!TextUtils.isEmpty(mTitle)) {
                titleTv.setText(mTitle);
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            // Gravity is applied even when the title is hidden.
            titleTv.setGravity(titleGravity);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
            AlertDialog alertDialog = alertBuilder.setView(v).setOnDismissListener(mDismissListener).setCancelable(mCancelable).create();
            DialogManager.setDialogWidth(mContext, alertDialog.getWindow(), 60);
            // Any non-null array, even an empty one, selects list mode and hides the message,
            // buttons, divider and custom frame.
            if (items != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                List<String> list = Arrays.asList(items);
                recyclerView.setAdapter(new SimpleRecyclerViewAdapter<>(mContext, list, new IViewHolder<String>() {

                    @Override
                    public View onCreateView(ViewGroup parent, int viewType) {
                        TextView textView = new TextView(mContext);
                        textView.setTextSize(contentTextSize != 0 ? contentTextSize : 16);
                        textView.setTextColor(UIUtils.getColorByAttr(mContext, R.attr.dialog_list_item_text));
                        int padding = UIUtils.dp2px(mContext, 10);
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        // Rows get 20dp of padding on the left and 10dp on the right, and are
                        // centered vertically.
                        textView.setPadding(padding * 2, 0, padding, 0);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(mContext, 45)));
                        return textView;
                    }

                    @Override
                    public void onBindViewHolder(SimpleViewHolder holder, String item, int position) {
                        TextView textView = (TextView) holder.itemView;
                        textView.setText(item);
                        // A row tap reports its position to the listener, then always dismisses
                        // the dialog.
                        textView.setOnClickListener((v)->{
                            if (mListener != null) {
                                mListener.onClick(alertDialog, position);
                            }
                            alertDialog.dismiss();
                        });
                    }
                }));
                // Caps the list at eight 45dp rows: nine or more items make the list 360dp tall
                // and scrollable, while eight or fewer keep the layout's height.
                if (items.length > 8) UIUtils.setViewHeight(recyclerView, UIUtils.dp2px(mContext, 45 * 8));
                contentScrollView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                divide.setVisibility(View.GONE);
                contentAddingLayout.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                divide.setVisibility(View.VISIBLE);
                // A custom view replaces the message area; it must not already have a parent,
                // since addView is called on it.
                if (commonView != null) {
                    contentScrollView.setVisibility(View.GONE);
                    contentAddingLayout.setVisibility(View.VISIBLE);
                    contentAddingLayout.addView(commonView);
                    // Drops the content root's bottom padding, so the custom view sits directly on
                    // the buttons.
                    contentRootLayout.setPadding(contentRootLayout.getPaddingStart(), contentRootLayout.getPaddingTop(), contentRootLayout.getPaddingRight(), 0);
                } else {
                    contentScrollView.setVisibility(View.VISIBLE);
                    contentAddingLayout.setVisibility(View.GONE);
                    // Only a ParamWrap built with a width and height (type 0) fixes the scroll
                    // area's size; the no-argument form and no ParamWrap at all both get the
                    // measured cap below.
                    if (paramWrap != null && paramWrap.getParamType() == 0) {
                        // The sizes are used as layout params in pixels, or as MATCH_PARENT or
                        // WRAP_CONTENT constants.
                        contentScrollView.setLayoutParams(new FrameLayout.LayoutParams(paramWrap.dialogWidth, paramWrap.dialogHeight));
                    } else {
                        // Posted so the message has been measured. A message 350dp tall or more
                        // caps the scroll area at 350dp so it scrolls; shorter messages keep their
                        // natural height.
                        contentScrollView.post(() -> {
                            float contentTextHeight = msgTv.getMeasuredHeight();
                            float maxHeight = UIUtils.dp2px(mContext, 330 + 20);
                            if (contentTextHeight >= maxHeight) {
                                UIUtils.setViewHeight(contentScrollView, (int) maxHeight);
                            }
                        });
                    }
                    if (mMsg != null) {
                        // Parsed as HTML only when it contains both "<" and "</": "a < b" stays
                        // plain, while "<b>x</b>" is parsed.
                        if (mMsg.contains("<") && mMsg.contains("</")) {
                            msgTv.setText(UIUtils.fromHtml(mMsg));
                        } else {
                            msgTv.setText(mMsg);
                        }
                    }
                    msgTv.setGravity(contentGravity);
                    if (contentTextSize != 0) {
                        msgTv.setTextSize(contentTextSize);
                    }
                }

                // Empty labels keep the text from the layout.
                if (!TextUtils.isEmpty(mLeftText)) {
                    cancelLabelTv.setText(mLeftText);
                }
                if (!TextUtils.isEmpty(mRightText)) {
                    confirmLabelTv.setText(mRightText);
                }
                // With the cancel button hidden, confirm loses its right margin; the cast requires
                // the layout to give it FrameLayout params.
                if (cancelVisibility) {
                    btnLeftLayout.setVisibility(View.VISIBLE);
                    divide2.setVisibility(View.VISIBLE);
                } else {
                    btnLeftLayout.setVisibility(View.GONE);
                    divide2.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) confirmLabelTv.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.rightMargin = 0;
                        confirmLabelTv.setLayoutParams(layoutParams);
                    }
                }
                // Colorful buttons move their background from the labels to the button layouts and
                // hide both dividers.
                if (buttonType == BTN_TYPE_COLORFUL) {
                    cancelLabelTv.setBackgroundColor(UIUtils.getColor(mContext, android.R.color.transparent));
                    confirmLabelTv.setBackgroundColor(UIUtils.getColor(mContext, android.R.color.transparent));
                    // Here the two color fields are used as drawable resource ids. With no values
                    // set they stay MAX_VALUE, and the layout default is kept.
                    if (cancelLayoutColor != Integer.MAX_VALUE) {
                        btnLeftLayout.setBackgroundResource(cancelLayoutColor);
                    }
                    if (confirmLayoutColor != Integer.MAX_VALUE) {
                        btnRightLayout.setBackgroundResource(confirmLayoutColor);
                    }
                    divide.setVisibility(View.INVISIBLE);
                    divide2.setVisibility(View.GONE);
                }
                if (cancelButtonColor != Integer.MAX_VALUE) {
                    cancelLabelTv.setTextColor(cancelButtonColor);
                }
                // Cancel always dismisses after notifying the listener.
                cancelLabelTv.setOnClickListener((view) -> {
                    if (mListener != null) {
                        mListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    alertDialog.dismiss();
                });
                if (confirmButtonColor != Integer.MAX_VALUE) {
                    confirmLabelTv.setTextColor(confirmButtonColor);
                }

                // Confirm dismisses only when the cancel button is shown; with a single button,
                // the listener must dismiss the dialog itself.
                confirmLabelTv.setOnClickListener((view) -> {
                    if (mListener != null) {
                        mListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (cancelVisibility) {
                        alertDialog.dismiss();
                    }
                });
                // The close button only notifies the listener with BUTTON_NEUTRAL and never
                // dismisses the dialog.
                if (mCloseable) {
                    close.setOnClickListener((view) -> {
                        if (mListener != null && mCloseable) {
                            mListener.onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }
            }

            Window window = alertDialog.getWindow();
            if (null != window) {
                View decorView = window.getDecorView();

                // A transparent window background leaves only the inflated layout's own background
                // visible.
                decorView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
            return alertDialog;
        }



        public AlertDialog show() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }
    }

    /**
     * Values for setButtonType; any value other than BTN_TYPE_COLORFUL keeps the layout's default
     * button look.
     */
    public static final int BTN_TYPE_NORMAL = 0;
    public static final int BTN_TYPE_COLORFUL = 1;



    /**
     * Holds the message area's size. The two-argument form (type 0) gives explicit layout sizes
     * that create applies. The no-argument form (type 1) holds WRAP_CONTENT width and MATCH_PARENT
     * height, but create treats it the same as having no ParamWrap.
     */
    public static class ParamWrap {
        private final int dialogWidth;
        private final int dialogHeight;
        private final int paramType;

        /**
         * 指定弹窗宽高
         *
         * @param dialogWidth 弹窗宽度
         * @param dialogHeight 弹窗高度
         */
        public ParamWrap(int dialogWidth, int dialogHeight) {
            this.dialogHeight = dialogHeight;
            this.dialogWidth = dialogWidth;
            paramType = 0;
        }

        public ParamWrap() {
            this.dialogHeight = WindowManager.LayoutParams.MATCH_PARENT;
            this.dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
            paramType = 1;
        }
        public int getDialogWidth() {
            return dialogWidth;
        }

        public int getDialogHeight() {
            return dialogHeight;
        }

        public int getParamType() {
            return paramType;
        }
    }

}
