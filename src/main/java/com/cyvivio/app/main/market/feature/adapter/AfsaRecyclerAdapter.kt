/*
 * Binds each abnormal-fluctuation record into a row of the
 * item_abnormal_fluctuation_stock_analysis layout through the binding lambda handed to
 * AbsRecyclerAdapterKt. The lambda looks up the row's views, fills them from the record and
 * colours the percentage. It also wires one shared click listener onto the name, code and arrow
 * views, which opens the stock detail screen for that record.
 */
package com.cyvivio.app.main.market.feature.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.entity.AfsaRecord
import com.cyvivio.common.BUtils
import com.velvono.util.QuoteUtils

class AfsaRecyclerAdapter(
        context: Context,
        items: MutableList<AfsaRecord>,
) : AbsRecyclerAdapterKt<AfsaRecord>(
        context,
        R.layout.item_abnormal_fluctuation_stock_analysis,
        items,
        { v, data, idx ->
            val afsa_list_item_name_id = v.findViewById<TextView>(R.id.afsa_list_item_name_id)
            val afsa_list_item_code_id = v.findViewById<TextView>(R.id.afsa_list_item_code_id)
            val afsa_list_item_name_code_more_id = v.findViewById<ImageView>(R.id.afsa_list_item_name_code_more_id)
            val afsa_list_item_pct_id = v.findViewById<TextView>(R.id.afsa_list_item_pct_id)
            val afsa_list_item_desc_id = v.findViewById<TextView>(R.id.afsa_list_item_desc_id)
            val afsa_list_item_time_id = v.findViewById<TextView>(R.id.afsa_list_item_time_id)

            afsa_list_item_name_id.text = data.name
            afsa_list_item_desc_id.text = data.desc
            afsa_list_item_code_id.text = data.code
            afsa_list_item_time_id.text = data.getTime()

            /**
             * The percentage text is formatted from maxPct divided by 100 with two decimals, while
             * the colour on the next line is picked from the undivided maxPct value.
             */
            afsa_list_item_pct_id.text = QuoteUtils.getPercentWithoutSign(data.maxPct / 100, 2)
            afsa_list_item_pct_id.setTextColor(BUtils.getColor(context, data.maxPct, R.attr.afsa_list_item_max_pct))

            /**
             * One listener is built per bind and shared by three views; the percentage,
             * description and time views get no listener here. It copies market, code, name and
             * twName from the bound record into a new BaseStock before starting the detail screen.
             */
            val listener = View.OnClickListener{
                val stock: BaseStock = BaseStock(data.market, data.code)
                stock.name = data.name
                stock.twName = data.twName
                StockDetailActivity.start(context, stock)
            }

            afsa_list_item_name_id.setOnClickListener(listener)
            afsa_list_item_code_id.setOnClickListener(listener)
            afsa_list_item_name_code_more_id.setOnClickListener(listener)
        }
) {


}
