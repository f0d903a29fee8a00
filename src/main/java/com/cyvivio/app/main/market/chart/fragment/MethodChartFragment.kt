/*
 * Turns the stock chart into a method chart. initFillIndexGridLayout reads the BSTitle from
 * Constant.METHOD_FIW_TL, picks its K-line cycle, shows its name through the injection callback,
 * swaps in its main and sub skills, and loads data. After that, the cycle lives in checkedCycleId.
 * The skill lists come from the method on the first call and from the chart on later calls.
 */
package com.cyvivio.app.main.market.chart.fragment

import com.cyvivio.R
import com.cyvivio.app.main.market.chart.widget.IndexGridLayout
import com.cyvivio.app.main.market.chart.widget.InjectionObject
import com.cyvivio.app.main.market.chart.widget.index.MethodNameCallback
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.common.Constant

/**
 * 世基竖屏图表：买入卖出法页面打开时，用 Constant.METHOD_FIW_TL 中的方法（主图、副图指标和K线周期）
 * 替换用户的指标，并在K线标题中显示方法名。
 */
class MethodChartFragment : StockChartFragment() {
    /**
     * 世基方法数据，由打开详情页的地方写入
     */
    private var bst: BSTitle? = null

    private var isMainSkillListCalled: Boolean = false
    private var isSubSkillListCalled: Boolean = false

    private var checkedCycleId: Int = R.id.chart_day_k

    override fun initFillIndexGridLayout(indexGridLayout: IndexGridLayout) {
        super.initFillIndexGridLayout(indexGridLayout)
        bst = Constant.METHOD_FIW_TL.get()
        // A cycle id of 0 keeps the day K default.
        bst?.let { if (it.klineCycleId != 0) checkedCycleId = it.klineCycleId }
        mSqc.setKlineInjectionObject(InjectionObject().apply {
            methodNameCallback = object : MethodNameCallback() {
                // The name is read on every call, so it follows bst. With no method, the name is
                // empty.
                override fun getValue(): String = bst?.name ?: ""
            }
        })
        // The cycle is fixed before the button is checked and data is loaded, so both use the same
        // id.
        mRadioButtonHandler.setCheckedById(checkedCycleId)
        mSqc.removeAllCacheSkillsAndAddingNewSkills(bst?.mainSkills ?: ArrayList(), bst?.subSkills ?: ArrayList())
        loadData(checkedCycleId)
    }

    override fun onRadioButtonClicked(id: Int) {
        // super is not called, so a click only records the id that getCheckedIndexId returns.
        checkedCycleId = id
    }

    override fun getCheckedIndexId(): Int {
        return checkedCycleId
    }

    /**
     * The first call returns the method's main skills; later calls read what the chart holds.
     */
    override fun getMainSkillList(): List<String> {
        if (!isMainSkillListCalled && bst != null) {
            isMainSkillListCalled = true
            return bst?.mainSkills ?: ArrayList()
        }
        return mSqc.mainSkillListOnly
    }

    override fun getSubSkillList(): List<String> {
        // Same one-shot rule as the main list, with its own flag.
        if (!isSubSkillListCalled && bst != null) {
            isSubSkillListCalled = true
            return bst?.subSkills ?: ArrayList()
        }
        return mSqc.skillListOnly
    }

    override fun isMethodType(): Boolean = true
}
