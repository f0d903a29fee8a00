/*
 * Converts between Java objects and JSON text through one shared Gson instance, and turns Android
 * org.json trees into beans, maps and lists. The tree-based readers walk each element and hand
 * JSONObject values back to Gson as text, while fromJsonString fills an existing object field by
 * field through reflection, recursing into nested objects and lists. Several readers catch parse
 * errors, print the stack trace and return an empty result instead of throwing.
 */
package com.velvono.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json转换工具类
 */
public class JsonUtil {

    /**
     * Replaced by the static block below before any method runs.
     */
    private static Gson gson = new Gson();

    private final static GsonBuilder gsonBuilder = new GsonBuilder();

    static {
        // NaN and infinite float or double values are written as tokens instead of making toJson
        // throw.
        gsonBuilder.serializeSpecialFloatingPointValues();
        gson = gsonBuilder.create();
    }

    public static String beanToJson(Object bean) {
        return gson.toJson(bean);
    }

    /**
     * 返回一个json数组字符串
     */
    public static String bean2JsonArray(List<?> beans) {
        // Null or empty gives "[]"; otherwise beans are serialized one by one and joined, so two
        // beans give [a,b] with no trailing comma.
        if (beans == null || beans.size() == 0)
            return "[]";
        int size = beans.size();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < size; i++) {
            sb.append(beanToJson(beans.get(i)));
            if(i != size -1)
                sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> jsonToBeanList(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Null gives an empty list. JSONObject elements are read by Gson into cls, elements whose
     * class is exactly cls are kept, nested arrays are flattened recursively, and anything else,
     * including JSON null, is dropped, so [{..},[{..},{..}]] gives three beans.
     */
    public static <T> List<T> jsonToBeanList(JSONArray jsonArray, Class<T> cls) {
        if(jsonArray == null)
            return new ArrayList<T>(0);
        int size = jsonArray.length();
        List<T> list = new ArrayList<T>(size);
        for(int i = 0; i < size; i++) {
            Object object = jsonArray.opt(i);
            if(object == null)
                continue;
            if(object instanceof JSONObject) {
                list.add(jsonToBean(((JSONObject)object).toString(), cls));
            }else if(object.getClass() == cls){
                list.add((T)object);
            }else if(object instanceof JSONArray) {
                List<T> list2 = jsonToBeanList((JSONArray) object, cls);
                if(!list2.isEmpty())
                    list.addAll(list2);
            }
        }
        return list;
    }

    /**
     * Only non-empty text starting with { and ending with } is parsed. Object values become beans
     * of clazz; other values are kept when already of clazz or converted from their text to the
     * listed types, and the rest are left out.
     */
    public static <T> HashMap<String, T> jsonToHashMap(String json, Class<T> clazz) {
        if (!TextUtils.isEmpty(json) && json.startsWith("{") && json.endsWith("}")) {
            try {
                JSONObject object = new JSONObject(json);
                Iterator<String> its = object.keys();
                HashMap<String, T> map = new HashMap<String, T>();
                String next;
                T value;
                Object temp;
                while (its.hasNext()) {
                    next = its.next();
                    temp = object.opt(next);
                    if(temp instanceof JSONObject) {
                        value = jsonToBean(((JSONObject) temp).toString(), clazz);
                        map.put(next, value);
                        continue;
                    }
                    if(temp != null) {
                        Class tempClass =  temp.getClass();
                        if(clazz == tempClass) {
                            map.put(next, (T)temp);
                        }else if(clazz == Integer.class) {
                            // Conversion uses the text form, so with Double.class an integer 1
                            // becomes 1.0, while "x" for Integer throws and the catch below
                            // returns an empty map, dropping entries already read.
                            map.put(next, (T)Integer.valueOf(temp.toString()));
                        }else if(clazz == Double.class) {
                            map.put(next, (T)Double.valueOf(temp.toString()));
                        }else if(clazz == Boolean.class) {
                            map.put(next, (T)Boolean.valueOf(temp.toString()));
                        }else if(clazz == Short.class) {
                            map.put(next, (T)Short.valueOf(temp.toString()));
                        }else if(clazz == Float.class) {
                            map.put(next, (T)Float.valueOf(temp.toString()));
                        }else if(clazz == String.class) {
                            map.put(next, (T)temp.toString());
                        }
                    }
                }
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<String, T>(0);
    }


    /**
     * optJSONObject gives null for a non-object element, so toString throws and the whole result
     * is empty; a bad object on its own yields an empty map at its position.
     */
    public static <T> List<HashMap<String, T>> jsonToListHashMap(String json, Class<T> clazz) {
        if (!TextUtils.isEmpty(json) && json.startsWith("[") && json.endsWith("]")) {
            try {
                JSONArray array = new JSONArray(json);
                int size = array.length();
                List<HashMap<String, T>> list = new ArrayList<HashMap<String, T>>(size);
                for(int i = 0; i < size; i++) {
                    list.add(jsonToHashMap(array.optJSONObject(i).toString(), clazz));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<HashMap<String, T>>(0);
    }

    /**
     * Row 0 of the "data" array holds field names and each later row holds values. For
     * [["id","name"],["1","a"],["2","b"]] size is 2, giving {"id":"1","name":"a"} and
     * {"id":"2","name":"b"} as strings for Gson to read into cls; header-only or missing data
     * gives an empty list.
     */
    public static <T> List<T> toJsonToBeanList(JSONObject jsonObject, Class<T> cls) {
        JSONArray item = jsonObject.optJSONArray("data");
        if (item != null && item.length() > 0) {
            JSONArray jsonArray = new JSONArray();
            int size = item.length() - 1;
            JSONObject jo;
            String key;
            String value;
            for (int i = 0; i < size; i++) {
                jo = new JSONObject();
                // The column count for record i comes from row i, so the first record uses the
                // header length; missing cells read as "".
                int childSize = item.optJSONArray(i).length();
                for (int j = 0; j < childSize; j++) {
                    key = item.optJSONArray(0).optString(j);

                    value = item.optJSONArray(i + 1).optString(j);
                    try {
                        jo.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jo);
            }
            // T is erased at runtime, so the records are read as beans of the given class.
            return jsonToBeanList(jsonArray, cls);
        }
        return new ArrayList<T>();
    }


    /**
     * Covers only the fields declared by the runtime class, keyed by SerializedName or else the
     * field name. Casts are exact: an int field needs an Integer and float or double fields a
     * Double, so any other value, a missing key or a JSON null throws and that one field is left
     * unchanged.
     */
    public static <T> void fromJsonString(JSONObject jsonObject, T localObject) {
        Field[] lFields;
        String name;
        Field field;
        Class<?> clazz;
        // 获取对象对应类中的所有属性域
        lFields = localObject.getClass().getDeclaredFields();
        for (Field field2 : lFields) {
            field = field2;
            // 获取属性的名字
            name = getAnnotationName(field, field.getName());
            try {
                clazz = field.getType();
                if (clazz == boolean.class) {
                    field.set(localObject, ((Boolean) jsonObject
                            .get(name)).booleanValue());
                } else if (clazz == String.class) {
                    if (!jsonObject.isNull(name)) {
                        field.set(localObject, (String) jsonObject.get(name));
                    }
                } else if (clazz == int.class) {
                    field.set(localObject, ((Integer) jsonObject
                            .get(name)).intValue());
                } else if (clazz == long.class) {
                    field.set(localObject, ((Long) jsonObject.get(name)).longValue());
                } else if (clazz == float.class) {
                    field.set(localObject, ((Double) jsonObject.get(name))
                            .floatValue());
                } else if (clazz == double.class) {
                    field.set(localObject, ((Double) jsonObject.get(name)).doubleValue());
                } else if (clazz == ArrayList.class || clazz == List.class) {
                    // The element class comes from the field's generic argument; object elements
                    // become new filled instances, and other elements fail the cast and are added
                    // unchanged.
                    JSONArray array = (JSONArray) jsonObject.get(name);
                    List<Object> list = new ArrayList<Object>();
                    // 获取Arralist泛型的类型
                    clazz = (Class<?>) ((ParameterizedType) field
                            .getGenericType()).getActualTypeArguments()[0];
                    for (int i2 = 0; i2 < array.length(); ++i2) {
                        try {
                            JSONObject child = (JSONObject) array.get(i2);
                            Object enity = clazz.newInstance();
                            fromJsonString(child, enity);
                            list.add(enity);
                        } catch (ClassCastException e) {
                            list.add(array.get(i2));
                        }
                    }
                    field.set(localObject, list);
                } else {
                    // Other types, boxed numbers included, need a no-argument constructor and a
                    // nested JSON object, otherwise the field is skipped.
                    clazz = field.getType();
                    Object object = clazz.newInstance();
                    fromJsonString((JSONObject) jsonObject.get(name),
                            object);
                    field.set(localObject, object);
                }
            } catch (Exception e) {
                // 无法解析的属性直接跳过
            }
        }
    }

    private static String getAnnotationName(Field field, String name) {
        SerializedName a = field.getAnnotation(SerializedName.class);
        return a != null ? a.value() : name;
    }

    /**
     * Bracketed values are parsed into JSONArray or JSONObject so they nest rather than stay
     * strings. The first failure, such as malformed bracketed text or a null value, stops the loop
     * and returns the entries put so far.
     */
    public static JSONObject map2JSONObject(Map<String, String> maps) {
        JSONObject jsonObj = new JSONObject();
        try {
            for (String key : maps.keySet()) {
                String value = maps.get(key);
                if (value.startsWith("[") && value.endsWith("]")) {
                    jsonObj.put(key, new JSONArray(value));
                } else if (value.startsWith("{") && value.endsWith("}")) {
                    jsonObj.put(key, new JSONObject(value));
                } else {
                    jsonObj.put(key, value);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
