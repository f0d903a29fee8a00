/*
 * Keeps the stock search history as one JSON list in preferences: getSearchHistory reads and
 * parses it, addSearchHistory rewrites the whole list, and deleteSearchHistory drops the key.
 */
package com.cyvivio.common;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.entity.BaseStock;
import com.google.gson.reflect.TypeToken;
import com.velvono.util.JsonUtil;
import com.velvono.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：最近选中的股票在前，同一只股票只留一条，最多保留 MAX_COUNT 条。
 */
public final class SearchUtil {
    private static final String SP = "search_data";
    private static final String KEY_HISTORY = "search_history";
    static final int MAX_COUNT = 20;

    private SearchUtil() {
    }

    public static List<BaseStock> getSearchHistory(Context context) {
        String json = PreferencesUtils.getString(context, SP, KEY_HISTORY, "");
        List<BaseStock> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = JsonUtil.jsonToBeanList(json, new TypeToken<List<BaseStock>>() {
                }.getType());
            } catch (Exception ignored) {
            }
        }
        // Empty or unreadable stored text yields a new empty list, so callers never get null.
        return list == null ? new ArrayList<>() : list;
    }

    public static synchronized void addSearchHistory(Context context, BaseStock stock) {
        if (stock == null) {
            return;
        }
        List<BaseStock> list = getSearchHistory(context);
        // Walks backwards so that removing an entry does not skip the one after it; every entry
        // with the same marketId and code is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseStock old = list.get(i);
            if (old.marketId == stock.marketId && TextUtils.equals(old.code, stock.code)) {
                list.remove(i);
            }
        }
        list.add(0, stock);
        // Example: twenty entries plus a new stock make twenty-one, so the last and oldest is
        // dropped; a stock already listed just moves to the front and the count stays the same.
        while (list.size() > MAX_COUNT) {
            list.remove(list.size() - 1);
        }
        PreferencesUtils.putString(context, SP, KEY_HISTORY, JsonUtil.beanToJson(list));
    }

    public static void deleteSearchHistory(Context context) {
        PreferencesUtils.remove(context, SP, KEY_HISTORY);
    }
}
