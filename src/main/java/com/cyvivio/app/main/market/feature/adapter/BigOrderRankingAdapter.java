/*
 * Feeds an ExpandableListView with named groups of big-order ranking entries. The constructor and
 * replace copy the caller's group names and name-to-entries map into the adapter's own
 * collections, and each group's children are looked up by its name. Within a group, child 0 is
 * drawn as a column header whose third title comes from that entry. Later children are stock rows
 * with code, name and formatted price. Tapping a stock row opens StockDetailActivity with a copy
 * of the whole group list and the row index.
 */
package com.cyvivio.app.main.market.feature.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.entity.BigOrderRanking;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigOrderRankingAdapter extends BaseExpandableListAdapter {
    private final Context mContext;

    /**
     * Group titles in display order; each title is also the key into mGroupMap.
     */
    private final List<String> mGroupList;

    /**
     * Children per group title. A missing key means the group shows no children.
     */
    private final Map<String, List<BigOrderRanking>> mGroupMap;

    public BigOrderRankingAdapter(Context context, List<String> groupList, Map<String, List<BigOrderRanking>> groupMap) {
        this.mContext = context;
        this.mGroupList = new ArrayList<>();
        this.mGroupMap = new HashMap<>();
        // Null or empty input leaves the adapter empty rather than failing.
        if (groupList != null && groupList.size() > 0) {
            mGroupList.addAll(groupList);
        }
        if (groupMap != null && groupMap.size() > 0) {
            mGroupMap.putAll(groupMap);
        }
    }

    public void replace(List<String> groupList, Map<String, List<BigOrderRanking>> groupMap) {
        // Each argument is replaced only when it is non-null, so replace(newNames, null) keeps the
        // old map but still refreshes the list.
        if (groupList != null) {
            mGroupList.clear();
            mGroupList.addAll(groupList);
        }
        if (groupMap != null) {
            mGroupMap.clear();
            mGroupMap.putAll(groupMap);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupName = mGroupList.get(groupPosition);
        List<BigOrderRanking> childList = mGroupMap.get(groupName);
        // A group title with no map entry reports zero children.
        return childList == null ? 0 : childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public BigOrderRanking getChild(int groupPosition, int childPosition) {
        String groupName = mGroupList.get(groupPosition);
        List<BigOrderRanking> childList = mGroupMap.get(groupName);
        // Positions beyond the list, or a group without entries, return null instead of throwing.
        if (childList != null && childPosition < childList.size()) {
            return childList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = mGroupList.get(groupPosition);
        GroupViewHolder holder;
        // Inflates and caches the holder only for a new view; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_big_order_ranking_group, parent, false);
            holder = new GroupViewHolder();
            holder.headerView = convertView.findViewById(R.id.iv_head_icon);
            holder.titleView = convertView.findViewById(dz.astock.huiyang.R.id.title_id);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (holder != null) {
            // The arrow icon follows the expanded state: down when open, the "more" arrow when
            // closed.
            int resource = isExpanded ? R.mipmap.icon_arrow_down2 : R.mipmap.icon_arrow_more;
            holder.headerView.setImageResource(resource);
            holder.titleView.setText(groupName);
        }
        // The group height is forced to 44dp on every bind, whatever the inflated layout says.
        int height = UIUtils.dp2px(mContext, 44);
        setChildViewLayoutParams(convertView, height);
        int color = UIUtils.getColorByAttr(mContext, R.attr.big_order_item_bg);
        convertView.setBackgroundColor(color);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String groupName = mGroupList.get(groupPosition);
        List<BigOrderRanking> childList = mGroupMap.get(groupName);
        BigOrderRanking childEntity = null;
        if (childList != null && childPosition < childList.size()) {
            childEntity = childList.get(childPosition);
        }
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_big_order_ranking_child_item, parent, false);
            holder = new ChildViewHolder();
            holder.codeView = convertView.findViewById(R.id.code_id);
            holder.nameView = convertView.findViewById(R.id.name_id);
            holder.valueView = convertView.findViewById(R.id.value_id);
            holder.divideView = convertView.findViewById(R.id.divide_id);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Rows are bound only when both a holder and an entry exist.
        if (holder != null && childEntity != null) {
            int titleColor = UIUtils.getColorByAttr(mContext, R.attr.big_order_title_text);
            int valueColor = UIUtils.getColorByAttr(mContext, R.attr.big_order_title_value);
            // Child 0 is the header row. It is 44dp high, uses the header background and fixed
            // code and name titles, and takes its third title from the entry's getRightTitleId.
            if (childPosition == 0) {
                int height = UIUtils.dp2px(mContext, 44);
                setChildViewLayoutParams(convertView, height);
                int backgroundColor = UIUtils.getColorByAttr(mContext, R.attr.big_order_title_bg);
                convertView.setBackgroundColor(backgroundColor);
                holder.codeView.setText(R.string.big_order_code);
                holder.codeView.setTextColor(titleColor);
                holder.nameView.setText(R.string.big_order_name);
                holder.nameView.setTextColor(titleColor);
                holder.valueView.setText(childEntity.getRightTitleId());
                holder.valueView.setTextColor(titleColor);
            } else {
                // Stock rows are 40dp high. The code keeps the title color while the name and
                // value use the value color.
                int height = UIUtils.dp2px(mContext, 40);
                setChildViewLayoutParams(convertView, height);
                int backgroundColor = UIUtils.getColorByAttr(mContext, R.attr.big_order_item_bg);
                convertView.setBackgroundColor(backgroundColor);

                holder.codeView.setText(childEntity.code);
                holder.codeView.setTextColor(titleColor);

                holder.nameView.setText(childEntity.getCurrentName(mContext));
                holder.nameView.setTextColor(valueColor);

                // The price is formatted by QuoteUtils.getPrice with the entry's own decimal
                // count.
                String value = QuoteUtils.getPrice(childEntity.getValueBy(), childEntity.getDecBy());
                holder.valueView.setText(value);
                holder.valueView.setTextColor(valueColor);
            }
            // The divider is hidden under the last child of a group.
            holder.divideView.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
            // The first child row is the column header and is not clickable
            convertView.setOnClickListener(childPosition != 0 ? v -> {
                // The list passed on is a copy of the whole group, header entry included, so
                // childPosition indexes the tapped stock in it. For example, tapping child 3
                // passes index 3, the third stock after the header.
                List list = new ArrayList<>(childList.size());
                list.addAll(childList);
                StockDetailActivity.start(mContext, new Bundle(), list, childPosition, "BigOrderRanking");
            } : null);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves clicks to the listener set on each row view.
        return false;
    }

    /**
     * Reuses the view's layout params when present and changes only the height. A view without
     * params gets full width and the given height.
     */
    private void setChildViewLayoutParams(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    static class GroupViewHolder {
        /**
         * 分类前面箭头
         */
        ImageView headerView;
        /**
         * 分类的名称
         */
        TextView titleView;
    }

    static class ChildViewHolder {
        /**
         * 股票代码
         */
        TextView codeView;
        /**
         * 股票名称
         */
        TextView nameView;
        /**
         * 股票值
         */
        TextView valueView;
        /**
         * 分隔线
         */
        View divideView;
    }
}
