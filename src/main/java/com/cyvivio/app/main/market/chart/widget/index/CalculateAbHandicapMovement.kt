/*
 * Decides, on each horizontal drag of the K-line chart, whether the AB chart should scroll and
 * whether the right margin should change. doUpdateMovement reports these through callback step
 * codes 0 and 1. When dragging left, only one of them can hold, split at minPaddingEnd. When
 * dragging right, both may fire, and with difX of 0 neither fires.
 */
package com.cyvivio.app.main.market.chart.widget.index

import com.cyvivio.app.main.market.chart.widget.chartview.BaseViewContainer
import com.cyvivio.common.listener.Callback
import com.velvono.util.LogUtils

/**
 * K线同步移动AB图处理
 */
class CalculateAbHandicapMovement(var maxPaddingEnd:Int,var  minPaddingEnd:Int) {
    /**
     * 是否可以移动marginRight
     */
    private var canChangeMargin = false
    
    /**
     * 始终允许AB盘移动
     */
    fun canAbHandicapMove(): Boolean {
        return true
    }

    /**
     * 更新当前AB盘控制
     * @param difX 为KLine横向移动偏移量
     * @param paddingEnd 左右margin偏移量
     * @param drawIndex 为KLine横向开始点
     * @param showNums 为KLine展示数量
     * @param dataSize 为KLine数据总数
     */
    fun doUpdateMovement(difX:Float,paddingEnd:Int,drawIndex:Int,showNums:Int,dataSize:Int,viewContainer:BaseViewContainer,callback: Callback?){
        try{
            val canMove = canMove(difX,paddingEnd)
            canChangeMargin = canChangeMargin(difX,paddingEnd,drawIndex,showNums,dataSize,viewContainer.marginRightScale)
            // Step 0 is always sent before step 1 when both apply.
            if(canMove)callback?.nextStep(0,"")
            if(canChangeMargin)callback?.nextStep(1,"")
        }catch (e: Exception) {
            LogUtils.DEBUG.e("CandleLine","K线同步移动AB盘异常>>$e")
            // Any failure still reports step 0, so the AB chart keeps moving.
            callback?.nextStep(0,"")
        }
    }

    /**
     * K线向左或右滑动，paddingEnd在范围内时，AB图向左或右滑动
     */
    private fun canMove(difX:Float,paddingEnd:Int):Boolean{
        // Example: with minPaddingEnd 10, paddingEnd 8 and difX -5, the result is true.
        return (difX<0 && paddingEnd <=minPaddingEnd) || (difX>0 && paddingEnd<= maxPaddingEnd)
    }

    /**
     * K线向左滑动且paddingEnd大于最小值，或向右滑动到最右端时，修改margin
     */
    private fun canChangeMargin(difX:Float,paddingEnd:Int,drawIndex: Int,showNums:Int,dataSize:Int,marginRightScale:Int):Boolean{
        // Example: with dataSize 100, showNums 40 and marginRightScale 5, the right-drag case
        // matches only at drawIndex 65.
        return (difX<0 && paddingEnd>minPaddingEnd) ||
                (difX>0 && drawIndex == dataSize - showNums + marginRightScale)
    }
}
