/*
 * Supplies the bottom navigation bar's tab titles, normal icon attributes and selected icon
 * attributes as three parallel five-entry arrays, choosing a set by ServerManager.APP_ID on every
 * call. The getters read APP_ID and the mutable isChecking each time instead of caching, so
 * setting isChecking after construction changes what the next call returns. getPositions,
 * getStaticPositions and getTags return fixed arrays that depend on neither value.
 */
package com.cyvivio.app

import com.cyvivio.R
import com.cyvivio.app.main.market.widget.MenuSource
import com.cyvivio.util.ServerManager

/**
 * 底部导航菜单，各项按 ServerManager.APP_ID 选择；
 * 默认配置下 isChecking 时第二项换用另一套资源
 */
class MainMenuSource(var isChecking: Boolean) : MenuSource() {

    /**
     * Slot i here must stay aligned with slot i of getIconAttrs and getIconSelectedAttrs, since
     * the three arrays describe the same tab; every branch returns five entries, so adding or
     * removing a tab means editing all three getters in the same branch. For example, with the
     * default configuration and isChecking true, slot 1 is nav_menu_feature2 paired with the info
     * icons.
     */
    override fun getTitles(): IntArray = when (ServerManager.APP_ID) {
            ServerManager.AppId.CDTD -> intArrayOf(
                R.string.nav_menu_home,
                R.string.nav_menu_optional,
                R.string.nav_menu_cyvivio_selection,
                R.string.nav_menu_video,
                R.string.nav_menu_user
            )
            ServerManager.AppId.HUIY -> intArrayOf(
                R.string.nav_menu_home,
                R.string.nav_menu_optional,
                R.string.nav_menu_market,
                R.string.nav_menu_vip,
                R.string.nav_menu_user
            )
            ServerManager.AppId.GDD -> intArrayOf(
                R.string.nav_menu_home2,
                R.string.nav_menu_market,
                R.string.nav_menu_cyvivio_selection2,
                R.string.nav_menu_teaching,
                R.string.nav_menu_user
            )
            else -> intArrayOf(
                R.string.nav_menu_home,//首页
                if (isChecking) R.string.nav_menu_feature2 else R.string.nav_menu_feature,
                R.string.nav_menu_cyvivio_selection2,
                R.string.nav_menu_optional,
                R.string.nav_menu_user
            )
        }
    /**
     * Entries are theme attribute ids (R.attr) rather than drawable ids, so the actual image comes
     * from whatever the current theme assigns to each attribute.
     */
    override fun getIconAttrs(): IntArray = when (ServerManager.APP_ID) {
            ServerManager.AppId.CDTD -> intArrayOf(
                R.attr.main_menu_home_normal_icon,
                R.attr.main_menu_optional_normal_icon,
                R.attr.main_menu_cyvivio_selection_normal_icon,
                R.attr.main_menu_features_normal_icon,
                R.attr.main_menu_user_normal_icon
            )
            ServerManager.AppId.HUIY -> intArrayOf(
                R.attr.main_menu_home_normal_icon,
                R.attr.main_menu_optional_normal_icon,
                R.attr.main_menu_quote_normal_icon,
                R.attr.main_menu_vip_normal_icon,
                R.attr.main_menu_user_normal_icon
            )
            ServerManager.AppId.GDD -> intArrayOf(
                R.attr.main_menu_home_normal_icon,
                R.attr.main_menu_quote_normal_icon,
                R.attr.main_menu_cyvivio_selection_normal_icon,
                R.attr.main_menu_teaching_normal_icon,
                R.attr.main_menu_user_normal_icon
            )
            else -> intArrayOf(
                R.attr.main_menu_home_normal_icon,
                if (isChecking) R.attr.main_menu_info_normal_icon else R.attr.main_menu_features_normal_icon,
                R.attr.main_menu_cyvivio_selection_normal_icon,
                R.attr.main_menu_optional_normal_icon,
                R.attr.main_menu_user_normal_icon
            )
        }
    /**
     * Mirrors getIconAttrs slot by slot with the checked variants, including the same isChecking
     * switch in the default branch, so a tab's normal and selected icons always come from one
     * family.
     */
    override fun getIconSelectedAttrs(): IntArray = when (ServerManager.APP_ID) {
            ServerManager.AppId.CDTD -> intArrayOf(
                R.attr.main_menu_home_checked_icon,
                R.attr.main_menu_optional_checked_icon,
                R.attr.main_menu_cyvivio_selection_checked_icon,
                R.attr.main_menu_features_checked_icon,
                R.attr.main_menu_user_checked_icon
            )
            ServerManager.AppId.HUIY -> intArrayOf(
                R.attr.main_menu_home_checked_icon,
                R.attr.main_menu_optional_checked_icon,
                R.attr.main_menu_quote_checked_icon,
                R.attr.main_menu_vip_checked_icon,
                R.attr.main_menu_user_checked_icon
            )
            ServerManager.AppId.GDD -> intArrayOf(
                R.attr.main_menu_home_checked_icon,
                R.attr.main_menu_quote_checked_icon,
                R.attr.main_menu_cyvivio_selection_checked_icon,
                R.attr.main_menu_teaching_checked_icon,
                R.attr.main_menu_user_checked_icon
            )
            else -> intArrayOf(
                R.attr.main_menu_home_checked_icon,
                if (isChecking) R.attr.main_menu_info_checked_icon else R.attr.main_menu_features_checked_icon,
                R.attr.main_menu_cyvivio_selection_checked_icon,
                R.attr.main_menu_optional_checked_icon,
                R.attr.main_menu_user_checked_icon
            )
        }
    /**
     * Unlike the other getters this ignores APP_ID and isChecking, so every configuration gets the
     * same positions.
     */
    override fun getPositions(): IntArray = getStaticPositions()

    companion object {
        // A new array is built on every call, so a caller that changes the returned array does not
        // affect later calls.
        fun getStaticPositions(): IntArray =
            intArrayOf(
                0,
                3,
                2,
                -1,
                1,
                4
            )

        // These tags are fixed for every APP_ID, so they do not follow the per-app titles chosen
        // above; a new array is returned on each call.
        fun getTags(): Array<String> = arrayOf("home", "information", "strategyPickingStock", "market", "user")
    }
}
