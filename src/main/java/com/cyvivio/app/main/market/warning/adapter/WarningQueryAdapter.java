/*
 * Shows the user's price-warning records in a list that mixes header rows with record rows. The
 * list is filled only through replaceAll, and the caller supplies beans already grouped, with
 * header beans flagged isSection. Header rows are built in code while record rows come from a
 * layout. A record row's delete button goes to WarningPresenter.showDeleteDialog, and its setup
 * button opens WModificationActivity with that row's bean.
 */
package com.cyvivio.app.main.market.warning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.activity.WModificationActivity;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;
import com.cyvivio.common.BUtils;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class WarningQueryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<WarningBean> mData;
    private final WarningPresenter mPresenter;

    public WarningQueryAdapter(Context context, WarningPresenter presenter) {
        this.mContext = context;
        this.mPresenter = presenter;
        this.mData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WarningBean getItem(int position) {
        return mData.get(position);
    }

    /**
     * Header rows return false, so they cannot be clicked or selected. position must be a valid
     * index into mData.
     */
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isSection;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WarningBean bean = getItem(position);
        // Header rows are never recycled. A new TextView is returned each time, which is why a
        // convertView handed back later may be a header and not a record row.
        if (bean.isSection) {
            return getSectionView(bean.section);
        }

        // A recycled header TextView has no name_id child, so this check makes sure such a view is
        // replaced by a freshly inflated record layout.
        if (null == convertView || convertView.findViewById(R.id.name_id) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_warning_record, null);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.name_id);
        TextView mCodeTextView = (TextView) convertView.findViewById(dz.astock.huiyang.R.id.stock_code_id);
        ImageView stockMarkImageView = (ImageView) convertView.findViewById(R.id.warn_market_id);
        ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.delete_id);
        ImageView addBtn = (ImageView) convertView.findViewById(R.id.setup_id);

        if (!TextUtils.isEmpty(bean.stockName)) {
            nameText.setText(bean.stockName);
        } else {
            nameText.setText("-");
        }
        // A resource id of 0 means there is no icon for this market. GONE is used rather than
        // INVISIBLE so the hidden icon takes up no space in the row.
        int strId = BUtils.getMarkIcon(Stocks.getMarkString(bean.marketId));
        if (strId != 0) {
            stockMarkImageView.setImageResource(strId);
            stockMarkImageView.setVisibility(View.VISIBLE);
        } else {
            stockMarkImageView.setVisibility(View.GONE);
        }

        mCodeTextView.setText(bean.code);
        // Listeners are set again on every bind, so a recycled row acts on the bean now at this
        // position and not on the bean it showed before.
        deleteBtn.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                showDeleteDialog(bean);
            }
        });

        addBtn.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                WModificationActivity.start(mContext, BUtils.getString(R.string.act_setup_warning), bean);
            }
        });
        return convertView;
    }

    /**
     * Header row: full width, 35dp high, 13dp left padding, text centred vertically, and colours
     * taken from theme attributes so they follow the current theme.
     */
    private View getSectionView(String section) {
        TextView view = new TextView(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                UIUtils.dp2px(mContext, 35f));
        view.setLayoutParams(params);
        view.setPadding(UIUtils.dp2px(mContext, 13f), 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.warning_list_section_bg));
        view.setTextColor(BUtils.getColorByAttr(mContext, R.attr.warning_list_section_title));
        view.setTextSize(14);
        view.setText(section);
        return view;
    }

    /**
     * With no presenter, the delete button does nothing.
     */
    private void showDeleteDialog(WarningBean bean) {
        if (null != this.mPresenter) {
            this.mPresenter.showDeleteDialog(bean);
        }
    }

    /**
     * The list is cleared first, so null or empty input leaves the adapter empty. Only the
     * elements are added to the adapter's own list, so later changes to the caller's list object
     * do not show until the next call.
     */
    public void replaceAll(List<WarningBean> data) {
        mData.clear();
        if (null != data && data.size() > 0) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

}
