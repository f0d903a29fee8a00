/*
 * Fetches a ranking of symbols through QuotationPresenter and posts it to rank10List for the UI.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.velvono.common.IUpdatable

class HSRankViewModel : ViewModel() {
    val rank10List = MutableLiveData<List<Symbol>>()

    private val quotePresenter = QuotationPresenter()

    /**
     * Ranks both SimpleStock entries together by the given field, with desc defaulting to 1. A
     * null list posts nothing, while errors and empty replies post an empty list so observers can
     * clear the view.
     */
    fun requestRankTop10(field: Int, desc: Int = 1) {
        val list = mutableListOf(
            SimpleStock(2016, "", 1),
            SimpleStock(2021, "", 1)
        )
        quotePresenter.requestSymbolRankingList(
            list,
            field,
            0,
            10,
            desc,
            1,
            object : IUpdatable<Symbol> {
                override fun onUpdateDataList(dataList: List<Symbol>?, reqId: Int, subReqId: String?) {
                    dataList?.let {
                        rank10List.postValue(it)
                    }
                }

                override fun onUpdateError(errCode: Int, errMsg: String?) {
                    rank10List.postValue(ArrayList())
                }

                override fun onUpdateEmptyList(reqId: String?) {
                    rank10List.postValue(ArrayList())
                }
            })
    }
}
