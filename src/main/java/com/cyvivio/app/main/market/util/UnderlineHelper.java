/*
 * Tracks a checked flag per title in an array parallel to the non-null views it was given, and
 * restyles a view through apply whenever its flag or the shared style settings change. In single
 * mode setCurrentItem delegates to setCurrentItemDefault, which rewrites every flag; in
 * multi-check mode it toggles one flag. mCurrentItem records the last position passed in, whether
 * that title ended checked or toggled off, while getSelectedPosition reads the flags themselves.
 * Selected items are the tags of checked views, filtered by class.
 */
package com.cyvivio.app.main.market.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.widget.UnderlineTextView;
import com.velvono.common.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of tab titles of which one (or, in multi-check mode, several) is checked: the checked
 * title shows its underline, its checked colour and size. A tap on a title tells the listener
 * the title's position (as both item and position); with auto-check on, the tap also checks it.
 */
public class UnderlineHelper {

    private final List<TextView> mViews;
    private final boolean isAutoCheck;
    private boolean isSupportedMultiCheck;
    /**
     * Indexed like mViews and sized once at construction.
     */
    private final boolean[] mChecked;
    private int mCurrentItem = -1;
    /**
     * Integer.MAX_VALUE means no colour has been set yet, so apply leaves the view's own colour.
     */
    private int mNormalColor = Integer.MAX_VALUE;
    private int mCheckedColor = Integer.MAX_VALUE;
    /**
     * -1 means keep the view's own size, because apply only sets sizes above 0.
     */
    private int mNormalSizeDp = -1;
    private int mCheckedSizeDp = -1;
    private OnItemSelectedListener<Integer> mListener;

    public UnderlineHelper(TextView[] views) {
        this(views == null ? null : Arrays.asList(views));
    }

    public UnderlineHelper(List<? extends TextView> views) {
        this(views, false, false);
    }

    /**
     * @param autoCheck        a tap checks the tapped title before the listener is told
     * @param multiCheck       several titles can be checked; a tap toggles one
     */
    public UnderlineHelper(List<? extends TextView> views, boolean autoCheck, boolean multiCheck) {
        mViews = new ArrayList<>();
        if (views != null) {
            for (TextView view : views) {
                // Null views are dropped, so positions count only the non-null views: for views
                // {a, null, b}, b is position 1.
                if (view != null) mViews.add(view);
            }
        }
        isAutoCheck = autoCheck;
        isSupportedMultiCheck = multiCheck;
        mChecked = new boolean[mViews.size()];
        for (int i = 0; i < mViews.size(); i++) {
            final int position = i;
            TextView view = mViews.get(i);
            // The position is captured per view, so the listener gets positions in the filtered
            // list.
            view.setOnClickListener(v -> onClicked(v, position));
            // Every title starts unchecked and in the normal style.
            apply(view, false);
        }
    }

