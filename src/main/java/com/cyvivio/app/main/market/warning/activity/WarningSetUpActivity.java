/*
 * An abstract screen for setting price alerts on one stock, with four conditions: an upper price,
 * a lower price, a rise percent and a fall percent, each with a switch and an edit field.
 * initContentData reads the stock or an existing WarningBean from the intent and pre-fills the
 * form. It then loads a quote once and, when SubscribeUtils.needQuote allows it, listens for live
 * pushes. Each new price updates mStock and the header and re-runs the four per-field checks,
 * which write hint text under each field. Subclasses supply getStyle and onSubmit; Save first
 * calls checkout, which drops invalid conditions.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.market.warning.presenter.Algorithm;
import com.cyvivio.app.main.market.warning.presenter.IWarning;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.ThreadUtils;

import dz.astock.huiyang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class WarningSetUpActivity extends AppBaseActivity implements IWarning.IResult {

    /**
     * Values that subclasses return from getStyle; only MODIFICATION shows the Delete button.
     */
    static final int ADDITION = 0;
    static final int MODIFICATION = 1;

    protected EditText mMaxPriceView, mMinPriceView, mMaxPctView, mMinPctView;
    protected TextView mMaxPriceTipView, mMinPriceTipView, mMaxPctTipView, mMinPctTipView;
    protected Button mSaveView, mDeleteView;
    protected Switch mMaxPriceSwitchView, mMinPriceSwitchView, mMaxPctSwitchView, mMinPctSwitchView;
    protected TextView mStockNameView;
    protected TextView mStockCodeView;
    protected TextView mNewPriceView;
    protected TextView mChangeView;
    protected TextView mChangePctView;

    /**
     * The stock being edited, shared by the quote callback, the push handler and every check. Its
     * price, lastClose and dec drive the hint texts and the rounding in getWarningBean.
     */
    protected BaseStock mStock;
    /**
     * Set only when the screen was opened with a WarningBean; it is used once to pre-fill the
     * form.
     */
    protected WarningBean mBean;
    protected double lastClose;

    protected Algorithm mWarnAlgorithm;
    protected PushHelper mPushHelper;
    protected int stockType;
    protected String code;
    protected int marketId;
    protected String name;

    public static void start(Context context, BaseStock stock, String title, Class activity) {
        start(context, title, stock, -1, activity);
    }

    /**
     * Requires a logged-in account, or it opens the login screen instead. A requestCode of -1
     * means a plain startActivity. Any other value casts context to Activity, so such callers must
     * pass an Activity. The stock goes under "object" and may be either a BaseStock or a
     * WarningBean.
     */
    public static void start(Context context, String title, Parcelable stock, int requestCode, Class activity) {
        if (AccountUtil.isLogin(context)) {
            Intent intent = new Intent(context, activity);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putParcelable("object", stock);
            intent.putExtras(bundle);

            if (requestCode != -1) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            LoginActivity.startActivity(context);
        }
    }

    @Override
    protected void initContentView(View contentView) {

        mStockNameView = contentView.findViewById(R.id.stock_name_id);
        mStockCodeView = contentView.findViewById(R.id.stock_code_id);
        mNewPriceView = contentView.findViewById(com.cyvivio.R.id.stock_new_price_id);
        mChangeView = contentView.findViewById(com.cyvivio.R.id.stock_change_id);
        mChangePctView = contentView.findViewById(com.cyvivio.R.id.stock_change_pct_id);
        mMaxPriceView = contentView.findViewById(com.cyvivio.R.id.stock_max_price_id);
        mMinPriceView = contentView.findViewById(com.cyvivio.R.id.stock_min_price_id);
        mMaxPctView = contentView.findViewById(com.cyvivio.R.id.stock_max_pct_id);
        mMinPctView = contentView.findViewById(com.cyvivio.R.id.stock_min_pct_id);

        mMaxPriceSwitchView = contentView.findViewById(com.cyvivio.R.id.stock_max_price_switch_id);
        mMinPriceSwitchView = contentView.findViewById(com.cyvivio.R.id.stock_min_price_switch_id);
        mMaxPctSwitchView = contentView.findViewById(com.cyvivio.R.id.stock_max_pct_switch_id);
        mMinPctSwitchView = contentView.findViewById(com.cyvivio.R.id.stock_min_pct_switch_id);

        mMaxPriceTipView = contentView.findViewById(com.cyvivio.R.id.stock_max_price_err_tip_id);
        mMinPriceTipView = contentView.findViewById(com.cyvivio.R.id.stock_min_price_err_tip_id);
        mMaxPctTipView = contentView.findViewById(com.cyvivio.R.id.stock_max_pct_err_tip_id);
        mMinPctTipView = contentView.findViewById(com.cyvivio.R.id.stock_min_pct_err_tip_id);

        mSaveView = contentView.findViewById(com.cyvivio.R.id.save_id);
        mDeleteView = contentView.findViewById(com.cyvivio.R.id.delete_id);

        // checkState runs on both focus gain and focus loss, so leaving any field switches off
        // invalid conditions. Focusing this field then turns its switch on, so typing into it
        // enables the condition.
        mMaxPriceView.setOnFocusChangeListener((v, hasFocus) -> {
            checkState();
            if (v == mMaxPriceView && hasFocus) {
                mMaxPriceSwitchView.setChecked(true);
            }
        });
        mMaxPriceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refreshes this field's hint, a percent against last close or an error
                // text.
                checkMaxPriceInput(s.toString());
            }
        });

        mMinPriceView.setOnFocusChangeListener((v, hasFocus) -> {
            checkState();
            if (v == mMinPriceView && hasFocus) {
                mMinPriceSwitchView.setChecked(true);
            }
        });
        mMinPriceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkMinPriceInput(s.toString());
            }
        });

        mMaxPctView.setOnFocusChangeListener((v, hasFocus) -> {
            checkState();
            if (v == mMaxPctView && hasFocus) {
                mMaxPctSwitchView.setChecked(true);
            }
        });
        mMaxPctView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkMaxPctInput(s.toString());
            }
        });

        mMinPctView.setOnFocusChangeListener((v, hasFocus) -> {
            checkState();
            if (v == mMinPctView && hasFocus) {
                mMinPctSwitchView.setChecked(true);
            }
        });
        mMinPctView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkMinPctInput(s.toString());
            }
        });

        // Save rebuilds the bean from the current views only when checkout passes; otherwise
        // nothing is sent.
        mSaveView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                if (checkout()) {
                    onSubmit(getWarningBean());
                }
            }
        });


        mDeleteView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                onDelete(getWarningBean());
            }
        });

        // Only the modification style can delete an existing alert.
        if (getStyle() == MODIFICATION) {
            mDeleteView.setVisibility(View.VISIBLE);
        } else {
            mDeleteView.setVisibility(View.GONE);
        }
        showSearchButton();
        setDelayQuoteMessage();
    }

    @Override
    protected void onSearchClicked() {
        SearchActivity.startFromAddWarn(this);
    }

    private void setDelayQuoteMessage() {
    }

    protected abstract int getStyle();

    @Override
    protected int getContentLayoutResource() {
        return com.cyvivio.R.layout.activity_warning_setup;
    }

    @Override
    protected void initContentData() {
        // When there are no extras, the title falls back to the default alert string and the stock
        // to an empty BaseStock. The screen can still open, but without a market or code.
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        String title = getString(com.cyvivio.R.string.warning);
        if (bundle != null) {
            title = bundle.getString("title");
            Parcelable t = bundle.getParcelable("object");
            if (t instanceof BaseStock) {
                mStock = (BaseStock) t;
            } else if (t instanceof WarningBean) {
                WarningBean warningBean = (WarningBean) t;
                mBean = warningBean;
                mStock = new BaseStock(warningBean.marketId, warningBean.code);
            }
        }

        if (mStock == null) {
            mStock = new BaseStock();
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(com.cyvivio.R.string.warning);
        }
        mTitleView.setText(title);

        setStockNameCode(mStock);
        mNewPriceView.setText("--");
        mChangePctView.setText("--");

        initPush();
        // mWarnAlgorithm must exist before updateWarningData. Setting field text there fires the
        // text watchers, and they call checkPriceUp or checkPriceDown through it.
        mWarnAlgorithm = new Algorithm();

        if (mBean != null) {
            updateWarningData(mBean);
        }
            // Fills the header from what mStock holds now; the quote request below refreshes it.
            setStockBaseData(mStock);
        // 获取昨收和涨幅
        ThreadUtils.requestSync(() -> {

            List<SimpleStock> stocks = new ArrayList<>(1);
            stocks.add(new SimpleStock(mStock.marketId, mStock.code));

            // Requests the quote for this single stock to get the latest price, last close and
            // change. An empty or null result leaves the screen as it is.
            new QuotationPresenter().requestSymbolQuotation(stocks, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> list, int resultCode, String resultMsg) {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // The result is applied on the UI thread. The symbol is copied into mStock so
                    // later checks use its lastClose and dec. The header is drawn from a separate
                    // fresh copy, and then all four hints are recomputed against the new price.
                    WarningSetUpActivity.this.runOnUiThread(()->{
                        Symbol symbol = list.get(0);
                        mStock.copyOnly(symbol);

                        BaseStock stock = new BaseStock();
                        stock.copyOnly(symbol);
                        setStockBaseData(stock);

                        checkInputByNewPrice();
                    });
                }
            });
        });
    }

    private void setStockNameCode(BaseStock baseStock) {
        // Missing name or code show as "--". For futures, a non-empty tradeCode replaces the code
        // on screen.
        String name = TextUtils.isEmpty(baseStock.name) ? "--" : baseStock.name;
        String code = TextUtils.isEmpty(baseStock.code) ? "--" : baseStock.code;
        if (Stocks.isFutures(baseStock.marketId) && !TextUtils.isEmpty(baseStock.tradeCode)) {
            code = baseStock.tradeCode;
        }

        mStockNameView.setText(name);
        mStockCodeView.setText(code);
    }

    private void initPush(){
        // Live pushes start only when SubscribeUtils.needQuote allows them. The helper is created
        // right away, but registration of this one stock is posted 1000 ms later on the main
        // looper. Pushes are routed to handleQuoteListPush.
        if (SubscribeUtils.needQuote(mActivity, marketId)){
            List<SimpleStock> list = new ArrayList<>(1);
            list.add(new SimpleStock(mStock.marketId, mStock.code));

            mPushHelper = new PushHelper("warning");
            mPushHelper.onCreate();

            new Handler(Looper.getMainLooper()).postDelayed(()->{
                mPushHelper.registerParameter(new WebSocketContract.PushParameter(list,
                        1,
                        new WebSocketContract.SimplePushAdapter(){
                            @Override
                            public void onQuoteListPush(List<Symbol> list, int resultCode) {
                                handleQuoteListPush(list);
                            }
                        }));
            }, 1000);
        }
    }

    /**
     * Runs on the UI thread. It converts the pushed list into a map keyed like mStock.getKey() and
     * applies only the entry for this stock, refreshing the header and all hints. The finally
     * block clears the map and cleans the list whether or not a match was found.
     */
    final void handleQuoteListPush(List<Symbol> list){
        runOnUiThread(()->{
            Map<String, Symbol> quoteMap = TransferUtils.newCopyPush(list);
            try {
                Symbol push = quoteMap.get(mStock.getKey());
                if (push != null) {
                    mStock.copyPush(push);
                    setStockBaseData(mStock);
                    checkInputByNewPrice();
                }
            } finally {
                quoteMap.clear();
                TransferUtils.cleanSymbolPushList(list);
            }
        });
    }

    final void setStockBaseData(BaseStock baseStock) {
        // One color, chosen from the sign of the change percent with a default attribute, is
        // shared by price, change and percent. All three are formatted with the stock's dec
        // places.
        double pct = baseStock.getChangePct();

        int color = BUtils.getColor(this, pct, com.cyvivio.R.attr.warning_setup_stock_other);
        mNewPriceView.setText(QuoteUtils.getPrice(baseStock.price, baseStock.dec));

        // 涨跌幅（含百分号）
        String changePct = QuoteUtils.getPercentWithSign(pct, baseStock.dec);
        mChangePctView.setText(changePct);
        mChangePctView.setTextColor(color);

        // 涨跌
        mChangeView.setText(QuoteUtils.getWithSign(baseStock.getChange(), baseStock.dec));
        mChangeView.setTextColor(color);
        mNewPriceView.setTextColor(color);

        // 刷新名字代码
        setStockNameCode(baseStock);
    }
    /**
     * Does nothing for null. Prices use the market's decimals from Stocks.getDecByMarket, and
     * percents always use 2. An illegal value means the condition is unset: its switch goes off
     * and its field is emptied. Each switch is set before its text. That way the text watcher sees
     * the new switch state, and a hint shows for a set price while an unset one has its hint
     * cleared.
     */
    public final void updateWarningData(WarningBean bean) {
        if (bean == null) {
            return;
        }

        runOnUiThread(() -> {
            int decimals = Stocks.getDecByMarket(bean.marketId);

            if (QuoteUtils.illegal(bean.upPrice)) {
                mMaxPriceSwitchView.setChecked(false);
                mMaxPriceView.setText("");
            } else {
                String price = QuoteUtils.getPrice(bean.upPrice, decimals);
                mMaxPriceSwitchView.setChecked(true);
                mMaxPriceView.setText(price);
            }

            if (QuoteUtils.illegal(bean.downPrice)) {
                mMinPriceSwitchView.setChecked(false);
                mMinPriceView.setText("");
            } else {
                String price = QuoteUtils.getPrice(bean.downPrice, decimals);
                mMinPriceSwitchView.setChecked(true);
                mMinPriceView.setText(price);
            }

            if (QuoteUtils.illegal(bean.upPct)) {
                mMaxPctSwitchView.setChecked(false);
                mMaxPctView.setText("");
            } else {
                String pct = QuoteUtils.getPrice(bean.upPct,2);
                mMaxPctSwitchView.setChecked(true);
                mMaxPctView.setText(pct);
            }

            if (QuoteUtils.illegal(bean.downPct)) {
                mMinPctSwitchView.setChecked(false);
                mMinPctView.setText("");
            } else {
                String pct = QuoteUtils.getPrice(bean.downPct, 2);
                mMinPctSwitchView.setChecked(true);
                mMinPctView.setText(pct);
            }
        });
    }

    /**
     * 在用户按下“保存”按钮且检查通过后调用。
     */
    protected abstract void onSubmit(WarningBean bean);

    /**
     * Builds the bean entirely from the views. Each switch is copied as is. All four numbers,
     * percents included, are rounded to mStock.dec rather than the 2 decimals used when
     * pre-filling. The name is whatever the header shows, which may be "--", and userId comes from
     * AccountUtil.
     */
    private WarningBean getWarningBean() {
        WarningBean bean = new WarningBean();
        bean.upPriceSwitch = mMaxPriceSwitchView.isChecked();
        bean.downPriceSwitch = mMinPriceSwitchView.isChecked();
        bean.upPctSwitch = mMaxPctSwitchView.isChecked();
        bean.downPctSwitch = mMinPctSwitchView.isChecked();

        int decimals = mStock.dec;
        bean.upPrice = NumberUtils.formatDouble(NumberUtils.toDouble(mMaxPriceView.getText().toString()), decimals);
        bean.downPrice = NumberUtils.formatDouble(NumberUtils.toDouble(mMinPriceView.getText().toString()), decimals);
        bean.upPct = NumberUtils.formatDouble(NumberUtils.toDouble(mMaxPctView.getText().toString()), decimals);
        bean.downPct = NumberUtils.formatDouble(NumberUtils.toDouble(mMinPctView.getText().toString()), decimals);

        bean.marketId = mStock.marketId;
        bean.code = mStock.code;
        bean.stockName = mStockNameView.getText().toString();
        bean.userId = AccountUtil.getCustomerId();

        return bean;
    }

    /**
     * 在用户按下“删除”按钮的时候被调用，弹出删除确认框.
     *
     * @param bean 要删除的报警数据
     */
    protected void onDelete(WarningBean bean) {
        // A result code of 0 means the delete succeeded. The screen then returns RESULT_OK and
        // closes, so a caller started with a request code can refresh its list. Any other code
        // only shows an error toast and stays open.
        WarningPresenter presenter = new WarningPresenter(this, (resultCode, message) -> {
            if (resultCode == 0) {
                toast(com.cyvivio.R.string.delete_warning_ok);

                setResult(RESULT_OK);
                finish();

            } else {
                toast(com.cyvivio.R.string.delete_warning_err);
            }
        });

        presenter.showDeleteDialog(bean);
    }

    /**
     * 在用户按下“保存”按钮的时候调用。
     * 检查用户输入是否符合要求，这也是默认实现。
     *
     * @return 返回true表示检查成功可以提交数据，false反之
     */
    protected boolean checkout() {
        // checkState switches off any invalid or empty condition first, so this succeeds only when
        // at least one valid condition remains on.
        checkState();

        return !isNoneChecked();
    }

    /**
     * True only when all four switches are off.
     */
    boolean isNoneChecked() {
        return !mMaxPctSwitchView.isChecked() &&
                !mMinPctSwitchView.isChecked() &&
                !mMaxPriceSwitchView.isChecked() &&
                !mMinPriceSwitchView.isChecked();
    }

    /**
     * 检查用户的输入状态。假如有些Switch已经打开，但是Edit里面却没有内容（或价格不合法），那么应该将它置为false
     */
    private void checkState() {
        // Price conditions are dropped when empty or blank, or when Algorithm rejects them against
        // the shown price. Each switch is turned off before its text is cleared, so the text
        // watcher clears the price hint too.
        String maxPrice = mMaxPriceView.getText().toString();
        String minPrice = mMinPriceView.getText().toString();
        if (mMaxPriceSwitchView.isChecked()
                && (TextUtils.isEmpty(maxPrice.trim()) || !checkPriceUp(maxPrice))) {
            mMaxPriceSwitchView.setChecked(false);
            mMaxPriceView.setText("");
            mMaxPriceTipView.setText("");
        }

        if (mMinPriceSwitchView.isChecked()
                && (TextUtils.isEmpty(minPrice.trim()) || !checkPriceDown(minPrice))) {
            mMinPriceSwitchView.setChecked(false);
            mMinPriceView.setText("");
            mMinPriceTipView.setText("");
        }

        String maxPctStr = mMaxPctView.getText().toString();
        String minPctStr = mMinPctView.getText().toString();
        // Percent conditions are only checked for emptiness. Their hint is cleared here
        // explicitly, because checkMaxPctInput and checkMinPctInput return early on an empty
        // string and would leave the old hint in place.
        if (mMaxPctSwitchView.isChecked() && TextUtils.isEmpty(maxPctStr.trim())) {
            mMaxPctSwitchView.setChecked(false);
            mMaxPctView.setText("");
            mMaxPctTipView.setText("");
        }

        if (mMinPctSwitchView.isChecked() && TextUtils.isEmpty(minPctStr.trim())) {
            mMinPctSwitchView.setChecked(false);
            mMinPctView.setText("");
            mMinPctTipView.setText("");
        }
    }

    @Override
    public void onResponse(int resultCode, String message) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push helper exists only when initPush registered one, so each lifecycle call is
        // guarded.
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
    protected void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    /**
     * Compares against the price text on screen, so the check uses the last formatted price shown
     * rather than mStock.price.
     */
    private boolean checkPriceUp(String price) {
        String lastPrice = mNewPriceView.getText().toString();
        return mWarnAlgorithm.checkPriceUp(price, lastPrice);
    }

    private boolean checkPriceDown(String price) {
        String lastPrice = mNewPriceView.getText().toString();
        return mWarnAlgorithm.checkPriceDown(price, lastPrice);
    }

    /**
     * Re-runs all four hint checks on the current field contents after a new price or last close
     * arrives, so hints and errors follow the market.
     */
    final void checkInputByNewPrice(){

        checkMaxPriceInput(mMaxPriceView.getText().toString());
        checkMinPriceInput(mMinPriceView.getText().toString());
        checkMaxPctInput(mMaxPctView.getText().toString());
        checkMinPctInput(mMinPctView.getText().toString());
    }

    /**
     * With the switch on, a valid upper price shows its change percent from mStock.lastClose,
     * colored by sign. An invalid one shows the price_low_to error in the error color. With the
     * switch off, the hint is emptied.
     */
    private void checkMaxPriceInput(String maxPrice) {
        if (mMaxPriceSwitchView.isChecked()) {
            if (checkPriceUp(maxPrice)) {
                double pct = QuoteUtils.getChangPercent(NumberUtils.toDouble(maxPrice), mStock.lastClose);
                mMaxPriceTipView.setText(QuoteUtils.getPercentWithSign(pct, mStock.dec));
                mMaxPriceTipView.setTextColor(BUtils.getColor(mActivity, pct, com.cyvivio.R.attr.warning_setup_item_percent));
            } else {
                mMaxPriceTipView.setTextColor(BUtils.getColorByAttr(this, com.cyvivio.R.attr.warning_setup_item_err));
                mMaxPriceTipView.setText(com.cyvivio.R.string.price_low_to);
            }
        } else {
            mMaxPriceTipView.setText("");
        }
    }

    /**
     * Mirrors checkMaxPriceInput for the lower bound, validated by checkPriceDown, with the
     * price_high_to error text.
     */
    private void checkMinPriceInput(String minPrice) {
        if (mMinPriceSwitchView.isChecked()) {
            if (checkPriceDown(minPrice)) {
                double percent = QuoteUtils.getChangPercent(NumberUtils.toDouble(minPrice), mStock.lastClose);
                mMinPriceTipView.setText(QuoteUtils.getPercentWithSign(percent, mStock.dec));
                mMinPriceTipView.setTextColor(BUtils.getColor(mActivity, percent, com.cyvivio.R.attr.warning_setup_item_percent));
            } else {
                mMinPriceTipView.setText(com.cyvivio.R.string.price_high_to);
                mMinPriceTipView.setTextColor(BUtils.getColorByAttr(this, com.cyvivio.R.attr.warning_setup_item_err));
            }
        } else {
            mMinPriceTipView.setText("");
        }
    }

    /**
     * Ignores the switch and shows the price that the entered rise reaches. For example, "5" with
     * lastClose 20 gives pct 0.05 and 20 × 1.05 = 21, formatted to mStock.dec. An empty string
     * returns early and leaves the hint untouched.
     */
    private void checkMaxPctInput(String pctStr) {
        if (TextUtils.isEmpty(pctStr)) {
            return;
        }
        double pct = NumberUtils.toDouble(pctStr) / 100;
        double maxPrice = mStock.lastClose * (1 + pct);
        mMaxPctTipView.setTextColor(BUtils.getColor(mActivity, pct));
        mMaxPctTipView.setText(QuoteUtils.getPrice(maxPrice, mStock.dec));
    }

    private void checkMinPctInput(String pctStr) {
        if (TextUtils.isEmpty(pctStr)) {
            return;
        }
        // The entered number is treated as a fall, so its sign is flipped. For example, "5" with
        // lastClose 20 gives pct -0.05 and 20 × 0.95 = 19. The negative pct also picks the hint
        // color.
        double pct = -NumberUtils.toDouble(pctStr) / 100;
        double maxPrice = mStock.lastClose * (1 + pct);
        mMinPctTipView.setTextColor(BUtils.getColor(mActivity, pct));
        mMinPctTipView.setText(QuoteUtils.getPrice(maxPrice, mStock.dec));
    }
}
