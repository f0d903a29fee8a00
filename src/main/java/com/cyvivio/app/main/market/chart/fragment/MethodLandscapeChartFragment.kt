/*
 * Shows the landscape chart for a method picked from the stock-selection pool. readBundle reads
 * the method type and the method data (BSTitle). initAllIndexType then posts a reset: it checks
 * the day-K cycle, swaps the cached main and sub skills for the method's lists, and loads data.
 * Each skill-list getter returns the method's list on its first call and mSqc's list after that.
 * The selected cycle is tracked locally.
 */
package com.cyvivio.app.main.market.chart.fragment

import android.os.Bundle
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 世基横屏图表
 */
class MethodLandscapeChartFragment : StockChartLandscapeFragment() {
    /**
     * 世基选股池传递过来的方法类型
     */
    private var methodType: Long = 0

    private var isMainSkillListCalled: Boolean = false
    private var isSubSkillListCalled: Boolean = false

    /**
     * 世基方法数据
     */
    private var bst: BSTitle? = null

    private var checkedCycleId: Int = R.id.chart_day_k

    /**
     * This must run before initAllIndexType, because updateSkill reads bst. A missing
     * "method_type" or a null bundle leaves methodType at 0.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        methodType = bundle?.getLong("method_type") ?: 0
        // bst may be null here. Every later use falls back to an empty list.
        bst = AbstractChartFragment.METHOD_THL.get()
        LogUtils.DEBUG.d("世基选股池横屏", "methodType=$methodType")
    }

    override fun initAllIndexType() {
        super.initAllIndexType()
        updateSkill()
        hideOtherView()
    }

    /**
     * This only records the cycle. getCheckedIndexId reports it back.
     */
    override fun onRadioButtonClicked(id: Int) {
        checkedCycleId = id
    }

    override fun getCheckedIndexId(): Int {
        return checkedCycleId
    }

    private fun updateSkill() {
        // The steps run in this order so that loadData runs after the day-K cycle is checked and
        // the new skills are in mSqc.
        post {
            checkedCycleId = R.id.chart_day_k
            mRadioButtonHandler.setCheckedById(checkedCycleId)
            val mainSkills = bst?.mainSkills ?: ArrayList<String>()
            val subSkills = bst?.subSkills ?: ArrayList<String>()
            mSqc.removeAllCacheSkillsAndAddingNewSkills(mainSkills, subSkills)
            loadData(checkedCycleId)
        }
    }

    /**
     * The first call serves the method's own main skills. Any later call returns
     * mSqc.mainSkillListOnly.
     */
    override fun getMainSkillList(): List<String> {
        if (!isMainSkillListCalled) {
            isMainSkillListCalled = true
            return bst?.mainSkills ?: ArrayList()
        }
        return mSqc.mainSkillListOnly
    }

    override fun getSubSkillList(): List<String> {
        if (!isSubSkillListCalled) {
            isSubSkillListCalled = true
            return bst?.subSkills ?: ArrayList()
        }
        return mSqc.skillListOnly
    }

    override fun createTextView(name: String): TextView {
        return super.createTextView(name).apply {
            setTextColor(UIUtils.getColorStateList(this@MethodLandscapeChartFragment.context, R.color.selector_text_method_item_landscape))
            // Items start unselected, so they show the unselected state of the landscape selector
            // colours.
            isSelected = false
        }
    }

    private fun hideOtherView() {
    }

    override fun isMethodType(): Boolean = true
}
