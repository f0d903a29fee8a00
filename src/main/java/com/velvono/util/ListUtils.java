/*
 * Merges and compares lists of KeyMark items, matching items by the string their getKey returns.
 */
package com.velvono.util;

import com.velvono.common.KeyMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {

    /**
     * 方便获取数据
     *
     */
    public static Map<String, ? super KeyMark> toMap(List<? extends KeyMark> list) {
        // Items with a repeated key overwrite earlier ones, so the last one wins.
        Map<String, ? super KeyMark> map = new HashMap<String, KeyMark>(list.size());
        for(KeyMark item : list) {
            map.put(item.getKey(), item);
        }
        return map;
    }

    /**
     * 追加子项 老的数据优先
     *
     * @param oldList 老数据
     * @param newList 新数据
     * @param <T> key
     * @return 合并后的数据
     */
    public static <T extends KeyMark> List<T> appendMore(List<T> oldList, List<T> newList) {
        return appendMore(oldList, newList, null);
    }


    /**
     * Keeps every old item in order, then appends new items whose key is absent from the old list;
     * old keys [a,b] and new [b,c] give [a,b,c] with the old b. Repeated keys within newList are
     * all appended. Collections.sort is stable, so equal items keep their merge order.
     */
    public static <T extends KeyMark> List<T> appendMore(List<T> oldList, List<T> newList, Comparator<T> comparator) {
        List<T> items = new ArrayList<T>(oldList.size() + newList.size());
        Map<String, T> map = new HashMap<String, T>();
        for(T temp : oldList) {
            map.put(temp.getKey(), temp);
        }
        items.addAll(oldList);
        for(T item :  newList) {
            if(!map.keySet().contains(item.getKey())) {
                items.add(item);
            }
        }
        if(comparator != null) {
            Collections.sort(items, comparator);
        }
        return items;
    }

    /**
     * 比较两个List是否相等
     */
    public static <T extends Comparable<T>> boolean compare(List<T> lst1, List<T> lst2) {
        // Null on either side gives false. Sorting copies leaves the inputs untouched and makes
        // the check ignore order, so [1,2,2] matches [2,1,2] but not [1,1,2].
        if (lst1 == null || lst2 == null || lst1.size() != lst2.size()) {
            return false;
        }
        // 排序
        lst1 = new ArrayList<T>(lst1);
        lst2 = new ArrayList<T>(lst2);
        Collections.sort(lst1);
        Collections.sort(lst2);
        // 比较
        for (int i = 0; i < lst1.size(); i++) {
            if (!lst1.get(i).equals(lst2.get(i))) {
                return false;
            }
        }
        return true;
    }
}
