/*
 * Implements the title/value row with three pairs inflated from one layout when the object is
 * built. The root view is tagged with this instance, so code holding only the view can get back to
 * the handicap through getTag.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;

public class HandicapLine extends Handicap {
    private View rootView;
    private TextView itemTitleView1;
    private TextView itemTitleView2;
    private TextView itemTitleView3;

    private TextView itemValueView1;
    private TextView itemValueView2;
    private TextView itemValueView3;

    public HandicapLine(Context context){
        inflate(context);
    }

    private void inflate(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_market_stock_detail_handicap_line, null);
        itemTitleView1 = rootView.findViewById(R.id.item1_title_id);
        itemTitleView2 = rootView.findViewById(R.id.item2_title_id);
        itemTitleView3 = rootView.findViewById(R.id.item3_title_id);
        itemValueView1 = rootView.findViewById(R.id.item1_value_id);
        itemValueView2 = rootView.findViewById(R.id.item2_value_id);
        itemValueView3 = rootView.findViewById(R.id.item3_value_id);
        rootView.setTag(this);
    }

    public View getView(){
        return rootView;
    }

    @Override
    public TextView[] getTitleViews() {
        // A new array is built on each call, in slot order, so index 0 is the first title. The
        // value getter follows the same order, which keeps the pairing that Handicap relies on.
        return new TextView[]{
                itemTitleView1, itemTitleView2, itemTitleView3
        };
    }

    @Override
    public TextView[] getValueViews() {
        return new TextView[]{
                itemValueView1, itemValueView2, itemValueView3
        };
    }
}
