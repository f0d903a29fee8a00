/*
 * Shows HKIndexFuturesQuoteFragment in a test host, sets a sort column, pushes three contracts in
 * through onUpdateDataList, and reads the order back from the left adapter. It then changes the
 * column and checks that the held list is reordered without new data. contract builds a Symbol in
 * the futures market with only code, price and last close set, and codes reduces a list to its
 * codes for comparison.
 */
package com.cyvivio.app.main.market.fragment;

import static org.junit.Assert.assertEquals;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HK index futures quotes: the contracts are listed in the order of the chosen column. */
@RunWith(RobolectricTestRunner.class)
public class HKIndexFuturesJobTest {

    @Test
    public void contractsFollowTheSortedColumn() {
        HKIndexFuturesQuoteFragment quotes = PagesTests.show(new HKIndexFuturesQuoteFragment());

        // By price, highest first; a contract with no price yet ranks by its last close.
        quotes.onSort(null, "D", 1);
        // A contract without a price ranks by its last close: TMHIC0 has NaN, so 21000 is used,
        // and the order by value is 21000, 20000, 7000.
        quotes.onUpdateDataList(new ArrayList<>(Arrays.asList(
                contract("THSIC0", 20000, 19900), contract("TMHIC0", Double.NaN, 21000),
                contract("THHIC0", 7000, 7100))), 0, "");
        PagesTests.idle(50);
        // The left adapter holds the fragment's list after sorting, so its codes show the applied
        // order.
        assertEquals(Arrays.asList("TMHIC0", "THSIC0", "THHIC0"), codes(quotes.getLeftAdapter().getList()));

        // By code, ascending.
        quotes.onSort(null, "A", -1);
        PagesTests.idle(50);
        // Codes compare as strings: "THHIC0" < "THSIC0" at the third letter, and "TH…" < "TM…" at
        // the second.
        assertEquals(Arrays.asList("THHIC0", "THSIC0", "TMHIC0"), codes(quotes.getLeftAdapter().getList()));
    }

    static Symbol contract(String code, double price, double lastClose) {
        Symbol s = new Symbol();
        // The same market number is used for every contract, so only code, price and last close
        // vary between them.
        s.market = 2015;
        s.code = code;
        s.price = price;
        s.lastClose = lastClose;
        return s;
    }

    static List<String> codes(List<Symbol> list) {
        List<String> codes = new ArrayList<>();
        for (Symbol s : list) {
            codes.add(s.code);
        }
        return codes;
    }
}
