/*
 * Holds a lazily created list of views and scrolls each one to the same (l, t) when linkage is
 * called. Linkage is the interface that LinkageAdapter implements.
 */
package com.cyvivio.app.widget.quote;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动助手
 */
public class LinkageHelper {

    /**
     * 联动的目标view
     */
    private List<View> mLinkageView;

    void linkage(int l, int t) {
        // Until a view is added the list stays null, so nothing scrolls.
        if (mLinkageView != null) {
            for (View view : mLinkageView) {
                view.scrollTo(l, t);
            }
        }
    }

    public void addLinkageView(View view) {
        if (mLinkageView == null) {
            mLinkageView = new ArrayList<>(4);
        }
        mLinkageView.add(view);
    }

    public interface Linkage {

        void linkage(int l, int t);

        int getMaxScrollX();

        void addPositiveLinkageView(View view);

        void addNegativeLinkageView(View view);

        void setItemWidth(int width);

        void setVisibleCount(int visibleCount);
    }
}
