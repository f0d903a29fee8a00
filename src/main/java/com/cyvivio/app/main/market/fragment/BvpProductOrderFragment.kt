/*
 * Lets the user choose one price option (shelf) of a product, accept the product agreement and pay
 * for it with a six-digit password entered in a popup. readBundle takes the product id and
 * agreement path, initLayout builds the horizontal option list and the pay listeners, and initData
 * observes three view-model streams before requesting the shelves. A tap on pay only fetches the
 * user's coin data, and its observer opens the password popup or the set-password screen. The
 * order result either opens the result page and finishes the activity, or writes the error into
 * the popup, where tvForget routes by payErrorCode.
 */
package com.cyvivio.app.main.market.fragment

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.BaseContainerActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.viewmodel.BvpProductViewModel
import com.cyvivio.app.main.user.activity.MobileCheckActivity
import com.cyvivio.app.main.user.bean.LeCoinBean
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.remote.entity.OrderAddResult
import com.cyvivio.common.remote.entity.ProductShelf
import com.cyvivio.util.ServerManager
import com.velvono.util.EncryptUtil
import com.velvono.util.UIUtils

class BvpProductOrderFragment : BaseFragment() {
    /**
     * Read from the "arg" extra and passed to requestProductShelves; stays 0 when the bundle is
     * null or lacks the key.
     */
    var productId = 0
    /**
     * Holds whichever popup was built last; showRecharge replaces the payment popup here, so later
     * dismiss calls reach the recharge popup instead.
     */
    var windowDialog: PopupWindow? = null
    var productShelfAdapter: AbsRecyclerAdapterKt<ProductShelf>? = null
    /**
     * The same list objects the adapter shows; their select flags are changed in place and then
     * handed back with setList.
     */
    var productShelfList: List<ProductShelf>? = null
    /**
     * The currently selected shelf; the coin-data observer opens the payment popup only when it is
     * non-null.
     */
    var productShelf: ProductShelf? = null
    var existsPwd // 1：已设置支付密码
        = 0
    /**
     * Both point into the most recent payment popup and stay null until showProductDetailDialog
     * first runs, which is why the order observer checks windowDialog before using them.
     */
    var tvError: TextView? = null
    var tvForget: TextView? = null

    // payErrorCode 为 -1 或 10002 时，点击 tvForget 跳转充值；其他情况跳转设置支付密码
    var payErrorCode = 0
    /**
     * Read from the "url" extra and handed to PdfActivity when the agreement button is tapped.
     */
    var agreementFilePath: String = ""

    /**
     * Created on first use and scoped to this fragment, so all observers and requests share one
     * instance.
     */
    private val productViewModel: BvpProductViewModel by lazy {
        ViewModelProvider(this).get(
                BvpProductViewModel::class.java
        )
    }

    override fun readBundle(bundle: Bundle?) {
        // A null bundle leaves productId at 0 and agreementFilePath empty.
        bundle?.run {
            productId = getInt("arg", 0)
            this@BvpProductOrderFragment.agreementFilePath = getString("url", "")
        }
    }

