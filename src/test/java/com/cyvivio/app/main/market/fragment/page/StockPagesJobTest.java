/*
 * Checks that FragmentFactory picks the pager that matches a stock's market type, and that the
 * A-share pager's handicap panel formats a quote. The pager is shown with the stock in its
 * arguments and idled long enough for its child fragments to attach. The handicap is then found by
 * its tag, and a hand-built Symbol is passed straight to updateView.
 */
package com.cyvivio.app.main.market.fragment.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.fragment.PagesTests;
import com.cyvivio.app.main.market.fragment.npage.AStockPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.AbsPagerFragment;
import com.cyvivio.app.main.market.fragment.npage.HKStockPagerFragment;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security pages of the stock detail: the pager of the stock's type and its handicap panel. */
@RunWith(RobolectricTestRunner.class)
public class StockPagesJobTest {

    @Test
    public void aShareDetailShowsItsHandicapWithTheQuote() {
        BaseStock stock = new BaseStock(StockType.HS_SH_A_STOCK, "600000");
        AbsPagerFragment pager = new FragmentFactory().createPagerFragment(stock);
        assertTrue(pager instanceof AStockPagerFragment);
        // A Hong Kong main-board stock gets the Hong Kong pager instead, so the factory chooses by
        // market type.
        assertTrue(new FragmentFactory().createPagerFragment(new BaseStock(StockType.HK_MAIN_BLOCK, "00700"))
                instanceof HKStockPagerFragment);

        pager.setArguments(args(stock));
        PagesTests.show(pager);
        PagesTests.idle(1000);
        // The pager's child manager holds the handicap under the tag "taxis"; the cast fails the
        // test if a different fragment is there.
        AStockHandicapFragment handicap = (AStockHandicapFragment)
                pager.getChildFragmentManager().findFragmentByTag("taxis");

        Symbol symbol = new Symbol();
        symbol.market = stock.marketId;
        symbol.code = stock.code;
        // With dec set to 2 the values print with two decimals, so 10.50 shows as "10.50" and 9.90
        // as "9.90" rather than 10.5 or 9.9.
        symbol.dec = 2;
        symbol.lastClose = 10.00;
        symbol.price = 10.50;
        symbol.high = 10.80;
        symbol.low = 9.90;
        symbol.open = 10.01;
        handicap.updateView(symbol);
        PagesTests.idle(50);
        View root = handicap.requireView();
        assertEquals("10.50", ((TextView) root.findViewById(R.id.price_id)).getText().toString());
        assertEquals("10.80", ((TextView) root.findViewById(R.id.high_id)).getText().toString());
        assertEquals("9.90", ((TextView) root.findViewById(R.id.low_id)).getText().toString());
    }

    /**
     * Builds the arguments the pager reads: the stock as a Parcelable under "object" and false
     * under "what".
     */
    static Bundle args(BaseStock stock) {
        Bundle b = new Bundle();
        b.putParcelable("object", stock);
        b.putBoolean("what", false);
        return b;
    }
}
