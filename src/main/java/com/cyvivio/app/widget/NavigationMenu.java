/*
 * Builds a row of equal-width menu slots from title and icon arrays, each slot an icon with a
 * hidden red dot over it and a caption below. createMenuItem rebuilds every slot and applies the
 * remembered selection again. A tap goes through onItemClicked, which asks the intercept listener
 * first, then updates the highlight with setDisplayedItem, then reports to the selection listener.
 * mItems keeps one Item per title in order, placeholders included, so the positions used by
 * clicks, selection and red dots all match title indexes.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向等分的导航菜单：每项为图标 + 文字，可选中（选中项换选中图标与文字色），可显示小红点。
 */
public class NavigationMenu extends LinearLayout {
    private static final int COLOR_NORMAL = Color.parseColor("#888888");
    private static final int COLOR_CHECKED = Color.parseColor("#2F78E3");

    /** 点击某项时先询问，返回 true 则拦截该次点击 */
    public interface OnMenuInterceptListener {
        boolean onIntercept(View item, String text, int position);
    }

    private final List<Item> mItems = new ArrayList<>();
    private OnItemSelectedListener<String> mOnItemSelectedListener;
    private OnMenuInterceptListener mOnMenuInterceptListener;
    private boolean mCanChecked = true;
    /**
     * Icon size for icons created later; UIUtils.dp2px(context, 24) until setImageSize changes it.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Last index passed to setDisplayedItem. It starts at 0, so the first slot is highlighted
     * after createMenuItem; -1 means no slot is highlighted and is kept across rebuilds.
     */
    private int mDisplayedItem = 0;

    /**
     * Views and drawables for one slot. A placeholder slot has only root set, so code that touches
     * icon, text or redPoint checks for null first.
     */
    private static final class Item {
        View root;
        ImageView icon;
        TextView text;
        View redPoint;
        Drawable normal;
        Drawable checked;
    }

    public NavigationMenu(Context context) {
        this(context, null);
    }

    public NavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mImageWidth = mImageHeight = UIUtils.dp2px(context, 24);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<String> listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnMenuInterceptListener(OnMenuInterceptListener listener) {
        mOnMenuInterceptListener = listener;
    }

    /** false 时点击不改变选中状态 */
    public void setCanChecked(boolean canChecked) {
        mCanChecked = canChecked;
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        // Icons that already exist are resized too, so this can be called before or after
        // createMenuItem.
        for (Item item : mItems) {
            if (item.icon != null) {
                item.icon.getLayoutParams().width = width;
                item.icon.getLayoutParams().height = height;
                item.icon.requestLayout();
            }
        }
    }

    /**
     * 创建菜单项。icons 与 selectedIcons 为主题属性（isAttr 为 true）或 drawable 资源；
     * 标题为空或图标为0的项只占位、不可点。
     */
    public void createMenuItem(String[] titles, int[] icons, int[] selectedIcons, boolean isAttr) {
        removeAllViews();
        mItems.clear();
        Context context = getContext();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            Item item = new Item();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(VERTICAL);
            root.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            addView(root, lp);
            item.root = root;
            // A shorter icon array is padded with 0, which turns the extra titles into
            // placeholders; for example, three titles with two icons leave the third slot empty.
            int icon = i < icons.length ? icons[i] : 0;
            int selected = i < selectedIcons.length ? selectedIcons[i] : 0;
            String title = titles[i];
            if (title == null || title.isEmpty() || icon == 0) {
                // INVISIBLE rather than GONE keeps the slot's weight, so the other slots keep
                // their width and position; the Item is still added so that indexes line up.
                root.setVisibility(INVISIBLE);
                mItems.add(item);
                continue;
            }
            item.normal = resolve(context, icon, isAttr);
            // With no selected icon the normal one is reused, so selection then shows only through
            // the text colour.
            item.checked = selected == 0 ? item.normal : resolve(context, selected, isAttr);

            FrameLayout iconFrame = new FrameLayout(context);
            item.icon = new ImageView(context);
            item.icon.setImageDrawable(item.normal);
            iconFrame.addView(item.icon, new FrameLayout.LayoutParams(mImageWidth, mImageHeight));
            item.redPoint = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            item.redPoint.setBackground(dot);
            int dotSize = UIUtils.dp2px(context, 8);
            FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END | Gravity.TOP);
            item.redPoint.setVisibility(GONE);
            iconFrame.addView(item.redPoint, dotLp);
            root.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            item.text = new TextView(context);
            item.text.setText(title);
            item.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            item.text.setTextColor(COLOR_NORMAL);
            item.text.setGravity(Gravity.CENTER);
            root.addView(item.text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            root.setOnClickListener(v -> onItemClicked(v, title, position));
            mItems.add(item);
        }
        // Rebuilding resets every slot to normal, so the stored index is applied again; with
        // mDisplayedItem 2, the third slot is highlighted once more.
        if (mDisplayedItem >= 0) {
            setDisplayedItem(mDisplayedItem);
        }
    }

    private static Drawable resolve(Context context, int res, boolean isAttr) {
        return isAttr ? UIUtils.getDrawableByAttr(context, res) : UIUtils.getDrawable(context, res);
    }

    private void onItemClicked(View view, String title, int position) {
        // An intercepting listener stops both the highlight change and the selection callback for
        // that tap.
        if (mOnMenuInterceptListener != null && mOnMenuInterceptListener.onIntercept(view, title, position)) {
            return;
        }
        if (mCanChecked) {
            // The highlight changes before the selection listener runs, so the listener already
            // sees the new state.
            setDisplayedItem(position);
        }
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(view, title, position);
        }
    }

    /** 选中第 index 项（-1 为都不选中），不回调监听 */
    public void setDisplayedItem(int index) {
        mDisplayedItem = index;
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            if (item.icon == null) {
                continue;
            }
            // When checking is off, no slot is highlighted, yet the index is still stored. An
            // index that points at a placeholder, such as 1 in {"A", "", "C"}, highlights nothing.
            boolean checked = mCanChecked && i == index;
            item.icon.setImageDrawable(checked ? item.checked : item.normal);
            item.text.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
            item.root.setSelected(checked);
        }
    }

    public void showRedPoint(int index) {
        setRedPoint(index, VISIBLE);
    }

    public void clearRedPoint(int index) {
        setRedPoint(index, GONE);
    }

    private void setRedPoint(int index, int visibility) {
        // Out-of-range indexes and placeholder slots are ignored.
        if (index >= 0 && index < mItems.size() && mItems.get(index).redPoint != null) {
            mItems.get(index).redPoint.setVisibility(visibility);
        }
    }
}
