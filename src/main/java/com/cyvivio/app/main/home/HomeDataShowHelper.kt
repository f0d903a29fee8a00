/*
 * Fills the home page's "data show" block, one row for the 启航版 entry and two rows each for 先锋版 and
 * 大师版, from a list of DataShow entries, and opens a detail screen when a block is tapped.
 * updateView is the entry point: it stores the list for the click handlers, resets every row, then
 * routes each entry by orgVersionName to updateTwoLineView or the single-row updateView.
 * updateTwoLineView uses getTargetDSItem to pick items by chooseType before the row writer fills
 * in the count and yearly rate.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.common.AppUtil
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils

class HomeDataShowHelper(var context: Context, var rootView: View) {
    companion object {
        /**
         * 全部股票
         */
        const val ALL_STOCK = 1

        /**
         * chooseType value shown in the upper row of a two-row section.
         */
        const val FIRST_PCT = 2

        /**
         * chooseType value shown in the lower row of a two-row section.
         */
        const val LAST_PCT = 3
    }

    /**
     * Set on every updateView call and read by the click listeners, so a tap before the first
     * update does nothing.
     */
    private var dataShowList: List<DataShow>? = null

    private val tvTime:TextView = rootView.findViewById<TextView>(R.id.home_ds_time_id)

    private val tvLine1NumView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line1_tv2_id)
    private val tvLine1PctView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line1_tv5_id)

    private val tvLine21NumView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line21_tv2_id)
    private val tvLine21PctView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line21_tv5_id)
    private val tvLine22NumView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line22_tv2_id)
    private val tvLine22PctView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line22_tv5_id)

    private val tvLine31NumView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line31_tv2_id)
    private val tvLine31PctView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line31_tv5_id)
    private val tvLine32NumView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line32_tv2_id)
    private val tvLine32PctView:TextView = rootView.findViewById<TextView>(R.id.home_ds_line32_tv5_id)

    init {
        // Each block opens the first stored entry whose orgVersionName matches that block, but
        // only when at least three entries are stored; otherwise the tap is ignored.
        rootView.findViewById<ConstraintLayout>(R.id.home_ds_line1_id).setOnClickListener {
            dataShowList?.let {
                if(it.size >=3) {
                    it.firstOrNull { ds -> ds.orgVersionName == "启航版" }?.let { ds -> AppUtil.jumpDataSpeakingDetailsActivity(context, ds) }
                }
            }
        }
        rootView.findViewById<ConstraintLayout>(R.id.home_ds_line2_id).setOnClickListener {
            dataShowList?.let {
                if(it.size >=3) {
                    it.firstOrNull { ds -> ds.orgVersionName == "先锋版" }?.let { ds -> AppUtil.jumpDataSpeakingDetailsActivity(context, ds) }
                }
            }
        }
        rootView.findViewById<ConstraintLayout>(R.id.home_ds_line3_id).setOnClickListener {
            dataShowList?.let {
                if(it.size >=3) {
                    it.firstOrNull { ds -> ds.orgVersionName == "大师版" }?.let { ds -> AppUtil.jumpDataSpeakingDetailsActivity(context, ds) }
                }
            }
        }
    }

    /**
     * A code other than 0, a null list or an empty list leaves every row empty. Entries with an
     * unrecognised orgVersionName are skipped, and if a name repeats, the later entry overwrites
     * the earlier one's rows.
     */
    fun updateView(list: List<DataShow>?, time: String, code: Int, message: String?) {
        dataShowList = list
        LogUtils.DEBUG.e("数据说话", "结果回包:$message, time=${time}")
        this.tvTime.text = "去年同期 (${time})"

        // Inside the `!= false` test, a null list gives null, which counts as empty.
        if(code != 0 || list?.isEmpty() != false) {
            // 显示空
            allEmpty()
            return
        }

        // Rows are cleared before filling, so a section missing from this list does not keep
        // values from an earlier update.
        allEmpty()

        list.forEach {
            when (it.orgVersionName) {
                "大师版" -> {
                    updateTwoLineView(it.orgVersionEarnRateVoItemList, this.tvLine31NumView, this.tvLine31PctView, this.tvLine32NumView, this.tvLine32PctView)
                }
                "启航版" -> {
                    // only the first item counts, and only when it is the all-stock entry
                    val first = it.orgVersionEarnRateVoItemList?.firstOrNull()
                    updateView(if (first?.chooseType == ALL_STOCK) first else null, this.tvLine1NumView, this.tvLine1PctView)
                }
                "先锋版" -> {
                    updateTwoLineView(it.orgVersionEarnRateVoItemList, this.tvLine21NumView, this.tvLine21PctView, this.tvLine22NumView, this.tvLine22PctView)
                }
            }
        }

    }

    /**
     * Row 1 is set to "--" directly, while the two-row sections take the item list of a newly
     * built DataShow.
     */
    private fun allEmpty() {
        val ds = DataShow()
        updateView(null, this.tvLine1NumView, this.tvLine1PctView)
        updateTwoLineView(ds.orgVersionEarnRateVoItemList, this.tvLine21NumView, this.tvLine21PctView, this.tvLine22NumView, this.tvLine22PctView)
        updateTwoLineView(ds.orgVersionEarnRateVoItemList, this.tvLine31NumView, this.tvLine31PctView, this.tvLine32NumView, this.tvLine32PctView)
    }

    private fun updateTwoLineView(itemList: List<DataShow.DSItem>?, tvNumView2:TextView, tvPctView2:TextView, tvNumView3:TextView, tvPctView3:TextView) {

        val dsiList = itemList

        // If no item matches a chooseType, that row gets null and shows "--".
        val firstPct = getTargetDSItem(dsiList, FIRST_PCT)
        val lastPct = getTargetDSItem(dsiList, LAST_PCT)

        updateView(firstPct, tvNumView2, tvPctView2)
        updateView(lastPct, tvNumView3, tvPctView3)
    }

    /**
     * Scans in order and returns the first item whose chooseType equals targetType, or null for a
     * null or empty list or when nothing matches.
     */
    private fun getTargetDSItem(itemList: List<DataShow.DSItem>?, targetType:Int): DataShow.DSItem? {
        if (itemList?.isEmpty() == false)  {
            for (it in itemList) {
                val chooseType:Int? = it.chooseType
                if(chooseType == targetType ) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Writes one row: tv1 gets stockNum and tv2 gets earnRateYear as a percentage; a null item
     * puts "--" in both and leaves the text color unchanged.
     */
    private fun updateView(dsi:DataShow.DSItem?, tv1:TextView, tv2:TextView) {
        if(dsi == null) {
            tv1.text = "--"
            tv2.text = "--"
        } else {
            tv1.text = dsi.stockNum.toString()
            // earnRateYear is divided by 100 before formatting, so 12.5 becomes 0.125; a null rate
            // passes NaN.
            tv2.text = NumberUtils.formatPercent((dsi.earnRateYear?: Float.NaN) / 100F, 2, true)
            // A null rate is treated as 0, so it takes #FF5A00 like any non-negative rate, while a
            // negative rate takes #28C828.
            tv2.setTextColor(Color.parseColor( if(((dsi.earnRateYear ?: 0F) as Float) >= 0F) "#FF5A00" else "#28C828"))
        }
    }

}
