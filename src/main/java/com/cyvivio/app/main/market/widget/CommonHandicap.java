/*
 * Binds a quote panel. Six title/value text pairs (high, low, open, transfer, volume and amount,
 * by view id) are exposed to the Handicap base class. The price, change and change-percent views
 * are driven by BaseStockHelper. All view lookups happen once in the constructor, and updateView
 * only forwards the stock to the helper.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.util.BaseStockHelper;
import com.cyvivio.app.main.market.util.IUpdateView;

public class CommonHandicap extends Handicap implements IUpdateView<BaseStock> {
    private BaseStockHelper mStockHelper;
    private TextView itemTitleView1;
    private TextView itemTitleView2;
    private TextView itemTitleView3;
    private TextView itemTitleView4;
    private TextView itemTitleView5;
    private TextView itemTitleView6;
    private TextView itemValueView1;
    private TextView itemValueView2;
    private TextView itemValueView3;
    private TextView itemValueView4;
    private TextView itemValueView5;
    private TextView itemValueView6;

    public CommonHandicap(Context context, View view) {
        inflate(context, view);
    }

    /**
     * Every view comes from the given view's hierarchy. A missing id leaves its field null, and
     * the arrays below then carry that null.
     */
    private void inflate(Context context, View view) {
        itemTitleView1 = view.findViewById(R.id.high_title_id);
        itemTitleView2 = view.findViewById(R.id.low_title_id);
        itemTitleView3 = view.findViewById(R.id.open_title_id);
        itemTitleView4 = view.findViewById(R.id.transfer_title_id);
        itemTitleView5 = view.findViewById(R.id.volume_title_id);
        itemTitleView6 = view.findViewById(R.id.amount_title_id);

        itemValueView1 = view.findViewById(R.id.high_id);
        itemValueView2 = view.findViewById(R.id.low_id);
        itemValueView3 = view.findViewById(R.id.open_id);
        itemValueView4 = view.findViewById(R.id.transfer_id);
        itemValueView5 = view.findViewById(R.id.volume_id);
        itemValueView6 = view.findViewById(R.id.amount_id);

        TextView priceTextView = view.findViewById(R.id.price_id);
        TextView changeTextView = view.findViewById(R.id.stock_change_id);
        TextView changePctTextView = view.findViewById(R.id.stock_change_pct_id);

        mStockHelper = new BaseStockHelper(context, priceTextView, changeTextView,
                changePctTextView);
    }

    @Override
    public TextView[] getTitleViews() {
        // Returns a new array on each call. Index i here pairs with index i of getValueViews; for
        // example, index 3 is the transfer title and its value.
        return new TextView[]{itemTitleView1, itemTitleView2, itemTitleView3,
                itemTitleView4, itemTitleView5, itemTitleView6};
}

    @Override
    public TextView[] getValueViews() {
        return new TextView[]{itemValueView1, itemValueView2, itemValueView3,
                itemValueView4, itemValueView5, itemValueView6};
    }

    @Override
    public void updateView(BaseStock item) {
        // Only the price, change and change-percent views are refreshed here; this method does not
        // touch the six value views.
        mStockHelper.updateView(item);
    }

}
