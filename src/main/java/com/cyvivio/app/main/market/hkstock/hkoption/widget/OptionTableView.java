/*
 * Draws one side of the option chain, calls or puts, as rows of Option data in a
 * BivariateTableView grid. setData fixes which side is shown and which row carries the average
 * option line. drawRow paints each row's shading, divider, average line and selection highlight,
 * and drawItem then fills nine cells whose order is mirrored between the call and put sides.
 * Colours come from theme attributes read in initChild. The royalty column needs setSimpleStock to
 * be called first so the OptionStock multiplier can be found.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.user.bean.OptionStock;
import com.cyvivio.app.widget.BivariateTableView;
import com.cyvivio.common.Constant;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class OptionTableView extends BivariateTableView<Option> {

    private int divideColor;
    private int selectedColor;
    private int divideHeight;
    /**
     * True for the call side; it picks both the shading direction in drawRow and the column
     * mapping in drawItem.
     */
    private boolean isCall;
    /**
     * 均价期权线所在条目position
     */
    private int avgOptionPosition = -1;
    private int avgOptionLineColor, optionBg;
    private int mAvgOptionColor;
    private int strokeWidth;
    /**
     * 被选中的条目position
     */
    private int selectedPosition;

    public OptionTableView(Context context) {
        super(context);
    }

    public OptionTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initChild(Context context) {
        mAvgOptionColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_bg);
        mDefaultTextColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_title);
        avgOptionLineColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_divide);
        selectedColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_selected);
        divideColor =  UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_divide);
        optionBg =  UIUtils.getColorByAttr(context, R.attr.market_hk_option_bg);
        strokeWidth = UIUtils.dp2px(getContext(), 2);
        //水平方向的分割线的高度
        divideHeight =1;
        selectedPosition = -1;
        avgOptionPosition = -1;
    }

    @Override
    protected int calculateItemWidth() {
        int lineWidth = (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_line_width);
        int itemCount = 4;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Four item widths fill the screen once the strike-price column width is taken out. For
        // example, a 1080 px screen and a 120 px strike column give (1080 - 120) / 4 = 240 px per
        // item, with any remainder dropped by integer division.
        return (screenWidth - lineWidth) / itemCount;
    }

    @Override
    protected int calculateItemHeight() {
        return (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_line_height);
    }

    /**
     * isCall and avgOptionPosition are stored before the base setData, so any drawing it triggers
     * already uses the new side and line; lastPrice is passed through unchanged.
     */
    public void setData(List<Option> data, int lastPrice, boolean ifCall, int avgOptionPosition) {
        isCall = ifCall;
        this.avgOptionPosition = avgOptionPosition;
        setData(data, lastPrice);
    }

    @Override
    protected void drawRow(Canvas canvas, int y, int row, int canvasWidth, Paint paint, Option rowData) {
        // Shaded rows run from the top through avgOptionPosition on the call side, and from the
        // row after it to the end on the put side. For example, with avgOptionPosition 3, call
        // rows 0 to 3 and put rows 4 onward are shaded, and -1 shades nothing.
        paint.setAlpha(0xff);
        //均价期权区域背景
        if(avgOptionPosition != -1 && ((isCall && row <= avgOptionPosition)
                || !isCall && row > avgOptionPosition)) {
            //具体的颜色由主体样式设置
            paint.setAlpha(0x3);
            paint.setColor(mAvgOptionColor);
            canvas.drawRect(0,
                    y,
                    canvasWidth,
                    y + getItemHeight(),
                    paint
            );
        }
        //分割线
        paint.setColor(divideColor);
        // The divider fills the bottom divideHeight pixels inside the row's own height.
        canvas.drawRect(0,
                y + getItemHeight() - divideHeight,
                canvasWidth,
                y + getItemHeight(),
                paint
        );

        // A strokeWidth-high band at the bottom of the average option row marks the boundary
        // between shaded and unshaded rows on both sides.
        if(row == avgOptionPosition && avgOptionPosition != -1) {
            paint.setColor(avgOptionLineColor);
            paint.setStrokeWidth(strokeWidth );
            canvas.drawRect(0,
                    y + getItemHeight() - strokeWidth,
                    canvasWidth,
                    y + getItemHeight(),
                    paint
                    );
        }

        // Drawn last so the selection colour covers the shading and lines of the selected row.
        if(selectedPosition != -1 && selectedPosition == row) {
            paint.setColor(selectedColor);
            canvas.drawRect(0,
                    y,
                    canvasWidth,
                    y + getItemHeight(),
                            paint
                    );
        }
    }

    @Override
    protected int getCanvasColor() {
        return optionBg;
    }

    @Override
    protected void drawItem(Canvas canvas, int x, int y, int row, int column, Paint paint, Option optionRowData) {
        int dec = optionRowData.getDec();
        long showVolumeUnit = MarketUtils.getShowVolumeUnit(mContext, optionRowData.market);
        paint.setColor(mDefaultTextColor);
        // Stays -- for any column outside 0 to 8 and for branches that skip NaN or illegal data.
        String str = "--";
        // There are nine columns, 0 to 8, and a put column is the call column mirrored as 8 minus
        // its index, so centre column 4 shows the change on both sides. Call order is hold,
        // royalty, last close/open, volume, change, price with current volume, bid, ask, high/low.
        if(isCall && column == 0 || !isCall && column == 8) {
            str = QuoteUtils.getVolume(optionRowData.hold, dec, true, null);
        } else if (isCall && column == 1 || !isCall && column == 7) {
            str = getRoyalty(optionRowData.price);
        } else if(isCall && column == 2 || !isCall && column == 6) {
            str = getLastCloseOpen(optionRowData);
        }else if(isCall && column == 3 || !isCall && column == 5) {
            str = QuoteUtils.getAmount(optionRowData.volume, dec, true, null);
        }else if(isCall && column == 4 || !isCall && column == 4) {
            double change = optionRowData.getChange(mContext);
            str = QuoteUtils.getWithSign(change, dec);
            int colorAttr;
            // A NaN or zero change uses the title colour; otherwise the sign picks up_color or
            // down_color.
            if(Double.isNaN(change) || change == 0.0) {
                colorAttr = R.attr.market_hk_option_list_item_title;
            } else if(change > 0) {
                colorAttr = R.attr.up_color;
            } else {
                colorAttr = R.attr.down_color;
            }

            paint.setColor(UIUtils.getColorByAttr(mContext, colorAttr));
        }else if(isCall && column == 5 || !isCall && column == 3) {
            // Shown when either the current volume or the price is a number; the cell keeps --
            // only when both are NaN.
            if(!Double.isNaN(optionRowData.currVolume) || !Double.isNaN(optionRowData.price)) {
                str = getDealPriceAndCurrVolume(optionRowData, showVolumeUnit);
            }
        } else if(isCall && column == 6 || !isCall && column == 2) {
            // Bid reads as (volume)price and ask as price(volume). Either one stays -- in the
            // title colour when its level-0 price or volume fails QuoteUtils.illegal.
            if(QuoteUtils.illegal(optionRowData.buyVolume0) || QuoteUtils.illegal(optionRowData.buyPrice0)) {
                paint.setColor(UIUtils.getColorByAttr(mContext, R.attr.market_hk_option_list_item_title));
            } else {
                str = "(" + QuoteUtils.getVolume(optionRowData.buyVolume0, dec, true, null) + ")" + QuoteUtils.getPrice(optionRowData.buyPrice0, dec);
                paint.setColor(UIUtils.getColorByAttr(mContext, R.attr.up_color));
            }
        } else if(isCall && column == 7 || !isCall && column == 1) {
            if(QuoteUtils.illegal(optionRowData.sellVolume0) || QuoteUtils.illegal(optionRowData.sellPrice0)) {
                paint.setColor(UIUtils.getColorByAttr(mContext, R.attr.market_hk_option_list_item_title));
            } else {
                str = QuoteUtils.getPrice(optionRowData.sellPrice0, dec) + "(" + QuoteUtils.getVolume(optionRowData.sellVolume0, dec, true, null) + ")";
                paint.setColor(UIUtils.getColorByAttr(mContext, R.attr.down_color));
            }
        }else if(isCall && column == 8 || !isCall && column == 0) {
            str = getHighLow(optionRowData);
        }

        // checkTextWidth runs before calculateItemTextXY, so the position is computed with the
        // paint as checkTextWidth leaves it.
        checkTextWidth(str, paint);
        PointF pointF = calculateItemTextXY(str, x, y);
        canvas.drawText(str, pointF.x, pointF.y, paint);
    }

    /**
     * Royalty is the OptionStock number for the current stock times the option price, shown to two
     * decimals; e.g. number 1000 and price 0.35 give 350.00. It stays -- when no stock was set,
     * the code has no entry in OPTIONS_STOCK_MAP, or the price is NaN.
     */
    private String getRoyalty(double price) {
        String royalty = "--";
        if(mStock != null) {
            OptionStock optionStock = Constant.OPTIONS_STOCK_MAP.get(mStock.code);
            if(optionStock != null && !Double.isNaN(price)) {
                royalty = QuoteUtils.getPrice(optionStock.number * price, 2);
            }
        }
        return royalty;
    }

    private String getHighLow(Symbol symbol) {
        int dec = symbol.getDec();
        return QuoteUtils.getPrice(symbol.high, dec)
                + " / "
                + QuoteUtils.getPrice(symbol.low, dec);
    }

    private String getLastCloseOpen(Symbol symbol) {
        int dec = symbol.getDec();
        return QuoteUtils.getPrice(symbol.lastClose, dec)
                + " / "
                + QuoteUtils.getPrice(symbol.open, dec);
    }

    private String getDealPriceAndCurrVolume(Symbol symbol, long showVolumeUnit) {
        int dec = symbol.getDec();
        // currVolume is first scaled by the market's showVolumeUnit and then formatted, giving
        // price(volume).
        String amount = QuoteUtils.getVolume(QuoteUtils.getVolume(symbol.currVolume, showVolumeUnit), dec, true, null);
        return QuoteUtils.getPrice(symbol.price, dec) + "(" + amount+ ")";
    }

    private SimpleStock mStock;
    /**
     * Must be set before drawing for the royalty column to show values.
     */
    public void setSimpleStock(SimpleStock stock) {
        mStock = stock;
    }

    /**
     * 设置被选中的条目
     * @param position  被选中的条目的position
     */
    public void setSelectedPosition(int position) {
        // A position of -1 clears the highlight; postInvalidate schedules a redraw and may be
        // called from threads other than the UI thread.
        selectedPosition = position;
        postInvalidate();
    }
}
