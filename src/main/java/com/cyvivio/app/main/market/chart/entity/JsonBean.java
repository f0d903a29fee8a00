/*
 * Gives subclasses reflection-based JSON conversion over the fields declared directly on their
 * runtime class. toJsonObj writes boxed Boolean, String, Integer, Long and Double values, lists
 * (recursing into JsonBean elements) and nested beans. fromJsonString reads the same names back. A
 * field that fails to convert is logged and skipped so the others still go through, and getInt and
 * getString are lenient single-value readers that return 0 or null.
 */
package com.cyvivio.app.main.market.chart.entity;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBean {
    public JSONObject toJsonObj() {
        // getDeclaredFields excludes inherited fields, so only the concrete subclass's own fields
        // are seen. Primitive types such as int do not equal Integer.class and are not matched by
        // the boxed branches.
        Field[] fields = this.getClass().getDeclaredFields();
        JSONObject jsonObject = new JSONObject();

        for (Field field : fields) {
            String fieldName = field.getName();
            Class<?> type = field.getType();

            try {
                if (type == Boolean.class) {
                    jsonObject.put(fieldName, (Boolean) field.get(this));
                }
                if (type == String.class) {
                    jsonObject.put(fieldName, (String) field.get(this));
                } else if (type == Integer.class) {
                    // A null Integer, Long or Double throws on unboxing; the catch below logs it
                    // and the key is left out.
                    jsonObject.put(fieldName, ((Integer) field.get(this)).intValue());
                } else if (type == Long.class) {
                    jsonObject.put(fieldName, ((Long) field.get(this)).longValue());
                } else if (type == Double.class) {
                    jsonObject.put(fieldName, ((Double) field.get(this)).doubleValue());
                } else if (type == ArrayList.class || type == List.class) {
                    // The value is cast to ArrayList. Elements that are JsonBean become nested
                    // objects, and other elements are put as they are.
                    ArrayList<?> tList = (ArrayList<?>) field.get(this);
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < tList.size(); i++) {
                        if (tList.get(i) instanceof JsonBean) {
                            jsonArray.put(((JsonBean) tList.get(i)).toJsonObj());
                        } else {
                            jsonArray.put(tList.get(i));
                        }
                    }
                    jsonObject.put(fieldName, jsonArray);
                } else if (field.getDeclaringClass().getSuperclass() == JsonBean.class) {// 子类序列化
                    jsonObject.put(fieldName, ((JsonBean) field.get(this)).toJsonObj());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    public String toJsonStr() {
        return toJsonObj().toString();
    }


    /**
     * Fills this object's declared fields from a JSONObject by field name. Each field is handled
     * on its own, so a missing key or a type mismatch only skips that field after logging.
     */
    public void fromJsonString(JSONObject jsonObject) {
        Field[] fields = this.getClass().getDeclaredFields();

        for (Field field : fields) {
            String fieldName = field.getName();
            Class<?> type = field.getType();

            try {
                if (type == Boolean.class) {
                    field.set(this, (Boolean) jsonObject.get(fieldName));
                } else if (type == String.class) {
                    // Strings are set only when the key exists and is not JSON null, so an absent
                    // key keeps the current value.
                    if (!jsonObject.isNull(fieldName))
                        field.set(this, (String) jsonObject.get(fieldName));
                } else if (type == Integer.class) {
                    field.set(this, (Integer) jsonObject.get(fieldName));
                } else if (type == Long.class) {
                    // Long and Double accept any JSON number; for example, 3 stored as an int
                    // still becomes 3L or 3.0.
                    field.set(this, ((Number) jsonObject.get(fieldName)).longValue());
                } else if (type == Double.class) {
                    field.set(this, ((Number) jsonObject.get(fieldName)).doubleValue());
                } else if (type == ArrayList.class || type == List.class) { // 数组反序列化
                    JSONArray jsonArray = (JSONArray) jsonObject.get(fieldName);
                    ArrayList<Object> list = new ArrayList<>();

                    // The element class comes from the field's generic type argument and needs an
                    // accessible no-argument constructor. A raw List declaration fails this cast,
                    // and the field is skipped.
                    Class cls = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            JsonBean t = (JsonBean) cls.newInstance();
                            t.fromJsonString(json);
                            list.add(t);
                        } catch (ClassCastException e) {
                            list.add(jsonArray.get(i));
                            System.err.println("JsonBean:" + fieldName + ">>" + jsonObject.toString() + "\n" + e.getMessage());
                        }
                    }

                    field.set(this, list);
                } else if (type.getSuperclass() == JsonBean.class) {// 子类反序列化
                    JsonBean jsonBean = (JsonBean) type.newInstance();
                    jsonBean.fromJsonString((JSONObject) jsonObject.get(fieldName));
                    field.set(this, jsonBean);
                }
            } catch (Exception e) {
                System.err.println(fieldName + ">>" + jsonObject.toString());
                System.err.println(this.getClass().getName() + ".fromJsonString: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns 0 for a missing key, JSON null, or a value that org.json cannot read as an int.
     */
    public final int getInt(JSONObject json, String name) {
        final int i;
        if (!json.isNull(name)) {
            try {
                i = json.getInt(name);
            } catch (JSONException e) {
                return 0;
            }
        } else {
            return 0;
        }
        return i;
    }

    /**
     * Returns null for a missing key, JSON null, or a value that cannot be read.
     */
    public final String getString(JSONObject json, String name) {
        final String i;
        if (!json.isNull(name)) {
            try {
                i = json.getString(name);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
        return i;
    }
}
