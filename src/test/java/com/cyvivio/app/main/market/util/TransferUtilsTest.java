/*
 * Checks TransferUtils' two push-merging helpers on hand-built Symbols in market 1. newCopyPush
 * folds a batch into a map keyed as Stocks.getKey builds keys, and copyPush applies a batch to
 * quotes already shown, changing them in place. A NaN field stands for a value the push did not
 * carry.
 */
package com.cyvivio.app.main.market.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * How pushed quotes are merged before the pages show them.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferUtilsTest {

    /**
     * Only market, code, price and high are set; every other field keeps Symbol's default.
     */
    private static Symbol push(String code, double price, double high) {
        Symbol s = new Symbol();
        s.market = 1;
        s.code = code;
        s.price = price;
        s.high = high;
        return s;
    }

    @Test
    public void pushesOfOneStockMergeInOrderIntoACopy() {
        Symbol first = push("600000", 10.0, 10.5);
        Symbol second = push("600000", 10.2, Double.NaN);
        // Two pushes for 600000 and one for 600036 give two keys; the 600000 entry merges first,
        // then second.
        Map<String, Symbol> map = TransferUtils.newCopyPush(Arrays.asList(first, second, push("600036", 30.0, 31.0)));

        assertEquals(2, map.size());
        Symbol merged = map.get("600000|1");
        assertEquals(10.2, merged.price, 0);      // the later valid value wins
        assertEquals(10.5, merged.high, 0);       // a NaN in the later push keeps the earlier value
        assertNotSame(first, merged);             // the pages get copies, not the pushed objects
    }

    @Test
    public void shownQuotesTakeOnlyTheirOwnPushes() {
        List<Symbol> shown = Arrays.asList(push("600000", 9.0, 9.5), push("600036", 29.0, 29.5));
        // Only 600036 has a push: its price moves to 30.0 and its NaN high leaves 29.5, while
        // 600000 stays as it was, so copyPush reports a change.
        boolean changed = TransferUtils.copyPush(shown, Arrays.asList(push("600036", 30.0, Double.NaN)));

        assertEquals(true, changed);
        assertEquals(9.0, shown.get(0).price, 0);
        assertEquals(30.0, shown.get(1).price, 0);
        assertEquals(29.5, shown.get(1).high, 0);
        // A push for a code that is not shown changes nothing, so the result is false.
        assertEquals(false, TransferUtils.copyPush(shown, Arrays.asList(push("000001", 1.0, 1.0))));
    }
}
