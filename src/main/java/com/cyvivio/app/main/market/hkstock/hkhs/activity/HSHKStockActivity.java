/*
 * Hosts a ViewPager whose first page is the fund-flow fragment, followed by two list pages for the
 * HK-side markets. Two more list pages for the mainland-side markets follow only when
 * Constant.needShownHSMarketUI() is true. Each list page receives a Bundle holding its title, its
 * index and a SimpleStock. The starting page comes from the "arg" extra written by start, and it
 * is handed to HSHKTitleHandler, which is bound to the pager. A page change updates the title
 * handler and tells that page's fragment it is shown. Touch-interception requests are passed on to
 * the pager's helper.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.adapter.MarketAdapter;
import com.cyvivio.app.main.market.hkstock.hkhs.fragment.HSHKFundFlowFragment;
import com.cyvivio.app.main.market.hkstock.hkhs.fragment.HSHKPagerFragment;
import com.cyvivio.app.main.market.hkstock.hkhs.widget.HSHKTitleHandler;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.util.Intercept;
import com.cyvivio.app.main.market.widget.NewViewPager;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.common.Constant;

import java.util.ArrayList;
import java.util.List;

public class HSHKStockActivity extends AppBaseActivity implements Intercept {

    /**
     * Initial capacity 5 matches the most pages this activity adds: one fund-flow page plus four
     * list pages.
     */
    private List<BaseFragment> mFragments = new ArrayList<>(5);
    private HSHKTitleHandler mTitleHandler;
    private NewViewPager mViewPager;

    public static void start(Context context) {
        start(context, 0);
    }

    /**
     * The index is stored under "arg" and read back in initContentView as the first page;
     * start(context) opens page 0.
     */
    public static void start(Context context, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg", index);
        start(context, true, bundle, HSHKStockActivity.class);
    }

    @Override
    protected void initContentView(View root) {
        showSearchButton();

        mViewPager = root.findViewById(R.id.view_pager_id);

        mFragments.add(new HSHKFundFlowFragment());

        // The index given to createFragment is a list index, not a pager position: index 0 sits at
        // pager position 1 because the fund-flow page occupies position 0.
        mFragments.add(
                createFragment(R.string.hk_sh, 0, StockType.HK_HKSH_STOCK));
        mFragments.add(
                createFragment(R.string.hk_sz, 1, StockType.HK_HKSZ_STOCK));

        if (Constant.needShownHSMarketUI()) {
            mFragments.add(
                    createFragment(R.string.sh_hk, 2, StockType.HS_SHHK_STOCK));
            mFragments.add(
                    createFragment(R.string.sz_hk, 3, StockType.HS_SZHK_STOCK));
        }

        final MarketAdapter adapter = new MarketAdapter(getSupportFragmentManager(), mFragments);
        // With at most five pages, a limit of 5 keeps every page alive, so swiping never rebuilds
        // one.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(adapter);

        int position = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            position = bundle.getInt("arg", 0);
        }
        mTitleHandler = new HSHKTitleHandler(root, position);
        mTitleHandler.setViewPager(mViewPager);
    }

    @Override
    protected void initContentData() {
        //set title string
        setTitle(Constant.needShownHSMarketUI() ? R.string.hs_hk: R.string.hs_hk2);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTitleHandler.setCurrentItem(position);
                // A pager position can index mFragments directly because the adapter was built
                // from this same list, in this same order.
                final BaseFragment fragment = mFragments.get(position);
                if (fragment != null) {
                    fragment.onFragmentShown();
                }
            }
        });

        StatisticsPresenter.statisticsBehavior(this, R.string.stat_ggt);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_market_hshk;
    }

    private HSHKPagerFragment createFragment(int titleResource, int index, SimpleStock stock) {
        final HSHKPagerFragment fragment = new HSHKPagerFragment();
        fragment.setArguments(createBundle(
                getString(titleResource),
                index,
                stock
        ));
        return fragment;
    }

    private Bundle createBundle(String title, int index, SimpleStock simpleStock) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("type", index);
        bundle.putParcelable("object", simpleStock);
        return bundle;
    }

    @Override
    public void setNeedIntercept(boolean need) {
        // This can be called before initContentView has set the pager; in that case the request is
        // ignored.
        if (mViewPager != null) {
            mViewPager.getTouchInterceptHelper().setNeedIntercept(need);
        }
    }
}
