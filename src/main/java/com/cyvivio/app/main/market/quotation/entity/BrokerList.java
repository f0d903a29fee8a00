/*
 * Groups a list of brokers under one integer level.
 */
package com.cyvivio.app.main.market.quotation.entity;

import java.util.List;

public class BrokerList {

    public int level;
    public List<Broker> list;

}
