/*
 * Shows today's live stream of one teacher. The teacher comes in as a LivingTitle, which start()
 * builds from a Living. The screen's list is a SingleLivingFragment. One button opens customer
 * service, and another opens the chat room through LivingRecordActivity, or a subscribe dialog
 * when the user lacks the permission. The bottom bar is hidden while AccountUtil reports the
 * account as being checked.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.fragment.SingleLivingFragment
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.SubscribeUtils

public class TodayLivingActivity : AppBaseActivity() {

    private var livingTitle: LivingTitle? = null

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // The fallback keeps livingTitle non-null, which the !! in initContentView relies on.
        livingTitle = bundle?.getParcelable<LivingTitle>("object") ?: LivingTitle()
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_living_recycler_view
    }

    override fun initContentData() {
        setTitle(livingTitle?.name.toString())
    }


    override fun initContentView(contentView: View?) {
        val serviceView = findViewById<ImageView>(R.id.get_customer_service_id)
        val contentFm = contentView

        serviceView.setOnClickListener {
            getCustomerService()
        }

        findViewById<TextView>(R.id.enter_chat_room_id).setOnClickListener {
            // A result of 0 means no permission here, so a subscribe dialog opens over the content
            // view instead of the chat room.
            val permission = SubscribeUtils.getFunPermission(mActivity, "yx-wzzbhd")
            if (permission == 0) {
                SubscribeUtils.showSubscribeDialog(mActivity, contentFm)
            } else {
                enterChatRoom()
            }
        }

        // The two flags are passed to the fragment as true and false.
        val singleLivingFragment = SingleLivingFragment.getInstance(livingTitle!!, true, false)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.recycle_view_fragment_container_id, singleLivingFragment, "chat").commitAllowingStateLoss()

        val bottomView = contentView?.findViewById<View>(R.id.bottom_layout_id)
        val isCheck = AccountUtil.isChecking(this)
        // The whole bottom bar, with both buttons, is hidden while isChecking returns true.
        bottomView?.visibility = if (isCheck) View.GONE else View.VISIBLE
    }


    private fun getCustomerService() {
        CustomerServiceLivingActivity.start(this)
    }

    private fun enterChatRoom() {
        // Passes on the same LivingTitle, so the chat room opens for this teacher.
        LivingRecordActivity.start(this, livingTitle)
    }

    companion object {
        fun start(context: Context, living: Living) {
            val intent = Intent(context, TodayLivingActivity::class.java)
            val bundle = Bundle()
            bundle.run {
                // Only the teacher's id, name and header are carried over. The other fields of
                // Living are dropped.
                putParcelable("object", LivingTitle(living.teacherId, living.teacherName, living.header))
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
