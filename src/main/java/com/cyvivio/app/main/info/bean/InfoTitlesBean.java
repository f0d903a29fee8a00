/*
 * Describes an info category tab with an id, plain and traditional names, weight and code. It also
 * holds a list of sub-tabs with the same fields, and subList starts empty rather than null.
 */
package com.cyvivio.app.main.info.bean;

import java.util.ArrayList;

public class InfoTitlesBean {

    /**
     * id : bookmark
     * name : 自选
     * traditionalName : 自選
     * weight : 1
     * code : bookmark
     * subList :
     */

    public String id;
    public String name;
    public String traditionalName;
    public String weight;
    public String code;
    public ArrayList<SubListInfo> subList = new ArrayList<SubListInfo>();

    public class SubListInfo {
        public String id;
        public String name;
        public String traditionalName;
        public String weight;
        public String code;
    }
}
