/*
 * Shows a full-screen landscape chart of one broker's buy/sell counts for a stock over a chosen
 * cycle of days, together with closing prices for the same period. readBundle fills brokerId,
 * dayCount and stock from the launch bundle. initView checks the matching cycle button and shows
 * the stock's name and code. initData and every cycle change call request, which starts two
 * presenter calls whose callbacks update BtEntrustBuySellView on the UI thread. Each callback
 * rebuilds a key from the current fields and ignores replies whose key no longer matches, so a
 * late reply for an older cycle cannot replace newer data.
 */
package com.cyvivio.app.main.market.feature

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingPresenter
import com.cyvivio.app.main.market.feature.widget.BtEntrustBuySellView
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.util.TransferUtils
import com.velvono.util.DelayInterval
import com.velvono.util.NumberUtils

class BtEntrustBuySellLandscapeActivity : BaseActivity() {

    private val clickInterval = DelayInterval(300)
    private var stock: BaseStock? = null
    private var brokerId = 0
    private var dayCount = 5

    /**
     * Window feature, fullscreen flag and landscape orientation are set before super.onCreate,
     * because Android requires requestWindowFeature to run before any content is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)
    }

    /**
     * With a null bundle the fields keep their defaults (brokerId 0, dayCount 5, stock null);
     * getInt returns 0 for a missing key, which getRadioButtonIdBy later turns into 5.
     */
    override fun readBundle(bundle: Bundle?) {
        if(bundle != null) {
            brokerId = bundle.getInt("arg")
            dayCount = bundle.getInt("what")
            // The stock is copied into a new BaseStock rather than kept as passed, and a missing
            // one falls back to StockType.HK_BS_00001.
            val stk = bundle.getParcelable("object") as BaseStock?
            if(stk == null) {
                stock = BaseStock()
                stock!!.copy(StockType.HK_BS_00001)
            } else {
                stock = BaseStock()
                stock!!.copy(stk)
            }
        }
    }

    override fun initView() {
        val group = findViewById<RadioGroup>(R.id.bt_cycle_day_group_id)
        initRadioGroup(group)

        // This runs after initRadioGroup, so the view receives dayCount after any fallback to 5.
        findViewById<BtEntrustBuySellView>(R.id.buySellViewId).setDayCount(dayCount)
        findViewById<ImageView>(R.id.back_icon_id).setOnClickListener {
            finish()
        }
        val nameView = findViewById<TextView>(R.id.stock_name_id)
        nameView.text = TransferUtils.transferName(this, stock)
        val codeView = findViewById<TextView>(R.id.stock_code_id)
        codeView.text = stock!!.code
    }
    override fun initData() {
        request()
    }
    override fun getLayoutResource(): Int {
        return R.layout.activity_bt_entrust_buy_sell_landspace
    }


    private fun initRadioGroup(group: RadioGroup) {
        val checkId = getRadioButtonIdBy(dayCount)
        group.check(checkId)
        // The check-change path calls beyond() without using its result and always requests. The
        // click listener below requests only when beyond() returns true, which covers taps on an
        // already-checked button, since those raise no check change.
        group.setOnCheckedChangeListener { group, checkedId ->
            clickInterval.beyond()
            clickRadioButtonImpl(checkedId)
        }
        val listener = View.OnClickListener { view ->
            if(clickInterval.beyond()) {
                clickRadioButtonImpl(view.id)
            }
        }
        findViewById<RadioButton>(R.id.cycle_today_id).setOnClickListener(listener)
        findViewById<RadioButton>(R.id.cycle_day5_id).setOnClickListener(listener)
        findViewById<RadioButton>(R.id.cycle_day10_id).setOnClickListener(listener)
        findViewById<RadioButton>(R.id.cycle_day20_id).setOnClickListener(listener)
        findViewById<RadioButton>(R.id.cycle_day30_id).setOnClickListener(listener)
    }

