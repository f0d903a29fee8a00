/*
 * Carries a formula's id, name, description and main-skill flag in a form that can travel in an
 * Android Parcel or be stored as a JSON object. toAttrs reads back what toJson writes.
 */
package com.cyvivio.app.main.index.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexCacheData implements Parcelable {

    public String id;
    public String name;
    public String desc;
    public boolean isMainSkill = true;   // 是否为主力技巧

    public IndexCacheData() {

    }

    /**
     * Fields must be read in the same order writeToParcel writes them: id, name, desc, then a
     * one-element boolean array holding isMainSkill.
     */
    private IndexCacheData(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        boolean[] vs = new boolean[1];
        in.readBooleanArray(vs);
        isMainSkill = vs[0];
    }

    public static final Creator<IndexCacheData> CREATOR = new Creator<IndexCacheData>() {
        @Override
        public IndexCacheData createFromParcel(Parcel in) {
            return new IndexCacheData(in);
        }

        @Override
        public IndexCacheData[] newArray(int size) {
            return new IndexCacheData[size];
        }
    };

    /**
     * name and desc stay null here, and toJson still writes them as empty strings.
     */
    public IndexCacheData(String id, boolean isMainSkill) {
        this.id = id;
        this.isMainSkill = isMainSkill;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", TextUtils.isEmpty(id) ? "" : id);
            jsonObject.put("desc", TextUtils.isEmpty(desc) ? "" : desc);
            jsonObject.put("name", TextUtils.isEmpty(name) ? "" : name);
            // The main-skill flag is stored under the key "flag". A JSONException leaves a partly
            // filled object, which is still returned.
            jsonObject.put("flag", isMainSkill);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void toAttrs(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id", "");
            desc = jsonObject.optString("desc", "");
            name = jsonObject.optString("name", "");
            // A missing flag falls back to true, matching the field's default, and a null object
            // leaves every field unchanged.
            isMainSkill = jsonObject.optBoolean("flag", true);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeBooleanArray(new boolean[]{this.isMainSkill});
    }


}
