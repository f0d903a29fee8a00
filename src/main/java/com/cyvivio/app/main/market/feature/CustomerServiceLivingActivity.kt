/*
 * Turns LivingRecordActivity into a customer-service chat with one fixed tab (LivingTitle 1, NAME)
 * and its tab bar hidden. start launches the activity with that tab in the "object" extra. The
 * overrides send text, images and history requests to the presenter's customer-service calls
 * instead, and each returns true.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.velvono.common.IUpdatable

class CustomerServiceLivingActivity : LivingRecordActivity() {

    companion object {
        const val NAME = "客服"

        fun start(context: Context) {
            val intent = Intent(context, CustomerServiceLivingActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("object", LivingTitle(1, NAME))
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * getTabTitles supplies only one tab, so the horizontal tab layout is hidden and the screen
     * title is set to NAME.
     */
    override fun initContentView(contentView: View?) {
        super.initContentView(contentView)
        contentView?.findViewById<View>(R.id.living_record_hor_tab_layout_id)?.visibility = View.GONE
        title = NAME
    }

    override fun getTabTitles(): List<LivingTitle> {
        return mutableListOf(LivingTitle(1, NAME))
    }

    override fun requestSending(presenter: LivingPresenter, message: String, listener: IUpdatable<Living>?): Boolean {
        presenter.requestSendingMessageToCustomerService(this, message, "", listener)
        return true
    }

    /**
     * Text and images use the same presenter call. A text message passes an empty image URL, and
     * an image passes empty text.
     */
    override fun requestSendingImage(presenter: LivingPresenter, imageUrl: String, listener: IUpdatable<Living>?): Boolean {
        presenter.requestSendingMessageToCustomerService(this, "", imageUrl, listener)
        return true
    }

    override fun requestChatRoomRecord(
        presenter: LivingPresenter,
        roomId: Int,
        showType: Int,
        sendStartTime: Long,
        sendEndTime: Long,
        refresh: Boolean,
        listener: IUpdatable<Living>?
    ): Boolean {
        // roomId, showType and refresh are not used here; every history request passes a fixed 1,
        // a page size of 40 and the given time range.
        val type2PageSize = 40
        presenter.requestCustomerServiceRecord(this, 1, type2PageSize, sendStartTime, sendEndTime, listener)
        return true
    }


}
