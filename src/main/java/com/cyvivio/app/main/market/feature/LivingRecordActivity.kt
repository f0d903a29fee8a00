/*
 * Hosts the chat record of a live room under a row of filter tabs. readBundle takes the room's
 * LivingTitle from the extras, or an empty one if there is none. initContentView finds the tab
 * scroller and tab strip and adds a LivingRecordFragment for that title. As the fragment's
 * GetTabView host, it hands back those views and three tab titles. Its three request hooks all
 * answer false. Activity results and permission results are passed on to the fragment.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.cyvivio.R
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.fragment.LivingRecordFragment
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.velvono.common.IUpdatable

/**
 * Open for subclassing, so a subclass can override the request hooks that answer false here.
 */
open class LivingRecordActivity : AppBaseActivity(), LivingRecordFragment.GetTabView {

    private var horScrollView: HorizontalScrollView? = null
    private var tabLayout: LinearLayout? = null

    private var livingTitle: LivingTitle? = null
    private var livingRecordFragment: LivingRecordFragment? = null

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // The fallback means livingTitle is non-null after readBundle even when no extra was
        // passed.
        livingTitle = bundle?.getParcelable<LivingTitle>("object") ?: LivingTitle()
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_living_record
    }

    override fun initContentData() {

    }

    override fun initContentView(contentView: View?) {

        // These views must be found before the fragment calls getView(), which force-unwraps both.
        horScrollView = contentView!!.findViewById(R.id.living_record_hor_tab_layout_id)
        tabLayout = contentView!!.findViewById(R.id.living_record_tab_layout_id)

        livingRecordFragment = LivingRecordFragment.getInstance(livingTitle)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // commitAllowingStateLoss lets the add go through even after the state has been saved, at
        // the cost of the transaction being lost if the activity is restored.
        ft.add(R.id.lr_fragment_container_id, livingRecordFragment!!, "living record")
                .commitAllowingStateLoss()

        if (livingTitle != null) {
            // The title is the room name with a fixed suffix appended.
            setTitle(livingTitle!!.name + "-互动直播间")
        }
    }

    /**
     * This hook and the two after it answer false whatever the arguments are. They send nothing
     * and load no record.
     */
    override fun requestSending(
        presenter: LivingPresenter,
        message: String,
        listener: IUpdatable<Living>?
    ) : Boolean {
        return false
    }

    override fun requestSendingImage(
        presenter: LivingPresenter,
        imageUrl: String,
        listener: IUpdatable<Living>?
    ) : Boolean {
        return false
    }

    override fun requestChatRoomRecord(
        presenter: LivingPresenter,
        roomId: Int,
        showType: Int, sendStartTime:Long, sendEndTime:Long,refresh: Boolean,
        listener: IUpdatable<Living>?
    ): Boolean {
        return false
    }

    /**
     * Valid only after initContentView has run. Before that, both fields are null and the !!
     * throws.
     */
    override fun getView(): Pair<HorizontalScrollView, LinearLayout> {
        return Pair(horScrollView!!, tabLayout!!)
    }

    override fun getTabTitles(): List<LivingTitle> {
        // Three tabs with ids 1, 2 and 3, in that order.
        return mutableListOf(LivingTitle(1, "查看全部"), LivingTitle(2, "只看老师"), LivingTitle(3, "只看我"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded by hand so that the fragment also gets results for requests it started through
        // this activity.
        livingRecordFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        livingRecordFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        fun start(context: Context, title: LivingTitle?) {
            val intent = Intent(context, LivingRecordActivity::class.java)
            val bundle = Bundle()
            bundle.run {
                // A null title is stored as is, and readBundle then replaces it with an empty
                // LivingTitle.
                putParcelable("object", title)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
