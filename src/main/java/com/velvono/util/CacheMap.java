/*
 * Keeps values in a HashMap behind synchronized get, put and clear, silently ignoring null or
 * empty keys and null values. maxSize only sets the initial capacity (10 when it is not positive),
 * and nothing removes entries except clear.
 */
package com.velvono.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * key不能为null，值也不能为null
 */
public class CacheMap<V> {
    private final Map<String, V> map;

    public CacheMap(int maxSize) {
        if (maxSize > 0) {
            map = new HashMap<>(maxSize);
        } else {
            map = new HashMap<>(10);
        }
    }

    public synchronized V get(String key) {
        if (!TextUtils.isEmpty(key)) {
            return map.get(key);
        }
        return null;
    }

    public synchronized void put(String key, V v) {
        if (!TextUtils.isEmpty(key) && v != null) {
            map.put(key, v);
        }
    }

    public synchronized void clear() {
        map.clear();
    }
}