    override fun initLayout(view: View) {
        // readBundle runs before the view exists, so the name from "arg_two" is shown here.
        view.findViewById<TextView>(R.id.tvProductName).text = arguments?.getString("arg_two", "")
        val rvProductShelves = requireView().findViewById<RecyclerView>(R.id.rvProductShelves)
        rvProductShelves.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // Starts with an empty list; rows appear once the shelf observer calls setList. Binding a
        // selected row also rewrites the pay button, so its label follows the selected shelf: day
        // 30 and price 99 show "30天", "99币" and "确认支付99币".
        productShelfAdapter = object : AbsRecyclerAdapterKt<ProductShelf>(requireContext(),
                R.layout
                        .item_hy_product_pay_select, mutableListOf()
                , { holder, item, position ->
                    val tvDay = holder.findViewById<TextView>(R.id.tvDay)
                    val tvPrice = holder.findViewById<TextView>(R.id.tvPrice)
                    val llLayout = holder.findViewById<LinearLayout>(R.id.llLayout)
                    tvDay.text = item.day.toString() + "天"
                    tvPrice.text = item.price.toString() + "币"
                    if (item.select) {
                        llLayout.background = UIUtils.getDrawable(
                            this@BvpProductOrderFragment.context,
                            R.drawable.bg_shape_corner_r2_blue
                        )
                        // 更新支付价格
                        val tvPay = requireView().findViewById<TextView>(R.id.tvPay)
                        tvPay.text = "确认支付" + item.price + "币"
                    } else {
                        llLayout.background = null
                    }
                }) {}
        // Selection is single: all flags are cleared, the tapped shelf is flagged, and setList
        // rebinds every row so only it gets the blue background.
        productShelfAdapter!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item: ProductShelf? = productShelfAdapter?.getItem(position)
                if (item != null) {
                    resetSelectAll()
                    // 选择
                    productShelfList!!.forEach { product ->
                        if (product.id == item.id) {
                            product.select = true
                            productShelf = product
                        }
                    }
                    productShelfAdapter!!.setList(productShelfList!!)
                }
            }

        })
        rvProductShelves.adapter = productShelfAdapter
        // Called last because setListener looks its views up through requireView.
        setListener()
    }

    fun resetSelectAll() {
        // Assumes the shelf list has arrived; it is only reached from a row click, and rows exist
        // only after the list is set.
        productShelfList!!.forEach {
            it.select = false
        }
    }

    override fun initData() {
        val tvMobile = requireView().findViewById<TextView>(R.id.tvMobile)
        tvMobile.text = AccountUtil.getMobile(mActivity)
        productViewModel.productShelfList.observe(this, object : Observer<List<ProductShelf>?> {
            override fun onChanged(productShelves: List<ProductShelf>?) {
                if (productShelves != null) {
                    productShelfList = productShelves
                    // The first shelf is preselected so pay has a target at once; an empty list
                    // leaves productShelf unchanged and the pay label untouched.
                    if (productShelfList!!.isNotEmpty()) {
                        productShelfList!![0].select = true
                        productShelf = productShelfList!![0]
                    }
                    productShelfAdapter!!.setList(productShelfList!!)
                }
            }
        })
        productViewModel.productOrderAddStatus.observe(this, object : Observer<OrderAddResult?> {
            override fun onChanged(orderAddResult: OrderAddResult?) {
                if (orderAddResult != null) {
                    // Code 0 is success; any other code is handled as a payment failure.
                    if (orderAddResult.code == 0) {
                        windowDialog!!.dismiss()

                        // 支付成功
                        val bundle = Bundle()
                        // The whole result goes to the result page under "object", and the current
                        // activity is finished so back does not return to the paid order.
                        bundle.putSerializable("object", orderAddResult)
                        BaseContainerActivity.start(
                            mActivity,
                            "product_pay_result_fragment",
                            bundle
                        )

                        //关闭当前页面
                        mActivity.finish()
                    } else {
                        payErrorCode = orderAddResult.code // tvForget 点击时根据 payErrorCode 跳转
                        // Without a popup shown yet, only the toast reports the failure.
                        if (windowDialog != null) {
                            tvError!!.text = orderAddResult.message
                            tvError!!.visibility = View.VISIBLE
                            tvForget!!.visibility = View.VISIBLE
                            // Only 10002 switches the label to the recharge text; the tvForget
                            // listener also treats -1 as a recharge case.
                            if (orderAddResult.code == 10002) {
                                tvForget!!.text = "前往充值"
                            } else {
                                tvForget!!.text = "忘记密码"
                            }
                        }
                        toast(orderAddResult.message)
                    }
                }
            }
        })
        productViewModel.leCoinData.observe(this, object : Observer<LeCoinBean?> {
            override fun onChanged(leCoinBean: LeCoinBean?) {
                if (leCoinBean != null) {
                    existsPwd = leCoinBean.existsPwd
                    // existsPwd 1 opens the password popup anchored on this fragment's view; any
                    // other value sends the user to MobileCheckActivity first.
                    if (existsPwd == 1) {
                        productShelf?.let { showProductDetailDialog(mActivity, view, it) }
                    } else {
                        // 去设置支付密码
                        MobileCheckActivity.start(mActivity)
                    }
                }
            }
        })
        // 获取产品货架
        productViewModel.requestProductShelves(productId)
        // 处理用户协议选择 checkbox
        val checkBoxView = requireView().findViewById<CheckBox>(R.id.cb_agreement)
        // Restores the box from the saved preference that the change listener writes.
        checkBoxView.isChecked = AccountUtil.getProductAgreement(mActivity)
    }

    fun setListener() {
        requireView().findViewById<View>(R.id.tvPay).setOnClickListener(View.OnClickListener {
            val checkBoxView = requireView().findViewById<CheckBox>(R.id.cb_agreement)
            // Paying is blocked until the agreement box is checked.
            if (!checkBoxView.isChecked) {
                toast("请勾选《付费资讯产品用户协议》")
                return@OnClickListener
            }
            // Does not pay directly; the leCoinData observer decides the next step from existsPwd.
            productViewModel.requestGetMyLeCoin()
        })
        requireView().findViewById<CheckBox>(R.id.cb_agreement)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Every toggle is persisted, so the box keeps its state across visits.
                    AccountUtil.saveProductAgreement(mActivity, isChecked)
                }

            })
        requireView().findViewById<View>(R.id.btn_agreement)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    PdfActivity.start(
                        this@BvpProductOrderFragment.requireContext(),
                        agreementFilePath,
                        "付费资讯产品用户协议",
                        0
                    )
                }
            })
    }

    /**
     * 产品支付 填写密码弹窗
     *
     * @param context
     * @param parent
     * @param bean
     */
    fun showProductDetailDialog(context: Context, parent: View?, bean: ProductShelf) {
        // Inflated with no parent; the full-screen PopupWindow supplies the layout size.
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_product_pay, null)
        windowDialog = PopupWindow(
            rootView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val tvPrice = rootView.findViewById<TextView>(R.id.tvPrice)
        val etPassword = rootView.findViewById<EditText>(R.id.etPassword)
        val tvSure = rootView.findViewById<TextView>(R.id.tvSure)
        // Kept in fields so the order-result observer can show a failure message inside this
        // popup.
        tvError = rootView.findViewById(R.id.tvError)
        tvForget = rootView.findViewById(R.id.tvForget)
        val ivClose = rootView.findViewById<ImageView>(R.id.ivClose)
        tvPrice.text = "支付" + bean.price + "乐币"
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                windowDialog!!.dismiss()
            }
        })
        // With payErrorCode -1 or 10002 the payment popup closes and the recharge popup opens in
        // its place; any other code, including the initial 0, goes to MobileCheckActivity.
        tvForget!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                windowDialog!!.dismiss()
                if (payErrorCode == -1 || payErrorCode == 10002) {
                    // 跳转充值
                    showRecharge(mActivity, view)
                } else {
                    MobileCheckActivity.start(mActivity)
                }
            }

        })

        //确认支付监听
        tvSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only input of exactly six characters sends a request; other lengths do nothing.
                // The order uses bean.id, the shelf captured when the popup opened, not a later
                // productShelf.
                if (etPassword.text.toString().length == 6) {
                    val md5Str = EncryptUtil.encryptByMd5(
                        etPassword.text.toString()
                    )
                    productViewModel.requestProductOrderAdd(bean.id, md5Str)
                }
            }
        })
        // Focusable lets the password field receive input; together with the background drawable
        // and outside-touch flag, a tap outside closes the popup.
        windowDialog!!.isFocusable = true
        windowDialog!!.setBackgroundDrawable(ColorDrawable(0))
        windowDialog!!.isOutsideTouchable = true

        //添加消散的监听
        windowDialog!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                //当window消失的时候，判断当前的windowDialog是否显示，如果显示则消失
                if (windowDialog!!.isShowing) {
                    windowDialog!!.dismiss()
                }
            }
        })
        windowDialog!!.showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    /**
     * 充值提示弹窗
     *
     * @param context
     * @param parent
     */
    fun showRecharge(context: Context, parent: View?) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_product_tips, null)
        windowDialog = PopupWindow(
            rootView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val tvSure = rootView.findViewById<TextView>(R.id.tvSure)
        val tvTips = rootView.findViewById<TextView>(R.id.tvTips)
        val ivClose = rootView.findViewById<ImageView>(R.id.ivClose)
        // Builds the tip from HTML so the phone number from ServerManager shows in its own colour
        // between the two text parts.
        tvTips.text = Html.fromHtml(
            "线上充值暂未上线，如需充值请 联系客户电话："
                    + "<font color='#2F78E3'>"
                    + ServerManager.getCustomerServiceTel()
                    + "</font>"
                    + "进行 人工充值"
        )
        // One listener shared by the close icon and the confirm button; both only dismiss the
        // popup.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 关闭弹窗
                windowDialog!!.dismiss()
            }
        }
        ivClose.setOnClickListener(listener)
        tvSure.setOnClickListener(listener)
        // Tapping the tip text tries to dial customer service.
        tvTips.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                toCustomerService() // 打电话
            }

        })
        windowDialog!!.isFocusable = true
        windowDialog!!.setBackgroundDrawable(ColorDrawable(0))
        windowDialog!!.isOutsideTouchable = true

        //添加消散的监听
        windowDialog!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                //当window消失的时候，判断当前的windowDialog是否显示，如果显示则消失
                if (windowDialog!!.isShowing) {
                    windowDialog!!.dismiss()
                }
            }
        })
        windowDialog!!.showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_bvp_product_order
    }

    override fun getPageTitle(): String {
        return "订单"
    }

    fun toCustomerService() {
        // Any exception thrown while starting the call is caught and reported with a toast instead
        // of crashing.
        try {
            AppUtil.callCustomerServiceTel(requireActivity())
        } catch (ex: Exception) {
            toast("无拨号功能")
        }

    }
}
