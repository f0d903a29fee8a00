/*
 * Static helpers that build, style and show the app's dialogs and popups, returning the dialog so
 * the caller can update or dismiss it later. Most confirm overloads resolve their button labels
 * and defaults and then delegate to one private builder around CommonDialog. That builder tags the
 * positive button "exit" and reports any other button with the left label. The class keeps no
 * state of its own. Only showWaitDialog reuses an instance, and only when the caller passes back
 * the one it received earlier. getTemplateDialog narrows its window through setDialogWidth.
 */
package com.cyvivio.app.widget.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.launcher.upgrade.UpdateDialog;
import com.cyvivio.app.main.launcher.upgrade.UpdateProgressDialog;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.Callback;
import com.velvono.util.FileUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.lang.reflect.Field;

/**
 * @desc 对话框管理器
 */
public class DialogManager {

    /**
     * 通用方法 --- 设置对话框的宽度
     *
     * @param dpOfGap 距离两边的间距
     */
    public static void setDialogWidth(Context context, Window window, int dpOfGap) {
        // A null window makes this a no-op, so it is safe to call before a dialog has a window.
        if (window != null) {
            // Width is the screen width minus the gap on both sides. For example, on a 1080px
            // screen, if dp2px(context, 40) gives 120, dpOfGap 20 yields 960px.
            int px = context.getResources().getDisplayMetrics().widthPixels - UIUtils.dp2px(context, 2 * dpOfGap);
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = px;
            // The modified attributes take effect only when they are written back with
            // setAttributes.
            window.setAttributes(p);
        }
    }

    // ============================进度条=======================

    /**
     * 应用升级进度条
     */
    public static UpdateProgressDialog showProgressDialog(Context activity) {
        // The dialog is shown before it is returned; the caller drives progress and dismissal
        // through the returned instance.
        UpdateProgressDialog dialog = new UpdateProgressDialog(activity);
        dialog.show();
        return dialog;
    }


    /**
     * 展示版本升级弹窗
     */
    public static UpdateDialog showUpdateDialog(Context activity, String versionCode, String upDataDesc, boolean isMustDo) {
        UpdateDialog dialog = new UpdateDialog(activity, versionCode, upDataDesc, isMustDo);
        // A mandatory upgrade is not cancelable, so the back key cannot close it.
        dialog.setCancelable(!isMustDo);
        dialog.show();
        return dialog;
    }

    /**
     * 设置 -- 字体大小
     */
    public static AlertDialog showSetFontSizeDialog(Context context, int checkedItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // checkedItem is the preselected index into R.array.font_size. Picking a single-choice
        // item does not close an AlertDialog, so the listener must dismiss it if needed.
        builder.setTitle(R.string.dialog_font_size)
                .setSingleChoiceItems(R.array.font_size, checkedItem, listener);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        return dlg;
    }


