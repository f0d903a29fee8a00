/*
 * Hosts a Hong Kong or US stock detail page with five tabs: quote, fund, finance, info and
 * profile. The quote child fragment is added in initData. The other tabs are created the first
 * time they are chosen and are then kept in a FragmentManagerHelper that shows them by tag. Tab
 * clicks arrive through an UnderlineHelper listener, which records the current tag, creates or
 * shows its fragment, logs a statistics event and tells the host activity whether to show the
 * quote menu. Socket pushes that reach this fragment are forwarded to the quote child only.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.fragment.FinanceStockFragment;
import com.cyvivio.app.main.info.fragment.HKStockInfoFragment;
import com.cyvivio.app.main.info.fragment.ProfileStockFragment;
import com.cyvivio.app.main.market.fragment.FragmentManagerHelper;
import com.cyvivio.app.main.market.fragment.npage.AbsPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.HKStockPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.USStockPagerFragment;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.util.FragmentFactory;
import com.cyvivio.app.main.market.util.IActivityCallback;
import com.cyvivio.app.main.market.util.UnderlineHelper;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 港美股股票的详情页面
 */
public class StockPagerFragment extends AbsCommonStockFragment implements WebSocketContract.Push {
    private static final String TAG = "StockPagerFragment";

    private static final String QUOTE = "quote";
    private static final String FUND = "fund";
    private static final String FINANCE = "finance";
    private static final String INFO = "info";
    private static final String PROFILE = "profile";

    /**
     * The index order must match underlineViewList in initLayout, because the selected tab
     * position is used directly as an index into this array.
     */
    private static final String[] mTags = {QUOTE, FUND, FINANCE, INFO, PROFILE};
    /**
     * Starts on the quote tab; onFragmentShown, onFragmentHidden and notifyMenuChanged act on
     * whichever tag this holds.
     */
    private String mCurrentTag = QUOTE;

    private FragmentManagerHelper mFragmentHelper;
    private UnderlineHelper mUnderlineHelper;

