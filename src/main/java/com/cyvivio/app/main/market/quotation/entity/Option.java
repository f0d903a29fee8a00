package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class Option extends Symbol{
//  <instrumentcode>0</instrumentcode>
//  <currencycode>HKD</currencycode>
//  <netoi>calc manully</netoi>
//  <grossoi>calc manully</grossoi>
//  <bestbuyprice>calc manully</bestbuyprice>
//  <bestsellprice>calc manully</bestsellprice>
//	<curvolume>0</curvolume>
//	<firstclose>166165000</firstclose>
//	<firstopen>166000000</firstopen>
//	<ismustoffsetonly>0</ismustoffsetonly>
//	<isvip>0</isvip>
//	<lastclose>165900000</lastclose>
//	<lastopen>0</lastopen>
//	<leverratio>0</leverratio>
//	<longmargin>0</longmargin>
//	<longrate>0</longrate>
//	<market>1</market>
//	<max>0</max>
//	<min>0</min>
//	<now>166165000</now>
//	<asset_core_id>0</asset_core_id>
//	<beta>0</beta>
//	<circulationshares>0</circulationshares>
//	<dec>3</dec>
//	<dividendrate>0</dividendrate>
//	<dividendratio>0</dividendratio>
//	<marketvalue>0</marketvalue>
//	<sharpratio>0</sharpratio>
//	<shorRate>0</shorRate>
//	<shortmargin>0</shortmargin>
//	<unit>100</unit>
//	<volatility>0</volatility>
//	<firstclosesize>10</firstclosesize>   买盘挂单量
//	<firsttop>10</firsttop>              卖盘挂单量
//	<avg>0</avg>
//	<bigsell>0</bigsell>
//	<bigvolume>0</bigvolume>
//	<businesstype>0</businesstype>
//	<changerate>0</changerate>
//	<deep>0</deep>
//	<float_asset>0</float_asset>
//	<lastclosesort>123</lastclosesort>
//	<revenue>0</revenue>
//	<revenue_ishistory>0</revenue_ishistory>
//	<revenue_togrow>0</revenue_togrow>

    @SerializedName("instrumentcode")
    public int instrumentCode;
    @SerializedName("currencycode")
    public String currencyCode;
    /**
     * NaN marks a value not supplied, since these fields are calculated on the client rather than
     * received.
     */
    @SerializedName("netoi")
    public double netoi = Double.NaN;
    @SerializedName("grossoi")
    public double grossoi = Double.NaN;
    @SerializedName("bestbuyprice")
    public double bestBuyPrice = Double.NaN;
    @SerializedName("bestsellprice")
    public double bestSellPrice = Double.NaN;

    /**
     * dec is the number of decimal places used for prices; the sample shows 3, and prices such as
     * now look scaled to match.
     */
    @Override
    public int getDec() {
        return dec;
    }
}
