/*
 * Shows the account security screen with the stored mobile number and three tappable rows, and
 * routes taps to the login-password or payment-password flows. On each resume it asks the view
 * model to reload the coin data and rewrites the mobile text. The observer set up in initData
 * copies existsPwd from each non-null result, and onClick reads that field to pick where the
 * payment-password row leads.
 */
package com.cyvivio.app.main.user.fragment

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.user.activity.ForgetPasswordActivity
import com.cyvivio.app.main.user.activity.MobileCheckActivity
import com.cyvivio.app.main.user.activity.PayPwdSetActivity
import com.cyvivio.app.main.user.bean.LeCoinBean
import com.cyvivio.app.main.user.viewmodel.UserViewModel
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.BUtils

class AccountSecurityFragment : BaseFragment(),View.OnClickListener{

    val userViewModel : UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    /**
     * Flag taken from the last loaded coin data. It stays 0 until the first result arrives, so an
     * early tap on the payment-password row goes to mobile check.
     */
    var existsPwd = 0

    override fun initData() {
        userViewModel.leCoinData.observe(this, Observer<LeCoinBean?>{ it ->
            it.run {
                this?.let {
                    // A null emission skips this and keeps the previous value.
                    this@AccountSecurityFragment.existsPwd = it.existsPwd
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from another screen refreshes existsPwd
        // through the observer in initData.
        userViewModel.requestGetMyLeCoin()
        requireView().findViewById<TextView>(R.id.ss_mobile_tv_id).text = AccountUtil.getMobile(mActivity)
    }

    override fun initLayout(view: View) {
        requireView().findViewById<ConstraintLayout>(R.id.set_mobile_layout_id).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_login_pwd_layout_id).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.set_pay_pwd_layout_id).setOnClickListener(this)
    }
    override fun getLayoutResource(): Int {
        return R.layout.dz_fragment_security_setting
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            dz.astock.huiyang.R.id.set_mobile_layout_id -> {

            }
            dz.astock.huiyang.R.id.set_login_pwd_layout_id -> {
                ForgetPasswordActivity.startActivity(mActivity, "FROM_MODIFICATION_PWD")
            }
            dz.astock.huiyang.R.id.set_pay_pwd_layout_id -> {
                // 1 means a payment password already exists, so the set screen opens with 0. Any
                // other value, including the initial 0, sends the user through mobile verification
                // first.
                if (existsPwd == 1){
                    PayPwdSetActivity.start(mActivity, 0)
                } else {
                    MobileCheckActivity.start(mActivity)
                }
            }
        }
    }

    override fun getPageTitle(): String {
        return BUtils.getString(R.string.set_account_security)
    }
}
