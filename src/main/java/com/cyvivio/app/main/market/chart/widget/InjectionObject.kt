/*
 * Holds an optional K-line handicap listener, a method-name callback and a right margin scale,
 * which defaults to 10.
 */
package com.cyvivio.app.main.market.chart.widget

import com.cyvivio.app.main.market.chart.widget.index.MethodNameCallback
import com.cyvivio.app.main.market.chart.widget.index.OnKlineAbHandicapChangeListener

class InjectionObject {
    var onKlineAbHandicapChangeListener: OnKlineAbHandicapChangeListener? = null
    /**
     * 世基选股池，显示的方法名
     */
    var methodNameCallback: MethodNameCallback? = null

    var marginRightScale: Int = 10
}
