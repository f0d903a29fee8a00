/*
 * Shows the stocks a strategy presenter returns for one strategy type and one day, blurring each
 * row's figures when the "xtxg" permission check returns 0 and opening a stock detail screen on a
 * row click. readBundle picks the starting dayTime from the "arg" argument, initLayout builds the
 * list adapter, date picker and push helper, and initData creates the presenter and calls request.
 * Presenter callbacks replace strategyDataList on the UI thread, rebuild indexList and re-register
 * the quote push, and each quote push then updates item prices in place. Picking a date or
 * receiving setTitleList requests again, and fragment visibility and view destruction are
 * forwarded to the push helper.
 */
package com.cyvivio.app.main.market.fragment

import android.graphics.BlurMaskFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.feature.widget.CustomDatePicker
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.common.BUtils
import com.cyvivio.common.SubscribeUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import java.util.Date

class PatternChooseSubFragment : BaseFragment(), ISjStrategyListener {

    private var tv_data: TextView? = null
    private var mPresenter:SjStrategyPresenter?=null
    private val mPattern = "yyyy-MM-dd"
    /**
     * Midnight plus 28800000 ms (8 h), so the request points at 08:00 of today, the same hour
     * onTimeSelected builds with "08:00:00".
     */
    private var dayTime: Long = DateTimeUtils.getZeroTime(Date()) + 28800000
    /**
     * Sent as the strategy type in request and compared with the callback type in
     * onUpdateEmptyList; 1L shl 49 is 562949953421312.
     */
    private var type: Long = 1L shl 49
    private var cycleDays = 15
    /**
     * getCheckedCycleDate returns 0 whenever this text is non-empty.
     */
    private var cycleText = ""
    private var mDatePicker: CustomDatePicker? = null

    /**
     * Market and code of each current row, rebuilt in onUpdateDataList and handed to the push
     * subscription through pushParameter.
     */
    private val indexList=mutableListOf<BaseStock>()

    /**
     * Replaced only inside posted runnables, so reads and writes happen on the UI thread; the
     * click and push handlers expect it to be set already.
     */
    @JvmField
    var strategyDataList: List<SjStrategyData>?=null

    @JvmField
    var strategyDataAdapter: AbsRecyclerAdapterKt<SjStrategyData>? = null

    /**
     * Built in initLayout with request code 1, the same code pushParameter uses.
     */
    var mPushHelper:PushHelper?=null

    /**
     * With no bundle dayTime keeps its field default; TYPE_OLD with empty cycleText and 15
     * cycleDays gives now minus 15 × 86,400,000 = 1,296,000,000 ms, not truncated to a day start.
     */
    override fun readBundle(bundle: Bundle?){
        super.readBundle(bundle)
        if (bundle != null) {
            if (bundle.getInt("arg", TYPE_NEW) == TYPE_OLD) {
                dayTime = getCheckedCycleDate()
            } else {
                dayTime = DateTimeUtils.getZeroTime(Date()) + 28800000
            }
        }
    }

