/*
 * Opens the full list of one hot-block kind. start packs the section title and kind into extras,
 * readBundle reads them back, and initContentView sets the title and passes the kind to a
 * MoreHotStockQuoteFragment placed in the empty layout's root. The second start overload opens
 * MoreIndexStocksActivity instead, so index ranking tabs never reach this page. readBundle has to
 * run before initContentView, because both the title and the fragment's kind come from the fields
 * it fills.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.fragment.MoreHotStockQuoteFragment;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.widget.SectionLayout;

/**
 * The full list of one hot-block kind (行业 33000, 概念 32000, 地域 31000), titled by its section.
 */
public class MoreHotListActivity extends AppBaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the context be a non-activity one. A null section gives a null
     * title.
     */
    public static void start(Context context, SectionLayout.Section section, int hotType) {
        Intent intent = new Intent(context, MoreHotListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("title", section == null ? null : section.title);
        bundle.putInt("type", hotType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The more of an index's ranking tab: tabs 0 涨幅榜, 1 跌幅榜, 2 3分钟涨幅榜, 3 3分钟跌幅榜 (the two
     * three-minute tabs come over the web socket).
     */
    public static void start(Context context, SimpleStock stock, int tabId) {
        String[] titles = {"涨幅榜", "跌幅榜", "3分钟涨幅榜", "3分钟跌幅榜"};
        // A tab id out of range falls back to the first title. For example, tabId 7 gives 涨幅榜.
        String title = tabId >= 0 && tabId < titles.length ? titles[tabId] : titles[0];
        // desc is 1 for the gain tabs 0 and 2 and 0 for the loss tabs 1 and 3. Tabs 2 and 3 also
        // set the three-minute flag passed on the next line.
        int desc = tabId == 0 || tabId == 2 ? 1 : 0;
        MoreIndexStocksActivity.Companion.start(context, title, tabId == 2 || tabId == 3, stock, desc);
    }

    private String mTitle;
    private int mHotType;

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // With no bundle, mTitle stays null and mHotType stays 0, and the fragment then receives
        // those values.
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mHotType = bundle.getInt("type");
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initContentView(View contentView) {
        setTitle(mTitle);
        MoreHotStockQuoteFragment fragment = new MoreHotStockQuoteFragment();
        Bundle args = new Bundle();
        args.putInt("type", mHotType);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.empty_root_layout_id, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void initContentData() {
        showSearchButton();
    }
}
