/*
 * ListView adapter that binds A-share news items to rows of a shared news layout, colouring each
 * row from theme attributes of the given context.
 */
package com.cyvivio.app.main.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.cyvivio.common.BUtils;

import java.util.List;

/**
 * Rows of an A-share news list: title, then date and source.
 */
public class AStockInfoListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AStockInfoListBean.DataBean> list;

    public AStockInfoListAdapter(Context context, List<AStockInfoListBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public AStockInfoListBean.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colours are applied only on inflation because a recycled row keeps them. Text is set on
        // every call, since a recycled row still shows its previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hk_stock_news, parent, false);
            TextView title = convertView.findViewById(R.id.title);
            TextView time = convertView.findViewById(R.id.time);
            TextView source = convertView.findViewById(R.id.source_id);
            title.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_title));
            // Date and source share the subtitle colour attribute.
            time.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_subtitle));
            source.setTextColor(BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_subtitle));
            convertView.findViewById(R.id.item_root_layout_id).setBackgroundColor(
                    BUtils.getColorByAttr(context, R.attr.market_stock_detail_info_hk_news_bg));
        }
        // Views are looked up again on each bind, so the row layout must contain title, time and
        // source_id.
        AStockInfoListBean.DataBean item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.time)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.source_id)).setText(item.getMedia());
        return convertView;
    }
}
