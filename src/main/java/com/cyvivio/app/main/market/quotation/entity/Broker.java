/*
 * Broker name and code; flag 1, the default, makes isBuy true.
 */
package com.cyvivio.app.main.market.quotation.entity;

public final class Broker {

    public String name;
    public int code;
    public int flag = 1;

    public boolean isBuy() {
        return flag == 1;
    }

}
