package com.cyvivio.common.remote

import com.cyvivio.app.main.user.model.Result
import com.cyvivio.common.remote.entity.OrderAddResult
import com.cyvivio.common.remote.entity.Product
import com.cyvivio.common.remote.entity.ProductShelf
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Each call returns a Result whose data is replaced with an empty default when the request fails,
 * so callers always get a non-null value to read.
 */
class UserAuthService {
    companion object {
        /**
         * Held in the companion object, so every instance of this service sends the same session
         * code with each request.
         */
        private var sessionCode = ""
    }

    private val apiService: UserAuthApi = getService(UserAuthApi::class.java, URL_LOGIN_BASE)

    /**
     * 旧的支付密码校验
     */
    @Throws(JSONException::class)
    suspend fun oldPwdCheck(oldPwd: String): Result<String> {
        val dataJson = JSONObject()
        dataJson.put("oldPwd", oldPwd)

        val response = handleRequest {
            apiService.checkOldPwd(
                sessionCode,
                toRequestBody(dataJson.toString())
            )
        } as Result<String>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = ""
            }
        }
    }

    /**
     * 设置新的支付密码
     */
    @Throws(JSONException::class)
    suspend fun setPayPwdCheck(newPwd: String): Result<String> {
        val dataJson = JSONObject()
        dataJson.put("newPwd", newPwd)

        val response = handleRequest {
            apiService.setPayPwd(
                sessionCode,
                toRequestBody(dataJson.toString())
            )
        } as Result<String>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = ""
            }
        }
    }

    /**
     * 根据id获取商品详情
     */
    suspend fun getProductDetail(id: Int): Result<Product> {
        val response = handleRequest {
            apiService.productDetail(
                sessionCode,
                id
            )
        } as Result<Product>
        return response.also {
            if (!it.isSuccess()) {
                // 服务错误
                it.data = Product()
            }
        }
    }

    /**
     * 根据产品id找其中可售的项
     */
    suspend fun getProductShelves(id: Int): Result<List<ProductShelf>> {
        val response = handleRequest {
            apiService.selectByProductId(
                sessionCode,
                id
            )
        } as Result<List<ProductShelf>>
        return response.also {
            // A failed lookup yields an empty list, so callers can iterate without a null check.
            if (!it.isSuccess()) {
                // 服务错误
                it.data = ArrayList()
            }
        }
    }

    /**
     * 产品下单
     */
    @Throws(JSONException::class)
    suspend fun productOrderAdd(productShelvesId: Int, pwd: String): Result<OrderAddResult> {
        val dataJson = JSONObject()
        // These key names form the request body, so they must match the fields the server expects.
        dataJson.put("productShelvesId", productShelvesId)
        dataJson.put("pwd", pwd)

        val response = handleRequest {
            apiService.productOrderAdd(
                sessionCode,
                toRequestBody(dataJson.toString())
            )
        } as Result<OrderAddResult>
        return response.also {
            // A failed order leaves a blank result object, so check isSuccess before trusting its
            // fields.
            if (!it.isSuccess()) {
                // 服务错误
                it.data = OrderAddResult()
            }
        }
    }


}
