/*
 * Base class for user-center fragments that keeps the shown user info in step with the stored
 * account and offers shared navigation actions. initData registers with EventBus, runs the
 * subclass's initChildData, then observes userInfo and passes each value to the overridable
 * updateUserInfo(user). The private no-argument updateUserInfo posts the stored user info into
 * that LiveData. It runs on every resume and when a MessageEvent of type 2 or 3 arrives on the
 * main thread. The registration in initData is paired with the unregister call in onDestroy.
 */
package com.cyvivio.app.main.user.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.user.activity.UserInfoActivity
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.viewmodel.UserViewModel
import com.cyvivio.app.main.userset.activity.SetActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.Constant
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.event.MessageEvent
import com.cyvivio.util.AppManager
import com.velvono.util.PreferencesUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseUserFragment : BaseFragment() {

    protected val userViewModel : UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        // Subclass setup runs before the observer is attached.
        initChildData()
        userViewModel.userInfo.observe(this, Observer {
            updateUserInfo(it)
        })
    }

    abstract fun initChildData()

    fun toUserCenter() {
        UserInfoActivity.startActivity(context)
    }

    //跳转到设置页面
    fun toSettingPage() {
        SetActivity.startActivity(requireContext())
    }

    //跳转到反馈页面
    fun toFeedbackPage() {
        WebActivity.startWebActivity(context, AppManager.getH5Url("proposal"), getString(R.string.user_fragment_tv_feedback))
    }

    //跳转到联系客服
    fun toCustomerService() {
        try {
            AppUtil.callCustomerServiceTel(requireActivity())
        } catch (e : Exception) {
            // Any exception from the dial attempt is caught and shown as a toast rather than
            // crashing the fragment.
            toast("无拨号功能")
        }

    }


    private fun updateUserInfo() {
        // postValue delivers the value on the main thread later, and the observer from initData
        // then calls updateUserInfo(user).
        userViewModel.userInfo.postValue(AccountUtil.getUserInfo(requireContext()))
    }

    /**
     * Empty by default. Subclasses override it to render the user.
     */
    open fun updateUserInfo(user: UserInfoBean) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Type 2 reloads user info, calls SubscribeUtils.isLevel2 and reads the new-message
        // preferences for non-guests. Type 3 only reloads user info, and other types are ignored.
        if (event.type == 2) {
            updateUserInfo()
            SubscribeUtils.isLevel2(mActivity)
            if (!AccountUtil.isGuest(mActivity) &&
                    !PreferencesUtils.getBoolean(activity, "new_msg", Constant.getSPKeyHasNewMsg())) {
                PreferencesUtils.getBoolean(activity, "new_msg", Constant.getSPKeyHasFiwNewMsg())
            }
        } else if (event.type == 3) {
            updateUserInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        updateUserInfo()
    }

    override fun onDestroy() {
        // This matches the register call in initData, so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
