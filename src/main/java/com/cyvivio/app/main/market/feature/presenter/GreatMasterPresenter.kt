/*
 * Builds teacher profiles only from constant text held in code, with no requests and no shared
 * state. getGreatMaster picks a name by id and asks the three private builders for history
 * entries, viewpoints and classes, and each builder returns a fresh ArrayList for the same id. Ids
 * 0 and 2 share one set of content and ids 1 and 3 share another, while any other id gets a
 * profile made with only an id and a name. Every entry is stamped with
 * DateTimeUtils.getCurrentTime() when it is built, so the timestamps change on every call.
 */
package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.main.market.feature.entity.GreatMaster
import com.cyvivio.app.main.market.feature.entity.GreatMasterClassItem
import com.cyvivio.app.main.market.feature.entity.GreatMasterHistory
import com.cyvivio.app.main.market.feature.entity.GreatMasterViewPoint
import com.velvono.util.DateTimeUtils

class GreatMasterPresenter {
  /**
   * Id 0 yields 7 history entries, 2 viewpoints and 2 classes, while id 3 yields 3, 2 and 2. An id
   * such as 4 or -1 falls to the else branch, which passes only the id and a placeholder name and
   * none of the lists.
   */
  fun getGreatMaster(teacherId: Int): GreatMaster {
    when (teacherId) {
      0 -> return GreatMaster(teacherId,
        "大疆",
        "",
        getHistoryList(teacherId),
        getViewPoint(teacherId),
        getClasses(teacherId))
      1 -> return GreatMaster(teacherId,
        "小鱼",
        "",
        getHistoryList(teacherId),
        getViewPoint(teacherId),
        getClasses(teacherId))
      2 -> return GreatMaster(teacherId,
        "鲲鹏",
        "",
        getHistoryList(teacherId),
        getViewPoint(teacherId),
        getClasses(teacherId))
      3 -> return GreatMaster(teacherId,
        "彬彬",
        "",
        getHistoryList(teacherId),
        getViewPoint(teacherId),
        getClasses(teacherId))

      else -> return GreatMaster(teacherId, "无名英雄")
    }
  }

