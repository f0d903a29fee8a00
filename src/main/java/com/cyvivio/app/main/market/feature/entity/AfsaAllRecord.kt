package com.cyvivio.app.main.market.feature.entity

/**
 * 交易数据多股票详情
 */
data class AfsaAllRecord(val averageIncrease: Double = Double.NaN,
                         val flag:Int,//类型
                         val list:List<AfsaRecord>)
