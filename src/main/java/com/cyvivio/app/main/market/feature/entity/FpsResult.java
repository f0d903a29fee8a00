/*
 * Holds one page of results: paging counters and the rows as string maps. Both methods walk the
 * rows and read their "market" and "code" entries. One builds SimpleStock objects from them; the
 * other builds FpsSymbol objects that also keep the whole row.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.velvono.util.NumberUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FpsResult {
    public int rid;
    public int page;
    public int count;
    @SerializedName("num") public int number;
    public int position;

    public List<HashMap<String, String>> list;

    /**
     * Returns an empty list, never null, when there are no rows. Market text is turned into an int
     * through NumberUtils.toInt.
     */
    public List<SimpleStock> getSimpleStockList() {

        if (list == null || list.size() <= 0) {
            return new ArrayList<>(0);
        }
        List<SimpleStock> result = new ArrayList<>(list.size());
        for (HashMap<String, String> map : list) {
            int market = NumberUtils.toInt(map.get("market"));
            String code = map.get("code");
            result.add(new SimpleStock(market, code));
        }
        return result;
    }

    public List<FpsSymbol> createFpsSymbolList() {

        if (list == null || list.size() <= 0) {
            return new ArrayList<>(0);
        }

        List<FpsSymbol> symbols = new ArrayList<>(list.size());
        for (HashMap<String, String> map : list) {

            FpsSymbol symbol = new FpsSymbol();
            // The row map is shared, not copied, so later edits to it show through the symbol.
            symbol.map = map;
            symbol.market = NumberUtils.toInt(map.get("market"));
            symbol.code = map.get("code");
            symbols.add(symbol);
        }
        return symbols;
    }
}
