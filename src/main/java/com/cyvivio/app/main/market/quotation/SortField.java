/*
 * Defines the integer ids of sortable quotation columns and the direction codes used with them. A
 * caller picks one column id and one direction, in either numeric or letter form. There is no
 * logic here, only values.
 */
package com.cyvivio.app.main.market.quotation;

public interface SortField {

	//排序字段
	int		FIELD_RISE_PCT	        = 1;
	int		FIELD_RISE_VALUE	    = 2;
	int		FIELD_PRICE_NEW		    = 3;
	int		FIELD_PRICE_AVG		    = 4;
	int		FIELD_CUR_SETTLE	    = 5;
	int		FIELD_CUR_VOLUME	    = 6;
	int		FIELD_PRICE_BUY		    = 7;
	int		FIELD_PRICE_SELL	    = 8;
	int		FIELD_VOLUME_TOTAL	    = 9;
	int		FIELD_PRICE_OPEN	    = 10;
	int		FIELD_PRICE_PREV_CLOSE	= 11;
	int		FIELD_PRICE_HIGH	    = 12;
	int		FIELD_PRICE_LOW		    = 13;
	int		FIELD_AMOUNT_TOTAL		= 14;
	int		FIELD_AMPLITUDE	        = 15;
	int		FIELD_VOLUME_RATIO		= 16;
	int		FIELD_BID_RATIO		    = 17;// 买卖差值 委比
	int		FIELD_BID_DIFFERENCE	= 18;// 委差
	int		FIELD_IN	            = 19;
	int		FIELD_OUT	            = 20;
	int		FIELD_IN_OUT_RATIO	    = 21;
    int		FIELD_PRICE_PREV_SETTLE = 22;// 昨结
    int		FIELD_CE_HOLD	        = 23;// 历史持仓
    int		FIELD_CURRENT_HOLD	    = 24;
    int		FIELD_DYNAMIC_PE	    = 25;
    int		FIELD_TRADE_RATE	    = 26;
    int		FIELD_FUND_FLOW	        = 27;
    int		FIELD_RISE_SPEED	    = 28;
    int		FIELD_STOCK_NAME	    = 29;
    int		FIELD_END_DATE	        = 30;
    int		FIELD_STRIKE_PRICE	    = 31;//行使价
    int		FIELD_PER_ORG_PCT	    = 32;// 单位
    int		FIELD_PER_ORG_VOLUME	= 33;// 合约单位
    int		FIELD_PREMIUM	        = 34;// 溢价
    int		FIELD_PRICE_IN_OUT	    = 35;//   内外价
    int		FIELD_STRETCH_AMPLITUDE = 36;// 引伸波幅
    int		FIELD_VALID_LEVERAGE	= 37;// 有效杠杆
    int		FIELD_RECYCLE_PRICE	    = 38;// 回收价
    int		FIELD_D_RECYCLE_PRICE	= 39;// 剩余回收价
    int		FIELD_LEVERAGE_RATIO	= 40;// 杠杆比率
    int		FIELD_SPLIT_OFF	        = 41;// 分派
    int		FIELD_HEDGING_VALUE	    = 42;// 对冲值
    /**
     * This id is distinct from FIELD_RISE_VALUE (2), although both name the rise value. A check
     * against one of them will not match the other.
     */
    int		FIELD_RISE_VALUE2	    = 43;//涨跌值
    int		FIELD_DEAL_VOLUME	    = 44;//成交量
    int		FIELD_DEAL_AMOUNT	    = 45;
    int		FIELD_MARKET_VALUE	    = 46;
    int		FIELD_UP_VOLUME	        = 47;
    int		FIELD_DOWN_VOLUME	    = 48;
    int		FIELD_52WEEK_HIGH	    = 49;
    int		FIELD_52WEEK_LOW	    = 50;
    int		FIELD_HOLD_VOLUME	    = 51;
    int		FIELD_HOLD_RATE	        = 52;
    int		FIELD_HOLD_AMOUNT	    = 53;
    int		FIELD_STOCK_CODE        = 54;//市场id+股票代码
    int		FIELD_DHD	= 55;

//大户数据
    int		FIELD_ERSEStockPerTrade = 130;//每笔股数
    int		FIELD_ERSEAmountPerTrade = 129;
    int		FIELD_ERSETradeCounts	= 128;//成交笔数
    int		FIELD_ERSEBigBuyChange	= 127;//大买－大卖
    int		FIELD_ERSEBigChange	= 126;

