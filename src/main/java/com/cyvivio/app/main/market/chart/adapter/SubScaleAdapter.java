/*
 * Supplies left-axis labels for an indicator sub-chart, read top-down from the left list. Strings
 * that already carry a unit are shown unchanged, and the rest are formatted to dec decimals. The
 * numeric values behind the labels are exposed through getYLeftScaleValueList. The left and right
 * setters copy their input into lists the adapter owns, and the getters return copies, so callers
 * never share these lists.
 */
package com.cyvivio.app.main.market.chart.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标的适配器
 */

public class SubScaleAdapter extends Coordinates.CoordinateScaleAdapter<String> {
    /**
     * 左边的坐标值
     */
    private List<String> left;
    /**
     * 左边的坐标对于的实数值
     */
    private List<String> leftValue;
    /**
     * 右边的坐标值
     */
    private List<String> right;
    /**
     * 精度
     */
    private int dec;
    private String[] units;
    private String skillType;

    public SubScaleAdapter(Context context, int chartSytle, int dec) {
        this.dec = dec;
        // These are the unit suffixes that mark a value as already formatted; units[0] to units[3]
        // are checked in getYLeftScaleString.
        units = new String[]{"万","亿","萬","億"};
        left = new ArrayList<>();
        right = new ArrayList<>();
    }

    public SubScaleAdapter(int dec) {
        this(null, -1, dec);
    }

    @Override
    public String getYLeftScaleString(List<String> values, int min, int size, int index, int count) {

        // Ticks past the end of the list get "".
        if (left != null && left.size() > index) {
            String  value= left.get(index);
            // For example, "1.2万" or "3.5M" is returned unchanged, while "3.14159" is formatted to
            // dec decimals. A string containing the letter K, M or B anywhere also counts as
            // formatted.
            if(!TextUtils.isEmpty(value) && (value.contains(units[0])||value.contains(units[1])||
                    value.contains(units[2])||value.contains(units[3])||value.contains("K")
                    ||value.contains("M")|| value.contains("B"))){
                return value;
            }
            return NumberUtils.format(value,dec,true);
        }
        return "";
    }

    @Override
    protected int getYLeftScaleColor(List<String> values, int min, int size, int index, int count) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getXBottomScaleString(List<String> values, int min, int size, int index, int count) {
        return "";
    }

    @Override
    public String getYRightScaleString(List<String> values, int min, int size, int index, int count) {
        return "";
    }

    public List<String> getLeft() {
        // Returns a copy, so edits by the caller don't change the labels.
        ArrayList<String> array = new ArrayList<>(left.size());
        array.addAll(left);
        return array;
    }

    public void setLeft(List<String> left) {
        // A null argument just clears the labels.
        this.left.clear();
        if (left != null) {
            this.left.addAll(left);
        }
    }


    public List<String> getRight() {
        ArrayList<String> array = new ArrayList<>(right.size());
        array.addAll(right);
        return array;
    }

    public void setRight(List<String> right) {
        this.right.clear();
        if (right != null) {
            this.right.addAll(right);
        }
    }


    @Override
    public List<String> getYLeftScaleValueList(){
        // This is null until setLeftValue is first called with a non-null list.
        return leftValue;
    }

    public void setLeftValue(List<String> leftValue) {
        // Unlike setLeft, a null argument leaves the previous values in place.
        if(leftValue != null) {
            if (this.leftValue == null) {
                this.leftValue = new ArrayList<>();
            }
            this.leftValue.clear();
            this.leftValue.addAll(leftValue);
        }
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }
}
