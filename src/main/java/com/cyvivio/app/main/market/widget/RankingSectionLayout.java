/*
 * Shows a list of ranked stocks as rows inside a section, reusing row views from earlier updates
 * instead of rebuilding them. afterInitialization restyles the header once. Each updateView call
 * then binds one row per list item by position: it inflates rows that don't exist yet and refills
 * existing ones through their tagged ViewHolder. It sets each row's margins and divider by its
 * position and removes rows left over from a longer list. setItemView fills one row from the
 * item's Symbol, and the item's type decides what the right-hand value column shows.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.RankingStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.SectionLayout;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;
import com.velvono.util.ViewHolder;

import java.util.List;

public class RankingSectionLayout extends SectionLayout<RankingStock> {
    public RankingSectionLayout(Context context) {
        super(context);
    }

    public RankingSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankingSectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The icon and section divider are removed from layout, while the mark view only turns
     * INVISIBLE and so keeps its space. The header and divider heights are posted to run later on
     * the UI thread's queue, because setViewHeight does nothing to a view that has no layout
     * params yet.
     */
    @Override
    protected void afterInitialization() {
        mIconView.setVisibility(View.GONE);
        mSectionDivideView.setVisibility(View.GONE);
        mMarkView.setVisibility(View.INVISIBLE);

        performExpandClick();
        hideFirstContentChild();
        showBottomDivideView();
        mContentView.setBackgroundResource(R.drawable.layer_shape_conner_r6_p10);

        post(() -> {
            setViewHeight(mSectionLayout, UIUtils.dp2px(getContext(), 30));
            setViewHeight(mDivideView, 1);
        });
    }

    /**
     * The height is in pixels, so the caller converts dp first, as with the 30dp header height.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected boolean shutdownExpandingListener() {
        return false;
    }

    /**
     * The list must be non-null because size() is read first. Rows match items by index. For
     * example, with 3 rows and 5 items, rows 0 to 2 are refilled and rows 3 and 4 are inflated.
     * With 5 rows and 2 items, rows 4, 3 and 2 are removed. An empty list changes nothing, because
     * the trimming step below is skipped.
     */
    public void updateView(List<RankingStock> rankingStocks) {
        int itemNum = rankingStocks.size();
        int horizontalGap = UIUtils.dp2px(getContext(), 20);
        int verticalGap = UIUtils.dp2px(getContext(), 15);

        for (int i = 0; i < itemNum; i++) {
            RankingStock rankingStock = rankingStocks.get(i);
            View child = getContentChild(i);
            if (child == null) {
                child = createRankingItemView(getContext(), rankingStock);
                // Horizontal margins are set only when a row is created, while vertical margins
                // are set below on every pass, because a row's position can change between
                // updates.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = horizontalGap;
                layoutParams.rightMargin = horizontalGap;
                child.setLayoutParams(layoutParams);
                addContentChildView(child);
            } else {
                // The tag is the ViewHolder stored by createRankingItemView.
                Object tag = child.getTag();
                setItemView(getContext(), child, (ViewHolder) tag, rankingStock);
            }

            View divideView = child.findViewById(R.id.divide_id);
            final View finalChild = child;
            final int index = i;
            // The listener is replaced on each update so that it reports the current item and
            // index for this row.
            child.setOnClickListener(v -> {
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(finalChild, rankingStock, index);
                }
            });
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            // With 3 items, row 0 gets a 15dp top gap and a visible divider, row 1 gets no margins
            // and a visible divider, and row 2 gets a 15dp bottom gap and no divider.
            if (i == 0) {
                hideFirstContentChild();
                layoutParams.topMargin = verticalGap;
                layoutParams.bottomMargin = 0;
                divideView.setVisibility(View.VISIBLE);
            } else if (i == itemNum - 1) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = verticalGap;
                hideBottomDivideView();
                divideView.setVisibility(View.GONE);
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                divideView.setVisibility(View.VISIBLE);
            }
        }

        if (itemNum > 0) {
            int contentChildCount = getContentChildCount();
            // Removes by descending index so that children shifting down after a removal do not
            // affect the indices still to be removed.
            for (int i = contentChildCount - 1; i >= itemNum; i--) {
                removeContentChild(i);
            }
        }
    }

    private View createRankingItemView(Context context, final RankingStock rankingStock) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent, so its layout params are assigned later by
        // updateView.
        View view = inflater.inflate(R.layout.item_market_hot_stk, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return setItemView(context, view, holder, rankingStock);
    }

    private View setItemView(Context context, View child, ViewHolder holder, RankingStock rankingStock) {
        TextView stockName = (TextView) holder.getView(dz.astock.huiyang.R.id.stock_name_id);
        TextView stockCode = (TextView) holder.getView(dz.astock.huiyang.R.id.stock_code_id);
        TextView price = (TextView) holder.getView(R.id.stk_price);
        TextView changeOrValue = (TextView) holder.getView(R.id.stk_change_pct);
        stockName.setTextSize(16);

        // A missing symbol is replaced by an empty Symbol, so the fallbacks below apply ("--" for
        // the code).
        Symbol symbol = rankingStock.rankingStock == null ? new Symbol() : rankingStock.rankingStock;
        boolean needQuote = SubscribeUtils.needQuote(context, symbol.market);
        int dec = symbol.getDec();
        // Quote values and the change color are used only when SubscribeUtils allows quotes for
        // the symbol's market; otherwise the color for a change of 0 is used.
        int color = BUtils.getColor(context, needQuote ? symbol.getChange(context) : 0);

        stockName.setText(TransferUtils.transferName(context, symbol));
        stockCode.setText(TextUtils.isEmpty(symbol.code) ? "--" : symbol.code);
        // If QuoteUtils flags the current price as illegal, the last close is shown instead.
        double priceValue = QuoteUtils.illegal(symbol.price) ? symbol.lastClose : symbol.price;
        price.setText(needQuote ? QuoteUtils.getPrice(priceValue, dec) : "--");
        price.setTextColor(color);
        // These default styles are reset on every bind, so a reused row drops the white text,
        // centred badge and background set for change-percent types.
        changeOrValue.setTextColor(BUtils.getColorByAttr(context, R.attr.quote_list_item_title));
        changeOrValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        changeOrValue.setBackgroundColor(UIUtils.getColor(context, android.R.color.transparent));

        UIUtils.autoFitTextSize(stockName);
        int type = rankingStock.type;
        // Every type listed together shows the signed change percent in white on a background
        // chosen from the change.
        switch (type) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 14:
                changeOrValue.setTextColor(UIUtils.getColor(context, android.R.color.white));
                changeOrValue.setBackgroundResource(BUtils.getDrawable(symbol.getChange(context)));
                changeOrValue.setText(needQuote ? QuoteUtils.getPercentWithSign(symbol.getChangePct(context), dec) : "--");
                changeOrValue.setGravity(Gravity.CENTER);
                break;
            case 2: //成交量榜
                long showVolumeUnit = MarketUtils.getShowVolumeUnit(context, symbol.market);
                // When quotes are not allowed, NaN goes to the formatter in place of the
                // market-scaled volume.
                changeOrValue.setText(QuoteUtils.getVolume(needQuote ? QuoteUtils.getVolume(symbol.volume, showVolumeUnit) : Double.NaN, dec, true, null));
                break;
            case 3: //  成交额榜
                changeOrValue.setText(QuoteUtils.getAmount(needQuote ? symbol.amount : Double.NaN, dec, true, null));
                break;
            case 9: //换手率排行
                // Cases 9, 10 and 11 format their values without checking needQuote.
                changeOrValue.setText(QuoteUtils.getHslPercent(symbol.tradeRate, dec));
                break;
            case 10:
                String[] units = context.getResources().getStringArray(R.array.number_unit);
                changeOrValue.setText(QuoteUtils.getAmount(symbol.amount, dec, false, units));
                break;
            case 11: //振幅
                changeOrValue.setText(QuoteUtils.getPercentWithSign(QuoteUtils.getAmplitude(symbol.high, symbol.low, symbol.lastClose), dec));
                break;
            default:
                break;
        }
        return child;
    }
}
