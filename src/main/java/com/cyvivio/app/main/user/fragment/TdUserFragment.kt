/*
 * Shows the signed-in user's profile card and a menu of links. The profile lives in a
 * fragment-scoped UserViewModel. Every refresh path (initData, onResume, and EventBus messages of
 * type 2 or 3) posts the locally stored user info into userInfo, and the observer redraws the
 * name, mobile, expiry, level label and avatar. The menu rows share one click handler that opens
 * web pages or activities, or places a phone call. Registration with EventBus happens in initData
 * and is undone in onDestroy.
 */
package com.cyvivio.app.main.user.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.user.activity.UserInfoActivity
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.viewmodel.UserViewModel
import com.cyvivio.app.main.userset.activity.SetActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.Constant
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.event.MessageEvent
import com.cyvivio.util.ServerManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velvono.util.DateTimeUtils
import com.velvono.util.PreferencesUtils
import com.velvono.util.UIUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TdUserFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment, unlike the activity-scoped view model used by the register and
     * reset pages.
     */
    private val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_td_user
    }

    override fun initLayout(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_td_user_top).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_td_user_diagnostic).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_message).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_feedback).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_customer_service).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_setting).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_customer_service_info).text = ServerManager.getCustomerServiceTel()
    }

    override fun initData() {
        // Must stay paired with the unregister in onDestroy so that the bus keeps no reference to
        // a destroyed fragment.
        EventBus.getDefault().register(this)

        userViewModel.userInfo.observe(this, object : Observer<UserInfoBean> {
            override fun onChanged(bean: UserInfoBean?) {
                bean?.let { updateUserInfo(it) }
            }
        })

        // Seeds the LiveData right after observing it, so the card is filled without waiting for
        // an event.
        updateUserInfo()
    }

    private fun updateUserInfo(user: UserInfoBean) {

        requireView().findViewById<TextView>(R.id.tv_td_user_name).text = user.nickName
        requireView().findViewById<TextView>(R.id.tv_td_user_account).text = user.mobile

        // Converts the stored end date from dashed to slashed form and appends a suffix; a null or
        // empty end date leaves the text blank.
        requireView().findViewById<TextView>(R.id.tv_td_user_level_expired).text = if (!TextUtils.isEmpty(user.endDate)) {
            DateTimeUtils.formatDate(user.endDate, "yyyy-MM-dd", "yyyy/MM/dd") + "到期"
        } else {
            ""
        }

        // Levels 1 to 3 each get their own label; any other value, including 0, falls back to a
        // fourth label.
        requireView().findViewById<TextView>(R.id.tv_td_user_level).text = when (user.level) {
            1 -> "短线一对一"
            2 -> "私人管家版"
            3 -> "星海尊享堂"
            else -> "啥也不是"
        }

        // The default icon is resolved from the current theme, so it follows the theme in use.
        val default = UIUtils.getResourceIdByAttr(context, R.attr.user_default_icon)
        // Both memory and disk caching are off, so each redraw loads the picture again and a
        // changed avatar shows at once; the default icon covers both loading and failure.
        val options =
            RequestOptions.circleCropTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).error(default).placeholder(default)
        Glide.with(requireActivity()).load(user.pic).apply(options).into(requireView().findViewById<RoundCornerImageView>(R.id.iv_td_user_icon))
    }

    /**
     * postValue hands the value to the main thread later, so the observer updates the views, not
     * this call; a null result is dropped by the observer's let.
     */
    private fun updateUserInfo() {
        userViewModel.userInfo.postValue(AccountUtil.getUserInfo(requireContext()))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_td_user_top -> {
                UserInfoActivity.startActivity(context)
            }
            R.id.iv_td_user_diagnostic -> {
                WebActivity.startWebActivity(context, "http://cn.bing.com", "")
            }
            R.id.layout_message -> {
                // The page URL is built from the H5 server base. Opening it also hides the local
                // red dot and broadcasts an action so that other listeners can clear theirs.
                WebActivity.startWebActivity(context, AccountUtil.getH5ServerUrl(mActivity) + "/message-center.html", R.string.news_home_center_title)
                //红点消失逻辑
                requireView().findViewById<TextView>(R.id.tv_message_hint).visibility = View.GONE

                AppUtil.sendLocalBroadcast(context, "action.clear_msg_push_red_point")
            }
            R.id.layout_feedback -> {
                WebActivity.startWebActivity(context, AccountUtil.getH5ServerUrl(mActivity) + "/feedback.html", R.string.user_fragment_tv_feedback)
            }
            R.id.layout_customer_service -> {
                AppUtil.callCustomerServiceTel(requireActivity())
            }
            R.id.layout_setting -> {
                SetActivity.startActivity(requireContext())
            }
            else -> {}
        }
    }

    /**
     * Delivered on the main thread, so it may touch views. Type 2 also runs
     * SubscribeUtils.isLevel2, type 3 only refreshes the card, and all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.type === 2) {
            updateUserInfo()
            //初始化是否订阅
            SubscribeUtils.isLevel2(mActivity)
            if (!AccountUtil.isGuest(mActivity) && (PreferencesUtils.getBoolean(activity, "new_msg", Constant.getSPKeyHasNewMsg()) || PreferencesUtils.getBoolean(activity, "new_msg", Constant.getSPKeyHasFiwNewMsg()))) {
                // the new-message flags are only read here
            }
        } else if (event.type === 3) {
            updateUserInfo()
        }
    }

    /**
     * Refreshes on every return to the foreground, so info saved while another screen was on top
     * is shown.
     */
    override fun onResume() {
        super.onResume()
        updateUserInfo()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
