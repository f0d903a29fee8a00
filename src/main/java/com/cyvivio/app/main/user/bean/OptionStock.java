/*
 * Public-field holder for one contract: its code, name, virtual code, multiplier and a count.
 */
package com.cyvivio.app.main.user.bean;

public class OptionStock {
    public String code; //合约代码
    public String name; //合约名称
    public String dummyCode;//虚拟代码
    public int multipleNumber;//合约乘数
    public int number;
}
