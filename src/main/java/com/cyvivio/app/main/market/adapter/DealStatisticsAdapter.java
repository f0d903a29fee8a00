/*
 * Binds rows of per-price trade statistics to a RecyclerView in one of two modes. The default mode
 * shows a buy/sell ProportionLayout, and the landscape mode hides that bar and uses smaller text.
 * Callers supply lastClose, the price decimal count and totalVolume through setters, because
 * onBindViewHolder reads them to colour each row against the previous close, format the price and
 * size the volume bar. The bar width is set in a posted Runnable, so the parent's width is read
 * after layout.
 */
package com.cyvivio.app.main.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.widget.ProportionLayout;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;

public class DealStatisticsAdapter extends RecyclerView.Adapter<DealStatisticsAdapter.DSViewHolder> {

    private Context mContext;
    private List<DealStatistics> mList;
    /**
     * Reference price: QuoteUtils.getChang(price, lastClose) gives the change that picks the
     * colour of the price, the volume and the bar.
     */
    private double lastClose;
    /**
     * Decimal places for the price column only; the volume column uses the market's own decimal
     * count from Stocks.getDecByMarket.
     */
    private int dec = 2;
    /**
     * Denominator passed to DealStatistics.getVolumeRate for each row's bar, so it should be set
     * before rows are bound.
     */
    private double totalVolume;
    /**
     * 图文模式
     */
    public static final int TELETEXT_MODE = 1;
    /**
     * 横屏竖列模式
     */
    public static final int TAXIS_LAND_MODE = 2;

    @IntDef({TELETEXT_MODE,TAXIS_LAND_MODE})
    public @interface Mode{}

    /**
     * Fixed at construction and passed to every DSViewHolder, whose column widths depend on it.
     */
    private @Mode
    int mode = TELETEXT_MODE;

    public DealStatisticsAdapter(Context context) {
        this(context, TELETEXT_MODE);
    }

    public DealStatisticsAdapter(Context context, @Mode int mode) {
        mContext = context;
        mList = new ArrayList<>(10);
        this.mode = mode;
    }