    override fun initLayout(view:View?) {
        tv_data = view!!.findViewById<TextView>(dz.astock.huiyang.R.id.tv_data)

        requireView().findViewById<RecyclerView>(R.id.has_scroll_view_id).apply {
            layoutManager =
                LinearLayoutManager(this@PatternChooseSubFragment.context, LinearLayoutManager.VERTICAL, false)

            strategyDataAdapter = object : AbsRecyclerAdapterKt<SjStrategyData>(
                requireContext(),
                R.layout.item_pattern_choose_sub,
                ArrayList(),
                { itemView: View, item: SjStrategyData, _: Int ->
                    with(itemView) {
                        //如果未订阅，隐藏相关内容
                        val tvName = findViewById<TextView>(R.id.ai_strategy_stock_name_id)
                        val tvCode = findViewById<TextView>(R.id.ai_strategy_stock_code_id)
                        val tvRange = findViewById<TextView>(R.id.tv_range)
                        val tvNewPrice = findViewById<TextView>(R.id.ai_strategy_new_price_title_id)
                        val tvDate = findViewById<TextView>(R.id.tv_date)
                        val tvPrice = findViewById<TextView>(R.id.ai_strategy_price_title_id)
                        // A result of 0 blurs all six text views; they are switched to software
                        // layers so the BlurMaskFilter on their paint is drawn.
                        if (SubscribeUtils.getFunPermission(
                                mActivity,
                                "xtxg"
                            ) == 0
                        ) {
                            tvName.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            tvCode.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            tvRange.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            tvNewPrice.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            tvDate.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            tvPrice.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            // A 5 dp blur radius, converted to pixels for the current screen
                            // density.
                            val radius =
                                UIUtils.dp2px(this@PatternChooseSubFragment.context, 5f).toFloat()
                            val blurMaskFilter =
                                BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                            tvName.paint.maskFilter = blurMaskFilter
                            tvCode.paint.maskFilter = blurMaskFilter
                            tvRange.paint.maskFilter = blurMaskFilter
                            tvNewPrice.paint.maskFilter = blurMaskFilter
                            tvDate.paint.maskFilter = blurMaskFilter
                            tvPrice.paint.maskFilter = blurMaskFilter
                        } else {
                            tvName.paint.maskFilter = null
                            tvCode.paint.maskFilter = null
                            tvRange.paint.maskFilter = null
                            tvNewPrice.paint.maskFilter = null
                            tvDate.paint.maskFilter = null
                            tvPrice.paint.maskFilter = null
                        }
                        tvName.text = item.name
                        tvCode.text = item.code
                        tvPrice.text = QuoteUtils.getPrice(item.hitPrice, 2)
                        // Change percent is computed from the latest price against lastClose;
                        // BUtils.getColor picks the text color from that value, with the given
                        // attribute passed alongside.
                        val change =
                            QuoteUtils.getChangPercent(item.price, item.lastClose)
                        val color =
                            BUtils.getColor(this@PatternChooseSubFragment.context, change, R.attr.strategy_ai_list_other_text)
                        tvRange.text = " " + QuoteUtils.getPercentWithSign(change, 2)
                        tvRange.setTextColor(color)
                        tvNewPrice.text = QuoteUtils.getPrice(item.price, 2)
                        // hitTime arrives as "yyyy-MM-dd HH:mm:ss" and is shown as the date only.
                        tvDate.text =
                            DateTimeUtils.formatDate(
                                item.hitTime,
                                "yyyy-MM-dd HH:mm:ss",
                                "yyyy-MM-dd"
                            )
                    }
                }) {
            }
            // Without permission a subscribe dialog opens and navigation stops; otherwise every
            // row becomes a BaseStock in list order, so the clicked position selects the same
            // stock in the detail screen.
            strategyDataAdapter!!.onItemClickListener=AdapterView.OnItemClickListener{ parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long ->
                if (SubscribeUtils.getFunPermission(this@PatternChooseSubFragment.context, "xtxg") == 0) {
                    // 未订阅时弹出订阅提示
                    SubscribeUtils.showSubscribeDialog(this@PatternChooseSubFragment.context, view)
                    return@OnItemClickListener
                }
                val baseStockList = ArrayList<BaseStock>()
                for (data in strategyDataList!!) {
                    baseStockList.add(BaseStock(data.market, data.code))
                }
                StockDetailActivity.start(mActivity, Bundle(), baseStockList, position, "")
            }
            adapter = strategyDataAdapter
        }

        initDatePicker()

        // The picker opens on the current dayTime, formatted as "yyyy-M-d".
        tv_data!!.setOnClickListener { view -> mDatePicker!!.show(DateTimeUtils.formatDate(DateTimeUtils.getTime(dayTime), "yyyy-M-d", "yyyy-M-d")) }

        //推送ID定义为1
       mPushHelper =PushHelper(this,"形态选股",1)
        // onCreate is called right after construction, before any clearAndRegister from
        // onUpdateDataList.
        mPushHelper!!.onCreate()
    }

    /**
     * Each read builds a new parameter over the current indexList, so it must be taken after
     * indexList is rebuilt.
     */
    private val pushParameter: WebSocketContract.PushParameter
        get() =WebSocketContract.PushParameter(indexList,1,object : WebSocketContract.SimplePushAdapter() {
            override fun onQuoteListPush(list: List<Symbol>, requestCode: Int) {
                if (list.isNotEmpty()) {
                    LogUtils.DEBUG.i("形态选股推送成功" )
                    // Symbols are looked up by QuoteUtils.getKey(market, code); rows with no
                    // symbol or a NaN price keep their old price.
                    val symbolMap = TransferUtils.newCopyPush(list)
                    for (data in strategyDataList!!) {
                        val sym = symbolMap[QuoteUtils.getKey(data.market,data.code)]
                        if(sym!=null&&!sym.price.isNaN()){
                            data.price=sym.price
                        }
                    }
                    // Prices are changed in place on the push thread, and only the adapter refresh
                    // is posted to the UI thread.
                    post(object : Runnable{
                        override fun run() {
                            strategyDataAdapter!!.setList(strategyDataList!!)
                        }
                    })
                    LogUtils.DEBUG.i("形态选股推送成功")
                }
            }
        })

