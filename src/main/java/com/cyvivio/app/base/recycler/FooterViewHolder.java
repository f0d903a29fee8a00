/*
 * Footer row for a list that shows a loading, no-more or continue-loading message, picked by
 * setLoadState.
 */
package com.cyvivio.app.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public static final int COMPLETE = 2;
    public static final int LOADING = 1;
    private TextView footerView;

    public FooterViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.item_foot_list_no_more, null));
        footerView = itemView.findViewById(R.id.footer_id);
    }

    public void setLoadState(int h) {
        // LOADING shows the loading text and COMPLETE the no-more text; any other value, 0
        // included, shows the continue text.
        if (LOADING == h) {
            footerView.setText(R.string.loading_more);
        } else if (COMPLETE == h) {
            footerView.setText(R.string.loading_no_more);
        } else {
            footerView.setText(R.string.loading_more_continue);
        }
    }
}
