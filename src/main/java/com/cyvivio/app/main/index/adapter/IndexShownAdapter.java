/*
 * Shows the indicators a provider supplies for a given parent type in a RecyclerView, in one of
 * two row styles chosen by the mode value. The list is fetched once in the constructor and copied;
 * later changes in the provider are not picked up. In mode 1 each row shows a checkbox whose
 * initial state comes from the provider and which a tap toggles. Any other mode shows a "more"
 * control instead. In both styles taps are forwarded to the callback with the item and its
 * position.
 */
package com.cyvivio.app.main.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IIndexProvider;
import com.cyvivio.app.main.index.entity.Index;
import com.velvono.common.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class IndexShownAdapter extends RecyclerView.Adapter<IndexShownAdapter.IndexViewHolder> {
    private final List<Index> mDataList;
    private final IIndexProvider mIndexProvider;
    private final OnItemSelectedListener<Index> mCallback;
    private final Context mContext;
    /**
     * Only the value 1 selects checkbox rows; every other value, 0 or negative included, selects
     * browse rows.
     */
    private final int mMode;

    public IndexShownAdapter(Context context, String parentType, int mode,
                             IIndexProvider indexProvider, OnItemSelectedListener<Index> callback) {
        mContext = context;
        mCallback = callback;
        mIndexProvider = indexProvider;

        // A null provider, or a provider returning null, leaves the adapter with an empty list.
        List<Index> indexList = null;
        if (indexProvider != null) {
            indexList = indexProvider.getIndexList(parentType);
        }
        if (indexList != null) {
            mDataList = new ArrayList<>(indexList.size());
            mDataList.addAll(indexList);
        } else {
            mDataList = new ArrayList<>();
        }
        mMode = mode;
    }


    @NonNull
    @Override
    public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.activity_index_add_right_item, parent, false);
        return new IndexViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final IndexViewHolder holder, int position) {
        // The position is taken from the holder rather than the parameter, and is then used both
        // for the lookup and for the position passed to the callback.
        position = holder.getAdapterPosition();
        final Index index = mDataList.get(position);

        // Captured at bind time for the lambdas; it is not updated unless the row is bound again.
        final int finalPosition = position;
        if (mMode == 1) {
            // checkbox mode: a click toggles the check state
            holder.mMoreView.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.VISIBLE);

            View.OnClickListener listener = view -> {
                // The checkbox is toggled before the callback runs, so the callback can read the
                // new state from the checkbox view it receives.
                holder.mCheckBox.setChecked(holder.mCheckBox.isChecked() == false);
                if (mCallback != null) {
                    mCallback.onItemSelected(holder.mCheckBox, index, finalPosition);
                }
            };
            // The title area and the checkbox area share one listener, so tapping either toggles
            // the same row.
            holder.mTitleLayout.setOnClickListener(listener);
            holder.mCheckBoxLayout.setOnClickListener(listener);
            // The provider's answer overwrites whatever check state the recycled view held from a
            // previous row.
            if (mIndexProvider != null) {
                boolean isChecked = mIndexProvider.isChecked(index);
                holder.mCheckBox.setChecked(isChecked);
            }
        } else {
            // browse mode: title and "more" both report the item
            holder.mMoreView.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);

            holder.mTitleLayout.setOnClickListener(view -> {
                if (mCallback != null) {
                    // Browse mode passes the whole row view rather than a checkbox, so the
                    // callback can tell the two modes apart by the view it gets.
                    mCallback.onItemSelected(holder.itemView, index, finalPosition);
                }
            });
            holder.mMoreView.setOnClickListener(view -> {
                if (mCallback != null) {
                    mCallback.onItemSelected(holder.itemView, index, finalPosition);
                }
            });
        }
        holder.mTitleView.setText(index.idTW);
        // The subtitle shows one of two fixed strings, depending on whether the index counts as a
        // main type.
        holder.mSubtitleView.setText(index.isMainSkillType() ? R.string.
                index_main_skill2 : R.string.index_sub_skill2);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class IndexViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleView;
        TextView mSubtitleView;

        View mTitleLayout;

        CheckBox mCheckBox;
        View mCheckBoxLayout;

        View mMoreView;

        IndexViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.index_addition_title_id);
            mSubtitleView = itemView.findViewById(R.id.index_addition_subtitle_id);
            mCheckBox = itemView.findViewById(R.id.index_addition_cb_id);
            mCheckBoxLayout = itemView.findViewById(R.id.index_addition_cb_layout_id);
            mMoreView = itemView.findViewById(R.id.index_addition_more_layout_id);
            mTitleLayout = itemView.findViewById(R.id.index_addition_title_layout_id);
        }
    }
}
