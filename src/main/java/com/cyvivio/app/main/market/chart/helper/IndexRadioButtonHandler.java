/*
 * Keeps radio buttons paired by position with mark views and makes them act as one single-choice
 * group, where only the checked button's mark is visible. Callers add pairs with add, then call
 * initIndexButtonListener once to wire clicks, tag each button with its position and hide all
 * marks. After that, selection can be set by index or by id, read back as the checked button's id,
 * or a button's parent can be shown or hidden. Clicks are throttled through a DelayInterval: a
 * click inside the interval is undone unless that button was already the marked one.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.view.View;
import android.widget.RadioButton;

import com.cyvivio.app.widget.CustomBgTextView;
import com.velvono.util.DelayInterval;

import java.util.ArrayList;
import java.util.List;

public class IndexRadioButtonHandler {

    /**
     * A click changes the selection only when beyond() returns true; otherwise the click is rolled
     * back in the else branch of the listener.
     */
    private final DelayInterval mInterval = new DelayInterval();

    /**
     * The two lists are parallel: the button at position i owns the mark at position i, and add
     * keeps their lengths equal.
     */
    private final List<RadioButton> mIndexButtonList = new ArrayList<>();
    private final List<CustomBgTextView> mIndexButtonMarkList = new ArrayList<>();

    public void add(RadioButton radioButton, CustomBgTextView customBgTextView) {
        mIndexButtonList.add(radioButton);
        mIndexButtonMarkList.add(customBgTextView);
    }

    public void initIndexButtonListener(View.OnClickListener listener) {

        View.OnClickListener mIndexButtonListener = v -> {

            if (mInterval.beyond()) {

                int count = mIndexButtonList.size();
                for (int i = 0; i < count; i++) {

                    RadioButton radioButton = mIndexButtonList.get(i);

                    // Matching is by view id, so each button needs a distinct id; two buttons
                    // sharing an id would both end up checked.
                    if (radioButton.getId() == v.getId()) {
                        radioButton.setChecked(true);
                        mIndexButtonMarkList.get(i).setVisibility(View.VISIBLE);
                    } else {
                        radioButton.setChecked(false);
                        mIndexButtonMarkList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
                // The outer listener runs only after every button and mark has been updated, so it
                // sees the new selection.
                if (listener != null) {
                    listener.onClick(v);
                }
            } else {
                // A RadioButton checks itself before its click listener runs, so a throttled click
                // is undone here unless the mark at the button's tag position is already visible.
                // For example, tapping an unselected button too soon leaves its mark hidden, and
                // the button is unchecked again. A failed cast or a missing tag is printed and
                // ignored.
                try {
                    RadioButton radioButton = (RadioButton) v;
                    int tag = (int) radioButton.getTag();
                    if (mIndexButtonMarkList.get(tag).getVisibility() != View.VISIBLE) {
                        radioButton.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };

        // The tag is the button's position, which lets the throttled path find its mark without
        // searching.
        int index = 0;
        for (RadioButton radioButton : mIndexButtonList) {

            radioButton.setOnClickListener(mIndexButtonListener);
            radioButton.setTag(index++);
        }

        // All marks start hidden, but the buttons' checked state is not reset here.
        for (CustomBgTextView mark : mIndexButtonMarkList) {

            mark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the id of the first checked button in list order, or -1 when none is checked or the
     * list is empty.
     */
    public int getCheckedIndexId() {
        for (RadioButton radioButton : mIndexButtonList) {
            if (radioButton.isChecked()) {
                return radioButton.getId();
            }
        }
        return -1;
    }


    public void setCheckedByIndex(int index) {

        // Uses the shorter list length so mismatched lists cannot overflow. An index of count or
        // more changes nothing. A negative index unchecks every button and hides every mark; with
        // three buttons, -1 clears all three.
        int count = Math.min(mIndexButtonList.size(), mIndexButtonMarkList.size());
        if (index < count) {

            for (int i = 0; i < count; i++) {
                mIndexButtonList.get(i).setChecked(i == index);
                mIndexButtonMarkList.get(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private int findIndexByView(View view) {
        int index = -1;
        for (RadioButton radioButton : mIndexButtonList) {
            index++;
            if (radioButton == view) {
                break;
            }
        }
        return index;
    }

    /**
     * An id that matches no button unchecks every button and hides every mark.
     */
    public void setCheckedById(int id) {
        int count = Math.min(mIndexButtonList.size(), mIndexButtonMarkList.size());

        for (int i = 0; i < count; i++) {
            RadioButton radioButton = mIndexButtonList.get(i);
            CustomBgTextView mark = mIndexButtonMarkList.get(i);
            radioButton.setChecked(radioButton.getId() == id);
            mark.setVisibility(radioButton.getId() == id ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /**
     * Shows or hides the button's parent view, not the button. GONE removes the parent from the
     * layout, so it takes no space. Only the first button with a matching id is handled, and a
     * parent that is not a View is left alone.
     */
    public void changeRadioButtonState(int id, boolean enable) {
        int count = mIndexButtonList.size();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = mIndexButtonList.get(i);
            if (id == radioButton.getId()) {
                if (radioButton.getParent() instanceof View) {
                    ((View) radioButton.getParent()).setVisibility(enable ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }
}