    private void onClicked(View view, int position) {
        if (isAutoCheck) {
            // The check happens before the listener runs, so the listener already sees the new
            // state; in multi-check mode the tap toggles.
            setCurrentItem(position);
        }
        if (mListener != null) {
            mListener.onItemSelected(view, position, position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<Integer> listener) {
        mListener = listener;
    }

    public int size() {
        return mViews.size();
    }

    public UnderlineTextView get(int position) {
        if (position < 0 || position >= mViews.size()) {
            return null;
        }
        TextView view = mViews.get(position);
        // A plain TextView gives null here even for a valid position.
        return view instanceof UnderlineTextView ? (UnderlineTextView) view : null;
    }

    /**
     * Checks the title at position; in multi-check mode toggles it. Out of range: nothing.
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mViews.size()) {
            return;
        }
        if (isSupportedMultiCheck) {
            mChecked[position] = !mChecked[position];
            apply(mViews.get(position), mChecked[position]);
            // Recorded even when the toggle unchecks the title.
            mCurrentItem = position;
        } else {
            setCurrentItemDefault(position);
        }
    }

    /**
     * Checks only the title at position, whatever the mode.
     */
    public void setCurrentItemDefault(int position) {
        for (int i = 0; i < mViews.size(); i++) {
            // An out-of-range position such as -1 unchecks every title and sets the current item
            // to -1.
            mChecked[i] = i == position;
            apply(mViews.get(i), mChecked[i]);
        }
        mCurrentItem = position >= 0 && position < mViews.size() ? position : -1;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public int getCurrentItemDefault() {
        return mCurrentItem;
    }

    /**
     * The first checked position, -1 when none.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < mChecked.length; i++) {
            if (mChecked[i]) return i;
        }
        return -1;
    }

    public void setSupportedMultiCheck(boolean multiCheck) {
        // Flags already set stay set, so switching back to single mode keeps several titles
        // checked until the next setCurrentItem.
        isSupportedMultiCheck = multiCheck;
    }

    /**
     * The tags of the checked titles that are of the given class.
     */
    public <T> List<T> getSelectedItems(Class<T> clazz) {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < mViews.size(); i++) {
            Object tag = mViews.get(i).getTag();
            // Checked titles whose tag is null or of another class are skipped.
            if (mChecked[i] && clazz.isInstance(tag)) {
                items.add(clazz.cast(tag));
            }
        }
        return items;
    }

    public <T> T getSelectedItem(Class<T> clazz) {
        List<T> items = getSelectedItems(clazz);
        return items.isEmpty() ? null : items.get(0);
    }

    public void setTitles(String[] titles) {
        // Only as many titles as both the array and the views allow are set, and any extra views
        // keep their text.
        for (int i = 0; i < mViews.size() && i < titles.length; i++) {
            mViews.get(i).setText(titles[i]);
        }
    }

    public void setTextColor(int checkedColor, int normalColor) {
        mCheckedColor = checkedColor;
        mNormalColor = normalColor;
        // Restyles every title with its current flag.
        refresh();
    }

    /**
     * @param underlineColor the underline's colour
     */
    public void setTextColor(int checkedColor, int normalColor, int underlineColor) {
        for (TextView view : mViews) {
            if (view instanceof UnderlineTextView) {
                ((UnderlineTextView) view).setUnderlineColor(underlineColor);
            }
        }
        setTextColor(checkedColor, normalColor);
    }

    /**
     * Text sizes in dp; a negative size keeps the view's own.
     */
    public void setTextSizeDp(int normalSize, int checkedSize) {
        mNormalSizeDp = normalSize;
        mCheckedSizeDp = checkedSize;
        refresh();
    }

    /**
     * A gradient underline from start to end colour.
     */
    public void setShader(int startColor, int endColor) {
        for (TextView view : mViews) {
            if (view instanceof UnderlineTextView) {
                ((UnderlineTextView) view).setShader(startColor, endColor);
            }
        }
    }

    private void refresh() {
        for (int i = 0; i < mViews.size(); i++) {
            apply(mViews.get(i), mChecked[i]);
        }
    }

    private void apply(TextView view, boolean checked) {
        if (view instanceof UnderlineTextView) {
            UnderlineTextView utv = (UnderlineTextView) view;
            // Only the normal colour is tested, because setTextColor always sets both colours
            // together; the checked state shows through the underline.
            if (mNormalColor != Integer.MAX_VALUE) {
                utv.setTextColorList(mNormalColor, mCheckedColor);
            }
            utv.setUnderlineVisible(checked);
        } else {
            // A plain TextView shows the state through setSelected and a direct text colour.
            view.setSelected(checked);
            int color = checked ? mCheckedColor : mNormalColor;
            if (color != Integer.MAX_VALUE) view.setTextColor(color);
        }
        int size = checked ? mCheckedSizeDp : mNormalSizeDp;
        // A zero or negative size keeps the current one; a size of 14 becomes 14 dp, scaled by the
        // screen density.
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }
}
