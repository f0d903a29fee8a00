/*
 * Runs a phone-number flow in a pager that cannot be swiped. Type 0 shows registration (mobile
 * input, then code check). Any other type shows a password reset (mobile input, code check, new
 * password). Pages change only through the back button or through the view model's status
 * observers in initData. Success either sends a local broadcast and opens the main screen, or just
 * closes. initView reads mType, so the page list depends on the type read from the extras.
 */
package com.cyvivio.app.main.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.MainActivity
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.main.user.fragment.InputMobileFragment
import com.cyvivio.app.main.user.fragment.ResetPwdFragment
import com.cyvivio.app.main.user.fragment.VerificationCodeFragment
import com.cyvivio.app.main.user.viewmodel.RegisterResetViewModel
import com.cyvivio.app.widget.NoScrollViewPager
import com.cyvivio.common.AppUtil

class RegisterResetPwdActivity : BaseActivity() {
    companion object {
        /**
         * Puts the type under "page_type"; 0 selects registration, any other value the reset flow.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, RegisterResetPwdActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("page_type", type)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Stays 0 (registration) when the extras are missing.
     */
    private var mType = 0
    private val registerViewModel by lazy {
        ViewModelProvider(this).get(RegisterResetViewModel::class.java)
    }

    override fun getLayoutResource(): Int = R.layout.activity_register_reset_pwd

    override fun doNotJumpLoginActivity(): Boolean {
        return true
    }

    override fun readBundle(bundle: Bundle?) {
        bundle ?: return
        mType = bundle.getInt("page_type", 0)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_center_title).text = ""
        findViewById<View>(R.id.title_divide_id).visibility = View.GONE
        // Turns off swiping so users cannot skip steps by hand.
        findViewById<NoScrollViewPager>(R.id.nvp_reg_res).setNoScroll(true)
        // Steps one page back, e.g. from index 2 to 1; on index 0 it closes the activity.
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener {
            if (findViewById<NoScrollViewPager>(R.id.nvp_reg_res).currentItem != 0) {
                findViewById<NoScrollViewPager>(R.id.nvp_reg_res).setCurrentItem(findViewById<NoScrollViewPager>(R.id.nvp_reg_res).currentItem - 1, false)
            } else {
                finish()
            }
        }
        val fragmentList = arrayListOf<Fragment>()
        // Registration gets two pages; the reset flow gets a third at index 2.
        if (mType == 0) {
            fragmentList.add(InputMobileFragment.create(0))
            fragmentList.add(VerificationCodeFragment.create("from_register"))
        } else {
            fragmentList.add(InputMobileFragment.create(1))
            fragmentList.add(VerificationCodeFragment.create("from_forget_pwd"))
            fragmentList.add(ResetPwdFragment())
        }
        findViewById<NoScrollViewPager>(R.id.nvp_reg_res).adapter = BaseViewPagerAdapter(supportFragmentManager, fragmentList)
        // A limit equal to the page count keeps every page alive, so input survives page changes.
        findViewById<NoScrollViewPager>(R.id.nvp_reg_res).offscreenPageLimit = fragmentList.size
    }

    override fun initData() {
        // Only code 100 moves to the code page at index 1; other codes leave the page as it is.
        registerViewModel.codeStatus.observe(this) {
            if (it.code == 100) {
                findViewById<NoScrollViewPager>(R.id.nvp_reg_res).setCurrentItem(1, false)
            }
        }

        // On success it broadcasts registration, opens the main screen's optional tab and closes
        // this one.
        registerViewModel.registerStatus.observe(this) {
            if (it.isSuccess) {
                AppUtil.sendLocalBroadcast(this, "broadcast.register_success")
                MainActivity.startOptionalTab(this, Bundle())
                finish()
            }
        }

        // Only code 200 moves to index 2, which holds ResetPwdFragment in the reset flow.
        registerViewModel.checkCodeStatus.observe(this) {
            if (it.code == 200) {
                findViewById<NoScrollViewPager>(R.id.nvp_reg_res).setCurrentItem(2, false)
            }
        }

        registerViewModel.resetPwdStatus.observe(this) {
            if (it.isSuccess) {
                // Only type 1 counts as a plain reset; any other type is handled like a
                // registration and opens the main screen.
                if (mType == 1) {
                    AppUtil.sendLocalBroadcast(this, "broadcast.reset_pwd_success")
                } else {
                    AppUtil.sendLocalBroadcast(this, "broadcast.register_success")
                    MainActivity.startOptionalTab(this, Bundle())
                }
                finish()
            }
        }
    }
}