    @Override
    public DSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are not applied; RecyclerView
        // gives the row default params, and landscape mode sets its own in DSViewHolder.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_market_stock_detail_teletext_tab4_item, null);
        return new DSViewHolder(view, mode);
    }

    @Override
    public void onBindViewHolder(DSViewHolder dsViewHolder, int position) {
        final DealStatistics ds = getItem(position);
        // getItem returns null past the end of the list; the row then keeps whatever it showed
        // before.
        if (ds == null) {
            return;
        }
        if (mode != TAXIS_LAND_MODE) {
            // Proportion colours are reapplied on every bind, not only when the holder is created.
            dsViewHolder.setColors(dsViewHolder.itemView.getContext());
            ProportionLayout proportionLayout = dsViewHolder.mProportionView;
            proportionLayout.setVisibility(View.VISIBLE);
            // With no buy and no sell volume the whole bar is given to the centre segment (0, 100,
            // 0), instead of two empty sides.
            if (ds.buyVolume == 0 && ds.sellVolume == 0) {
                proportionLayout.setProportion(0, 100, 0);
            } else {
                // Otherwise the left and right segments are the buy and sell volumes and the
                // centre is empty.
                proportionLayout.setProportion((int) ds.buyVolume, 0, (int) ds.sellVolume);
            }
            proportionLayout.setLeftRightValue(QuoteUtils.getPercent(ds.getBuyRate(), 2),
                    QuoteUtils.getPercent(ds.getSellRate(), 2));
            proportionLayout.setTextViewDrawableDisable();
            dsViewHolder.mPriceView.setTextSize(14);
            dsViewHolder.mVolumeView.setTextSize(14);
        } else {
            //横屏  隐藏比率
            ProportionLayout proportionLayout = dsViewHolder.mProportionView;
            // The landscape branch sets visibility and text size explicitly as well, so both
            // branches fully set these properties.
            proportionLayout.setVisibility(View.GONE);
            //设置字号 10
            dsViewHolder.mPriceView.setTextSize(10);
            dsViewHolder.mVolumeView.setTextSize(10);
        }
        double chang = QuoteUtils.getChang(ds.price, lastClose);
        final int color = BUtils.getColor(mContext, chang, R.attr.market_stock_detail_tick_value);
        // The raw volume is scaled to the market's display unit before it is formatted.
        long showVolumeUnit = MarketUtils.getShowVolumeUnit(mContext, ds.market);
        double volume = QuoteUtils.getVolume(ds.getVolume(), showVolumeUnit);
        dsViewHolder.mPriceView.setText(QuoteUtils.getPrice(ds.price, dec));
        dsViewHolder.mPriceView.setTextColor(color);
        dsViewHolder.mVolumeView.setTextColor(color);

        dsViewHolder.mVolumeView.setText(QuoteUtils.getVolume(volume, Stocks.getDecByMarket(ds.market), true, null));
        // 设置成交量比率
        dsViewHolder.mRateParentView.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = dsViewHolder.mRateParentView.getWidth();
                double volumeRate = ds.getVolumeRate(totalVolume);
                // Fallback width in pixels when the parent is not measured yet: 50 in landscape
                // mode, 100 otherwise; for example, a rate of 0.3 in default mode gives a 30 px
                // bar.
                if (parentWidth == 0) {
                    parentWidth = mode == TAXIS_LAND_MODE ? 50 : 100;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dsViewHolder.mRateView.getLayoutParams();
                // The rate view may have no params yet; new FrameLayout params start at width 0
                // and a height of 12 dp.
                if (params == null) {
                    params = new FrameLayout.LayoutParams(0, BUtils.dp2px(12));
                }
                // The bar width is the parent width times the row's share of totalVolume, for
                // example 200 px × 0.25 = 50 px.
                params.width = (int) (parentWidth * volumeRate);
                dsViewHolder.mRateView.setLayoutParams(params);
                dsViewHolder.mRateView.setBackgroundColor(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Only the upper bound is checked here.
     */
    public DealStatistics getItem(int position) {
        if (mList != null && mList.size() > position) {
            return mList.get(position);
        }

        return null;
    }

    /**
     * A null or empty list is ignored, so the rows shown before stay on screen.
     */
    public void update(List<DealStatistics> list) {
        if (list != null && list.size() > 0) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public void setTotalVolume(double totalVolume) {
        this.totalVolume = totalVolume;
    }

    static class DSViewHolder extends RecyclerView.ViewHolder {
        View mRootView;
        TextView mPriceView;
        TextView mVolumeView;
        View mRateView;
        View mRateParentView;
        // 买卖
        ProportionLayout mProportionView;
        /**
         * Column widths are fixed fractions of the screen width minus 20 dp. With allWidth = 1000
         * px, the price column is 277 px, the volume column 333 px minus 5 dp and the proportion
         * column 388 px minus 5 dp. Landscape mode instead bases them on 126 dp and drops the
         * proportion column.
         */
        DSViewHolder(View itemView, int mode) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.teletext_tab4_root_layout_id);
            mPriceView = (TextView) itemView.findViewById(R.id.hk_deal_price_id);
            View mVolumeParentView = itemView.findViewById(R.id.hk_deal_volume_parent_id);
            mVolumeView = (TextView) itemView.findViewById(R.id.hk_deal_volume_id);
            mRateView = itemView.findViewById(R.id.hk_deal_volume_rate_id);
            mRateParentView = itemView.findViewById(R.id.hk_deal_volume_rate_layout_id);
            mProportionView = (ProportionLayout) itemView.findViewById(R.id.hk_bs_rate_id);
            // An even 50/50 split is shown until the first bind sets the real proportion.
            mProportionView.setProportion(50, 0, 50);
            // 宽度
            int marginBetween = BUtils.dp2px(20);
            int allWidth = BUtils.getWidth() - marginBetween;
            int priceWidth = (int) (0.2777778 * allWidth);
            int volumeParentWidth = (int) (0.1111111 * 3 * allWidth) - BUtils.dp2px(5);
            int proportionWidth = (int) (0.1944444 * 2 * allWidth) - BUtils.dp2px(5);
            if (mode == TAXIS_LAND_MODE) {
                allWidth = BUtils.dp2px(126);
                priceWidth = (int) (0.2222222 * 2 * allWidth);
                volumeParentWidth = (int) (0.1111111 * 5 * allWidth) - BUtils.dp2px(5);
                // -1 is MATCH_PARENT width; landscape rows have a fixed height of 22 dp and no
                // padding.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, BUtils.dp2px(22));
                mRootView.setLayoutParams(params);
                mRootView.setBackgroundColor(BUtils.getColor(R.color.white));
                mRootView.setPadding(0, 0, 0, 0);
                proportionWidth = 0;
            }

            // -2 is WRAP_CONTENT height; weight 0 keeps the computed widths from being stretched
            // by the LinearLayout.
            LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(priceWidth, -2);
            priceParams.weight = 0;
            mPriceView.setLayoutParams(priceParams);

            LinearLayout.LayoutParams volumeParentParams = new LinearLayout.LayoutParams(volumeParentWidth, -1);
            volumeParentParams.weight = 0;
            volumeParentParams.leftMargin = BUtils.dp2px(5);
            mVolumeParentView.setLayoutParams(volumeParentParams);

            LinearLayout.LayoutParams proportionParams = new LinearLayout.LayoutParams(proportionWidth,
                    BUtils.dp2px(14));
            proportionParams.weight = 0;
            // With a zero-width proportion column (landscape mode) no left margin is added, so no
            // empty gap is left.
            proportionParams.leftMargin = proportionWidth == 0 ? 0 : BUtils.dp2px(5);
            mProportionView.setLayoutParams(proportionParams);
            setColors(itemView.getContext());
        }

        /**
         * Left, centre and right colours come from theme attributes and match the three segments
         * passed to setProportion.
         */
        private void setColors(Context context) {
            mProportionView.setColors(BUtils.getColorByAttr(context, R.attr.market_stock_detail_tick_hk_prop_left),
                    BUtils.getColorByAttr(context, R.attr.market_stock_detail_tick_hk_prop_center),
                    BUtils.getColorByAttr(context, R.attr.market_stock_detail_tick_hk_prop_right)
            );
        }
    }

}
