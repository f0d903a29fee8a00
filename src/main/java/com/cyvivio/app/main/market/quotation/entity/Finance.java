/*
 * Carries one quote's financial and market statistics as parsed from JSON: market and code
 * identify it, getKey combines them through Stocks.getKey, and the rest are strings or doubles
 * bound to lowercase JSON keys.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Finance implements Serializable, KeyMark {

    /**
     * The JSON key is market while the field is marketId, so renaming the field keeps working only
     * while this annotation holds the key.
     */
    @SerializedName("market")
    public int marketId;
    @SerializedName("code")
    public String code;

    /**
     * These descriptive strings stay null when their keys are absent, unlike the doubles below.
     */
    @SerializedName("currencycode")
    public String currencyCode;
    @SerializedName("showunit")
    public String showUnit;
    @SerializedName("reportdate")
    public String reportDate;

    @SerializedName("indexname")
    public String indexName;
    /**
     * From here on each double starts as NaN rather than Java's 0.0, so a figure that never
     * arrived can be told from a real zero; Gson builds through the public no-arg constructor, so
     * keys missing from the JSON keep this NaN.
     */
    @SerializedName("indexweight")
    public double indexWeight = Double.NaN;
    @SerializedName("indexsp")
    public double indexSp = Double.NaN;

    /**
     * Gson matches names case-sensitively, so camel-case fields such as marketCap need the
     * lowercase keys given here.
     */
    @SerializedName("marketcap")
    public double marketCap = Double.NaN;
    @SerializedName("allcapital")
    public double allCapital = Double.NaN;
    @SerializedName("circcapital")
    public double circCapital = Double.NaN;

    @SerializedName("allasset")
    public double allAsset = Double.NaN;
    @SerializedName("flowdebt")
    public double flowDebt = Double.NaN;
    @SerializedName("perfund")
    public double perFund = Double.NaN;
    @SerializedName("businessprofit")
    public double businessProfit = Double.NaN;
    @SerializedName("pernodistribute")
    public double pernoDistribute = Double.NaN;
    @SerializedName("perincome")
    public double perIncome = Double.NaN;
    @SerializedName("perpureasset")
    public double perPureAsset = Double.NaN;
    @SerializedName("dorrightrate")
    public double dorRightRate = Double.NaN;
    /**
     * The field chgPerPureAsset differs from its key chperpureasset by more than case, so search
     * by key when tracing the JSON.
     */
    @SerializedName("chperpureasset")
    public double chgPerPureAsset = Double.NaN;
    @SerializedName("incomeseason")
    public double incomeSeason = Double.NaN;

    /**
     * Year and 52-week highs and lows arrive as separate keys; nothing here derives one from the
     * other.
     */
    @SerializedName("yearyield")
    public double yearYield = Double.NaN;
    @SerializedName("yearhigh")
    public double yearHigh = Double.NaN;
    @SerializedName("yearlow")
    public double yearLow = Double.NaN;
    @SerializedName("week52high")
    public double week52High = Double.NaN;
    @SerializedName("week52low")
    public double week52Low = Double.NaN;
    @SerializedName("dividendps")
    public double dividendps = Double.NaN;

    @SerializedName("yearpricechange")
    public double yearPriceChange = Double.NaN;
    @SerializedName("yearmarketchange")
    public double yearMarketChange = Double.NaN;
    @SerializedName("avgvolume")
    public double avgvolume = Double.NaN;
    @SerializedName("avgturnover")
    public double avgTurnover = Double.NaN;
    /**
     * The moving-average fields ma10 to ma250 are stored as received; no computation happens in
     * this class.
     */
    @SerializedName("ma10")
    public double ma10 = Double.NaN;
    @SerializedName("ma20")
    public double ma20 = Double.NaN;
    @SerializedName("ma50")
    public double ma50 = Double.NaN;
    @SerializedName("ma90")
    public double ma90 = Double.NaN;
    @SerializedName("ma250")
    public double ma250 = Double.NaN;

    @SerializedName("rsi10")
    public double rsi10 = Double.NaN;
    @SerializedName("osc10")
    public double osc10 = Double.NaN;

    /**
     * This class does not tie lastPE to the private pe field below; each is set on its own.
     */
    @SerializedName("lastpe")
    public double lastPE = Double.NaN;
    @SerializedName("lastprice2pa")
    public double lastPrice2Pa = Double.NaN;
    @SerializedName("lastprice2cashps")
    public double lastPrice2CashPs = Double.NaN;
    @SerializedName("lastprice2debtps")
    public double lastPrice2DebtPs = Double.NaN;
    @SerializedName("lastepsgrowth")
    public double lastEpsGrowth = Double.NaN;

    @SerializedName("cashps")
    public double cashPs = Double.NaN;
    @SerializedName("debtps")
    public double debtPs = Double.NaN;
    @SerializedName("cashflowps")
    public double cashFlowPs = Double.NaN;
    @SerializedName("turnover")
    public double turnover = Double.NaN;

    /**
     * The key pecialitem maps to pecialItem as spelled.
     */
    @SerializedName("pecialitem")
    public double pecialItem = Double.NaN;
    @SerializedName("profitbeforetax")
    public double profitBeforeTax = Double.NaN;
    @SerializedName("tax")
    public double tax = Double.NaN;
    @SerializedName("shareholdertoprofit")
    public double shareHolderToProfit = Double.NaN;
    @SerializedName("depreciation")
    public double depreciation = Double.NaN;
    @SerializedName("fixasset")
    public double fixAsset = Double.NaN;
    @SerializedName("invest")
    public double invest = Double.NaN;
    @SerializedName("currentasset")
    public double currentAsset = Double.NaN;
    @SerializedName("cash")
    public double cash = Double.NaN;
    @SerializedName("inventory")
    public double inventory = Double.NaN;
    @SerializedName("shortdebt")
    public double shortDebt = Double.NaN;
    @SerializedName("longdebt")
    public double longDebt = Double.NaN;
    @SerializedName("shareholderequity")
    public double shareHolderEquity = Double.NaN;

    @SerializedName("currentratio")
    public double currentRatio = Double.NaN;
    @SerializedName("quickratio")
    public double quickRatio = Double.NaN;
    @SerializedName("longdebt2equity")
    public double longDebt2Equity = Double.NaN;
    @SerializedName("alldebt2equity")
    public double allDebt2Equity = Double.NaN;
    @SerializedName("alldebt2capex")
    public double allDebt2CapEx = Double.NaN;
    /**
     * fNetDebt2Equity and fDividendPayoutRatio carry an f prefix that their keys lack, so the
     * annotations must stay if the fields are renamed.
     */
    @SerializedName("netdebt2equity")
    public double fNetDebt2Equity = Double.NaN;
    @SerializedName("returnonequity")
    public double returnOnEquity = Double.NaN;
    @SerializedName("returnontotalasset")
    public double returnOnTotalAsset = Double.NaN;
    @SerializedName("operatingmargin")
    public double operatingMargin = Double.NaN;
    @SerializedName("profitmargin")
    public double profitMargin = Double.NaN;
    @SerializedName("inventoryturnoverrate")
    public double inventoryTurnoverRate = Double.NaN;
    @SerializedName("dividendpayoutratio")
    public double fDividendPayoutRatio = Double.NaN;


    /**
     * Unlike the fields above, pe defaults to 0.0, so an unset value can't be told from a zero;
     * Gson still fills it from a pe key, since it reads private fields by name.
     */
    private double pe;

    public Finance() {
    }

    /**
     * Sets only the identifying pair; every annotated double stays NaN and the strings stay null
     * until filled.
     */
    public Finance(int market, String code) {
        this.marketId = market;
        this.code = code;
    }

    public void setPe(double pe) {
        this.pe = pe;
    }

    public double getPe() {
        return pe;
    }

    /**
     * Uses marketId and code, so both must be set for the key to identify this quote.
     */
    @Override
    public String getKey() {
        return Stocks.getKey(marketId, code);
    }
}
