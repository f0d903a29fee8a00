package com.cyvivio.app.main.market.fragment.page;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.CasStock;
import com.cyvivio.app.main.market.feature.presenter.IndustryWebSocketManager;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.PointSupplement;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 香港盘口，CAS
 */
public class HKStockHandicapFragment extends StockHandicapFragment {

    /**
     * Delay between closed-market checks in milliseconds; 5000 gives one check every five seconds.
     */
    private static final long CHECK_DELAY = 5000L;

    private View mCasRootView;

    /**
     * Lets inflate add item_hk_cas to mCasContentLayout only once, however many CAS updates
     * arrive.
     */
    private boolean isInflated = false;

    private TextView mPriceView;
    private TextView mHighView;
    private TextView mLowView;
    private TextView mBalanceView;
    private TextView mBalanceDirectionView;
    /**
     * Written only by the periodic check; while it is true, updateCasStockImpl hides the block
     * even when the price is valid.
     */
    private boolean needCloseCas = false;

    /**
     * Keeps the check loop from being posted more than once; it becomes true on the first CAS
     * update.
     */
    private boolean isStartTimer = false;

    /**
     * Set in initData; when false, no manager is created and onRefresh does nothing.
     */
    private boolean isHKStock = false;

    /**
     * Null for stocks that are not of type 1, which is why onRefresh checks for null.
     */
    IndustryWebSocketManager manager;
    /**
     * Null until the industry reply arrives; until then getIndustryName shows "--".
     */
    private HotStock	mIndustryData;

