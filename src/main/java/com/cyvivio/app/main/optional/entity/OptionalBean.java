/*
 * Represents a stock row that layers an optional Symbol over BaseStock: each getter reads the
 * Symbol when one is set and otherwise falls back to the BaseStock field or to 0 or NaN. copyOnly
 * stores the given Symbol itself, while copySymbolDetail replaces it with a new Symbol holding
 * only market and code, so its other fields are filled later by copyPush and copyFinance. Pushes
 * and push flags go to both the base part and the Symbol.
 */
package com.cyvivio.app.main.optional.entity;

import android.content.Context;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.util.QuoteUtils;

public class OptionalBean extends BaseStock {
    private Symbol symbol;

    public int sortId = 0;

    public OptionalBean() {

    }

    public OptionalBean(SimpleStock stock){
        super(stock);
    }

    @Override
    public void copyOnly(Symbol data) {
        super.copyOnly(data);
        // Same instance as the argument, so later changes to data are seen by the getters.
        this.symbol = data;
    }

    public void copyFinance(Finance finance) {
        // Finance data is dropped while no Symbol is set.
        if (symbol != null) {
            symbol.copy(finance);
        }
    }

    @Override
    public void copySymbolDetail(Symbol data) {
        super.copySymbolDetail(data);
        symbol = new Symbol();
        symbol.market = data.market;
        symbol.code = data.code;
    }

    public int getDec() {
        return symbol != null ? symbol.getDec() : dec;
    }

    public int getOtherDec() {
        // Fallback: a dec of 0 gives 2, otherwise dec itself, so 3 stays 3.
        return symbol != null ? symbol.getOtherDec() : dec == 0 ? 2 : dec;
    }

    public double getDealVolume() {
        return symbol != null ? symbol.volume : 0;
    }

    public double getDealAmount() {
        return symbol != null ? symbol.amount : 0;
    }

    public double getVolumeRate() {
        return symbol != null ? symbol.volumeRate : Double.NaN;
    }

    public double getPrice() {
        return symbol != null ? symbol.price : this.price;
    }

    public double getLastClose() {
        return symbol != null ? symbol.lastClose : lastClose;
    }

    public double getChange(Context context) {
        return symbol != null ? symbol.getChange(context) : super.getChange();
    }

    public double getChangePct(Context context) {
        return symbol != null ? symbol.getChangePct(context) : super.getChangePct();
    }

    public double getHSRate() {
        return symbol == null ? 0 : symbol.tradeRate;
    }

    public double getAmplitudeRate() {
        return symbol == null ? 0
                : QuoteUtils.getAmplitude(symbol.high, symbol.low, symbol.lastClose);
    }

    public double getWb() {
        return symbol == null ? 0
                : QuoteUtils.getWbPct(symbol.getFiveBuyVolume(), symbol.getFiveSellVolume());
    }

    public double getPe() {
        if (symbol == null) {
            return 0;
        }
        double value = QuoteUtils.getPe(symbol.price, symbol.getFinance().perIncome);
        // P/E is derived from price and per-share income; when that gives NaN, the Symbol's own pe
        // value is used.
        return Double.isNaN(value) ? symbol.pe : value;
    }

    public double getMv() {
        return symbol == null ? 0
                : QuoteUtils.getMv(price, symbol.getFinance().allCapital);
    }

    @Override
    public void copyPush(Symbol data) {
        super.copyPush(data);
        if (symbol != null) {
            symbol.copyPush(data);
        }
    }

    @Override
    public void clearCopyPushState() {
        super.clearCopyPushState();
        if (symbol != null) {
            symbol.clearCopyPushState();
        }
    }

    @Override
    public boolean isCopyPush() {
        // True when either the base part or the Symbol took a push since the last clear.
        return super.isCopyPush() ||
                (symbol != null && symbol.isCopyPush());
    }
}
