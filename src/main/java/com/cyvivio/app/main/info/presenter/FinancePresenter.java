/*
 * Fetches Hong Kong financial tables: ratios, income, balance, cash flow and summary. Five public
 * methods differ only in request path and share one private request. That request posts code,
 * language and type, parses the data array into FinanceBean objects and runs initDataRate on every
 * bean before the listener sees the list.
 */
package com.cyvivio.app.main.info.presenter;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.FinanceBean;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * Financial statements of a Hong Kong stock, one request per table. Each bean's rate lookup is
 * built before it is handed on, so getValueBy works on every bean the listener gets.
 */
public class FinancePresenter {

    static final String QUERY_FINANCE_RATE = "/info/query_finance_rate";
    static final String QUERY_INCOME = "/info/query_income";
    static final String QUERY_BALANCE = "/info/query_balance";
    static final String QUERY_CASH = "/info/query_cash";
    static final String QUERY_SUMMARY = "/info/query_summary";

    /** 财务比率 */
    public void requestFinanceRate(String code, String language, String type, IUpdatable<FinanceBean> listener) {
        request(QUERY_FINANCE_RATE, code, language, type, listener);
    }

    /** 损益表 */
    public void requestIncomeInfo(String code, String language, String type, IUpdatable<FinanceBean> listener) {
        request(QUERY_INCOME, code, language, type, listener);
    }

    /** 资产负债表 */
    public void requestBalanceInfo(String code, String language, String type, IUpdatable<FinanceBean> listener) {
        request(QUERY_BALANCE, code, language, type, listener);
    }

    /** 现金流量表 */
    public void requestCashInfo(String code, String language, String type, IUpdatable<FinanceBean> listener) {
        request(QUERY_CASH, code, language, type, listener);
    }

    /** 财务摘要 */
    public void requestSummaryInfo(String code, String language, String type, IUpdatable<FinanceBean> listener) {
        request(QUERY_SUMMARY, code, language, type, listener);
    }

    /**
     * Shared body of the five requests. The path picks the table, and code, language and type pass
     * through unchanged under those keys.
     */
    private void request(String api, String code, String language, String type, IUpdatable<FinanceBean> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("code", code);
        params.put("language", language);
        params.put("type", type);
        HttpUtils.post(APIConfig.getServerPath() + api, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                List<FinanceBean> list = JsonUtil.jsonToBeanList(
                        result == null ? null : result.optJSONArray("data"), FinanceBean.class);
                // The empty case returns before any set-up, so onUpdateDataList is reached only
                // with at least one prepared bean.
                if (list.isEmpty()) {
                    listener.onUpdateEmptyList(getMessage());
                    return;
                }
                for (FinanceBean bean : list) {
                    // Each bean is prepared in place, and the same list objects are then handed
                    // on. Moving this after onUpdateDataList would let the listener read beans
                    // whose lookup is not built.
                    bean.initDataRate();
                }
                listener.onUpdateDataList(list, getCode(), getMessage());
            }

            @Override
            public void onErrorCode(int code, String message) {
                // Transport errors pass through with their own code and message.
                listener.onUpdateError(code, message);
            }
        });
    }
}
