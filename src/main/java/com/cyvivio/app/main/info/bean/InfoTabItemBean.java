package com.cyvivio.app.main.info.bean;

public class InfoTabItemBean {

    /**
     * id : REP201601140097638
     * time : 2016-01-14 07:41:24
     * title : 【国元期货】螺纹钢：1月14日品种评级
     * img :
     * source : 国元期货
     * type : 3
     * url : exchange://shfutures:rb1605
     */

    public long id;
    public String strId;
    public String time;
    public String title;
    public String img;
    public String source;
    public int type;
    public String url;
    public String content;
}
