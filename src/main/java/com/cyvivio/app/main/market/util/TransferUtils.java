/*
 * Static helpers, never instantiated, that reshape quote data for the screens. The name helpers
 * choose the short or full names of a Symbol or BaseStock and let ThemeUtil pick between the
 * traditional and the simplified name. The map helpers key items by getKey and skip null items.
 * newCopyPush builds merged copies of a push batch, which copyPush then merges into the quotes
 * being shown. After the pushes are handled, cleanSymbolPushList wipes the pushed objects
 * themselves.
 */
package com.cyvivio.app.main.market.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.KeyMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns quotes into the forms the screens keep: names in the reader's language, maps by key,
 * BaseStock copies, and merged pushes.
 */
public final class TransferUtils {

    private TransferUtils() {
    }

    /**
     * The name in the language setting: the traditional name when traditional Chinese is on and
     * the stock has one, else the simplified name.
     */
    public static String transferName(Context context, String name, String twName, String enName) {
        // An empty or null result from the language pick falls back to name, so the simplified
        // name is returned whenever the pick gives nothing.
        String result = ThemeUtil.getLanguageNameFor(context, twName, name);
        return TextUtils.isEmpty(result) ? name : result;
    }

    /**
     * A quote's short names, falling back to its full names where a short one is missing.
     */
    public static String transferName(Context context, Symbol symbol) {
        if (symbol == null) {
            return "";
        }
        // Each pair prefers the short form; TextUtils.isEmpty treats null and empty alike, so
        // either one selects the full name.
        String name = TextUtils.isEmpty(symbol.shortName) ? symbol.name : symbol.shortName;
        String twName = TextUtils.isEmpty(symbol.twsName) ? symbol.twName : symbol.twsName;
        String enName = TextUtils.isEmpty(symbol.ensName) ? symbol.enName : symbol.ensName;
        return transferName(context, name, twName, enName);
    }

    public static String transferName(Context context, BaseStock stock) {
        if (stock == null) {
            return "";
        }
        return transferName(context, stock.name, stock.twName, stock.enName);
    }

    /**
     * Each item under its key; of two items with one key the later stays.
     */
    public static <T extends KeyMark> Map<String, T> transferListToMap(List<? extends T> list) {
        // A null list gives an empty map, and null items are skipped.
        Map<String, T> map = new HashMap<>(list == null ? 0 : list.size());
        if (list != null) {
            for (T item : list) {
                if (item != null) {
                    // put replaces the earlier entry, so for keys A, B, A the map holds B and the
                    // second A.
                    map.put(item.getKey(), item);
                }
            }
        }
        return map;
    }

    /**
     * Copies of the pushed quotes by key; several pushes of one stock merge in order, so a later
     * push's valid fields win.
     */
    public static Map<String, Symbol> newCopyPush(List<Symbol> pushList) {
        Map<String, Symbol> map = new HashMap<>(pushList == null ? 0 : pushList.size());
        if (pushList != null) {
            for (Symbol push : pushList) {
                if (push == null) {
                    continue;
                }
                // The first push of a key is copied whole into a new Symbol; later pushes of that
                // key merge into that copy with copyPush, in list order.
                Symbol copy = map.get(push.getKey());
                if (copy == null) {
                    copy = new Symbol();
                    copy.copy(push);
                    map.put(copy.getKey(), copy);
                } else {
                    copy.copyPush(push);
                }
            }
        }
        return map;
    }

    /**
     * Copies of the stocks by key.
     */
    public static Map<String, BaseStock> baseStockCopyPush(List<? extends BaseStock> list) {
        Map<String, BaseStock> map = new HashMap<>(list == null ? 0 : list.size());
        if (list != null) {
            for (BaseStock stock : list) {
                if (stock != null) {
                    // The stored values come from BaseStock.newCopy, and a later stock with the
                    // same key replaces the earlier one.
                    map.put(stock.getKey(), BaseStock.newCopy(stock));
                }
            }
        }
        return map;
    }

    /**
     * The stocks in pages of pageSize, keyed by page number from 0; the last page may be short.
     */
    public static SparseArray<List<BaseStock>> transfer2SparseArray(List<? extends BaseStock> list, int pageSize) {
        SparseArray<List<BaseStock>> pages = new SparseArray<>();
        // A zero or negative pageSize, like a null list, returns an empty array.
        if (list != null && pageSize > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Integer division gives the page: with pageSize 20, indexes 0 to 19 go to page 0
                // and index 45 goes to page 2.
                List<BaseStock> page = pages.get(i / pageSize);
                if (page == null) {
                    page = new ArrayList<>(pageSize);
                    pages.put(i / pageSize, page);
                }
                // Null stocks are kept in their page here, unlike in the other helpers.
                page.add(list.get(i));
            }
        }
        return pages;
    }

    /**
     * Merges the pushes into the shown quotes of the same key. True when any quote changed.
     */
    public static boolean copyPush(List<Symbol> shown, List<Symbol> pushList) {
        if (shown == null || shown.isEmpty() || pushList == null || pushList.isEmpty()) {
            return false;
        }
        // Pushes are merged per key first, so a stock pushed twice in one batch is applied once,
        // carrying the later push's fields.
        Map<String, Symbol> map = newCopyPush(pushList);
        boolean changed = false;
        for (Symbol symbol : shown) {
            Symbol push = symbol == null ? null : map.get(symbol.getKey());
            if (push != null) {
                symbol.copyPush(push);
                // Set whenever a key matches, whether or not any field value differs.
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Quotes as BaseStock rows, in order.
     */
    public static List<BaseStock> transferSymbol(List<Symbol> list) {
        List<BaseStock> result = new ArrayList<>(list == null ? 0 : list.size());
        if (list != null) {
            for (Symbol symbol : list) {
                if (symbol != null) {
                    result.add(BaseStock.newCopy(symbol));
                }
            }
        }
        return result;
    }

    /**
     * Clears the pushed quotes once they have been handled, so nothing keeps their values.
     */
    public static void cleanSymbolPushList(List<Symbol> pushList) {
        if (pushList != null) {
            for (Symbol symbol : pushList) {
                if (symbol != null) {
                    // This changes the caller's objects, so call it only after copyPush or
                    // newCopyPush has finished reading them.
                    symbol.clean();
                }
            }
        }
    }
}
