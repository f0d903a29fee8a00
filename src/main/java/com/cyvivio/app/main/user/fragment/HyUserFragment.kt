/*
 * Builds the user tab: it wires the menu rows to click handling, shows a banner carousel and a
 * coin balance fed by userViewModel, and fills in the nickname, phone and avatar when
 * updateUserInfo is called. initLayout binds the views and listeners. initChildData then registers
 * the LiveData observers, requests the banners and creates the banner adapter. The banner observer
 * does its work inside post, so that posted block relies on initBannerViewPager having already set
 * the adapter and pager. onResume refreshes the coin balance each time the screen comes back.
 */
package com.cyvivio.app.main.user.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.main.home.HomePagerFragment
import com.cyvivio.app.main.user.activity.ModifyNickNameActivity
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.app.widget.adapter.NewBitmapPagerAdapter
import com.cyvivio.common.AppUtil
import com.cyvivio.common.ThemeUtil
import com.cyvivio.util.AppManager
import com.cyvivio.util.ServerManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class HyUserFragment : BaseUserFragment(),View.OnClickListener{

    /**
     * The pager, the dot guide and the adapter are nullable and are read with !!, so they must be
     * assigned before the banner observer's posted block runs.
     */
    private var imageBannerViewPager: ViewPager? = null
    private var imagePagerGuideView: CirclePagerGuideView? = null

    private var imageBannerAdapter: NewBitmapPagerAdapter<BannerInfo>? = null


    /**
     * Some views come from the view parameter and others from requireView(). requireView() throws
     * when the fragment has no view yet, so this must run after the view has been created.
     */
    override fun initLayout(view: View?) {
        //banner
        imageBannerViewPager = view?.findViewById(R.id.banner_view_pager_id)
        imagePagerGuideView = view?.findViewById(R.id.image_pager_guide_id)
        val tvCenterTitle = requireView().findViewById<TextView>(R.id.tv_center_title)
        tvCenterTitle.text = getString(R.string.nav_menu_user)
        val btnBack = requireView().findViewById<LinearLayout>(R.id.btn_back)
        btnBack.visibility = View.GONE
        //个人中心
        requireView().findViewById<View>(R.id.hy_user_top).setOnClickListener(this)
        //我的消息
        requireView().findViewById<ConstraintLayout>(R.id.layout_message).setOnClickListener(this)
        //意见反馈
        requireView().findViewById<ConstraintLayout>(R.id.layout_feedback).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_customer_service).setOnClickListener(this)
        //设置
        requireView().findViewById<ConstraintLayout>(R.id.layout_setting).setOnClickListener(this)
        //我的订单
        requireView().findViewById<ConstraintLayout>(R.id.layout_order).setOnClickListener(this)
        //去充值
        requireView().findViewById<TextView>(R.id.tv_go_pay).setOnClickListener(this)
        //乐币
        requireView().findViewById<FrameLayout>(R.id.fl_le_coin_pay).setOnClickListener(this)
        //应用介绍
        requireView().findViewById<ConstraintLayout>(R.id.layout_introduction).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_app_share).setOnClickListener(this)
        // Shows the same customer service number that showRecharge puts into its popup text.
        requireView().findViewById<TextView>(R.id.tv_customer_service_info).text = ServerManager.customerServiceTel

    }

    private fun initBannerViewPager() {
        // The page width is the screen width minus 24dp. For example, a 1080px screen at density 3
        // gives 1080 - 72 = 1008px, and the height is 78dp, which is 234px.
        val dp4 = UIUtils.dp2px(context,4f)
        val width = (UIUtils.getDisplayMetrics(context).widthPixels - UIUtils.dp2px(context,24f))
        val height = UIUtils.dp2px(context,78f)
        imageBannerAdapter = NewBitmapPagerAdapter(requireContext(), dp4, width, height
        ) {data,it->
            it.setOnClickListener{
                if (!TextUtils.isEmpty(data.link)) {
                    WebActivity.startWebActivity(context,data.link,"")
                }
            }
            // the theme is queried, but the white image is used for every theme
            ThemeUtil.isBlackTheme(context)
            data.imgWhite
        }
        imageBannerAdapter!!.setDefaultImageSource(R.mipmap.home_banner)
        // Keeps up to four pages on each side of the current one alive.
        imageBannerViewPager!!.offscreenPageLimit = 4
        imageBannerViewPager!!.currentItem = 0
        imageBannerViewPager!!.adapter = imageBannerAdapter
        // The dot guide stays hidden until the observer receives more than one banner.
        imagePagerGuideView!!.visibility = View.INVISIBLE


        // The checked and default dot colors are read from theme attributes, so the dots follow
        // the active theme.
        val checkColor = UIUtils.getColorByAttr(context, R.attr.home_banner_pager_guide_checked)

        val defaultColor = UIUtils.getColorByAttr(context,  R.attr.home_banner_pager_guide_default)

        imagePagerGuideView!!.setColors(defaultColor, checkColor)
    }
    override fun initChildData() {
        // A null banner list hides only the open-account image. The pager and its adapter are left
        // unchanged.
        userViewModel.userBanner.observe(this) {
            if (it != null) {
                post {
                    LogUtils.DEBUG.d(HomePagerFragment::class.java.simpleName, "个人中心banner，数量：" + it.size)
                    for (bannerInfo in it) {
                        LogUtils.DEBUG.d(HomePagerFragment::class.java.simpleName, "imgWhite="+bannerInfo.imgWhite + "\n imgBlack=" + bannerInfo.imgBlack)
                    }
                    imageBannerAdapter!!.normalReplace(it)
                    // A single banner stays on item 0, and two or more move the pager to item 1.
                    if (imageBannerAdapter!!.count >= 1) {
                        imageBannerViewPager!!.currentItem = if (imageBannerAdapter!!.count == 1) 0 else 1
                    }
                    // With three banners, the guide gets three dots and dot 0 is marked. A second
                    // post then checks dot 0 again and sets item 1, so page index 1 is shown with
                    // the first dot.
                    if (it.size > 1) {
                        imagePagerGuideView!!.visibility = View.VISIBLE
                        imagePagerGuideView!!.fill(it.size, 0)
                        post {
                            imagePagerGuideView!!.checked(0)
                            imageBannerViewPager!!.currentItem = 1
                        }
                    } else {
                        imageBannerViewPager!!.currentItem = 0
                    }
                    imageBannerViewPager!!.visibility = View.VISIBLE
                }
            } else {
                val imageView = requireView().findViewById<ImageView>(R.id.iv_hy_user_open_account)
                imageView.visibility = View.GONE
            }
        }
        // The balance is only written when the value is not null, so an earlier balance stays on
        // screen when a null arrives.
        userViewModel.leCoinData.observe(this){
            if (it!=null){
                val tvBalance = requireView().findViewById<TextView>(R.id.tv_balance)
                tvBalance.setText(it.balance)
            }

        }
        // The banner request goes out before the adapter is created, and the observer's post is
        // what defers the adapter calls.
        userViewModel.getUserBanner_2()
        initBannerViewPager()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the balance is fetched again after returning from the coin or
        // recharge screens.
        userViewModel.requestGetMyLeCoin()
    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id, and the !! throws if a null view is passed. Ids
        // without a branch do nothing.
        when(v!!.id){
            R.id.hy_user_top -> toUserCenter()
            R.id.layout_customer_service -> toCustomerService()
            R.id.layout_feedback -> toFeedbackPage()
            R.id.layout_setting -> toSettingPage()
            R.id.layout_order -> {
                val url = AppManager.getH5Url("myOrder")
                WebActivity.startWebActivity(context,url,R.string.user_fragment_tv_order)
            }
            R.id.layout_message -> {
                val url = AppManager.getH5Url("messageCentre")
                WebActivity.startWebActivity(context,url,R.string.news_home_center_title)
                // Opening the message centre hides the local unread hint and broadcasts a request
                // to clear the push red dot shown elsewhere.
                requireView().findViewById<TextView>(R.id.tv_message_hint).visibility = View.GONE
                AppUtil.sendLocalBroadcast(context,"action.clear_msg_push_red_point")
            }
            R.id.tv_go_pay -> {
                // Uses the fragment's root view as the parent for the popup.
                showRecharge(mActivity,view)
            }
            R.id.fl_le_coin_pay -> {
                val url = AppManager.getH5Url("myCoin")
                WebActivity.startWebActivity(context,url,R.string.user_fragment_tv_le_coin)
            }
            R.id.layout_introduction ->{ModifyNickNameActivity.start(mActivity,2)}
            R.id.layout_app_share -> {
                val url = AppManager.getH5Url("download")
                WebActivity.startWebActivity(context,url,"")
            }
        }
    }

    /**
     * Shows a full-screen popup telling the user that recharge is done through customer service.
     */
    fun showRecharge(context: Context,parent:View?){
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_product_tips, null)
        val popupWindow=PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        val tvSure:TextView = contentView.findViewById(R.id.tvSure)
        val tvTips:TextView = contentView.findViewById(R.id.tvTips)
        val ivClose:ImageView = contentView.findViewById(R.id.ivClose)
        // Html.fromHtml colors the phone number inside the text.
        tvTips.text = Html.fromHtml("线上充值暂未上线，如需充值请 联系客户电话：<font color='#2F78E3'>${ServerManager.customerServiceTel}</font>进行 人工充值")
        // Tapping the text opens customer service without dismissing the popup.
        tvTips.setOnClickListener {
            toCustomerService()
        }
        // The close icon and the confirm button share one listener that only dismisses the popup.
        val listener= View.OnClickListener {
            popupWindow.dismiss()
        }
        ivClose.setOnClickListener(listener)
        tvSure.setOnClickListener(listener)
        // A transparent background and outside touchability let a tap outside the content close
        // the popup. Focusable lets it take key events, such as back.
        popupWindow.isFocusable=true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable=true
        popupWindow.setOnDismissListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popupWindow.showAtLocation(parent,Gravity.CENTER,0,0)
    }

    override fun updateUserInfo(user: UserInfoBean) {
        requireView().findViewById<TextView>(R.id.tv_hy_user_name).text = user.nickName
        requireView().findViewById<TextView>(R.id.tv_hy_user_account).text = user.mobile
        // The default icon is resolved from the current theme and is used both as the placeholder
        // and as the error image.
        val defaultIconId = UIUtils.getResourceIdByAttr(context, R.attr.user_default_icon)
        // Both the memory cache and the disk cache are skipped, so an avatar changed at the same
        // URL is fetched again on every update.
        val options = RequestOptions.circleCropTransform()
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(defaultIconId).placeholder(defaultIconId)
        Glide.with(requireActivity()).load(user.pic).apply(options).into(requireView().findViewById<RoundCornerImageView>(R.id.iv_hy_user_icon))
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_hy_user
    }
}
