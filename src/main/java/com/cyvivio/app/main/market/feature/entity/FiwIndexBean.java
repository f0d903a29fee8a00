/*
 * Holds one alert index choice: an id, a name, an indexType and two string lists, ups and downs.
 * readJson fills it by parsing the JSON into a temporary instance and copying fields from it. The
 * getters hand out fresh copies, so a caller's edits never reach the bean. addUps and addDowns
 * replace the list contents. Two serialisers join the same lists into comma strings: toJson pairs
 * them with indexType, and toIndexJson pairs them with a quota code derived from id.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.velvono.http.HttpContentParams;
import com.velvono.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class FiwIndexBean {
    public int indexType;
    public String id;
    public String name;

    /**
     * Final, so readJson and addUps/addDowns change the contents in place instead of swapping the
     * list object.
     */
    private final List<String> ups = new ArrayList<>(4);
    private final List<String> downs = new ArrayList<>(4);

    void readJson(JSONObject data) {
        if (data == null) {
            return;
        }
        // If parsing yields null the bean keeps its old values; only id, name and the two lists
        // are taken from the parsed copy.
        FiwIndexBean temp = JsonUtil.jsonToBean(data.toString(), FiwIndexBean.class);
        if (temp != null) {
            id = temp.id;
            name = temp.name;
            // Clearing before addAll makes the read a replacement rather than an append.
            ups.clear();
            downs.clear();
            ups.addAll(temp.ups);
            downs.addAll(temp.downs);
        }
    }

    public List<String> getUps() {
        List<String> copy = new ArrayList<>(ups.size());
        copy.addAll(ups);
        return copy;
    }

    public List<String> getDowns() {
        List<String> copy = new ArrayList<>(downs.size());
        copy.addAll(downs);
        return copy;
    }

    /**
     * Replaces the whole list with add's contents; null leaves the list as it was, and an empty
     * list clears it.
     */
    public void addUps(List<String> add) {
        if (add != null) {
            ups.clear();
            ups.addAll(add);
        }
    }

    public void addDowns (List<String> add) {
        if (add != null) {
            downs.clear();
            downs.addAll(add);
        }
    }

    JSONObject toJson() {
        final HttpContentParams params = new HttpContentParams();
        params.put("indexType", indexType);
        params.put("up", get(ups));
        params.put("down", get(downs));
        return params.get();
    }

    /**
     * Joins with bare commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c". Null or
     * empty gives "".
     */
    private String get(List<String> source) {
        if (source == null || source.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.size(); i++) {
            sb.append(source.get(i));
            if (i != source.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    JSONObject toIndexJson() {
        final HttpContentParams params = new HttpContentParams();
        params.put("quota", changeIndexId(id));
        params.put("up", getCycles(ups));
        params.put("down", getCycles(downs));
        return params.get();
    }

    /**
     * Same joining rule as get: ["x","y"] gives "x,y", and an empty or null list gives "".
     */
    private String getCycles(List<String> source) {
        if (source != null && source.size() > 0) {
            int size = source.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                sb.append(source.get(i));
                if (i != size - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Five exact id strings map to fixed short codes; any other id is sent lowercased, e.g. "ABC"
     * becomes "abc". id must therefore be non-null when it matches none of the five.
     */
    private String changeIndexId(String id) {
        if ("金盾指标".equals(id)) {
            return "bczb";
        }
        if ("狙击手".equals(id)) {
            return "jjs";
        }
        if ("主力吸筹".equals(id)) {
            return "zlxc";
        }
        if ("主力出货".equals(id)) {
            return "zlch";
        }
        if ("三线出击".equals(id)) {
            return "sxcj";
        }
        return id.toLowerCase();
    }
}
