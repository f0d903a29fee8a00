/*
 * Holds one chosen stock with its market, code, name, latest and chosen prices and its stock-pool
 * details, and lets it pass between Android components as a Parcelable and act as an IStock.
 * writeToParcel writes the eight fields in constructor order, and the Parcel constructor reads
 * them back in that same order, so the two lists must change together. The key comes from
 * Stocks.getKey over market and code.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

import com.cyvivio.app.main.market.quotation.Stocks
import com.velvono.common.IStock

/**
 * 投顾团队数据Bean
 */
data class InvestData(var stockMarket: Int = 0,//股票市场
                      var stockCode: String = "",//股票代码
                      var stockName: String = "",//股票名称
                      var newPrice: Float = 0f,//最新价格
                      var choosePrice: Float = 0f,//选择价
                      var chooseTime: String = "",//选择时间
                      var indexPoolName: String = "",//选股指数池
                      var indexPoolId: Int = 0//股票池ID
) : IStock, Parcelable {
    /**
     * Reads the fields in exact write order, and any string read back as null becomes empty, so
     * the rebuilt object never holds null text.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt()
    ) {
    }

    override fun getIStockMarket(): Int {
        return stockMarket
    }

    override fun getKey(): String {
        return Stocks.getKey(stockMarket, stockCode)
    }

    override fun getIStockCode(): String {
        return stockCode
    }

    /**
     * With a null dest nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(stockMarket)
        dest?.writeString(stockCode)
        dest?.writeString(stockName)
        dest?.writeFloat(newPrice)
        dest?.writeFloat(choosePrice)
        dest?.writeString(chooseTime)
        dest?.writeString(indexPoolName)
        dest?.writeInt(indexPoolId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this static CREATOR field to rebuild instances, and newArray returns arrays of
     * null slots.
     */
    companion object CREATOR : Parcelable.Creator<InvestData> {
        override fun createFromParcel(parcel: Parcel): InvestData {
            return InvestData(parcel)
        }

        override fun newArray(size: Int): Array<InvestData?> {
            return arrayOfNulls(size)
        }
    }

}
