/*
 * Collects a user's alert settings: a stock list, an index list and an enabled flag. readJson
 * rebuilds both lists from the "stocks" and "indexes" arrays and hands each element to
 * FiwStockBean.readJson or FiwIndexBean.readJson. copy pulls both lists from another instance.
 * getSavingConfigRequest flattens everything into one request: stock codes joined by commas, the
 * indexes as a JSON array of their toIndexJson objects, the session code and the isAdd flag.
 * toJSONArray serialises only the indexes, through FiwIndexBean.toJson.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.common.AccountUtil;
import com.velvono.http.HttpContentParams2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiwSettingBean {
    public boolean enabled = false;

    /**
     * Not final: readJson swaps in a new list, so a list taken earlier from getStocks no longer
     * tracks the bean after a read.
     */
    private List<FiwStockBean> stocks = new ArrayList<>(0);
    private List<FiwIndexBean> indexes = new ArrayList<>(3);

    /**
     * contains uses equals, and neither bean type defines one, so duplicates are found by object
     * identity; two equal-looking stocks are both kept.
     */
    public void addStock(FiwStockBean stock) {
        if (!stocks.contains(stock)) {
            stocks.add(stock);
        }
    }

    public void addIndex(FiwIndexBean index) {
        if (!indexes.contains(index)) {
            indexes.add(index);
        }
    }

    /**
     * Returns the live list, not a copy; a caller's changes alter the settings directly.
     */
    public List<FiwStockBean> getStocks() {
        return stocks;
    }

    public List<FiwIndexBean> getIndexes() {
        return indexes;
    }

    public boolean isStockEmpty() {
        return stocks == null || stocks.size() == 0;
    }

    public boolean isIndexEmpty() {
        return indexes == null || indexes.size() == 0;
    }

    public void readJson(JSONObject data) {
        if (data == null) {
            return;
        }
        // A missing key gives null from optJSONArray, and the private readJson then keeps the
        // current list unchanged.
        JSONArray stocks = data.optJSONArray("stocks");
        JSONArray indexes = data.optJSONArray("indexes");
        readJson(stocks, true);
        readJson(indexes, false);
    }

    /**
     * The chosen list is replaced with a fresh one sized to the array, so earlier entries are
     * dropped. A non-object element gives null from optJSONObject; the bean's readJson returns
     * early, and a blank bean is still added.
     */
    private void readJson(JSONArray array, boolean isStock) {
        if (array == null) {
            return;
        }
        final int length = array.length();
        if (isStock) {
            stocks = new ArrayList<>(length);
        } else {
            indexes = new ArrayList<>(length);
        }
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (isStock) {
                FiwStockBean stockBean = new FiwStockBean();
                stockBean.readJson(object);
                stocks.add(stockBean);
            } else {
                FiwIndexBean indexBean = new FiwIndexBean();
                indexBean.readJson(object);
                indexes.add(indexBean);
            }
        }
    }

    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        if (indexes != null && indexes.size() > 0) {
            final int size = indexes.size();
            for (int i = 0; i < size; i++) {
                array.put(indexes.get(i).toJson());
            }
        }
        return array;
    }

    /**
     * Clears and refills both lists in place, so references from getStocks/getIndexes see the new
     * entries. The element objects are shared with temp, not duplicated, and enabled is not
     * copied.
     */
    public void copy(FiwSettingBean temp) {
        if (temp != null) {
            FiwSettingBean fsb = temp;
            stocks.clear();
            stocks.addAll(fsb.stocks);
            indexes.clear();
            indexes.addAll(fsb.indexes);
        }
    }

    /**
     * 创建保存提醒配置的HTTP请求.
     */
    public String getSavingConfigRequest(boolean isAdd) {
        // Example: stocks with codes "A" and "B" send code "A,B"; with no indexes, quotas is "[]".
        final String sessionCode = AccountUtil.getSessionCode();
        final String stocksString = toStocks();
        final String indexesString = toIndexJson();
        HttpContentParams2 params = new HttpContentParams2();
        params.put("sessionCode", sessionCode);
        params.put("code", stocksString);
        params.put("quotas", indexesString);
        // Carries the isAdd argument, not this bean's enabled field.
        params.put("enabled", isAdd);
        return params.build();
    }

    private String toStocks() {
        StringBuilder sb = new StringBuilder();
        if (stocks.size() > 0) {
            int size = stocks.size();
            for (int i = 0; i < size; i++) {
                sb.append(stocks.get(i).code);
                if (i != size - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    private String toIndexJson() {
        JSONArray array = new JSONArray();
        if (indexes.size() > 0) {
            for (FiwIndexBean index : indexes) {
                array.put(index.toIndexJson());
            }
        }
        return array.toString();
    }
}
