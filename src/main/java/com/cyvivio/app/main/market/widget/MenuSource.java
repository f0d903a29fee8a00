/*
 * Supplies the market screen's navigation menu data as two fixed instances. Each instance answers
 * four parallel int arrays, where index i gives one item's title string, normal icon attribute,
 * checked icon attribute and position code. Each factory method wraps one instance in a
 * single-entry list of lists, so a caller that iterates groups and then sources sees exactly one
 * source.
 */
package com.cyvivio.app.main.market.widget;

import com.cyvivio.R;
import com.cyvivio.common.Constant;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuSource {
    private static final MenuSource HK_MENU_SOURCES1 = new MenuSource() {
        @Override
        public int[] getTitles() {
            // The first title is chosen from Constant.needShownHSMarketUI() on every call, so a
            // change in that setting shows the next time the titles are read. The other three
            // titles are fixed.
            return new int[]{
                    Constant.needShownHSMarketUI() ? R.string.nav_hk_menu_hshk : R.string.nav_hk_menu_hshk2,
                    R.string.nav_hk_menu_ipo,
                    R.string.nav_hk_menu_option,
                    R.string.nav_hk_menu_warrant};
        }

        @Override
        public int[] getIconAttrs() {
            return new int[]{R.attr.market_hk_nav_menu_hshk
                    ,R.attr.market_hk_nav_menu_ipo
                    ,R.attr.market_hk_nav_menu_option
                    ,R.attr.market_hk_nav_menu_warrant};

        }

        @Override
        public int[] getIconSelectedAttrs() {
            return new int[]{R.attr.market_hk_nav_menu_hshk_checked,
            R.attr.market_hk_nav_menu_ipo_checked, R.attr.market_hk_nav_menu_option_checked,R.attr.market_hk_nav_menu_warrant_checked};
        }

        @Override
        public int[] getPositions() {
            // Positions follow the title order, not numeric order: the items hshk, ipo, option and
            // warrant map to codes 0, 7, 2 and 1.
            return new int[]{HK_MENU_INDEX_HSHK,HK_MENU_INDEX_IPO,HK_MENU_INDEX_OPTION,HK_MENU_INDEX_WARRANT};
        }
    };

    private static final MenuSource HK_MENU_SOURCES2 = new MenuSource() {
        @Override
        public int[] getTitles() {
            // There are only two real items here. The trailing zeros pad this array to length four
            // like the other arrays of this source, and -1 in getPositions marks those two slots.
            return new int[]{R.string.nav_hk_menu_info,R.string.nav_hk_menu_ranking,0,0};
        }

        @Override
        public int[] getIconAttrs() {
            return new int[]{R.attr.market_hk_nav_menu_info
                    ,R.attr.market_hk_nav_menu_ranking,0,0};
        }

        @Override
        public int[] getIconSelectedAttrs() {
            return new int[]{R.attr.market_hk_nav_menu_info_checked,
                    R.attr.market_hk_nav_menu_ranking_checked,0,0};
        }

        @Override
        public int[] getPositions() {
            return new int[]{HK_MENU_INDEX_INFO,HK_MENU_INDEX_RANKING,-1,-1};
        }
    };

    /**
     * These position codes are compile-time constants, so the instances above can use them even
     * though they are declared later. The codes are sparse (0, 1, 2, 5, 7, 17), so they are not a
     * dense array index.
     */
    static final int HK_MENU_INDEX_HSHK = 0;
    static final int HK_MENU_INDEX_WARRANT = 1;
    static final int HK_MENU_INDEX_OPTION = 2;
    static final int HK_MENU_INDEX_RANKING = 5;
    static final int HK_MENU_INDEX_IPO = 7;
    static final int HK_MENU_INDEX_INFO = 17;

    protected MenuSource() {}

    public abstract int[] getTitles();

    public abstract int[] getIconAttrs();

    public abstract int[] getIconSelectedAttrs();

    public abstract int[] getPositions();

    public static List<List<MenuSource>> createMenuSources() {
        List<List<MenuSource>> list = new ArrayList<>(1);
        List<MenuSource> list1 = new ArrayList<>(1);
        list1.add(HK_MENU_SOURCES1);
        list.add(list1);
        return list;
    }

    public static List<List<MenuSource>> createMenuSources2() {
        List<List<MenuSource>> list = new ArrayList<>(1);
        List<MenuSource> list1 = new ArrayList<>(1);
        list1.add(HK_MENU_SOURCES2);
        list.add(list1);
        return list;
    }
}
