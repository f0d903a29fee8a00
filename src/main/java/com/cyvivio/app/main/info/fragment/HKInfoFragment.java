/*
 * Hosts a title bar and a tab strip over a ViewPager whose tabs come from a category request made
 * in initData. readBundle sets the title, scroll and back-button flags plus infoType, initLayout
 * binds the views, and initData picks the title text and asks InfoModel for the categories. The
 * category callback runs off the handler thread, so its list is posted to handleCategory.
 * handleCategory builds one child fragment per category, then calls setTabLayout and setViewPager,
 * which both read the tabTitles and tabFragments arrays it fills. When infoType is 11 an extra
 * special title entry is appended and tool-style children are used; any other value gives
 * news-style children.
 */
package com.cyvivio.app.main.info.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.adapter.FragmentAdapter;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;
import com.cyvivio.app.main.info.model.InfoModel;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.google.android.material.tabs.TabLayout;

import dz.astock.huiyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是香港的info模块的主页,包括“快讯”，“市场资讯”等 tab标签.
 */
public class HKInfoFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private BaseFragment[] tabFragments;
    private boolean hasTitle = true;
    private boolean hasBackButton = true;
    private boolean canRecyclerViewScroll = true;
    // 10 为资讯, 11 为工具资讯
    private int infoType = 10;
    private TextView titleView;

    /**
     * Packs the three flags under the keys readBundle reads back; infoType is read only from a
     * "type" key, which this factory does not set.
     */
    public static HKInfoFragment getInstance(boolean hasTitle, boolean canRecyclerViewScroll, boolean hasBAckButton) {
        HKInfoFragment f = new HKInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("what", hasTitle);
        bundle.putBoolean("what1", canRecyclerViewScroll);
        bundle.putBoolean("what2", hasBAckButton);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // With no bundle every field keeps its initializer. With one, each missing key falls back
        // to its default, so a missing "type" gives 4 rather than the field's 10, and 4 still
        // takes the non-11 branch everywhere.
        if (bundle != null) {
            hasTitle = bundle.getBoolean("what", true);
            canRecyclerViewScroll = bundle.getBoolean("what1", true);
            hasBackButton = bundle.getBoolean("what2", true);
            infoType = bundle.getInt("type", 4);
        }
    }

    @Override
    protected int getLayoutResource() {
        return com.cyvivio.R.layout.hk_fragment_info;
    }

    @Override
    protected void initLayout(@NonNull View rootView) {
        if (hasBackButton) {
            // The back action finishes the host activity; the null check covers a click that
            // arrives after the fragment has been detached.
            rootView.findViewById(R.id.back_icon_layout_id).setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
        } else {
            rootView.findViewById(R.id.back_icon_layout_id).setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE hides the search area but keeps the space it takes in the
        // title bar.
        rootView.findViewById(com.cyvivio.R.id.search_layout_id).setVisibility(View.INVISIBLE);

        this.titleView = rootView.findViewById(R.id.title_id);
        this.titleView.setText(com.cyvivio.R.string.nav_hk_menu_info);

        tabLayout = rootView.findViewById(com.cyvivio.R.id.tab_layout);
        viewPager = rootView.findViewById(com.cyvivio.R.id.vp);
        // Hiding title_layout_id removes the whole bar; the back and title views found above are
        // still bound either way.
        if (!hasTitle) {
            rootView.findViewById(com.cyvivio.R.id.title_layout_id).setVisibility(View.GONE);
        }
    }

    /**
     * initLayout always writes the news title, so the title is chosen again here once infoType is
     * known: 11 gives the tools title, any other value the news title.
     */
    @Override
    protected void initData() {
        // 取 info 模块通用的数据处理对象.
        InfoModel model = new InfoModel();

        //title的处理
        if(this.infoType == 11)
            titleView.setText(com.cyvivio.R.string.nav_hk_menu_tools_info);
        else
            titleView.setText(com.cyvivio.R.string.nav_hk_menu_info);

        // 请求info 分类信息
        model.requestCategory(infoType, new UpdatableAdapter<InfoTitlesBean>() {
            // Runs on the request's delivery thread. For infoType 11 the special entry is appended
            // to the received list in place, so it becomes the last tab.
            @Override
            public void onUpdateDataList(@NonNull List<InfoTitlesBean> dataList,
                                                        int allCount, String mainKey) {
                /* 数据请求分发线程与handler 循环标记线程不同 因此要切换线程*/
                if(HKInfoFragment.this.infoType == 11)  /*增加一个专栏中的文章*/
                    dataList.add(InfoModel.createSpecialTitleBean());

                // handleCategory touches views, so it is moved onto the fragment's handler; the
                // same list object is handed over.
                getHandler().post(() -> handleCategory(dataList));
            }
        });
    }

    /**
     * Each category id is parsed to an int, and its title is chosen by ThemeUtil between
     * traditionalName and name. Only index 0 gets needRequest true, so the first tab loads at
     * creation and the rest wait until shown. Tool tabs get a load-more minimum of 20 and news
     * tabs get 40. Example: three categories give tabTitles of length 3 and three children, one
     * eager and two lazy.
     */
    private void handleCategory(List<InfoTitlesBean> list) {
        int size = list.size();
        List<CharSequence> titles = new ArrayList<>(size);
        //区别对待，工具资讯与资讯使用不同的子fragment
            if(this.infoType == 11){
                List<BaseFragment> fragments = new ArrayList<>(size);
                int i = 0;
                for (InfoTitlesBean bean : list) {
                    int categoryId = NumberUtils.toInt(bean.id);
                    CharSequence title = ThemeUtil.getLanguageNameFor(getContext(), bean.traditionalName, bean.name);
                    titles.add(title);
                    fragments.add(HKInfoTabToolsFragment.createInfoTabFragment(categoryId, i == 0, canRecyclerViewScroll, 20));
                    i++;
                }

                this.tabTitles = titles.toArray(new String[size]);
                // The subclass-typed array is stored in the BaseFragment[] field through array
                // covariance; every element is of that subclass.
                this.tabFragments = fragments.toArray(new HKInfoTabToolsFragment[size]);
            }
            else{
                List<BaseFragment> fragments = new ArrayList<>(size);
                int i = 0;
                for (InfoTitlesBean bean : list) {
                    int categoryId = NumberUtils.toInt(bean.id);
                    CharSequence title = ThemeUtil.getLanguageNameFor(getContext(), bean.traditionalName, bean.name);
                    titles.add(title);
                    fragments.add(HKInfoTabFragment.createInfoTabFragment(categoryId, i == 0, canRecyclerViewScroll, 40));
                    i++;
                }
                this.tabTitles = titles.toArray(new String[size]);
                this.tabFragments = fragments.toArray(new HKInfoTabFragment[size]);
            }

        // The strip is filled and linked first, then the pager gets its adapter; both steps read
        // the arrays assigned above.
        setTabLayout();
        setViewPager();
    }

    /**
     * Adds one tab per title, then chooses the mode. With 5 or fewer tabs, for example 4, the tabs
     * are fixed and share the width; with 6 or more they scroll.
     */
    private void setTabLayout() {
        for (CharSequence title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        // 标签不多于5个时平分屏幕宽度,否则标签可滚动

        if (tabTitles.length <= 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Links the strip to the pager so that tapping a tab and swiping a page stay in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setViewPager() {
        // The adapter gets the child fragment manager, so the tab fragments belong to this
        // fragment rather than to the activity.
        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), getContext(),
                tabFragments, tabTitles);
        viewPager.setAdapter(adapter);

        // 设置tab的数量,保证所有的子 fragment 被创建.
        viewPager.setOffscreenPageLimit(tabFragments.length);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 调用当前显示的fragment的onFragmentShown()通知变成激活状态
                try {
                    // position indexes tabFragments in the same order the adapter received it. Any
                    // exception from the child is caught and logged, so one failing child does not
                    // break page switching.
                    tabFragments[position].onFragmentShown();
                } catch (Exception e) {
                    LogUtils.DEBUG.e("HKInfo", "onPagerSelected() \u8c03\u7528fragment\u7684onFragmentShown()\u5f02\u5e38\u3002", e);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

}
