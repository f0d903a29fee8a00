/*
 * Holds a paged stock request's fields, with defaults: 20 items from position 0, quotes and system
 * info requested, ascending sort on field type 3.
 */
package com.cyvivio.app.main.market.quotation;

import java.util.ArrayList;
import java.util.List;

public class Parameter {
    public int begin = 0;                                                       //开始位置（包含该位置）
    public int count = 20;                                                      //总个数
    public int getQuote = 1;                                                    //是否获取行情
    public int sortFieldType = 3;                                               //排序字段类型，见SortField
    public int desc = 0;                                                        //是否降序,0升序，其他降序
    public int reqid = 1;                                                       //请求标识
    public String session = "";                                                 //Session
    public int getSystemInfo = 1;                                               //是否获取系统信息(0-不获取；1-获取)
    /**
     * Starts empty rather than null, so callers can add stocks directly.
     */
    public List<SimpleStock> stocks = new ArrayList<>(0);
}
