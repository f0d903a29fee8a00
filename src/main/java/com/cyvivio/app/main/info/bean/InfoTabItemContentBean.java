/*
 * Carries one info article's details and body content as public fields, with no behaviour.
 */
package com.cyvivio.app.main.info.bean;

public class InfoTabItemContentBean {
    public int id;
    public String title;
    public String source;
    public int categoryCode;
    public String img;
    public int readCount;
    public String time;
    public int categoryId;
    public String content;
}
