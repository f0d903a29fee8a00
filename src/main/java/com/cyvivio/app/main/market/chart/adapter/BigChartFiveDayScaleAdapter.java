/*
 * Supplies axis labels for the five-day chart. Left labels come from the left list, right labels
 * come from the right list with a "%" suffix, and bottom labels are month-day dates from
 * timeMills. All three lists start as null and are filled through the setters, so until then every
 * label is empty.
 */
package com.cyvivio.app.main.market.chart.adapter;

import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.util.Date;
import java.util.List;

public class BigChartFiveDayScaleAdapter extends Coordinates.CoordinateScaleAdapter {
    private List<String> left = null;
    private int dec;
    private List<String> right = null;
    private List<Long> timeMills = null;

    public BigChartFiveDayScaleAdapter(int dec) {
        this.dec = dec;
    }

    @Override
    public String getYLeftScaleString(List list, int min, int size, int index, int count) {
        try {
            // The list is read bottom-up: with 5 values, index 0 shows element 4. A null list or
            // an out-of-range index is caught and gives "".
            int i=left.size()-1-index;
            String  volume= NumberUtils.format(left.get(i), dec, true);
            return volume;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String getYRightScaleString(List list, int min, int size, int index, int count) {
        try {

            int i=right.size()-1-index;
            String  volume= NumberUtils.format(right.get(i),dec,true)+"%";
            return volume;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String getXBottomScaleString(List list, int min, int size, int index, int count) {
        // Ticks are spread evenly over the visible window. For example, min 0, size 240, count 5
        // and index 2 give 0 + 480 / 4 = 120. An index past the end of timeMills gives "".
        int i=min+(size*index/(count-1));
        if(timeMills!=null&&timeMills.size()>i){
            return DateTimeUtils.formatMD.format(new Date(timeMills.get(i)));
        }
        return "";
    }

    public  List<String> getLeft() {
        return left;
    }

    public  void setLeft(List<String> left) {
        this.left = left;
    }

    public  List<String> getRight() {
        return right;
    }

    public  void setRight(List<String> right) {
        this.right = right;
    }

    public  List<Long> getTimeMills() {
        return timeMills;
    }

    public  void setTimeMills(List<Long> timeMills) {
        this.timeMills = timeMills;
    }
}
