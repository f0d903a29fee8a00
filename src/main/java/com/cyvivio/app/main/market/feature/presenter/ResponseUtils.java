/*
 * Reads big-order websocket replies into entity lists and maps. All record parsing goes through
 * getData, which turns a null, failed or Data-less reply into an empty array, so every handler
 * simply loops over that array and never returns null. parse maps records onto BaseStock
 * subclasses and copies Market and Code onto them. handleDayBeanBy then turns such fund records
 * into a DayBean of snapshots.
 */
package com.cyvivio.app.main.market.feature.presenter;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;
import com.velvono.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the big-order websocket replies ({"ReqType":..,"ReqID":..,"Status":0,"Data":[..]}) into
 * entities. Each record of "Data" carries "Market" and "Code" beside its figures. A reply that is
 * missing, failed (Status other than 0) or unreadable gives an empty result, never null.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /**
     * Fund-flow records of a 1206 (daily history) or 1224 (per stock over a period) reply, in reply
     * order.
     */
    public static List<StockFund> handleStockListFundHistoryTicks(JSONObject json) {
        return parse(json, StockFund.class);
    }

    /**
     * One snapshot a record, oldest first, named by the record's code.
     */
    public static DayBean handleDayBeanBy(List<StockFund> funds) {
        // The list is copied first so the caller's list is not reordered; a null list gives a
        // DayBean with an empty result.
        List<StockFund> sorted = new ArrayList<>(funds == null ? Collections.emptyList() : funds);
        // Long.compare is used instead of subtraction, which could overflow on long times. The
        // sort is stable, so records with equal fundTime keep their reply order.
        Collections.sort(sorted, (a, b) -> Long.compare(a.fundTime, b.fundTime));
        List<FundSnapShotBean> result = new ArrayList<>(sorted.size());
        for (StockFund fund : sorted) {
            FundSnapShotBean bean = new FundSnapShotBean();
            bean.copy(fund);
            bean.setProd_code(fund.code);
            result.add(bean);
        }
        DayBean dayBean = new DayBean();
        dayBean.setResult(result);
        return dayBean;
    }

    /**
     * The tick records of a 1224 reply by stock key (see BaseStock.getKey()).
     */
    public static Map<String, StockFundTick> handleStockListFundsTickForMap(JSONObject json) {
        List<StockFundTick> ticks = parse(json, StockFundTick.class);
        Map<String, StockFundTick> map = new HashMap<>(ticks.size());
        for (StockFundTick tick : ticks) {
            // When two records share a key, the later one in the reply wins.
            map.put(tick.getKey(), tick);
        }
        return map;
    }

    /**
     * The ranked stocks of a block of a 1225 reply, in ranking order.
     */
    public static List<StockFundBlock> handleBlockSymbolRankingByCycle2(JSONObject json) {
        List<StockFundBlock> list = new ArrayList<>();
        JSONArray array = getData(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                try {
                    // Unlike parse, this does not copy Market and Code onto the records. A record
                    // that fails to map is skipped, and the rest are still read.
                    StockFundBlock block = JsonUtil.jsonToBean(item.toString(), StockFundBlock.class);
                    if (block != null) {
                        list.add(block);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private static <T extends BaseStock> List<T> parse(JSONObject json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        JSONArray array = getData(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries in Data that are not objects are skipped.
            if (item == null) {
                continue;
            }
            try {
                T bean = JsonUtil.jsonToBean(item.toString(), cls);
                if (bean != null) {
                    // Market and Code are set from the raw record after mapping, so they override
                    // whatever the mapping produced; a missing Market gives 0.
                    bean.marketId = item.optInt("Market");
                    bean.code = item.optString("Code");
                    list.add(bean);
                }
            } catch (Exception e) {
                // A record that fails to map is skipped, and the loop goes on with the next one.
                e.printStackTrace();
            }
        }
        return list;
    }

    private static JSONArray getData(JSONObject json) {
        // A reply without Status counts as a success.
        if (json == null || json.optInt("Status", 0) != 0) {
            return new JSONArray();
        }
        JSONArray array = json.optJSONArray("Data");
        return array == null ? new JSONArray() : array;
    }
}
