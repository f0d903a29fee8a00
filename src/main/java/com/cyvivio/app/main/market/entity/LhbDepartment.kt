/*
 * Holds one ranked branch entry that Gson fills from JSON keys such as BranchNo, Buy and Sell.
 * Every parameter has a default, so a no-argument constructor exists, and keys missing from the
 * JSON keep these defaults.
 */
package com.cyvivio.app.main.market.entity

import com.google.gson.annotations.SerializedName

/**
 * net has no SerializedName and is mutable, so it can be set after parsing.
 */
data class LhbDepartment (
        @SerializedName("RankType")
        val rankType: Int = 0,
        @SerializedName("Rank")
        val rank: Int = 0,
        @SerializedName("BranchNo")
        val branchNo:String="",//营业部ID
        @SerializedName("BranchName")
        val branchName:String="",//营业部名称
        @SerializedName("BranchName_T")
        val branchNameT:String="",//营业部繁体名称
        @SerializedName("Buy")
        val buy:Double=0.0,//买入
        @SerializedName("Sell")
        val sell:Double=0.0,//卖出
        @SerializedName("HotMoneyID")
        val hotMoneyID:String="",//营业部游资ID
        var net:Double=0.0//净额
)
