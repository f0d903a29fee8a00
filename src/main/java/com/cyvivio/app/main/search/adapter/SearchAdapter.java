/*
 * Binds search results to rows inflated from item_search, showing each result's display name, its
 * code, a market mark icon and an add or remove button whose icon follows isAddOptional. For
 * futures markets with a non-empty trade code, that trade code is shown instead of the plain code.
 * The adapter holds the list it was given, and setData replaces its contents in place. Taps on the
 * button and on the row go to two separately settable listeners, which receive the holder, the
 * bound bean and the position.
 */
package com.cyvivio.app.main.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.listener.OnItemClickListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
  private final Context context;
  private final List<SearchBean> data;
  private OnItemClickListener<SearchBean> addOptionalListener;
  private OnItemClickListener<SearchBean> itemClickListener;

  /**
   * A null list is replaced by an empty ArrayList, so data is never null afterwards; a non-null
   * list is kept as given, not copied.
   */
  public SearchAdapter(Context context, List<SearchBean> data) {
    this.context = context;
    this.data = data == null ? new ArrayList<>() : data;
  }

  /**
   * A null argument leaves the current rows untouched; setData only changes the list, and
   * refreshing the RecyclerView is left to the caller.
   */
  public void setData(List<SearchBean> list) {
    if (list == null) return;

    data.clear();
    data.addAll(list);
  }

  public void setAddOptionalListener(OnItemClickListener<SearchBean> addOptionalListener) {
    this.addOptionalListener = addOptionalListener;
  }

  public void setItemClickListener(OnItemClickListener<SearchBean> itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View include = LayoutInflater.from(context).inflate(R.layout.item_search, viewGroup, false);

    return new ViewHolder(include);
  }

  @Override
  public int getItemCount() {
    return data != null ? data.size() : 0;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int i) {
    // The position is captured once at bind time, and both click lambdas report this captured
    // value together with the bean read here.
    int position = holder.getAdapterPosition();

    SearchBean searchBean = data.get(position);
    String code = searchBean.code;
    if (Stocks.isFutures(searchBean.market) && !TextUtils.isEmpty(searchBean.tradeCode)) {
      code = searchBean.tradeCode;
    }

    holder.tvName.setText(TransferUtils.transferName(context, searchBean));
    holder.tvCode.setText(code);

    //标识显示
    String markStr = Stocks.getMarkString(searchBean.market);
    int markIcon = BUtils.getMarkIcon(markStr);
    // Zero means no icon exists for the mark string, so the image is hidden; otherwise it is set
    // and made visible again, which resets rows recycled from a hidden state.
    if (markIcon == 0) {
      holder.ivMark.setVisibility(View.GONE);
    } else {
      holder.ivMark.setImageResource(markIcon);
      holder.ivMark.setVisibility(View.VISIBLE);
    }

    if (searchBean.isAddOptional) {
      holder.btnAdd.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.optional_reduce_iv));
    } else {
      holder.btnAdd.setImageDrawable(UIUtils.getDrawableByAttr(context, R.attr.optional_add_iv));
    }

    // The listener fields are read when the tap happens, not at bind time, so a listener set after
    // binding still receives clicks, and a null listener makes the tap do nothing.
    holder.btnAdd.setOnClickListener(v -> {
      if (addOptionalListener != null) {
        addOptionalListener.onItemClick(holder, searchBean, position);
      }
    });

    holder.itemView.setOnClickListener(v -> {
      if (itemClickListener != null) {
        itemClickListener.onItemClick(holder, searchBean, position);
      }
    });
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    private final TextView tvName;
    private final TextView tvCode;
    private final ImageView ivMark;
    private final ImageView btnAdd;

    ViewHolder(View itemView) {
      super(itemView);
      tvName = itemView.findViewById(R.id.tv_name);
      tvCode = itemView.findViewById(R.id.tv_code);
      ivMark = itemView.findViewById(R.id.iv_mark);
      btnAdd = itemView.findViewById(R.id.btn_add);
    }
  }

}
