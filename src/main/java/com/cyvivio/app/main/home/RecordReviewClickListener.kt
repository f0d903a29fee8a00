/*
 * Opens the stock detail screen for a record review's symbol when tapped, building the stock from
 * the symbol's market and code; a review with no symbol does nothing.
 */
package com.cyvivio.app.main.home

import android.view.View

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.info.bean.RecordReview
import com.cyvivio.app.main.market.activity.StockDetailActivity

class RecordReviewClickListener(val item: RecordReview,
                                val fragment: HyHomeFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        item.symbol?.let {
            StockDetailActivity.start(fragment.context,
                BaseStock(
                    it.market,
                    it.code))
        }
    }
}