    override fun initData() {
        // The presenter must exist before request, which dereferences it; this fragment is the
        // listener for its results.
        mPresenter = SjStrategyPresenter(this)
        request()
    }

     /**
      * Both arguments are ignored; any title update simply re-requests the list for the current
      * type and day.
      */
     override fun setTitleList(list: List<BSTitle>?, needUpdateList: Boolean) {
        post(object : Runnable{
            override fun run() {
                 request()
            }
        })
    }

    fun request(){
        // Results come back through onUpdateDataList, onUpdateEmptyList or onUpdateError.
        mPresenter!!.requestSjAiStrategyStockList(type,dayTime)
    }

    /**
     * Unlike onUpdateEmptyList, the type and time of the response are not checked here, so any
     * list response replaces the rows.
     */
    override fun onUpdateDataList(
        list: List<SjStrategyData>,
        hasQuote: Boolean,
        type: Long,
        time: Long,
        code: Int,
        msg: String?
    ) {
        post(object : Runnable{
            override fun run() {
                strategyDataList = list
                strategyDataAdapter!!.setList(strategyDataList!!)

                // indexList is rebuilt before clearAndRegister so the new subscription covers
                // exactly the shown rows.
                indexList.clear()

                for (data in strategyDataList!!) {
                    indexList.add(BaseStock(data.market, data.code))
                }
				//更新推送代码
                mPushHelper?.clearAndRegister(pushParameter)
            }
        })

    }

    override fun onUpdateEmptyList(type: Long, time: Long, msg: String?) {
        // Callback time is in seconds and dayTime in milliseconds: dayTime 1,700,000,000,000
        // matches time 1,700,000,000, and a reply for any other day or type leaves the list
        // untouched.
        if (this.type == type&&time==dayTime/1000) {
            post(object : Runnable{
                override fun run() {
                    strategyDataList=ArrayList()
                    strategyDataAdapter!!.setList(strategyDataList!!)
                }
            })
        }
    }

    override fun onUpdateError(type: Long, time: Long, code: Int, msg: String?) {
        // An error is handled like an empty result, with the same type and time check.
        onUpdateEmptyList(type, time, msg)
    }

    /**
     * Returns now minus cycleDays days when cycleText is empty, else 0.
     */
    private fun getCheckedCycleDate(): Long {
        return if (TextUtils.isEmpty(cycleText)) DateTimeUtils.getCurrentTime() - cycleDays * (24 * 60 * 60 * 1000).toLong() else 0
    }

    private fun initDatePicker() {
    // 初始化时间选择器
        val startTime = DateTimeUtils.str2Long("2008-05-01", false)
        // The picker range runs from 2008-05-01 up to the moment the picker is built.
        val endTime = System.currentTimeMillis()
        // 进入页面第一次显示请求的日期：TYPE_NEW 为今天，TYPE_OLD 为 cycleDays 天前
        tv_data!!.text = DateTimeUtils.long2Str(dayTime, false)
        mDatePicker = CustomDatePicker(mActivity, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                val chooseDate = DateTimeUtils.long2Str(timestamp, false)
                tv_data!!.text = chooseDate
                // The picked day is rebuilt at 08:00, matching the default dayTime, and is
                // requested at once.
                dayTime = DateTimeUtils.getTime("$chooseDate 08:00:00")
                request()
            }
        }, startTime, endTime)
        // Cancelable, day-only, no wrap-around scrolling and no animation.
        mDatePicker!!.setCancelable(true)
        mDatePicker!!.setCanShowPreciseTime(false)
        mDatePicker!!.setScrollLoop(false)
        mDatePicker!!.setCanShowAnim(false)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_pattern_choose_sub
    }

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        // Forwarded only after initialization, because mPushHelper is created in initLayout.
        if(isInitDone){
            mPushHelper?.onFragmentShown()
        }
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)
        if(isInitDone) {
            mPushHelper?.onFragmentHidden()
        }
    }

    /**
     * The push helper is cleaned up every time the view is destroyed, not just when the fragment
     * goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Push cleanup runs whenever the view is destroyed.
        mPushHelper?.onDestroyView()
    }

    companion object {
        const val TYPE_NEW = 1
        const val TYPE_OLD = 2
        /**
         * The type is stored under "arg", which readBundle reads, defaulting to TYPE_NEW when it
         * is absent.
         */
        fun create(type: Int): PatternChooseSubFragment {
            val pageFragment = PatternChooseSubFragment()
            val args = Bundle()
            args.putInt("arg", type)
            pageFragment.arguments = args
            return pageFragment
        }
    }
}
