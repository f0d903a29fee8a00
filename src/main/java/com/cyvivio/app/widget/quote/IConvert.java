package com.cyvivio.app.widget.quote;

import android.view.View;

/**
 * 行情表格的列转换：列宽、行高、标题对应的数据序号，以及适配器未处理的单元格的填充。
 */
public interface IConvert<T> {

    /** 第一列（名称列）宽度 */
    int getFirstColumnWidth();

    /** 其他列的宽度 */
    int getItemWidth();

    /** 行高 */
    int getItemHeight();

    /** 标题对应的数据序号，没有时为 -1 */
    int getIndexByTitle(String title);

    /** 横向滚动监听，可为 null */
    OnScrollChangeListener2 getOnScrollChangeListener2();

    /**
     * 适配器未处理的单元格由此填充。
     *
     * @param itemView 单元格视图
     * @param location 列序号
     * @param t        行数据
     * @param title    列标题
     * @param isRight  是否为右侧（非第一列）
     */
    default void handleConvertItemView(View itemView, int location, T t, String title, boolean isRight) {
    }
}
