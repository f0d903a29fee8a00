/*
 * Shows a stock's basic quote figures, a ten-row volume and broker table, a buy/sell proportion
 * bar, the bid/ask spread and a scrolling tick list. initData builds a TeletextPresenter whose
 * callbacks feed the views. A quotation reply is stored in mSymbol, posts a redraw and notifies an
 * Interaction parent. For HK-market symbols it also requests the spread table, and for every reply
 * it requests finance data, which is merged into the same mSymbol. Quote pushes and tick pushes
 * update mSymbol and the tick adapter. isGettingMore lets only one page request from scrolling be
 * pending at a time.
 */
package com.cyvivio.app.main.market.hkstock.teletext.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.fragment.page.AbsCommonStockFragment;
import com.cyvivio.app.main.market.hkstock.teletext.Interaction;
import com.cyvivio.app.main.market.hkstock.teletext.adapter.TickAdapter;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.presenter.TeletextPresenter;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.IUpdateTickPushView;
import com.cyvivio.app.main.market.util.IUpdateView;
import com.cyvivio.app.main.market.widget.ProportionLayout;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 港股电子行情基本面
 *
 */
public class BasicQuotationFragment extends AbsCommonStockFragment implements IUpdateView<Symbol>,
        IUpdateQuotePushView, IUpdateTickPushView {
    /**
     * Each of the four row arrays is sized to this, and one row layout is inflated per index.
     */
    private static final int MAX_BS_COUNT = 10;

    private ProportionLayout mBSProportion;
    private TextView mHighView, mLowView, mOpenView, mLastCloseView,
            mVolumeView, mAmountView, mMarketValueView, mPeRadioView,
            mWeekDividendView, mAverageView, mDiffPriceView, mEachHandStocksView;
    private TextView mHigh52View, mLow52View;
    private TextView mBuyPriceView, mSellPriceView;
    private TextView[] mBuyVolumeViews, mSellVolumeViews;
    private TextView[] mSellBrokerViews, mBuyBrokerViews;
    private QuotationContract.ITeletextPresenter mPresenter;
    private TickAdapter mAdapter;
    /**
     * Null until the first quotation reply. Finance data and quote pushes are merged into this
     * same object, and updateView then redraws from it.
     */
    private Symbol mSymbol;
    /**
     * Stays null until the spread callback loads it; while it is non-null, requestSpreadTable
     * sends no further request.
     */
    private SpreadTable mSpreadTable;
    /**
     * Set when the scroll listener requests another page. Cleared by any tick-data result, or by
     * an error or empty callback reporting 3.
     */
    private boolean isGettingMore = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_market_teletext_center_left;
    }

    @Override
    protected void initLayout(View view) {
        mHighView = view.findViewById(R.id.high_id);
        mLowView = view.findViewById(R.id.low_id);
        mOpenView = view.findViewById(R.id.open_id);
        mLastCloseView = view.findViewById(R.id.last_close_id);
        mVolumeView = view.findViewById(R.id.volume_id);
        mAmountView = view.findViewById(R.id.amount_id);
        mMarketValueView = view.findViewById(R.id.market_value_id);
        mPeRadioView = view.findViewById(R.id.pe_ratio_id);
        mWeekDividendView = view.findViewById(R.id.week_dividend_id);
        mAverageView = view.findViewById(R.id.avg_price_id);
        mDiffPriceView = view.findViewById(R.id.diff_price_id);
        mEachHandStocksView = view.findViewById(R.id.each_hand_stocks_id);

        mHigh52View = view.findViewById(R.id.high52_value_id);
        mLow52View = view.findViewById(R.id.low52_value_id);

        mBSProportion = view.findViewById(R.id.proportion_five);
        // Starts the bar at a neutral 50/0/50 split until updateView supplies real volumes.
        setProportion(mBSProportion);

        mBuyPriceView = view.findViewById(R.id.hk_handicap_buy_price);
        mSellPriceView = view.findViewById(R.id.hk_handicap_sell_price);

        LinearLayout layout = view.findViewById(R.id.buy_sell_10_layout_id);
        mBuyVolumeViews = new TextView[MAX_BS_COUNT];
        mSellVolumeViews = new TextView[MAX_BS_COUNT];
        mSellBrokerViews = new TextView[MAX_BS_COUNT];
        mBuyBrokerViews = new TextView[MAX_BS_COUNT];
        // Each pass inflates one row and appends it, so index i in all four arrays refers to the
        // same visual row.
        for (int i = 0; i < MAX_BS_COUNT; i++) {
            View itemView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_teletext_bs_10_line, null);
            mBuyVolumeViews[i] = itemView.findViewById(R.id.teletext_buy_volume_id);
            mSellVolumeViews[i] = itemView.findViewById(R.id.teletext_sell_volume_id);
            mBuyBrokerViews[i] = itemView.findViewById(R.id.teletext_buy_broker_id);
            mSellBrokerViews[i] = itemView.findViewById(R.id.teletext_sell_broker_id);
            layout.addView(itemView);
        }

        mAdapter = new TickAdapter(mActivity, mStock.dec, 2);
        mAdapter.setTextSize(13);
        RecyclerView recyclerView = view.findViewById(dz.astock.huiyang.R.id.recycle_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (AppUtil.isSlideToBottom(recyclerView)) {
                    // Paging starts only when the list already holds at least one request's worth
                    // of rows and no page is pending. The last tick is passed as the anchor along
                    // with the current list.
                    if (!isGettingMore && mAdapter.getItemCount() >= mPresenter.getEachRequestCount()) {
                        Tick lastItem = mAdapter.getLastItem();
                        if (lastItem != null) {
                            isGettingMore = true;
                            mPresenter.requestMoreTickData(
                                    mStock.getSimpleStock(), mAdapter.getList(), lastItem);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Broadcasts "Disallow ScrollView Intercept" while the list moves and "Allow
                // ScrollView Intercept" once it is idle, so the two messages follow the list's
                // scroll state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //广播通知恢复ScrollView拦截
                    AppUtil.sendLocalBroadcast(getContext(), "Allow ScrollView Intercept");
                } else {
                    //广播通知禁止ScrollView拦截
                    AppUtil.sendLocalBroadcast(getContext(), "Disallow ScrollView Intercept");
                }
            }
        });
    }

    private void setProportion(ProportionLayout layout) {
        // Colours are read in buy, other, sell order, matching the argument order of setColors
        // below.
        int[] colors = BUtils.getColorsByAttr(getContext(), new int[]{
                R.attr.teletext_right_prop_buy,
                R.attr.teletext_right_prop_other,
                R.attr.teletext_right_prop_sell});

        layout.setProportion(50, 0, 50);
        layout.setLeftRightValue("50%", "50%");
        layout.setTextViewDrawableDisable();
        layout.setRoundRect(false);
        layout.setColors(colors[0], colors[1], colors[2]);
    }

    @Override
    protected void initData() {
        // Both the first tick page and later pages go through updateTickDataList, which also
        // clears the paging flag.
        mPresenter = new TeletextPresenter(new QuotationContract.SimpleTeletextView() {
            @Override
            public void onUpdateTickDataList(List<TickSet> list) {
                updateTickDataList(list);
            }

            @Override
            public void onUpdateMoreTickDataList(List<TickSet> list) {
                updateTickDataList(list);
            }

            @Override
            public void onUpdateSymbolQuotation(final Symbol symbol) {
                // Stored before the finance request is sent, so onUpdateFinanceData has a symbol
                // to merge into.
                mSymbol = symbol;
                //港股，计算差价
                if (symbol != null && Stocks.isHKStock(symbol.market)) {
                    requestSpreadTable(symbol.market, symbol.spreadTableCode);
                }
                // View changes are posted through the fragment's handler rather than made inside
                // the callback.
                getHandler().post(() -> {
                    updateView(symbol);
                    //通知父界面更新行情
                    if (getParentFragment() instanceof Interaction) {
                        Interaction parentFragment = (Interaction) getParentFragment();
                        parentFragment.updateSymbol(symbol);
                    }
                });

                // 获取基本面
                SimpleStock stock = new SimpleStock(mStock.marketId, mStock.code);
                // Finance data is requested again after every quotation reply, using a new
                // SimpleStock built from the market id and code.
                mPresenter.requestFinanceData(stock);
            }

            @Override
            public void setPresenter(QuotationContract.ITeletextPresenter presenter) {
                mPresenter = presenter;
            }

            @Override
            public void onUpdateFinanceData(Finance finance) {
                // Finance arriving before any quotation is dropped; otherwise it is copied into
                // mSymbol and the whole view is redrawn.
                if (mSymbol != null && finance != null) {
                    mSymbol.copy(finance);
                    getHandler().post(() -> updateView(mSymbol));
                }
            }

            @Override
            public void onUpdateError(int errCode, int errReason, String message) {
                // Only code 3 clears the paging flag; other codes leave isGettingMore as it was.
                if (errCode == 3) {
                    isGettingMore = false;
                }
            }

            @Override
            public void onUpdateEmpty(int type) {
                if (type == 3) {
                    isGettingMore = false;
                }
            }
        });

        // Starts both flows: the quotation request, whose reply chains the spread and finance
        // requests, and the first tick page.
        SimpleStock simpleStock = mStock.getSimpleStock();
        mPresenter.requestSymbolQuotation(getContext(), simpleStock);
        mPresenter.requestTickData(simpleStock, mStock.tradeTimeId);
    }

    @Override
    public void updateView(Symbol symbol) {
        if (symbol == null) {
            return;
        }

        int dec = symbol.getDec();
        // Comparing lastClose with itself gives the colour that getChang yields for no change.
        // Fields that are not prices use that colour.
        double base = symbol.lastClose;
        int textColor = getColor(base, base);
        Context mContext = getContext();

        //高
        mHighView.setText(QuoteUtils.getPrice(symbol.high, dec));
        mHighView.setTextColor(getColor(symbol.high, base));
        //低
        mLowView.setText(QuoteUtils.getPrice(symbol.low, dec));
        mLowView.setTextColor(getColor(symbol.low, base));
        //开
        mOpenView.setText(QuoteUtils.getPrice(symbol.open, dec));
        mOpenView.setTextColor(getColor(symbol.open, base));
        //昨
        mLastCloseView.setText(QuoteUtils.getPrice(symbol.lastClose, dec));
        mLastCloseView.setTextColor(getColor(symbol.lastClose, base));
        //量
        long showVolumeUnit = MarketUtils.getShowVolumeUnit(mContext, mStock.marketId);
        double volume = QuoteUtils.getVolume(symbol.volume, showVolumeUnit);
        mVolumeView.setText(QuoteUtils.getVolume(volume, dec, true, null));
        mVolumeView.setTextColor(textColor);
        //额
        mAmountView.setText(QuoteUtils.getAmount(symbol.amount, dec, true, null));
        mAmountView.setTextColor(textColor);
        //市值
        double mv = QuoteUtils.getMv(symbol.price, symbol.getFinance().allCapital);
        mMarketValueView.setText(QuoteUtils.getAmount(mv, dec, true, null));
        mMarketValueView.setTextColor(textColor);
        //市盈
        mPeRadioView.setText(QuoteUtils.getPrice(QuoteUtils.getPe(symbol.price, symbol.getFinance().perIncome), dec));
        mPeRadioView.setTextColor(textColor);
        //股息
        mWeekDividendView.setText(QuoteUtils.getPrice(symbol.getFinance().yearYield, dec));
        mWeekDividendView.setTextColor(textColor);
        //均价
        mAverageView.setText(QuoteUtils.getPrice(symbol.average, dec));
        mAverageView.setTextColor(getColor(symbol.average, base));

        //差价
        mDiffPriceView.setTextColor(textColor);
        //手数
        mEachHandStocksView.setText(String.valueOf(symbol.lotSize));
        mEachHandStocksView.setTextColor(textColor);

        Finance finance = symbol.getFinance();
        //52周高低
        mHigh52View.setText(QuoteUtils.getPrice(finance.week52High, dec));
        mLow52View.setText(QuoteUtils.getPrice(finance.week52Low, dec));

        //买价
        mBuyPriceView.setText(QuoteUtils.getPrice(symbol.buyPrice0, dec));
        //卖价
        mSellPriceView.setText(QuoteUtils.getPrice(symbol.sellPrice0, dec));

        //买价量
        setVolumeBrokerList(mBuyVolumeViews, mBuyBrokerViews,
                symbol.getBuyVolumes(mContext, dec), symbol.getBuyBrokers());
        //卖价量
        setVolumeBrokerList(mSellVolumeViews, mSellBrokerViews,
                symbol.getSellVolumes(mContext, dec), symbol.getSellBrokers());

        //买卖比率
        double buyToSellOtherVolume = symbol.volume - symbol.buyVolume - symbol.sellVolume;
        double unFinish = Double.isNaN(buyToSellOtherVolume) ? 0 : buyToSellOtherVolume;
        mBSProportion.setProportion((int) symbol.buyVolume, (int) unFinish, (int) symbol.sellVolume);
        mBSProportion.setTextViewDrawableDisable();
        // Both ratios are taken against total volume and shown as percentages with two decimals.
        double buyRadio = QuoteUtils.getRadio2(symbol.buyVolume, symbol.volume);
        double sellRadio = QuoteUtils.getRadio2(symbol.sellVolume, symbol.volume);
        mBSProportion.setLeftRightValue(QuoteUtils.getPercent(buyRadio, 2),
                QuoteUtils.getPercent(sellRadio, 2));

        // Redraws the spread on every update once the table has loaded; before that, this call
        // does nothing.
        updateSpreadValue(mSpreadTable, symbol);
    }

    /**
     * Fills rows up to the shorter of the view array and the volumes array. Brokers are read at
     * the same index, so they must be at least that long. Rows past the data keep their old text;
     * with 5 volumes, rows 5 to 9 are left untouched.
     */
    private void setVolumeBrokerList(TextView[] volumeViews, TextView[] buyBrokerViews,
                                     String[] volumes, long[] brokers) {
        int length = volumeViews.length;
        int length1 = volumes.length;
        for (int i = 0; i < length && i < length1; i++) {
            long broker = brokers[i];

            TextView viewVolume = volumeViews[i];
            TextView viewBroker = buyBrokerViews[i];

            int color = BUtils.getColorByAttr(getContext(), R.attr.teletext_right_text);
            viewVolume.setTextColor(color);
            // Shows "--" for an explicit "--" volume or for "0" with broker 0. A "0" volume with a
            // nonzero broker is still shown as "0" with the broker in brackets.
            if ("--".equals(volumes[i]) || ("0".equals(volumes[i]) && broker == 0)) {
                viewVolume.setText("--");
                viewBroker.setText("--");
            } else {
                viewVolume.setText(volumes[i]);
                viewBroker.setText("(" + broker + ")");
            }
        }
    }

    /**
     * Picks a colour from how value compares with base, via QuoteUtils.getChang, passing
     * teletext_left_value as the attribute.
     */
    private int getColor(double value, double base) {
        return BUtils.getColor(getContext(),
                QuoteUtils.getChang(value, base),
                R.attr.teletext_left_value);
    }

    //倒序后更新Tick列表
    private void updateTickDataList(List<TickSet> list) {
        // Cleared before anything else, so a result with no ticks still re-enables paging.
        isGettingMore = false;
        // Expects at least one TickSet and reads only the first one.
        TickSet tickSet = list.get(0);
        mAdapter.setMarketId(tickSet.market);
        if (tickSet.ticks != null && tickSet.ticks.size() > 0) {
            int size = tickSet.ticks.size();
            List<Tick> tmpList = new ArrayList<>(size);
            // Copies the ticks in reverse order before handing them to the adapter; for example
            // [a, b, c] becomes [c, b, a].
            for (int i = size - 1; i >= 0; i--) {
                tmpList.add(tickSet.ticks.get(i));
            }
            getHandler().post(() -> mAdapter.update(tmpList));
        }
    }

    @Override
    public void updatePushList(List<Symbol> list) {
        // Pushes are ignored until the first quotation arrives. Every matching symbol is copied
        // in, and a redraw is posted even when none matched.
        if (mSymbol != null) {
            for (Symbol symbol : list) {
                if (mSymbol.isSameAs(symbol)) {
                    mSymbol.copyPush(symbol);
                }
            }
            post(() -> updateView(mSymbol));
        }
    }

    private void requestSpreadTable(final int marketId, final String spreadTableCode) {
        // The callback ignores its list argument; it reads the table from MarketUtils by market
        // and spread-table code, then redraws the spread with the current mSymbol.
        if (mSpreadTable == null) {
            mPresenter.requestSpreadTable(marketId, new UpdatableAdapter<SpreadTable>() {
                @Override
                public void onUpdateDataList(List<SpreadTable> list, int errCode, String msg) {
                    getHandler().post(() -> {
                        mSpreadTable = MarketUtils.getSpreadTable(marketId, spreadTableCode);
                        updateSpreadValue(mSpreadTable, mSymbol);
                    });
                }
            });
        }
    }

    private void updateSpreadValue(SpreadTable sp, Symbol symbol) {
        if (sp != null && symbol != null) {
            // The buy price is looked up with true and the sell price with false. The text is
            // built as "buy/sell".
            double buySpr = sp.getValue(symbol.buyPrice0, true);
            double sellSpr = sp.getValue(symbol.sellPrice0, false);
            String sprStr = QuoteUtils.getPrice(buySpr, symbol.getDec(), false) + "/"
                    + QuoteUtils.getPrice(sellSpr, symbol.getDec(), false);
            mDiffPriceView.setText(sprStr);
        }
    }

    @Override
    public void updateTickPushList(List<TickPush> list) {
        // Pushes arriving before initLayout are dropped. The TickPush items are added to a
        // List<Tick> and appended to the adapter.
        if (mAdapter != null) {
            List<Tick> tickList = new ArrayList<>(list.size());
            tickList.addAll(list);
            mAdapter.append(tickList);
        }
    }

    /**
     * Does nothing before initData has created the presenter; otherwise it reloads the ticks and
     * the quotation.
     */
    public void refresh() {
        if (mPresenter != null) {
            mPresenter.requestTickData(mStock.getSimpleStock(), mStock.tradeTimeId);
            mPresenter.requestSymbolQuotation(getContext(), mStock.getSimpleStock());
        }
    }
}
