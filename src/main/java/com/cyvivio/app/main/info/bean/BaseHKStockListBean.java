/*
 * Holds one page of a list response: paging counters kept as strings and the page's items in list,
 * which starts empty rather than null.
 */
package com.cyvivio.app.main.info.bean;

import java.util.ArrayList;

public class BaseHKStockListBean {
    public String total;
    public String size;
    public String pageNum;
    public String pageSize;
    public String pages;
    public ArrayList<InfoList> list = new ArrayList<>();

    public class InfoList {
        public int id;
        public String source;
        public String time;
        public String title;
        public String img;
        public String type;
    }
}
