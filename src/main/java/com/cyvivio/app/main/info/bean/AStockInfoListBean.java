/*
 * Holds one page of a stock's news, notices or reports. AStockInfoListPresenter fills list from
 * the answer's data array, or with an empty list on failure, and hands the bean to the view.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

/**
 * One page of A-share news, notices or reports for a stock.
 * data : [{"id":"2370912","title":"...","date":"2020-01-21 16:51:57","media":"..."}]
 */
public class AStockInfoListBean {

    private List<DataBean> list;

    public List<DataBean> getList() {
        return list;
    }

    public void setList(List<DataBean> list) {
        this.list = list;
    }

    /**
     * One row of the list. It has no setters, so only the JSON parser fills its fields, and date
     * stays the server's text.
     */
    public static class DataBean {
        private String id;
        private String title;
        private String date;
        private String media;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getMedia() {
            return media;
        }
    }
}
