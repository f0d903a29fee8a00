/*
 * Backs the drag-sortable settings list: one row per cached entry, each with a title and a delete
 * control. The adapter owns a private copy of the list it receives, and exposes that copy through
 * getDataList, so the activity's drag handling mutates it directly. Title taps are forwarded to an
 * optional listener. Deletion asks for confirmation and then persists the shortened list straight
 * away and raises ALL_SKILL_CHANGED.
 */
package com.cyvivio.app.main.index.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexSettingAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Copied from the constructor argument and never reassigned; a null argument gives an empty
     * list, not null.
     */
    private final List<IndexCacheData> mDataList;
    private OnItemSelectedListener<IndexCacheData> mOnItemSelectedListener;

    public IndexSettingAdapter(Context context, List<IndexCacheData> list){
        mContext = context;
        if(list == null){
            mDataList = new ArrayList<>(0);
        }else {
            mDataList = new ArrayList<>(list.size());
            mDataList.addAll(list);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<IndexCacheData> onItemSelectedListener){
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public IndexCacheData getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change when rows are reordered or deleted.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        // Recycled rows reuse the holder stored in the tag instead of looking the child views up
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_index_setting_item, null);
            vh = new ViewHolder();
            vh.mTitleView = convertView.findViewById(dz.astock.huiyang.R.id.title_id);
            vh.mDeleteView = convertView.findViewById(R.id.index_setting_delete_id);
            vh.itemView = convertView;
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        IndexCacheData indexCacheData = mDataList.get(position);

        vh.mTitleView.setText(indexCacheData.name);

        // Both listeners are reattached on every bind because a recycled row may still hold
        // closures for a different item.
        vh.mDeleteView.setOnClickListener(view -> {
            //delete
            delete(indexCacheData);
        });
        vh.mTitleView.setOnClickListener(view -> {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(view,indexCacheData,position);
            }
        });
        return convertView;
    }

    /**
     * Nothing changes unless the positive button is chosen; cancelling or dismissing leaves the
     * list and storage untouched.
     */
    private void delete(IndexCacheData indexCacheData){
        String content = UIUtils.getString(mContext, R.string.delete_index_tips);
        DialogManager.showConfirmDialog(mContext, content,
                R.string.btn_cancel, R.string.btn_confirm, true,
                (dialog, which, isChecked) -> {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        List<IndexCacheData> dataList = getDataList();
                        // Removes the first element equal to the captured item, not a position, so
                        // an earlier reorder does not shift the target.
                        dataList.remove(indexCacheData);
                        notifyDataSetChanged();
                        // Persisted immediately, unlike drag reorders, which are written only when
                        // the activity pauses.
                        IndexCacheUtils.writeAllSkillList(mContext, dataList);
                        IndexCacheUtils.removeIndexUnchecked(mContext, dataList);
                        // Signals other screens, and this activity's next onResume, that the
                        // stored list has changed.
                        IndexConst.ALL_SKILL_CHANGED.set(true);
                    }
                });
    }

    static class ViewHolder {
        TextView mTitleView;
        View mDeleteView;
        View itemView;
    }

    /**
     * Returns the live internal list, so callers that modify it must call notifyDataSetChanged
     * themselves.
     */
    public final List<IndexCacheData> getDataList() {
        return mDataList;
    }

    /**
     * Refills the existing list in place, so references already obtained from getDataList stay
     * valid; null input is ignored.
     */
    public void updateDataList(List<IndexCacheData> dataList) {
        if (dataList != null) {
            mDataList.clear();
            mDataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }


}
