/*
 * One trading session as open and close minute values, exposed through IOCTime, with toString
 * writing a small JSON object.
 */
package com.cyvivio.app.main.market.quotation.entity;

public class OCTime implements IOCTime{
//	<openclosetime>
//		<open>540</open>
//		<close>690</close>
//	</openclosetime>
	
	public int open;
	public int close;

	@Override
	public int getOpen() {
		return open;
	}

	@Override
	public int getClose() {
		return close;
	}

	@Override
	public String toString() {
		return "{\"open\":" + open + ",\"close\":" + close + "}";
	}
}
