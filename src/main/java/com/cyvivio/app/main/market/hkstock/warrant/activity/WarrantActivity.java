/*
 * Hosts the Hong Kong warrant screen for one underlying stock, held in mStock. A header shows it
 * through BaseStockHelper, a hidden condition panel is run by ConditionHelper, and a
 * WarrantStockQuoteFragment lists the results. initContentView reads the stock from the intent,
 * builds the views, and adds the fragment with the panel's starting parameter. initContentData
 * then requests a quote, which returns through updateView. That refreshes the header, subscribes
 * to pushes, and notifies the fragment. Each push is merged into mStock and signalled by message 1
 * to a main-looper handler, which redraws the header and fragment. PushHelper follows the activity
 * lifecycle, and the back key or a tap outside closes the panel first.
 */
package com.cyvivio.app.main.market.hkstock.warrant.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.warrant.fragment.WarrantStockQuoteFragment;
import com.cyvivio.app.main.market.hkstock.warrant.presenter.WarrantPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.WarrantParameter;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.BaseStockHelper;
import com.cyvivio.app.main.market.util.IUpdateView;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.common.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股——窝轮
 */
public class WarrantActivity extends AppBaseActivity implements IUpdateView<Symbol>, Handler.Callback {
    private WarrantStockQuoteFragment mWarrantFragment;
    private TextView mNameView;
    private BaseStockHelper mStockHelper;
    private BaseStock mStock;
    private FrameLayout mConditionLayout;
    private ConditionHelper mConditionHelper;
    private PushHelper mPushHelper;
    private Handler mHandler;

    public static void start(Context context) {
        // Opens the screen on a fresh Hong Kong exchange stock when no underlying is given.
        start(context, new BaseStock(StockType.HK_EXCHANGE));
    }

    public static void start(Context context, BaseStock stock) {
        Bundle bundle = new Bundle();
        // Stored under "object", the same key readBundle reads back.
        bundle.putParcelable("object", stock);
        start(context, true, bundle, WarrantActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_market_warrant;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPushHelper = new PushHelper("Warrant");
        mPushHelper.onCreate();

        // Uses the main looper so handleMessage updates views on the UI thread, whatever thread
        // sends the message.
        mHandler = new Handler(Looper.getMainLooper(), this);

        StatisticsPresenter.statisticsBehavior(this, R.string.stat_hk_warrant);
    }

    private void registerPushParameter() {
        // The subscription covers just the current underlying.
        List<SimpleStock> list = new ArrayList<>(1);
        SimpleStock simpleStock = mStock.getSimpleStock();
        simpleStock.language = ThemeUtil.getLanguageForRequest(this);
        list.add(simpleStock);
        WebSocketContract.PushParameter parameter = new WebSocketContract.PushParameter(list,
                new WebSocketContract.SimplePushAdapter(){
                    @Override
                    public void onQuoteListPush(List<Symbol> symbolList, int seqno) {
                        // The finally clause runs cleanSymbolPushList even if copyPush throws part
                        // way through the list.
                        try {
                            for (Symbol symbol : symbolList) {
                                mStock.copyPush(symbol);
                            }
                            // Message 1 is the only code handleMessage acts on.
                            mHandler.sendEmptyMessage(1);
                        }finally {
                            TransferUtils.cleanSymbolPushList(symbolList);
                        }
                    }
                });
        mPushHelper.registerParameter(parameter);
    }

    @Override
    protected void initContentView(View view) {
        readBundle();
        showSearchButton();
        showQuestionButton();
        View layout = view.findViewById(R.id.warrant_top_layout_id);
        mNameView = view.findViewById(R.id.name_id);
        mStockHelper = new BaseStockHelper(this,
                view.findViewById(R.id.price_id),
                view.findViewById(R.id.stock_change_id),
                view.findViewById(R.id.stock_change_pct_id));

        mConditionLayout = view.findViewById(R.id.warrant_search_layout_id);
        mConditionLayout.setVisibility(View.GONE);
        mConditionHelper = new ConditionHelper(this, view, mConditionLayout);
        // Passes the submitted filter to the fragment, then closes the panel; the seqno and text
        // arguments are not used.
        mConditionHelper.addSearchCallback((param, seqno, text)->{
            if (mWarrantFragment!= null) {
                mWarrantFragment.updateWarrantParameter(param);
            }
            mConditionLayout.setVisibility(View.GONE);
        });

        view.findViewById(R.id.check_trend_id).setOnClickListener((v)->
                StockDetailActivity.start(mActivity, BaseStock.newCopy(mStock))
        );

        // A tap on the panel's own background or on the top area closes the panel.
        mConditionLayout.setOnClickListener((v)->
                hideConditionLayout()
        );

        layout.setOnClickListener((v)->
                hideConditionLayout()
        );

        mWarrantFragment = new WarrantStockQuoteFragment();
        // The fragment starts with the panel's current filter plus the underlying, passed as a
        // Serializable under "object".
        WarrantParameter param = mConditionHelper.getWarrantParameter();
        param.setStock(mStock.getSimpleStock());
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", param);
        mWarrantFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.warrant_layout_id, mWarrantFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.warrant);
        request();
    }

    private void readBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStock = (BaseStock)bundle.getParcelable("object");
            if (mStock == null) {
                mStock = new BaseStock(StockType.HK_EXCHANGE);
            }
        }
    }

    @Override
    public void updateView(Symbol content) {
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it there.
        runOnUiThread(()-> {
            // A separate display object is filled from the quote, while mStock merges it too; the
            // translated name is set on both so the header and later pushes agree.
            BaseStock stock = new BaseStock();
            stock.copyOnly(content);
            mStock.copy(content);
            mStock.name = TransferUtils.transferName(mActivity, content);
            stock.name = mStock.name;
            mStockHelper.updateView(stock);
            mNameView.setText(stock.code + " " + stock.name);
            // Runs on each quote result, so the push subscription uses the stock just returned.
            registerPushParameter();
            if (mWarrantFragment!= null) {
                mWarrantFragment.notifyDataChanged(content, 0, "");
            }
        });
    }

    private void request() {
        // Passing this as the update target sends the result to updateView.
        new WarrantPresenter().requestSymbolQuotation(this, mStock.getSimpleStock(), this);
    }

    @Override
    protected void onSearchClicked() {
        SearchActivity.startFromWarrant(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPushHelper != null) {
            mPushHelper.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    /**
     * Main-looper half of the push path: it draws from a copy of mStock, which the push callback
     * has already updated.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            BaseStock stock = new BaseStock();
            stock.copy(mStock);
            mStockHelper.updateView(stock);
            mNameView.setText(stock.code + " " + stock.name);
            if (mWarrantFragment!= null) {
                mWarrantFragment.notifyDataChanged(stock, 0, "");
            }
            // Returning true marks the message handled; other codes fall through to return false.
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes an open panel and is consumed only then; otherwise normal back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && hideConditionLayout()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when a visible panel was actually hidden, which is what onKeyDown relies
     * on.
     */
    private boolean hideConditionLayout() {
        if (mConditionLayout != null && mConditionLayout.getVisibility() == View.VISIBLE) {
            mConditionLayout.setVisibility(View.GONE);
            mConditionHelper.checkOthers(-1);
            return true;
        } else {
            return false;
        }
    }
}