  /**
   * Returns history in insertion order, not sorted by entry number: ids 0 and 2 get entries 100,
   * 101, 104, 102, 103, 105 and 106 in that order.
   */
  private fun getHistoryList(teacherId: Int): List<GreatMasterHistory> {
    when (teacherId) {
      0, 2 -> {
        return ArrayList<GreatMasterHistory>().apply {
          // The first argument pairs with the column title: in every entry here, 1 goes with one
          // title and 2 with the other.
          add(GreatMasterHistory(1, "股市风向标", 100
            , "中概造车新势力持续走高。理想汽车(LI.US)涨超5%，小鹏汽车(XPEV.US)涨3.5%，蔚来汽车(NIO.US)涨3.2%。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(1, "股市风向标", 101
            , "7月15日晚，ST龙韵发布2021年半年报。数据显示，公司2021年上半年营业收入4.55亿元，同比增长49.49%；归属于上市公司股东净利润798.05万元，同比增长36.95%。基本每股收益0.09元，扣除非经常性损益后的基本每股收益为0.08元。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(1, "股市风向标", 104
            , "A股三大指数今日集体收涨，其中沪指上涨1.02%，收报3564.59点；深证成指上涨0.75%，收报15169.33点；创业板指上涨1.40%，收报3537.39点。两市成交额达到1.17万亿元，行业板块涨少跌多，钢铁板块大涨。北向资金今日净买入123.98亿元。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(2, "掘金两点半", 102
            , "东吴证券7月15日发布研报，维持启明星辰买入评级。东吴证券预测，启明星辰2021年归母净利润11.32亿元，同比增长40.79%。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(2, "掘金两点半", 103
            , "美联储主席鲍威尔表示，美联储距离开始逐步减少资产购买的门槛还有很长的路要走，我们的金融机构资本充足", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(2, "掘金两点半", 105
            , "两大互联网巨头传出的和解消息，在7月15日晨间如平地一声惊雷。据相关媒体报道，阿里和腾讯将考虑互相开放生态系统。初步举措可能包括微信支付能进入淘宝和天猫，而阿里的电商内容在微信分享，或是以小程序形式进入微信", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(2, "掘金两点半", 106
            , "作为国内汽车电子龙头企业，德赛西威这两天是连续遭到暴击，昨日该股大幅低开并闪电跌停，今天股价继续低开低走，盘中一度跌近9%，此后虽跌幅收窄，但至收盘仍大跌3.74%。", DateTimeUtils.getCurrentTime(), ""))
        }
      }
      // Ids 1 and 3 get only entries 104, 102 and 103, with the same text as the matching entries
      // for ids 0 and 2.
      1, 3 -> {
        return ArrayList<GreatMasterHistory>().apply {
          add(GreatMasterHistory(1, "股市风向标", 104
            , "A股三大指数今日集体收涨，其中沪指上涨1.02%，收报3564.59点；深证成指上涨0.75%，收报15169.33点；创业板指上涨1.40%，收报3537.39点。两市成交额达到1.17万亿元，行业板块涨少跌多，钢铁板块大涨。北向资金今日净买入123.98亿元。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(2, "掘金两点半", 102
            , "东吴证券7月15日发布研报，维持启明星辰买入评级。东吴证券预测，启明星辰2021年归母净利润11.32亿元，同比增长40.79%。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterHistory(2, "掘金两点半", 103
            , "美联储主席鲍威尔表示，美联储距离开始逐步减少资产购买的门槛还有很长的路要走，我们的金融机构资本充足", DateTimeUtils.getCurrentTime(), ""))
        }
      }

      else -> return ArrayList<GreatMasterHistory>().apply {

      }
    }

  }

  /**
   * Viewpoints use the same grouping as history: 110 and 111 for ids 0 and 2, 113 and 114 for ids
   * 1 and 3, and an empty list for any other id.
   */
  private fun getViewPoint(teacherId: Int): List<GreatMasterViewPoint> {
    when (teacherId) {
      0, 2 -> {
        return ArrayList<GreatMasterViewPoint>().apply {
          add(GreatMasterViewPoint(110
            , "美东时间周四，美国股市三大指数震荡下行，截至发稿，道指下跌0.18%，纳指下跌1.13%，标普500指数下跌0.65%。盘面上，中概造车新势力普遍上涨，理想汽车、小鹏汽车涨超1%，蔚来涨近1%", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterViewPoint(111
            , "7月15日，深圳市倍轻松科技股份有限公司正式在上交所上市，成为科创板“便携按摩器”第一股。上市首日，倍轻松股价一度涨逾577%。", DateTimeUtils.getCurrentTime(), ""))

        }
      }
      1, 3 -> {
        return ArrayList<GreatMasterViewPoint>().apply {
          add(GreatMasterViewPoint(113
            , "在英国竞争与市场管理局(CMA)批准阿斯利康(AZN.US)收购亚力兄制药(ALXN.US)后，该交易预计于7月21日完成，之后亚力兄制药将从纳斯达克退市。", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterViewPoint(114
            , "美国上周申请失业金的人数下降，续刷疫情以来新低。这表明，随着商业环境改善和企业增加雇佣，美国失业情况正在缓解。", DateTimeUtils.getCurrentTime(), ""))

        }
      }

      else -> return ArrayList<GreatMasterViewPoint>().apply {}
    }

  }


  /**
   * Class items use the same id grouping, with two per group (120 and 121, or 123 and 124) and an
   * empty list for any other id.
   */
  private fun getClasses(teacherId: Int): List<GreatMasterClassItem> {
    when (teacherId) {
      0, 2 -> {
        return ArrayList<GreatMasterClassItem>().apply {

          add(GreatMasterClassItem(120, "财务分析训练营（一）", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterClassItem(121, "财务分析训练营（二）", DateTimeUtils.getCurrentTime(), ""))

        }
      }
      1, 3 -> {
        return ArrayList<GreatMasterClassItem>().apply {
          add(GreatMasterClassItem(123, "财务分析深造班（一）", DateTimeUtils.getCurrentTime(), ""))
          add(GreatMasterClassItem(124, "财务分析深造班（二）", DateTimeUtils.getCurrentTime(), ""))

        }
      }

      else -> return ArrayList<GreatMasterClassItem>().apply {}
    }
  }
}
