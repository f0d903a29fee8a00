/*
 * Draws a thin 2f unfilled line that skips zero points, places each point at one slot width per
 * index, and clamps points to the plot's bottom edge.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.PointF
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine

class KlineBrokenLine : BrokenLine() {
    init {
        setSkipZeroPoint(true)
        setCalculateDataExtremum(false)
        setLineStrokeWidth(2f)
        setFill(false)
    }
    override fun getCoordinatePoint(dataIndex: Int, i: Int): PointF {
        val coordinatePoint = super.getCoordinatePoint(dataIndex, i)
        if(dataList.size-1>=dataIndex)
            coordinatePoint!!.x = (paddingStart + i * pointWidth).toFloat()
        // Screen y grows downward, so a y past the height plus the top padding is below the plot
        // and gets pinned there.
        if(coordinatePoint!!.y >getRealCoordinateHeight()+paddingTop){
            coordinatePoint.y=getRealCoordinateHeight()+paddingTop
        }
        return coordinatePoint
    }
}
