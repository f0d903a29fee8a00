/*
 * Refreshes the news tabs inside the home page. request() walks the child fragments and calls
 * onRefresh on each one that is both a refresh listener and user-visible.
 */
package com.cyvivio.app.main.info.fragment;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The news tabs embedded in the default home page (arguments as HKInfoFragment.getInstance).
 * request() reloads the first page of the tab in view, when the home page is refreshed.
 */
public class HomeInfoFragment extends HKInfoFragment {

    public void request() {
        // getChildFragmentManager throws while the fragment is not attached, so a refresh that
        // arrives early or late does nothing.
        if (!isAdded()) {
            return;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // The user-visible hint picks the tab in view, so hidden tabs are not reloaded by a
            // home page refresh.
            if (fragment instanceof SwipeRefreshLayout.OnRefreshListener && fragment.getUserVisibleHint()) {
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            }
        }
    }
}
