/*
 * Stock entity that adds high, low and balance values, each NaN until set, and a shared blank
 * EMPTY instance.
 */
package com.cyvivio.app.main.market.entity;

import com.cyvivio.app.entity.BaseStock;

public class CasStock extends BaseStock {
	public final static CasStock EMPTY = new CasStock();
	public double high = Double.NaN;
	public double low = Double.NaN;
	public double balance = Double.NaN;
	public String balanceDirection;
}
