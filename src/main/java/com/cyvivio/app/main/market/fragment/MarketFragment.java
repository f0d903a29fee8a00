/*
 * Hosts the market tabs in a ViewPager and makes sure exactly the selected child fragment is told
 * it is shown while all others are told they are hidden. The pages and their titles come from
 * AppManager and are built in a short delayed post after initData, and built again on hide if that
 * post was cancelled. The search button and activity results are routed to the page that is
 * currently selected. Visibility from the parent is passed down through showFragment; an index of
 * -1 hides every page.
 */
package com.cyvivio.app.main.market.fragment;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.adapter.MarketAdapter;
import com.cyvivio.app.main.market.widget.MarketTitleHandler;
import com.cyvivio.app.main.optional.presenter.OptionalContract;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.util.AppManager;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends BaseFragment {

    private ViewPager mViewPager;
    private MarketTitleHandler mTitleHandler;
    private List<BaseFragment> mFragments;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initLayout(View root) {
        mViewPager = root.findViewById(R.id.market_view_pager_id);
        mTitleHandler = new MarketTitleHandler(root, 0);
        mTitleHandler.setViewPager(mViewPager);
    }

    @Override
    protected void initData() {
        mTitleHandler.setOnSearchClickListener((v)->{
            int groupId = getGroupId();
            // A positive group id from the current page opens search in optional-group mode;
            // otherwise plain search opens.
            if (groupId > 0)
                SearchActivity.startFromOptional(mActivity, groupId);
            else
                SearchActivity.start(mActivity);
        });

        // The pages are built in a post delayed by 10 ms instead of during initData.
        getHandler().postDelayed(()-> initFragments(), 10);
    }

    private void initFragments() {
        // Pages and tab titles are copied into new lists, and the ViewPager index matches the
        // position in both.
        List<BaseFragment> fragmentList = new ArrayList<>(AppManager.INSTANCE.getMarketPageFragments());
        mFragments = fragmentList;

        List<String> titles = new ArrayList<>(AppManager.INSTANCE.getMarketPageTabs());

        String[] titleArray = titles.toArray(new String[titles.size()]);
        mTitleHandler.resetTitles(titleArray);
        // Using the page count as the offscreen limit keeps every page alive, so hidden pages keep
        // their state.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showFragment(position);
            }
        });

        //添加Adapter
        MarketAdapter adapter = new MarketAdapter(getChildFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
    }

    private void showFragment(int index) {
        try {
            // A negative index shows nothing, so the loop below hides every page.
            if (index >= 0) {
                mTitleHandler.setCurrentItem(index);
                BaseFragment fragment = mFragments.get(index);
                fragment.onFragmentShown();
            }

            int i = 0;
            for (BaseFragment fragment : mFragments) {
                if (fragment != null && index != i) {
                    fragment.onFragmentHidden();
                }
                ++i;
            }

            // scrollTo also receives -1 when all pages are hidden; any exception in this method,
            // for example before mFragments is built, is only printed.
            mTitleHandler.scrollTo(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onFragmentShown(boolean isUserVisible) {
        if (isUserVisible) {
            // Falls back to the first page when the pager is not yet set up.
            int index = mViewPager == null ? 0 : mViewPager.getCurrentItem();
            showFragment(index);
        } else {
            // When not yet user-visible, the check is retried every 500 ms, using isInitDone() as
            // the flag, until init completes.
            post(()->onFragmentShown(isInitDone()), 500);
        }

        LogUtils.DEBUG.i(getClass().getSimpleName(), "onFragmentShown() ");
    }

    @Override
    protected void onFragmentHidden(boolean isUserVisible) {
        showFragment(-1);
        // Clearing the handler also cancels the pending retry above and any pending page build, so
        // the pages are scheduled again below if they were never created.
        getHandler().removeCallbacksAndMessages(null);
        if (mFragments == null && mTitleHandler != null)
            getHandler().postDelayed(()-> initFragments(), 10);

        LogUtils.DEBUG.i(getClass().getSimpleName(), "onFragmentHidden()");
    }

    public boolean isHKMarketFragmentPager() {
        // Returns true when the fragment is not ready, or when the first or second tab is
        // selected.
        return !isInitDone || !isAdded() ||
                mViewPager == null || mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            int position = mViewPager.getCurrentItem();
            BaseFragment fragment = mFragments.get(position);
            // The current page receives the result before this fragment's own handling.
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getGroupId() {
        try {
            int position = mViewPager.getCurrentItem();
            BaseFragment fragment = mFragments.get(position);
            if (fragment instanceof OptionalContract.IGetGroupIdCallback)
                return ((OptionalContract.IGetGroupIdCallback) fragment).getGroupId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 means no group, and is also returned when the current page cannot be read.
        return 0;
    }
}
