/*
 * Plain public fields for the extra data of a push, with no logic; which fields are filled depends
 * on the message type, and unfilled ones keep Java defaults, 0 or null.
 */
package com.cyvivio.app.main.service.entity;

/**
 * The "infoExdata" of a push message, as JSON: the stock of a price alert (market, code), the
 * signal of a futures-index alert, or the page of a read notice (infoURLApp).
 */
public class GetuiExdata {

    public int market;
    public String code;
    public String infoURLApp;

    public long id;
    public String name;
    public int stockMarket;
    public String stockCode;
    public double price;
    public int indexType;
    public int klineType;
    public int yjType;
    /** 预警时间，秒 */
    public long time;
    /** K线时间，秒 */
    public long kLineTime;
}
