/*
 * Pairs two lists of stock rows, preList and sufList, which are non-null and empty by default.
 */
package com.cyvivio.app.main.market.feature.entity

class DataSpeakingStockBeanObj(
    var preList: MutableList<DataSpeakingStockBean> = arrayListOf(),
    var sufList: MutableList<DataSpeakingStockBean> = arrayListOf()
)
