/*
 * Shows a screen with one tab and page per LivingTitle, built from a list that LivingPresenter
 * loads. start passes the chosen LivingTitle under the "object" key; readBundle reads it back into
 * living. initView builds the NewTabViewPagerHelper, and initData's callback hands the loaded list
 * and living's id to it on the UI thread.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.fragment.SingleGreatMasterFragment
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.market.feature.presenter.NewTabViewPagerHelper
import com.cyvivio.app.widget.UnderlineTextView
import com.velvono.common.UpdatableAdapter

import dz.astock.huiyang.R

class GreatMasterActivity : BaseActivity() {

    companion object {
        /**
         * The key "object" must match the one readBundle reads.
         */
        fun start(context: Context, title: LivingTitle) {
            val intent = Intent(context, GreatMasterActivity::class.java)
            intent.putExtras(Bundle().apply {
                putParcelable("object", title)
            })
            context.startActivity(intent)
        }

    }

    private val livingPresenter = LivingPresenter()
    private var living: LivingTitle? = null

    private var title_id: TextView? = null
    private var tabViewPagerHelper: NewTabViewPagerHelper? = null

    override fun initData() {
        // The callback dereferences tabViewPagerHelper, list and living with !!, so a null list or
        // a callback that runs before initView and readBundle have set these fields throws
        // NullPointerException.
        livingPresenter.requestTeacherList(this, object : UpdatableAdapter<LivingTitle>() {
            override fun onUpdateDataList(list: MutableList<LivingTitle>?, code: Int, msg: String?) {
                runOnUiThread {
                    tabViewPagerHelper!!.updateTitle(list!!, living!!.id)
                }
            }
        })
    }

    /**
     * A missing bundle or extra leaves living null, which later makes initData's callback throw.
     */
    override fun readBundle(bundle: Bundle?) {
        living = bundle?.getParcelable("object")
    }

    override fun initView() {
        title_id = findViewById(R.id.title_id)

        findViewById<View>(com.cyvivio.R.id.back_layout_id).setOnClickListener {
            finish()
        }
        title_id?.text = "老师介绍"

        val viewPager = findViewById<ViewPager>(com.cyvivio.R.id.view_pager_id)
        val horScrollView = findViewById<HorizontalScrollView>(com.cyvivio.R.id.hor_scroll_view_id)
        val tabLayout = findViewById<LinearLayout>(com.cyvivio.R.id.tab_layout_id)

        // The Creator supplies the helper's colour parameters and one SingleGreatMasterFragment
        // per LivingTitle, and returns null from createTabView for every tab.
        tabViewPagerHelper = NewTabViewPagerHelper(this,
                supportFragmentManager, horScrollView, tabLayout, viewPager,
                object : NewTabViewPagerHelper.Creator {
                    override fun createParams(): NewTabViewPagerHelper.P {
                        return NewTabViewPagerHelper.P(-1, Color.parseColor("#FFA500"), Color.parseColor("#F75C00"), Color.parseColor("#FFA500"));
                    }

                    override fun createFragment(data: LivingTitle): SingleGreatMasterFragment {
                        return SingleGreatMasterFragment.getInstance(data);
                    }

                    override fun createTabView(index: Int, data: LivingTitle, p: NewTabViewPagerHelper.P): UnderlineTextView? {
                        return null
                    }
                })
    }

    override fun getLayoutResource(): Int {
        return com.cyvivio.R.layout.activity_great_master
    }
}
