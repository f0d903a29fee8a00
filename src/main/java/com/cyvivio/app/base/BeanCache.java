/*
 * Abstract in-memory list cache that subclasses can persist to, and restore from, a per-account
 * file. Every list operation is synchronized on the cache object, so subclass code touching
 * beanList directly needs the same lock to stay consistent with them.
 */
package com.cyvivio.app.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存中的一组数据，并可按账号写入、读出文件缓存。
 */
public abstract class BeanCache<T> {
    protected final List<T> beanList = new ArrayList<>();

    public synchronized void add(T bean) {
        beanList.add(bean);
    }

    public synchronized void clear() {
        beanList.clear();
    }

    public synchronized boolean isEmpty() {
        return beanList.isEmpty();
    }

    public synchronized int size() {
        return beanList.size();
    }

    /** 越界时返回 null */
    public synchronized T getItem(int index) {
        // An index outside 0..size-1 gives null; with three items, both 3 and -1 return null.
        return index >= 0 && index < beanList.size() ? beanList.get(index) : null;
    }

    /** 把缓存写入文件，fileNameOnly 为账号 */
    public abstract void writeFileCache(Context context, String fileNameOnly);

    /** 从文件读出缓存，fileNameOnly 为账号 */
    public abstract void readFileCache(Context context, String fileNameOnly);
}
