/*
 * Fetches two kinds of stock list through ConfigPresenter for a given version and passes every
 * outcome to the contract. Success, empty and error outcomes all reach the same contract method
 * for their kind, and the empty and error cases send an empty list, so the view tells them apart
 * only by code.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj
import com.cyvivio.app.main.user.presenter.ConfigPresenter
import com.velvono.common.UpdatableAdapter

class DataSpeckingDetailsPresenter(val contract: DataSpeckingDetailsContract) {

  fun requestStockList(versionId: Int) {

    // A new ConfigPresenter is created for each request, and the context is read from the contract
    // at call time.
    ConfigPresenter().requestChooseStockStockList(contract.getContext(), versionId, object :
      UpdatableAdapter<DataSpeakingStockBean>() {
      override fun onUpdateDataList(list: List<DataSpeakingStockBean>?, code: Int, msg: String?) {
        contract.onUpdateStockList(list!!, code, msg)
      }

      override fun onUpdateEmptyList(msg: String?) {
        // An empty result is sent as an empty list with the fixed code 2018, while an error keeps
        // the code it was given.
        contract.onUpdateStockList(emptyList(), 2018, msg)
      }

      override fun onUpdateError(code: Int, msg: String?) {
        contract.onUpdateStockList(emptyList(), code, msg)
      }
    })
  }

  fun requestStockObject(versionId: Int) {

    ConfigPresenter().requestChooseStockObject(contract.getContext(), versionId, object :
      UpdatableAdapter<DataSpeakingStockBeanObj>() {
      override fun onUpdateDataList(list: List<DataSpeakingStockBeanObj>?, code: Int, msg: String?) {
        contract.onUpdateStockObjList(list!!, code, msg)
      }

      override fun onUpdateEmptyList(msg: String?) {
        contract.onUpdateStockObjList(emptyList(), 2018, msg)
      }

      override fun onUpdateError(code: Int, msg: String?) {
        contract.onUpdateStockObjList(emptyList(), code, msg)
      }
    })
  }
}
