/*
 * Card showing one hot sector and its first constituent stock. init inflates the item layout into
 * this LinearLayout and finds its five text views. updateView fills them from a HotStock: the
 * sector name and average rise, then the first stock's name, change and change percent. Every
 * number is formatted with the sector's decimal count and coloured by BUtils.getColor from its
 * value.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

public class MarketHotItem extends LinearLayout {
    private TextView hotNameView; //热点名称
    private TextView hotChangePctView;//平均涨幅
    private TextView stockNameView;//股票名称
    private TextView stockChangeView;//涨跌
    private TextView stockChangePctView;//涨幅



    public MarketHotItem(Context context) {
        super(context);
        init(context);
    }

    public MarketHotItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarketHotItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        setBackgroundResource(R.drawable.bg_shape_corner_r4);
        // Passing this as the root attaches the inflated views to the card, so the lookups below
        // search the card's children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_hot, this);
        hotNameView = view.findViewById(R.id.cct_name);
        hotChangePctView = view.findViewById(R.id.cct_change_pct);
        stockNameView = view.findViewById(R.id.stk_name);
        stockChangeView = view.findViewById(R.id.stk_change);
        stockChangePctView = view.findViewById(R.id.stk_change_pct);

    }


    public void updateView(HotStock stock) {
        // The tag is set before the null check, so a null stock clears the old tag while the text
        // views keep their previous content.
        setTag(stock);

        if(stock == null){
            return;
        }
        // This one decimal count from the sector formats every number on the card.
        int dec = stock.getDec();
        String blockName = TransferUtils.transferName(getContext(), stock.BlockName, stock.BlockName_T,
                stock.BlockName);
        String rise = QuoteUtils.getPercentWithSign(stock.AvgRise, dec);
        int color = BUtils.getColor(getContext(), stock.AvgRise, R.attr.quote_list_item_title);
        // Text size and single-line ellipsizing are reapplied on every update.
        hotNameView.setTextSize(14);
        hotNameView.setText(blockName);//名称
        hotChangePctView.setText(rise);//涨幅
        hotChangePctView.setTextColor(color);

        hotNameView.setEllipsize(TextUtils.TruncateAt.END);
        hotNameView.setSingleLine(true);


        // Without constituent stocks, the stock rows show "--".
        stockNameView.setText("--");
        stockChangeView.setText("--");
        stockChangePctView.setText("--");
        // The placeholders are written before this check, so an empty or null list leaves "--"
        // instead of a previous stock's values.
        if(stock.stocks == null || stock.stocks.size() <= 0){
            return;
        }

        // Only the first constituent is shown, and a null entry there also leaves the
        // placeholders.
        BaseStock baseStock = stock.stocks.get(0);
        if(baseStock == null){
            return;
        }
        String stockName = baseStock.name;
        // A null or empty name shows the same placeholder.
        if(TextUtils.isEmpty(stockName))
            stockName = "--";
        double change = baseStock.getChange();
        double changePct = baseStock.getChangePct();
        // Change and change percent share one colour, taken from the change value, so the two
        // always match.
        int chagneColor = BUtils.getColor(getContext(), change, R.attr.quote_list_item_title);

        stockNameView.setText(stockName);
        stockNameView.setEllipsize(TextUtils.TruncateAt.END);
        stockNameView.setSingleLine(true);
        stockChangeView.setText(QuoteUtils.getPrice(change, dec));//涨跌
        stockChangePctView.setText(QuoteUtils.getPercentWithSign(changePct, dec));//涨幅
        stockChangeView.setTextColor(chagneColor);
        stockChangePctView.setTextColor(chagneColor);


    }
}
