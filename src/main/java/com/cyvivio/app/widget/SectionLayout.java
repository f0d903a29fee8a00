/*
 * Base class for a collapsible section. It has a header row (colour bar, icon, title, more text
 * and mark), a divider, a content column that starts hidden, and a bottom divider that also starts
 * hidden. The constructor builds these views in init and then calls afterInitialization so the
 * subclass can restyle them. A header tap asks shutdownExpandingListener and, if allowed, toggles
 * the content through performExpandClick. Subclasses fill the content with addContentChildView and
 * report picks through mOnItemSelectedListener, typed by T.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

/**
 * 栏目：标题栏（色条、图标、标题、“更多”、展开标记）+ 分隔线 + 内容区 + 底部分隔线。
 * 点标题栏展开或收起内容区（shutdownExpandingListener 返回 true 时不响应）。
 * 内容区第一个子 View 是顶部分隔线，getContentChild 等方法的序号不含它。
 */
public abstract class SectionLayout<T> extends LinearLayout {

    /** 栏目描述：类型、标题、副标题（“更多”） */
    public static class Section {
        /**
         * type is fixed at construction. title and subTitle are read only once, by setSection, so
         * changing them later does not update the views.
         */
        private final int type;
        public String title;
        public String subTitle;

        public Section(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public interface OnExpandClickListener {
        void onExpandClick(View view, boolean expanded);
    }

    protected LinearLayout mSectionLayout;
    protected View mSectionDivideView;
    protected ImageView mIconView;
    protected TextView mTitleView;
    protected TextView mMoreView;
    protected TextView mMarkView;
    protected View mDivideView;
    protected LinearLayout mContentView;
    protected View mBottomDivideView;
    private View mTopDivideView;

    protected OnItemSelectedListener<T> mOnItemSelectedListener;
    private OnExpandClickListener mOnExpandClickListener;
    /**
     * Starts false to match the content column being GONE; performExpandClick keeps the two in
     * step.
     */
    private boolean mExpanded = false;

    public SectionLayout(Context context) {
        this(context, null);
    }

    public SectionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        init(context);
        // afterInitialization runs inside the superclass constructor, so a subclass's own field
        // initializers have not run yet when it is called; it may rely only on the views built by
        // init.
        afterInitialization();
    }

    private void init(Context context) {
        int dp1 = UIUtils.dp2px(context, 1);
        mSectionLayout = new LinearLayout(context);
        mSectionLayout.setOrientation(HORIZONTAL);
        mSectionLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Every size here is a multiple of dp1, the value UIUtils.dp2px gives for 1; for example,
        // the header is 40 times dp1 high, with 12 times dp1 as side padding.
        mSectionLayout.setPadding(dp1 * 12, 0, dp1 * 12, 0);
        addView(mSectionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp1 * 40));

        mSectionDivideView = new View(context);
        mSectionDivideView.setBackgroundColor(Color.parseColor("#2F78E3"));
        LayoutParams barLp = new LayoutParams(dp1 * 3, dp1 * 14);
        barLp.rightMargin = dp1 * 6;
        mSectionLayout.addView(mSectionDivideView, barLp);

        mIconView = new ImageView(context);
        LayoutParams iconLp = new LayoutParams(dp1 * 16, dp1 * 16);
        iconLp.rightMargin = dp1 * 6;
        mSectionLayout.addView(mIconView, iconLp);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mSectionLayout.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mMoreView = new TextView(context);
        mMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMoreView.setTextColor(Color.parseColor("#999999"));
        mSectionLayout.addView(mMoreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMarkView = new TextView(context);
        mMarkView.setText("›");
        mMarkView.setTextColor(Color.parseColor("#999999"));
        mMarkView.setPadding(dp1 * 4, 0, 0, 0);
        mSectionLayout.addView(mMarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDivideView = new View(context);
        mDivideView.setBackgroundColor(Color.parseColor("#1F888888"));
        addView(mDivideView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mContentView = new LinearLayout(context);
        mContentView.setOrientation(VERTICAL);
        mContentView.setVisibility(GONE);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added before any content, so it always stays at child 0, even when hidden.
        mTopDivideView = new View(context);
        mTopDivideView.setBackgroundColor(Color.parseColor("#1F888888"));
        mContentView.addView(mTopDivideView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        mBottomDivideView = new View(context);
        mBottomDivideView.setBackgroundColor(Color.parseColor("#1F888888"));
        mBottomDivideView.setVisibility(GONE);
        addView(mBottomDivideView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        // The check runs on every tap, so a subclass can switch expanding on and off at any time.
        mSectionLayout.setOnClickListener(v -> {
            if (!shutdownExpandingListener()) {
                performExpandClick();
            }
        });
    }

    /** 初始化完成后由子类调整外观 */
    protected abstract void afterInitialization();

    /** true 表示标题栏点击不再展开或收起 */
    protected abstract boolean shutdownExpandingListener();

    /**
     * The section is also stored as the view's tag; null clears both texts and the tag.
     */
    public void setSection(Section section) {
        setTag(section);
        mTitleView.setText(section == null ? null : section.title);
        mMoreView.setText(section == null ? null : section.subTitle);
    }

    /**
     * Giving the more text its own listener makes it clickable, so taps on it go to that listener
     * instead of toggling the section.
     */
    public void setOnMoreClickListener(View.OnClickListener listener) {
        mMoreView.setOnClickListener(listener);
    }

    public void setOnExpandClickListener(OnExpandClickListener listener) {
        mOnExpandClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        mOnItemSelectedListener = listener;
    }

    /** 切换展开状态，如同点了标题栏 */
    public void performExpandClick() {
        // Toggles without consulting shutdownExpandingListener, so code can expand a section whose
        // header taps are disabled; the expand listener receives the new state.
        mExpanded = !mExpanded;
        mContentView.setVisibility(mExpanded ? VISIBLE : GONE);
        if (mOnExpandClickListener != null) {
            mOnExpandClickListener.onExpandClick(this, mExpanded);
        }
    }

    /** 隐藏内容区顶部的分隔线 */
    public void hideFirstContentChild() {
        // The divider stays a child, so content indexes do not shift.
        mTopDivideView.setVisibility(GONE);
    }

    public void showBottomDivideView() {
        mBottomDivideView.setVisibility(VISIBLE);
    }

    public void hideBottomDivideView() {
        mBottomDivideView.setVisibility(GONE);
    }

    public void addContentChildView(View child) {
        mContentView.addView(child);
    }

    public void addContentChildView(View child, ViewGroup.LayoutParams params) {
        mContentView.addView(child, params);
    }

    /** 第 index 个内容 View，不存在时为 null */
    public View getContentChild(int index) {
        // After three views are added, the column has four children. Index 2 maps to child 3,
        // while index 3 maps to child 4, which is out of range, so the result is null.
        int i = index + 1;
        return index >= 0 && i < mContentView.getChildCount() ? mContentView.getChildAt(i) : null;
    }

    public int getContentChildCount() {
        return mContentView.getChildCount() - 1;
    }

    public void removeContentChild(int index) {
        // Index 0 removes child 1, so the divider at child 0 can never be removed here.
        if (index >= 0 && index + 1 < mContentView.getChildCount()) {
            mContentView.removeViewAt(index + 1);
        }
    }
}
