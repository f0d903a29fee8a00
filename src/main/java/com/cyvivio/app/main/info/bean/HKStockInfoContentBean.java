package com.cyvivio.app.main.info.bean;

/**
 * One Hong Kong stock article, keyed like the list items (HKStockInfoListBean.NewListBean).
 * Data : {"NewID":1395404,"NewTitle":"...","NewContent":"<p>...</p>","SourceName":"...",
 * "CreateTime":"2020-01-21 16:51:57","ViewCount":-1}
 * ViewCount is -1 when the count is unknown.
 */
public class HKStockInfoContentBean {

    /**
     * The field names are capitalised to follow the response keys shown above.
     * HKStockInfoContentPresenter calls the view only when Data is non-null.
     */
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {
        private int NewID;
        private String NewTitle;
        private String NewContent;
        private String SourceName;
        private String CreateTime;
        /**
         * Starts at -1, and stays -1 when the parsed answer leaves the count unset, so callers can
         * tell a missing count from a real zero.
         */
        private int ViewCount = -1;

        public int getNewID() {
            return NewID;
        }

        public String getNewTitle() {
            return NewTitle;
        }

        public String getNewContent() {
            return NewContent;
        }

        public String getSourceName() {
            return SourceName;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public int getViewCount() {
            return ViewCount;
        }
    }
}
