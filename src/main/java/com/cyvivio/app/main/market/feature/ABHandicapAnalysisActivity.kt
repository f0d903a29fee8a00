/*
 * Shows a two-tab screen whose pages, a handicap view and an abnormal-fund view, sit in one view
 * switcher. Each page's provider is built and added only on its tab's first click; later clicks
 * call setDisplayView on the existing one. The presenter is created in initData, handed to the
 * handicap provider, exposed through getPresenter, and shut down in onDestroy. Each resume
 * rechecks the "abpfx" permission, and a successful result for request 1001 reloads the handicap
 * page with the returned stock.
 */
package com.cyvivio.app.main.market.feature

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvivio.R
import com.cyvivio.app.base.AbstractViewProvider
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.presenter.AbHandicapContract
import com.cyvivio.app.main.market.feature.presenter.AbHandicapPresenter
import com.cyvivio.app.main.market.feature.provider.AbHandicapViewProvider
import com.cyvivio.app.main.market.feature.provider.AbnormalFundViewProvider
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.common.SubscribeUtils
import com.velvono.util.UIUtils
import kotlinx.android.synthetic.main.activity_ab_handicap_analysis.*

class ABHandicapAnalysisActivity : BaseActivity(), AbHandicapContract {
    companion object {
        /**
         * Sent to the handicap page under the "object" key when that page is first built.
         */
        val defaultStock: BaseStock = BaseStock(StockType.HK_00001.marketId, StockType.HK_00001.code, "长和", "長和","長和",-1)
    }

    private var abHandicapPager: AbstractViewProvider? = null
    private var abnormalFundPager: AbstractViewProvider? = null

    // Must be set before the handicap page is built, because initData passes it into that
    // provider.
    private var presenter: AbHandicapPresenter? = null

    override fun getLayoutResource(): Int = R.layout.activity_ab_handicap_analysis

    override fun initView() {
        //tab颜色
        val start = UIUtils.getColorByAttr(this, R.attr.underline_default_start)
        val end= UIUtils.getColorByAttr(this, R.attr.underline_default_end)
        feature_ab_tab1_id.setShader(start,end)
        feature_ab_tab2_id.setShader(start, end)

        back_icon_id.setOnClickListener { finish() }

        feature_ab_tab1_id.setOnClickListener {
            setTab(0)
            onAbHandicapTabClicked()
        }
        feature_ab_tab2_id.setOnClickListener {
            setTab(1)
            onFundAbnormalTabClicked()
        }
        // This only styles the tabs; initData loads the first page's content.
        setTab(0)
    }

    // Index 0 selects the first tab, and any other value selects the second.
    private fun setTab(index: Int) {
        val isTab1 = index == 0
        feature_ab_tab1_id.setUnderlineVisible(isTab1)
        feature_ab_tab2_id.setUnderlineVisible(!isTab1)

        feature_ab_tab1_id.setTextColor(UIUtils.getColorByAttr(this, if (isTab1)R.attr.feature_ab_tab_checked else R.attr.feature_ab_tab_normal))
        feature_ab_tab2_id.setTextColor(UIUtils.getColorByAttr(this, if (isTab1)R.attr.feature_ab_tab_normal else R.attr.feature_ab_tab_checked))

    }
    // This runs on every resume, so losing the permission while away closes the screen once it
    // returns.
    override fun onResume() {
        super.onResume()
        //检查权限
        if(SubscribeUtils.getFunPermission(this,"abpfx") != 1){
            toast(R.string.contact_us_content)
            finish()
        }
    }

    override fun initData() {
        presenter = AbHandicapPresenter()

        // The handicap page is added before any fund page, so it stays child 0 and the fund page
        // becomes child 1.
        onAbHandicapTabClicked()
    }

    private fun onAbHandicapTabClicked(){
        if (abHandicapPager == null) {
            abHandicapPager = AbHandicapViewProvider(this,null,presenter)
            val bundle = Bundle()
            bundle.putParcelable("object",defaultStock)
            abHandicapPager!!.setArgument(bundle)
            feature_ab_view_switcher_id.addView(abHandicapPager!!.build())
        } else {
            abHandicapPager!!.setDisplayView()
        }
        // This index assumes the handicap page was the first view added, which the call in
        // initData ensures.
        feature_ab_view_switcher_id.displayedChild = 0
    }

    private fun onFundAbnormalTabClicked(){
        if (abnormalFundPager == null) {
            abnormalFundPager = AbnormalFundViewProvider(this,null)
            feature_ab_view_switcher_id.addView(abnormalFundPager!!.build())
        } else {
            abnormalFundPager!!.setDisplayView()
        }
        feature_ab_view_switcher_id.displayedChild = 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request 1001 is handled; the "object" extra, or null if there is
        // no data, goes to refreshView before request reloads the page.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val objecet = data?.getSerializableExtra("object")
            abHandicapPager?.refreshView(objecet)
            abHandicapPager?.request()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): AbHandicapPresenter? = presenter

    override fun onDestroy() {
        super.onDestroy()
        // quitSafely runs before clean; both are skipped if initData never created the presenter.
        presenter?.quitSafely()
        presenter?.clean()
    }

}
