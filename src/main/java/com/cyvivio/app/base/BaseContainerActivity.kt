/*
 * Hosts one BaseFragment, chosen by a destination name stored under "to" in the launch extras,
 * below a shared title bar. readBundle must run before initView, because createFragment resolves
 * the fragment from mDestination through AppManager. The same extras Bundle becomes the fragment's
 * arguments. The fragment's pageTitle and isIgnoreActivityTitle control the title bar. Back
 * clicks, activity results and permission results are forwarded to the current fragment, and the
 * right-hand text button follows rightText in BaseContainerViewModel.
 */
package com.cyvivio.app.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.util.AppManager

class BaseContainerActivity : BaseActivity() {

    companion object {
        const val KEY_HIDE_TITLE_DIVIDER = "key_hide_title_divider"

        fun start(
            context: Context,
            destination: String,
            bundle: Bundle
        ) {
            val starter = Intent(context, BaseContainerActivity::class.java)
            // The destination is written into the caller's Bundle, so that Bundle is changed in
            // place. FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start this activity.
            bundle.putString("to", destination)
            starter.putExtras(bundle)
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }

    private var extra: Bundle? = null

    /**
     * Scoped to this activity, so the instance and its rightText value survive configuration
     * changes.
     */
    private val bcViewModel by lazy {
        ViewModelProvider(this).get(BaseContainerViewModel::class.java)
    }

    private var mDestination: String = ""
    private var mCurrentFragment: BaseFragment? = null
    override fun getLayoutResource(): Int {
        return R.layout.activity_app_base
    }

    override fun initView() {
        // After recreation the FragmentManager has already restored the fragment. It is reused
        // here instead of adding a duplicate, and only a newly created fragment receives the
        // extras as arguments.
        val restored = supportFragmentManager.findFragmentById(R.id.app_base_content_layout_id) as? BaseFragment
        val fragment = restored ?: createFragment()?.apply {
            extra?.let { arguments = it }
        }
        if (fragment != null) {
            this@BaseContainerActivity.mCurrentFragment = fragment

            if (restored == null) {
                // commitAllowingStateLoss lets the add go through even after state has been saved,
                // at the risk of the transaction not being kept.
                supportFragmentManager.beginTransaction()
                    .add(R.id.app_base_content_layout_id, fragment)
                    .commitAllowingStateLoss()
            }
        }

        //初始化标题文字
        fragment?.pageTitle?.let {
            findViewById<TextView>(R.id.title_id).text = it
        }


        if (fragment?.isIgnoreActivityTitle() == true) {
            findViewById<FrameLayout>(R.id.app_base_title_layout_id).visibility = View.GONE
        }

        extra?.let {
            if (it.getBoolean(KEY_HIDE_TITLE_DIVIDER, false)) {
                findViewById<View>(R.id.base_title_divider).visibility = View.GONE
            }
        }

        findViewById<FrameLayout>(R.id.back_icon_layout_id).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The fragment can consume the click by returning true from onBackClick.
                // Otherwise, or when there is no fragment, the activity finishes.
                if (fragment == null || !fragment.onBackClick()){
                    finish()
                }
            }
        })

        findViewById<TextView>(R.id.right_text_id).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment?.onRightClick()
            }
        })
    }

    override fun initData() {
        bcViewModel.rightText.observe(this@BaseContainerActivity, object : Observer<String> {
            override fun onChanged(result: String?) {
                // Null or empty text hides the button, and any other value shows it with that
                // text.
                if (!TextUtils.isEmpty(result)) {
                    findViewById<TextView>(R.id.right_text_id).run {
                        text = result
                    }
                    findViewById<TextView>(R.id.right_text_id).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.right_text_id).visibility = View.GONE
                }
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mCurrentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (mCurrentFragment == null || !mCurrentFragment!!.onBackClick()) {
            super.onBackPressed()
        }
    }

    override fun readBundle(extras: Bundle?) {
        extra = extras
        extras?.let {
            // If "to" is missing, the destination stays empty and is passed to AppManager
            // unchanged.
            mDestination = it.getString("to", "")
        }
    }

    fun createFragment(): BaseFragment? {
        return AppManager.getFragmentByName(mDestination)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, as on a cancelled request, counts as not granted.
        var isAllGranted = grantResults.isNotEmpty()
        grantResults.forEach {
            // Each result is ANDed in. For example, [GRANTED, DENIED] gives true and then false,
            // so the result is false.
            isAllGranted = isAllGranted and (it == PackageManager.PERMISSION_GRANTED)
        }
        afterRequestPermission(requestCode, isAllGranted)
    }

    private fun afterRequestPermission(requestCode: Int, isAllGranted: Boolean) {
        // Permission outcomes reuse the fragment's onActivityResult. The result code is RESULT_OK
        // only when every permission was granted, and data is null.
        mCurrentFragment?.onActivityResult(requestCode, if (isAllGranted) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    override fun doNotJumpLoginActivity(): Boolean {
        return true
    }
}
