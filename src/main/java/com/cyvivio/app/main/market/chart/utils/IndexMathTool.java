/*
 * Turns candle data into chart indicator results. getMainIndex hands the candles, skill name and
 * kline type, plus finance data, to ComputeIndexRequestWrapper and gets back a JSON string.
 * getIndexResult parses that string through KlineIndexBean into one IndexCellBean per indicator
 * line, whose string values become double arrays clamped by checkValue. getCandleLineBean builds
 * candles from JSON rows, and getTimeMills reads their times back out. The class also holds the
 * skill names that check compares, and the indicator-side kline codes that getIndexKlineType maps
 * KlineType codes onto.
 */
package com.cyvivio.app.main.market.chart.utils;

import android.text.TextUtils;

import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.entity.KlineIndexBean;
import com.cyvivio.app.main.market.chart.presenter.IndexTransfer;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.util.AppManager;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IndexMathTool {

    /** 指标计算无效值 */
    public static final double INVALID_VALUE = 0x7fffffffffffL;
    public static final float COORDINATION_ADDITION_RATE = 0.0005f;

    /** K线类型，分钟KLINE */
    public static final int KLTMinute = 1;
    /** K线类型，5分钟KLINE */
    public static final int KLT5Minute = 2;
    /** K线类型，3分钟KLINE */
    public static final int KLT3Minute = 4;
    /** K线类型，60分钟KLINE */
    public static final int KLT60Minute = 3;
    /** K线类型，120分钟KLINE */
    public static final int KLT120Minute = 10;
    /** K线类型，15分钟KLINE */
    public static final int KLT15Minute = 5;
    /** K线类型，30分钟KLINE */
    public static final int KLT30Minute = 6;
    /** K线类型，日KLINE */
    public static final int KLTDay = 7;
    /** K线类型，周KLINE */
    public static final int KLTWeek = 8;
    /** K线类型，月KLINE */
    public static final int KLTMonth = 9;
    /** K线类型，季KLINE */
    public static final int KLTSeason = 21;
    /** K线类型，年KLINE */
    public static final int KLTYear = 30;

    /**
     * Skill names identify an indicator: check compares them exactly, and getMainIndex passes one
     * to the computation and falls back to it as the result's skill type.
     */
    public static final String SKILL_TREND = "TREND";
    public static final String SKILL_MA = "MA";
    public static final String SKILL_SMA = "SMA";
    public static final String SKILL_AMO = "AMO";
    public static final String SKILL_ASI = "ASI";
    public static final String SKILL_BIAS = "BIAS";
    public static final String SKILL_BOLL = "BOLL";
    public static final String SKILL_BRAR = "BRAR";
    public static final String SKILL_CR = "CR";
    public static final String SKILL_EMA = "EMA";
    public static final String SKILL_ICHI = "ICHI";
    public static final String SKILL_KD = "KD";
    public static final String SKILL_KDJ = "KDJ";
    public static final String SKILL_MACD = "MACD";
    public static final String SKILL_MIKE = "MIKE";
    public static final String SKILL_PBX = "PBX";
    public static final String SKILL_RSI = "RSI";
    public static final String SKILL_SAR = "SAR";
    /** 成交量 */
    public static final String SKILL_VOL = "成交量";
    public static final String SKILL_PSY = "PSY";
    public static final String SKILL_VR = "VR";
    public static final String SKILL_WR = "WR";
    /** 风警线 */
    public static final String SKILL_RISK_WARN = "风警线";
    /** 金盾指标 */
    public static final String SKILL_CYVIVIO = "金盾指标";
    /** 主战系统 */
    public static final String SKILL_ZZXT = "主战系统";
    /** 趋势柱线 */
    public static final String SKILL_QSZX = "趋势柱线";
    /** 庄家抬轿 */
    public static final String SKILL_ZJTJ = "庄家抬轿";
    /** 拐点预测 */
    public static final String SKILL_GDYC = "拐点预测";
    /** 狙击手 */
    public static final String SKILL_JJS = "狙击手";
    /** 主力出货 */
    public static final String SKILL_ZLCH = "主力出货";
    /** 主力吸筹2 */
    public static final String SKILL_ZLXC2 = "主力吸筹2";
    /** 游击涨停 */
    public static final String SKILL_YJZT = "游击涨停";
    /**
     * These two names are looked up through AppManager when the class loads, not fixed in the code
     * like the others: by the lower-case key (HUIY's), or by the upper-case one (the other
     * brands') where the lower-case key gives "".
     */
    public static final String SKILL_DXCP = getIndexName("dxcz");
    public static final String SKILL_ZXCP = getIndexName("zxcz");
    /** 洗盘结束 */
    public static final String SKILL_XPJS = "洗盘结束";
    /** 逆势强龙 */
    public static final String SKILL_NSQL = "逆势强龙";
    /** 机构拉抬 */
    public static final String SKILL_JGLT = "机构拉抬";
    /** 战法 */
    public static final String SKILL_METHOD = "战法";
    /** 箱体 */
    public static final String SKILL_BOX = "箱体";
    /** 趋势跟踪 */
    public static final String SKILL_QSGZ = "趋势跟踪";
    /** 超跌反弹 */
    public static final String SKILL_CDFT = "超跌反弹";
    /** 三线狙底 */
    public static final String SKILL_SXJD = "三线狙底";
    /** 三线出击 */
    public static final String SKILL_SXCJ = "三线出击";
    /** 红黄共振 */
    public static final String SKILL_HHGZ = "红黄共振";
    /** 济安线 */
    public static final String SKILL_JANX = "济安线";
    /** 主力吸筹 */
    public static final String SKILL_ZLXC = "主力吸筹";

    public static final String SKILL_OTHERS = "OTHERS";

    public static final String[] DEFAULT_MAIN_SKILLS = new String[]{
            SKILL_MA
    };

    public static final String[] DEFAULT_SUB_SKILLS = new String[]{
            SKILL_VOL, SKILL_MACD
    };

    /**
     * Runs during class initialisation for SKILL_DXCP and SKILL_ZXCP, so AppManager.INSTANCE must
     * already answer when IndexMathTool is first used, and its answer must be non-null because
     * isEmpty is called on it. Example: an empty answer for "dxcz" leads to a second lookup with
     * "DXCZ", whose answer is returned as is, even if that is empty too.
     */
    private static String getIndexName(String key) {
        String name = AppManager.INSTANCE.getIndexName(key);
        return name.isEmpty() ? AppManager.INSTANCE.getIndexName(key.toUpperCase()) : name;
    }

    /**
     * Null or empty input gives a fresh IndexResult without parsing. Otherwise the bean's
     * IndexName becomes the skill type, and Lines must be non-null since size() is called on it.
     */
    public static IndexResult getIndexResult(String indexResult){
        if (indexResult == null || "".equals(indexResult)) {
            return new IndexResult();
        }
        KlineIndexBean indexBean = new KlineIndexBean();
        indexBean.fromJsonString(indexResult, ThemeUtil.isTW(BUtils.getApp()));
        String indexName = indexBean.IndexName;
        ArrayList<KlineIndexBean.IndexLines> list = indexBean.Lines;
        int len = list.size();
        double[][] results = new double[len][];
        IndexCellBean cell;
        IndexResult result = new IndexResult();
        result.setSkillType(indexName);
        result.lines = new ArrayList<>(len);
        // Line order is kept, so lines.get(i) and results[i] describe the same indicator line.
        // results[i] is the very array held in that cell's values1, so a write through either one
        // shows in both.
        for (int i = 0; i < len; i++) {
            cell = getIndexCell(list.get(i));
            result.lines.add(cell);
            results[i] = cell.values1;
        }
        result.results = results;
        return result;
    }

    /**
     * Copies a line's display fields and turns its Data rows into four parallel double arrays plus
     * a text array, each Data.size() long. A null or empty Data gives a bare IndexCellBean, and
     * getIndexResult then stores whatever values1 that bean holds.
     */
    private static IndexCellBean getIndexCell(KlineIndexBean.IndexLines lines){
        List<KlineIndexBean.IndexLineData> datas = lines.Data;
        if (datas == null || datas.size() == 0) return new IndexCellBean();

        int len = datas.size();
        IndexCellBean cell = new IndexCellBean();
        double[] values1 = new double[len];
        double[] values2 = new double[len];
        double[] values3 = new double[len];
        double[] values4 = new double[len];
        String[] texts = new String[len];

        cell.LName = lines.LName;
        cell.LType = lines.LType;
        cell.LTypeEx = lines.LTypeEx;
        cell.DStyle = lines.DStyle;
        cell.LColor = lines.LColor;
        cell.LThick = lines.LThick;
        cell.EData = lines.EData;
        cell.ValueNum = lines.ValueNum;

        KlineIndexBean.IndexLineData data;
        // These carry over between rows. If anything in the try throws part way, the row keeps the
        // values already read for it and the previous row's values for the rest, with 0 and "" on
        // the first row. Example: a row whose Value2 fails keeps its own Value1 but gets the
        // previous row's Value2, Value3, Value4 and text.
        double value1 = 0, value2 = 0, value3 = 0, value4 = 0;
        String text = "";
        for (int i = 0; i < len; i++){
            data = datas.get(i);
            try {
                // Value1 is converted with no emptiness test, while an empty Value2, Value3 or
                // Value4 becomes 0.
                value1 = checkValue(NumberUtils.toDouble(data.Value1));
                value2 = checkValue(!TextUtils.isEmpty(data.Value2) ? NumberUtils.toDouble(data.Value2) : 0);
                value3 = checkValue(!TextUtils.isEmpty(data.Value3) ? NumberUtils.toDouble(data.Value3) : 0);
                value4 = checkValue(!TextUtils.isEmpty(data.Value4) ? NumberUtils.toDouble(data.Value4) : 0);
                text = !TextUtils.isEmpty(data.ValueText)? data.ValueText : "";
            }catch (Exception e){
                e.printStackTrace();
            }
            values1[i] = value1;
            values2[i] = value2;
            values3[i] = value3;
            values4[i] = value4;
            texts[i] = text;
        }
        cell.values1 = values1;
        cell.values2 = values2;
        cell.values3 = values3;
        cell.values4 = values4;
        cell.valueTexts = texts;
        return cell;
    }

    /**
     * A null skill gives false even when targetSkill is also null, and the match is
     * case-sensitive.
     */
    public static boolean check(String skill, String targetSkill){
        return skill != null && skill.equals(targetSkill);
    }



    /**
     * Reads a row laid out as [time, open, high, low, close, volume, amount]; optDouble turns a
     * missing or unconvertible number into 0, and each number is narrowed to float. From
     * yesterdayPrice, read with the same layout, only index 4 (close) is taken. Example: [t, 10.5,
     * 11, 10, 10.8, 5000, 54000] gives open 10.5, high 11, low 10 and close 10.8.
     */
    public static CandleLine.CandleLineBean getCandleLineBean(JSONArray array, int posistion, JSONArray yesterdayPrice) {
        CandleLine.CandleLineBean bean = new CandleLine.CandleLineBean();
        bean.setIndex(posistion);
        bean.setOpenPrice((float) array.optDouble(1, 0f));
        bean.setHeightPrice((float) array.optDouble(2, 0f));
        bean.setLowPrice((float) array.optDouble(3, 0f));
        bean.setClosePrice((float) array.optDouble(4, 0f));
        bean.setVolume((float) array.optDouble(5, 0f));
        bean.setAmount((float) array.optDouble(6, 0f));
        bean.setYesterdayPrice((float) yesterdayPrice.optDouble(4, 0f));
        String time = array.optString(0);
        bean.setTime(time);
        bean.setTimeMills(DateTimeUtils.getUnixTime(time, "yyyy-MM-dd HH:mm:ss"));
        return bean;
    }

    /**
     * 获取时间（格林威治时间戳）
     * @param klines k 线
     * @return List<Long>
     */
    public static List<Long> getTimeMills(List<CandleLine.CandleLineBean> klines) {
        List<Long> timeMills = new ArrayList<>();
        if (klines == null || klines.isEmpty()) {
            //空处理
            return timeMills;
        }
        // One entry per candle, in klines order, so entry i belongs to candle i.
        for (int index = 0; index < klines.size(); index++) {
            timeMills.add(klines.get(index).getTimeMills());
        }
        return timeMills;
    }

    /**
     * K线图主图技术指标
     * @param klines k 线
     * @param skill skill
     * @param type K线图的类型
     * @param finance 财务数据
     * @return IndexTransfer
     */
    public static IndexTransfer getMainIndex(List<CandleLine.CandleLineBean> klines, String skill, int type,
                                             Finance finance) {
        try {
            IndexResult result;
            // The wrapper does the computation and returns the result as JSON text; a null or
            // empty string makes getIndexResult return a fresh IndexResult.
            String json = new ComputeIndexRequestWrapper(klines, skill, type).computeTechIndex(finance);
            //对计算结果进行解析
            result = getIndexResult(json);
            // A result with no skill type is labelled with the requested skill, and setMaxMin
            // receives -INVALID_VALUE and INVALID_VALUE, the same sentinel that checkValue clamps
            // to.
            if (TextUtils.isEmpty(result.getSkillType())) {
                result.setSkillType(skill);
                result.setMaxMin(INVALID_VALUE * -1, INVALID_VALUE);
            }
            IndexTransfer indexTransfer = new IndexTransfer();
            indexTransfer.timeMills = new ArrayList<>(0);
            indexTransfer.indexResult = result;
            return indexTransfer;
        }catch (Exception e){
            // Any exception from computing or parsing ends here, and the method then returns null,
            // so callers have to handle a null IndexTransfer.
            LogUtils.DEBUG.e("IndexMathTool", "计算【" + skill + "】指标失败", e);
        }
        return null;
    }

    /**
     * Clamps from above only. A value at or over INVALID_VALUE (2^47 − 1 = 140737488355327)
     * becomes exactly that; for example, 1e20 maps to it. Large negative values pass through
     * unchanged, and so does NaN, because every comparison with NaN is false.
     */
    private static double checkValue(double value){
        return value >= INVALID_VALUE ? INVALID_VALUE: value;
    }

    /**
     * K线类型（KlineType.enEKLT*）转换成指标计算中的类型定义，其余类型按120分钟处理
     * @param commonType K线类型
     * @return 指标计算中的类型定义
     */
    public static int getIndexKlineType(int commonType){
        // The two numbering schemes differ. For example, KlineType.enEKLTDay 10 becomes KLTDay 7
        // and enEKLTWeek 11 becomes KLTWeek 8, while the minute codes 1 to 6 keep their numbers.
        // enEKLT120Minute 7 reaches the final return and so yields 10, as do season 21 and year
        // 30.
        if (commonType == 10){
            return KLTDay;
        }
        if (commonType == 11){
            return KLTWeek;
        }
        if (commonType == 20){
            return KLTMonth;
        }
        if (commonType == 1){
            return KLTMinute;
        }
        if (commonType == 4){
            return KLT3Minute;
        }
        if (commonType == 2){
            return KLT5Minute;
        }
        if (commonType == 5){
            return KLT15Minute;
        }
        if (commonType == 6){
            return KLT30Minute;
        }
        if (commonType == 3){
            return KLT60Minute;
        }
        return KLT120Minute;
    }
}
