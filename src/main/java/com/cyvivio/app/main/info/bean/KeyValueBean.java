/*
 * One key/value entry; FinanceBean indexes its data_rate entries by key.
 */
package com.cyvivio.app.main.info.bean;

public class KeyValueBean {
    public String key;
    public String value;
    public int isMarked;
}
