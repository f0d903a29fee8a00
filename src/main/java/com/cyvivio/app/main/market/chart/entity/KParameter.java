/*
 * Bundles the parameters of one kline request: count, adjustment type, kline type, indicator names
 * for the main and sub charts, time range, first-load flag and an intercept callback. copy
 * transfers these from another instance and gives this one its own copies of the indicator lists.
 */
package com.cyvivio.app.main.market.chart.entity;

import com.cyvivio.app.main.market.chart.presenter.IKlineInterceptCallback;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * k线参数
 */

public class KParameter {
    /**
     * K线请求数量
     */
    public int count;
    /**
     * 复权类型
     */
    public int weight;
    /**
     * K线类型
     */
    public int klineType;
    /**
     * 技术指标类型
     */
    public String skill;
    /**
     * 主图技术指标类型
     */
    public String mainSkill;
    /**
     * 副图技术指标类型
     */
    public List<String> subSkillList;
    /**
     * 主图技术指标类型
     */
    public List<String> mainSkillList;

    /**
     * 标识是否是切换周期
     */
    public int timeType;

    public String beginTime;
    public String endTime;

    /**
     * 标识是否是第一次获取
     */
    public boolean isFirst;
    public IKlineInterceptCallback callback;
    /**
     * drawCandleIndex and screenCount start at -1, and copy does not transfer either of them.
     */
    public int drawCandleIndex = -1;
    public int screenCount = -1;//(小分时)屏幕可绘制的k线数量

    /**
     * A null source is ignored. Scalars and the callback reference are copied directly, while
     * non-null indicator lists are copied into new ArrayLists, so later edits to the source lists
     * do not show here. A null source list leaves this object's list unchanged. A failure while
     * copying the lists is logged, and the callback is still copied.
     */
    public void copy(KParameter klineParameter) {
        if (klineParameter != null) {
            this.count = klineParameter.count;
            this.weight = klineParameter.weight;
            this.klineType = klineParameter.klineType;
            this.skill = klineParameter.skill;
            this.mainSkill = klineParameter.mainSkill;
            this.timeType = klineParameter.timeType;
            this.beginTime = klineParameter.beginTime;
            this.endTime = klineParameter.endTime;
            this.isFirst = klineParameter.isFirst;
            try {
                if (klineParameter.subSkillList != null) {
                    this.subSkillList = new ArrayList<>(klineParameter.subSkillList.size());
                    this.subSkillList.addAll(klineParameter.subSkillList);
                }
                if (klineParameter.mainSkillList != null) {
                    this.mainSkillList = new ArrayList<>(klineParameter.mainSkillList.size());
                    this.mainSkillList.addAll(klineParameter.mainSkillList);
                }
            } catch (Exception ex) {
                LogUtils.ERROR.e("KParameter", "复制主图副图类型操作异常", ex);
            }

            this.callback = klineParameter.callback;
        }
    }
}
