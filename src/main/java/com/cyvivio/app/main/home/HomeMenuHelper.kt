/*
 * Binds five home-menu TextViews to a label, a top icon and a click handler. Each tap reports type
 * 0 and its position in the build list to the caller's callback.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.common.AccountUtil
import com.velvono.util.LogUtils

class HomeMenuHelper(var context: Context) {

    /**
     * choiceIndex follows list order, not the view id, so item4 reports 0 and item5 reports 4. If
     * rootView is null, every lookup gives null and nothing is bound.
     */
    fun inflate(rootView: View?, callback: (type: Int, choiceIndex: Int) -> Unit) {
        val menuList = mutableListOf(
                MenuItem(rootView?.findViewById<TextView>(R.id.item_home_menu_item4_id), R.string.home_menu_line1_text5, R.mipmap.home_menu_5, View.OnClickListener {
                    callback(0, 0)
                }),
                MenuItem(rootView?.findViewById<TextView>(R.id.item_home_menu_item1_id), R.string.home_menu_line1_text1, R.mipmap.home_menu_1, View.OnClickListener {
                    callback(0, 1)
                }),
                MenuItem(rootView?.findViewById<TextView>(R.id.item_home_menu_item2_id), R.string.home_menu_line1_text2, R.mipmap.home_menu_2, View.OnClickListener {
                    callback(0, 2)
                }),
                MenuItem(rootView?.findViewById<TextView>(R.id.item_home_menu_item3_id), R.string.home_menu_line1_text3, R.mipmap.home_menu_3, View.OnClickListener {
                    callback(0, 3)
                }),
                MenuItem(rootView?.findViewById<TextView>(R.id.item_home_menu_item5_id), R.string.home_menu_line1_text4, R.mipmap.home_menu_cs, View.OnClickListener {
                    callback(0, 4)
                })
        )

        // In checking mode this only logs the number of items built.
        if (AccountUtil.isChecking(context)) {
            LogUtils.DEBUG.e("当前是审核模式，菜单有${menuList.size}个")
        }
    }
    /**
     * All binding happens in init, so building a MenuItem is enough to configure its view. The
     * listener is not kept as a property.
     */
    class MenuItem(var textView: TextView?, var textId: Int, var iconId: Int, listener: View.OnClickListener) {
        init {
            textView?.let {
                it.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0)
                it.setText(textId)
                it.setOnClickListener(listener)
            }
        }
        /**
         * Removes the item from layout (GONE); a null textView is ignored.
         */
        fun hide() {
            textView?.let {
                it.visibility = View.GONE
            }
        }
    }
}
