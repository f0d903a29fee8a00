/*
 * Shows one list row per string in a fixed array, inflating the broker item layout for each row
 * and putting the string into its content text view.
 */
package com.cyvivio.app.main.market.hkstock.teletext.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivio.R;

public class BrokerAdapter extends BaseAdapter {


    private Context context;
    /**
     * Twenty identical entries; getCount and getItem read this public array directly, so assigning
     * a new array changes what later calls return.
     */
    public String[] arrays=new String[]{"4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056","4056"};

    public BrokerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrays.length;
    }

    @Override
    public String getItem(int i) {
        return arrays[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //加载布局为一个视图
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_hk_broker, viewGroup, false);
        TextView textView=inflate.findViewById(R.id.tv_content);
        textView.setText(getItem(i));
        return inflate;
    }
}
