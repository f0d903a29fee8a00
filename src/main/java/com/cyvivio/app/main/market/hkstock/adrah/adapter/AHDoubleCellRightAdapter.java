/*
 * Fills the right-hand cells of a two-line quote grid for paired stocks. The top text shows a
 * field of the first symbol and the bottom text the same field of the second symbol, with the
 * field chosen by the column key from getIndexByTitle. One key instead collapses the cell into a
 * single taller line showing the pair's premium. fillList holds the per-field formatting shared by
 * both legs.
 */
package com.cyvivio.app.main.market.hkstock.adrah.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

public class AHDoubleCellRightAdapter extends RightAdapter<AHADRStock> {

    public AHDoubleCellRightAdapter(Context context,
                                    IConvert<AHADRStock> convert){
        super(context, convert);
    }
    @Override
    protected View createConvertItemView(LayoutInflater inflater){
        return inflater.inflate(R.layout.item_double_cell, null);
    }

    @Override
    protected boolean handleConvertItemView(View convertView, int position, AHADRStock data, String title) {
        TextView titleView = convertView.findViewById(dz.astock.huiyang.R.id.title_id);
        TextView subView = convertView.findViewById(R.id.sub_title_id);

        Symbol H = data.mFirstStock;
        Symbol A = data.mSecondStock;

        // The column title is mapped to the numeric key that both fillList and the premium branch
        // below switch on.
        int key = getIndexByTitle(title);
        titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        subView.setGravity(Gravity.TOP | Gravity.CENTER);

        // Each leg is filled only when present; for a null leg this method leaves that text view
        // untouched.
        if(H != null)
            fillList(H, titleView, key);

        if(A != null)
            fillList(A, subView, key);

        // For key 33 the two lines become one: the sub view is hidden and the title shows the
        // premium, centred and 60dp tall. Its decimals follow the second symbol's market, or 2
        // when that symbol is missing.
        if(key == 33){
            int dec;
            if(data.mSecondStock != null){
                dec = Stocks.getDecByMarket(data.mSecondStock.market);
            }else{
                dec = 2;
            }
            subView.setVisibility(View.GONE);
            double pre = data.getPremium();
            titleView.setText(QuoteUtils.getPercentWithSign(pre,dec));
            titleView.setTextColor(BUtils.getColor(mContext, pre, R.attr.market_hk_ah_list_item_title));
            titleView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            // Existing params are reused so their other fields survive; new params get width -1,
            // which is MATCH_PARENT.
            if(lp == null){
                lp = new ViewGroup.LayoutParams(-1, BUtils.dp2px(60));
            }else{
                lp.height = BUtils.dp2px(60);
            }
            titleView.setLayoutParams(lp);
        }
        return true;
    }

    private void fillList(Symbol symbol, TextView textView, int key){
        // The decimal count comes from the symbol's own market, so each leg may format with
        // different precision.
        int dec = Stocks.getDecByMarket(symbol.market);
        int color = BUtils.getColor(mContext, symbol.getChange(mContext), R.attr.market_hk_ah_list_item_title);
        // Every field starts in the colour for a zero change. The price, percent and change keys
        // then override it with the colour for the symbol's change, while the code key keeps the
        // neutral colour.
        textView.setTextColor(BUtils.getColor(mContext,0.0,R.attr.market_hk_ah_list_item_title));
        switch (key){
            case 34:
                textView.setText(TextUtils.isEmpty(symbol.code) ? "--" : symbol.code);
                break;
            case 35:
                // When QuoteUtils.illegal flags the live price, the last close is shown instead.
                double p = QuoteUtils.illegal(symbol.price) ? symbol.lastClose : symbol.price;
                textView.setText(QuoteUtils.getPrice(p, dec));
                textView.setTextColor(color);
                break;
            case 36:
                textView.setTextColor(color);
                textView.setText(QuoteUtils.getPercentWithSign(symbol.getChangePct(mContext), dec));
                break;
            case 37:
                textView.setText(QuoteUtils.getPrice(symbol.getChange(mContext), dec));
                textView.setTextColor(color);
                break;
            // Other keys set only the neutral colour and leave the text unchanged.
            default:
                break;
        }
    }
}
