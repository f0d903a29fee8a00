package com.cyvivio.app.main.market.chart.widget.chartview;

import java.util.List;

/**
 * Host for layered chart containers that share one Y range and can take a snapshot.
 */
public interface ChartView {

    /**
     * 添加子view
     * @param v 子view
     */
    void addChild(BaseViewContainer v);

    /**
     * 删除子view
     * @param v 子view
     */
    void removeChild(ViewContainer v);

    /**
     * 获取当前chartview的所有Child
     * @return 所有Child
     */
    List<ViewContainer> getChildren();

    /**
     * 删除所有子view
     */
    void removeAllChildren();

    /**
     * 设置Y轴最大值
     * @param yMax Y轴最大值
     */
    void setYMax(float yMax);

    /**
     * 设置Y轴最小值
     * @param yMin Y轴最小值
     */
    void setYMin(float yMin);

    /**
     * 快照开关
     * @param open 是否打开快照
     */
    void snapshootSwitch(boolean open);

    boolean isSnapshootOpen();
}
