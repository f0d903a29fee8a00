/*
 * Holds a titled entry read through Gson's SerializedName, with two sets of info, description, con
 * and name strings under s- and t-prefixed JSON keys, plus counts, types and main and sub skill
 * lists.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class BSTitle {
    public int show;
    @SerializedName("sinfo")
    public String info;
    @SerializedName("sdesc")
    public String desc;
    @SerializedName("scon")
    public String con;
    @SerializedName("sname")
    public String name;
    @SerializedName("tinfo")
    public String twInfo;
    @SerializedName("tdesc")
    public String twDesc;
    @SerializedName("tcon")
    public String twCon;
    @SerializedName("tname")
    public String twName;
    @SerializedName("totalcount")
    public int totalCount;
    public int klineCycleId;
    public long newType;
    public int type;
    public List<String> mainSkills;
    public List<String> subSkills;

    public BSTitle() {
    }

    /**
     * Copies both skill lists into new ArrayLists, so later changes to the caller's lists don't
     * show here; a null argument becomes an empty list, so neither field is null after this
     * constructor, while the no-arg constructor leaves both null.
     */
    public BSTitle(String name, long newType, List<String> mainSkills, List<String> subSkills) {
        this.name = name;
        this.newType = newType;

        if (mainSkills != null) {
            this.mainSkills = new ArrayList<>(mainSkills.size());
            this.mainSkills.addAll(mainSkills);
        } else {
            this.mainSkills = new ArrayList<>(0);
        }

        if (subSkills != null) {
            this.subSkills = new ArrayList<>(subSkills.size());
            this.subSkills.addAll(subSkills);
        } else {
            this.subSkills = new ArrayList<>(0);
        }
    }
}
