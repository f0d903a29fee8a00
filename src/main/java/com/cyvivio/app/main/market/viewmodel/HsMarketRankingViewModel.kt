/*
 * Loads a percentage-change ranking for a stock one page at a time through IndexStocksPresenterKt
 * and posts each result to dataList. The last sort flag and stock are remembered, so when the
 * socket reopens, the first page is requested again.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.presenter.IndexStocksPresenterKt
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.velvono.util.LogUtils

class HsMarketRankingViewModel : ViewModel() {
    val dataList = MutableLiveData<List<BaseStock>>()
    var is3Minutes = false
    private val presenter : IndexStocksPresenterKt
    private var mStock : SimpleStock? = null
    private var mDesc = 1
    private val PAGE_SIZE = 20

    init {
        presenter = IndexStocksPresenterKt(true, "HS_RANKING", object :IndexStocksPresenterKt.IIndexStocksCallback {
            override fun onResultCallback(list: List<BaseStock>?) {
                // A null result is posted unchanged.
                dataList.postValue(list)
            }

            override fun onWsOpen() {
                mStock?.let {
                    // Only page 0 is requested, so a later page that was already loaded is not
                    // restored.
                    requestRankingList(page = 0, stock = it)
                }
            }

        })
    }


    override fun onCleared() {
        presenter.onClear()
    }

    /**
     * If stock is null, the previous stock is kept.
     */
    fun requestRankingList(desc : Int = mDesc, page : Int, pageSize : Int = PAGE_SIZE, stock: SimpleStock? = null) {
        LogUtils.DEBUG.e("HS_RANKING", "requestRankingList(page=$page, pageSize=$pageSize, stock=[${stock}])")

        mDesc = desc
        stock?.let {
            mStock = it
        }

        // Pages start at 0, so page 2 with 20 per page starts at index 40.
        val startInd = page * pageSize

        // Nothing is sent until a stock has been given at least once.
        mStock?.let {
            if (is3Minutes) {
                presenter.request3MinutesSymbolPctRanking(desc, startInd, pageSize, it)
            } else {
                presenter.requestSymbolPctRanking(desc, startInd, pageSize, it)
            }
        }
    }
}
