/*
 * Shows a small popup of four row actions above a list item. The three position actions pass the
 * row position back through PopupWindowCallback, and select all passes the clicked view; each then
 * closes the popup. The background is drawn by PopupWindowBackground as a filled rounded body with
 * a downward triangular tip near its left side, in the colour set on the layout's paint.
 */
package com.cyvivio.app.main.optional.widget;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvivio.R;
import com.cyvivio.app.widget.AbsCustomCanvas;
import com.cyvivio.app.widget.CustomBgLinearLayout;
import com.velvono.util.UIUtils;

public class OptionalActionPopupWindow {

    /**
     * Builds a new PopupWindow on every call; position is captured by the click handlers and
     * returned unchanged to the callback.
     */
    public void show(Context context, View dropView, PopupWindowCallback callback, int position) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_optional_action, null);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                WRAP_CONTENT, WRAP_CONTENT);
        initLayout(popupWindow, contentView, callback, position);
        popupWindow.setFocusable(true);
        // The transparent background drawable goes with setOutsideTouchable so that a touch
        // outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        // With 60 dp = 180 px and a 1080 px screen, the x offset is (1080 - 720) / 2 = 180, which
        // centres a width of four cells when dropView starts at the left edge; the y offset -180 -
        // 90 = -270 lifts the popup above the anchor's bottom.
        int width = UIUtils.dp2px(context, 60.0F);
        int height = UIUtils.dp2px(context, 60.0F);

        popupWindow.showAsDropDown(dropView,
                (context.getResources().getDisplayMetrics().widthPixels - width * 4) / 2, -height - height /2);
    }

    private void initLayout(PopupWindow popupWindow, View contentView, PopupWindowCallback callback, int position) {
        // The inflated root must be a CustomBgLinearLayout, or this cast throws
        // ClassCastException; its paint colour is set from popup_optional_bg before the custom
        // canvas is attached.
        CustomBgLinearLayout layout = (CustomBgLinearLayout)contentView;
        layout.getPaint().setColor(UIUtils.getColorByAttr(contentView.getContext(), R.attr.popup_optional_bg));
        layout.setAbsCustomCanvas(new PopupWindowBackground());

        // With a null callback no listeners are set, so the buttons neither report anything nor
        // close the popup.
        if (callback != null) {
            contentView.findViewById(R.id.delete_id).setOnClickListener(v -> {
                callback.onDelete(position);
                popupWindow.dismiss();
            });
            contentView.findViewById(R.id.optional_list_top_warning_id).setOnClickListener(v -> {
                callback.onOpenWarning(position);
                popupWindow.dismiss();
            });
            contentView.findViewById(R.id.optional_list_top_totop_id).setOnClickListener(v -> {
                callback.onSetupTop(position);
                popupWindow.dismiss();
            });
            // Select all passes the clicked view rather than position.
            contentView.findViewById(R.id.select_all_id).setOnClickListener(v -> {
                callback.onSelectAll(v);
                popupWindow.dismiss();
            });
        }
    }

    /**
     * Draws the popup shape inside the view's measured width and height.
     */
    private static class PopupWindowBackground extends AbsCustomCanvas<String> {

        private PopupWindowBackground() {
            super("");
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String s) {
            Context context = view.getContext();
            int radius = UIUtils.dp2px(context, 5.0F);
            int triangleHeight = UIUtils.dp2px(context, 5.0F);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            paint.setStyle(Paint.Style.FILL);
            // The rounded body ends triangleHeight (5 dp) above the bottom, leaving room for the
            // tip below it.
            canvas.drawRoundRect(new RectF(0, 0, width, height - triangleHeight), radius, radius, paint);

            int halfTriangleWidth = UIUtils.dp2px(context, 6.0F);
            int halfTriangleHeight = UIUtils.dp2px(context, 8.0F);
            // The tip x is 10 dp × 3 = 30 dp from the left. The tip point lies on the view's
            // bottom and its 12 dp wide base sits 8 dp up, which is 3 dp inside the body, so the
            // two shapes join without a gap.
            int left = UIUtils.dp2px(context, 10.0F) * (4 - 1);

            // draw a triangle
            Path path = new Path();
            path.moveTo(left, height);
            path.lineTo(left - halfTriangleWidth, height - halfTriangleHeight);
            path.lineTo(left + halfTriangleWidth, height - halfTriangleHeight);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Delete, warning and move-to-top receive the row position given to show; select all receives
     * the clicked view.
     */
    public interface PopupWindowCallback {
        void onDelete(int id);
        void onOpenWarning(int id);
        void onSetupTop(int id);
        void onSelectAll(View v);
    }

}