    @Override
    protected void initData() {
        super.initData();

        // Only stock type 1 takes the HK path with the industry websocket.
        int type = Stocks.getStockType(mStock.marketId);
        isHKStock = type == 1;
        if(isHKStock) {
            manager = new IndustryWebSocketManager();
            // 第一个参数既可能是连接状态，也可能是收到的 JSON 回包
            manager.setConnectResultCallback((result, code, message) -> {
                // Runs on every OPEN, including reconnects started by onRefresh, so each new
                // connection sends a fresh industry request.
                if (result == JSONObjectWebSocketManager.WSCState.OPEN) {
                    // 行业版块
                    manager.requestIndustryBy(mStock.getSimpleStock());

                } else if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    int status = json.optInt("Status");
                    // Only a reply with ReqType 1253 and Status 0 is parsed; any other JSON reply
                    // still reaches the disconnect below.
                    if (1253 == json.optInt("ReqType") && status == 0) {
                        JSONArray sockets = json.optJSONArray("Data");
                        if (sockets != null && sockets.length() > 0) {
                            // Only the first element of Data is kept, and it replaces any earlier
                            // value.
                            mIndustryData = JsonUtil.jsonToBean(sockets.optJSONObject(0).toString(), HotStock.class);
                            updateIndustryValue();
                        }
                    }

                    LogUtils.DEBUG.i("HKStockHandicap", "\u901a\u8fc7\u4e2a\u80a1\u67e5\u8be2\u6240\u5c5e\u884c\u4e1a\u56de\u5305>>" + json);
                    // Any JSON reply closes the socket without retry, so a later onRefresh has to
                    // reconnect and wait for OPEN before requesting again.
                    manager.disconnectWithoutRetry();
                }
            });

            // The connection opens asynchronously, so the request is sent from the OPEN branch of
            // the callback.
            manager.connect();
        }
    }

    private void inflate() {
        if(isInflated) {
            return;
        }

        // With a non-null parent, LayoutInflater attaches the layout and returns the parent, so
        // mCasRootView is mCasContentLayout and the lookups below search inside it.
        View contentView =  LayoutInflater.from(mActivity).inflate(R.layout.item_hk_cas, mCasContentLayout);
        mCasRootView = contentView;

        mPriceView = (TextView) contentView.findViewById(R.id.cas_price_id);
        mHighView = (TextView) contentView.findViewById(R.id.cas_high_price_id);
        mLowView = (TextView) contentView.findViewById(R.id.cas_low_price_id);
        mBalanceView = (TextView) contentView.findViewById(R.id.cas_bs_taxis_balance_id);
        mBalanceDirectionView = (TextView) contentView.findViewById(R.id.cas_bs_taxis_balance_direction_id);

        isInflated = true;
    }

    @Override
    protected void updateCasStock(CasStock stock) {
        // The first CAS update starts the closed-market loop; later updates skip this.
        if(!isStartTimer){
            isStartTimer = true;
            checkCasClose();
        }
        updateCasStockImpl(stock);
    }

    /**
     * 实际更新cas方法
     */
    protected void updateCasStockImpl(CasStock stock) {
        // A NaN price, or a close already flagged by the periodic check, goes to the else branch
        // and hides the block.
        if(!Double.isNaN(stock.price) && !needCloseCas) {
            // Uses the quote's own time; a closed result returns before inflating. Before the
            // first inflate, mCasRootView is null, so visibility is not touched.
            if(isNeedCloseCasView(stock.time)){
                if(mCasRootView != null){
                    mCasRootView.setVisibility(View.GONE);
                }
                return;
            }else{
                if (mCasRootView != null){
                    mCasRootView.setVisibility(View.VISIBLE);
                }
            }

            inflate();
            int dec = getDec();
            // The price colour comes from the quote's change; high and low below are coloured by
            // their own change against the previous close.
            int priceColor = BUtils.getColor(mActivity, stock.getChange(), R.attr.up_color);
            mPriceView.setText(QuoteUtils.getPrice(stock.price, dec));
            mPriceView.setTextColor(priceColor);

            // For example, a high of 10.5 against a last close of 10 is passed to BUtils.getColor
            // as a positive change.
            double change = QuoteUtils.getChang(stock.high, stock.lastClose);
            mHighView.setTextColor(BUtils.getColor(mActivity, change, R.attr.up_color));
            mHighView.setText(QuoteUtils.getPrice(stock.high, dec));

            change = QuoteUtils.getChang(stock.low, stock.lastClose);
            mLowView.setTextColor(BUtils.getColor(mActivity, change, R.attr.up_color));
            mLowView.setText(QuoteUtils.getPrice(stock.low, dec));

            // Balance is formatted with the HK-unit flag set and no unit array, and coloured by
            // the balance value itself.
            mBalanceView.setText(QuoteUtils.getVolume(stock.balance, dec, true, null));
            mBalanceView.setTextColor(BUtils.getColor(mActivity, stock.balance, R.attr.up_color));

            // A null or empty direction is shown as "--".
            mBalanceDirectionView.setText(!TextUtils.isEmpty(stock.balanceDirection) ? stock.balanceDirection : "--");
        } else {
            if(mCasRootView != null){
                mCasRootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 检查cas是否过期
     */
    private final Runnable checkCasCloseTask = new Runnable() {
        @Override
        public void run() {
            needCloseCasView(this);
        }
    };

    /**
     * 盘前盘后需要隐藏cas
     */
    private void needCloseCasView(Runnable runnable) {

        try {
            // Checks against the inherited serverTime. When the market is closed, CasStock.EMPTY
            // goes through updateCasStock, and with needCloseCas now true the block is hidden.
            if (isNeedCloseCasView(serverTime)) {
                needCloseCas = true;
                updateCasStock(CasStock.EMPTY);
            } else {
                needCloseCas = false;
            }
            // Reposts itself, so the loop runs until onDestroyView removes the callback.
            getHandler().postDelayed(runnable, CHECK_DELAY);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据服务器时间判断cas是否有效
     * @param casServerTime 可能为null，此时取行情服务器时间
     */
    private boolean isNeedCloseCasView(String casServerTime) {

        // Starts as closed; only the trading-window test below can clear it.
        boolean isNeedCloseCasView = true;
        MarketInfo marketInfo = MarketUtils.get(mStock.marketId);
        // With no market info, or info loaded from the cache file, the block counts as closed.
        if (marketInfo == null || marketInfo.isFromCacheFile()) {
            return true;
        }
        // An empty CAS time falls back to the market's server time.
        String timeStr = !TextUtils.isEmpty(casServerTime) ? casServerTime : marketInfo.serverTime;
        String todayTradeFrom0Date = PointSupplement.getInstance().getDayByServerTime(timeStr);
        // This gets the raw casServerTime, which may be null, not the fallback timeStr.
        String currentDate = marketInfo.getCurrentTradeDay(casServerTime);
        long currentDateTime = DateTimeUtils.getTime(currentDate);
        long dayTime = DateTimeUtils.getTime(todayTradeFrom0Date);
        // Minutes elapsed since dayTime, truncated by integer division; a timeStr 90.5 minutes
        // after dayTime gives 90.
        long offsetTime = (DateTimeUtils.getTime(timeStr) - dayTime) / (1000 * 60);
        // Both bounds are exclusive. For example, with firstOpen 570 and lastClose 960, an offset
        // of 600 keeps the block shown, while 570 or 960 hides it. A different trade day also
        // hides it.
        if (currentDateTime == dayTime && offsetTime < marketInfo.getLastClose() && offsetTime > marketInfo.getFirstOpen()) {
            isNeedCloseCasView = false;
        }
        return isNeedCloseCasView;
    }

    private void checkCasClose() {
        //判断是否是收盘状态，去掉cas
        getHandler().post(checkCasCloseTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating check once the view is gone.
        getHandler().removeCallbacks(checkCasCloseTask);
    }

    @Override
    public void onRefresh() {
        if(manager != null && isHKStock) {
            // If already connected, the request goes out now; otherwise connect, and the OPEN
            // callback sends it.
            if (manager.isConnected()) {
                manager.requestIndustryBy(mStock.getSimpleStock());

            } else {
                manager.connect();
            }
        }
    }

    private void updateIndustryValue() {
        if(mIndustryData != null) {
            try {
                HandicapLine handicapLine = getMoreHandicapLineBy(5);
                TextView[] tvs = handicapLine.getValueViews();
                tvs[2].setText(UIUtils.fromHtml(getIndustryName()));
                // A tap opens the detail page for the industry block's stock and records a
                // statistics event.
                tvs[2].setOnClickListener(v -> {
                    StockDetailActivity.start(getContext(), mIndustryData.getBaseStockForBlock());
                    StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_detail_industry);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getIndustryName() {
        // Language 1 selects BlockName_T; any other value selects BlockName.
        int lang = ThemeUtil.getLanguageForRequest(getContext());
        String name = "--";
        if (mIndustryData != null) {
            name = lang == 1 ? mIndustryData.BlockName_T : mIndustryData.BlockName;
        }
        int color = UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_handicap_industry_value);
        // Returns the name underlined in the theme's industry colour as HTML, which
        // updateIndustryValue renders with UIUtils.fromHtml.
        return "<font color='" + UIUtils.toStringColor(color) + "'><u>" + name + "</u></font>";
    }
}
