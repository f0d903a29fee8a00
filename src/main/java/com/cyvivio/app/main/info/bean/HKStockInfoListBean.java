/*
 * Holds one response of Hong Kong stock news: a cache flag, an untyped TreeList, and the news
 * items in NewList. Each item is a NewListBean carrying identifiers, text, source details and
 * timestamps as received. The list adapters in this package take NewList items as their data and
 * read only NewTitle and CreateTime from each one.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

public class HKStockInfoListBean {

    /**
     * Cache : 0
     * TreeList : []
     * NewList : [{"ID":53164144,"NewID":1395404,"NewTitle":"收評：港盤高收481點，國指再效力上馳","Intro":"","Market":"","Code":"","ImageUrl":null,"Logo":"18","SourceName":null,"StockName":null,"PublishTime":"2020-01-21 16:51:57","CreateTime":""}]
     */

    private int Cache;
    /**
     * Elements are untyped, so callers can read them only as Object.
     */
    private List<?> TreeList;
    private List<NewListBean> NewList;

    public int getCache() {
        return Cache;
    }

    public void setCache(int Cache) {
        this.Cache = Cache;
    }

    public List<?> getTreeList() {
        return TreeList;
    }

    public void setTreeList(List<?> TreeList) {
        this.TreeList = TreeList;
    }

    /**
     * Returns the stored list, not a copy. If it is handed to HKStockInfoListAdapter as its
     * initial list, that adapter's replace clears and refills it.
     */
    public List<NewListBean> getNewList() {
        return NewList;
    }

    public void setNewList(List<NewListBean> NewList) {
        this.NewList = NewList;
    }

    /**
     * Static, so items can be created without an enclosing HKStockInfoListBean.
     */
    public static class NewListBean {
        /**
         * ID : 53164144
         * NewID : 1395404
         * NewTitle : 收評：港盤高收481點，國指再效力上馳
         * Intro :
         * Market :
         * Code :
         * ImageUrl : null
         * Logo : 18
         * SourceName : null
         * StockName : null
         * PublishTime : 2020-01-21 16:51:57
         * CreateTime :
         */

        private long ID;
        /**
         * NewID is an int while ID is a long, so NewID holds values only up to 2147483647.
         */
        private int NewID;
        private String NewTitle;
        private String Intro;
        private String Market;
        private String Code;
        private String ImageUrl;
        private String Logo;
        private String SourceName;
        private String StockName;
        /**
         * Both times are kept as received strings. The adapters show CreateTime as-is, so an empty
         * CreateTime renders an empty time cell.
         */
        private String PublishTime;
        private String CreateTime;

        public long getID() {
            return ID;
        }

        public void setID(long ID) {
            this.ID = ID;
        }

        public int getNewID() {
            return NewID;
        }

        public void setNewID(int NewID) {
            this.NewID = NewID;
        }

        public String getNewTitle() {
            return NewTitle;
        }

        public void setNewTitle(String NewTitle) {
            this.NewTitle = NewTitle;
        }

        public String getIntro() {
            return Intro;
        }

        public void setIntro(String Intro) {
            this.Intro = Intro;
        }

        public String getMarket() {
            return Market;
        }

        public void setMarket(String Market) {
            this.Market = Market;
        }

        public String getCode() {
            return Code;
        }

        public void setCode(String Code) {
            this.Code = Code;
        }

        public String getImageUrl() {
            return ImageUrl;
        }

        public void setImageUrl(String ImageUrl) {
            this.ImageUrl = ImageUrl;
        }

        public String getLogo() {
            return Logo;
        }

        public void setLogo(String Logo) {
            this.Logo = Logo;
        }

        public String getSourceName() {
            return SourceName;
        }

        public void setSourceName(String SourceName) {
            this.SourceName = SourceName;
        }

        public String getStockName() {
            return StockName;
        }

        public void setStockName(String StockName) {
            this.StockName = StockName;
        }

        public String getPublishTime() {
            return PublishTime;
        }

        public void setPublishTime(String PublishTime) {
            this.PublishTime = PublishTime;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }
    }
}
