/*
 * Base activity that supplies a shared title-bar layout and places a subclass's content layout in
 * the area below it. initView wires the back, search, question and right-text buttons to
 * overridable handlers. It then sets the title, inflates the content and hands it to
 * initContentView, while initData forwards to initContentData. A title found in the start extras
 * by readBundle wins over getDefaultAppTitle.
 */
package com.cyvivio.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.cyvivio.R;
import com.cyvivio.app.main.search.activity.SearchActivity;

/**
 * 带标题栏的页面：标题栏（返回、标题、搜索、问号、右侧文字）在上，
 * 子类的内容布局 getContentLayoutResource 加载到下方的内容区。
 */
public abstract class AppBaseActivity extends BaseActivity {
    private ViewGroup mChildContentView;
    /** 返回按钮 */
    protected TextView mBackView;
    /** 标题 */
    protected TextView mTitleView;
    /** 右侧文字按钮 */
    protected TextView mRightTextView;
    /** 启动时 "title" 附带的标题 */
    private String mStartTitle;

    /**
     * Final, so subclasses cannot swap out the title-bar shell; they provide only the content
     * layout.
     */
    @Override
    protected final int getLayoutResource() {
        return R.layout.activity_app_base;
    }

    @Override
    protected void readBundle(Bundle extras) {
        if (extras != null) {
            mStartTitle = extras.getString("title");
        }
    }

    @Override
    protected void initView() {
        mChildContentView = findViewById(R.id.app_base_content_layout_id);
        mBackView = findViewById(R.id.btn_back);
        mRightTextView = findViewById(R.id.right_text_id);
        mTitleView = findViewById(R.id.title_id);
        findViewById(R.id.back_icon_layout_id).setOnClickListener(v -> onBackClicked());
        findViewById(R.id.btn_search).setOnClickListener(v -> onSearchClicked());
        findViewById(R.id.btn_question).setOnClickListener(v -> onQuestionClicked());
        mRightTextView.setOnClickListener(v -> onRightTextClicked());
        // Uses the title extra when readBundle found one, else getDefaultAppTitle, which is the
        // app name unless overridden.
        setTitle(mStartTitle != null ? mStartTitle : getDefaultAppTitle());
        int layout = getContentLayoutResource();
        View content = null;
        // A layout id of 0 means nothing is inflated and initContentView receives null.
        if (layout != 0) {
            // Inflated with the container as parent so its layout params apply, but attached by
            // addView rather than by the inflater.
            content = LayoutInflater.from(this).inflate(layout, mChildContentView, false);
            mChildContentView.addView(content);
        }
        initContentView(content);
    }

    @Override
    protected void initData() {
        initContentData();
    }

    /** 内容区布局 */
    protected abstract int getContentLayoutResource();

    /** 初始化内容区，view 为加载出的内容布局 */
    protected abstract void initContentView(View view);

    /** 初始化内容数据 */
    protected abstract void initContentData();

    /** 标题栏的初始标题，默认为应用名 */
    protected String getDefaultAppTitle() {
        return getString(R.string.app_name);
    }

    /** 内容区容器 */
    public ViewGroup getChildContentView() {
        return mChildContentView;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // mTitleView is null until initView has run, so earlier calls only set the activity title.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        setTitle(getString(titleId));
    }

    public void setTitle(String title) {
        // The cast routes the call to the CharSequence overload; without it this method would call
        // itself forever.
        setTitle((CharSequence) title);
    }

    protected void showSearchButton() {
        findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
    }

    protected void showQuestionButton() {
        findViewById(R.id.btn_question).setVisibility(View.VISIBLE);
    }

    /** 返回按钮：默认关闭页面 */
    protected void onBackClicked() {
        finish();
    }

    /** 搜索按钮：默认打开搜索页 */
    protected void onSearchClicked() {
        SearchActivity.start(this);
    }

    protected void onQuestionClicked() {
    }

    protected void onRightTextClicked() {
    }
}
