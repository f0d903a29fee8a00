/*
 * Hosts four tabs of A-share information for one stock in a pager: a funds page, then news,
 * announcement and research lists. The stock arrives in the arguments set by createFragment, and
 * initData turns it into a symbol string that every page receives. Each list page also gets the
 * paths it uses for its list request and its detail request. The selected tab shows a custom label
 * inflated from an underline layout, and that label is cleared when the tab is deselected.
 */
package com.cyvivio.app.main.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.info.adapter.NewsViewPagerAdapter;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.widget.AutoFitViewPager;
import com.cyvivio.common.AppUtil;
import com.google.android.material.tabs.TabLayout;

public class AStockInfoFragment extends BaseFragment {

    private TabLayout tabLayout;
    private AutoFitViewPager vp;
    private int[] titles;
    private String symbols;
    private View layout;
    private View line;
    private BaseStock stock;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_a_stock_info;
    }

    @Override
    protected void initLayout(View view) {
        vp = view.findViewById(R.id.vp);
        tabLayout = view.findViewById(R.id.tl_top);
        line = view.findViewById(R.id.line);
        layout = view.findViewById(R.id.layout);
        // On each intercepted touch the pager sends three local broadcasts, naming the pager,
        // scroll view and swipe refresh, then returns false.
        vp.setTouchEventInterceptor(event -> {
            AppUtil.sendLocalBroadcast(getContext(), "Allow ViewPager Intercept");
            AppUtil.sendLocalBroadcast(getContext(), "Allow ScrollView Intercept");
            AppUtil.sendLocalBroadcast(getContext(), "Allow SwipeRefresh Intercept");
            return false;
        });
    }

    private void setTitles() {
        // Indexes line up with the fragments array in setViewPager; index 0 is the funds tab, and
        // its title is not passed to any list page.
        titles = new int[]{
                R.string.info_tab_a_fund, R.string.info_tab_a_news, R.string.info_tab_a_announcement,
                R.string.info_tab_a_research
        };
    }

    @Override
    protected void initData() {
        // Order matters: symbols must be set before the pages are built, and titles must exist
        // before getFragment reads them.
        getIntentData();
        setTitles();
        setViewPager();
    }

    /**
     * 设置fragment
     */
    private void setViewPager() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCustomTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clears the label so that only the selected tab carries the inflated custom view.
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The tabs follow the adapter assigned below, and the first tab is given its custom label
        // directly once the adapter is in place.
        tabLayout.setupWithViewPager(vp);
        Fragment[] fragments = new Fragment[4];
        FundsFragment fundsFragment = new FundsFragment();
        Bundle bundle = new Bundle();
        // The funds page reads the symbol under the list fragment's key.
        bundle.putString(AStockInfoListFragment.SYMBOLS_KEY, symbols);
        fundsFragment.setArguments(bundle);
        fragments[0] = fundsFragment;
        fragments[1] = getFragment(titles[1], "/info/query_news_list", "/info/query_news_info");
        fragments[2] = getFragment(titles[2], "/info/query_notices_list", "/info/query_notice_info");
        fragments[3] = getFragment(titles[3], "/info/query_reports_list", "/info/query_report_info");
        vp.setAdapter(new NewsViewPagerAdapter(getChildFragmentManager(), getContext(), fragments, titles));
        vp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // A limit of 4 keeps all four pages alive, so switching tabs does not recreate them.
        vp.setOffscreenPageLimit(4);
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            // Cleared before a new label is set, the same way onTabUnselected clears it.
            tab.setCustomView(null);
            setCustomTab(tab);
        }
    }

    /**
     * 点击时下划线
     *
     * @param tab
     */
    private void setCustomTab(TabLayout.Tab tab) {
        // Copies the tab's current text into a 14sp label taken from the inflated layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_underline, null);
        TextView textView = view.findViewById(R.id.tv_custom_tab);
        textView.setTextSize(14);
        textView.setText(tab.getText());
        tab.setCustomView(textView);
    }

    private BaseFragment getFragment(int title, String listString, String contentString) {
        return AStockInfoListFragment.createFragment(symbols, title, listString,
                contentString);
    }

    /**
     * With arguments present, symbols becomes code + "." + the market string for marketId, or ""
     * when no stock was stored; without arguments, symbols stays null.
     */
    private void getIntentData() {
        Bundle intent = getArguments();
        if (intent != null) {
            stock = intent.getParcelable("object");
            if (stock != null) {
                symbols = stock.code + "." + Stocks.getMarkString
                        (stock.marketId);
            } else {
                symbols = "";
            }
        }
    }

    /**
     * Stores the stock under "object", the key that getIntentData reads back.
     */
    public static AStockInfoFragment createFragment(BaseStock stock) {
        AStockInfoFragment fragment = new AStockInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", stock);
        fragment.setArguments(bundle);
        return fragment;
    }

}
