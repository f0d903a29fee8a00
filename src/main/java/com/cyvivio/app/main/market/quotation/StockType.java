/*
 * Collects the identifiers used to address quotes: market strings, numeric market and board ids,
 * time-sharing type codes kept equal to the server's, and ready-made SimpleStock and BaseStock
 * instances for common indices, exchange rates and futures. Every member is a constant, so the
 * preset instances are built once when the interface is initialized and are then shared by all
 * readers. Numeric groups reuse small numbers, so a value has meaning only inside its own group.
 */
package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.entity.BaseStock;

public interface StockType {
	String HK = "HK";
	String CAS = "CAS";
	String SH = "SH";//上证
	String SZ = "SZ";
	String US = "US";
	String HSI = "HSI";
	
	/**
	 * These four codes reappear as literals in HK_HKSH_STOCK, HK_HKSZ_STOCK, HS_SHHK_STOCK and
	 * HS_SZHK_STOCK below. Editing them here does not change those presets.
	 */
	String sgt = "SZHK05"; //深港通(北向)
	String ggt_h = "SHHK04"; //沪港通(沪股通)
	
	String hgt = "SHHK05"; //沪港通(北向)
	String ggt_s = "SZHK04"; //深港通(深股通)
	
	public static final int	INDUSTRY_BLOCK				= 76;	//行业板块
	public static final int	BLOCK_COMPONENT				= 77;	//板块成分股
	//大陆板块类型定义
	// 上证系
	public static final int HS_SH_INDEX = 0; // 上证系指数
	public static final int HS_SH_A_STOCK = 1; // 上证A股
	public static final int HS_SH_KCB = 7; // 上证科创板
	public static final int HS_SH_FUND = 3; // 上证ETF
	// 深证系
	public static final int HS_SZ_INDEX = 1000; // 深证系指数
	public static final int HS_SZ_A_STOCK = 1001; // 深证A股
	public static final int HS_SZ_SUB_STOCK = 1004; // 深证B股
	public static final int HS_SZ_GEM = 1008; // 创业板
	public static final int HS_SZ_FUND = 1003; // 深证ETF
	
	
	//美国
	public static final int US_STOCK = 40000;	//美港股
	public static final int US_INDEX = 30000; // 美国指数类型
    public static final int US_EN_INDEX = 30001; // 美国典型指数
    public static final int US_ASIA_INDEX = 30002; // 美国亚市指数
    public static final int US_CURRENCY_INDEX = 30003; // 美元货币指数
    public static final int US_FOREX = 32000; // 港元
    
    //港股
    public static final int HK_INDEX = 2005; // 港股指数
    public static final int HK_MAIN_BLOCK = 2002; // 港股主板
    

    
	// 分时类型(与服务器一致)
	public static final int enSTFuturesCn 				= 0; // , //商品期貨
	public static final int enSTStockCn 				= 1; // , //股票
	public static final int enSTMony 					= 2; // , //貨幣
	public static final int enSTExp 					= 3; // , //證券
	public static final int enSTStockHk 				= 4; // , //港股
	public static final int enSTFuturesForeign 			= 5; // , //外盘期货
	public static final int enSTWarrantCn 				= 6; // , //大陆权证
	public static final int enSTWarrantHk 				= 7; // , //港股权证
	public static final int enStRelaMonth 				= 8; // , //相关月份
	public static final int enStSpot 					= 9; // , //现货
	public static final int enSTExpForeign 				= 10; // , // 指数
	public static final int enSTGoldSpot 				= 11; // , // 黄金期货
	public static final int enSTFuturesHK 				= 12; // , // 港股期货
	public static final int enSTCnFuOptins 				= 20; // , //股票期權

