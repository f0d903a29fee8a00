/*
 * Shows the result of a paid order, read as a serializable object from the arguments, and offers
 * two ways out. readBundle stores the order result, and initData later fills the order id and
 * creation time from it. If the bundle or its entry was missing, initData skips filling and the
 * layout's own text stays. Both buttons finish the hosting activity, and the order button first
 * opens the order web page.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.common.remote.entity.OrderAddResult
import com.cyvivio.util.AppManager

class BvpProductPayResultFragment : BaseFragment() {
    var orderAddResult: OrderAddResult? = null

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        if (bundle != null) {
            // The nullable cast turns a missing "object" entry into null rather than failing, and
            // initData then leaves the fields alone.
            orderAddResult = bundle.getSerializable("object") as OrderAddResult?
        }
    }

    override fun initLayout(view: View) {
        setListener()
    }

    fun setListener() {
        requireView().findViewById<TextView>(R.id.tvSearchOrder).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                var url = AppManager.getH5Url("myOrder")
                WebActivity.startWebActivity(context, url, R.string.user_fragment_tv_order)
                // Finishing after the web page starts closes the result screen, so going back from
                // the order page does not return here.
                mActivity.finish()
            }

        })


        requireView().findViewById<TextView>(R.id.tvBackHome).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.finish()
            }

        })
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_bvp_product_pay_result
    }

    override fun getPageTitle(): String {
        return "支付结果"
    }

    override fun initData() {
        if (orderAddResult != null) {
            val tvOrderId = requireView().findViewById<TextView>(R.id.tvOrderId)
            tvOrderId.text = orderAddResult!!.id
            val tvOrderTime = requireView().findViewById<TextView>(R.id.tvOrderTime)
            tvOrderTime.text = orderAddResult!!.createTime
        }
    }
}
