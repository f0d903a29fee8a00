/*
 * Supplies the text and colour for each right-hand cell of one stock row in a quote table.
 * getIndexByPosition picks the column, and the cell takes the matching bean field. Columns 1 and 4
 * choose their colour by comparing numbers. Every other column keeps the title colour set at the
 * start.
 */
package com.cyvivio.app.main.market.feature.adapter;

import android.content.Context;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

public class DataSpeakStockRightAdapter extends AbsNewSimpleRightAdapter<DataSpeakingStockBean> {
    public DataSpeakStockRightAdapter(Context context, IConvert<DataSpeakingStockBean> convert) {
        super(context, convert);
    }

    @Override
    public QuoteRowTableView.ColCell getData(DataSpeakingStockBean bean, int position) {
        QuoteRowTableView.ColCell cell = new QuoteRowTableView.ColCell();
        // Default colour for every column. Only the branches for columns 1 and 4 replace it.
        cell.color = BUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);
        switch (getIndexByPosition(position)) {
            case 1:
                cell.data = bean.getNowPrice();
                // Both strings must parse as doubles, or parseDouble throws NumberFormatException.
                // For example, a current price of 9.80 against a chosen price of 10.00 takes the
                // "less than" branch and gets the column_small colour. Equal prices keep the title
                // colour.
                if (Double.parseDouble(bean.getNowPrice()) == Double.parseDouble(bean.getChoosePrice())){
                    cell.color = UIUtils.getColorByAttr(mContext,R.attr.quote_list_item_title);
                }else if (Double.parseDouble(bean.getNowPrice()) < Double.parseDouble(bean.getChoosePrice())){
                    cell.color = UIUtils.getColorByAttr(mContext,R.attr.data_speak_stock_list_column_small);
                }else {
                    cell.color = UIUtils.getColorByAttr(mContext,R.attr.data_speak_stock_list_column_large);
                }
                break;
            case 2:
                cell.data = bean.getChoosePrice();
                break;
            case 3:
                cell.data = bean.getChooseTime();
                break;
            case 4:
                // The percent sign is added only to the displayed text. The colour depends on the
                // sign of the parsed rate: "-3.5" gives the column_small colour, "0" the title
                // colour, and "2" the column_large colour.
                cell.data = bean.getEarnRateYear() + "%";
                if (Double.parseDouble(bean.getEarnRateYear()) == 0){
                    cell.color = UIUtils.getColorByAttr(mContext,R.attr.quote_list_item_title);
                }else if (Double.parseDouble(bean.getEarnRateYear()) < 0){
                    cell.color = UIUtils.getColorByAttr(mContext,R.attr.data_speak_stock_list_column_small);
                }else {
                    cell.color = UIUtils.getColorByAttr(mContext,R.attr.data_speak_stock_list_column_large);
                }
                break;
            case 5:
                cell.data = bean.getTradeTimes() + "";
                break;
            case 6:
                cell.data = bean.getHoldDays() + "";
                break;
        }
        // For an index outside 1–6 no branch runs, so the cell is returned with the default colour
        // and its data never assigned.
        return cell;
    }
}
