/*
 * Renders the right-hand columns of a quote table whose rows are OptionalBean objects. getData
 * turns a bean into the text and color of one cell, chosen by the column's title index, and
 * drawCell paints a colored rounded background behind the cell of index 2, the index getData fills
 * with the signed change percentage, when the app's background-paint setting is on. Decimal counts
 * come from the bean, with getOtherDec used for change, P/E and volume ratio. isCopyPush and
 * clearCopyPushState forward to the bean's push flags.
 */
package com.cyvivio.app.main.optional.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.common.BUtils;
import com.cyvivio.util.AppManager;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class OptionalRightAdapter extends AbsNewSimpleRightAdapter<OptionalBean> {

    public OptionalRightAdapter(
            Context context,
            IConvert<OptionalBean> convert
    ) {
        super(context, convert);
    }

    @Override
    public void drawCell(Canvas canvas, int left, int top, int width,
                         int column, Paint paint, OptionalBean data) {
        int titleIndex = getIndexByPosition(column);
        if (titleIndex == 2 && data != null && AppManager.INSTANCE.isOptionalPctBackgroundPaint()) {
            // Fill color comes from BUtils given the change value and the even_bg_color attribute.
            int color = BUtils.getColor(mContext, data.getChange(mContext), R.attr.even_bg_color);
            // Insets are multiples of 2dp: 6dp on each side, 10dp from the top, 12dp from the
            // bottom, 2dp corners; at density 2 that is 12px, 20px, 24px and 4px. Width comes from
            // getItemWidth, not the width parameter.
            float space = UIUtils.dp2px(mContext, 2);
            paint.setColor(color);
            canvas.drawRoundRect(
                    left + 3 * space,
                    top + 5 * space,
                    left + getItemWidth() - 3 * space,
                    top + getItemHeight() - 6 * space,
                    space,
                    space,
                    paint
            );
        }
    }

    @Override
    public QuoteRowTableView.ColCell getData(OptionalBean data, int column) {
        int dec = data.getDec(),
                otherDec = data.getOtherDec();

        // Change-based color, shared by the price, change-percent and change cells.
        int resultColor = BUtils.getColor(mContext, data.getChange(mContext),
                R.attr.quote_list_item_title);

        boolean usingHKUnit = Stocks.isUsingHKUnit(data.marketId);

        // Unit suffixes handed to the amount and volume formatters.
        String[] unit = mContext.getResources().getStringArray(R.array.number_unit);

        int defaultColor = BUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);

        final QuoteRowTableView.ColCell info = new QuoteRowTableView.ColCell();
        // Cells not colored below keep the list title color; an index outside the switch leaves
        // data unset.
        info.color = defaultColor;

        String title = findTitleBy(column);

        int index = getIndexByTitle(title);

        switch (index) {
            case 1:
                // Price is colored by change only when the background paint setting is on.
                if (AppManager.INSTANCE.isOptionalPctBackgroundPaint()) {
                    info.color = resultColor;
                }
                info.data = QuoteUtils.getPrice(data.getPrice(), dec);
                break;
            case 2:
                // With the setting on, white text sits on the rounded fill drawn by drawCell;
                // without the fill the text itself carries the change color.
                info.color = AppManager.INSTANCE.isOptionalPctBackgroundPaint() ? Color.WHITE : resultColor;
                info.data = QuoteUtils.getPercentWithSign(data.getChangePct(mContext), dec);
                break;
            case 3:
                info.color = resultColor;
                info.data = QuoteUtils.getWithSign(data.getChange(mContext), otherDec);
                break;
            case 4:
                info.data = QuoteUtils.getAmount(data.getDealAmount(), dec, usingHKUnit, unit);
                break;
            case 5:
                // Volume is first converted with the market's display unit, then formatted with
                // the unit suffixes.
                long unitF = MarketUtils.getShowVolumeUnit(mContext, data.marketId);
                info.data = QuoteUtils.getVolume(QuoteUtils.getVolume(data.getDealVolume(), unitF), dec,
                        usingHKUnit, unit);
                break;
            case 6:
                info.data = QuoteUtils.getHslPercent(data.getHSRate(), dec);
                break;
            case 7:
                info.data = QuoteUtils.getPrice(data.getPe(), otherDec);
                break;
            case 8:
                info.data = QuoteUtils.getPercent(data.getAmplitudeRate(), dec);
                break;
            case 9:
                info.data = QuoteUtils.getAmount(data.getMv(), dec, usingHKUnit, unit);
                break;
            case 10:
                info.data = QuoteUtils.getPrice(data.getVolumeRate(), otherDec);
                break;
            case 11:
                info.data = QuoteUtils.getValueWithPercent(data.getWb(), dec);
                break;
        }
        return info;
    }

    @Override
    protected void clearCopyPushState(OptionalBean bean) {
        if (null != bean) {
            bean.clearCopyPushState();
        }
    }

    @Override
    protected boolean isCopyPush(OptionalBean data) {
        // A null bean counts as pushed.
        if (data != null) {
            return data.isCopyPush();
        }
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
