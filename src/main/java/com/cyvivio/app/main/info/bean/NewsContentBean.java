package com.cyvivio.app.main.info.bean;

/**
 * readCount is a string because the sample value carries text after the number.
 */
public class NewsContentBean {

    /**
     * id : 6289017
     * title : 大概要学一手PS。。。
     * fontType : null
     * readCount : 2 ( 查看 )
     * time : 2016-10-12 07:27:31
     * type : normal
     * content : null
     * categoryId : 1
     * img :
     * categoryCode : null
     */

    public int id;
    public String title;
    public String fontType;
    public String readCount;
    public String time;
    public String type;
    public String content;
    public int categoryId;
    public String img;
    /**
     * fontType, content and categoryCode can be null, as in the sample.
     */
    public String categoryCode;
}
