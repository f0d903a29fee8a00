/*
 * Shows stocks split by annual earning rate into a profit bar list and a loss bar list, each with
 * its own percentage scale, and passes the same rows to a bottom list fragment. The DataShow
 * handed to start() is read in readBundle; it sets the title and headline numbers in
 * initContentView and decides which request initPresenter sends. Each presenter callback splits
 * the rows on the main thread into positive and non-positive lists, sets the scale maxima, refills
 * both adapters and updates the fragment. Once the object callback delivers data, two tabs appear,
 * and switchData repeats the split on the first object's pre or suf list. The nested scroll view
 * and the fragment pass touch handling between them at the bottom of the page.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj
import com.cyvivio.app.main.market.feature.fragment.DataSpeakStockListFrament
import com.cyvivio.app.main.market.feature.presenter.DataSpeckingDetailsContract
import com.cyvivio.app.main.market.feature.presenter.DataSpeckingDetailsPresenter
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.widget.UnderlineTextView
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * Implements the presenter contract so the presenter can call back with results, and
 * Handler.Callback so mHandler can be built with this activity as its callback.
 */
class DataSpeakingDetailsActivity : AppBaseActivity(), DataSpeckingDetailsContract,
    Handler.Callback {

    private var tvChooseTime: TextView? = null

    private var tvEarnRateYear: TextView? = null

    private var tvStockNum: TextView? = null

    private var rvJustProfit: RecyclerView? = null

    private var rvNegativeProfit: RecyclerView? = null

    private var tvStockTitle: TextView? = null

    private var nestedScrollViewId: NewNestedScrollView? = null

    private var justProfitAdapter: AbsRecyclerAdapterKt<DataSpeakingStockBean>? =
        null

    private var negativeProfitAdapter: AbsRecyclerAdapterKt<DataSpeakingStockBean>? =
        null

    /**
     * Bound to the main looper, so post() runs its block on the UI thread whichever thread calls
     * it; the callbacks below rely on this to touch views.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper(), this)

    /**
     * Created in initPresenter, which runs from initContentData.
     */
    private var presenter: DataSpeckingDetailsPresenter? = null

    /**
     * Tab row for switching between the pre and suf lists; switchData reads pre_suf_switch to know
     * which tab is active.
     */
    private var sgm_tab_layout_id: LinearLayout? = null
    private var sgm_tab1_id: UnderlineTextView? = null
    private var sgm_tab2_id: UnderlineTextView? = null

    //盈利 和 亏损 是否展示
    private var ll_just: LinearLayout? = null
    private var ll_negative: LinearLayout? = null

    //盈利和亏损进度条的刻度基准
    var rateJustPublic = 0
    /**
     * Both maxima are whole numbers truncated from the data. The loss maximum is stored as a
     * positive magnitude, so both bar formulas divide by a positive value.
     */
    var rateNegativePublic = 0

    private var ll_just_scale: LinearLayout? = null
    private var ll_negative_scale: LinearLayout? = null

    /**
     * Stays null until onUpdateStockObjList stores it; switchData indexes it with !!, so the tabs
     * must not be used before that callback runs.
     */
    private var list: List<DataSpeakingStockBeanObj>? = null

    /**
     * 1 selects preList and headline item 1; any other value selects sufList and headline item 2.
     */
    var pre_suf_switch = 1

    private var stockQuoteRootLayoutId: FrameLayout? = null

    private var dataShow: DataShow? = null

    private var mDataSpeakStockListFrament: DataSpeakStockListFrament? = null

    var dm: DisplayMetrics? = null

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_data_speaking_details
    }

    /**
     * Handles no messages and returns false; the handler is used only to run posted blocks.
     */
    override fun handleMessage(msg: Message): Boolean {
        return false
    }

    override fun initContentView(contentView: View) {

        dm = resources.displayMetrics

        setTitle("数据说话(" + dataShow?.orgVersionName + ")")

        tvChooseTime = findViewById(R.id.tv_choose_time) as TextView
        tvEarnRateYear = findViewById(R.id.tv_earn_rate_year) as TextView
        tvStockNum = findViewById(R.id.tv_stock_num) as TextView
        rvJustProfit = findViewById(R.id.rv_just_profit) as RecyclerView
        rvNegativeProfit = findViewById(R.id.rv_negative_profit) as RecyclerView
        tvStockTitle = findViewById(R.id.tv_stock_title) as TextView
        nestedScrollViewId = findViewById(R.id.nested_scroll_view_id) as NewNestedScrollView
        sgm_tab_layout_id = findViewById(R.id.sgm_tab_layout_id) as LinearLayout
        sgm_tab1_id = findViewById(R.id.sgm_tab1_id) as UnderlineTextView
        sgm_tab2_id = findViewById(R.id.sgm_tab2_id) as UnderlineTextView
        ll_just = findViewById(R.id.ll_just) as LinearLayout
        ll_negative = findViewById(R.id.ll_negative) as LinearLayout
        ll_just_scale = findViewById(R.id.ll_just_scale) as LinearLayout
        ll_negative_scale = findViewById(R.id.ll_negative_scale) as LinearLayout
        stockQuoteRootLayoutId = findViewById(R.id.stock_quote_root_layout_id) as FrameLayout

        tvChooseTime?.text = dataShow?.tradeDayLastYear
        // Versions other than 1 show headline item 1, which matches the first tab's default;
        // version 1 shows item 0.
        if (dataShow?.orgVersionId != 1) {
            tvStockNum?.run {
                text =
                    dataShow?.orgVersionEarnRateVoItemList?.get(1)!!.stockNum.toString() + "支股票" //股票支数
            }
            tvEarnRateYear?.run {
                text =
                    dataShow?.orgVersionEarnRateVoItemList?.get(1)!!.earnRateYear.toString() + "%"
            }
        } else {
            tvStockNum?.run {
                text =
                    dataShow?.orgVersionEarnRateVoItemList?.get(0)!!.stockNum.toString() + "支股票" //股票支数
            }
            tvEarnRateYear?.run {
                text =
                    dataShow?.orgVersionEarnRateVoItemList?.get(0)!!.earnRateYear.toString() + "%"
            }
        }


        /**
         * 初始化盈利的 RecyclerView
         */
        justProfitAdapter = object : AbsRecyclerAdapterKt<DataSpeakingStockBean>(mActivity,
            R.layout.item_data_speaking_ear,
            ArrayList(),
            { view, data, position ->

                val tv_progress = view.findViewById<TextView>(R.id.tv_progress) as TextView

                val tv_stock_name = view.findViewById<TextView>(R.id.tv_stock_name) as TextView
                val tv_stock_code = view.findViewById<TextView>(R.id.tv_stock_code) as TextView

                // Profit rows use the red bar; the loss adapter below uses the same item layout
                // with the green one.
                tv_progress.setBackgroundResource(R.drawable.bg_data_speak_progress_red)
                tv_stock_name.text = data.stockName
                tv_stock_code.text = data.stockCode

                // The 14dp width is replaced below. The bar width is the rate's share of the top
                // rate times the screen width minus 73dp. Example: a 1080px screen at density 3
                // leaves 1080 - 78 - 141 = 861px; a rate of 20 against a top of 40 gives 430.5,
                // stored as 430px.
                val params = LinearLayout.LayoutParams(
                    UIUtils.dp2px(mActivity, 14f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                //x收益率 / 最高收益率 * 进度条总宽度
                val jus =
                    data.earnRateYear!!.toDouble() / rateJustPublic * (UIUtils.getDisplayMetrics(
                        mActivity
                    ).widthPixels - UIUtils.dp2px(mActivity, 26f) - UIUtils.dp2px(mActivity, 47f))

                // Short bars get a minimum width of 39dp so the percentage text still fits.
                if (jus <= UIUtils.dp2px(mActivity, 39f)) {
                    params.width = UIUtils.dp2px(mActivity, 39f)
                } else {
                    params.width = jus.toInt()
                }

                tv_progress.layoutParams = params
                tv_progress.text = data.earnRateYear + "%"

            }){

        }






        // Each list scrolls inside the outer NewNestedScrollView.
        rvJustProfit!!.isNestedScrollingEnabled = true
        rvJustProfit!!.run {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            adapter = justProfitAdapter
        } //绑定布局和适配器

        /**
         * 初始化亏损的 RecyclerView
         */
        negativeProfitAdapter = object : AbsRecyclerAdapterKt<DataSpeakingStockBean>(mActivity,
            R.layout.item_data_speaking_ear,
            ArrayList(),
            { view, data, position ->

                val tv_progress = view.findViewById<TextView>(R.id.tv_progress) as TextView

                val tv_stock_name = view.findViewById<TextView>(R.id.tv_stock_name) as TextView
                val tv_stock_code = view.findViewById<TextView>(R.id.tv_stock_code) as TextView

                tv_progress.setBackgroundResource(R.drawable.bg_data_speak_progress_green)
                tv_stock_name.text = data.stockName
                tv_stock_code.text = data.stockCode

                // Height is fixed at 14dp; the width is set from the rate below.
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtils.dp2px(mActivity, 14f)
                )

                //x亏损率 / 最高亏损率 * 进度条总宽度
                val rate = data.earnRateYear!!.toDouble()
                // Loss rates are negated to a magnitude before scaling against rateNegativePublic.
                // The space subtracted here is 84dp, not 73dp. Example: -6 against a maximum of 12
                // gives half the available width.
                val jus = (if (rate < 0) turnJustNum(rate) else rate) / rateNegativePublic *
                        (UIUtils.getDisplayMetrics(mActivity).widthPixels - UIUtils.dp2px(
                    mActivity,
                    26f
                )
                        - UIUtils.dp2px(
                    mActivity,
                    58f
                ))

                // Same 39dp minimum as the profit bars.
                if (jus <= UIUtils.dp2px(mActivity, 39f)) {
                    params.width = UIUtils.dp2px(mActivity, 39f)
                } else {
                    params.width = jus.toInt()
                }

                // The label shows the magnitude without a sign. The loss scale adds the "-" to its
                // own tick labels instead.
                val text = if (data.earnRateYear!!.toDouble() < 0) {
                    turnJustNum(data.earnRateYear!!.toDouble())
                } else {
                    data.earnRateYear!!.toDouble()
                }

                tv_progress.layoutParams = params
                tv_progress.text = "$text%"

            }){
        }
        rvNegativeProfit!!.isNestedScrollingEnabled = true
        rvNegativeProfit!!.run {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            adapter = negativeProfitAdapter
        }  //绑定布局和适配器


        // Moves scrolling between this outer view and the bottom fragment's list.
        nestedScrollViewId!!.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            override fun onScrollStopped(scrollView: View, scrollY: Int) {
            }

            override fun onScrollBottom(
                view: View?,
                l: Int,
                t: Int,
                oldl: Int,
                oldt: Int
            ) {
                LogUtils.DEBUG.i("滚动到底部了")
                // At the bottom, if the fragment's list can still scroll, the fragment takes over
                // sliding, and the outer view stops intercepting touches so they reach it.
                if (mDataSpeakStockListFrament!!.canScroll()) {
                    mDataSpeakStockListFrament!!.setSlide(
                        true,
                        nestedScrollViewId!!.touchInterceptHelper,
                        nestedScrollViewId
                    )
                    nestedScrollViewId!!.touchInterceptHelper.setNeedIntercept(false)
                }
            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                LogUtils.DEBUG.i("再次滚动:$t")
                // Any further outer scroll takes control back: the fragment stops sliding and the
                // outer view intercepts again.
                mDataSpeakStockListFrament!!.setSlide(
                    false,
                    nestedScrollViewId!!.touchInterceptHelper,
                    nestedScrollViewId
                )
                nestedScrollViewId!!.touchInterceptHelper.setNeedIntercept(true)
            }
        })


        // The fragment container is made the screen height minus 132dp, so the bottom list fills
        // that space once the page is scrolled to the end.
        val dHeight: Int = dm!!.heightPixels - UIUtils.dp2px(mActivity, 132f)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dHeight
        )
        stockQuoteRootLayoutId!!.layoutParams = params

        // Both tabs share the same gradient. Tab 1 starts selected, matching the initial
        // pre_suf_switch of 1.
        sgm_tab1_id!!.setShader(Color.parseColor("#F75C00"), Color.parseColor("#FFA500"))
        sgm_tab1_id!!.isSelected = true

        sgm_tab2_id!!.setShader(Color.parseColor("#F75C00"), Color.parseColor("#FFA500"))


        // Selects the pre tab, moves the underline to it and rebuilds every list from preList.
        sgm_tab1_id!!.setOnClickListener {
            sgm_tab1_id!!.isSelected = true
            sgm_tab2_id!!.isSelected = false

            sgm_tab1_id!!.setUnderlineVisible(true)
            sgm_tab2_id!!.setUnderlineVisible(false)

            pre_suf_switch = 1

            switchData()


        }

        // Selects the suf tab, moves the underline to it and rebuilds every list from sufList.
        sgm_tab2_id!!.setOnClickListener {
            sgm_tab2_id!!.isSelected = true
            sgm_tab1_id!!.isSelected = false

            sgm_tab1_id!!.setUnderlineVisible(false)
            sgm_tab2_id!!.setUnderlineVisible(true)

            pre_suf_switch = 2
            switchData()

        }

        // setBottomStockListAdapter dereferences this fragment with !!, so any presenter result
        // must arrive after this point.
        mDataSpeakStockListFrament = DataSpeakStockListFrament()
        supportFragmentManager.beginTransaction().add(
            R.id.stock_quote_root_layout_id,
            mDataSpeakStockListFrament!!
        ).commitAllowingStateLoss()

    }

    /**
     * Rebuilds the headline, both bar lists, both scales and the bottom fragment from the cached
     * list for the selected tab. The suf branch also uses headline item 2 and a different text
     * color.
     */
    fun switchData() {
        if (pre_suf_switch == 1) {
            if (dataShow != null) {
                tvStockNum?.run {
                    text =
                        dataShow?.orgVersionEarnRateVoItemList?.get(1)!!.stockNum.toString() + "支股票" //股票支数
                }
                tvEarnRateYear?.run {
                    text =
                        dataShow?.orgVersionEarnRateVoItemList?.get(1)!!.earnRateYear.toString() + "%"
                }

                tvEarnRateYear?.setTextColor(Color.parseColor("#F74141"))
            }

            val justList: MutableList<DataSpeakingStockBean> = mutableListOf()
            val negativeList: MutableList<DataSpeakingStockBean> = mutableListOf()
            // Only the first object of the cached list is used.
            for (dataSpeakingStockBean in list!![0].preList) {
                // A rate of exactly 0 falls into the loss list, because only values above 0 count
                // as profit.
                if (dataSpeakingStockBean.earnRateYear!!.toDouble() > 0) {
                    justList.add(dataSpeakingStockBean)
                } else {
                    negativeList.add(dataSpeakingStockBean)
                }
            }

            if (justList.size > 0) {
                // The first profit row is taken as the scale maximum, so bars fit the width only
                // when rows come in descending rate order. Example: 37.8 truncates to 37.
                rateJustPublic = justList[0].earnRateYear!!.toDouble().toInt()
                setJustScale(rateJustPublic)
            }

            if (negativeList.size > 0) {
                // The last loss row is taken as the deepest loss. Example: -12.6 is negated to
                // 12.6 and truncated to 12.
                rateNegativePublic =
                    turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt()
                setNegativeScale(turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt())
            }

            // Both adapters are refilled and redrawn even when a list is empty, which clears the
            // rows left from the other tab.
            justProfitAdapter!!.setList(justList)

            justProfitAdapter!!.notifyDataSetChanged()

            negativeProfitAdapter!!.setList(negativeList)

            negativeProfitAdapter!!.notifyDataSetChanged()

            setBottomStockListAdapter(list!![0].preList)

            // 盈利条始终显示，亏损集合为空时隐藏亏损条
            ll_just!!.visibility = View.VISIBLE
            // On the pre tab the profit bars always show; the loss section hides when it has no
            // rows.
            if (negativeList.size == 0) {
                ll_negative!!.visibility = View.GONE
            } else {
                ll_negative!!.visibility = View.VISIBLE
            }
        } else {
            if (dataShow != null) {
                tvStockNum?.run {
                    text =
                        dataShow?.orgVersionEarnRateVoItemList?.get(2)!!.stockNum.toString() + "支股票" //股票支数
                }
                tvEarnRateYear?.run {
                    text =
                        dataShow?.orgVersionEarnRateVoItemList?.get(2)!!.earnRateYear.toString() + "%"
                }

                tvEarnRateYear?.setTextColor(Color.parseColor("#28C828"))
            }

            val justList: MutableList<DataSpeakingStockBean> = mutableListOf()
            val negativeList: MutableList<DataSpeakingStockBean> = mutableListOf()
            // Same split as the pre branch, applied to sufList.
            for (dataSpeakingStockBean in list!![0].sufList) {

                if (dataSpeakingStockBean.earnRateYear!!.toDouble() > 0) {
                    justList.add(dataSpeakingStockBean)
                } else {
                    negativeList.add(dataSpeakingStockBean)
                }

            }

            if (justList.size > 0) {
                rateJustPublic = justList[0].earnRateYear!!.toDouble().toInt()
                setJustScale(rateJustPublic)
            }

            if (negativeList.size > 0) {
                rateNegativePublic =
                    turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt()
                setNegativeScale(turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt())
            }

            justProfitAdapter!!.setList(justList)
            justProfitAdapter!!.notifyDataSetChanged()
            negativeProfitAdapter!!.setList(negativeList)
            negativeProfitAdapter!!.notifyDataSetChanged()

            setBottomStockListAdapter(list!![0].sufList)

            // 亏损条始终显示，盈利集合为空时隐藏盈利条
            ll_negative!!.visibility = View.VISIBLE

            // On the suf tab the loss bars always show; the profit section hides when it has no
            // rows.
            if (justList.size == 0) {
                ll_just!!.visibility = View.GONE
            } else {
                ll_just!!.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Rebuilds the profit scale as 10 labels from 0 up to 9 steps of rate / 9. Example: a rate of
     * 45 gives the labels 0, 5%, 10% … 45%.
     */
    fun setJustScale(rate:Int){
        ll_just_scale!!.removeAllViews()

        // Integer division: a rate below 9 gives a step of 0, so every label after the first reads
        // 0%.
        val step = rate / 9

        //获取柱子的宽度
        val params_view_width =
            (UIUtils.getDisplayMetrics(mActivity).widthPixels - UIUtils.dp2px(mActivity, 26f)
                    - UIUtils.dp2px(mActivity, 47f)) / 9

        var index = 0
        // 10 labels over 9 column widths. The width is computed like the profit bar area, so the
        // ticks line up with the bars.
        for (i in 0..9) {
            val textView = TextView(mActivity)
            val params = LinearLayout.LayoutParams(params_view_width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The first label, "0", is narrower at 21dp.
            if(i == 0) {
                params.width = UIUtils.dp2px(
                    mActivity,
                    21f
                )
            }

            // Labels at 100 or above get 8dp more width for the extra digit.
            if(index >= 100){
                params.width = UIUtils.dp2px(
                    mActivity,
                    8f
                ) + params_view_width
            }

            textView.layoutParams = params

            textView.gravity = Gravity.LEFT
            textView.textSize = 11f

            // Zero is shown bare; every later label gets a "%".
            if(index == 0){
                textView.text = index.toString()+""
            }else{
                textView.text = index.toString()+"%"
            }

            index += step
            textView.setTextColor(Color.parseColor("#666666"))
            ll_just_scale!!.addView(textView)
        }
    }

    /**
     * Mirrors setJustScale for losses. It receives a positive magnitude and subtracts 79dp for the
     * column width instead of 73dp.
     */
    fun setNegativeScale(rate:Int){
        ll_negative_scale!!.removeAllViews()

        val step = rate / 9

        //获取柱子的宽度
        val params_view_width =
            (UIUtils.getDisplayMetrics(mActivity).widthPixels - UIUtils.dp2px(mActivity, 26f)
                    - UIUtils.dp2px(mActivity, 53f)) / 9

        var index = 0
        for (i in 0..9) {
            val textView = TextView(mActivity)
            val params = LinearLayout.LayoutParams(params_view_width, ViewGroup.LayoutParams.WRAP_CONTENT)
            if(i == 0) {
                params.width = UIUtils.dp2px(
                    mActivity,
                    21f
                )
            }

            if(index >= 100){
                params.width = UIUtils.dp2px(
                    mActivity,
                    8f
                ) + params_view_width
            }

            textView.layoutParams = params

            textView.gravity = Gravity.LEFT
            textView.textSize = 11f

            if(index == 0){
                textView.text = index.toString()+""
            }else{
                // The sign is added here because rateNegativePublic and the step are positive.
                textView.text = "-"+index.toString()+"%"
            }

            index += step
            textView.setTextColor(Color.parseColor("#666666"))
            ll_negative_scale!!.addView(textView)
        }
    }

    /**
     * Starts the data load once the content view is set up.
     */
    override fun initContentData() {
        initPresenter()
    }

    private fun initPresenter() {
        presenter = DataSpeckingDetailsPresenter(this)
        // Version 1 sends the plain list request; every other version sends the object request
        // that carries pre and suf lists.
        if (dataShow?.orgVersionId != 1) {
            presenter?.requestStockObject(dataShow?.orgVersionId!!)
        } else {
            presenter?.requestStockList(dataShow?.orgVersionId!!)
        }
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // With no "object" parcelable, an empty DataShow is used, so later accesses see its
        // default fields rather than null.
        dataShow = bundle?.getParcelable("object") ?: DataShow()

    }

    override fun getContext(): Context {
        return mActivity
    }

    /**
     * Plain list result: splits, scales and fills the adapters like switchData, but leaves the tab
     * row and section visibility untouched.
     */
    override fun onUpdateStockList(
        list: List<DataSpeakingStockBean>,
        code: Int,
        message: String?
    ) {
        LogUtils.DEBUG.i("数据量View：" + list.size)
        // Moved onto the main thread because views and adapters are changed inside.
        post {
            val justList: MutableList<DataSpeakingStockBean> = mutableListOf()
            val negativeList: MutableList<DataSpeakingStockBean> = mutableListOf()
            for (dataSpeakingStockBean in list) {
                if (dataSpeakingStockBean.earnRateYear!!.toDouble() > 0) {
                    justList.add(dataSpeakingStockBean)
                } else {
                    negativeList.add(dataSpeakingStockBean)
                }
            }

            if (justList.size > 0) {
                rateJustPublic = justList[0].earnRateYear!!.toDouble().toInt()
                setJustScale(rateJustPublic)
            }

            if (negativeList.size > 0) {
                rateNegativePublic =
                    turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt()
                setNegativeScale(turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt())
            }

            justProfitAdapter!!.setList(justList)
            justProfitAdapter!!.notifyDataSetChanged()
            negativeProfitAdapter!!.setList(negativeList)
            negativeProfitAdapter!!.notifyDataSetChanged()

            setBottomStockListAdapter(list)
        }
    }

    /**
     * Negates a rate, turning a loss such as -12.5 into 12.5 for widths, scales and labels.
     */
    fun turnJustNum(rate: Double): Double {
        return 0 - rate
    }

    /**
     * Object result: caches the list for the tabs, then shows the pre list of the first object.
     */
    override fun onUpdateStockObjList(
        list: List<DataSpeakingStockBeanObj>,
        code: Int,
        message: String?
    ) {
        // Stored before posting, so switchData can use it as soon as the tab row becomes visible.
        this.list = list
        //显示切换截面图Btn
        post {
            // An empty result leaves the tab row and lists as they were.
            if (list.size == 0) {
                return@post
            }
            sgm_tab_layout_id!!.visibility = View.VISIBLE

            val justList: MutableList<DataSpeakingStockBean> = mutableListOf()
            val negativeList: MutableList<DataSpeakingStockBean> = mutableListOf()
            for (dataSpeakingStockBean in list[0].preList) {
                if (dataSpeakingStockBean.earnRateYear!!.toDouble() > 0) {
                    justList.add(dataSpeakingStockBean)
                } else {
                    negativeList.add(dataSpeakingStockBean)
                }
            }

            if (justList.size > 0) {
                rateJustPublic = justList[0].earnRateYear!!.toDouble().toInt()
                setJustScale(rateJustPublic)
            }

            if (negativeList.size > 0) {
                rateNegativePublic =
                    turnJustNum(negativeList[negativeList.size - 1].earnRateYear!!.toDouble()).toInt()
                // Passes the same negated value that is stored in rateNegativePublic.
                setNegativeScale(rateNegativePublic)
            }

            justProfitAdapter!!.setList(justList)
            justProfitAdapter!!.notifyDataSetChanged()
            negativeProfitAdapter!!.setList(negativeList)
            negativeProfitAdapter!!.notifyDataSetChanged()

            // This path only hides the loss section; it never sets it back to visible.
            if (negativeList.size == 0) {
                ll_negative!!.visibility = View.GONE
            }

            setBottomStockListAdapter(list[0].preList)
        }
    }

    /**
     * Sends the unsplit rows to the bottom fragment.
     */
    fun setBottomStockListAdapter(list:List<DataSpeakingStockBean>){
        mDataSpeakStockListFrament!!.switchData(list)
    }

    /**
     * Returns the main-looper handler that post() uses.
     */
    fun getHandler(): Handler {
        if (mHandler == null) {
            mHandler = Handler(Looper.getMainLooper(), this)
        }
        return mHandler
    }

    /**
     * Queues the block on the main thread, so it runs after the current call returns.
     */
    fun post(r: () -> Unit) {
        getHandler().post(r)
    }

    companion object {
        /**
         * Packs the DataShow under the key "object", the same key readBundle reads back.
         */
        fun start(context: Context, dataShow: DataShow) {
            val intent = Intent(context, DataSpeakingDetailsActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putParcelable("object", dataShow)
                putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }
}
