/*
 * Horizontal scroll view that, on every scroll change, first lets its LinkageAdapter pass the new
 * offsets to the linked views and then notifies the optional OnScrollChangeListener2.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动并联动其他视图的 HorizontalScrollView（如表头与表体）。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    private final LinkageAdapter mLinkage = new LinkageAdapter(this);
    private OnScrollChangeListener2 mOnScrollChangeListener2;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkageHelper.Linkage getLinkage() {
        return mLinkage;
    }

    public void setOnScrollChangeListener2(OnScrollChangeListener2 listener) {
        mOnScrollChangeListener2 = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent class call comes first, so this view's own scroll state is updated before the
        // linked views follow it.
        super.onScrollChanged(l, t, oldl, oldt);
        mLinkage.linkage(l, t);
        if (mOnScrollChangeListener2 != null) {
            mOnScrollChangeListener2.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
