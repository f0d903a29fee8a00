/*
 * Pins down Stocks' static market rules with fixed inputs: how stocks are keyed, how market ids
 * are grouped and labelled, how sort columns turn into server and socket fields, how server time
 * strings split, and which special indexes carry their own market or block. No server is involved;
 * every check is a direct call.
 */
package com.cyvivio.app.main.market.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The market rules that quotes, pages and pushes rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class StocksTest {

    @Test
    public void keyMatchesTheQuoteKey() {
        // The key is the code, a bar, then the market id, so code 600000 in market 1 gives
        // "600000|1"; SimpleStock.getKey must build the same string, because pushed quote maps are
        // looked up by it.
        assertEquals("600000|1", Stocks.getKey(1, "600000"));
        assertEquals(new SimpleStock(1, "600000").getKey(), Stocks.getKey(1, "600000"));
    }

    @Test
    public void marketsAreClassified() {
        // Hong Kong main board
        assertTrue(Stocks.isHKMarket(StockType.HK_MAIN_BLOCK));
        assertTrue(Stocks.isHKStockOnly(StockType.HK_MAIN_BLOCK));
        assertEquals(StockType.ST_HK_STOCK, Stocks.getStockType(StockType.HK_MAIN_BLOCK));
        // Hong Kong main-board prices use 3 decimals, mainland A-shares 2, and mainland funds 3.
        assertEquals(3, Stocks.getDecByMarket(StockType.HK_MAIN_BLOCK));
        assertEquals("HK", Stocks.getMarkString(StockType.HK_MAIN_BLOCK));
        // Stock Connect ids belong to the mainland, not to Hong Kong
        assertTrue(Stocks.isHSMarket(StockType.HS_SHHK));
        assertFalse(Stocks.isHKMarket(StockType.HS_SHHK));
        // mainland shares, funds and indexes
        assertEquals(StockType.ST_HS_STOCK, Stocks.getStockType(StockType.HS_SH_A_STOCK));
        assertEquals("SZ", Stocks.getMarkString(StockType.HS_SZ_GEM));
        assertEquals(2, Stocks.getDecByMarket(StockType.HS_SH_A_STOCK));
        assertEquals(3, Stocks.getDecByMarket(StockType.HS_SZ_FUND));
        assertTrue(Stocks.isIndex(StockType.HS_SH_INDEX));
        assertEquals(StockType.ST_HS_INDEX, Stocks.getStockType(StockType.HS_SZ_INDEX));
        // futures and derivatives
        assertTrue(Stocks.isFutures(StockType.CN_SH_FUTURES));
        assertTrue(Stocks.isHKStockIndexFutures(StockType.HK_STOCK_INDEX_FUTURES));
        // Hong Kong index futures have their own check and are not counted by isFutures.
        assertFalse(Stocks.isFutures(StockType.HK_STOCK_INDEX_FUTURES));
        assertTrue(Stocks.isWarrant(StockType.HK_BULL_BEAR));
        assertTrue(Stocks.isHKDerivative(StockType.HK_OPTION));
        assertFalse(Stocks.isHKDerivative(StockType.HK_MAIN_BLOCK));
        // units: K/M/B for Hong Kong and US, 万/亿 for the mainland
        assertTrue(Stocks.isUsingHKUnit(StockType.US_STOCK));
        assertFalse(Stocks.isUsingHKUnit(StockType.HS_SH_A_STOCK));
    }

    @Test
    public void sortTypesMapToServerFields() {
        // Page sort types map to server fields: 2 to change percent, 4 to total amount, 49 to the
        // sell price.
        assertEquals(SortField.FIELD_RISE_PCT, Stocks.getSortFieldBySortType(2));
        assertEquals(SortField.FIELD_AMOUNT_TOTAL, Stocks.getSortFieldBySortType(4));
        assertEquals(SortField.FIELD_PRICE_SELL, Stocks.getSortFieldBySortType(49));
        // a column that already names a server field passes through
        assertEquals(SortField.FIELD_STRIKE_PRICE, Stocks.getSortFieldBySortType(SortField.FIELD_STRIKE_PRICE));
        // the constituents socket: 2 price, 4 change %, 1 otherwise
        assertEquals(2, Stocks.getWebSocketSortFieldBySortType(1));
        assertEquals(4, Stocks.getWebSocketSortFieldBySortType(2));
        assertEquals(1, Stocks.getWebSocketSortFieldBySortType(5));
    }

    @Test
    public void serverTimeGivesMinuteOfDayAndDay() {
        // getMinute counts minutes from midnight and accepts unpadded fields: 9:31 gives 9*60+31 =
        // 571, and 0:0:0 gives 0.
        assertEquals(9 * 60 + 31, Stocks.getMinute("2024-1-5 9:31:00"));
        assertEquals(0, Stocks.getMinute("2024-1-5 0:0:0"));
        // The day part comes back as written, without padding.
        assertEquals("2024-1-5", Stocks.getDayOnly("2024-1-5 9:31:00"));
    }

    @Test
    public void specialIndexesHaveTheirMarketAndBlock() {
        // HK_GEMI has its own market, HK_GEM, while HK_HSI has none and gets -1.
        assertEquals(StockType.HK_GEM, Stocks.getSpecialMarketIdBy(StockType.HK_GEMI));
        assertEquals(-1, Stocks.getSpecialMarketIdBy(StockType.HK_HSI));
        // HK_HSI instead has its own block, HK_HSI_BLOCK; HS_SHSZI has no block and gets -1.
        assertEquals(StockType.HK_HSI_BLOCK, Stocks.getSpecialBlockIdBy(StockType.HK_HSI));
        assertEquals(-1, Stocks.getSpecialBlockIdBy(StockType.HS_SHSZI));
    }
}
