/*
 * Finds where the last daysOffset trading days begin in a time-ordered candle list, and records
 * the highest and lowest price over those candles. calculateFirstIndex first walks backward,
 * grouping candles by calendar day to find the start index. It then scans from that index to the
 * end to refresh maxPrice and minPrice, which callers read after the call.
 */
package com.cyvivio.app.main.market.chart.widget.index

import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalculateAbHandicap {
    
    private var firstIndex: Int = -1

    var maxPrice: Float = -1f
        private set
    var minPrice: Float = Float.MAX_VALUE
        private set

    fun calculateFirstIndex(
            daysOffset: Int,
            list: List<CandleLine.CandleLineBean>
    ): Int {
        // 一天可能有多条不同记录，按交易日统计
        val map = mutableMapOf<String, Int>()
        // On an empty list the loop never runs, so this can be negative: for example, 0 - 3 = -3.
        var firstIndex = list.size - daysOffset

        for (index in list.size - 1 downTo 0) {
            val date = getTradeDay(list[index].timeMills)
            if (!map.containsKey(date)) {
                map[date] = index
                // Example: for days A A B B C C at indices 0..5 and daysOffset 2, the new day A at
                // index 1 makes three days, so firstIndex becomes 2.
                if (map.size > daysOffset) {
                    firstIndex = index + 1
                    break
                }
            }
            // With fewer distinct days than daysOffset, the loop ends at index 0; with daysOffset
            // 0 it returns list.size, leaving maxPrice at -1.
            firstIndex = index
        }

        // 根据index，计算最高价格，最低价格
        maxPrice = -1.0f
        minPrice = Float.MAX_VALUE
        // maxOf clamps a negative start so that indexing stays in range.
        for (i in list.size - 1 downTo maxOf(firstIndex, 0)) {
            val candle = list[i]
            maxPrice = maxPrice.coerceAtLeast(candle.heightPrice)
            minPrice = minPrice.coerceAtMost(candle.lowPrice)
        }

        this.firstIndex = firstIndex
        
        return firstIndex
    }

    /**
     * @param timeMills 时间戳
     * 返回一个yyyy-MM-dd格式的string
     */
    private fun getTradeDay(timeMills: Long): String {
        // Day boundaries follow the device's default time zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timeMills))
    }
}
