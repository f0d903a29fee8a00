/*
 * Keeps fragments and their container views under string tags in two maps, so that one entry can
 * be shown while all others are hidden. show first hides every registered entry, which calls
 * onFragmentHidden and sets the view to GONE. It then makes the tagged container visible and calls
 * onFragmentShown. Null or empty tags are ignored, and adding an existing tag replaces its
 * fragment and container.
 */
package com.cyvivio.app.main.market.fragment;

import android.text.TextUtils;
import android.view.View;

import com.cyvivio.app.base.BaseFragment;

import java.util.HashMap;

/**
 * description：切换Fragment的管理器
 */
public class FragmentManagerHelper {

    /**
     * Both maps use the same tags: add and remove always change them together.
     */
    private final HashMap<String, BaseFragment> mFragments;
    private final HashMap<String, View> mContainerMap;

    public FragmentManagerHelper(){
        mFragments = new HashMap<>();
        mContainerMap = new HashMap<>();
    }

    /**
     * 添加Fragment
     *
     * @param tag         tag
     * @param viewGroup   Fragment容器
     * @param baseFragment Fragment
     */
    public void add(String tag, View viewGroup, BaseFragment baseFragment) {
        if (!TextUtils.isEmpty(tag)) {
            mFragments.put(tag, baseFragment);
            mContainerMap.put(tag, viewGroup);
        }
    }

    /**
     * 删除Fragment
     *
     * @param tag tag
     */
    public void remove(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            mFragments.remove(tag);
            mContainerMap.remove(tag);
        }
    }

    /**
     * 清空管理器
     */
    public void clear() {
        mFragments.clear();
        mContainerMap.clear();
    }

    /**
     * 获取某一BaseFragment
     *
     * @param tag tag
     * @return BaseFragment
     */
    public BaseFragment get(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return mFragments.get(tag);
        }
        return null;
    }

    /**
     * 获取某一Fragment的容器
     *
     * @param tag tag
     * @return Fragment的容器
     */
    public View getContainerView(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return mContainerMap.get(tag);
        }
        return null;
    }

    /**
     * 显示某一BaseFragment
     *
     * @param tag tag
     */
    public void show(String tag){
        // The target entry is hidden too, so it gets onFragmentHidden before onFragmentShown. An
        // unknown tag leaves everything hidden.
        hideAll();
        BaseFragment baseFragment = get(tag);
        View viewGroup = getContainerView(tag);
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        if (baseFragment != null) {
            baseFragment.onFragmentShown();
        }
    }

    /**
     * Walks the fragment tags and looks up each container under the same tag; null entries are
     * skipped.
     */
    private void hideAll() {
        for (String tag : mFragments.keySet()) {
            BaseFragment baseFragment = mFragments.get(tag);

            View viewGroup = mContainerMap.get(tag);

            if (baseFragment != null) {
                baseFragment.onFragmentHidden();
            }

            if (viewGroup != null) {
                viewGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏某一Fragment
     *
     * @param tag tag
     */
    public void hide(String tag) {
        // Only the tagged entry changes; other fragments and their visibility stay as they are.
        BaseFragment baseFragment = get(tag);
        View viewGroup = getContainerView(tag);

        if (baseFragment != null) {
            baseFragment.onFragmentHidden();
        }
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
    }
}
