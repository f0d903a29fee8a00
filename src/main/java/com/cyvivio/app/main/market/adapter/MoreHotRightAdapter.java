/*
 * Builds one table cell for a row of the hot-sector ranking. The column title at the given
 * position is turned into an index, and each known index picks which HotStock field to show, how
 * to format it and what colour to use. Amounts are scaled with a unit array from resources and
 * with a Hong Kong unit flag taken from the row's first member stock. An index with no case
 * returns a cell with the default title colour and no data.
 */
package com.cyvivio.app.main.market.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

/**
 * 排行右边的适配器
 */

public class MoreHotRightAdapter extends AbsNewSimpleRightAdapter<HotStock> {
    public MoreHotRightAdapter(Context context, IConvert<HotStock> convert) {
        super(context, convert);
    }

    @Override
    public QuoteRowTableView.ColCell getData(HotStock stock, int position) {
        QuoteRowTableView.ColCell data = new QuoteRowTableView.ColCell();
        // This is the default colour, so any case that doesn't set a colour (turnover, name, PE,
        // change, up/total) keeps the plain title colour.
        data.color = BUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);

        // This is computed before the switch for every column, but only the average-rise column
        // (201) uses it.
        int upOrDownColor = BUtils.getColor(mContext, stock.AvgRise, R.attr.quote_list_item_title);
        int dec = stock.getDec();
        // This is false when the row has no member stocks, so amounts then use the non-HK units.
        boolean isHK = isHK(stock);
        String[] amountUnit = mContext.getResources().getStringArray(R.array.number_unit);
        switch (getIndexByTitle(findTitleBy(position))) {
            case 4://成交额
                data.data = QuoteUtils.getAmount(stock.TotalAmount,
                        2, isHK, amountUnit);
                break;
            case 52:
                data.data = QuoteUtils.getAmount(stock.CapticalFlow,
                        2, isHK, amountUnit);
                data.color = BUtils.getColor(mContext, stock.CapticalFlow, R.attr.quote_list_item_title);
                break;
            case 12://股票简称
                // The name comes from the first member stock if there is one, and falls back to
                // StrName, then to "--". A member stock with an empty name shows "--" even if
                // StrName is set.
                if (stock.stocks != null && stock.stocks.size() > 0) {
                    BaseStock stock1 = stock.stocks.get(0);
                    data.data = !TextUtils.isEmpty(stock1.name)
                            ? stock1.name : "--";
                } else {
                    if (!TextUtils.isEmpty(stock.StrName)) {
                        data.data = stock.StrName;
                    } else {
                        data.data = "--";
                    }
                }
                break;
            case 201:
                //平均涨幅
                data.data = QuoteUtils.getPercentWithSign(stock.AvgRise, dec);
                data.color = upOrDownColor;
                break;
            case 202:
                //权重涨幅
                data.data = QuoteUtils.getPercentWithSign(stock.WeightRise, dec);
                data.color = BUtils.getColor(mContext, stock.WeightRise, R.attr.quote_list_item_title);
                break;
            case 13:
                // A count of -1 marks a missing value and shows "--".
                data.data = stock.RiseCounts != -1 ? String.valueOf(stock.RiseCounts) : "--";
                // The fixed positive value gives the rising colour whatever the count is. The fall
                // column below uses -1.0 in the same way for the falling colour.
                data.color = BUtils.getColor(mContext, 1.0);
                break;
            case 204:
                data.data = QuoteUtils.getPrice(stock.PeRate, 2);
                break;
            case 203:
                data.data = QuoteUtils.getPrice(stock.Change, 2)
                        + "%";
                break;
            case 53:
                // For example, 3 up and 2 down gives "3/5". Unlike the separate count columns, -1
                // values are not replaced here.
                data.data = stock.RiseCounts + "/" + (stock.RiseCounts + stock.FallCounts);
                break;
            case 14:
                data.data = stock.FallCounts != -1 ? String.valueOf(stock.FallCounts) : "--";
                data.color = BUtils.getColor(mContext, -1.0);
                break;
        }
        return data;
    }

    private boolean isHK(HotStock stock) {
        // Only the market of the first member stock decides the unit.
        return stock.stocks != null && stock.stocks.size() > 0 && Stocks.isUsingHKUnit(stock.stocks.get(0).marketId);
    }
}
