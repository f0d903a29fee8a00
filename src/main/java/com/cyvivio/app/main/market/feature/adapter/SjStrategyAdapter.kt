/*
 * Binds each SjStrategyData into one recycler row showing the stock's name and code, hit reason,
 * hit price and time, latest price and change rate. The lambda passed to AbsRecyclerAdapterKt runs
 * for every row and works in this order: reset the reused views, check subscription permission,
 * fill and colour the figures, then blur them when permission is missing. It then sets the
 * watchlist icon and its add/delete click through NewOptionalPresenter, and finally asks
 * MarketUtils for the trade day to decide whether the new-stock mark shows. showType only changes
 * what the price and time columns display.
 */
package com.cyvivio.app.main.market.feature.adapter

import android.content.Context
import android.graphics.BlurMaskFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.util.toRate
import com.velvono.common.Callback
import com.velvono.util.CommonUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * isPermissionCheck set to false treats every row as permitted and skips SubscribeUtils entirely;
 * showType takes one of the companion constants.
 */
class SjStrategyAdapter(
    override var context: Context,
    var items: MutableList<SjStrategyData>,
    var indexType: Long = 8589959176L,
    var isPermissionCheck: Boolean = true,
    val showType: Int = TYPE_SHOW_TIME
) : AbsRecyclerAdapterKt<SjStrategyData>(
    context,
    R.layout.item_ai_strategy_sub_item,
    items,
    { view, data, position ->
        val optionalIv = view.findViewById<ImageView>(R.id.ai_strategy_add_optional_id)
        val newStockIv = view.findViewById<ImageView>(R.id.ai_strategy_new_mark_id)
        val stockNameTv = view.findViewById<TextView>(R.id.ai_strategy_stock_name_id)
        val stockCodeTv = view.findViewById<TextView>(R.id.ai_strategy_stock_code_id)
        val typeTv = view.findViewById<TextView>(R.id.ai_strategy_type_id)
        val tvMore = view.findViewById<TextView>(dz.astock.huiyang.R.id.tv_more)
        val priceTv = view.findViewById<TextView>(R.id.ai_strategy_price_id)
        val timeTv = view.findViewById<TextView>(R.id.ai_strategy_time_id)
        val newPriceTv = view.findViewById<TextView>(R.id.ai_strategy_new_price_id)
        val changePctTv = view.findViewById<TextView>(R.id.ai_strategy_change_id)
        val divideView = view.findViewById<View>(R.id.ai_strategy_divide_id)

        /**
         * Looked up once per bind and shared by the existence check and the click handler; when it
         * is not positive, tapping the watchlist icon does nothing.
         */
        val groupId = NewOptionalPresenter.helper.findDefaultGroupId()
        stockNameTv.text = data.name
        stockCodeTv.text = data.code

        /**
         * Row views are reused, so these two start hidden on every bind; the hit-reason branch and
         * the trade-day callback below may show them again.
         */
        typeTv.visibility = View.GONE
        newStockIv.visibility = View.INVISIBLE

        /**
         * The fun code derived from data.indexType selects which subscription is checked, so rows
         * of different strategy types in one list can differ in permission.
         */
        val isPermission = if (isPermissionCheck) {
            SubscribeUtils.checkPermission(
                context,
                SjStrategyPresenter.getFunCodeByType(data.indexType)
            )
        } else {
            true
        }

        /**
         * change (against lastClose) colours the latest price and rate, while changeOfBuy (against
         * hitPrice) colours only the hit price, so the two columns can show different colours for
         * the same row.
         */
        val change = QuoteUtils.getChang(data.price, data.lastClose)
        val changeOfBuy = QuoteUtils.getChang(data.price, data.hitPrice)
        val changeColor = BUtils.getColor(context, change, R.attr.strategy_ai_list_other_text)
        priceTv.setTextColor(
            BUtils.getColor(
                context,
                changeOfBuy,
                R.attr.strategy_ai_list_other_text)
        )
        /**
         * Compared with the live items list, so the divider is hidden only on the row that is
         * currently last.
         */
        divideView.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE

        val price2 = if (data.hitPrice != 0.0) {
            data.price - data.hitPrice
        } else 0.0
        /**
         * When hitPrice is 0 the rate is shown as 0 whatever the price did; otherwise the getChang
         * result is divided by lastClose, so a result of 0.5 on a lastClose of 10 gives 0.05
         * before toRate formats it.
         */
        val percent =
            if (data.hitPrice != 0.0) QuoteUtils.getChang(data.price, data.lastClose)
                .div(data.lastClose) else 0.0

        newPriceTv.setTextColor(changeColor)
        changePctTv.text = percent.toRate()
        changePctTv.setTextColor(changeColor)
        if (!TextUtils.isEmpty(data.hitReason)){
            typeTv.text = data.hitReason
            typeTv.visibility = View.VISIBLE
            // Posted because typeTv.layout only exists after the text has been laid out; the last
            // line's ellipsis count tells whether the maxLines limit actually cut the reason.
            typeTv.post {
                val layout = typeTv.layout
                // 计算是否真的省略
                val isEllipsized =
                    layout.getEllipsisCount(typeTv.lineCount - 1) > 0
                if (isEllipsized) {
                    tvMore.visibility = View.VISIBLE
                }else{
                    tvMore.visibility = View.GONE
                }
            }
        }else{
            typeTv.visibility = View.GONE
        }


        /**
         * The state is re-read at tap time: a truncated reason is expanded to unlimited lines, and
         * since an expanded one has no ellipsis, the next tap collapses it back to 2 lines.
         */
        tvMore.setOnClickListener {
            // 是否被省略
            val layout = typeTv.layout
            val isEllipsized =
                layout.getEllipsisCount(typeTv.lineCount - 1) > 0
            if (isEllipsized) {
                // 展开：取消行数限制
                typeTv.maxLines = Int.MAX_VALUE
                tvMore.text = "收起"
            } else {
                // 收起：恢复为 2 行
                typeTv.maxLines = 2
                tvMore.text = "展开"
            }
        }

        // 热门事件不展示命中价格和时间
        if (SjStrategyPresenter.getFunCodeByType(data.indexType) == "rmql"){
                priceTv.text = "--"
                timeTv.text = "--"
            }else{
            priceTv.text = QuoteUtils.getPrice(data.hitPrice, 2)
            // Turns the hit time into a date on the first line and hour:minute on the second,
            // matching the two-line cell.
            timeTv.text = DateTimeUtils.formatDate(
                data.hitTime,
                "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd\nHH:mm"
            )
        }

        // 不展示时间时，时间位置改为展示命中价格
        if (showType == TYPE_WITHOUT_TIME) {
                    // This runs after the rmql branch, so in this mode timeTv shows the hit price
                    // even for rmql rows, replacing the "--".
                    priceTv.visibility = View.GONE
                    timeTv.text = QuoteUtils.getPrice(data.hitPrice, 2)
        }
        newPriceTv.text = QuoteUtils.getPrice(data.price, 2)

        /**
         * Permitted rows clear any blur a reused view may still carry and enable the watchlist
         * icon.
         */
        if (isPermission) {
            stockNameTv.paint.maskFilter = null
            stockCodeTv.paint.maskFilter = null
            newPriceTv.paint.maskFilter = null
            changePctTv.paint.maskFilter = null
            priceTv.paint.maskFilter = null
            timeTv.paint.maskFilter = null
            optionalIv.isEnabled = true
        } else {
            // BlurMaskFilter is not drawn on a hardware-accelerated canvas, so each blurred view
            // is first switched to a software layer; the radius is 5dp in pixels, e.g. 15px at
            // density 3.
            stockNameTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            stockCodeTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            newPriceTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            changePctTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            priceTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            timeTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val radius = UIUtils.dp2px(context, 5f).toFloat()
            stockNameTv.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            stockCodeTv.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            newPriceTv.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            changePctTv.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            priceTv.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            timeTv.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            optionalIv.isEnabled = false
        }

        /**
         * Rows without permission always get the add icon, because membership is only queried when
         * permitted.
         */
        val isExist =
            if (isPermission) NewOptionalPresenter.helper.exist(
                groupId,
                data.market,
                data.code
            ) else false
        optionalIv.setImageDrawable(
            UIUtils.getDrawableByAttr(
                context,
                if (isExist) R.attr.optional_reduce_iv else R.attr.optional_add_iv
            )
        )
        /**
         * A new presenter is built on each tap; its callbacks toast the result, switch the icon
         * only on code 0, and re-enable the icon in both success and failure.
         */
        optionalIv.setOnClickListener {
            val presenter =
                NewOptionalPresenter(AccountUtil.getSessionCode(context),
                    object : SimpleNewOptionalContract() {
                        override fun onAddStock(
                            list: List<NewOptionalBean>,
                            code: Int,
                            msg: String?
                        ) {
                            if (code == 0) {
                                CommonUtils.toast(context, R.string.optional_add_success)
                                optionalIv.post {
                                    optionalIv.setImageDrawable(
                                        UIUtils.getDrawableByAttr(
                                            context,
                                            R.attr.optional_reduce_iv
                                        )
                                    )
                                }
                            } else {
                                CommonUtils.toast(context, R.string.optional_add_failed)
                            }
                            optionalIv.isEnabled = true
                        }

                        override fun onDeleteStock(
                            groupId: Int,
                            list: List<SimpleStock>,
                            code: Int,
                            msg: String?
                        ) {
                            if (code == 0) {
                                CommonUtils.toast(context, R.string.optional_delete_success)
                                optionalIv.post {
                                    optionalIv.setImageDrawable(
                                        UIUtils.getDrawableByAttr(
                                            context,
                                            R.attr.optional_add_iv
                                        )
                                    )
                                }
                            } else {
                                CommonUtils.toast(context, R.string.optional_delete_failed)
                            }
                            optionalIv.isEnabled = true
                        }
                    })
            if (groupId > 0) {
                // Disabling the icon until a callback arrives keeps repeated taps from sending
                // overlapping add or delete requests.
                optionalIv.isEnabled = false
                // Membership is checked again at tap time instead of reusing isExist from bind
                // time, so the request follows the helper's current state.
                if (NewOptionalPresenter.helper.exist(
                        groupId,
                        data.market,
                        data.code
                    )
                ) {
                    presenter.deleteStock(
                        groupId,
                        SimpleStock(data.market, data.code)
                    )
                } else {
                    presenter.addStock(groupId, data.market, data.code)
                }
            }
        }

        /**
         * Asynchronous; the mark shows only when the date part of hitTime equals the date part of
         * the returned trade day, both parsed as "yyyy-MM-dd HH:mm:ss" and compared as
         * "yyyy-MM-dd" strings.
         */
        MarketUtils.getTradeDay(data.market, object : Callback<String> {
            override fun nextStep(tradeDay: String?, code: Int, msg: String?) {
                val dateStr = DateTimeUtils.getDate(data.hitTime, "yyyy-MM-dd HH:mm:ss")
                val newTradeDay = DateTimeUtils.getDate(tradeDay, "yyyy-MM-dd HH:mm:ss")
                // Clears any animation on the mark before its visibility is set.
                newStockIv.animation = null
                newStockIv.visibility =
                    if (TextUtils.equals(
                            DateTimeUtils.convertToDate(
                                dateStr,
                                "yyyy-MM-dd"
                            ), DateTimeUtils.convertToDate(newTradeDay, "yyyy-MM-dd")
                        )
                    ) View.VISIBLE else View.INVISIBLE
                LogUtils.DEBUG.i("世基选股池", "dateStr=${DateTimeUtils.convertToDate(dateStr, "yyyy-MM-dd")}, newTradeDay=${DateTimeUtils.convertToDate(newTradeDay, "yyyy-MM-dd")}, visibility=${newStockIv.visibility}")
            }
        })
        LogUtils.DEBUG.i("世基选股池", "position=$position")
    }
) {

    // TYPE_SHOW_TIME keeps separate hit price and time columns; TYPE_WITHOUT_TIME hides the price
    // column and puts the hit price in the time slot.
    companion object {
        const val TYPE_SHOW_TIME = 9 // 展示时间
        const val TYPE_WITHOUT_TIME = 10 // 不展示时间，改为展示命中价格
        val h = Handler(Looper.getMainLooper())
    }
}
