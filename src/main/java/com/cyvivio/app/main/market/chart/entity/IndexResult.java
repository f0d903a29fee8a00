/*
 * Holds a computed indicator: raw result arrays, its display series as IndexCellBean lines, the
 * value range, the decimal places and a name prefix. getMaxMin combines the ranges of the lines
 * that need scaling, then pads or clamps the result according to the skill type. getLineHtmlText
 * renders the current values of visible lines as colored HTML, and the lookup helpers find lines
 * by name.
 */
package com.cyvivio.app.main.market.chart.entity;

import android.text.TextUtils;

import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.HashMap;
import java.util.List;

public class IndexResult {
    private double max;
    private double min;
    public double[][] results;
    public List<IndexCellBean> lines;
    /**
     * Number of decimal places; defaults to 2.
     */
    private int dec = 2;
    private String skillType;
    private String prefix = "";


    public double getMax() {
        return max;
    }

    public void setMaxMin(double max, double min) {
        this.max = max;
        this.min = min;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMin() {
        return min;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    /**
     * Uses the length of the first result row; a null or empty results array is caught and
     * reported as 0.
     */
    public int getSize() {
        try {
            return results[0].length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Emits one font-tagged segment for each line that is a line, bar or title type, has a
     * non-blank name and does not have LTypeEx 16. An out-of-range index falls back to the line's
     * last index, so a -1 cursor shows the latest value. A single value prints as prefix +
     * NAME:value, and several values print as (v1, v2, ...).
     */
    public String getLineHtmlText(int index, int digist) {
        StringBuilder valuesIns = new StringBuilder();
        if (lines != null)
            for (IndexCellBean line : lines) {
                if (line.isLine()
                        || line.isStickLine()
                        || line.isDrawTitle()) {
                    if (line.LName != null && !"".equals(line.LName.trim()) && !line.doNotDrawTitle()) {
                        valuesIns.append("<font color=").append(line.LColor).append(">");
                        if (line.LName != null
                                && !"".equals(line.LName.trim())) {
                            valuesIns.append(prefix).append(line.LName.toUpperCase()).append(":");
                        }
                        final int maxIndex = line.getMaxIndex();
                        double[] value = line.getValues(index >= 0 && index <= maxIndex ? index : line.getMaxIndex());

                        if (value.length == 1) {
                            valuesIns.append(getPrice(value[0], digist));
                        } else {
                            valuesIns.append("(");
                            for (int k = 0, s = value.length; k < s; k++) {
                                valuesIns.append(getPrice(value[k], digist));
                                if (k != s - 1)
                                    valuesIns.append(", ");
                            }
                            valuesIns.append(")");
                        }
                        valuesIns.append("</font>  ");
                    }
                }
            }

        return valuesIns.toString();
    }

    /**
     * Values of 1,000,000 and up go through NumberUtils.format2ChinaHK; smaller values, large
     * negatives included, use QuoteUtils.getPrice.
     */
    private String getPrice(double value, int digist) {
        final String value1;
        if (value >= 1000000) {
            value1 = NumberUtils.format2ChinaHK(value, digist, true);
        } else {
            value1 = QuoteUtils.getPrice(value, digist);
        }
        return value1;
    }


    public double[] getMaxMin(int beginIndex, int endIndex, boolean isDrawCandel) {
        return getMaxMin(skillType, beginIndex, endIndex, isDrawCandel);
    }

    /**
     * Uses the fixed wide range 0..100000 with isDrawCandel true, so zeros and empty slots count
     * toward the minimum.
     */
    public double[] getMaxMin(String skillType) {
        return getMaxMin(skillType, 0, 100000, true);
    }

    /**
     * The skillType parameter shadows the field, so the public overload that takes a name can
     * compute a range for a type other than the stored one.
     */
    private double[] getMaxMin(String skillType, int beginIndex, int endIndex, boolean isDrawCandel) {
        if (lines != null && lines.size() > 0) {
            double max = -IndexCellBean.INVALID_VALUE;
            double min = IndexCellBean.INVALID_VALUE;
            // This skill type gets a fixed 0..100 scale and ignores the line data.
            if ("三线出击".equals(skillType)) {
                max = 100;
                min = 0;
            } else {
                for (IndexCellBean line : lines) {
                    if (line.needCalculateMaxMin()) {
                        double[] maxMin = line.getMaxMin(beginIndex, endIndex, isDrawCandel);
                        max = Math.max(max, maxMin[0]);
                        min = Math.min(min, maxMin[1]);
                    }
                }

                // Pads the range by 0.05% of its span. For example, max 110 and min 90 give
                // distinct of about 0.01, so the range becomes about 89.99..110.01; the float
                // factor makes the pad slightly inexact.
                double distinct = Math.abs(max - min) * 0.0005f;

                max = max >= 0 ? max + distinct : max - distinct;

                // distinct is never negative, so both branches subtract the same amount.
                min = min >= 0 ? min - distinct : min - Math.abs(distinct);

                // Volume-like skill types are pinned to a floor of 0, and 主力出货 with a negative max
                // is given a top of 100.
                if ("主力吸筹".equals(skillType) ||
                        "主力出货".equals(skillType) ||
                        "AMO".equals(skillType) ||
                        "成交量".equals(skillType)) {
                    max = "主力出货".equals(skillType) && max < 0.0 ? 100 : max;

                    min = 0;
                }
            }

            return new double[]{max, min};
        }
        // A null or empty line list yields the inverted pair {-INVALID_VALUE, INVALID_VALUE}.
        return new double[]{-IndexCellBean.INVALID_VALUE, IndexCellBean.INVALID_VALUE};
    }


    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns the first line whose name matches exactly, or null.
     */
    public IndexCellBean findIndexCellBy(String lName) {
        if (lines != null && lines.size() > 0) {
            for (IndexCellBean line : lines) {
                if (line.LName != null && line.LName.equals(lName)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Maps non-empty names to lines, and when names repeat the later line wins; a null or empty
     * list gives an empty map.
     */
    public HashMap<String, IndexCellBean> createIndexCellMap() {
        if (lines != null && lines.size() > 0) {
            HashMap<String, IndexCellBean> beanHashMap = new HashMap<>(lines.size());
            for (IndexCellBean line : lines) {
                if (!TextUtils.isEmpty(line.LName)) {
                    beanHashMap.put(line.LName, line);
                }
            }
            return beanHashMap;
        }
        return new HashMap<>(0);
    }

    public int getDec() {
        return dec;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }
}
