/*
 * Drives a floating live-class widget on a home screen. It shows the teacher name and avatar and
 * switches between hidden, pre-start countdown and live states based on a start and end time. The
 * user can collapse, expand, drag or tap the widget. refresh(), prepare(), living(), nothing() and
 * cancel() share the flags isLiving, isCountDown and isNothingCountDown. Three CountDownTimers
 * carry the flow: a daily timer re-runs refresh() every 10 seconds, a countdown timer leads into
 * the live state, and a live timer falls back to hidden.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.event.MessageEvent
import com.velvono.common.TCallback
import com.velvono.util.BitmapLoader
import com.velvono.util.DateTimeUtils
import com.velvono.util.UIUtils

import org.greenrobot.eventbus.EventBus

class HomeLivingFlowHelper(var context: Context, var view: View) {
    /**
     * Main-thread handler through which timer ticks post their text updates.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Set while the 24-hour idle timer runs, so further nothing() calls only hide the widget
     * instead of restarting that timer.
     */
    private var isNothingCountDown = false
    internal var isLiving = false
    internal var isCountDown = false
    /**
     * Start and end strings in yyyy-MM-dd HH:mm:ss form, set by updateTimeAndRefresh(); empty
     * until then.
     */
    private var startTime = ""
    private var endTime = ""
    private var countDownTimer: CountDownTimer? = null
    private var livingCountDownTimer: CountDownTimer? = null
    private var nothingCountDownTimer: CountDownTimer? = null

    //直播流
    /** 按下时和上一次手指位置的坐标 */
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f

    /** 屏幕高度 */
    private val screenHeight: Int
    /**
     * Height allowance of 92dp for the widget, subtracted when clamping the drag position.
     */
    private val maxHeight: Int
    /**
     * Height delivered by the global-layout callback registered in init; also subtracted in the
     * drag bound.
     */
    private var sortHeight = 0

    //直播流
    private var layoutLiveBroadcastAll: ConstraintLayout? = null
    private var layoutLiveBroadcastContent: ConstraintLayout? = null
    private var layoutOpenOrAway: LinearLayout? = null
    private var imgLiveBroadcastArrow: ImageView? = null

    private var livingFlowNameView: TextView? = null
    internal var livingFlowHeadView: RoundCornerImageView? = null
    private var livingFlowLayout: View? = null
    internal var livingStateTv: TextView? = null
    private var livingStatePb: ProgressBar? = null
    internal var livingStateCountDownTv: TextView? = null

    init {
        val dm = context.resources.displayMetrics
        screenHeight = dm.heightPixels
        maxHeight = UIUtils.dp2px(context, 92f)

        layoutLiveBroadcastAll = view.findViewById(R.id.layout_live_broadcast_all)
        layoutLiveBroadcastContent = view.findViewById(R.id.layout_live_broadcast_content)
        layoutOpenOrAway = view.findViewById(R.id.layout_open_or_away)
        imgLiveBroadcastArrow = view.findViewById(R.id.img_live_broadcast_arrow)

        livingFlowNameView = view.findViewById(R.id.home_live_flow_name_id) //名字
        livingFlowHeadView = view.findViewById(R.id.home_live_flow_head_id) //头像
        livingFlowLayout = view.findViewById(R.id.home_live_flow_layout_id) //整体布局
        livingStateTv = view.findViewById(R.id.home_live_flow_state_id) //直播状态文字
        livingStatePb = view.findViewById(R.id.home_live_flow_pb_id) //直播状态进度条
        livingStateCountDownTv = view.findViewById(R.id.home_live_flow_count_down_id) //直播状态倒计时

        //审核中的账号，直播流页面隐藏
        livingFlowLayout?.visibility =
            if (AccountUtil.isChecking(context)) View.GONE else View.VISIBLE
        // The callback keeps sortHeight current whenever the layout reports a new height.
        UIUtils.addOnGlobalLayoutListener(view,
            object : TCallback<Int> {
                override fun nextStep(height: Int, code: Int, msg: String?) {
                    sortHeight = height
                }
            })
        // Starting in the idle state arms the daily timer, which re-checks the schedule on each
        // tick until cancel() stops it.
        nothing()
    }

    /**
     * The constructor attaches no listeners, so dragging and tapping work only after the owner
     * calls this.
     */
    fun setOnTouchListener() {
        livingFlowLayout?.setOnTouchListener { _, event -> livingFlowTouchEvent(event) }
    }

    /**
     * Toggles the content panel according to its current visibility.
     */
    fun setOnClickingListener() {
        layoutOpenOrAway?.setOnClickListener {
            if (isExpanded()) {
                collect()
            } else {
                expand()
            }
        }
    }

    private fun isExpanded(): Boolean {
        // A missing content view counts as collapsed.
        return null != layoutLiveBroadcastContent && layoutLiveBroadcastContent!!.visibility == View.VISIBLE
    }

    /**
     * Besides hiding the content and widening the toggle to 46dp, this picks the collapsed
     * background that matches whether a countdown is active, keeping it in step with prepare() or
     * living().
     */
    private fun collect() {
        val layoutParams = layoutOpenOrAway?.layoutParams
        layoutParams?.width = UIUtils.dp2px(context, 46f)
        layoutOpenOrAway?.layoutParams = layoutParams
        layoutLiveBroadcastContent?.visibility = View.GONE
        imgLiveBroadcastArrow?.setImageResource(R.mipmap.icon_arrow_live_open)

        layoutLiveBroadcastAll?.setBackgroundResource(
            if (isCountDown) {
                R.drawable.bg_shape_live_flow_collect2 //倒计时
            } else {
                R.drawable.bg_shape_live_flow_collect
            }
        )
    }

    /**
     * Mirror of collect(): the toggle shrinks to 26dp, the content shows, and the expanded
     * background for the current state is applied.
     */
    private fun expand() {
        val layoutParams = layoutOpenOrAway?.layoutParams
        layoutParams?.width = UIUtils.dp2px(context, 26f)
        layoutOpenOrAway?.layoutParams = layoutParams
        layoutLiveBroadcastContent?.visibility = View.VISIBLE
        imgLiveBroadcastArrow?.setImageResource(R.mipmap.icon_arrow_collect)

        layoutLiveBroadcastAll?.setBackgroundResource(
            if (isCountDown) {
                R.drawable.bg_shape_live_flow_prepare
            } else {
                R.drawable.bg_shape_live_flow
            }
        )
    }

    /**
     * The name is set at once. The avatar comes from the LivingPresenter cache keyed by URL;
     * otherwise it is downloaded, cached and set through the given handler. An empty header leaves
     * the previous avatar in place.
     */
    fun onUpdateLivingFlowData(data: Living, handler: Handler) {
        livingFlowNameView?.text = data.teacherName
        //加载直播流头像
        if (data.header.isNotEmpty()) {
            val bitmap: Bitmap? = LivingPresenter.get(data.header)
            if (bitmap != null) {
                livingFlowHeadView?.setImageBitmap(bitmap)
            } else {
                BitmapLoader.downloadImage(data.header,
                    object : BitmapLoader.HttpImageResponseAdapter() {
                        override fun onSuccess(url: String?, bitmap: Bitmap?) {
                            if (bitmap != null) {
                                // Caching under the URL lets a later call with the same header
                                // skip the download.
                                LivingPresenter.put(url!!, bitmap)
                                handler.post {
                                    livingFlowHeadView?.setImageBitmap(bitmap)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * cancel() must run first: it clears all three flags, so refresh() is not stopped by its early
     * return and nothing() can arm a new daily timer.
     */
    fun updateTimeAndRefresh(beginDate: String, endDate: String) {
        startTime = beginDate
        endTime = endDate
        cancel()
        refresh(DateTimeUtils.getCurrentTime())
    }

    internal fun refresh(currentTime: Long) {
        //如果在倒计时或直播中，此时不更新
        if (isCountDown || isLiving) {
            return
        }

        val isWeekDay = DateTimeUtils.isWorkDay(
            Pair.create(2, 7),
            Pair.create(9, 30),
            Pair.create(15, 0)
        )
        val bInTime =
            !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)

        // The schedule is evaluated when either the workday check passes or both time strings are
        // present.
        if (isWeekDay or bInTime) {
            val startTimeMillis =
                DateTimeUtils.convert2Time(startTime, "yyyy-MM-dd HH:mm:ss")
            val endTimeMillis =
                DateTimeUtils.convert2Time(endTime, "yyyy-MM-dd HH:mm:ss")
            //判断是否开始，20分钟倒计时
            if (startTimeMillis - 1000 * 60 * 20 > currentTime || startTimeMillis <= currentTime) {
                //判断直播是否开始，时间计时
                if (startTimeMillis > currentTime || endTimeMillis <= currentTime) {
                    nothing()
                } else {
                    living()
                    // At 10:30 with end 11:00, skipTime is 1,800,000 ms, so the live timer
                    // finishes at the end time.
                    val skipTime = endTimeMillis - currentTime
                    if (livingCountDownTimer != null) {
                        livingCountDownTimer!!.cancel()
                    }
                    // The previous live timer is cancelled first so only one can later call
                    // nothing().
                    livingCountDownTimer = object : CountDownTimer(skipTime, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Each tick only relabels; the flags stay as living() set them.
                            handler.post { livingStateTv!!.text = "正在直播" }
                        }

                        override fun onFinish() {
                            // The flag is cleared before nothing() so that later refresh() calls
                            // are no longer blocked by the live state.
                            isLiving = false //倒计时结束，设置状态为非直播状态
                            nothing()
                        }
                    }.start()
                }

            } else {
                prepare()
                // At 9:45 with start 10:00 this is 900,000 ms.
                val countDownTime = startTimeMillis - currentTime
                if (countDownTimer != null) {
                    countDownTimer!!.cancel()
                }
                countDownTimer = object : CountDownTimer(countDownTime, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // With 754,000 ms left, muteSec is 12 and sec is "34", shown as 12:34.
                        val muteSec = millisUntilFinished / (60 * 1000)
                        val sec = (millisUntilFinished % (60 * 1000) / 1000).toString()
                        handler.post {
                            livingStateTv!!.text = "即将直播"
                            livingStateCountDownTv!!.text = muteSec.toString() + ":" + sec + "   "
                        }
                    }

                    override fun onFinish() {
                        isCountDown = false //倒计时结束，设置状态为非计时状态
                        // Passing startTimeMillis as the current time sends refresh() into the
                        // live branch whenever the end is later than the start.
                        refresh(startTimeMillis)
                    }
                }.start()
            }
        } else {
            nothing()
        }
    }

    /**
     * Enters the countdown state: shows countdown text in place of the progress bar, stops any
     * live timer and sets isCountDown so refresh() pauses.
     */
    private fun prepare() {
        val resId = if (isExpanded()) {
            R.drawable.bg_shape_live_flow_prepare
        } else {
            R.drawable.bg_shape_live_flow_collect2
        }
        layoutLiveBroadcastAll?.setBackgroundResource(resId)
        livingStateTv!!.text = "即将直播"
        livingStatePb!!.visibility = View.INVISIBLE
        livingStateCountDownTv!!.visibility = View.VISIBLE
        livingFlowLayout?.visibility = View.VISIBLE
        if (livingCountDownTimer != null) {
            livingCountDownTimer!!.cancel()
        }
        isCountDown = true
        isLiving = false
    }

    /**
     * Enters the live state, the opposite of prepare(): the progress bar shows, countdown text
     * hides, the countdown timer stops and isLiving is set.
     */
    private fun living() {
        val resId = if (isExpanded()) {
            R.drawable.bg_shape_live_flow
        } else {
            R.drawable.bg_shape_live_flow_collect
        }
        layoutLiveBroadcastAll?.setBackgroundResource(resId)
        livingStateTv!!.text = "正在直播"
        livingStatePb!!.visibility = View.VISIBLE
        livingStateCountDownTv!!.visibility = View.INVISIBLE
        livingFlowLayout?.visibility = View.VISIBLE
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        isCountDown = false
        isLiving = true
    }

    /**
     * Hides the widget. Unless the daily timer is already running, it also stops the other timers
     * and starts a 86,400,000 ms timer ticking every 10,000 ms, each tick calling refresh() with
     * the current time.
     */
    internal fun nothing() {
        // Hiding happens before the guard, so the widget hides even when the daily timer is
        // already running.
        livingFlowLayout?.visibility = View.INVISIBLE
        if (isNothingCountDown) {
            return
        }
        isNothingCountDown = true
        isLiving = false
        isCountDown = false
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        if (livingCountDownTimer != null) {
            livingCountDownTimer!!.cancel()
        }
        if (nothingCountDownTimer != null) {
            nothingCountDownTimer!!.cancel()
        }
        //每天重新计时，检测直播课时间
        nothingCountDownTimer = object : CountDownTimer(86400000, 10000) {
            override fun onTick(millisUntilFinished: Long) {
                refresh(DateTimeUtils.getCurrentTime())
            }

            override fun onFinish() {
                // After a full day the flag clears, so the next nothing() call arms a new daily
                // timer.
                isNothingCountDown = false
            }
        }.start()
    }

    /**
     * Stops all three timers and clears every flag; visibility and text are left as they are.
     */
    fun cancel() {
        isLiving = false
        isCountDown = false
        isNothingCountDown = false
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        if (livingCountDownTimer != null) {
            livingCountDownTimer!!.cancel()
        }
        if (nothingCountDownTimer != null) {
            nothingCountDownTimer!!.cancel()
        }
    }

    /**
     * Returning true on down keeps move and up events coming. A move past touch slop drags the
     * widget, and a release within slop of the down point counts as a tap.
     */
    private fun livingFlowTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                lastX = downX
                lastY = downY
                Log.d(TAG, "downX=$downX, downY=$downY")
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                //判断滑动方向
                val viewConfiguration = ViewConfiguration.get(context)
                val touchSlop = viewConfiguration.scaledTouchSlop //最小判断滑动值
                val x = event.rawX
                val y = event.rawY
                val disY = y - lastY
                lastX = x
                lastY = y
                Log.d(TAG, "x=$x, y=$y, disY=$disY, disY1=${y - downY}")
                // Slop is measured from the down point, not the last position, so once the finger
                // has left the slop every move event drags.
                if (Math.abs(event.rawX - downX) > touchSlop
                    || Math.abs(event.rawY - downY) > touchSlop
                ) {
                    livingFlowMoving(y)
                    return true
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val vc = ViewConfiguration.get(context)
                val touchSlop = vc.scaledTouchSlop

                // 如果控件没有移动,也就是没有滑动
                if (Math.abs(event.rawX - downX) <= touchSlop
                    && Math.abs(event.rawY - downY) <= touchSlop
                ) {
                    // A tap is reported as MessageEvent(9) on the default EventBus instead of
                    // being handled here.
                    EventBus.getDefault().post(MessageEvent(9))
                }
            }
        }
        // Moves still within slop, and releases, fall through to false.
        return false
    }

    /** 直播流滑动事件 */
    private fun livingFlowMoving(y: Float) {
        // New params are built on each move, pinned to top-right, with topMargin following the
        // finger's raw y.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Example: screen 2000px, sortHeight 200 and maxHeight 276px (92dp) give a bound of 1524;
        // a finger at y 1600 clamps to 1524, while y 800 gives 800.
        val boundHeight = screenHeight - sortHeight - maxHeight
        params.gravity = Gravity.END or Gravity.TOP
        params.topMargin = if (y >= boundHeight) boundHeight else y.toInt()
        livingFlowLayout!!.layoutParams = params
    }

    companion object {
        private const val TAG = "HomePager"
    }
}