    /**
     * Any value other than 1, 10, 20 or 30 also resets dayCount to 5. For example, a missing
     * "what" key gives 0, which selects the 5-day button and sets dayCount to 5.
     */
    private fun getRadioButtonIdBy(days: Int): Int {
        val id: Int
        when(days) {
            1 -> {
                id = R.id.cycle_today_id
            }
            10 -> {
                id = R.id.cycle_day10_id
            }
            20 -> {
                id = R.id.cycle_day20_id
            }
            30 -> {
                id = R.id.cycle_day30_id
            }
            else -> {
                // unsupported cycles fall back to 5 days
                dayCount = 5
                id = R.id.cycle_day5_id
            }
        }
        return id
    }

    /**
     * Ids outside the five cycle buttons are ignored.
     */
    private fun clickRadioButtonImpl(checkedId: Int) {
        when(checkedId) {
            R.id.cycle_today_id -> {
                onCycleButtonClicked(1)
            }
            R.id.cycle_day5_id -> {
                onCycleButtonClicked(5)
            }
            R.id.cycle_day10_id -> {
                onCycleButtonClicked(10)
            }
            R.id.cycle_day20_id -> {
                onCycleButtonClicked(20)
            }
            R.id.cycle_day30_id -> {
                onCycleButtonClicked(30)
            }
        }
    }

    private fun onCycleButtonClicked(days: Int) {
        dayCount = days
        request()
    }

    /**
     * The two requests run independently. Only the buy/sell callback hides the loading overlay,
     * whatever its outcome; the price reply never touches it.
     */
    private fun request() {
        runOnUiThread {
            val loadingLayout = findViewById<FrameLayout>(R.id.loading_layout_id)
            loadingLayout.visibility = View.VISIBLE
            findViewById<BtEntrustBuySellView>(R.id.buySellViewId).setLoading(true)
        }
        val presenter = BrokerTrackingPresenter(null)
        presenter.requestGettingBuySellCount(brokerId, stock!!.marketId, stock!!.code, dayCount, {list, checkedKey, type, msg ->
            // ignore responses that belong to an outdated request
            val postKey = "$brokerId|${stock!!.marketId}|${stock!!.code}|$dayCount"
            // An empty list, a non-zero type or a stale key each show msg as a toast and leave the
            // view's data unchanged. For example, a 5-day reply ending "|5" arriving after the
            // user picked 10 no longer matches a key ending "|10".
            if(list.isEmpty() || checkedKey != postKey || type != 0) {
                toast(msg)
            } else {
                runOnUiThread {
                    findViewById<BtEntrustBuySellView>(R.id.buySellViewId).setDayCount(dayCount)
                    findViewById<BtEntrustBuySellView>(R.id.buySellViewId).setDataList(list.toMutableList())
                }
            }
            // This runs after either branch, so loading is cleared on success and on rejection
            // alike.
            runOnUiThread {
                val loadingLayout = findViewById<FrameLayout>(R.id.loading_layout_id)
                loadingLayout.visibility = View.GONE
                findViewById<BtEntrustBuySellView>(R.id.buySellViewId).setLoading(false)
            }
        })

        presenter.requestKlineList(stock!!.marketId, stock!!.code, dayCount, dayCount, {candles, checkedKey, type, msg->
            val groupKey = "${stock!!.marketId}|${stock!!.code}|$dayCount"
            if(groupKey == checkedKey && candles.size > 0) {
                val candleDataList = arrayListOf<Float>()
                for(candle in candles) {
                    // Each close price passes through NumberUtils.format and back to Float, so the
                    // returned string must parse with toFloat.
                    val value = NumberUtils.format(candle.closePrice.toDouble(), 3, true)
                    candleDataList.add(value.toFloat())
                }

                runOnUiThread {
                    findViewById<BtEntrustBuySellView>(R.id.buySellViewId).setPriceDataList(candleDataList)
                }
            }

        })
    }
}
