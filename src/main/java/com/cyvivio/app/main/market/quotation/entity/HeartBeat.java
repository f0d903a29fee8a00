/*
 * Holds a server time string and an integer connection id.
 */
package com.cyvivio.app.main.market.quotation.entity;

public final class HeartBeat {
    public String serverTime;
    public int connectionId;
}
