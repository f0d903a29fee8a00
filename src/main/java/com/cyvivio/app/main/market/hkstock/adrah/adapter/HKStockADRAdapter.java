/*
 * Binds each row of the ADR list. The first column stacks the name over the code, and three more
 * columns each pair a top and a bottom cell: Hong Kong price and change percent, ADR price and
 * change percent, and the price difference and its percent. Every number uses the decimal count of
 * the Hong Kong symbol's market. Each colour comes from BUtils.getColor given the related change
 * value. canLoadMore returns false, so the list is one page, and the view holder finds its eight
 * text views once.
 */
package com.cyvivio.app.main.market.hkstock.adrah.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class HKStockADRAdapter extends AbsRecyclerViewAdapter<AHADRStock, HKStockADRAdapter.ADRViewHolder> {
    public HKStockADRAdapter(Context context, List<AHADRStock> list) {
        super(context, list);
    }

    @Override
    protected ADRViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's XML layout params are not applied;
        // setItemNewHeight creates params when a view has none.
        return new ADRViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_market_hk_adr_item, null));
    }

    @Override
    protected void onBindViewHolderImpl(ADRViewHolder holder, int position) {
        // Rows with no Hong Kong leg show placeholders in every cell, so a recycled holder keeps
        // nothing from the row it showed before.
        AHADRStock adrStock = getItem(position);
        Symbol H = adrStock.mFirstStock;
        if(H != null) {
            // One decimal count, from the Hong Kong symbol's market, formats the HK values, the
            // ADR values and the difference alike.
            int dec = Stocks.getDecByMarket(H.market);
            String name = TransferUtils.transferName(mContext, H);
            holder.itemTop1.setText(name);
            holder.itemTop1.setTextSize(16);
            // Name and code are stacked in the first column, 35dp and 25dp tall and both indented
            // 13dp. The name is anchored to the bottom and the code to the top, so they meet in
            // the middle.
            holder.itemTop1.setGravity(Gravity.START | Gravity.BOTTOM);
            holder.itemTop1.setPadding(BUtils.dp2px(13), 0, 0, BUtils.dp2px(4));
            holder.itemBottom1.setText(TextUtils.isEmpty(H.code) ? "--" : H.code);
            holder.itemBottom1.setTextSize(11);
            holder.itemBottom1.setGravity(Gravity.START | Gravity.TOP);
            holder.itemBottom1.setPadding(BUtils.dp2px(13), 0, 0, 0);
            setItemNewHeight(holder.itemTop1, BUtils.dp2px(35));
            setItemNewHeight(holder.itemBottom1, BUtils.dp2px(25));

            // Called after the name text and cell height are set, so fitting works on this row's
            // values.
            UIUtils.autoFitTextSize(holder.itemTop1);

            // HK price, falling back to the last close when there is no valid price
            double price = Double.isNaN(H.price) || H.price == 0 ? H.lastClose : H.price;
            // The price cell is coloured by the change, not the price, so a fallback to the last
            // close still gets the change colour; for example, price 0 with lastClose 12.5 shows
            // 12.5.
            setItemStyle(holder.itemTop2, price, dec, H.getChange(mContext));
            setItemPctStyle(holder.itemBottom2, H.getChangePct(mContext), dec);

            // ADR price and change
            double chg = adrStock.getADRChange();
            double chgPct = adrStock.getADRChangePct();
            // The ADR price uses the ADR change for its colour and the Hong Kong market's
            // decimals.
            setItemStyle(holder.itemTop3, adrStock.getADRPrice(), dec, chg);
            setItemPctStyle(holder.itemBottom3, chgPct, dec);

            // relative price difference
            double pd = adrStock.getRelativePriceDiff();
            double pdp = adrStock.getRelativePriceDiffPct();
            // getWithSign puts an explicit sign on the difference, and its colour comes from the
            // difference itself.
            holder.itemTop4.setText(QuoteUtils.getWithSign(pd, dec));
            holder.itemTop4.setTextColor(BUtils.getColor(mContext, pd, R.attr.market_hk_adr_list_item_title));
            setItemPctStyle(holder.itemBottom4, pdp, dec);
        } else {
            // Only the text is reset here; text sizes, padding, heights and colours from an
            // earlier binding stay on the holder.
            for (TextView v : new TextView[]{holder.itemTop1, holder.itemTop2, holder.itemTop3, holder.itemTop4,
                    holder.itemBottom1, holder.itemBottom2, holder.itemBottom3, holder.itemBottom4}) {
                v.setText("--");
            }
        }
    }

    /**
     * Existing params are reused so width and other fields stay; when there are none, new params
     * get width -1, which is MATCH_PARENT.
     */
    private void setItemNewHeight(TextView textView,  int height){
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if(lp == null){
            lp = new ViewGroup.LayoutParams(-1, height);
        }else{
            lp.height = height;
        }
        textView.setLayoutParams(lp);
    }

    private void setItemStyle(TextView price, double p, int dec, double chg){
        price.setText(QuoteUtils.getPrice(p, dec));
        price.setTextColor(BUtils.getColor(mContext, chg, R.attr.market_hk_adr_list_item_title));
    }

    /**
     * Text and colour both come from the same percent value.
     */
    private void setItemPctStyle(TextView pct, double chgPct, int dec){
        pct.setText(QuoteUtils.getPercentWithSign(chgPct, dec));
        pct.setTextColor(BUtils.getColor(mContext, chgPct, R.attr.market_hk_adr_list_item_title));
    }

    @Override
    protected int getItemViewTypeImpl(int position) {
        return super.getItemViewTypeImpl(position);
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    /**
     * Holds the four columns' top cells (adr_item_n_0) and bottom cells (adr_item_n_1), looked up
     * once per holder so binding does no findViewById.
     */
    static class ADRViewHolder extends RecyclerView.ViewHolder{
        TextView itemTop1, itemTop2, itemTop3, itemTop4;
        TextView itemBottom1, itemBottom2, itemBottom3, itemBottom4;
        ADRViewHolder(View itemView) {
            super(itemView);
            itemTop1 = itemView.findViewById(R.id.adr_item_1_0);
            itemTop2 = itemView.findViewById(R.id.adr_item_2_0);
            itemTop3 = itemView.findViewById(R.id.adr_item_3_0);
            itemTop4 = itemView.findViewById(R.id.adr_item_4_0);

            itemBottom1 = itemView.findViewById(R.id.adr_item_1_1);
            itemBottom2 = itemView.findViewById(R.id.adr_item_2_1);
            itemBottom3 = itemView.findViewById(R.id.adr_item_3_1);
            itemBottom4 = itemView.findViewById(R.id.adr_item_4_1);
        }
    }
}