	/** 行业板块（概念板块） */
	public static final int ST_BLOCK = 12;
	/** 黄金等PB市场个股 */
	public static final int ST_SYMBOL = 13;
	/** 大陆个股个股期权 */
	public static final int ST_CN_OPTION = 14;
	/** 大陆个股认股权证 */
	public static final int ST_CN_WARRANT = 15;
	/** 黄金现货（贵金属） */
	public static final int ST_GOLD_SYMBOL = 16;
	/** 港股指数 Index */
	public static final int ST_HK_INDEX = 0;
	/** 港股正股 Stock */
	public static final int ST_HK_STOCK = 1;
	/** 港股权证 Warrant */
	public static final int ST_HK_WARRANT = 2;
	/** 港股期权 Option */
	public static final int ST_OPTION = 3;
	/** 指数期货 Index futures */
	public static final int ST_HK_INDEX_FUTURES = 19;
	/** 正股期货 stock futures */
	public static final int ST_FUTURES = 9;
	/** 基金   ETF fund    */
	public static final int ST_FUND = 10;
	/**外汇**/
	public static final int ST_FOREX = 11;
	/** 大陆（沪深）指数系 */
	public static final int ST_HS_INDEX = 5;
	/** 大陆（沪深）A股 */
	public static final int ST_HS_STOCK = 6;
	/** 美股指数 */
	public static final int ST_US_INDEX = 7;
	/** 美股 */
	public static final int ST_US_STOCK = 8;


	//板块子类型定义
	public static final int HK_MAIN_BLOCK_BLOCK = 1999; // 仅美港股用得上
	/**
	 * Most subtype ids lie between 1999 and 2040, next to HK_MAIN_BLOCK and HK_INDEX. Larger
	 * ranges (8000s, 20000, 33000, 57000) hold the cross-listing, rate and hot-industry groups.
	 * HK_FUND (2032) and HK_FUND_ETF (2000) are separate ids.
	 */
	public static final int HK_GEM_BLOCK = 2040; // 港股创业板股票组
	public static final int HK_AH=20000; //AH
	public static final int HK_ADR = 8000; //ADR
	public static final int HK_HOT_INDUSTRY = 57000; //热门行业
    //汇率
    public static final int HK_FOREX = 33000; // 港币
    public static final int HK_OPTION = 2007; //港股期权
	public static final int HK_FUND_ETF = 2000; //港股基金ETF
	public static final int HK_FE = 2018;
	
    public static final int HS_SHHK = 2016; //沪港通
	public static final int HS_SZHK = 2021; //深港通
	public static final int HK_BULL_BEAR = 2004; //牛熊证
    public static final int HK_WARRANT = 2003; //权证
    public static final int HK_HKSH = 8300; //沪股通（买不了沪股）
    public static final int HK_HKSZ = 8600; //深股通（买不了深股）
    public static final int HK_GEM = 2031; //创业板
    public static final int HK_FUND = 2032; //基金
    /**
     * These are second ids for the two connect boards, besides HS_SHHK (2016) and HS_SZHK (2021).
     * A check against one id will not match the other.
     */
    public static final int HS_SHHK2 = 8400; //沪港通
	public static final int HS_SZHK2 = 8500; //深港通
	public static final int HK_HSI_BLOCK = 7700; //恒生指数
	public static final int HK_HSCEI_BLOCK = 7702; //国企指数
	public static final int HK_HSCCI_BLOCK = 7701; //红筹指数

	//热点板块
	public static final int HS_HOT_INDUSTRY = 57021; //行业
	public static final int HS_HOT_CONCEPT = 57022; //概念
	public static final int HS_HOT_AREA = 57023; //地域


	//港股期货
    public static final int HK_COMMODITY_FUTURES = 2008;// 港股商品期货
    public static final int HK_CURRENCY_FUTURES = 2009;// 港股货币期货
    public static final int HK_STOCK_FUTURES = 2010;// 港股股票期货
    public static final int HK_STOCK_INDEX_FUTURES = 2006;// 港股股票指数期货
	public static final int HK_INDEX_STOCK_FUTURES= 2015;// 港股指数期货

	//大陆期货交易所
	public static final int CN_SH_FUTURES = 3000;//上海期货
	public static final int CN_DL_FUTURES = 3001;//大连期货
	public static final int CN_ZZ_FUTURES = 3002;//郑州期货
	public static final int CN_ZJ_FUTURES = 3003;//中金期货

