/*
 * Draws a price-volume chart made of four volume-per-price lines (buy-sell, buy, sell, other), a
 * price and volume scale, a polyline of kline close prices and a touch crosshair, painted in that
 * order over a theme background on each onDraw. Data enters through setDataList, which sorts the
 * rows by price, works out the price range and sends it to the lines, scale and crosshair, and
 * through setKlineDataSet, which can widen that range with close prices and pushes it to every
 * component through setMaxMinPrice. setOutsideMaxMinPrice stores an external range that later
 * setDataList calls use instead of the data's own extremes. onSizeChanged gives the view size to
 * every component, and setMaxVolumePriceList supplies the per-kind maxima that each frame uses to
 * mark the highest-volume price among the visible lines.
 */
package com.cyvivio.app.main.market.feature.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.cyvivio.R
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.common.ThemeUtil
import com.velvono.util.UIUtils

/**
 * Every component field is assigned in init and never set back to null, so the !! accesses below
 * rely on init having run, which the constructor guarantees.
 */
class VolumePriceView @JvmOverloads constructor(
        context: Context, attributes: AttributeSet? = null, defStyle: Int = 0
) : View(context, attributes, defStyle) {
    /**
     * Last row passed to setVolumePriceDataClicked, kept so
     * updateOrCleanClickedVolumePriceData(false) can apply it again after the set of visible lines
     * has changed.
     */
    private var clickedData: AbVolumePriceData? = null
    /**
     * While true, onTouchEvent passes events to the base View, so the crosshair neither shows nor
     * moves.
     */
    private var isLoadingShown = false

    //不需要价量图的刻度尺 用于顶部一行文字显示的普通图
    private var isNoPriceCoordinate = false

    /**
     * Size in sp, converted to px only when handed to a component: 12 during init, 9 after
     * setNoPriceCoordinate.
     */
    private var textSize = 12f
    /**
     * External range from setOutsideMaxMinPrice; 0 counts as unset, so if either bound is 0,
     * setDataList falls back to the highest and lowest prices in its data.
     */
    private var klineMaxPrice = 0f
    private var klineMinPrice = 0f
    private val priceInMaxVolumeArray = ArrayList<Float>() //最大成交量对应的价格的数组, 预留4个, 依次是这些key: 买卖量(默认key), 买量, 卖量, 其他量.
    private val maxVolumeInPriceArray = ArrayList<Long>() //最大成交量的数组, 预留4个, 依次是这些key: 买卖量(默认key), 买量, 卖量, 其他量.
    /**
     * Theme color handed to the scale together with the price of the largest visible volume.
     */
    private var priceInMaxVolumeBg = 0
    private var bgColor = 0


    //买卖一次
    private var volumePriceLine1: VolumePriceLine? = null
    //买
    private var volumePriceLine2: VolumePriceLine? = null
    //卖
    private var volumePriceLine3: VolumePriceLine? = null
    //其他
    private var volumePriceLine4: VolumePriceLine? = null

    private var volumePriceCoordinate: VolumePriceCoordinate? = null

    private var volumePriceCross: VolumePriceCross? = null

    private var klineBroken: KlineBrokenLine? = null

    /**
     * All colors come from theme attributes, so the view picks up the current theme only once,
     * when it is constructed.
     */
    init {
        val buysell_line: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_bs_num_line
        )
        val buysell_bg: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_bs_num_line_bg
        )
        val buy_line: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_b_num_line
        )
        val buy_bg: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_b_num_line_bg
        )
        val sell_line: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_s_num_line
        )
        val sell_bg: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_s_num_line_bg
        )
        val other_line: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_o_num_line
        )
        val other_bg: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_o_num_line_bg
        )
        val bg_start: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_num_line_bg_start
        )
        priceInMaxVolumeBg = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_coordinate_max_vol_bg
        )
        bgColor = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_chart_only_bg
        )

        // The first constructor argument matches the slot index in the two max arrays; all four
        // lines start hidden, so setPriceVolume reads no slot until a line is shown.
        volumePriceLine1 = VolumePriceLine(0, buysell_line, buysell_bg, bg_start)
        volumePriceLine2 = VolumePriceLine(1, buy_line, buy_bg, bg_start)
        volumePriceLine3 = VolumePriceLine(2, sell_line, sell_bg, bg_start)
        volumePriceLine4 = VolumePriceLine(3, other_line, other_bg, bg_start)
        volumePriceLine1!!.isShow = false
        volumePriceLine2!!.isShow = false
        volumePriceLine3!!.isShow = false
        volumePriceLine4!!.isShow = false

        // Theme flag handed unchanged to both the scale and the crosshair.
        val isTW: Boolean = ThemeUtil.isTW(context)
        val volumePriceCoordinate_line: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_coordinate_line
        )
        val volumePriceCoordinate_text: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_coordinate_text
        )
        volumePriceCoordinate = VolumePriceCoordinate(
            volumePriceCoordinate_line,
            volumePriceCoordinate_text, priceInMaxVolumeBg, UIUtils.sp2px(context, textSize).toFloat(), isTW
        )

        val cross_detail: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_cross_detail
        )
        val cross_line: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_cross_line
        )
        val cross_text: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_cross_text
        )
        volumePriceCross = VolumePriceCross(
            cross_detail, cross_line, cross_text, UIUtils.sp2px(context, textSize).toFloat(), isTW
        )

        klineBroken = KlineBrokenLine()
        val klineColor: Int = UIUtils.getColorByAttr(
            context,
            R.attr.feature_ab_trend_line
        )
        klineBroken!!.lineColor = klineColor
        // The same padding goes to every component so they share one plotting area;
        // setNoPriceCoordinate later replaces it with smaller values.
        setChartViewPadding(UIUtils.dp2px(context, 45F) + 10,
                UIUtils.dp2px(context, 10F),
                UIUtils.dp2px(context, 10F),
                UIUtils.dp2px(context, 15F))
    }



    /**
     * The scale is drawn after the volume lines and the crosshair last, so the crosshair sits on
     * top; setPriceVolume runs on every frame because line visibility can change between frames.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.drawColor(bgColor)
        setPriceVolume()
        volumePriceLine1!!.draw(canvas)
        volumePriceLine2!!.draw(canvas)
        volumePriceLine3!!.draw(canvas)
        volumePriceLine4!!.draw(canvas)
        volumePriceCoordinate!!.draw(canvas)
        klineBroken!!.draw(canvas)
        volumePriceCross!!.draw(canvas)
    }

    /**
     * 最高买卖量的数组
     * 成交量数组, 预留4个, 依次是这些key: 买卖量(默认key), 买量, 卖量, 其他量
     * 价格的数组, 预留4个, 依次是这些key: 买卖量(默认key), 买量, 卖量, 其他量
     * @param maxVolumes: 成交量的最大值（最大交易量）
     * @param prices: 成交量最大值对应的价格（最大交易量对应值）
     */
    fun setMaxVolumePriceList(maxVolumes: Array<Long>?, prices: Array<Float>?) {
        // A null array, or one with fewer than 4 entries, is ignored and the previous values stay;
        // each array is replaced independently of the other.
        if (maxVolumes != null && maxVolumes.size >= 4) {
            maxVolumeInPriceArray.clear()
            maxVolumeInPriceArray.addAll(maxVolumes)
        }
        if (prices != null && prices.size >= 4) {
            priceInMaxVolumeArray.clear()
            priceInMaxVolumeArray.addAll(prices)
        }
    }

    private fun setPriceVolume() {
        try {
            var maxVolume: Long = -1
            var volumePrice = 0f
            if (volumePriceLine1!!.isShow) {
                if (maxVolume < maxVolumeInPriceArray[0]) {
                    maxVolume = maxVolumeInPriceArray[0]
                    volumePrice = priceInMaxVolumeArray[0]
                }
            }
            if (volumePriceLine2!!.isShow) {
                if (maxVolume < maxVolumeInPriceArray[1]) {
                    maxVolume = maxVolumeInPriceArray[1]
                    volumePrice = priceInMaxVolumeArray[1]
                }
            }
            if (volumePriceLine3!!.isShow) {
                if (maxVolume < maxVolumeInPriceArray[2]) {
                    maxVolume = maxVolumeInPriceArray[2]
                    volumePrice = priceInMaxVolumeArray[2]
                }
            }
            if (volumePriceLine4!!.isShow) {
                if (maxVolume < maxVolumeInPriceArray[3]) {
                    maxVolume = maxVolumeInPriceArray[3]
                    volumePrice = priceInMaxVolumeArray[3]
                }
            }
            val xy: Array<Float> = volumePriceLine1!!.calculateXY(volumePrice, maxVolume)
            volumePriceCoordinate!!.setMaxVolumePrice(volumePrice, xy[1], priceInMaxVolumeBg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param list 一个价格一个 AbVolumePriceData. 按价格从高到低排序后使用.
     *
     * 设置价格点的成交量, 买量, 卖量, 和其他量的数据. 并以买卖一次的数据为默认
     */
    fun setDataList(list: List<AbVolumePriceData>?, maxVolume: Long) {
        // A null list changes nothing; an empty list still goes through with a price range of 0 to
        // 0.
        if (list == null) {
            return
        }

        // Sorting a copy leaves the caller's list in its original order.
        val listData = ArrayList<AbVolumePriceData>()
        listData.addAll(list)

        // Sorted high to low, so index 0 holds the highest price and the last index the lowest,
        // which the fallback below relies on.
        listData.sortWith { o1: AbVolumePriceData, o2: AbVolumePriceData ->
            o2.price.compareTo(
                o1.price
            )
        }

        var maxPrice = 0f
        var minPrice = 0f
        if (listData.isNotEmpty()) {
            maxPrice = klineMaxPrice
            minPrice = klineMinPrice
            //线上的最大值, 最小值未设置时, 取数据中的最高价和最低价
            if (maxPrice == 0f || minPrice == 0f) {
                maxPrice = listData[0].price.toFloat()
                minPrice = listData[listData.size - 1].price.toFloat()
            }
            // A flat range is widened so the scale has a non-zero span, e.g. max = min = 10 gives
            // min 7.
            if (maxPrice == minPrice && maxPrice > 0) {
                minPrice = maxPrice * 0.7f
            }
        }
        volumePriceLine1!!.setDataList(
            listData,
            maxPrice,
            minPrice,
            maxVolume
        )
        volumePriceLine2!!.setDataList(
            listData,
            maxPrice,
            minPrice,
            maxVolume
        )
        volumePriceLine3!!.setDataList(
            listData,
            maxPrice,
            minPrice,
            maxVolume
        )
        volumePriceLine4!!.setDataList(
            listData,
            maxPrice,
            minPrice,
            maxVolume
        )
        // Gives the scale 11 price ticks and 3 volume ticks built from this range and maxVolume.
        setVolumePriceCoordinate(maxPrice, minPrice, maxVolume)
        volumePriceCross!!.setDataList(listData, maxPrice, minPrice, maxVolume)
        // postInvalidate lets this method be called from a non-UI thread.
        postInvalidate()
    }


    /**
     * 设置K线数据
     */
    fun setKlineDataSet(dataSet: KlineDataSet?) {
        val listData = dataSet?.klines
        val maxMinPrice: Array<Float> = volumePriceLine1!!.getMaxMinPrice()
        if (listData != null) {
            val list = ArrayList<String>()
            var maxPrice = maxMinPrice[0]
            var minPrice = maxMinPrice[1]
            for (model in listData) {
                list.add(model.closePrice.toString())
                // In compact mode the close prices leave the range untouched.
                if (!isNoPriceCoordinate) {
                    //有价格刻度时, 用K线收盘价扩展最大值、最小值
                    maxPrice = Math.max(maxPrice, model.closePrice.toFloat())
                    minPrice = Math.min(minPrice, model.closePrice.toFloat())
                }
            }
            // Same widening as in setDataList, e.g. both bounds at 5 gives min 3.5.
            if (maxPrice == minPrice && maxPrice > 0) {
                minPrice = maxPrice * 0.7f
            }
            setMaxMinPrice(maxPrice, minPrice)
            volumePriceCross!!.setKlineDataSet(listData)
            // The polyline gets one string per close price, starts at point 0, shows every point
            // and uses the same y bounds as the volume lines, so both share one price axis.
            klineBroken!!.setDataList(list)
            klineBroken!!.setDrawPointIndex(0)
            klineBroken!!.setYMax(maxPrice)
            klineBroken!!.setYMin(minPrice)
            klineBroken!!.setMaxDataValue(maxPrice)
            klineBroken!!.setMinDataValue(minPrice)
            klineBroken!!.setShowPointNumber(list.size)
            postInvalidate()
        } else {
            // A null data set clears only the polyline; the price range from earlier calls is
            // kept.
            cleanKlineDataSet()
        }
    }

    /**
     * Empties the polyline and asks for a redraw; the volume lines and the scale are not touched.
     */
    fun cleanKlineDataSet(){
        klineBroken!!.setDataList(emptyList())
        postInvalidate()
    }

    /**
     * 设置线上的最大值, 最小值
     */
    private fun setMaxMinPrice(maxPrice: Float, minPrice: Float) {
        // Pushes one range to the four lines, the crosshair and the price ticks, so every
        // component maps prices the same way.
        volumePriceLine1!!.setMaxMinPrice(maxPrice, minPrice)
        volumePriceLine2!!.setMaxMinPrice(maxPrice, minPrice)
        volumePriceLine3!!.setMaxMinPrice(maxPrice, minPrice)
        volumePriceLine4!!.setMaxMinPrice(maxPrice, minPrice)
        volumePriceCross!!.setMaxMinPrice(maxPrice, minPrice)
        setVolumePriceCoordinate(maxPrice, minPrice)
    }

    private fun setVolumePriceCoordinate(maxPrice: Float, minPrice: Float) {
        val list = ArrayList<Float>()
        // Ten equal steps from max down to min give 11 ticks, e.g. max 20 and min 10 give d = 1
        // and ticks 20, 19, …, 11, 10.
        val d = (maxPrice - minPrice) / 10
        // 从最高价到最低价平均分出 11 个价格刻度.
        list.add(maxPrice)
        for (i in 1..9) {
            list.add(maxPrice - i * d)
        }
        list.add(minPrice)
        volumePriceCoordinate!!.setCoordinateDataList(list, null)
    }

    private fun setVolumePriceCoordinate(
            maxPrice: Float,
            minPrice: Float,
            maxVolume: Long,
            minVolume: Long = 0L
    ) {
        // 假设最小值为0. 平均分出最大成交量的刻度尺.
        val list = ArrayList<Long>()
        // Integer division truncates, e.g. maxVolume 1001 gives ticks 0, 500, 1001.
        list.add(minVolume)
        list.add(maxVolume / 2)
        list.add(maxVolume)
        // Price ticks are set first, then volume ticks are set in a separate call with null for
        // prices.
        setVolumePriceCoordinate(maxPrice, minPrice)
        volumePriceCoordinate!!.setCoordinateDataList(null, list)
    }

    /**
     * View的尺寸发送变化的时候回掉的方法
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Every component gets the full view size; where it draws inside that size is set by the
        // shared padding.
        volumePriceLine1!!.setCoordinateWidth(w.toFloat())
        volumePriceLine1!!.setCoordinateHeight(h.toFloat())
        volumePriceLine2!!.setCoordinateWidth(w.toFloat())
        volumePriceLine2!!.setCoordinateHeight(h.toFloat())
        volumePriceLine3!!.setCoordinateWidth(w.toFloat())
        volumePriceLine3!!.setCoordinateHeight(h.toFloat())
        volumePriceLine4!!.setCoordinateWidth(w.toFloat())
        volumePriceLine4!!.setCoordinateHeight(h.toFloat())
        volumePriceCoordinate!!.setCoordinateWidth(w.toFloat())
        volumePriceCoordinate!!.setCoordinateHeight(h.toFloat())
        volumePriceCross!!.setCoordinateWidth(w.toFloat())
        volumePriceCross!!.setCoordinateHeight(h.toFloat())
        klineBroken!!.setCoordinateWidth(w.toFloat())
        klineBroken!!.setCoordinateHeight(h.toFloat())
    }

    /**
     * 显示买卖一次的量线.
     */
    fun showBuySellNumLine(isShown: Boolean) {
        // Only the flag and the crosshair's copy of all four states change here; nothing is
        // invalidated, so the change appears on the next redraw.
        volumePriceLine1!!.isShow = isShown
        volumePriceCross!!.onShowingStateChanged(
            isShown, volumePriceLine2!!.isShow,
            volumePriceLine3!!.isShow, volumePriceLine4!!.isShow
        )
    }

    /**
     * 显示买量线
     */
    fun showBuyNumLine(isShown: Boolean) {
        // Same pattern as showBuySellNumLine, for the buy line.
        volumePriceLine2!!.isShow = isShown
        volumePriceCross!!.onShowingStateChanged(
            volumePriceLine1!!.isShow, isShown, volumePriceLine3!!.isShow,
            volumePriceLine4!!.isShow
        )
    }

    /**
     * 显示卖量线
     */
    fun showSellNumLine(isShown: Boolean) {
        // Same pattern, for the sell line.
        volumePriceLine3!!.isShow = isShown
        volumePriceCross!!.onShowingStateChanged(
            volumePriceLine1!!.isShow, volumePriceLine2!!.isShow,
            isShown, volumePriceLine4!!.isShow
        )
    }

    /**
     * 显示其他量线
     */
    fun showOtherNumLine(isShown: Boolean) {
        // Same pattern, for the other-volume line.
        volumePriceLine4!!.isShow = isShown
        volumePriceCross!!.onShowingStateChanged(
            volumePriceLine1!!.isShow, volumePriceLine2!!.isShow,
            volumePriceLine3!!.isShow, isShown
        )
    }

    /**
     * 显示 K线折线
     */
    fun showKlineBroken(isShown: Boolean) {
        // The crosshair is told separately whether the polyline is shown; no redraw is requested.
        klineBroken!!.setShow(isShown)
        volumePriceCross!!.onShowingStateChangedForKline(isShown)
    }

    /**
     * 更新或者清除价量线当前十字线对应数据
     */
    fun updateOrCleanClickedVolumePriceData(isClean: Boolean) {
        // Clearing hides the crosshair and forgets the row; otherwise the stored row is applied
        // again, which does nothing if no row is stored.
        if (isClean) {
            clickedData = null
            volumePriceCross!!.isShow = false
        } else {
            setVolumePriceDataClicked(clickedData)
        }
    }


    /**
     * 价量线中十字线对应点的数据
     */
    fun setVolumePriceDataClicked(data: AbVolumePriceData?) {
        if (data != null) {
            clickedData = data
            // The shown value follows the first visible line in the order buy-sell, buy, sell,
            // other; with none visible it stays buySellNum.
            var value = data.buySellNum
            if (volumePriceLine1!!.isShow) {
                value = data.buySellNum
            } else if (volumePriceLine2!!.isShow) {
                value = data.buyNum
            } else if (volumePriceLine3!!.isShow) {
                value = data.sellNum
            } else if (volumePriceLine4!!.isShow) {
                value = data.otherNum
            }
            volumePriceCross!!.setVolumePriceDataClicked(data, value)
            postInvalidate()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With loading shown or the view disabled, the base View handles the event.
        if (!isLoadingShown && isEnabled) {
            // DOWN shows the crosshair, UP and CANCEL hide it, and any other action only moves it.
            when (event?.getAction()) {
                //在按下的时候显示十字线
                MotionEvent.ACTION_DOWN -> volumePriceCross!!.isShow = true
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> volumePriceCross!!.isShow = false
            }
            volumePriceCross!!.move(event)
            invalidate()
            // Returning true keeps the whole gesture with this view.
            return true
        }
        return super.onTouchEvent(event)
    }

    fun setLoadingShown(loadingShown: Boolean) {
        isLoadingShown = loadingShown
    }

    /**
     * Applies one padding to every component so their coordinates map onto the same plotting area.
     */
    private fun setChartViewPadding(left: Int, top: Int, right: Int, bottom: Int) {
        volumePriceCross?.setPadding(left, top, right, bottom);
        volumePriceCoordinate?.setPadding(left, top, right, bottom);
        volumePriceLine1?.setPadding(left, top, right, bottom);
        volumePriceLine2?.setPadding(left, top, right, bottom);
        volumePriceLine3?.setPadding(left, top, right, bottom);
        volumePriceLine4?.setPadding(left, top, right, bottom);
        klineBroken?.setPadding(left, top, right, bottom);
    }

    /**
     * Switches to a compact mode: 9sp text for the scale and crosshair, 2dp padding on three sides
     * with the bottom taken from a dimension, and close prices no longer widen the range in later
     * setKlineDataSet calls.
     */
    fun setNoPriceCoordinate() {
        isNoPriceCoordinate = true
        textSize = 9f

        val gap = UIUtils.dp2px(context, 2F)
        val end = UIUtils.getDimen(context, R.dimen.kline_ab_handicap_vp_bottom)
        val textSizePx = UIUtils.sp2px(context, textSize).toFloat()

        volumePriceCoordinate?.setIsNoPriceCoordinate(true)
        volumePriceCoordinate?.setPaintTextSize(textSizePx)

        volumePriceCross?.setPaintTextSize(textSizePx)
        volumePriceCross?.setIsNoPriceCoordinate(true)
        setChartViewPadding(gap, gap, gap, end.toInt())
        invalidate()
    }

    /**
     * The range is applied at once and also stored for later setDataList calls, which use it only
     * when both bounds are non-zero.
     */
    fun setOutsideMaxMinPrice(maxPrice: Float, minPrice: Float) {
        klineMaxPrice = maxPrice
        klineMinPrice = minPrice
        setMaxMinPrice(klineMaxPrice, klineMinPrice)
    }
}
