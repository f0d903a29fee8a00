/*
 * Declares what a view gives its presenter: a Context for requests, and two sinks that receive
 * stock lists with a result code and message.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj

interface DataSpeckingDetailsContract {
  fun getContext(): Context
  fun onUpdateStockList(list: List<DataSpeakingStockBean>, code: Int, message: String?)
  fun onUpdateStockObjList(list: List<DataSpeakingStockBeanObj>, code: Int, message: String?)
}
