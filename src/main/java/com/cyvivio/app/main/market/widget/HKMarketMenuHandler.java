/*
 * Builds a swipeable set of icon menus and starts a different activity for each tapped item.
 * inflate creates the pager, its page indicator and the adapter once and returns the same root
 * view afterwards. MenuPagerAdapter calls back into createItemView for each page, which stacks one
 * NavigationMenu per MenuSource row. Each row gets a listener keyed by a "page,row" string that
 * maps the tapped item to an action code. mList is set in inflate and read by those listeners at
 * tap time, so inflate must run before any menu can be tapped.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.main.info.activity.InfoActivity;
import com.cyvivio.app.main.market.activity.RankingListActivity;
import com.cyvivio.app.main.market.hkstock.hkhs.activity.HSHKStockActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.activity.HKOptionActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.widget.NavigationMenu;
import com.cyvivio.app.widget.PagerIndicator;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HKMarketMenuHandler {
    private final Context mContext;
    private View mRootView;
    private List<List<MenuSource>> mList;

    public HKMarketMenuHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily builds the view tree on the first call. Later calls return the cached root without
     * rebuilding pages or listeners.
     */
    public View inflate() {
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_indicator, null);
            mList = createMenuSources();
            final int size = mList.size();
            ViewPager viewPager = mRootView.findViewById(R.id.view_pager_id);
            final PagerIndicator pagerIndicator = mRootView.findViewById(R.id.pager_indicator_id);
            pagerIndicator.setSelectedColor(UIUtils.getColorByAttr(mContext,R.attr.indicator_rect_round_selected));
            pagerIndicator.setDefaultColor(UIUtils.getColorByAttr(mContext,R.attr.indicator_rect_round_default));
            // Starts the indicator with page 0 selected. The page listener below redraws it with
            // the same page count and the newly selected position.
            pagerIndicator.fill(size, 0, 2);
            viewPager.setAdapter(new MenuPagerAdapter(this, mList));
            // Keeps up to two pages on each side of the current one attached, so nearby pages are
            // not rebuilt through instantiateItem when swiping back.
            viewPager.setOffscreenPageLimit(2);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pagerIndicator.fill(size, position, 2);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        return mRootView;
    }

    /**
     * The outer list holds pages and each inner list holds the rows on that page. Subclasses can
     * override this to supply a different menu tree.
     */
    protected List<List<MenuSource>> createMenuSources() {
        return MenuSource.createMenuSources();
    }

    /**
     * The key has the form "page,row": "1,0" resolves to mList.get(1).get(0). The tapped position
     * then indexes that row's positions array to get an action code. The array must have an entry
     * for every item shown in the row. A row with no positions array ignores taps, and codes with
     * no matching case do nothing.
     */
    private OnItemSelectedListener<String> createOnItemSelectedListener(final String indexes) {
        return (View view, String data, int position) -> {
            String[] split = indexes.split(",");
            int firstIndex = NumberUtils.toInt(split[0]);
            int secondIndex = NumberUtils.toInt(split[1]);
            int[] positions = mList.get(firstIndex).get(secondIndex).getPositions();
            if (positions == null) return;
            int startActivityType = positions[position];
            switch (startActivityType) {
                case 0: {
                    HSHKStockActivity.start(mContext);
                    break;
                }
                case 1: {
                    WarrantActivity.start(mContext);
                    break;
                }
                case 2: {
                    StatisticsPresenter.statisticsBehavior(mContext, R.string.stat_hk_option);
                    // Records the behaviour statistic first. It then opens the web flow and passes
                    // a callback that starts HKOptionActivity.
                    AppUtil.jumpWebActivity(mContext, mRootView,"xgqq", null, 0, (resultCode, data1) -> HKOptionActivity.start(mContext));
                    break;
                }
                case 5: { // 热门榜单
                    StatisticsPresenter.statisticsBehavior(mContext, R.string.stat_hot_ranking);
                    RankingListActivity.start(mContext);
                    break;
                }
                case 17: {
                    InfoActivity.start(mContext);
                    break;
                }
            }
        };
    }

    /**
     * space is 5dp. The first row gets 10dp top padding and later rows 5dp, and every row gets 5dp
     * bottom padding. These padding calls replace the padding set inside createNavigationMenu.
     */
    private LinearLayout createItemView(List<MenuSource> list, int index) {
        Context context = mContext;
        final int space = UIUtils.dp2px(context, 5);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        int position = 0;
        for (MenuSource menuSource : list) {
            NavigationMenu menu = createNavigationMenu(space, menuSource.getTitles(), menuSource.getIconAttrs(), menuSource.getIconSelectedAttrs());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Leaves a 1-pixel gap above every row, including the first.
            layoutParams.topMargin = 1;
            if (position == 0) {
                menu.setPadding(0, space * 2, 0, space);
                menu.setOnItemSelectedListener(createOnItemSelectedListener(index + "," + position));
            } else {
                menu.setPadding(0, space, 0, space);
                menu.setOnItemSelectedListener(createOnItemSelectedListener(index + "," + position));
            }
            menu.setLayoutParams(layoutParams);
            layout.addView(menu);
            position++;
        }
        return layout;
    }

    /**
     * Menu items are created only when all three arrays are non-null. Otherwise the menu stays
     * empty but is still styled and returned. Icons are sized to 30dp square.
     */
    private NavigationMenu createNavigationMenu(int space, int[] titles, int[] iconDrawables, int[] iconSelectDrawables) {
        Context context = mContext;
        NavigationMenu layout = new NavigationMenu(context);
        layout.setCanChecked(false);
        int width = UIUtils.dp2px(context, 30);
        layout.setPadding(space / 2, space, space / 2, space);
        layout.setImageSize(width, width);
        if (titles != null && iconDrawables != null && iconSelectDrawables != null) {
            layout.createMenuItem(UIUtils.getStrings(context, titles), iconDrawables, iconSelectDrawables, true);
        }
        layout.setDisplayedItem(-1);
        layout.setBackgroundColor(BUtils.getColorByAttr(context,R.attr.market_hk_nav_menu_bg));
        return layout;
    }

    /**
     * The constructor copies the incoming page list into its own list. Later adds or removes on
     * the caller's list therefore do not change getCount. A null or empty list gives a pager with
     * zero pages.
     */
    private static class MenuPagerAdapter extends PagerAdapter {
        private final List<List<MenuSource>> mList;
        private final HKMarketMenuHandler mMenuHandler;

        MenuPagerAdapter(HKMarketMenuHandler menuHandler, List<List<MenuSource>> list) {
            this.mMenuHandler = menuHandler;
            if(list != null && list.size() > 0) {
                this.mList = new ArrayList<>(list.size());
                this.mList.addAll(list);
            } else {
                this.mList = new ArrayList<>(0);
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh page view each time a page is instantiated and returns it as the page
            // key. This is why isViewFromObject can compare by identity and destroyItem can remove
            // the object directly.
            LinearLayout layout = mMenuHandler.createItemView(mList.get(position), position);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
