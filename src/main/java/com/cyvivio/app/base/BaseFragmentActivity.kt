/*
 * Hosts one BaseFragment, chosen by an integer flag stored under "type" in the launch extras and
 * resolved through AppManager.getFragmentByFlag. readBundle stores the flag before initView
 * creates the fragment and adds it to empty_root_layout_id. After recreation, initView reuses the
 * fragment already restored there instead. The extras become the fragment's arguments and also set
 * the title text and title visibility. onResume and onStop drive the fragment's shown and hidden
 * callbacks.
 */
package com.cyvivio.app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.util.AppManager

class BaseFragmentActivity : BaseActivity() {

    private var extra: Bundle? = null

    private var mPageFlag = 0

    private var mCurrentFragment: BaseFragment? = null

    companion object {
        const val KEY_HIDE_TITLE_DIVIDER = "key_hide_title_divider"

        fun start(context: Context, flag: Int, bd: Bundle? = null) {
            val starter = Intent(context, BaseFragmentActivity::class.java)
            // Without a Bundle a new one is created. A supplied Bundle has "type" written into it
            // in place.
            val extras = bd ?: Bundle()
            extras.putInt("type", flag)
            starter.putExtras(extras)
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }

    override fun getLayoutResource() = R.layout.activity_empty

    override fun initView() {
        findViewById<View>(R.id.empty_page_title).visibility = View.VISIBLE
        // 初始化内容区域的Fragment
        val restored = supportFragmentManager.findFragmentById(R.id.empty_root_layout_id) as? BaseFragment
        val fragment = restored ?: createFragment()?.apply {
            extra?.let {
                arguments = it
            }
        }
        if (fragment != null) {
            mCurrentFragment = fragment

            if (restored == null) {
                supportFragmentManager.beginTransaction()
                        .add(R.id.empty_root_layout_id, fragment)
                        .commitAllowingStateLoss()
            }
        }

        //初始化标题文字
        fragment?.pageTitle?.let {
            findViewById<TextView>(R.id.tv_center_title).text = it
        }

        if (fragment?.isIgnoreActivityTitle() == true) {
            findViewById<View>(R.id.empty_page_title).visibility = View.GONE
        }
        extra?.let {
            if (it.getBoolean(KEY_HIDE_TITLE_DIVIDER, false)) {
                findViewById<View>(R.id.title_divide_id).visibility = View.GONE
            }
        }

        // The return value of onBackClick is ignored, and the activity finishes after it in every
        // case.
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { _ ->
            fragment?.onBackClick()
            finish()
        }
    }

    override fun initData() {

    }

    override fun readBundle(extras: Bundle?) {
        extra = extras
        extras?.let {
            // getInt returns 0 when "type" is absent, which is the same as the field's initial
            // value.
            mPageFlag = it.getInt("type")
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a fragment that reports isFragmentShown as false is notified, so repeated resumes
        // do not signal it twice.
        if (mCurrentFragment?.isFragmentShown == false) {
            mCurrentFragment?.onFragmentShown()
        }
    }

    override fun onStop() {
        super.onStop()
        // This runs on every stop without checking whether the fragment is shown, unlike onResume.
        mCurrentFragment?.onFragmentHidden()
    }

    fun createFragment(): BaseFragment? {
        return AppManager.getFragmentByFlag(mPageFlag)
    }

    override fun doNotJumpLoginActivity() = true
}
