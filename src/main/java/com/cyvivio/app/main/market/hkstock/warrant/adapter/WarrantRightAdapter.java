/*
 * Builds the right-hand cells of a warrant quote table. For each row item and column position it
 * returns a ColCell holding display text and a text colour. The column is picked by looking up the
 * title at that position and switching on the index that title maps to. Price-type columns are
 * coloured by the sign of the item's change, and bid and ask are coloured against the previous
 * close. Columns 29 and 24 first recompute the item with the underlying stock price stored by
 * setSourceStockPrice, when one has been set.
 */
package com.cyvivio.app.main.market.hkstock.warrant.adapter;

import android.content.Context;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;

public class WarrantRightAdapter extends AbsNewSimpleRightAdapter<Warrant> {

    /**
     * Stays NaN until a price is set, and while it is NaN, calculate is skipped and the values
     * already on the item are shown.
     */
    private double sourceStockPrice = Double.NaN;

    public WarrantRightAdapter(Context context, IConvert<Warrant> convert) {
        super(context, convert);
    }

    @Override
    public int getTextSizeSp() {
        return 18;
    }

    @Override
    public QuoteRowTableView.ColCell getData(Warrant item, int position) {
        // The switch runs on the index mapped from the column title, not on the raw position, so
        // cells follow the order of the title array. An index with no case leaves data unset and
        // keeps the default title colour.
        String title = findTitleBy(position);
        // Decimal places for prices come from the market, while ratio and percent columns below
        // use a fixed 2.
        int dec = Stocks.getDecByMarket(item.marketId);
        int changeColor = BUtils.getColor(mContext, item.change, R.attr.quote_list_item_title);
        QuoteRowTableView.ColCell cell = new QuoteRowTableView.ColCell();
        // Default colour, which only columns 1 to 3 and non-NaN bid or ask replace.
        cell.color = BUtils.getColorByAttr(mContext, R.attr.quote_list_item_title);
        switch (getIndexByTitle(title)) {
            case 1:
                cell.color = changeColor;
                cell.data = QuoteUtils.getPrice(item.price,dec);
                break;
            case 2:
                cell.color = changeColor;
                cell.data = QuoteUtils.getPercentWithSign(item.changePct,dec);
                break;
            case 3:
                cell.color = changeColor;
                cell.data =QuoteUtils.getWithSign(item.change,dec);
                break;
            case 4:
                cell.data = QuoteUtils.getAmount(item.amount, dec, true,null);
                break;
            case 5: {
                // Raw volume is first converted with the market's display volume unit, then
                // formatted.
                long volumeUnit = MarketUtils.getShowVolumeUnit(mContext, item.marketId);
                double newVal = QuoteUtils.getVolume(item.volume, volumeUnit);
                cell.data = QuoteUtils.getVolume(newVal, dec, true,null);
                break;
            }

            case 55:
                cell.data = QuoteUtils.getPrice(item.andSome,dec);
                break;

            case 48:
                // A NaN bid shows "--" with the default colour, and any other bid is coloured by
                // comparing it with lastClose.
                if (Double.isNaN(item.buyPrice)){
                    cell.data = "--";
                }else {
                    cell.color = BUtils.getColor(mContext, QuoteUtils.getChang(item.buyPrice, item.lastClose));
                    cell.data = QuoteUtils.getPrice(item.buyPrice,dec);
                }
                break;
            case 49:
                if (Double.isNaN(item.sellPrice)){
                    cell.data = "--";
                }else {
                    cell.color = BUtils.getColor(mContext, QuoteUtils.getChang(item.sellPrice, item.lastClose));
                    cell.data = QuoteUtils.getPrice(item.sellPrice,dec);
                }
                break;

            case 29:
                // Only bull/bear items have a value here, and calculate updates the item before
                // recyclingDiff is read. The "%" is appended only when the formatter did not
                // return the "--" placeholder.
                if (item.isBullBear()){
                    if (!Double.isNaN(sourceStockPrice)) {
                        item.calculate(sourceStockPrice);
                    }
                    cell.data = QuoteUtils.getPrice(item.recyclingDiff,2);
                    if (!"--".equals(cell.data) ) {
                        cell.data = cell.data + "%";
                    }
                }else {
                    cell.data = "--";
                }

                break;
            case 26:
                // This column is the reverse of column 29: it is blank for bull/bear items and
                // filled for the others.
                if (item.isBullBear()){
                    cell.data = "--";
                }else {
                    cell.data = QuoteUtils.getPrice(item.amplitudeExplicate,2);
                }

                break;
            case 28:
                // Non-bull/bear items pass NaN, so the formatter shows its NaN display instead of
                // the stored recycling value.
                double recycle = item.isBullBear() ? item.recycling : Double.NaN;
                cell.data = QuoteUtils.getPrice(recycle,dec);
                break;
            case 20:
                cell.data = QuoteUtils.getPrice(item.strikePrice,dec);
                break;
            case 27:
                cell.data = QuoteUtils.getPrice(item.levertrue,2);
                break;
            case 32:
                cell.data = QuoteUtils.getPrice(item.delta,dec);
                break;
            case 30:
                if (!Double.isNaN(item.leverageRatio)){
                    // Values at or above 8388607 are written back to the item as 0, so later draws
                    // of this cell also see 0.
                    if (item.leverageRatio >= 8388607){
                        item.leverageRatio = 0;
                    }
                    cell.data = QuoteUtils.getPrice(item.leverageRatio,2);
                }else {
                    cell.data = "--";
                }

                break;
            case 31:
                cell.data = QuoteUtils.getPrice(item.subscriptionRate,2);
                break;
            case 19:
                // endDate is parsed with formatSimpleFullDateTrade and shown again as yyyy-MM-dd.
                cell.data = DateTimeUtils.convertToDate(DateTimeUtils.getDate(DateTimeUtils.formatSimpleFullDateTrade, item.endDate).getTime(),"yyyy-MM-dd");
                break;
            case 24:
                // This column is recomputed from the underlying price the same way as column 29
                // before inout is read.
                if (!Double.isNaN(sourceStockPrice)) {
                    item.calculate(sourceStockPrice);
                }
                cell.data = QuoteUtils.getPrice(item.inout,dec);
                break;
            case 23: //溢价
                cell.data = QuoteUtils.getPrice(item.premium,2)+"%";
                break;
            case 21:
                if (!Double.isNaN(item.warrantInMarketPer)) {
                    cell.data = QuoteUtils.getPrice(item.warrantInMarketPer, 2)+"%";
                }else {
                    cell.data = "--";
                }
                break;
            case 22:
                cell.data = QuoteUtils.getVolume(item.warrantInMarket, dec, true,null);
                break;

        }
        return cell;
    }

    /**
     * Returns true only when the stored price changes, so the caller can skip a redraw. For
     * example, 12.5 followed by 12.5 returns false. Because NaN never equals NaN, passing NaN
     * always returns true.
     */
    public boolean setSourceStockPrice(double sourceStockPrice) {
        if (sourceStockPrice == this.sourceStockPrice){
            return false;
        }
        this.sourceStockPrice = sourceStockPrice;
        return true;
    }

    @Override
    protected void clearCopyPushState(Warrant item) {
        if (item != null) {
            item.clearCopyPushState();
        }
    }

    @Override
    protected boolean isCopyPush(Warrant item) {
        // A null item counts as copy-pushed.
        return item != null ? item.isCopyPush() : true;
    }
}
