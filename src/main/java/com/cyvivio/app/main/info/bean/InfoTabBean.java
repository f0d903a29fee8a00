/*
 * Holds one page of an info tab listing: the total count, the paging fields including hasNextPage,
 * and the page's items as InfoTabItemBean entries.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

public class InfoTabBean {

    /**
     * total : 481678
     * list : [{"id":"REP201601140097638","time":"2016-01-14 07:41:24","title":"【国元期货】螺纹钢：1月14日品种评级","img":"","source":"国元期货","type":"3","url":"exchange://shfutures:rb1605"},{"id":"REP201601140102440","time":"2016-01-14 07:18:38","title":"【国元期货】铅：1月14日品种评级","img":"","source":"国元期货","type":"3","url":"exchange://shfutures:pb1602"},{"id":"REP201601140104022","time":"2016-01-14 06:40:00","title":"【国元期货】锌：1月14日品种评级","img":"","source":"国元期货","type":"3","url":"exchange://shfutures:zn1605"}]
     * pageNum : 1
     * pageSize : 0
     * size : 10
     * pages : 48168
     * hasNextPage : true
     */

    public int total;
    public int pageNum;
    public int pageSize;
    public int size;
    public int pages;
    public boolean hasNextPage;
    /**
     * Has no initializer, so it stays null until assigned, unlike the pre-filled lists in other
     * beans here.
     */
    public List<InfoTabItemBean> list;
}
