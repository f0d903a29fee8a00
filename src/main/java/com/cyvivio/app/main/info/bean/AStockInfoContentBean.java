/*
 * Data holder for one A-share news, notice or report item; it exposes each field through a getter
 * and offers no setters.
 */
package com.cyvivio.app.main.info.bean;

/**
 * One A-share news, notice or report. Some items carry their text in content, others only a
 * summary in conclusion; publ_date is empty for items that have only date.
 */
public class AStockInfoContentBean {

    private String id;
    private String title;
    private String date;
    /**
     * The field and its getter keep the snake-case name publ_date.
     */
    private String publ_date;
    private String media;
    private String content;
    /**
     * A getter returns null for any field that was never filled.
     */
    private String conclusion;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPubl_date() {
        return publ_date;
    }

    public String getMedia() {
        return media;
    }

    public String getContent() {
        return content;
    }

    public String getConclusion() {
        return conclusion;
    }
}
