/*
 * Loads a teacher's products, a product's detail and shelves, order placement and the user's coin
 * balance through one UserAuthService, and publishes each result on its own LiveData. Each request
 * launches a coroutine in viewModelScope, so running requests are cancelled when the ViewModel is
 * cleared. A response code of 0 posts the payload; other codes post null, an empty list or an
 * error OrderAddResult, depending on the call. Exceptions are printed, and four of the five
 * handlers re-post the current value so observers are notified again without losing data.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.main.user.bean.LeCoinBean
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.OrderAddResult
import com.cyvivio.common.remote.entity.Product
import com.cyvivio.common.remote.entity.ProductData
import com.cyvivio.common.remote.entity.ProductShelf
import com.cyvivio.util.ServerManager
import kotlinx.coroutines.launch

class BvpProductViewModel : ViewModel() {

    val productData: MutableLiveData<ProductData> = MutableLiveData()
    val productDetail: MutableLiveData<Product> = MutableLiveData()
    val productShelfList: MutableLiveData<List<ProductShelf>> = MutableLiveData()
    val productOrderAddStatus: MutableLiveData<OrderAddResult> = MutableLiveData()
    val leCoinData: MutableLiveData<LeCoinBean> = MutableLiveData()

    /**
     * Built once when the ViewModel is created, so the server path is read only at that moment; a
     * later change of server is not seen by this instance.
     */
    private val api = UserAuthService(UserAuthApi.create(ServerManager.getServerPath()))

    fun requestProductList(teacherId: Int) {

        viewModelScope.launch {
            try {
                val data = api.getProductList(teacherId)
                if (data.code == 0) {
                    productData.postValue(data.data)
                } else {
                    productData.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Re-posting the current value, which is null if nothing has loaded yet, notifies
                // observers again after a failure.
                productData.postValue(productData.value ?: null)
            }
        }

    }

    fun requestProductDetail(id: Int) {
        viewModelScope.launch {
            try {
                val data = api.getProductDetail(id)
                if (data.code == 0) {
                    productDetail.postValue(data.data)
                } else {
                    productDetail.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                productDetail.postValue(productDetail.value ?: null)
            }
        }
    }

    fun requestProductShelves(id: Int) {
        viewModelScope.launch {
            try {
                val data = api.getProductShelves(id)
                if (data.code == 0) {
                    productShelfList.postValue(data.data)
                } else {
                    // Unlike the other lookups, a non-zero code posts an empty list rather than
                    // null, so observers get a list either way.
                    productShelfList.postValue(ArrayList())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Keeps the last loaded shelves, or falls back to an empty list if none have
                // loaded.
                productShelfList.postValue(productShelfList.value ?: ArrayList<ProductShelf>())
            }
        }
    }

    fun requestProductOrderAdd(productShelvesId: Int, pwd: String) {
        viewModelScope.launch {
            try {
                val data = api.productOrderAdd(productShelvesId, pwd)
                if (data.code == 0) {
                    productOrderAddStatus.postValue(data.data)
                } else {
                    // The server's code and message are wrapped in the same type as a success,
                    // with blank strings in the first two fields, so one observer handles both
                    // outcomes.
                    productOrderAddStatus.postValue(OrderAddResult("", "", data.code, data.message!!))
                }
            } catch (e: Exception) {
                // No value is posted here, so observers of productOrderAddStatus get no
                // notification when the request throws.
                e.printStackTrace()
            }
        }
    }

    fun requestGetMyLeCoin() {
        viewModelScope.launch {
            try {
                val data = api.getMyLeCoin()
                if (data.code == 0) {
                    leCoinData.postValue(data.data)
                } else {
                    leCoinData.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // As with the other lookups, the last known balance is kept and re-sent after an
                // exception.
                leCoinData.postValue(leCoinData.value ?: null)
            }
        }
    }

}
