/*
 * Gives a quote table its column titles and maps each title to a column code and, if the column
 * sorts, to a sort type. Titles are read from the string array the subclass names. The base
 * StockQuoteFragment asks getTitleIndex and needTitleSort about each title, and both look up the
 * trimmed text in two static tables that the static block fills once. Sideways column scrolling is
 * tracked in a volatile flag that any thread can read.
 */
package com.cyvivio.app.main.market.fragment;

import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.SortField;
import com.cyvivio.app.widget.quote.StockQuoteFragment;
import com.cyvivio.app.widget.quote.TitleCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A quote table whose column titles come from a string array. Each title gets the code of its
 * column, by which the right adapters pick the column's value, and, where the column sorts, its
 * sort type (1 price, 2 change %, 3 change, 4 amount, 5 volume, 6 turnover, 7 PE, 8 amplitude,
 * 9 market value, 10 volume ratio, 11 bid ratio, 48 bid, 49 ask; warrant columns use their
 * {@link SortField}). The table also
 * remembers whether its columns are being scrolled sideways, so pushes can wait until they stop.
 */
public abstract class AbsBaseStockQuoteFragment<T> extends StockQuoteFragment<T>
        implements StockQuoteFragment.OnRequestListener, TitleCell.OnTitleSortListener {

    /**
     * The code of each column title, by which the right adapters pick a column's value.
     */
    private static final Map<String, Integer> TITLE_CODES = new HashMap<>();
    /**
     * The sort type of each sortable column title.
     */
    private static final Map<String, Integer> SORT_TYPES = new HashMap<>();

    static {
        // The first fourteen titles get codes 1 to 14 by position, so 涨跌幅, at index 1, has code 2.
        String[] titles = {"最新", "涨跌幅", "涨跌", "成交额", "成交量", "换手率", "市盈率", "振幅", "总市值",
                "量比", "委比", "领涨股", "上涨家数", "下跌家数"};
        for (int i = 0; i < titles.length; i++) {
            TITLE_CODES.put(titles[i], i + 1);
        }
        // Further titles with fixed codes. The tables map titles to codes, so different tables may
        // share a code under different titles.
        code(17, "持仓比"); code(19, "到期日"); code(20, "行使价"); code(21, "街货比"); code(22, "街货量");
        code(23, "溢价"); code(24, "价内/价外"); code(26, "引伸波幅"); code(27, "实际杠杆"); code(28, "收回价");
        code(29, "距收回价"); code(30, "杠杆比率"); code(31, "换股比率"); code(32, "对冲值"); code(33, "溢价率");
        code(34, "代码"); code(35, "股价"); code(36, "A/H涨跌幅"); code(37, "A/H涨跌"); code(38, "今开");
        code(39, "昨收"); code(40, "52周最高"); code(41, "52周最低"); code(42, "持仓量"); code(43, "日增仓");
        code(44, "昨结"); code(45, "今结"); code(46, "卖盘"); code(47, "买盘"); code(48, "买价"); code(49, "卖价");
        code(52, "资金流向"); code(53, "涨跌家数"); code(55, "打和点"); code(201, "平均涨幅"); code(202, "权重涨幅");
        code(203, "领涨股涨幅"); code(204, "平均市盈率");
        // 大单统计
        String[] bigOrder = {"最新价", "超大单净额", "超大单净量", "大单净额", "中单净额", "小单净额", "主买总额",
                "主卖总额", "超大单换手", "大单换手"};
        // The big-order titles are numbered from 0 by position, so 最新价 gets 0.
        for (int i = 0; i < bigOrder.length; i++) {
            TITLE_CODES.put(bigOrder[i], i);
        }
        // These two groups reuse codes 1 to 6 and 1 to 4 and are told apart only by their title
        // texts, none of which appear above.
        code(1, "现价"); code(2, "入选价"); code(3, "入选时间"); code(4, "区间涨幅"); code(5, "交易次数");
        code(6, "持股天数");
        code(1, "累计涨幅"); code(2, "当前价"); code(3, "入选价格"); code(4, "入选日期");

        // The columns a quote list sorts by: the codes 1 to 11, 48 and 49 are sort types
        // (Stocks.getSortFieldBySortType), the warrant columns sort by their SortField.
        for (int code = 1; code <= 11; code++) {
            // titles[code - 1] pairs each of the first eleven titles with its own code, for
            // example 委比 at index 10 with 11. 领涨股, 上涨家数 and 下跌家数 do not sort.
            SORT_TYPES.put(titles[code - 1], code);
        }
        // 买价 and 卖价 sort under the same numbers as their column codes.
        SORT_TYPES.put("买价", 48);
        SORT_TYPES.put("卖价", 49);
        SORT_TYPES.put("到期日", SortField.FIELD_END_DATE);
        SORT_TYPES.put("行使价", SortField.FIELD_STRIKE_PRICE);
        SORT_TYPES.put("溢价", SortField.FIELD_PREMIUM);
        SORT_TYPES.put("价内/价外", SortField.FIELD_PRICE_IN_OUT);
        SORT_TYPES.put("引伸波幅", SortField.FIELD_STRETCH_AMPLITUDE);
        SORT_TYPES.put("实际杠杆", SortField.FIELD_VALID_LEVERAGE);
        SORT_TYPES.put("收回价", SortField.FIELD_RECYCLE_PRICE);
        SORT_TYPES.put("距收回价", SortField.FIELD_D_RECYCLE_PRICE);
        SORT_TYPES.put("杠杆比率", SortField.FIELD_LEVERAGE_RATIO);
        SORT_TYPES.put("对冲值", SortField.FIELD_HEDGING_VALUE);
    }

    private static void code(int code, String title) {
        TITLE_CODES.put(title, code);
    }

    /**
     * Declared volatile so that a read on another thread sees the latest start or stop.
     */
    private volatile boolean isLeftRightScrolling = false;

    /**
     * The string array of the column titles, the first one being the name column.
     */
    protected abstract int getTitleStringArrayId();

    @Override
    protected List<String> createTitles() {
        int id = getTitleStringArrayId();
        // An id of 0 means there is no array, which gives no columns.
        if (id == 0) {
            return new ArrayList<>(0);
        }
        // Arrays.asList is fixed-size, so the titles are copied into an ArrayList that the table
        // can add to or remove from.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(id)));
    }

    /**
     * The code of a column title (see TITLE_CODES); a title of no known column keeps its
     * position.
     */
    @Override
    protected int getTitleIndex(String title, int index) {
        // Titles are trimmed before lookup, so padding in the string array does not matter; a null
        // title keeps its position.
        Integer code = title == null ? null : TITLE_CODES.get(title.trim());
        // An unknown title uses its index as its code.
        return code == null ? index : code;
    }

    /**
     * The sort type of a title, -1 when the column does not sort.
     */
    @Override
    protected int needTitleSort(String title, int index) {
        // Null or empty titles never sort; a title of only spaces trims to an unknown key and also
        // gives -1.
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        Integer sortType = SORT_TYPES.get(title.trim());
        return sortType == null ? -1 : sortType;
    }

    /**
     * Title cells get no extra setup here; subclasses can override this.
     */
    @Override
    protected void afterCreatingTitleCell(TitleCell cell, int index, int titleCode) {
    }

    @Override
    public void startLeftRightScroll(int r2lOffsetDistance) {
        // The flag is set before the base class handles the scroll, so a push arriving during it
        // already sees the flag.
        isLeftRightScrolling = true;
        super.startLeftRightScroll(r2lOffsetDistance);
    }

    @Override
    public void stopLeftRightScroll(int r2lOffsetDistance) {
        // The flag is cleared as the scroll stops, so waiting pushes may go ahead.
        isLeftRightScrolling = false;
        super.stopLeftRightScroll(r2lOffsetDistance);
    }

    /**
     * True while the columns are being scrolled sideways.
     */
    public boolean isLeftRightScrolling() {
        return isLeftRightScrolling;
    }
}