    private IActivityCallback mActivityCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The callback is optional; when the context does not implement it, menu notifications are
        // skipped.
        if (context instanceof IActivityCallback) {
            mActivityCallback = (IActivityCallback) context;
        } else {
            mActivityCallback = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initLayout(@NonNull View view) {
        mFragmentHelper = new FragmentManagerHelper();

        // Added in the same order as mTags, so position 0 is quote and position 4 is profile.
        List<TextView> underlineViewList = new ArrayList<>(5);
        underlineViewList.add(view.findViewById(R.id.pager_tab_quote_id));
        underlineViewList.add(view.findViewById(R.id.pager_tab_fund_id));
        underlineViewList.add(view.findViewById(R.id.pager_tab_finance_id));
        underlineViewList.add(view.findViewById(R.id.pager_tab_info_id));
        underlineViewList.add(view.findViewById(R.id.pager_tab_profile_id));

        final NewNestedScrollView nestedScrollView = view.findViewById(R.id.new_nested_scroll_view_id);

        mUnderlineHelper = new UnderlineHelper(underlineViewList);

        mUnderlineHelper.setTextSizeDp(16, 18);
        mUnderlineHelper.setOnItemSelectedListener((lineView, position, oldPosition) -> {
            mUnderlineHelper.setCurrentItem(position);

            // Guards the mTags lookup against positions outside the five tabs.
            if (position >= 0 && position < mTags.length) {
                final String tag = mTags[position];
                mCurrentTag = tag;

                createOtherFragment(position);

                statistics(position);

                notifyMenuChanged();
            }

            // Runs even for out-of-range positions; the scroll view intercepts touches only on the
            // finance (2) and profile (4) tabs.
            nestedScrollView.getTouchInterceptHelper().setNeedIntercept(position == 2 || position == 4);
        });

        // Selects the quote tab at start; statistics(0) matches no case, so no event is recorded
        // for this selection.
        mUnderlineHelper.setCurrentItem(0);
        statistics(0);
    }

    @Override
    protected void initData() {
        // The container can be null when the fragment has no view yet; then no height is set and
        // null is stored with the fragment.
        View view2 = getView() != null ? getView().findViewById(R.id.pager_content_quote_layout_id) : null;

        String tag = QUOTE;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // needGetDataCreating is inherited and passed as the "what" flag in the quote fragment's
        // arguments.
        boolean needGetData = needGetDataCreating;
        AbsPagerFragment quoteFragment = createHKUSPagerFragment();
        Bundle bundle = createBundle(needGetData);
        quoteFragment.setArguments(bundle);
        ft.add(R.id.pager_content_quote_layout_id, quoteFragment, tag);
        ft.commit();

        // Registering under QUOTE is what lets getQuoteFragment find this child for socket pushes.
        mFragmentHelper.add(tag, view2, quoteFragment);


        if (view2 != null) {
            //行情内容布局的高度 = 全局高度 - 105dp
            final View finalView = view2;
            // Height is the global height minus 105dp; for example, 2000 px minus 315 px at 3x
            // density gives 1685 px.
            post(() -> UIUtils.changeViewHeight(finalView, BUtils.getHeight() - UIUtils.dp2px(getContext(), 105)));
        }

        //设置下划线 Shader
        post(() -> {
            // Both colours come from theme attributes and become the underline shader's start and
            // end colours.
            int startColor = UIUtils.getColorByAttr(getContext(), R.attr.underline_default_start);
            int endColor = UIUtils.getColorByAttr(getContext(), R.attr.underline_default_end);
            mUnderlineHelper.setShader(startColor, endColor);
        });
    }

    /**
     * 创建港股、美股行情页面对应的 fragment, 其它类型默认为港股
     */
    @NonNull
    private AbsPagerFragment createHKUSPagerFragment() {
        // Any result other than an HK or US pager fragment, including null, is replaced by an
        // HKStockPagerFragment, so this method never returns null.
        AbsPagerFragment pagerFragment = new FragmentFactory().createPagerFragment(mStock);
        if (!(pagerFragment instanceof HKStockPagerFragment) && !(pagerFragment instanceof USStockPagerFragment)) {
            pagerFragment = new HKStockPagerFragment();
        }

        return pagerFragment;
    }

    private void createOtherFragment(int position) {
        final String tag = mTags[position];

        // A tag that is already in the helper is only shown, so each tab's fragment is created at
        // most once here.
        BaseFragment fragment = mFragmentHelper.get(tag);
        if (fragment == null) {
            Bundle bundle;
            int id = 0;
            boolean needGetData = true;
            // QUOTE has no case here, so for that tag fragment stays null and nothing is added.
            switch (tag) {
                case FUND:
                    fragment = new StockHKUSFundFragment();
                    // The fund page gets only the SimpleStock under "object", not the full
                    // argument set from createBundle.
                    bundle = createFundBundle();
                    fragment.setArguments(bundle);
                    id = R.id.pager_content_fund_layout_id;
                    break;
                case FINANCE:
                    fragment = FinanceStockFragment.createFragment(mStock.marketId, mStock.code);
                    id = R.id.pager_content_finance_layout_id;
                    break;
                case INFO:
                    fragment = new HKStockInfoFragment();
                    bundle = createBundle(needGetData);
                    fragment.setArguments(bundle);
                    id = R.id.pager_content_info_layout_id;
                    break;
                case PROFILE:
                    fragment = ProfileStockFragment.createFragment(mStock.code);
                    id = R.id.pager_content_profile_layout_id;
                    break;
            }

            // Null when the switch matched no tab; id is then still 0 and nothing is added.
            if (fragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(id, fragment, tag);
                // commitAllowingStateLoss lets a tab switch add the fragment even after state has
                // been saved, though that addition may not be restored.
                ft.commitAllowingStateLoss();

                // The container is looked up by the same id, so the helper can show it together
                // with the fragment.
                View view = getView() != null ? getView().findViewById(id) : null;
                mFragmentHelper.add(tag, view, fragment);

                mFragmentHelper.show(tag);
            }

        } else {
            mFragmentHelper.show(tag);
        }
    }

    private void statistics(int position) {
        // Only the fund, finance and info tabs record an event; quote and profile record nothing.
        switch (position) {
            case 1:
                StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_quote_fund);
                break;
            case 2:
                StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_quote_finance);
                break;
            case 3:
                StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_quote_info);
                break;
        }
    }

    /**
     * The flag is stored as "what"; "arg" carries mPosition and "from" carries mPageFrom, both
     * inherited.
     */
    private Bundle createBundle(boolean what) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", mStock);
        bundle.putBoolean("what", what);
        bundle.putInt("arg", mPosition);
        bundle.putString("from", mPageFrom);
        return bundle;
    }

    private Bundle createFundBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", mStock.getSimpleStock());
        return bundle;
    }

    @Override
    protected void onFragmentShown(boolean needParentToo) {
        super.onFragmentShown(needParentToo);
        // needParentToo decides whether the current tab's fragment is shown as well; the menu is
        // refreshed in both cases.
        if (needParentToo) {
            mFragmentHelper.show(mCurrentTag);
        }

        notifyMenuChanged();
    }

    @Override
    protected void onFragmentHidden(boolean needParentToo) {
        super.onFragmentHidden(needParentToo);
        // Mirrors onFragmentShown: the current tab's fragment is hidden only when needParentToo is
        // set.
        if (needParentToo) {
            mFragmentHelper.hide(mCurrentTag);
        }
    }

    @Override
    public void onTickListPush(@NonNull List<TickPush> list, int period) {
        // Pushes go only to the quote child; when it is missing or not a Push, the data is
        // dropped.
        WebSocketContract.Push fragment = getQuoteFragment();
        if (fragment != null)
            fragment.onTickListPush(list, period);
    }

    @Override
    public void onQuoteListPush(@NonNull List<Symbol> list, int period) {
        WebSocketContract.Push fragment = getQuoteFragment();
        if (fragment != null)
            fragment.onQuoteListPush(list, period);
    }

    @Override
    public void onBrokerSetPush(@NonNull BrokerSet brokerSet) {
        WebSocketContract.Push fragment = getQuoteFragment();
        if (fragment != null)
            fragment.onBrokerSetPush(brokerSet);
    }

    @Override
    public void onServerTimePush(@NonNull String date) {
        WebSocketContract.Push fragment = getQuoteFragment();
        if (fragment != null)
            fragment.onServerTimePush(date);
    }

    private WebSocketContract.Push getQuoteFragment() {
        // instanceof is false for null, so a missing quote fragment yields null rather than a
        // failed cast.
        Object object = mFragmentHelper.get(QUOTE);
        if (object instanceof WebSocketContract.Push) {
            return (WebSocketContract.Push) object;
        }

        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_market_stock_detail_pager2;
    }

    private void notifyMenuChanged() {
        if (mActivityCallback != null) {
            // Until initialisation is done, the menu is always requested as for the quote tab;
            // afterwards it is requested that way only while the quote tab is current.
            if (isInitDone) {
                mActivityCallback.notifyMenuChanged(QUOTE.equals(mCurrentTag));
            } else {
                mActivityCallback.notifyMenuChanged(true);
            }
        }
    }
}
