/*
 * Shows four quote tabs for one stock, switched by a row of underlined labels over a ViewFlipper.
 * Each tab's handler is built by TabFactory the first time that tab is shown and replaces a
 * placeholder child at the same flipper index. The handler array, the flipper children and the
 * label positions all share that index. Selecting a tab makes the presenter request that tab's
 * data. Presenter results and push lists are posted to the handler thread and routed to the
 * handler at the tab's fixed index. Empty and failure messages reach only the tab on screen, and a
 * failure makes this fragment the retry callback.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.presenter.TeletextPresenter;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.util.IUpdateBrokerPushView;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.IUpdateTickPushView;
import com.cyvivio.app.main.market.util.IUpdateView;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.market.util.UnderlineHelper;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.listener.Callback;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 盘口
 */
public class TeletextFragment extends AbsCommonStockFragment implements OnItemSelectedListener<Integer>,
        QuotationContract.ITeletextView,
        IUpdateView<Symbol>,
        IUpdateTickPushView,
        IUpdateQuotePushView,
        IUpdateBrokerPushView,
        Callback {

    /**
     * One slot per tab, indexed like the labels and flipper children. Slots stay null until
     * initTabHandler builds that tab, so every reader checks for null first.
     */
    private final AbsTeletextTabHandler[] mTabHandlerArray = new AbsTeletextTabHandler[4];
    /**
     * tab数量
     */
    private static final int SIZE = 4;
    /**
     * 标识当前显示的tab索引
     */
    private int mTabIndex = 0;

    /**
     * Holds one child per tab; a child is a placeholder until its tab handler is created.
     */
    private ViewFlipper mFlipper;
    private UnderlineHelper mUnderlineHelper;
    private TextView mBuyLevel2View;

    /**
     * Set once in initLayout and used by onTabClicked to ask for broker, tick and deal-statistics
     * data.
     */
    private QuotationContract.ITeletextPresenter mPresenter;

    /**
     * Last symbol passed to updateView. It is handed to handlers created later, and is null until
     * the first update arrives.
     */
    private Symbol mSymbol;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_teletext;
    }

    @Override
    protected void initLayout(View root) {
        // The label order fixes the tab positions: item1 is position 0 and item4 is position 3,
        // matching the TabFactory cases.
        UnderlineTextView[] labels = new UnderlineTextView[SIZE];
        labels[0] = root.findViewById(R.id.item1_id);
        labels[1] = root.findViewById(R.id.item2_id);
        labels[2] = root.findViewById(R.id.item3_id);
        labels[3] = root.findViewById(R.id.item4_id);

        mUnderlineHelper = new UnderlineHelper(labels);
        mUnderlineHelper.setOnItemSelectedListener(this);

        int textColor = BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_teletext_menu_normal);
        int textColorSelected = BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_teletext_menu_checked);
        // The selected color is the first argument and the normal color is the second.
        mUnderlineHelper.setTextColor(textColorSelected, textColor);

        mFlipper = root.findViewById(R.id.view_flipper_id);
        mBuyLevel2View = root.findViewById(R.id.teletext_buy_level2_id);

        // Placeholders make the flipper hold exactly SIZE children. Without them,
        // removeViewAt(pos) and addView(view, pos) in initTabHandler would hit missing indexes.
        for (int i = 0; i < SIZE; i++) {
            View child = createEmptyChildView();
            mFlipper.addView(child);
        }
        setPresenter(new TeletextPresenter(this));
        // Deferred until after the view is attached. Tab 0 is built through initTabHandler
        // directly, not through onTabClicked, so this path sends no request and no statistics
        // event.
        post(() -> {
            setCurrentItem(0);
            initTabHandler(0);
        });
    }

    @Override
    protected void initData() {
        // The prompt to buy Level 2 is shown only to users without a Level 2 subscription.
        boolean needBuyLevel2 = !SubscribeUtils.isLevel2(mActivity);
        int colorLock = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_tick_hk_buy_level2_lock);
        int colorText = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_tick_hk_buy_level2_text);
        String buyLevel2 = getString(R.string.hk_buy_level2);
        String level2Now = getString(R.string.hk_buy_level2_now);
        String lockHtml = "<font color=" + ChartUtils.toStringColor(colorLock) + "><u>" + level2Now + "</u></font>";
        // The text has two HTML color segments: the plain label, then the underlined call to
        // action in the lock color.
        mBuyLevel2View.setText(UIUtils.fromHtml("<font color=" + ChartUtils.toStringColor(colorText) + ">" + buyLevel2 + "</font>" + lockHtml));
        mBuyLevel2View.setVisibility(needBuyLevel2 ? View.VISIBLE : View.GONE);
        // Guests are sent to login first, and logged-in users get the subscription dialog.
        mBuyLevel2View.setOnClickListener(v -> {
            if (AccountUtil.isGuest(mActivity)) {
                LoginActivity.startActivity(mActivity);
            } else {
                AppUtil.showSubscribeDialog(mActivity, v);
            }
        });
    }

    /**
     * Blank placeholder with the tab background color, full width and wrap-content height, so the
     * flipper has something to show before a tab is built.
     */
    private View createEmptyChildView() {
        View view = new View(mActivity);
        view.setBackgroundColor(ChartUtils.getColorByAttr(mActivity, R.attr.market_stock_detail_teletext_bg));
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return view;
    }

    private void setCurrentItem(int position) {
        mUnderlineHelper.setCurrentItem(position);
    }

    @Override
    public void onItemSelected(View view, Integer item, int pos) {
        // Builds or shows the tab first, so the handler exists before the data request is made.
        initTabHandler(pos);

        onTabClicked(pos, false);
    }

    /**
     * Builds the handler only once per position. If TabFactory returns null, which happens for
     * positions outside 0..3, the placeholder stays. A new handler gets the cached mSymbol, which
     * may be null.
     */
    private void initTabHandler(int pos) {
        if (mTabHandlerArray[pos] == null) {
            AbsTeletextTabHandler tabHandler = TabFactory.create(mActivity, pos);
            if (tabHandler != null) {
                mFlipper.removeViewAt(pos);
                mFlipper.addView(tabHandler.getView(), pos);

                mTabHandlerArray[pos] = tabHandler;

                tabHandler.updateSymbol(mSymbol);
            }
        }
        mFlipper.setDisplayedChild(pos);
        setCurrentItem(pos);
    }

    /**
     * isNextStep is true when nextStep retries after a failure; it suppresses the duplicate
     * statistics event. Tab 0 sends no presenter request here.
     */
    private void onTabClicked(int pos, boolean isNextStep) {
        switch (pos) {
            case 0:

                mTabIndex = 0;
                if (!isNextStep) {
                    StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_detail_bs_handicap);
                }
                break;
            case 1:
                mTabIndex = 1;
                // The broker request is keyed by market and code, with the app's request language
                // for broker names.
                SimpleStock broker = new SimpleStock(mStock.marketId, mStock.code);
                int requestLanguage = ThemeUtil.getLanguageForRequest(mActivity);
                mPresenter.requestBrokerList(broker, requestLanguage);

                if (!isNextStep) {
                    StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_detail_bs_broker);
                }
                break;
            case 2:
                //tick
                mTabIndex = 2;
                SimpleStock tick = new SimpleStock(mStock.marketId, mStock.code);
                mPresenter.requestTickData(tick, mStock.tradeTimeId);

                if (!isNextStep) {
                    StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_detail_tick_deal);
                }
                break;
            case 3:
                //成交统计
                mTabIndex = 3;
                SimpleStock dealStatistics = new SimpleStock(mStock.marketId, mStock.code);
                // Deal statistics need the market's MarketInfo as well as the stock.
                MarketInfo marketInfo = MarketUtils.get(mStock.marketId);
                mPresenter.requestDealStatisticsData(marketInfo, dealStatistics);

                if (!isNextStep) {
                    StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_detail_deal_stat);
                }
                break;
            default:
                //其他咱无处理
                break;
        }
    }

    /**
     * Left empty: symbol quotes reach the tabs through updateView instead.
     */
    @Override
    public void onUpdateSymbolQuotation(Symbol data) {

    }

    @Override
    public void onUpdateFinanceData(Finance finance) {

    }

    /**
     * A tick result first clears the tab message by passing res -1 with caseFlag 3, but only when
     * the tick tab is on screen. The data itself is forwarded whatever tab is shown.
     */
    @Override
    public void onUpdateTickDataList(List<TickSet> list) {
        if (mTabIndex == 2) {
            showNoDataView(-1, 3, false);
        }
        getHandler().post(() -> {
            // Slot 2 can only hold a TickTeletextTabHandler from TabFactory, so the cast holds
            // once the slot is filled.
            AbsTeletextTabHandler tabHandler = mTabHandlerArray[2];
            if (tabHandler != null) {
                TickTeletextTabHandler tab = (TickTeletextTabHandler) tabHandler;
                tab.onUpdateDataList(list, 0, "");
            }
        });
    }

    /**
     * Left empty: paging of older ticks is handled inside TickTeletextTabHandler with its own
     * presenter.
     */
    @Override
    public void onUpdateMoreTickDataList(List<TickSet> data) {

    }

    /**
     * Same pattern as ticks: caseFlag 4 stands for tab index 3. Slot 3 can only hold a
     * StatisticsTeletextTabHandler.
     */
    @Override
    public void onUpdateDealStatisticsDataList(List<DealStatistics> data) {
        if (mTabIndex == 3) {
            showNoDataView(-1, 4, false);
        }
        getHandler().post(() -> {
            AbsTeletextTabHandler tabHandler = mTabHandlerArray[3];
            if (tabHandler != null) {
                StatisticsTeletextTabHandler tab = (StatisticsTeletextTabHandler) tabHandler;
                tab.onUpdateDataList(data, 0, "");
            }
        });
    }

    /**
     * Caches the symbol for tabs built later and passes it to every tab already built.
     */
    @Override
    public void updateView(Symbol data) {
        mSymbol = data;

        for (AbsTeletextTabHandler handler : mTabHandlerArray) {
            if (handler != null) {
                handler.updateSymbol(data);
            }
        }
    }

    @Override
    public void setPresenter(QuotationContract.ITeletextPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Only clears the broker tab's message with caseFlag 2, and only while that tab is shown.
     */
    @Override
    public void onUpdateBrokerDataList(BrokerSet data) {
        if (mTabIndex == 1) {
            showNoDataView(-1, 2, false);
        }
    }

    @Override
    public void updateTickPushList(List<TickPush> list) {
        // The instanceof check also skips the update while the slot is still null.
        post(() -> {
            AbsTeletextTabHandler tabHandler = mTabHandlerArray[2];
            if (tabHandler instanceof IUpdateTickPushView) {
                ((IUpdateTickPushView) tabHandler).updateTickPushList(list);
            }
        });
    }

    /**
     * The finally block passes the list to TransferUtils.cleanSymbolPushList after the handler has
     * used it, even if the handler throws.
     */
    @Override
    public void updatePushList(List<Symbol> data) {
        post(() -> {
            try {
                AbsTeletextTabHandler tabHandler = mTabHandlerArray[0];
                if (tabHandler instanceof IUpdateQuotePushView) {
                    ((IUpdateQuotePushView) tabHandler).updatePushList(data);
                }
            } finally {
                TransferUtils.cleanSymbolPushList(data);
            }
        });
    }

    @Override
    public void updateBrokerPush(BrokerSet data) {
        post(() -> {
            AbsTeletextTabHandler tabHandler = mTabHandlerArray[1];
            if (tabHandler instanceof IUpdateBrokerPushView) {
                ((IUpdateBrokerPushView) tabHandler).updateBrokerPush(data);
            }
        });
    }

    /**
     * 请求数据发生异常
     */
    @Override
    public void onUpdateError(int caseFlag, int errorCode, String msg) {
        // Failures show the load-failed text and register this fragment as callback, so a retry
        // reaches nextStep.
        showNoDataView(R.string.loading_fail_in_child, caseFlag, true);
    }

    @Override
    public void onUpdateEmpty(int caseFlag) {
        // Empty results pass a null callback, which clears any retry callback set by an earlier
        // failure.
        showNoDataView(R.string.no_data_req, caseFlag, false);
    }

    /**
     * caseFlag maps to tab index as 0→0, 2→1, 3→2 and 4→3. The message is applied only when the
     * flag matches the tab on screen. For example, caseFlag 2 while mTabIndex is 3 does nothing.
     * Data callbacks pass res -1.
     */
    private void showNoDataView(int res, int caseFlag, boolean needCallback) {
        Callback callback = needCallback ? this : null;
        getHandler().post(() -> {
            if (caseFlag == 4 && mTabIndex == 3) {
                if (mTabHandlerArray[3] != null) {
                    mTabHandlerArray[3].showNoDataView(res);
                    mTabHandlerArray[3].setCallback(callback);
                }
            } else if (caseFlag == 3 && mTabIndex == 2) {
                if (mTabHandlerArray[2] != null) {
                    mTabHandlerArray[2].showNoDataView(res);
                    mTabHandlerArray[2].setCallback(callback);
                }
            } else if (caseFlag == 2 && mTabIndex == 1) {
                if (mTabHandlerArray[1] != null) {
                    mTabHandlerArray[1].showNoDataView(res);
                    mTabHandlerArray[1].setCallback(callback);
                }
            } else if (caseFlag == 0 && mTabIndex == 0) {
                if (mTabHandlerArray[0] != null) {
                    mTabHandlerArray[0].showNoDataView(res);
                    mTabHandlerArray[0].setCallback(callback);
                }
            }
        });
    }

    @Override
    public void nextStep(int caseFlag, String errorMsg) {
        // Ignores both arguments and repeats the request for whichever tab is on screen now.
        onTabClicked(mTabIndex, true);
    }

    /**
     * Maps positions 0..3 to their handler classes; any other position returns null.
     */
    private static class TabFactory {

        static AbsTeletextTabHandler create(Context context, int pos) {
            switch (pos) {
                case 0:
                    return new BSTeletextTabHandler(context);

                case 1:
                    return new BrokerTeletextTabHandler(context);

                case 2:
                    return new TickTeletextTabHandler(context);

                case 3:
                    return new StatisticsTeletextTabHandler(context);

            }
            return null;
        }
    }
}
