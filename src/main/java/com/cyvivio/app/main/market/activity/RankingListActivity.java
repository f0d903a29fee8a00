/*
 * Shows the Hong Kong ranking sections, each limited to COUNT rows and fed by a
 * ChildMarketPresenter. initContentView builds the sections from
 * MarketRankingHandler.getHKSection, wires the row and more listeners, and creates the presenter.
 * initContentData then sends one batched request keyed by section type. The presenter's
 * updateRankingStock callback hands the rows back to the handler on the UI thread. request reads
 * mSections and mPresenter, so it has to follow initContentView.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.entity.RankingStock;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.presenter.ChildMarketPresenter;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.quotation.Parameter;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.widget.MarketRankingHandler;
import com.cyvivio.app.widget.SectionLayout;
import com.cyvivio.common.SubscribeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门榜单: the Hong Kong rankings (涨幅、跌幅、量比、成交额), the first rows of each; a row opens the
 * stock, a section's "more" opens its full list.
 */
public class RankingListActivity extends AppBaseActivity implements QuotationContract.IChildMarketView {

    /**
     * Rows shown in each section.
     */
    static final int COUNT = 10;

    public static void start(Context context) {
        AppBaseActivity.start(context, true, new Bundle(), RankingListActivity.class);
    }

    private MarketRankingHandler mHandler;
    private QuotationContract.IChildMarketPresenter mPresenter;
    private List<SectionLayout.Section> mSections;

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_ranking_list;
    }

    @Override
    protected void initContentView(View contentView) {
        setTitle(R.string.nav_hk_menu_ranking);
        ViewGroup container = contentView.findViewById(R.id.ranking_container_id);
        mHandler = new MarketRankingHandler(container);
        // A row opens the detail page with a copy of every row in its section, so the detail page
        // gets the whole section and starts at the tapped position.
        mHandler.setOnItemSelectedListener2((items, view, item, position) -> {
            List<BaseStock> stocks = new ArrayList<>(items.size());
            for (RankingStock rankingStock : items) {
                stocks.add(BaseStock.newCopy(rankingStock.rankingStock));
            }
            StockDetailActivity.start(this, new Bundle(), stocks, position, "RankingList");
        });
        mHandler.setOnMoreClickListener(v -> {
            // The more view holds no section itself, so findSection looks it up in the view
            // hierarchy. A tap outside any section does nothing.
            SectionLayout.Section section = findSection(v);
            if (section != null) {
                MoreRankingListActivity.start(this, RankingStock.getField(section.getType()), section.title);
            }
        });
        mSections = MarketRankingHandler.getHKSection(this);
        mHandler.inflateSectionView(this, mSections);
        setPresenter(new ChildMarketPresenter(this));
    }

    @Override
    protected void initContentData() {
        showSearchButton();
        request();
    }

    /**
     * One ranking request per section, each with its Field's markets, sort and direction.
     */
    void request() {
        // Parameters are keyed by section type, the same key that the SparseArray from
        // updateRankingStock carries back to the handler. Each section asks for rows begin 0
        // through COUNT.
        SparseArray<Parameter> parameters = new SparseArray<>(mSections.size());
        for (SectionLayout.Section section : mSections) {
            Field field = RankingStock.getField(section.getType());
            Parameter parameter = new Parameter();
            parameter.stocks = field.getMarketIds();
            parameter.sortFieldType = Stocks.getSortFieldBySortType(field.getSortType());
            parameter.desc = field.getDesc();
            parameter.begin = 0;
            parameter.count = COUNT;
            parameter.getQuote = SubscribeUtils.getQuote(this, parameter.stocks);
            parameters.put(section.getType(), parameter);
        }
        mPresenter.requestSymbolRankingList(parameters, null);
    }

    /**
     * The section of the tapped "more": the tag of the section layout that holds the view.
     */
    private static SectionLayout.Section findSection(View view) {
        Object tag = view.getTag();
        ViewParent parent = view.getParent();
        // The walk starts at the view itself. For example, a more button inside a header inside a
        // tagged section layout stops at the section layout. Reaching a parent that is not a View
        // ends the loop, and null is returned if no Section tag was met.
        while (!(tag instanceof SectionLayout.Section) && parent instanceof View) {
            tag = ((View) parent).getTag();
            parent = parent.getParent();
        }
        return tag instanceof SectionLayout.Section ? (SectionLayout.Section) tag : null;
    }

    @Override
    public void setPresenter(QuotationContract.IChildMarketPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateRankingStock(SparseArray<List<RankingStock>> array) {
        // runOnUiThread lets the presenter call back from any thread, while the handler is only
        // touched on the UI thread.
        runOnUiThread(() -> mHandler.updateContentView(array));
    }

    /**
     * The page shows rankings only, so the other presenter callbacks, errors included, do nothing.
     */
    @Override
    public void updateHotStock(SparseArray<List<HotStock>> hotStockSparseArray) {
    }

    @Override
    public void updateStockIndex(List<BaseStock> baseStockList) {
    }

    @Override
    public void updateMarketUpDown(UpDownNum upDownNum) {
    }

    @Override
    public void onErrorReceived(int errorCode) {
    }
}
