/*
 * Serializable pair of begin and end times, stored as longs.
 */
package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

public class CallAuction implements Serializable{

    public long begin;
    public long end;
}
