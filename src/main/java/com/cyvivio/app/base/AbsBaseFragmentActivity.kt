/*
 * Base activity that shows one fragment, supplied by the subclass's createFragment, inside a fixed
 * empty container layout.
 */
package com.cyvivio.app.base

import android.view.View
import android.widget.FrameLayout

import com.cyvivio.R

/**
 * 一个用于放一个fragment的空白页面
 * */
abstract class AbsBaseFragmentActivity : AppBaseActivity() {

    var childRootView: FrameLayout? = null
        private set

    final override fun getContentLayoutResource(): Int {
        return R.layout.activity_empty
    }

    final override fun initContentView(contentView: View?) {
        childRootView = contentView?.findViewById(R.id.empty_root_layout_id)

        val fragment = createFragment()
        // The findFragmentById check stops a second copy being added when the activity is
        // recreated and the fragment manager has already restored the earlier fragment; a null
        // from createFragment leaves the container empty.
        if (fragment != null && supportFragmentManager.findFragmentById(R.id.empty_root_layout_id) == null) {
            supportFragmentManager.beginTransaction().add(R.id.empty_root_layout_id, fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun initContentData() {

    }

    abstract fun createFragment(): BaseFragment?
}