	/**
	 * Each preset pairs a market id with a code. The market decides whether the same digits refer
	 * to a Shanghai or a Shenzhen index.
	 */
	public static final SimpleStock HS_SHSZI			= new SimpleStock(HS_SH_INDEX, "000001");// 上证综指
	public static final SimpleStock HS_SZSZI			= new SimpleStock(HS_SZ_INDEX, "399001");// 深证成指
	public static final SimpleStock HS_SZGEM			= new SimpleStock(HS_SZ_INDEX, "399006");// 创业板指
	public static final SimpleStock HS_SZZXB			= new SimpleStock(HS_SZ_INDEX, "395003");// 中小板指
	/**
	 * The index marked 沪深 300 appears twice: here under the Shenzhen index market as 399300, and
	 * below under the Shanghai index market as 000300.
	 */
	public static final SimpleStock HS_SZHS300			= new SimpleStock(HS_SZ_INDEX, "399300");// 沪深 300
	public static final SimpleStock HS_HSZ50			= new SimpleStock(HS_SH_INDEX, "000016");// 上证 50
	public static final SimpleStock HS_KCB50			= new SimpleStock(HS_SH_INDEX, "000688");//科创板50
	public static final SimpleStock HS_INDEX_STOCKS_HS300	= new SimpleStock(HS_SH_INDEX, "000300"); //沪深 300指数股

	public static final SimpleStock HK_HSI				= new SimpleStock(HK_INDEX, "HSI");// 恒生指数
	public static final SimpleStock HK_HSCEI			= new SimpleStock(HK_INDEX, "HSCEI");// 国企指数
	public static final SimpleStock HK_GEMI				= new SimpleStock(HK_INDEX, "GEM");// 创业板指数
	public static final SimpleStock HK_HSTECH			= new SimpleStock(HK_INDEX, "HSTECH");// 恒生科技

	public static final SimpleStock HK_EXCHANGE			= new SimpleStock(HK_MAIN_BLOCK,"00388"); //香港交易所

	/**
	 * This preset reuses the code "HSI" from HK_HSI under another market id, so the two refer to
	 * different quotes.
	 */
	public static final SimpleStock HK_HSI_OPTIONS		= new SimpleStock(HK_STOCK_INDEX_FUTURES,"HSI"); //恒指期权


	public static final SimpleStock HK_00001= new SimpleStock(HK_MAIN_BLOCK,"00001");// 长和
	/**
	 * This has the same market and code as HK_00001 but also carries names. Its last argument is
	 * -1, where the futures BaseStock presets pass enSTFuturesHK.
	 */
	public static final BaseStock HK_BS_00001= new BaseStock(HK_MAIN_BLOCK,"00001","长和","長和","長和",-1);// 长和

	public static final SimpleStock US_INDI             = new SimpleStock(US_INDEX,"INDI");	//纳斯达克
	public static final SimpleStock US_SPI              = new SimpleStock(US_INDEX,"SPI");	//标普
	public static final SimpleStock US_VIXI				= new SimpleStock(US_INDEX,"VIXI");	//VIX恐慌指数

	//汇率
	public static final SimpleStock HK_CNYHKD = new SimpleStock(HK_FOREX,"CNYHKD"); //人民币 到 港币 的汇率
    /**
     * Unlike HK_CNYHKD, this preset's code names only one currency, "HKD".
     */
    public static final SimpleStock US_USDHKD = new SimpleStock(US_FOREX,"HKD"); //美元港元 的汇率

	//沪港通标的
	public static final SimpleStock HK_HKSH_STOCK 				= new SimpleStock(2017,"SHHK04",3);
	public static final SimpleStock HK_HKSZ_STOCK				= new SimpleStock(2017,"SZHK04",3);

	//沪港通标的
	public static final SimpleStock HS_SHHK_STOCK 				= new SimpleStock(2017,"SHHK05",1);
	public static final SimpleStock HS_SZHK_STOCK				= new SimpleStock(2017,"SZHK05",1);

	// 离岸指数
	public static final BaseStock   HK_HSI_INDEX				= new BaseStock(HK_INDEX_STOCK_FUTURES, "THSIC0", "恒指当月 全日", "恒指當月 全日","THSIC0", enSTFuturesHK);
	public static final BaseStock   HK_SMALL_HSI_INDEX			= new BaseStock(HK_INDEX_STOCK_FUTURES, "TMHIC0", "小恒指当月 全日", "小恒指當月 全日","TMHIC0", enSTFuturesHK);
	public static final BaseStock   HK_SOE_INDEX				= new BaseStock(HK_INDEX_STOCK_FUTURES, "THHIC0", "国企当月 全日", "國企當月 全日","THHIC0", enSTFuturesHK);
	public static final BaseStock   HK_SMALL_SOE_INDEX			= new BaseStock(HK_INDEX_STOCK_FUTURES, "TMCHC0", "小国指当月 全日", "小國指當月 全日","TMCHC0", enSTFuturesHK);


}
