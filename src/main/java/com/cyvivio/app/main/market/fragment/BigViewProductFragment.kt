/*
 * Shows two vertical lists of products for one teacher id and opens a full-screen popup with a
 * product's details when a row or its button is tapped. The id comes from the argument bundle made
 * by create, or from setTeacherId, and every list request goes through the fragment's
 * BvpProductViewModel. The view model's productData fills both lists, and its productDetail opens
 * the popup. The popup's button either opens the product's path or starts the order screen,
 * depending on the product's status.
 */
package com.cyvivio.app.main.market.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.BaseContainerActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.viewmodel.BvpProductViewModel
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.remote.entity.Product
import com.velvono.util.ImageUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class BigViewProductFragment : BaseFragment() {

    /**
     * Stays 0 when the fragment has no argument bundle or the bundle lacks the "what" key, and
     * that 0 is then sent with each list request.
     */
    private var teacherId: Int = 0

    /**
     * Null until initLayout builds it; the productData observer in initData dereferences it with
     * !!.
     */
    private var recommendAdapter: AbsRecyclerAdapterKt<Product>? = null
    private var selectedAdapter: AbsRecyclerAdapterKt<Product>? = null

    /**
     * Scoped to this fragment, so the list observer, the detail observer and every click handler
     * share one instance.
     */
    internal val productViewModel: BvpProductViewModel by lazy {
        ViewModelProvider(this).get(BvpProductViewModel::class.java)
    }

    /**
     * A null bundle leaves teacherId unchanged rather than resetting it.
     */
    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            teacherId = it.getInt("what", 0)
        }
    }

    override fun initLayout(view: View) {
        // This list is filled from privateProductListList in initData; the rvSelected list below
        // gets publicProductList.
        requireView().findViewById<RecyclerView>(R.id.rvRecommend).run {
            layoutManager = LinearLayoutManager(this@BigViewProductFragment.context, RecyclerView.VERTICAL, false)

            recommendAdapter = object : AbsRecyclerAdapterKt<Product>(
                requireContext(),
                R.layout.item_hy_product_buy, mutableListOf(),
                { itemView, item, position ->
                    val ivProductImgPath = itemView.findViewById<ImageView>(R.id.ivProductImgPath)
                    val tvProductName = itemView.findViewById<TextView>(dz.astock.huiyang.R.id.tvProductName)
                    val tvBrief = itemView.findViewById<TextView>(R.id.tvBrief)
                    val btnOrder = itemView.findViewById<Button>(R.id.btnOrder)

                    tvProductName.text = item.productName
                    tvBrief.text = "产品简介:${item.brief}"

                    // Puts a theme-resolved icon only at the end of the name; the zeros leave the
                    // other three sides empty.
                    tvProductName.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        UIUtils.getResourceIdByAttr(
                            mActivity, R.attr.hy_big_view_product_new_title_icon
                        ),
                        0
                    )

                    // The image is requested only when the product has a path.
                    item.productImgPath?.let { productImgPath ->
                        ImageUtils.displayImageCenterCrop(
                            this@BigViewProductFragment.context,
                            productImgPath,
                            ivProductImgPath,
                            object : ImageUtils.Callback {
                                // Shows the fallback drawable that ImageUtils passes in.
                                override fun useDefaultIcon(icon: Drawable?): Boolean {
                                    ivProductImgPath.setImageDrawable(icon)
                                    return true
                                }
                            })
                    }

                    // The label hangs on the exact string "3": effectStatus "3" gets the view
                    // label, while any other value, null included, gets the order label.
                    if (item.effectStatus != "3") {
                        btnOrder.text = "立即订购"
                    } else {
                        btnOrder.text = "去查看"
                    }

                    btnOrder.setOnClickListener {
                        // A result of 0 shows the subscribe dialog anchored on this row and
                        // requests nothing; any other value loads the detail, which then opens the
                        // popup.
                        val sub = SubscribeUtils.getFunPermission(this@BigViewProductFragment.context, "dkcp")
                        if (sub == 0) {
                            SubscribeUtils.showSubscribeDialog(this@BigViewProductFragment.context, itemView)
                        } else {
                            productViewModel.requestProductDetail(item.id)
                        }
                    }
                }) {}
            // A tap on the row itself goes straight to the detail request, without the permission
            // check that the button does.
            recommendAdapter?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val product = recommendAdapter!!.getItem(position) as Product?
                productViewModel.requestProductDetail(product!!.id)
            }

            requireView().findViewById<RecyclerView>(R.id.rvRecommend).run {
                adapter = recommendAdapter
            }

        }

        requireView().findViewById<RecyclerView>(R.id.rvSelected).run {
            layoutManager = LinearLayoutManager(this@BigViewProductFragment.context, RecyclerView.VERTICAL, false)

            // Binds the same way as the first list, except that the title icon comes from a
            // different theme attribute.
            selectedAdapter = object : AbsRecyclerAdapterKt<Product>(
                requireContext(),
                R.layout.item_hy_product_buy, mutableListOf(),
                { itemView, item, position ->
                    val ivProductImgPath = itemView.findViewById<ImageView>(R.id.ivProductImgPath)
                    val tvProductName = itemView.findViewById<TextView>(dz.astock.huiyang.R.id.tvProductName)
                    val tvBrief = itemView.findViewById<TextView>(R.id.tvBrief)
                    val btnOrder = itemView.findViewById<Button>(R.id.btnOrder)

                    tvProductName.text = item.productName

                    tvProductName.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        UIUtils.getResourceIdByAttr(
                            mActivity, R.attr.hy_big_view_product_hot_title_icon
                        ),
                        0
                    )

                    tvBrief.text = "产品简介:${item.brief}"

                    item.productImgPath?.let { productImgPath ->
                        ImageUtils.displayImageCenterCrop(
                            this@BigViewProductFragment.context,
                            productImgPath,
                            ivProductImgPath,
                            object : ImageUtils.Callback {
                                override fun useDefaultIcon(icon: Drawable?): Boolean {
                                    ivProductImgPath.setImageDrawable(icon)
                                    return true
                                }
                            })
                    }

                    if (item.effectStatus != "3") {
                        btnOrder.text = "立即订购"
                    } else {
                        btnOrder.text = "去查看"
                    }

                    btnOrder.setOnClickListener {
                        val sub = SubscribeUtils.getFunPermission(this@BigViewProductFragment.context, "dkcp")
                        if (sub == 0) {
                            SubscribeUtils.showSubscribeDialog(this@BigViewProductFragment.context, itemView)
                            // Returning here gives the same two outcomes as the if/else in the
                            // first list's button handler.
                            return@setOnClickListener
                        }
                        productViewModel.requestProductDetail(item.id)
                    }
                }) {}
            selectedAdapter?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                val product = selectedAdapter!!.getItem(position) as Product?
                productViewModel.requestProductDetail(product!!.id)
            }

            requireView().findViewById<RecyclerView>(R.id.rvSelected).run {
                adapter = selectedAdapter
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so both lists refresh after coming back from any screen opened
        // from the popup.
        productViewModel.requestProductList(teacherId)
    }

    override fun initData() {
        // Observers are registered here, and both adapters have to exist before the first value
        // arrives.
        productViewModel.productData.observe(this, { data ->
            data?.let {
                // An empty list empties its section, so products gone since the last load no
                // longer show. The !! relies on initLayout having built both adapters before
                // initData gets any data.
                recommendAdapter!!.setList(it.privateProductListList)
                selectedAdapter!!.setList(it.publicProductList)
            }

            // Logs even when data is null, in which case no list is touched.
            LogUtils.DEBUG.i("产品列表：${JsonUtil.beanToJson(data)}")
        })

        productViewModel.productDetail.observe(this, {
            if (it != null) {
                // Only a non-null detail opens a popup, which is anchored to this fragment's root
                // view.
                post(Runnable { showProductDetailDialog(mActivity, view, it) })
            }
        })

    }

    /**
     * Loads right away for the new id; the next onResume requests the same id again.
     */
    fun setTeacherId(teacherId: Int) {
        this.teacherId = teacherId
        productViewModel.requestProductList(this.teacherId)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_big_view_product
    }

    fun showProductDetailDialog(context: Context, parent: View?, bean: Product) {
        // Inflated with no parent, so the popup's MATCH_PARENT size decides how the layout fills
        // the window.
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_product_detail, null)
        val window = PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        val ivDetailsImgPath = rootView.findViewById<ImageView>(R.id.ivDetailsImgPath)
        val tvProductName = rootView.findViewById<TextView>(dz.astock.huiyang.R.id.tvProductName)
        val tvBrief = rootView.findViewById<TextView>(R.id.tvBrief)
        val tvContent = rootView.findViewById<TextView>(R.id.tvContent)
        val tvOrder = rootView.findViewById<TextView>(R.id.tvOrder)
        val ivClose = rootView.findViewById<ImageView>(R.id.ivClose)

        // Uses the same "3" rule as the list buttons, and the order button below branches on this
        // label text.
        if (bean.effectStatus != "3") {
            tvOrder.text = "立即订购"
        } else {
            tvOrder.text = "去查看"
        }

        // Uses the detail image path, not the list thumbnail, and loads it only when present.
        bean.detailsImgPath?.let { detailsImgPath ->
            ImageUtils.displayImageCenterCrop(
                context,
                detailsImgPath,
                ivDetailsImgPath,
                object : ImageUtils.Callback {
                    override fun useDefaultIcon(icon: Drawable?): Boolean {
                        ivDetailsImgPath.setImageDrawable(icon)
                        return true
                    }
                })
        }

        tvProductName.text = bean.productName
        tvBrief.text = bean.brief
        tvContent.text = bean.content

        ivClose.setOnClickListener {
            window.dismiss()
        }
        // The popup closes before the permission check, so it is already gone when the subscribe
        // dialog appears.
        tvOrder.setOnClickListener {
            window.dismiss()
            val sub = SubscribeUtils.getFunPermission(context, "dkcp")
            if (sub == 0) {
                SubscribeUtils.showSubscribeDialog(context, view)
            } else {
                // The view label leads to the product's path. The check is case-sensitive: "a.pdf"
                // opens PdfActivity, while "a.PDF" or a null path goes to WebActivity.
                if (tvOrder.text == "去查看") {
                    if (bean.path?.endsWith(".pdf") == true) {
                        PdfActivity.start(context, bean.path, bean.productName, 0)
                    } else {
                        WebActivity.startWebActivity(context, bean.path, bean.productName)
                    }
                } else {
                    // The order screen reads the product id from "arg", the name from "arg_two"
                    // and the agreement file from "url".
                    val bundle = Bundle()
                    bundle.putInt("arg", bean.id)
                    bundle.putString("arg_two", bean.productName)
                    bundle.putString("url", bean.agreementFilePath)
                    BaseContainerActivity.start(mActivity, "product_order_fragment", bundle)
                }
            }
        }

        // Because a background drawable is set, a focusable, outside-touchable popup closes when
        // the user taps outside it.
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        window.setOnDismissListener {
            if (window.isShowing) {
                window.dismiss()
            }
        }
        // Centred in the window of the given parent, with no offset.
        window.showAtLocation(parent, Gravity.CENTER, 0, 0)
    }

    companion object {
        /**
         * Stores the id under "what", the key readBundle reads it back from.
         */
        fun create(teacherId: Int): BigViewProductFragment {
            return BigViewProductFragment().apply {
                val bundle = Bundle()
                bundle.putInt("what", teacherId)
                arguments = bundle
            }
        }
    }
}
