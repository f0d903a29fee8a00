/*
 * Shows a screen with a back button and a localized title, using the activity_gdd_more_function
 * layout. initData is empty, so it loads nothing.
 */
package com.cyvivio.app.main.home.activity

import android.content.Context
import com.cyvivio.R
import com.cyvivio.app.base.BaseActivity
import com.velvono.util.UIUtils

class GddMoreFunctionActivity : BaseActivity(){
    override fun initView() {
        setBtnBack()
        setCenterTitle(UIUtils.getString(mActivity as Context, R.string.gdd_home_menu_more_function))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_gdd_more_function
    }

    override fun initData() {
    }

}
