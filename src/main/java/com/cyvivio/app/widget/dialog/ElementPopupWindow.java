/*
 * Builds and shows a dropdown popup that lists strings as tappable text rows, highlights the
 * preselected entries, and draws a background with a rounded body and an upward arrow. show()
 * inflates the layout and creates a new PopupWindow each time. It then has initLayout add the rows
 * and dividers and wire their clicks, sets up dismissal, and offsets the popup from the anchor
 * using calculateXY. Protected hooks (ids, group dividers, max height, item height, text size,
 * padding, canvas and window color) let subclasses change the result. Colors, width, margin and
 * gravity are read while the popup is built, so setters must be called before show().
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.widget.AbsCustomCanvas;
import com.cyvivio.app.widget.CustomBgLinearLayout;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ElementPopupWindow {
    /**
     * Width in dp; it is converted to pixels both for the window size and for the x offset in
     * calculateXY.
     */
    protected int popupWidth = 100;
    /**
     * Set by show() to the row count times the item height in pixels. For example, 4 rows at 35dp
     * on a density-2 screen gives 4 × 70 = 280. The window itself is still sized by
     * getPopupHeight().
     */
    protected int popupHeight = 0;
    /**
     * Right margin in dp, subtracted from the x offset in calculateXY.
     */
    private int marginRight = 0;
    protected int mSize = 0;
    /**
     * The alpha byte is zero, so by default rows and the drawn background are fully transparent
     * until a color is set.
     */
    protected int backgroundColor = 0x00333333;
    protected int defaultTextColor = 0xffffffff;
    protected int selectedTextColor = 0xffffffff;
    protected int selectedBgColor = 0x00333333;
    protected int divideColor = 0xffffffff;

    private int gravity = Gravity.CENTER;
    private final Context mContext;

    public ElementPopupWindow(Context context) {
        mContext = context;
    }

    /**
     * elementArray must be non-null because its length is read first. selectElement may name
     * several entries separated by '|'. An empty or null selectElement highlights none.
     */
    public void show(final View anchor, final String[] elementArray, final String selectElement, final OnItemSelectedCallback callback) {
        mSize = elementArray.length;
        PopupWindow popupWindow = null;

        final Context context = mContext;
        // Inflated with no parent; the PopupWindow becomes the container.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_minutes, null);
        popupWindow = new PopupWindow(
                contentView,
                UIUtils.dp2px(context, popupWidth),
                getPopupHeight()
        );
        initLayout(contentView, elementArray, selectElement, popupWindow, callback);

        // Focusable plus outside-touchable plus a background drawable let a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getPopupWindowColor()));
        popupWindow.setOutsideTouchable(true);
        final PopupWindow finalPopupWindow = popupWindow;
        // Runs on every dismissal, whether from a row click, the bottom view or an outside tap, so
        // onDismiss fires once per close. The isShowing check only guards a repeat dismiss.
        popupWindow.setOnDismissListener(() -> {
            if (callback != null) {
                callback.onDismiss();
            }
            if (finalPopupWindow.isShowing()) {
                finalPopupWindow.dismiss();
            }
        });
        popupHeight = mSize * getItemHeight();
        final Point point = calculateXY(context);

        // The default calculateXY never returns null, but an override may; a null result falls
        // back to no offset.
        show(finalPopupWindow, anchor, point == null ? 0 : point.x, point == null ? 0 : point.y);
    }

    protected void show(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * showAsDropDown treats xoff as relative to the anchor's left edge. The popup ends up flush
     * with the right screen edge, less the margin, only when the anchor starts at x 0. Example:
     * width 1080px at density 3 with popupWidth 100 and marginRight 0 gives 1080 − 300 − 0 = 780.
     */
    protected Point calculateXY(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int xoff = dm.widthPixels - UIUtils.dp2px(context, popupWidth) + 0 - UIUtils.dp2px(context, marginRight);
        final int yoff = 0;
        return new Point(xoff, yoff);
    }

    private void initLayout(View contentView, String[] elementArray, String selectElement, PopupWindow popupWindow, OnItemSelectedCallback callback) {
        final CustomBgLinearLayout rootView = contentView.findViewById(R.id.root_layout_id);
        final int size = elementArray.length;
        final List<TextView> textViewList = new ArrayList<>(size);

        // When ids is non-null, row i takes ids[i], or i itself once the array is shorter than the
        // row list.
        final int[] ids = getIds();

        // groupIndex lists the row indices after which a divider goes, in ascending order. The
        // pointer advances only on a match, so an out-of-order entry stops all later dividers.
        // Example: {1, 3} with 5 rows puts dividers after rows 1 and 3. Without groups, a divider
        // sits between every pair of rows and none after the last.
        final int[] groupIndex = getGroupIndex();
        for (int groupIndexPoint = 0, i = 0; i < size; i++) {
            final TextView textView = createTextView(mContext, elementArray[i]);
            if(ids != null) {
                textView.setId(ids.length > i ? ids[i] : i);
            }
            // The tag carries the row's position; stateChanged compares tags to find the clicked
            // row.
            textView.setTag(i);

            rootView.addView(textView);

            if(groupIndex != null) {
                if(groupIndexPoint < groupIndex.length && groupIndex[groupIndexPoint] == i) {
                    final View divideView = createDivideView(mContext);
                    rootView.addView(divideView);
                    groupIndexPoint++;
                }
            } else {
                if(i != size - 1) {
                    final View divideView = createDivideView(mContext);
                    rootView.addView(divideView);
                }
            }
            textViewList.add(textView);
        }

        // Order matters: the callback sees the click first, then the rows are recolored, then
        // dismiss() triggers the dismiss listener and so onDismiss.
        final View.OnClickListener onClickListener = clickView -> {
            final TextView textView = (TextView) clickView;
            if (callback != null) {
                callback.onItemClicked(clickView, textView.getText().toString());
            }
            stateChanged(textViewList, textView);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        };

        // split takes a regex, so the pipe is escaped to split on a literal '|'; for example "A|C"
        // selects the rows whose text is "A" or "C".
        final String[] elements = !TextUtils.isEmpty(selectElement) ?
                selectElement.split("\\|") : null;

        for (TextView textView : textViewList) {
            textView.setOnClickListener(onClickListener);

            // Every row is reset to the default colors first, so only matching rows end up
            // highlighted.
            textView.setTextColor(defaultTextColor);
            textView.setBackgroundColor(backgroundColor);

            final String text = textView.getText().toString();
            boolean select = false;
            if(elements != null) {
                for (String element : elements
                ) {
                    // Empty pieces, such as those from "A||C", never match; the loop stops at the
                    // first piece equal to the row text.
                    select = !TextUtils.isEmpty(element) && element.equals(text);
                    if(select) {
                        break;
                    }
                }
            } else {
                select = !TextUtils.isEmpty(selectElement) && selectElement.equals(text);
            }

            if (select) {
                textView.setTextColor(selectedTextColor);
                textView.setBackgroundColor(selectedBgColor);
            }
        }
        // Tapping the bottom view closes the popup, which still goes through the dismiss listener.
        // The layout must contain this view, because it is used without a null check.
        View bottomView = contentView.findViewById(R.id.bottom_view_id);
        bottomView.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        doSomethingBy(rootView);
        doSomethingByBottomView(bottomView);

        rootView.setAbsCustomCanvas(createCustomCanvas());

        // Max height is in dp, and 0 or less disables the cap. post() defers the check until after
        // layout so the measured height is known. Example: a 200dp cap at density 2 is 400px;
        // content measuring 560px is cut to 400px, while 380px is left alone.
        final int height = getMaxHeight();
        if(height > 0) {
            contentView.post(() -> {
                final int viewHeight = contentView.getMeasuredHeight();
                if (viewHeight >= UIUtils.dp2px(mContext, (float) height)) {
                    final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = UIUtils.dp2px(mContext, (float) height);
                        contentView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    protected AbsCustomCanvas<?> createCustomCanvas() {
        return new MinutesBackground(backgroundColor);
    }

    /**
     * Only text colors change on a click; row backgrounds keep what initLayout set, so a
     * preselected row keeps its selected background.
     */
    private void stateChanged(List<TextView> textViewList, TextView textView) {
        for (TextView view : textViewList) {
            if (view.getTag() != null && view.getTag().equals(textView.getTag())) {
                view.setTextColor(selectedTextColor);
            } else {
                view.setTextColor(defaultTextColor);
            }
        }
    }

    /**
     * x of the arrow tip: one fifth of the width in from the right, shifted left by the left
     * padding. Example: width 300 with padding 10 gives 300 − 60 − 10 = 230.
     */
    protected int getAngleStartX(int width, int paddingLeft) {
        return width - width / 5 - paddingLeft;
    }

    private TextView createTextView(Context context, String string) {
        TextView textView = new TextView(context);
        // getItemHeight is already in pixels, so it goes straight into the layout params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemHeight());
        textView.setLayoutParams(layoutParams);
        final int padding = getPadding();
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(defaultTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeBy());
        textView.setText(string);
        textView.setGravity(gravity);
        return textView;
    }

    private View createDivideView(Context context) {
        View view = new View(context);
        // The divider is 0.5dp high and spans the full width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(mContext, 0.5f));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(divideColor);
        return view;
    }

    protected int[] getGroupIndex() {
        return null;
    }

    /**
     * Max height in dp; 0 means no cap.
     */
    protected int getMaxHeight() {
        return 0;
    }

    protected void doSomethingBy(CustomBgLinearLayout rootView) {
    }

    protected void doSomethingByBottomView(View bottomView) {
    }

    /**
     * Text size in sp.
     */
    protected int getTextSizeBy() {
        return 13;
    }

    public int[] getIds() {
        return null;
    }

    /**
     * Row height in pixels, also used for popupHeight.
     */
    protected int getItemHeight() {
        return UIUtils.dp2px(mContext, 35f);
    }

    /**
     * Color of the window background drawable; 0 is fully transparent.
     */
    protected int getPopupWindowColor() {
        return 0;
    }

    protected int getPadding() {
        return UIUtils.dp2px(mContext, 8f);
    }

    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Meaningful only after show() has run; before that it is 0.
     */
    protected int getRealPopupHeight() {
        return popupHeight;
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectedBackgroundColor(int selectedBgColor) {
        this.selectedBgColor = selectedBgColor;
    }

    public void setDivideColor(int divideColor) {
        this.divideColor = divideColor;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public final Context getContext() {
        return mContext;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * On a row click, onItemClicked gets the clicked view and its text before the popup closes;
     * onDismiss follows on every close.
     */
    public interface OnItemSelectedCallback {
        void onItemClicked(View view, String text);

        void onDismiss();
    }

    /**
     * Fills the whole canvas with white, with no arrow.
     */
    public static class WhiteBackground extends AbsCustomCanvas<String> {

        public WhiteBackground() {
            super("");
            setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String data) {
            canvas.drawColor(mColor);
        }
    }

    /**
     * Fills the whole canvas with the given color, with no arrow.
     */
    public static class ColorBackground extends AbsCustomCanvas<String> {

        public ColorBackground(int color) {
            super("");
            setColor(color);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String data) {
            canvas.drawColor(mColor);
        }
    }

    /**
     * Not static, so it can call the overridable getAngleStartX of the enclosing popup.
     */
    private class MinutesBackground extends AbsCustomCanvas<String> {

        private MinutesBackground(int color) {
            super("");
            setColor(color);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String data) {
            // The arrow is 6dp tall with an 8dp base. The rounded body starts at y = arrow height,
            // so the tip sits at y 0 and its base meets the body's top edge. The body is inset by
            // the view's left and right padding.
            final int width = view.getMeasuredWidth();
            final int height = view.getMeasuredHeight();
            final Context context = view.getContext();
            final int radius = UIUtils.dp2px(context, 5f);
            final int angle = UIUtils.dp2px(context, 6f);
            final int angleW = UIUtils.dp2px(context, 8f);
            final int angleHalf = angleW / 2;
            final int paddingLeft = view.getPaddingLeft();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mColor);

            // rounded body below the arrow, then the arrow pointing up at the anchor
            final RectF rectF = new RectF(view.getPaddingLeft(), angle, width - view.getPaddingRight(), height);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            Path path = new Path();
            // The triangle runs from the tip at (startX, 0) to points 4dp left and right of it at
            // the body's top edge.
            final int startX = getAngleStartX(width, paddingLeft);
            path.moveTo(startX, 0);
            path.lineTo(startX - angleHalf, angle);
            path.lineTo(startX + angleHalf, angle);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
