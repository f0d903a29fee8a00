/*
 * Shows news for one stock as category tabs, each tab backed by its own list fragment inside a
 * view pager. initData reads the stock and a flag from the arguments, and when the flag is set or
 * there are no arguments it asks InfoModel for the category list. Each callback posts
 * createCategory to the handler, which builds the tab strip, the child fragments and then the
 * adapter. The category beans in itb and the titles in tabTitles come from the same response and
 * must line up index for index. If no titles arrive, nothing is built, and a later show or refresh
 * asks again.
 */
package com.cyvivio.app.main.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.info.adapter.FragmentAdapter;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;
import com.cyvivio.app.main.info.model.InfoModel;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.AutoFitViewPager;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.util.AppManager;
import com.velvono.common.IUpdatable;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HKStockInfoFragment extends BaseFragment implements FinanceStockFragment.FinanceCallback {
    /**
     * Id of the first radio button. Button i gets FIRST_TAB + i, so a page index and a checked id
     * convert by adding or subtracting this value.
     */
    private static final int FIRST_TAB = 1000;
    private TabLayout categoryTab;
    private RadioGroup radioGroup;
    private AutoFitViewPager viewPager;
    private HKStockInfoListFragment[] fragments;
    private String[] tabTitles;
    private BaseStock stock;
    /**
     * Category beans from the last successful response. initFragments reads their ids in the same
     * order that tabTitles holds their names.
     */
    private final List<InfoTitlesBean> itb = new ArrayList<>();
    private View tabContainer;
    private View mNotSubscribeLayout;
    private TextView mSubscribeView;

    /**
     * Set from the "what" argument. When it is false, initData skips the category request, and the
     * request waits until the fragment is shown or refreshed.
     */
    private boolean needGetDataCreating=true;

    @Override
    protected void initLayout(View view) {
        tabContainer = view.findViewById(R.id.ll_info_tab);
        categoryTab = view.findViewById(R.id.tl_top);
        radioGroup = view.findViewById(R.id.tab_radio_group_id);
        viewPager = view.findViewById(R.id.vp);
        mNotSubscribeLayout = view.findViewById(R.id.layout_not_subscribe);
        mSubscribeView = view.findViewById(R.id.tv_subscribe_info);
        String guide = getString(R.string.not_subscribe);
        String guest = getString(R.string.subscribe_now);
        // The prompt is HTML in two colors: the not-subscribed text in the normal color, then the
        // underlined subscribe text in the lock color.
        String lockColor = ChartUtils.toStringColor(BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_tick_hk_buy_level2_lock));
        String normalColor = ChartUtils.toStringColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_tick_hk_buy_level2_text));
        mSubscribeView.setText(UIUtils.fromHtml("<font color=" + normalColor +
                ">" + guide + "</font><font color=" + lockColor + "><u>" + guest + "</u></font>"));
        // Guests are sent to login first. Signed-in users get the subscription dialog, anchored on
        // this view.
        mSubscribeView.setOnClickListener(v -> {
            if (AccountUtil.isGuest(mActivity)) {
                LoginActivity.startActivity(mActivity);
            } else
                AppUtil.showSubscribeDialog(mActivity, mSubscribeView);
        });
        // On every touch of the pager it sends three local broadcasts, named for allowing the
        // ViewPager, the ScrollView and SwipeRefresh to intercept. Returning false leaves the
        // event to normal handling.
        viewPager.setTouchEventInterceptor(ev -> {
            AppUtil.sendLocalBroadcast(getContext(), "Allow ViewPager Intercept");
            AppUtil.sendLocalBroadcast(getContext(), "Allow ScrollView Intercept");
            AppUtil.sendLocalBroadcast(getContext(), "Allow SwipeRefresh Intercept");
            return false;
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();

        // With arguments, the request runs only if "what" is true. A missing stock becomes an
        // empty BaseStock, so stock.code and stock.marketId can be read later without a null
        // stock.
        if (bundle != null){
            needGetDataCreating=bundle.getBoolean("what");
            stock = bundle.getParcelable("object");
            if (stock == null){
                stock = new BaseStock();
            }
            if(needGetDataCreating){
                requestTabTitle();
            }
        }else {
            // Without arguments the fragment uses an empty stock and requests categories at once.
            stock=new BaseStock();
            requestTabTitle();
        }
    }

    public void requestTabTitle() {
        InfoModel infoModel = new InfoModel();
        infoModel.requestHKStockInfoCategory(new IUpdatable<InfoTitlesBean>() {
            @Override
            public void onUpdateDataList(List<InfoTitlesBean> list, int totalPage, String url) {
                // itb is replaced rather than appended, so a repeated request does not duplicate
                // categories or fragments.
                itb.clear();
                itb.addAll(list);
                List<String> titles = new ArrayList<>(list.size());
                // A language value of 1 picks traditionalName for each title; any other value
                // picks name.
                int language = ThemeUtil.getLanguageForRequest(getContext());
                for (InfoTitlesBean bean : list) {
                    titles.add(language == 1 ? bean.traditionalName : bean.name);
                }

                // View building is posted to the handler instead of running inside the model
                // callback.
                getHandler().post(() -> createCategory(titles));
            }

            @Override
            public void onUpdateEmptyList(String message) {
                // Empty and error results both post an empty list, which createCategory ignores.
                // tabTitles stays unset, so onFragmentShown or onRefresh will retry.
                getHandler().post(() -> createCategory(new ArrayList<>()));
            }

            @Override
            public void onUpdateError(int errorCode, String message) {
                getHandler().post(() -> createCategory(new ArrayList<>()));
            }
        });
    }

    private void createCategory(List<String> titles) {
        // The posted task can run after the fragment has been detached; returning here avoids
        // touching views and the child fragment manager then.
        if (!isAdded()) {
            return;
        }

        int len = titles.size();
        // Order matters: setViewPager needs both tabTitles and the fragments array that
        // initFragments builds.
        if (len > 0) {
            tabTitles = titles.toArray(new String[len]);
            setTabLayout();
            initFragments();
            setViewPager();
        }
    }

    private void initFragments() {
        viewPager.setVisibility(View.VISIBLE);
        mNotSubscribeLayout.setVisibility(View.GONE);
        List<HKStockInfoListFragment> fragmentList = new ArrayList<>();
        int index = 0;
        // Only the first category's fragment requests its list while being created; the others
        // wait to be shown. For three categories the flags are true, false, false.
        for (InfoTitlesBean titleId : itb) {
            fragmentList.add(HKStockInfoListFragment.createFragment(stock.code, titleId.id,
                    stock.marketId, index == 0));
            index++;
        }
        int len = fragmentList.size();
        // Keeps every page alive off screen, so switching tabs does not destroy lists that are
        // already loaded.
        viewPager.setOffscreenPageLimit(len);
        fragments = fragmentList.toArray(new HKStockInfoListFragment[len]);
    }

    private void setTabLayout() {
        // An app-wide switch chooses between a row of radio buttons and the Material TabLayout.
        if (AppManager.INSTANCE.isStockNewsTabUseRadio()) {
            tabContainer.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            int len=tabTitles.length;
            int id = FIRST_TAB;
            radioGroup.removeAllViews();
            int margin=UIUtils.dp2px(getContext(), 5);
            int width = UIUtils.dp2px(getContext(), 70);
            int height = UIUtils.dp2px(getContext(), 26);
            // Each button is 70x26 dp with 5 dp margins on all sides. The third title gets id
            // FIRST_TAB + 2 = 1002.
            for (String title : tabTitles) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.item_radio_button,null);
                RadioGroup.LayoutParams para=new RadioGroup.LayoutParams(width, height);
                para.leftMargin = margin;
                para.topMargin = margin;
                para.rightMargin = margin;
                para.bottomMargin = margin;
                radioButton.setText(title);
                radioButton.setId(id);
                radioGroup.addView(radioButton,para);
                id++;
            }
            radioGroup.check(FIRST_TAB);

            // Maps the checked id back to a page with a linear search: id 1002 matches i = 2, so
            // page 2 is shown.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                for (int i = 0; i < len; i++) {
                    if (i + FIRST_TAB == checkedId) {
                        LogUtils.DEBUG.d("HKStockInfo","setOnCheckedChangeListener("+i+")");
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            });
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            for (String title : tabTitles) {
                categoryTab.addTab(categoryTab.newTab().setText(title));
            }
            categoryTab.setupWithViewPager(viewPager);
            // The selected tab shows an inflated custom text view. Unselecting a tab clears that
            // view back to the default.
            categoryTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setCustomTab(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setCustomView(null);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // The first tab is already selected before the listener is added, so it is given the
            // custom view by hand.
            TabLayout.Tab firstTab = categoryTab.getTabAt(0);
            if (firstTab != null) {
                firstTab.setCustomView(null);
                setCustomTab(firstTab);
            }
        }
    }

    private void setCustomTab(TabLayout.Tab tab) {
        // A new view is inflated on every call, so each selection creates a fresh 14sp text view.
        TextView tabTextView = getTabTextView();
        tabTextView.setTextSize(14.0F);
        tabTextView.setText(tab.getText());
        tab.setCustomView(tabTextView);
    }

    @NonNull
    private TextView getTabTextView() {
        return ((TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_tab_underline, null)
                .findViewById(R.id.tv_custom_tab));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_hk_stock_info;
    }

    private void setViewPager() {
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), getContext(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        viewPager.setDescendantFocusability(ViewPager.FOCUS_BLOCK_DESCENDANTS);
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (AppManager.INSTANCE.isStockNewsTabUseRadio()) {
                    radioGroup.check(position + FIRST_TAB);
                }
                fragments[position].onFragmentShown();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onFinanceUpdate(Finance f) {

    }

    @Override
    protected void onFragmentShown(boolean shown) {
        super.onFragmentShown(shown);
        LogUtils.DEBUG.i(getClass().getSimpleName(), "onFragmentShown()");
        boolean needReGetData = tabTitles == null || tabTitles.length == 0;
        if (shown && needReGetData)
            requestTabTitle();
    }

    @Override
    protected void onFragmentHidden(boolean hidden) {
        super.onFragmentHidden(hidden);
        LogUtils.DEBUG.i(getClass().getSimpleName(), "onFragmentHidden()");
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        boolean needReGetData = tabTitles == null || tabTitles.length == 0;
        if (needReGetData)
            requestTabTitle();
    }
}
