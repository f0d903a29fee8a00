/*
 * Groups two Gson-parsed product lists, read from the privateProductList and publicProductList
 * keys, both empty by default.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

data class ProductData(
        @SerializedName("privateProductList")
        var privateProductListList: List<Product> = mutableListOf(),
        @SerializedName("publicProductList")
        var publicProductList: List<Product> = mutableListOf()
)
