/*
 * Holds one alert stock: market, code and a name in three variants. It is filled either from a
 * BaseStock through copy or from JSON through readJson, and written back with toJson. getKey
 * builds its KeyMark key from market plus code through Stocks.getKey.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.velvono.http.HttpContentParams;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

/**
 * 特征提醒股票信息.
 */
public final class FiwStockBean implements KeyMark {
    public String name;
    public String twname;
    public String enname;
    public String code;
    public int market;

    /**
     * A null source leaves every field unchanged.
     */
    public void copy(BaseStock value) {
        if (value != null) {
            this.market = value.marketId;
            this.code = value.code;
            this.name = value.name;
            this.twname = value.twName;
            this.enname = value.enName;
        }
    }

    public void readJson(JSONObject data) {
        if (data == null) {
            return;
        }
        // Parsing into a temporary keeps this instance untouched when the parse returns null.
        FiwStockBean temp = JsonUtil.jsonToBean(data.toString(), FiwStockBean.class);
        if (temp != null) {
            this.name = temp.name;
            this.twname = temp.twname;
            this.enname = temp.enname;
            this.code = temp.code;
            this.market = temp.market;
        }
    }

    public String toJson() {
        final HttpContentParams params = new HttpContentParams();
        params.put("name", name);
        params.put("twname", twname);
        params.put("enname", enname);
        params.put("code", code);
        params.put("market", market);
        return params.get().toString();
    }

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
