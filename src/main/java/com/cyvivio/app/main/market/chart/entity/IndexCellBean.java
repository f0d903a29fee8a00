/*
 * Describes one output series of a technical indicator: up to four parallel value arrays plus
 * string-coded display attributes such as line type, thickness, color and extra data. Values at or
 * beyond the INVALID_VALUE sentinel mark empty slots, and the read helpers turn them into the
 * sentinel or into 0 so drawing code can skip or flatten them. ValueNum decides how many of the
 * arrays getValues and getMaxMin use. LType, LTypeEx and EData are parsed as integers again each
 * time a type check runs.
 */
package com.cyvivio.app.main.market.chart.entity;

import android.text.TextUtils;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexCellBean {

    //无效值
    public static final double INVALID_VALUE = 1.40737488355327E14;

    /**
     * values1 to values4 hold one number per kline index. create only allocates values1, so the
     * others stay null until set elsewhere, and every reader in this class checks for null arrays.
     */
    public double[] values1;
    public double[] values2;
    public double[] values3;
    public double[] values4;
    public String[] valueTexts;
    public String LName;
    public String ValueNum;
    public String LType;
    public String LTypeEx;
    public String LThick;
    public String LColor;
    public String DStyle;
    public String EData;
    public String skill;

    /**
     * Shortcut with no preset slot: index -1 and NaN both fail the guard in the full overload, so
     * nothing is written.
     */
    public static IndexCellBean create(String lName, int valueLength, int lType) {
        return create(lName, valueLength, lType, -1, Double.NaN);
    }

    /**
     * Builds a single-value series whose slots all start as INVALID_VALUE, with thickness 3 and a
     * gray color; one slot may be preset. Example: create("MA", 5, 0, 4, 12.3) gives values1 =
     * [INV, INV, INV, INV, 12.3].
     */
    public static IndexCellBean create(String lName, int valueLength, int lType, int notEmptyIndex, double value) {
        IndexCellBean indexCellBean = new IndexCellBean();
        indexCellBean.values1 = new double[valueLength];
        indexCellBean.valueTexts = new String[valueLength];
        Arrays.fill(indexCellBean.values1, INVALID_VALUE);
        Arrays.fill(indexCellBean.valueTexts, "");
        indexCellBean.ValueNum = "1";
        indexCellBean.LThick = "3";
        indexCellBean.LType = String.valueOf(lType);
        indexCellBean.LName = lName;
        indexCellBean.LColor = "#666666";
        indexCellBean.DStyle = "";
        indexCellBean.EData = "";
        // An out-of-range index or a NaN value leaves every slot at the sentinel instead of
        // throwing.
        if (notEmptyIndex >= 0 && notEmptyIndex < valueLength && !Double.isNaN(value)) {
            indexCellBean.values1[notEmptyIndex] = value;
        }
        return indexCellBean;
    }

    /**
     * Reads values1 at the index and returns INVALID_VALUE for a null array, an index outside
     * 0..length-1, or a stored value whose magnitude reaches the sentinel, so a negative sentinel
     * also reads back as the positive one.
     */
    public double indexOf(int maxIndex) {
        if (values1 != null && values1.length > maxIndex && maxIndex >= 0) {
            final double value = values1[maxIndex];
            if (value >= INVALID_VALUE || value <= -INVALID_VALUE) {
                return INVALID_VALUE;
            } else {
                return value;
            }
        }
        return INVALID_VALUE;
    }

    /**
     * Converts each number with String.valueOf and turns sentinel magnitudes into 0 (text "0.0");
     * a null array gives an empty list.
     */
    public List<String> getValuesBy(double[] values) {
        if (null != values) {
            List<String> list = new ArrayList<>(values.length);
            for (double value : values) {
                if (value >= INVALID_VALUE || value <= -INVALID_VALUE) {
                    value = 0;
                }
                list.add(String.valueOf(value));
            }
            return list;
        }
        return new ArrayList<>(0);
    }

    /**
     * Merges the per-array {max, min} pairs for as many arrays as ValueNum says. A null array
     * contributes {-Double.MAX_VALUE, Double.MAX_VALUE}, which never wins a max or a min. Any
     * ValueNum other than 2, 3 or 4 falls back to values1 alone.
     */
    public double[] getMaxMin(int beginIndex, int endIndex, boolean stickLineFromMin) {
        double[] minMax1 = getMaxMin(values1, beginIndex, endIndex, stickLineFromMin);
        double[] minMax2 = getMaxMin(values2, beginIndex, endIndex, stickLineFromMin);
        double[] minMax3 = getMaxMin(values3, beginIndex, endIndex, stickLineFromMin);
        double[] minMax4 = getMaxMin(values4, beginIndex, endIndex, stickLineFromMin);
        int valueNum = NumberUtils.toInt(ValueNum);
        if (valueNum == 1) {
            return minMax1;
        } else if (valueNum >= 2) {
            double max = Math.max(minMax1[0], minMax2[0]);
            double min = Math.min(minMax1[1], minMax2[1]);
            if (valueNum == 2) {
                return new double[] {max, min};
            } else if (valueNum == 3) {
                return new double[] {Math.max(max, minMax3[0]), Math.min(min, minMax3[1])};
            } else if (valueNum == 4) {
                max = Math.max(max, minMax3[0]);
                min = Math.min(min, minMax3[1]);

                return new double[] {Math.max(max, minMax4[0]), Math.min(min, minMax4[1])};
            }
        }
        return minMax1;
    }

    /**
     * Scans one array over the range returned by NumberUtils.checkBeginEndIndex, treating its
     * second element as exclusive. With stickLineFromMin false, zeros are left out of the minimum,
     * and the minimum sees the raw value. With true, sentinels are first flattened to 0 and then
     * counted. Example: [0, 5, INV] gives {5, 5} for false and {5, 0} for true.
     */
    private double[] getMaxMin(double[] values, int beginIndex, int endIndex, boolean stickLineFromMin) {
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        if (values != null) {
            int[] beginEndIndex = NumberUtils.checkBeginEndIndex(beginIndex, endIndex, values.length);
            for (int j = beginEndIndex[0]; j < beginEndIndex[1]; j++) {
                double value = values[j];
                // 过滤掉0
                if (!stickLineFromMin && value != 0) {
                    min = Math.min(min, value);
                }

                // Empty slots count as 0 for the maximum, so they cannot push the top of the scale
                // up.
                if (value >= INVALID_VALUE) {
                    value = 0;
                }
                if (stickLineFromMin) {
                    min = Math.min(min, value);
                }
                max = Math.max(max, value);
            }
        }
        return new double[]{max, min};
    }

    /**
     * Returns one value per active array at the index, with 0 for missing or empty slots; a
     * ValueNum outside 2..4 yields values1 only.
     */
    public double[] getValues(int maxIndex) {
        final int valueNum = NumberUtils.toInt(ValueNum);
        switch (valueNum) {
            case 2:
                return new double[]{getValueBy(values1, maxIndex), getValueBy(values2, maxIndex)};
            case 3:
                return new double[]{getValueBy(values1, maxIndex), getValueBy(values2, maxIndex),
                        getValueBy(values3, maxIndex)};
            case 4:
                return new double[]{getValueBy(values1, maxIndex), getValueBy(values2, maxIndex),
                        getValueBy(values3, maxIndex), getValueBy(values4, maxIndex)};
            default:
                return new double[]{getValueBy(values1, maxIndex)};
        }
    }

    /**
     * Unlike indexOf, this maps only the positive sentinel, a null array and an out-of-range index
     * to 0.
     */
    private double getValueBy(double[] values, int index) {
        if (values != null && values.length > index && index >= 0) {
            final double value = values[index];
            if (value >= INVALID_VALUE) {
                return 0;
            } else {
                return value;
            }
        }
        return 0;
    }

    /**
     * Last valid index of values1, or 0 when values1 is null; an empty array gives -1.
     */
    public int getMaxIndex() {
        if (values1 != null) {
            return values1.length - 1;
        }
        return 0;
    }

    /**
     * Parses EData as "value alpha", split at the first space; for example "0.5 1" gives {0.5, 1}.
     * Without a space, the whole text is the value and its last character is the alpha, so "3"
     * gives {3, 3}. Null or empty EData gives {NaN, NaN}, which the callers read as unset.
     */
    private double[] handleStickLineExtraData() {
        double value;
        double alpha = 0;
        if (TextUtils.isEmpty(EData)) {
            value = Double.NaN;
            alpha = Double.NaN;
        } else {
            String eData = EData;
            final int length = eData.length();
            final int i = eData.indexOf(' ');
            if (i != -1) {
                value = NumberUtils.toDouble(eData.substring(0, i));
                alpha = NumberUtils.toInt(eData.substring(i + 1));
            } else {
                value = NumberUtils.toDouble(eData);
                alpha = NumberUtils.toInt(eData.substring(length - 1));
            }
        }
        return new double[]{value, alpha};
    }

    /**
     * 柱子是否是允许填充
     *
     * @return 是否可填充
     */
    public boolean isStickLineFill() {
        // Alpha 0 allows fill, and LType 6 and 2 bars are filled whatever EData says.
        final double[] value = handleStickLineExtraData();
        return ((!Double.isNaN(value[1])) && (int) value[1] == 0)
                || isThickStickLine() || isSolidStickLine();
    }

    /**
     * 柱子是否是允许画笔
     *
     * @return 是否可画笔
     */
    public boolean isStickLineStroke() {
        final double[] value = handleStickLineExtraData();
        return (!Double.isNaN(value[1])) && (int) value[1] == 1;
    }

    /**
     * 柱子是否允许点线画笔
     *
     * @return 运行点线
     */
    public boolean isStickLineDash() {
        final double[] value = handleStickLineExtraData();
        return (!Double.isNaN(value[1])) && (int) value[1] == -1;
    }

    /**
     * Bars get a gap when the parsed value is present and non-zero, or when LType is 1, 6 or 2.
     */
    public boolean isStickLineHasSpace() {
        final double[] value = handleStickLineExtraData();
        final int i = NumberUtils.toInt(LType);
        return ((!Double.isNaN(value[0])) && value[0] != 0) || i == 1 || i == 6 || i == 2;
    }

    /**
     * An LThick of 0 or below is raised to 1, so the stroke width is at least 1.
     */
    public int getThick() {
        final int val = NumberUtils.toInt(LThick);
        return val <= 0 ? 1 : val;
    }

    public boolean isText() {
        int i = NumberUtils.toInt(LType);
        return 13 == i || i == 21;
    }

    public boolean isLine() {
        final int i = NumberUtils.toInt(LType);
        // 0-直线 9-同麦类似 10-同麦 4-直线带小方块白心
        return i == 0 || 9 == i || 10 == i || 4 == i;
    }

    // 1-实心的 K 柱(红空心,绿实心,平同时绿色) 6-空心1倍间隔的K柱（均红色） 2-实心K柱（均红色）
    public boolean isStickLineVol() {
        return NumberUtils.toInt(LType) == 1;
    }

    public boolean isThickStickLine() {
        return NumberUtils.toInt(LType) == 6;
    }

    public boolean isSolidStickLine() {
        return NumberUtils.toInt(LType) == 2;
    }

    public boolean isStickLine() {
        final int i = NumberUtils.toInt(LType);
        // 11-基于红绿柱宽度的背景，连续不间断,  2-实心（非VOL）K柱, 1-VOL成交量柱，6-中间留1个间隔的柱子
        return 11 == i || 2 == i || 1 == i || 6 == i;
    }

    public boolean isIcon() {
        return 12 == NumberUtils.toInt(LType);
    }

    public boolean isDrawTitle() {
        final int i = NumberUtils.toInt(LType);
        // -1-画图标 21-数据跟在图标后面
        return -1 == i || 21 == i;
    }

    public boolean isDrawPoint() {
        final int i = NumberUtils.toInt(LType);
        // 3-像刀的图标, 5-像剑的图标，8-像剑的,朝下的图标
        return 3 == i || 5 == i || 8 == i;
    }

    /**
     * Reads EData as one whole integer here, unlike the stick-line helpers that split it at a
     * space.
     */
    public boolean isDrawUp() {
        int type = NumberUtils.toInt(EData);
        // 2-像剑的图标每次收盘价变化均画, 4-像剑的 收盘价大于或等于上一次相变化时画
        return type == 2 || type == 4;
    }

    public boolean doNotDrawLine() {
        // 15-不显示线
        return NumberUtils.toInt(LTypeEx) == 15;
    }

    public boolean doNotDrawTitle() {
        // 16-不显示头
        return NumberUtils.toInt(LTypeEx) == 16;
    }

    // 是否需要计算最高最低值.
    public boolean needCalculateMaxMin() {
        // Lines, texts, icons and bars count toward the vertical scale unless LTypeEx 15 hides
        // them; IndexResult.getMaxMin uses this to pick the contributing lines.
        return (isLine() || isText() || isIcon() || isStickLine())
                && !doNotDrawLine();
    }
}
