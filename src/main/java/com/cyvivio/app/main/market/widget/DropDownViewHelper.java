/*
 * Shows a list of strings as a single-choice vertical RecyclerView that marks the selected item
 * with checked colors. The first inflate call builds the RecyclerView, its divider, background and
 * adapter, and adds it to the container. Later inflate calls only replace the selection and
 * redraw. The listener setter forwards to the adapter, so it takes effect only when called after
 * the first inflate.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.DividerItemDecoration;
import com.cyvivio.common.BUtils;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DropDownViewHelper {
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    /**
     * When false, a null or empty selection falls back to the first item; when true, it is kept as
     * it is.
     */
    private boolean canSelectedItemNull = false;
    /**
     * Left padding for items, in pixels, read only when the adapter is created; 0 means the
     * default 10 dp.
     */
    private int leftPadding;

    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    /**
     * The list itself is used only on the first call. Later calls pass data to updateList just for
     * the default-item check, so the adapter keeps showing the original list object.
     */
    public void inflate(Context context, ViewGroup container, List<String> data, String selectedItem) {
        if (mRecyclerView == null) {
            mRecyclerView = new RecyclerView(context);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            int dividerColor = UIUtils.getColorByAttr(context, R.attr.market_hk_warrant_item_divide);
            int dividerHeight = UIUtils.dp2px(context, 1);
            RecyclerView.ItemDecoration decoration = new DividerItemDecoration(dividerColor, dividerHeight);
            mRecyclerView.addItemDecoration(decoration);

            mAdapter = new MyAdapter(context, data);
            mAdapter.setLeftPadding(leftPadding);
            String defaultItem = checkDefaultItem(selectedItem, data);
            mAdapter.mSelectedItem = defaultItem;
            mRecyclerView.setAdapter(mAdapter);
            int backgroundColor = UIUtils.getColorByAttr(context, R.attr.market_hk_warrant_item_bg);
            mRecyclerView.setBackgroundColor(backgroundColor);
            // With a null container, the list is built but not attached anywhere.
            if (container != null) {
                container.addView(mRecyclerView, new ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            updateList(data, selectedItem);
        }
    }

    public void updateList(List<String> data, String selectedItem) {
        if (mAdapter != null) {
            String defaultItem = checkDefaultItem(selectedItem, data);
            mAdapter.mSelectedItem = defaultItem;
            mAdapter.notifyDataSetChanged();
        }
    }

    private String checkDefaultItem(String selectedItem, List<String> data) {
        // Uses data's first entry only when the selection is null or empty, the fallback is
        // allowed and data has items. For example, selection "" with data [A, B] gives A, while
        // selection C is kept even though it is not in data.
        String defaultItem = TextUtils.isEmpty(selectedItem) && !canSelectedItemNull && data != null && data.size() > 0 ? data.get(0) : selectedItem;
        return defaultItem;
    }

    public void setCanSelectedItemNull(boolean canSelectedItemNull) {
        this.canSelectedItemNull = canSelectedItemNull;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<String> listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemSelectedListener(listener);
        }
    }

    /**
     * Keeps the selected string rather than a position, so duplicate entries in the list are all
     * highlighted together.
     */
    static class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private final Context mContext;
        private OnItemSelectedListener<String> mListener;
        private final List<String> mItems;
        private String mSelectedItem;
        private int leftPadding;

        MyAdapter(Context context, List<String> items) {
            mContext = context;
            // A null list becomes an empty list, so getItemCount returns 0.
            mItems = items == null ? new ArrayList<>(0) : items;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = createItem();
            return new MyViewHolder(view);
        }

        private TextView createItem() {
            TextView itemView = new TextView(mContext);
            itemView.setTextSize(16);
            itemView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_condition_text_normal));
            int padding = UIUtils.dp2px(mContext, 10);
            // A leftPadding of 0 means the 10 dp default on the left; the other sides are always
            // 10 dp.
            itemView.setPadding(leftPadding == 0 ? padding : leftPadding, padding, padding,
                    padding);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return itemView;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            TextView textView = holder.mItemView;
            // Binds by adapter position; when it is NO_POSITION, the holder is left as it was.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }

            final String item = mItems.get(adapterPosition);
            textView.setText(item);
            if (item.equals(mSelectedItem)) {
                textView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_condition_text_checked));
                textView.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_condition_bg_checked));
            } else {
                textView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_condition_text_normal));
                textView.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_condition_bg_normal));
            }
            // A click reports the item and its bound position to the listener before changing the
            // selection, then redraws every row so the old choice loses its highlight.
            textView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onItemSelected(view, item, adapterPosition);
                }
                mSelectedItem = item;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        void setOnItemSelectedListener(OnItemSelectedListener<String> listener) {
            mListener = listener;
        }

        public void setLeftPadding(int leftPadding) {
            this.leftPadding = leftPadding;
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mItemView;

        MyViewHolder(View itemView) {
            super(itemView);
            mItemView = (TextView) itemView;
        }
    }
}