    /**
     * 显示加载对话框
     */
    public static ProgressDialog showWaitDialog(Context context, ProgressDialog mProgressDialog, String msg) {
        // A null argument creates a new dialog. Passing back the previous return value reuses it,
        // so repeated calls change the message instead of stacking dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomColorProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            mProgressDialog.setCancelable(true);
        }
        // Both branches set the message; show() is called only when the dialog is hidden.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
        } else {
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
        return mProgressDialog;
    }

    /**
     * Accepts any Dialog and ignores null.
     */
    public static void dismissDialog(Dialog mProgressDialog) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    public static void showSetFontWindow(Context context, View parentView, int curProgress,
                                         FontSizeChangeListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the PopupWindow's own size settings decide the layout.
        final View view = inflater.inflate(R.layout.popup_font_set, null);
        Button btn = view.findViewById(R.id.btn_cancel_font_set);
        SeekBar sb = view.findViewById(R.id.sb_font_size);
        // The progress is set before the listener is attached, so the starting value is not
        // reported as a change.
        sb.setProgress(curProgress);
        // The popup spans the full width and wraps its content height.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, a non-null background and outside touchability together let the back key and
        // outside taps close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);//设置popwindow可以外部点击
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (listener != null) {
                    listener.onFontSizeChange(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Cancel only closes the popup; sizes already sent to the listener are not reverted.
        btn.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        // parentView only provides the window to attach to; the popup sits at its bottom edge.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 选择图片，打开相机拍照
     */
    public static void showCameraOrPhotoDialog(Context context, DialogInterface.OnClickListener listener) {
        // Option labels come from R.array.upload_file. The listener receives the tapped index, and
        // the list dialog closes itself after a tap.
        String[] f = UIUtils.getStringArray(context.getResources(), R.array.upload_file);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.dialog_list_item,
                f);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(adapter, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Window styling is applied after show().
        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.drawable.bg_rect_corner_frame_gray_fill_white);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams p = window.getAttributes();
            // A zero dim amount leaves the screen behind undimmed; the dialog is centered and
            // fixed at 300dp wide.
            p.dimAmount = 0f;
            p.width = UIUtils.dp2px(context, 300);
            window.setAttributes(p);
        }
    }


    /**
     * 弹确认框
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg, Callback<String> callback) {
        // Defaults to cancel and exit buttons, centered content and no extra params.
        return showConfirmDialog(context, msg, R.string.btn_cancel,
                R.string.exit, true, callback);
    }

    /**
     * 弹确认框
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg,
                                                int btLeft, int btRight, boolean isCenter, Callback<String> callback) {
        // Resource ids become strings, the title comes from R.string.tips, and the private
        // overload is used with no ParamWrap.
        String left = context.getResources().getString(btLeft);
        String right = context.getResources().getString(btRight);
        return showConfirmDialog(context, msg, context.getResources().getString(R.string.tips),
                left, right, isCenter, null, callback);
    }

    /**
     * 弹确认框，只有点击确定时回调
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg,
                                                int btLeft, int btRight, Callback<String> callback) {
        // Unlike the other overloads, only the positive button reaches the callback; every other
        // button just closes the dialog.
        return new CommonDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(msg)
                .setLeftButton(btLeft)
                .setRightButton(btRight)
                .setCancelButtonEnable(!(btLeft == 0 || btLeft == -1))
                .setListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The callback gets the message, the button constant and the tag "exit".
                        if (null != callback) callback.nextStep(msg, which, "exit");
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 弹确认框
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg, String title, String left, String right,
                                                Callback<String> callback) {
        // Content is left-aligned and no ParamWrap is applied.
        return showConfirmDialog(context, msg, title, left, right, false, null, callback);
    }

    /**
     * 弹确认框
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg, String title, String left,
                                                String right, CommonDialog.ParamWrap paramWrap,
                                                Callback<String> callback) {
        return showConfirmDialog(context, msg, title, left, right, false, paramWrap, callback);
    }

    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg, String title,
                                                Callback<String> callback) {
        // A null left label disables the cancel button, leaving a single OK button.
        return showConfirmDialog(context, msg, title, null,
                UIUtils.getString(context, R.string.btn_ok), false,
                null, callback);
    }

    /**
     * Shared builder for the string-label confirm dialogs; the dialog is shown before it is
     * returned.
     */
    private static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String msg, String title, String left, String right,
                                                 boolean isCenter, CommonDialog.ParamWrap paramWrap,
                                                 Callback<String> callback) {
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setLeftButton(left)
                .setRightButton(right)
                .setParamWrap(paramWrap)
                .setContentGravity(isCenter ? Gravity.CENTER : Gravity.START)
                .setCancelButtonEnable(!TextUtils.isEmpty(left))
                .setListener((dialog, which) -> {
                    // The positive button reports "exit". Any other button reports the left label,
                    // so one callback can tell the buttons apart. The dialog is dismissed after
                    // the callback either way.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (null != callback) callback.nextStep(msg, which, "exit");
                    } else {
                        if (null != callback) callback.nextStep(msg, which, left);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Same behavior as the shared builder, but a custom view replaces the message. The callback
     * receives that view so the caller can read its contents.
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(Context context, String title, View commonView,
                                                String left, String right,
                                                boolean isCenter, CommonDialog.ParamWrap paramWrap,
                                                Callback<View> callback) {
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setCommonView(commonView)
                .setLeftButton(left)
                .setRightButton(right)
                .setParamWrap(paramWrap)
                .setContentGravity(isCenter ? Gravity.CENTER : Gravity.START)
                .setCancelButtonEnable(!TextUtils.isEmpty(left))
                .setListener((dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (null != callback) callback.nextStep(commonView, which, "exit");
                    } else {
                        if (null != callback) callback.nextStep(commonView, which, left);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 弹确认框，确定回调0，关闭回调-1
     */
    public static androidx.appcompat.app.AlertDialog showNewCommonDialog(Context context, String title, String msg, Callback<DialogInterface> callback) {
        // Not cancelable, and the listener never dismisses the dialog, so the callback must close
        // it through the DialogInterface it receives. Positive maps to 0 with "click" and negative
        // to -1 with "close"; other values are ignored.
        return new NewCommonDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setListener((dialog, which) -> {
                    if (null != callback) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.nextStep(dialog, 0, "click");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            callback.nextStep(dialog, -1, "close");
                        }
                    }
                })
                .show();
    }

    /**
     * 弹确认框，确定回调0，关闭回调-1
     */
    public static androidx.appcompat.app.AlertDialog showNewCommonDialog(Context context, int imageResource, Callback<DialogInterface> callback) {
        // Image variant of the builder, selected by the second argument 1. Button mapping and
        // manual dismissal work the same as in the text version.
        return new NewCommonDialog.Builder(context, 1)
                .setCancelable(false)
                .setImageResources(imageResource)
                .setListener((dialog, which) -> {
                    if (null != callback)
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.nextStep(dialog, 0, "click");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            callback.nextStep(dialog, -1, "close");
                        }

                })
                .show();
    }

    public static androidx.appcompat.app.AlertDialog showNewCommonDialog(Context context, Bitmap bitmap, Callback<DialogInterface> callback) {
        // Same as the resource-image variant, but the image comes from an already-decoded Bitmap.
        return new NewCommonDialog.Builder(context, 1)
                .setCancelable(false)
                .setImageBitmap(bitmap)
                .setListener((dialog, which) -> {
                    if (null != callback)
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback.nextStep(dialog, 0, "click");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            callback.nextStep(dialog, -1, "close");
                        }

                })
                .show();
    }

    /**
     * 获取模版dialog。dialog windows 背景透明，大小固定
     *
     * @param view    定制的内容view
     */
    public static AlertDialog getTemplateDialog(Context context, View view, boolean cancelable, int width) {
        // The dialog is created but not shown; the caller calls show().
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(cancelable)
                .create();
        //windows 背景透明，大小固定
        Window window = dialog.getWindow();
        if (null != window) {
            // width is treated as the dp gap per side, not a width. For example, 30 gives the
            // screen width minus 60dp; zero or less keeps the default width.
            if (width > 0) {
                setDialogWidth(context, window, width);
            }
            // The transparent decor lets the custom view's own background form the visible dialog.
            window.getDecorView().setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        return dialog;
    }

    public static AlertDialog getTemplateDialog(Context context, View view) {
        // Not cancelable and keeps the default window width.
        return getTemplateDialog(context, view, false, -1);
    }

    /**
     * 输入框dialog
     * 注意，点击确定后不会主动触发dialog.dismiss()。
     *
     * @param left    btn，没有传空
     * @param right   btn
     * @param callback:info返回editText资料内容；which 返回点击的左按钮、右按钮，或dismiss；other返回描述
     */
    @SuppressLint("PrivateApi")
    public static Pair<EditText, androidx.appcompat.app.AlertDialog> showInputDialog(Context context, String title, String hint, String content,
                                                              String left, String right, boolean cancelable, int maxLines, Callback<String> callback) {
        // 创建 EditText
        EditText editText = new EditText(context);
        // 设置输入框内容的样式
        int padding = UIUtils.dp2px(context, 10);
        // Horizontal padding is 10dp, and vertical padding is half of that in integer pixels; the
        // minimum height is 40dp.
        editText.setMinHeight(UIUtils.dp2px(context, 40));
        editText.setPadding(padding, padding / 2, padding, padding / 2);
        editText.setTextSize(16);
        editText.setTextColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group_et_text));
        editText.setHintTextColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group_et_hint));
        editText.setHint(hint);
        editText.setText(content);
        editText.setMaxLines(maxLines);
        editText.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.optional_edit_dialog_create_group_et_bg));
        // The height is fixed to that 40dp minimum, with 10dp margins on the left and right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                editText.getMinHeight());
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        editText.setLayoutParams(layoutParams);
        // Set after setMaxLines, so single-line mode governs the final line behavior.
        editText.setSingleLine(true);

        // 设置光标前景
        try {
            // Reflection on TextView's private field swaps the cursor drawable. Any failure is
            // only logged, and the default cursor stays.
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(editText, R.drawable.text_black_cursor);
        } catch (Exception e) {
            LogUtils.DEBUG.e(">>获取mCursorDrawableRes属性失败：" + e);
        }

        // The right label falls back to the OK string when empty, and the left button appears only
        // when its label is non-empty.
        androidx.appcompat.app.AlertDialog dialog = new CommonDialog.Builder(context)
                .setTitle(title)
                .setRightButton(TextUtils.isEmpty(right) ? UIUtils.getString(context, R.string.btn_ok) : right)
                .setCancelButtonEnable(!TextUtils.isEmpty(left))
                .setLeftButton(left)
                .setCommonView(editText)
                .setCancelable(cancelable)
                .setListener((dialog1, which) -> {
                    // Every button reports the current text with "click ok" without dismissing.
                    // When the dialog later closes, the dismiss listener also fires with null, -3
                    // and "dismiss", so the callback can run twice.
                    if (null != callback) {
                        callback.nextStep(editText.getText().toString(), which, "click ok");
                    }
                }).setOnDismissListener(dialog12 -> {
                    if (null != callback) {
                        callback.nextStep(null, -3, "dismiss");
                    }
                })
                .show();

        // The EditText is returned alongside the dialog so the caller can validate input and
        // dismiss manually.
        return new Pair<>(editText, dialog);
    }

    public static androidx.appcompat.app.AlertDialog showListDialog(Context context, String[] items, String title, float itemTextSize, Callback<String> callback) {
        // Tapping an item reports its text and index with an empty tag, then closes the dialog.
        return new CommonDialog.Builder(context)
                .setTitle(title)
                .setContentTextSize(itemTextSize)
                .setTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setItems(items, (dialog, which) -> {
                    if (null != callback) callback.nextStep(items[which], which, "");
                    dialog.dismiss();
                })
                .show();
    }


    public static void showRiskProtocolDialog(Context context, com.cyvivio.common.listener.Callback callback) {
        // The Taiwan theme selects the traditional-Chinese protocol asset.
        boolean isTw = ThemeUtil.isTW(context);
        CommonDialog.ParamWrap paramWrap = new CommonDialog.ParamWrap(-1, UIUtils.dp2px(context, 350));
        String content = FileUtils.readAssetsTxt(context, isTw ? "registerProtocol_cn_rTW" : "registerProtocol_cn");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_risk_protocal, null, false);
        View sv = view.findViewById(R.id.dialog_rp_scroll_view);
        TextView subTitle = view.findViewById(R.id.dialog_rp_subtitle_id);
        TextView contentV = view.findViewById(R.id.dialog_rp_content_id);
        subTitle.setText(R.string.risk_dialog_subtitle);
        contentV.setText(content);
        // The scroll area is fixed at 250dp, so long protocol text scrolls inside it.
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 250)));
        // Left is disagree and right is agree. The callback gets which with "exit" for agree and
        // the disagree label otherwise. setCancelable(false) after showing keeps the back key from
        // skipping the choice.
        DialogManager.showConfirmDialog(context, UIUtils.getString(context, R.string.risk_dialog_title),
                view,
                UIUtils.getString(context, R.string.risk_dialog_not_agree),
                UIUtils.getString(context, R.string.risk_dialog_agree), false, paramWrap, (v, which, title) -> {
                    if (callback != null) {
                        callback.nextStep(which, title);
                    }
                }).setCancelable(false);
    }

    /**
     * 字体大小改变监听
     */
    public interface FontSizeChangeListener {
        /**
         * progress is the raw SeekBar value from the font popup.
         */
        void onFontSizeChange(int progress);
    }
}
