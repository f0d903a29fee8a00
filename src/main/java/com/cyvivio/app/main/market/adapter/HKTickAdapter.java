/*
 * Shows trade ticks in a RecyclerView, with each row built by a TickItemHandler that shows the
 * time with its flag, the price and the volume. updateView replaces the data with the given list
 * reversed, append inserts new ticks at the top, and appendMore reverses a batch and merges it
 * through ListUtils.appendMore. setMarketId should be called before binding, because the market
 * sets the price decimals, the volume unit and the time zone used to format tick times.
 */
package com.cyvivio.app.main.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.fragment.page.TickItemHandler;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ListUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HKTickAdapter extends RecyclerView.Adapter<HKTickAdapter.TickViewHolder> {
    private final Context mContext;
	private List<Tick> mData;
    /**
     * Stays 0 until setMarketId is called; setItem looks up decimals, unit and time zone for this
     * id.
     */
    private int marketId;

    public HKTickAdapter(Context context) {
        mContext = context;
    }

    @Override
    public TickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // New rows start with empty text in the neutral tick colour at 14 sp, in a 25 dp high
        // full-width view.
        @ColorInt int color = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_tick_text);
        TickItemHandler item = new TickItemHandler(mContext);
        item.setTimeView("", color, 14);
        item.setPriceView("", color, 14);
        item.setVolumeView("", color, 14);
        item.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BUtils.dp2px(25)));
        return new TickViewHolder(item, item.getView());
    }

    @Override
    public void onBindViewHolder(TickViewHolder holder, int position) {
        Tick tick = getItem(position);
        if (tick != null) {
            holder.setItem(mContext, tick, marketId);
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public void updateView(List<Tick> list) {
        if (list != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.clear();
            // Copies in reverse order: an input of [t1, t2, t3] is stored as [t3, t2, t1], so the
            // last input element becomes row 0.
            for (int size = list.size() - 1; size >= 0; size--) {
                mData.add(list.get(size));
            }
        }
        // Called even when list is null, which just redraws the current data.
        notifyDataSetChanged();
	}
	
	/**
	 * Ignored until updateView has created mData. Each tick is inserted at index 0 in turn, so [a,
	 * b] ends up as b, a ahead of the existing rows.
	 */
	public void append(List<Tick> list) {
        if (mData != null) {
            for (Tick tick : list) {
                mData.add(0, tick);
            }
            notifyDataSetChanged();
        }
    }

    public void appendMore(List<Tick> list) {
        if (mData == null || list == null) return;
        // Reverses the caller's list in place before merging it.
        Collections.reverse(list);
        mData = ListUtils.appendMore(mData, list);
        notifyDataSetChanged();
    }

    public Tick getItem(int position) {
        if (mData != null && mData.size() > position && position >= 0) {
            return mData.get(position);
		}
		return null;
	}
	
	/**
	 * With no data this asks for position -1, which getItem answers with null.
	 */
	public Tick getLastItem() {
        return getItem(getItemCount() - 1);
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    /**
     * The internal list, which is null until the first updateView with a non-null list.
     */
    public List<Tick> getList() {
        return mData;
    }

    static class TickViewHolder extends RecyclerView.ViewHolder {
        TickItemHandler item;
		
		TickViewHolder(TickItemHandler item, View itemView) {
            super(itemView);
			this.item = item;
		}

        private void setItem(Context context, Tick tick, int marketId) {
            final String flag = tick.getFlagString();
            @ColorInt int colorAB;
            // Flag "A" takes up_color, flag "B" takes down_color and any other flag the neutral
            // colour; only price and volume use this colour, while the time text stays neutral.
            if ("A".equals(flag)) {
                colorAB = BUtils.getColorByAttr(context, R.attr.up_color);
            } else if ("B".equals(flag)) {
                colorAB = BUtils.getColorByAttr(context, R.attr.down_color);
            } else {
                colorAB = BUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_tick_text);
            }
            int priceDec = Stocks.getDecByMarket(marketId);
            long unit = MarketUtils.getShowVolumeUnit(context, marketId);
            int timeZone = MarketUtils.getTimeZone(context, marketId);
            // The market's time-zone hours become a millisecond offset: for example, 8 hours gives
            // 8 × 60 × 60 × 1000 = 28,800,000 ms.
            long timeMillis = DateTimeUtils.getTime(tick.time, ((long) timeZone) * 60 * 60 * 1000L);
            double tickVolume = QuoteUtils.getVolume(tick.volume, unit);
            String timeStr = DateTimeUtils.convertToDate(timeMillis, "HH:mm:ss");
            @ColorInt int color = BUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_tick_text);
            item.setTimeView(timeStr + " " + flag, color, 14);
            item.setPriceView(QuoteUtils.getPrice(tick.price, priceDec), colorAB, 14);
            item.setVolumeView(QuoteUtils.getVolume(tickVolume, priceDec, true, null), colorAB, 14);
		}
	}
}
