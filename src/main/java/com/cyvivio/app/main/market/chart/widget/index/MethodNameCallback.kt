/*
 * Gives ValueCallback a String-typed abstract base for callers to subclass.
 */
package com.cyvivio.app.main.market.chart.widget.index

import com.cyvivio.common.listener.ValueCallback

abstract class MethodNameCallback : ValueCallback<String>()
