/*
 * Shows a fixed agreement layout under a fixed page title; its layout and data hooks are empty, so
 * nothing is bound to the view.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment

class AgreementSigningFragment : BaseFragment() {
    override fun initLayout(view: View) {
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_agreement_signing;
    }

    override fun getPageTitle(): String {
        return "付费资讯产品用户协议"
    }

    override fun initData() {

    }
}
