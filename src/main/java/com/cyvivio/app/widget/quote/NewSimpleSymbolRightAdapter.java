/*
 * Turns a Symbol's quote fields into the text and colour of one right-hand table cell. getData
 * maps the row position to a column index through getIndexByPosition. It then formats the matching
 * field with the symbol's price decimals (dec) or its secondary decimals (otherDec), adding
 * market-specific unit labels for amounts and volumes. Price, change and change-percent use the
 * rise/fall colour, and every other cell uses the theme title colour. Indexes without a case
 * render "--". Copy-push state is delegated to the Symbol.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;

/**
 * <p>
 *     行情标的属性数据Adapter
 * </p>
 */
public class NewSimpleSymbolRightAdapter extends AbsNewSimpleRightAdapter<Symbol> {

    public NewSimpleSymbolRightAdapter(Context context, IConvert<Symbol> iConvert) {
        super(context, iConvert);
    }

    @Override
    public QuoteRowTableView.ColCell getData(Symbol data, int row) {
        Context context = mContext;
        int dec = data.getDec();
        int otherDec = data.getOtherDec();
        // The rise/fall colour is derived once from the symbol's change and shared by cases 1 to
        // 3.
        int color = BUtils.getColor(context, data.getChange(context));
        boolean isHk = Stocks.isUsingHKUnit(data.market);
        // Unit labels from the number_unit string array are passed to the amount and volume
        // formatters.
        String[] decimalUnit = mContext.getResources().getStringArray(R.array.number_unit);
        // Cases 19 to 32 and 55 read their values directly from this warrant object.
        SymbolWarrant warrant = data.getSymbolWarrant();
        QuoteRowTableView.ColCell cell = new QuoteRowTableView.ColCell();
        // This default colour stays for every case that does not set its own.
        cell.color = BUtils.getColorByAttr(context, R.attr.quote_list_item_title);
        int index = getIndexByPosition(row);
        switch (index) {
            case 1:
                cell.color = color;
                cell.data = QuoteUtils.getPrice(data.price, dec);
                break;
            case 2:
                cell.data = QuoteUtils.getPercentWithSign(data.getChangePct(context), dec);
                cell.color = color;
                break;
            case 3:
                cell.data = QuoteUtils.getWithSign(data.getChange(context), otherDec);
                cell.color = color;
                break;
            case 4:
                cell.data = QuoteUtils.getAmount(data.amount, dec, isHk, decimalUnit);
                break;
            case 5: // 成交量
                long unit = MarketUtils.getShowVolumeUnit(context, data.market);
                // The raw volume is first converted with the market's display volume unit, then
                // formatted with the unit labels.
                cell.data = QuoteUtils.getVolume(QuoteUtils.getVolume(data.volume, unit), dec, isHk, decimalUnit);
                break;
            case 6: // 换手率
                cell.data = QuoteUtils.getHslPercent(data.tradeRate, dec);
                break;
            case 7: // 市盈率
                // The P/E ratio is computed from price and per-share income, then shown with
                // otherDec digits.
                cell.data = QuoteUtils.getPrice(QuoteUtils.getPe(data.price, data.getFinance().perIncome), otherDec);
                break;
            case 8: // 振幅
                cell.data = QuoteUtils.getAmplitudeString(data.high, data.low, data.lastClose, dec);
                break;
            case 9: // 总市值
                cell.data = QuoteUtils.getAmount(QuoteUtils.getMv(data.price, data.getFinance().allCapital), dec,
                        isHk, decimalUnit);
                break;
            case 10: // 量比
                cell.data = QuoteUtils.getPrice(data.volumeRate, otherDec);
                break;
            case 11: // 委比
                cell.data = QuoteUtils.getWbPctString(data.getFiveBuyVolume(), data.getFiveSellVolume(), dec);
                break;
            case 13: // 上涨家数
                cell.data = String.valueOf(data.getUpDownNum().up);
                break;
            case 14: // 下跌家数
                cell.data = String.valueOf(data.getUpDownNum().down);
                break;
            case 16: // 合约持仓量
            // Index 16 and index 42 both show the hold field.
            case 42: // 持仓量
                cell.data = QuoteUtils.getVolume(data.hold, dec, isHk, decimalUnit);
                break;
            case 17: // 持仓比
                cell.data = QuoteUtils.getHoldRatePercent(data.currVolume, data.hold, dec);
                break;
            case 19: // 到期日
                // expireDate is parsed with the trade date-time format and reformatted as
                // yyyy-MM-dd.
                cell.data = DateTimeUtils.convertToDate(
                        DateTimeUtils.getDate(DateTimeUtils.formatSimpleFullDateTrade, warrant.expireDate).getTime(),
                        "yyyy-MM-dd");
                break;
            case 20: // 行使价
                cell.data = QuoteUtils.getPrice(warrant.strikePrice, dec);
                break;
            case 21: // 街货比
                if (!Double.isNaN(warrant.streetRatio)) {
                    // A NaN street ratio shows "--"; any other value gets two decimals plus a
                    // percent sign.
                    cell.data = QuoteUtils.getPrice(warrant.streetRatio, 2) + "%";
                } else {
                    cell.data = "--";
                }
                break;
            case 22: // 街货量
                // Street volume always uses HK units and no unit labels, whatever the symbol's
                // market.
                cell.data = QuoteUtils.getVolume(warrant.streetVolume, dec, true, null);
                break;
            case 23: // 溢价
                cell.data = QuoteUtils.getPrice(warrant.premium, 2) + "%";
                break;
            case 24: // 价内/外
                cell.data = QuoteUtils.getPrice(warrant.inAndOutAmount, dec);
                break;
            case 26:
                // Bull/bear warrants show "--" here; other warrants show stretchBand to two
                // decimals.
                if (warrant.isBullBear()) {
                    cell.data = "--";
                } else {
                    cell.data = QuoteUtils.getPrice(warrant.stretchBand, 2);
                }
                break;
            case 27: // 实际杠杆
                cell.data = QuoteUtils.getPrice(warrant.effectiveLever, 2);
                break;
            case 28: // 收回价
                // Non bull/bear warrants pass NaN, leaving its display to getPrice.
                cell.data = QuoteUtils.getPrice(warrant.isBullBear() ? warrant.callPrice : Double.NaN, dec);
                break;
            case 29: // 距回收价
                // 返回的数据可能是 0.256(25.6%)，也可能是 25.6，根据数据确定是否要*100
                if (warrant.isBullBear()) {
                    if (!warrant.isRecyclingPriceCalculated()) {
                        // For example, an uncalculated 0.256 becomes 25.6 shown with dec digits,
                        // and "%" is appended below unless getPrice returned "--".
                        cell.data = QuoteUtils.getPrice(warrant.recyclingPrice * 100, dec);
                    } else {
                        cell.data = QuoteUtils.getPrice(warrant.recyclingPrice, dec);
                    }
                    if (!"--".equals(cell.data)) {
                        cell.data = cell.data + "%";
                    }
                } else {
                    cell.data = "--";
                }
                break;
            case 30: // 杠杆
                // 数值过大时视为无效数据
                if (!Double.isNaN(warrant.leverageRatio)) {
                    // Values at or above 8388607 are treated as invalid and reset to 0, and the
                    // reset is also written back into the warrant.
                    if (warrant.leverageRatio >= 8388607.0) warrant.leverageRatio = 0;
                    cell.data = QuoteUtils.getPrice(warrant.leverageRatio, 2);
                } else {
                    cell.data = "--";
                }
                break;
            case 31: // 换股/认购比率
                if (!Double.isNaN(warrant.splitOffRatio)) {
                    cell.data = QuoteUtils.getPrice(warrant.splitOffRatio, 2);
                } else {
                    // Falls back to subscriptionRate when splitOffRatio is NaN.
                    cell.data = QuoteUtils.getPrice(warrant.subscriptionRate, 2);
                }
                break;
            case 32: // 对冲值
                cell.data = QuoteUtils.getPrice(warrant.delta, dec);
                break;
            case 38: // 今开
                cell.data = QuoteUtils.getPrice(data.open, dec);
                break;
            case 39: // 昨收
                cell.data = QuoteUtils.getPrice(data.lastClose, dec);
                break;
            case 40: // 52周高
                cell.data = QuoteUtils.getPrice(data.getFinance().week52High, dec);
                break;
            case 41: // 52周低
                cell.data = QuoteUtils.getPrice(data.getFinance().week52Low, dec);
                break;
            case 43: // *日增仓
                cell.data = QuoteUtils.getVolume(data.curHold, dec, isHk, decimalUnit);
                break;
            case 44: // 昨结
                cell.data = QuoteUtils.getPrice(data.lastSettle, dec);
                break;
            case 45: // 今结
                cell.data = QuoteUtils.getPrice(data.settle, dec);
                break;
            case 46: // 卖盘
                cell.data = QuoteUtils.getVolume(data.sellVolume, dec, isHk, decimalUnit);
                break;
            case 47: // 买盘
                cell.data = QuoteUtils.getVolume(data.getBuyVolume(), dec, isHk, decimalUnit);
                break;
            case 48: // 买价
                // Bid and ask colours compare that price rather than the last price, using
                // getChange(context, price).
                int buyColor = BUtils.getColor(context, data.getChange(context, data.buyPrice0));
                cell.data = QuoteUtils.getPrice(data.buyPrice0, dec);
                cell.color = buyColor;
                break;
            case 49: // 卖价
                int sellColor = BUtils.getColor(context, data.getChange(context, data.sellPrice0));
                cell.data = QuoteUtils.getPrice(data.sellPrice0, dec);
                cell.color = sellColor;
                break;
            case 55:
                cell.data = QuoteUtils.getPrice(warrant.andsome, dec);
                break;
            default:
                cell.data = "--";
                break;
        }
        return cell;
    }

    @Override
    protected void clearCopyPushState(Symbol symbol) {
        if (symbol != null) symbol.clearCopyPushState();
    }

    @Override
    protected boolean isCopyPush(Symbol symbol) {
        // A null symbol counts as copy-push.
        if (symbol != null) return symbol.isCopyPush();
        return true;
    }

    // 固定单元格的文字大小
    @Override
    public int getTextSizeSp() {
        // Every cell text uses a fixed 18 sp.
        return 18;
    }
}