    int		FIELD_ERSEExBigChange = 125;

    int		FIELD_ERSETotalSellAmount = 124;//总卖单额
    int		FIELD_ERSETotalBuyAmount = 123;//总买单额

    int		FIELD_ERSESmallNetAmount = 122;//小单净额
    int		FIELD_ERSEMidNetAmount = 121;//中单净额
    int		FIELD_ERSEBigNetAmount = 120;//大单净额
    int		FIELD_ERSEExBigNetAmount = 119;

    int		FIELD_ERSESmallSellAmount = 118;
    int		FIELD_ERSESmallBuyAmount = 117;
    int		FIELD_ERSEMidSellAmount	= 116;
    int		FIELD_ERSEMidBuyAmount	= 115;
    int		FIELD_ERSEBigSellAmount	= 114;
    int		FIELD_ERSEBigBuyAmount = 113;
    int		FIELD_ERSEExBigSellAmount	= 112;
    int		FIELD_ERSEExBigBuyAmount	= 111;

    int		FIELD_ERSEMnSSellVol	= 110;
    int		FIELD_ERSEMnSBuyVol = 109;
    int		FIELD_ERSESmallSellVol = 108;
    int		FIELD_ERSESmallBuyVol = 107;
    int		FIELD_ERSEMidSellVol= 106;
    int		FIELD_ERSEMidBuyVol	= 105;
    int		FIELD_ERSEBigSellVol	= 104;
    int		FIELD_ERSEBigBuyVol	= 103;
    int		FIELD_ERSEExBigSellVol= 102;
    int		FIELD_ERSEExBigBuyVol = 101;

    /**
     * 134 is declared ahead of 131 to 133, so the highest value in a line of declarations is not
     * always the last.
     */
    int		FIELD_ERSEExBigNetBuyVol = 134;
    int		FIELD_ERSEShort	= 132; //空方
    int		FIELD_ERSEMid	= 133;//中立
    int		FIELD_ERSEBuyRate = 131;//多方

    int		FIELD_ERSEExBigNetAmountProportion	= 135;
    int		FIELD_ERSEExBigNetTotalAmount	= 136;

    int		FIELD_ERSEExBigNetTotalAmountProportion	= 137;

    int		FIELD_ERSEBigNetAmountProportion = 138;
    int		FIELD_ERSEBigNetTotalAmount = 139;

    int		FIELD_ERSEBigNetTotalAmountProportion = 140;

    int		FIELD_ERSEMidNetAmountProportion = 141;
    int		FIELD_ERSEMidNetTotalAmount	= 142;

    int		FIELD_ERSEMidNetTotalAmountProportion = 143;

    int		FIELD_ERSESmallNetAmountProportion = 144;
    int		FIELD_ERSESmallNetTotalAmount	= 145;

    int		FIELD_ERSESmallNetTotalAmountProportion = 146;

    int		FIELD_ERSEMainMasukuraProportion = 147;//主力买卖比例
    int		FIELD_ERSEChange = 148;//涨跌幅度
    int    FIELD_ERSEBuyVol = 149;//买方额度
    int		FIELD_ERSESellVol = 150;//卖方额度
    int		FIELD_ERSESellRate = 151;//空方占比
    int		FIELD_ERSEMoneyIn	= 152;//流入
    int		FIELD_ERSEMoneyOut = 153;//流出
    // 排序方式   0升序  1降序  2不排序
    int		ASC	= 0;
    int		DESC	= 1;
    int NONE = 2;
    String SORT_NONE = "N";
    String SORT_UP = "A";
    String SORT_DOWN = "D";

}
