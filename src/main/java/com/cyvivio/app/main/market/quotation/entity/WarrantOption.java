/*
 * Describes one warrant option with market, code, name, volume, option type, strike price and two
 * further codes. getKey identifies it by market and code through Stocks.getKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;

import java.io.Serializable;

/**
 * 窝轮 选项
 */
public class WarrantOption implements KeyMark, Serializable{


    public int market;
    public String code;
    public String name;
    public double volume;

    public int fuopttype;
    public double strikeprice;

    public String sztradecode;
    public String zgcode;

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
