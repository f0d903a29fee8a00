package com.cyvivio.app.main.market.chart.widget.index;

/**
 * Kline的滑动监听接口
 * */
public interface OnKlineAbHandicapChangeListener {
    /**
     * 取得MoveState对象
     * */
    CalculateAbHandicapMovement getMoveStateObject();

    /**
     * 取得现在显示天数
     * @return 显示的天数
     * */
    int onGettingDays();

    /**
     * 当边距调整后调用
     * @param m 边距
     * */
    void onMarginChanged(int m);

    /**
     * 高度调整后调用
     * @param height 高度
     * @param mainVs 蜡烛主图的高度
     * */
    void onHeightChanged(int height, int mainVs);

    /**
     * 选择KlineIndex区域变化回调
     * @param selected true选中, false取消选中
     * @param startX 选中区域左边坐标
     * @param endX 选中区域右边坐标
     * */
    void onSelectedAreaChanged(boolean selected, float startX, float endX);
}
