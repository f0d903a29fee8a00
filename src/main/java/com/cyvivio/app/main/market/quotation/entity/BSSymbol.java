/*
 * Symbol subclass that adds selection time, type, maximum rate and an optimized flag.
 */
package com.cyvivio.app.main.market.quotation.entity;

public class BSSymbol extends Symbol {
	public long selectedTime;
	public int bsType;
	public double maxRate;
	public int optimized = 0;
}
