/*
 * Pairs two listings of one quote by market and code, each giving its lookup key through
 * Stocks.getKey; isAH defaults true and rate defaults to 1.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;

public class AHADRData {

    public int market1;
    public int market2;

    public boolean isAH = true;

    public String code1 = "";
    public String code2 = "";

    public int rate = 1;

    public String getKey1(){
        return Stocks.getKey(market1, code1);
    }

    public String getKey2(){
        return Stocks.getKey(market2, code2);
    }
}
