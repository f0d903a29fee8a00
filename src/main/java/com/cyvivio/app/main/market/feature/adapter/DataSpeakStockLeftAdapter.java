/*
 * Renders the left name column of a quote table for data-speaking stock beans, using the helper
 * inherited from AbsSimpleLeftAdapter.
 */
package com.cyvivio.app.main.market.feature.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.common.BUtils;

public class DataSpeakStockLeftAdapter extends AbsSimpleLeftAdapter<DataSpeakingStockBean> {
    public DataSpeakStockLeftAdapter(Context context, IConvert<DataSpeakingStockBean> convert) {
        super(context, convert);
    }

    @Override
    protected boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, DataSpeakingStockBean data){
        data.getStockCode();
        String description = data.getStockName();

        // Each row gets 10dp left padding, the stock name as the main text and the market value,
        // turned into a string, as the bottom line. The helper's result is returned unchanged.
        getHelper().setNameCodePadding(holder.itemView, BUtils.dp2px(10), 0, 0, 0);
        String leftBottomTitle = String.valueOf(data.getStockMarket());
        return getHelper().handleItemView(holder.itemView, description, leftBottomTitle, null);
    }
}
