/*
 * Binds a list of trade ticks to RecyclerView rows that show time, price and volume. Data enters
 * through update, append, replaceAll or addAll, which replace or prepend entries in mList and then
 * notify the view; addAll also drops trailing ticks from other days unless the market is a futures
 * market. The mode decides, when a holder is created, whether the price and volume views swap
 * places, and decides at bind time whether a flag suffix is shown and how volume is aligned.
 * marketId drives the time zone, volume unit and decimal rules, so set it before rows bind.
 */
package com.cyvivio.app.main.market.hkstock.teletext.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TickAdapter extends RecyclerView.Adapter<TickAdapter.TickViewHolder> {
    private final Context mContext;

    /**
     * Default mode used by the two-argument constructor, so price and volume keep their layout
     * positions and no flag suffix is shown.
     */
    private static final int FIVE_DATA_TICK = 0;

    public static final int HK_LAND_FIVE_DATA_TICK = 3;

    public static final int HK_TELETEXT_TICK = 2;
    private List<Tick> mList;

    /**
     * Only append enforces this cap; ticks past index 99,999 are cut from the end.
     */
    private static final int MAX_COUNT = 100000;

    /**
     * Decimal places for price, also used for volume once it reaches the threshold in
     * getVolumeDec.
     */
    private int dec;
    /**
     * Total list height; when nonzero, each row defaults to a tenth of it.
     */
    private int itemHeight;
    private int marketId;

    private int mode;
    private float textSize;
    /**
     * Copied into each holder in onCreateViewHolder, so setting it later does not reach holders
     * that already exist.
     */
    public TickAdapterListenter adapterListenter;

    public TickAdapter(@NonNull Context context, int dec) {
        this(context, dec, FIVE_DATA_TICK);
    }

    public TickAdapter(@NonNull Context context, int dec, int mode) {
        mContext = context;
        mList = new ArrayList<>(10);
        this.dec = dec;
        this.mode = mode;
        // Applied to all three views on every bind, which overrides the 13 set by holders in
        // teletext mode unless callers change it.
        setTextSize(10);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    @NonNull
    @Override
    public TickViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //加载布局为一个视图
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tick, viewGroup, false);
        // The mode is fixed per holder here; calling setMode later does not re-map views in
        // holders already created.
        TickViewHolder tickViewHolder = new TickViewHolder(view, mode);
        tickViewHolder.adapterListenter = adapterListenter;
        return tickViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TickViewHolder viewHolder, int i) {
        Tick tick = getItem(i);
        // Row height is the larger of the text paint height and the default, e.g. itemHeight 340
        // gives 34 px, but a 40 px paint height wins.
        int defaultHeight = UIUtils.dp2px(mContext, 17);
        if (itemHeight != 0) {
            defaultHeight = itemHeight / 10;//默认10行
        }
        viewHolder.mTimeView.setTextSize(textSize);
        viewHolder.mPriceView.setTextSize(textSize);
        viewHolder.mVolumeView.setTextSize(textSize);
        float paintHeight = UIUtils.getPaintHeight(viewHolder.mTimeView.getPaint());
        int itemViewHeight = paintHeight > defaultHeight ? (int) paintHeight : defaultHeight;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        params.height = itemViewHeight;
        viewHolder.itemView.setLayoutParams(params);
        // getItem returns null for out-of-range positions, in which case only the row height is
        // set.
        if (tick != null) {
            // Flag 1 maps to 1, flag 2 to -1 and anything else to 0, which picks the price color
            // together with the tick value attribute.
            int flag = 0;
            if (tick.flag == 1) {
                flag = 1;
            } else if (tick.flag == 2) {
                flag = -1;
            }
            int color = BUtils.getColor(mContext, flag, R.attr.market_stock_detail_tick_value);

            // The market's time zone in hours becomes a millisecond offset, e.g. 8 becomes
            // 28,800,000, before the time is formatted as HH:mm.
            String timeStr = DateTimeUtils.convertToDate(DateTimeUtils.getTime(tick.time, MarketUtils.getTimeZone(mContext, marketId) * 3600 * 1000), "HH:mm");
            String second = (mode == HK_TELETEXT_TICK || mode == HK_LAND_FIVE_DATA_TICK) ? " " + tick.getFlagString() : "";

            viewHolder.mTimeView.setText(timeStr + second);
            // Replaces the title color the holder gave the time view.
            viewHolder.mTimeView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_tick_value));
            
            // Volume is converted with the market's display unit, then formatted with decimals
            // chosen by getVolumeDec.
            long showVolumeUnit = MarketUtils.getShowVolumeUnit(mContext, marketId);
            double showVolume = QuoteUtils.getVolume(tick.volume, showVolumeUnit);
            String volume = QuoteUtils.getAmount(showVolume, getVolumeDec(showVolume, dec), true, null);
            viewHolder.mVolumeView.setText(volume);
            // In teletext mode this view is the price_id slot, so it aligns to the start.
            if (mode == HK_TELETEXT_TICK) {
                viewHolder.mVolumeView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                viewHolder.mVolumeView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            viewHolder.mPriceView.setText(QuoteUtils.getPrice(tick.price, dec));
            viewHolder.mPriceView.setTextColor(color);
            UIUtils.autoFitTextSize(viewHolder.mVolumeView);
            UIUtils.autoFitTextSize(viewHolder.mPriceView);
            UIUtils.autoFitTextSize(viewHolder.mTimeView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns priceDec once volume reaches 10,000 for HS and unlisted markets or 1,000 for HK and
     * US markets, otherwise 0; e.g. HK 999 gives 0 and 1,500 gives priceDec.
     */
    private int getVolumeDec(double volume, int priceDec) {
        if (Stocks.isHSMarket(marketId)) {
            //沪深市场
            if (volume >= 10000D) {
                return priceDec;
            } else {
                return 0;
            }
        } else if (Stocks.isHKMarket(marketId) || Stocks.isUSMarket(marketId)) {
            if (volume >= 1000) {
                return priceDec;
            } else {
                return 0;
            }
        } else {
            if (volume >= 10000D) {
                return priceDec;
            } else {
                return 0;
            }
        }
    }

    /**
     * The bounds check returns null rather than throwing.
     */
    public Tick getItem(int i) {
        if (mList.size() > i && i >= 0) {
            return mList.get(i);
        }
        return null;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    /**
     * A null or empty list is ignored and the current rows stay, unlike replaceAll, which clears
     * first.
     */
    public void update(List<Tick> datas) {
        if (datas != null && datas.size() > 0) {
            mList.clear();
            mList.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * New ticks go to the front; e.g. 99,990 existing plus 20 new gives 100,010, and the last 10
     * are removed.
     */
    public void append(List<Tick> datas) {
        mList.addAll(0, datas);
        if (mList.size() > MAX_COUNT) {
            mList.subList(MAX_COUNT, mList.size()).clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Clears and copies even an empty list, with no day filtering.
     */
    public void replaceAll(List<Tick> ticks) {
        mList.clear();
        mList.addAll(0, ticks);
        notifyDataSetChanged();
    }

    /**
     * 填充数据
     * @param ticks 明细数据
     */
    public void addAll(List<Tick> ticks) {
        mList.clear();
        mList.addAll(ticks);
        //如果不是期货，过滤掉非当日的数据
        if (!Stocks.isFutures(marketId) && !Stocks.isHKStockIndexFutures(marketId)) {
            filterTickData();
        }
        notifyDataSetChanged();
    }

    /**
     * 从末尾起把与第一条不是同一天的数据过滤掉
     */
    private void filterTickData() {
        // This aliases mList, so removals edit the adapter's data directly.
        List<Tick> ticks = mList;
        try {
            if (ticks.size() > 0) {
                Tick aTick = ticks.get(0);
                String aTime = ChartUtils.getDayOnly(aTick.serverTime);
                // Walks from the end and stops at the first tail tick whose day matches the first
                // tick; e.g. days D1, D0, D1, D0 lose only the last D0, and the D0 at index 1
                // stays.
                while (ticks.size() > 0) {
                    int filterI = ticks.size() - 1;
                    Tick bTick = ticks.get(filterI);
                    String bTime = ChartUtils.getDayOnly(bTick.serverTime);
                    if (aTime.equals(bTime)) {
                        return;
                    } else {
                        ticks.remove(filterI);
                        LogUtils.DEBUG.d("tick", "过滤这个时间：" + bTime);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops filtering, and the removals already made stay in place.
            LogUtils.DEBUG.d("tick", "执行分明明细过滤失败。", e);
        }
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount() {
        return mList.size();
    }

    public Tick getLastItem() {
        try {
            // On an empty list this asks for index -1, which getItem answers with null.
            return getItem(getCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the live list; edits made through it appear only after a notify call.
     */
    public List<Tick> getList() {
        return mList;
    }

    public void notifyPartialDataChanged(int startPosition, int count) {
        // Rebinds only the given range after in-place edits to the list.
        notifyItemRangeChanged(startPosition,count);
    }

    static class TickViewHolder extends RecyclerView.ViewHolder {

        TextView mTimeView;
        TextView mPriceView;
        TextView mVolumeView;
        LinearLayout ll_tick;
        public TickAdapterListenter adapterListenter;

        TickViewHolder(View itemView, int mode) {
            super(itemView);
            mTimeView = itemView.findViewById(R.id.time_id);
            ll_tick=itemView.findViewById(R.id.ll_tick);

            // 港股电文模式下价格与成交量位置互换
            if (mode == HK_TELETEXT_TICK) {
                mPriceView = itemView.findViewById(R.id.volume_id);
                mVolumeView = itemView.findViewById(R.id.price_id);
                // These sizes last only until the first bind, which sets all three views to the
                // adapter's textSize.
                mTimeView.setTextSize(13);
                mPriceView.setTextSize(13);
                mVolumeView.setTextSize(13);
            } else {
                mPriceView = itemView.findViewById(R.id.price_id);
                mVolumeView = itemView.findViewById(R.id.volume_id);
                mTimeView.setTextSize(10);
                mPriceView.setTextSize(10);
                mVolumeView.setTextSize(10);
            }
            // Initial colors; binding later overwrites the time and price colors.
            mTimeView.setTextColor(BUtils.getColorByAttr(itemView.getContext(), R.attr.market_stock_detail_tick_title));
            mPriceView.setTextColor(BUtils.getColorByAttr(itemView.getContext(), R.attr.market_stock_detail_tick_value));
            mVolumeView.setTextColor(BUtils.getColorByAttr(itemView.getContext(), R.attr.market_stock_detail_tick_value));
            //设置点击事件监听
            ll_tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read from the holder field at click time.
                    if (adapterListenter!=null){
                        adapterListenter.tickOnClickListner();
                    }
                }
            });
        }
    }

    /**
     * 定义一个接口
     */
    public interface TickAdapterListenter {
        /**
         * Called with no arguments, so the listener cannot tell which row was clicked.
         */
        void tickOnClickListner();
    }

}
