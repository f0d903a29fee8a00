/*
 * Builds a JSON request from a copy of a candle list plus optional finance data, and passes it to
 * the native TechIndexLibHelper.computeTechIndex to compute one named technical indicator. The
 * public computeTechIndex parses the native result with IndexMathTool into an IndexResult and
 * passes it to a callback. The package-private overload returns the raw JSON string instead. Every
 * call rebuilds the request from the copied list, and any failure, including native errors, is
 * caught and printed.
 */
package com.cyvivio.app.main.market.chart.utils;

import android.text.TextUtils;

import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.velvono.common.Callback;
import com.velvono.http.HttpContentParams;
import com.velvono.util.NumberUtils;
import com.zscf.api.ndk.TechIndexLibHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指标请求体
 */

public final class ComputeIndexRequestWrapper {

    private final List<CandleLine.CandleLineBean> mList;
    private final String mIndexName;
    private final int mKlineType;

    public ComputeIndexRequestWrapper(List<CandleLine.CandleLineBean> list, String indexName, int klineType) {
        if (list == null) {
            // Fails at construction rather than at compute time, and names the indicator in the
            // message.
            throw new NullPointerException("K线数据集合是null，无法计算" + indexName + "指标数据。");
        }

        // Copies the caller's list so later additions or removals in it do not change the candles
        // sent on a later compute.
        mList = new ArrayList<>(list.size());
        mList.addAll(list);

        mIndexName = indexName;
        mKlineType = klineType;
    }

    public void computeTechIndex(Finance finance, Callback<IndexResult> listener) {

        try {
            String jsonResult = TechIndexLibHelper.computeTechIndex(getTotalKlineIndexRequest(finance).toString());
            IndexResult indexResult = IndexMathTool.getIndexResult(jsonResult);

            // A result without an indicator type still gets the requested name and a fixed 0 to
            // 100 range, so the receiver always has a type and bounds to draw with.
            if (TextUtils.isEmpty(indexResult.getSkillType())) {
                indexResult.setSkillType(mIndexName);
                indexResult.setMaxMin(100, 0);
            }

            if (listener != null) {
                // Always reports code 0 with an empty message. On any Throwable the listener is
                // never called.
                listener.nextStep(indexResult, 0, "");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    String computeTechIndex(Finance finance) {

        try {
            return TechIndexLibHelper.computeTechIndex(getTotalKlineIndexRequest(finance).toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Null signals that building the request or the native call threw.
        return null;
    }

    // 指标计算请求参数
    private JSONObject getTotalKlineIndexRequest(Finance finance) {
        // Top-level request keys are IndexName, Ltype, Finance and KLine.
        HttpContentParams params = new HttpContentParams();
        // 指标分类
        params.put("IndexName", mIndexName);
        // K线类型
        params.put("Ltype", mKlineType);
        // 股票基本面信息
        params.put("Finance", getFinanceIndexRequest(finance));
        // 股票K线数据
        params.put("KLine", getKlineIndexRequest());

        return params.get();
    }

    private JSONArray getKlineIndexRequest() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < mList.size(); i++) {
            HttpContentParams params = new HttpContentParams();
            // 时间
            params.put("Time", mList.get(i).getTimeMills() / 1000 + "");
            // 开盘价
            params.put("Open", mList.get(i).getOpenPrice() + "");
            // 最高价
            params.put("High", mList.get(i).getHeightPrice() + "");
            // 最低价
            params.put("Low", mList.get(i).getLowPrice() + "");
            // 收盘价
            params.put("Close", mList.get(i).getClosePrice() + "");
            // 成交量
            params.put("Vol", mList.get(i).getVolume() + "");
            // 成交额
            params.put("Amo", mList.get(i).getAmount() + "");
            array.put(params.get());
        }

        return array;
    }

    private JSONObject getFinanceIndexRequest(Finance entity) {
        HttpContentParams params = new HttpContentParams();
        // A null Finance still sends an empty object under the Finance key. Each value passes
        // through NumberUtils.checkNaN with a default of 0.
        if (entity != null) {
            // 动态市盈率
            params.put("pe", NumberUtils.checkNaN(entity.getPe(), 0d));
            // 总股本
            params.put("AllCapital", NumberUtils.checkNaN(entity.allCapital, 0d));
            // 流通股本
            params.put("CircCapital", NumberUtils.checkNaN(entity.circCapital, 0d));
            // 总资产
            params.put("AllAsset", NumberUtils.checkNaN(entity.allAsset, 0d));
            // 流动负债
            params.put("FlowDebt", NumberUtils.checkNaN(entity.flowDebt, 0d));
            // 每股公积金
            params.put("PerFund", NumberUtils.checkNaN(entity.perFund, 0d));
            // 每股收益
            params.put("BusinessProfit", NumberUtils.checkNaN(entity.businessProfit, 0d));
            // 每股未分配利润
            params.put("PerNoDistribute", NumberUtils.checkNaN(entity.pernoDistribute, 0d));
            // 每股经营活动现金流量
            params.put("PerIncome", NumberUtils.checkNaN(entity.perIncome, 0d));
            // 每股净资产
            params.put("PerPureAsset", NumberUtils.checkNaN(entity.perPureAsset, 0d));
            // 净资产收益率摊薄(%)
            params.put("ChPerPureAsset", NumberUtils.checkNaN(entity.chgPerPureAsset, 0d));
            // 股东权益比(%)
            params.put("DorRightRate", NumberUtils.checkNaN(entity.dorRightRate, 0d));
            // 收入同比增长(%)
            params.put("IncomeSeason", NumberUtils.checkNaN(entity.incomeSeason, 0d));
        }

        return params.get();
    }
}
