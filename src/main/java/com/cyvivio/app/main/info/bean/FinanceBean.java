/*
 * Holds one financial report for a security: report metadata, key/value figures in data, and ratio
 * entries in data_rate. initDataRate indexes data_rate by key into a private map, and getValueBy
 * reads from that map. So initDataRate must run after data_rate is filled, and again whenever
 * data_rate changes. Until it first runs, getValueBy returns an empty string for every key.
 */
package com.cyvivio.app.main.info.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * data :
 * [{"key":"Main_ProfitAttr","value":"301.81"},{"key":"Main_RevProfit","value":"76.33"},{"key":"Main_Profit","value":"332.90"},
 * {"key":"Main_PerProfit","value":"6.27"},{"key":"Main_NetAssPerShare","value":"4.70"},{"key":"Main_TaxPro","value":"19.13"},{"key":"Main_DetainedProfit","value":""},{"key":"Main_Dividend","value":"2.00"},{"key":"Main_Revenue","value":"1999.77"},{"key":"Main_Operate","value":"8.74"},
 * {"key":"Main_RevPer","value":"14.05"},{"key":"Main_ProfitPer","value":"16.65"},{"key":"Main_DividendRate","value":"16.95"},{"key":"Main_TotalAssets","value":"3316.54"},{"key":"Main_Liabilities","value":"1022.56"},{"key":"Main_TotalAssPer","value":"21.70"},{"key":"Main_LiaPer","value":"44.60"},{"key":"Main_NetAsset","value":"2293.98"},{"key":"Main_Cash","value":""},{"key":"Main_EquityAdd","value":""},
 * {"key":"Main_InvCash","value":""},{"key":"Main_FinCash","value":""},{"key":"Main_CashNetAmount","value":""}]
 * data_rate :
 * [{"key":"Main_EPS","value":"--"},{"key":"Main_CTOI","value":"14.62","isMarked":0},{"key":"Main_CTDAI","value":"0.17","isMarked":0},{"key":"Main_ROE","value":"31.46","isMarked":0},{"key":"Main_DividendPayoutRatio","value":"65.00"},{"key":"Main_ROA","value":"10.19","isMarked":0},{"key":"Main_ROI","value":"25.23","isMarked":0},{"key":"Main_INC","value":"380.48"},{"key":"Main_PTOR","value":"01.19"},{"key":"Main_NetMargin","value":"16.65","isMarked":0},
 * {"key":"Main_BPRETOR","value":"00.00"},{"key":"Main_RMBPRETOR","value":"112.10"},{"key":"Main_CurrentRate","value":"1.26","isMarked":0},{"key":"Main_FastRate","value":"1.14","isMarked":0},{"key":"Main_UnchangedRate","value":"1.51","isMarked":0},{"key":"Main_DebtAssRation","value":"0.31","isMarked":0},{"key":"Main_TotalAssTurn","value":"0.64"},{"key":"Main_InvTurn","value":"1.67"},{"key":"Main_RecTurn","value":"1.06"},{"key":"Main_EqLiaRation","value":"2.26"},
 * {"key":"Main_Peads","value":"12匹配床"},{"key":"Main_PeadsError","value":"17.45","isMarked":0},{"key":"Main_PPS","value":"10.00"},{"key":"Main_PN","value":"15.80"},{"key":"Main_PP","value":"14.71"},{"key":"Main_LC","value":"59.42"},{"key":"Main_AP","value":"379.70"},{"key":"Main_ASM","value":"30.21%"},{"key":"Main_ASMCY","value":"50.21%"},{"key":"Main_WeightedROEOne","value":"30.21%"},
 * {"key":"Main_WeightedROETwo","value":"50.21%"}]
 * ftDate : 20151231
 * coverDate : 20160120
 * reportType : 年度
 * feafureType : NONRECURRING
 * seccode : 000001
 * currency : CNY
 */

public class FinanceBean {
    public int coverDate;
    public String currency;
    public String feafureType;
    public String reportType;
    public String seccode;
    /**
     * Only data_rate is indexed; entries in data are reachable only by iterating this list.
     */
    public List<KeyValueBean> data;
    public List<KeyValueBean> data_rate;
    public long ftDate;

    /**
     * Null until initDataRate first runs; afterwards it is reused and refilled, never replaced.
     */
    private Map<String, KeyValueBean> dataRateMap;

    /**
     * Clearing first means keys from an earlier data_rate do not survive a rebuild. A null or
     * empty data_rate leaves the map empty. With duplicate keys the later entry wins: entries
     * "Main_ROE" = "1" then "Main_ROE" = "2" make getValueBy("Main_ROE") return "2".
     */
    public void initDataRate() {
        if(null == dataRateMap) {
            dataRateMap = new HashMap<>();
        }
        dataRateMap.clear();
        if(null != data_rate && data_rate.size() > 0) {
            for(KeyValueBean bean : data_rate) {
                dataRateMap.put(bean.key, bean);
            }
        }
    }

    /**
     * A missing key, or a map not yet built, gives "". A found entry returns its value as stored,
     * which may itself be null. Example: an entry "Main_ROE" with value "31.46" returns "31.46"; a
     * key that appears only in data returns "".
     */
    public String getValueBy(String key) {
        if(null != dataRateMap) {
            KeyValueBean keyValueBean = dataRateMap.get(key);
            if(null != keyValueBean) {
                return keyValueBean.value;
            }
        }
        return "";
    }
}
