/*
 * Implements a stock search screen in which typed text is debounced through a Handler and passed
 * to the presenter with a market filter, while an empty field shows filtered search history
 * instead. Each static entry point stores a "type" string in the extras and either a request code,
 * for a result-returning launch, or a group id. readBundle turns these into fields that choose the
 * presenter's group, the market filter and what a tap on a result does: return the stock to the
 * caller, or open a detail, warrant, teletext, alert or method screen. Results and failures come
 * back through the SearchContract.View callbacks, which swap the list, headers and no-result text.
 * DzKeyboardUtil decides whether the custom or the system keyboard serves the field.
 */
package com.cyvivio.app.main.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.recycler.SpaceItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.teletext.activity.TeletextActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.search.adapter.SearchAdapter;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.cyvivio.app.main.search.contract.SearchContract;
import com.cyvivio.app.main.search.presenter.SearchPresenter;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.DzKeyboardUtil;
import com.cyvivio.app.widget.dialog.CommonDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.HashCodeHelper;
import com.cyvivio.common.SearchUtil;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.common.listener.SimpleTextWatcher;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import dz.astock.huiyang.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements SearchContract.View {
    /**
     * Each value travels as the "type" extra into mFrom. initSearchHistory keeps the whole history
     * only for FROM_ALL and filters it by market for every other value. startActivity(BaseStock)
     * gives special handling only to warrant, teletext, add-warn and method; the rest open the
     * stock detail screen.
     */
    private static final String FROM_ALL            = "from all";           // 搜索所有
    private static final String FROM_TELETEXT       = "from teletext";
    private static final String FROM_OPTION         = "from option";        // 期权
    private static final String FROM_WARRANT        = "from warrant";       // 轮证
    private static final String FROM_OPTIONAL       = "from_optional";      // 自选
    private static final String FROM_ADD_WARN       = "from_add_warn";      // 添加预警
    private static final String FROM_AB_HANDICAP    = "from_ab_handicap";
    private static final String FROM_BROKER_TRACKING= "from_broker_tracking";//经纪追踪
    private static final String FROM_INVEST_NOTE    = "from_invest_note";   // 投资笔记
    private static final String FROM_METHOD         = "from_method";

    /**
     * INTERVAL is the quiet time in milliseconds after the last edit before a search runs.
     * RC_SEARCH is the Handler message "what" that marks a pending search.
     */
    private static final int INTERVAL   = 500;
    private static final int RC_SEARCH  = 1;
    /**
     * A single static instance is shared by every SearchActivity and is handed out through
     * getHashCodeHelperWrap.
     */
    private static final HashCodeHelper mHashCodeHelper = new HashCodeHelper(3);

    /**
     * This value is positive, so a launch through startInvestNote returns the tapped stock instead
     * of opening a screen.
     */
    public static final int REQ_CODE_INVEST_NOTE = 2189;

    private RecyclerView rv;
    private EditText     et;
    private View         btnCancel;
    private View         tvHistoryClear,tvNoResult;
    private View         llSearchLayout,historyLayout;
    private SearchAdapter adapter;

    private Handler handler;

    private SearchContract.Presenter presenter;

    /**
     * mFrom holds the "type" extra. dataList is the list the adapter currently shows, and the
     * positions passed to the optional callbacks index into it.
     */
    private String mFrom;
    private List<SearchBean> dataList;
    private String searchContent;
    /**
     * requestCode > 0 switches item clicks to result mode. groupId copies "what" only for
     * FROM_OPTIONAL launches and is 0 otherwise.
     */
    private int what, requestCode,groupId = 0;
    /**
     * These are the stocks passed by startInvestNote. When the list is non-empty, their marketIds
     * replace the default market filter.
     */
    private ArrayList<SimpleStock> markets;
    private View keyboardParent;       // 键盘父布局
    private DzKeyboardUtil keyboardUtil;   // 键盘工具

    // <<<<<<<<<<<<<================ 【 活 动 入 口 】 ================>>>>>>>>>>>>>

    public static void start(Context context) {
        // This goes through startFrom, which puts no "arg" extra, so requestCode is read back as 0
        // and a tapped result opens a screen.
        start(context, FROM_ALL);
    }

    public static void startFromTeletext(Context activity) {
        start(activity, FROM_TELETEXT);
    }

    public static void startFromWarrant(Context activity) {
        start(activity, FROM_WARRANT);
    }

    public static void startFromOption(Activity activity) {
        // The fixed request code 1000 is positive, so this launch returns the chosen stock to the
        // calling activity.
        start(activity, FROM_OPTION, null, 1000);
    }

    public static void startFromAddWarn(Context activity) {
        start(activity, FROM_ADD_WARN);
    }

    public static void startFromABHandicap(Activity activity, int requestCode) {
        start(activity, FROM_AB_HANDICAP, null, requestCode);
    }

    //经纪追踪，选择
    public static void startFromBrokerTracking(Activity activity,int requestCode) {
        start(activity, FROM_BROKER_TRACKING, null, requestCode);
    }

    public static void startFromMethod(Context activity) {
        start(activity, FROM_METHOD);
    }

    //投资笔记，选择关联的股票
    public static void startInvestNote(Activity activity, ArrayList<SimpleStock> markets) {
        start(activity, FROM_INVEST_NOTE, markets, REQ_CODE_INVEST_NOTE);
    }

    /**
     * The request code is stored as "arg" and also passed to startActivityForResult, so the same
     * number decides result mode on the other side. "action" is empty, so initData puts no text in
     * the field. markets may be null; getMarkets then falls back to MarketUtils.
     */
    private static void start(Activity activity, String from, ArrayList<SimpleStock> markets, int requestCode) {
        Intent intent = new Intent(activity, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("arg", requestCode);
        bundle.putString("type", from);
        bundle.putString("action", "");
        bundle.putParcelableArrayList("object", markets);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void start(Context activity, String from) {
        startFrom(activity, from, 0);
    }

    public static void startFromOptional(Context activity,int groupId) {
        startFrom(activity, FROM_OPTIONAL, groupId);
    }

    /**
     * This uses a plain startActivity with no "arg" or "action" extras. requestCode therefore
     * defaults to 0 and searchContent to null. groupId travels as "what".
     */
    private static void startFrom(Context context, String from, int groupId) {
        Intent intent = new Intent(context, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", from);
        bundle.putInt("what", groupId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public HashCodeHelper getHashCodeHelperWrap() {
        return mHashCodeHelper;
    }

    @Override
    protected void initView() {
        // The handler must exist before setClickListener attaches the text watcher that posts
        // RC_SEARCH to it.
        handler = new SearchHandler(this);
        et          = findViewById(R.id.et);
        btnCancel   = findViewById(R.id.btn_cancel);
        rv          = findViewById(R.id.rv);
        tvHistoryClear = findViewById(com.cyvivio.R.id.tv_history_clear);
        tvNoResult     = findViewById(R.id.tv_no_result);
        llSearchLayout = findViewById(com.cyvivio.R.id.layout_history);
        historyLayout = findViewById(com.cyvivio.R.id.tv_history_title);
        keyboardParent = findViewById(com.cyvivio.R.id.ll_keyboard);
        // keyboardParent is looked up first because the keyboard utility is built around it.
        keyboardUtil = createDzKeyboardUtil();
        // Returning true consumes the touch, so the default focus and soft-keyboard handling never
        // runs unless the system keyboard is in use. clickKeyboard decides which keyboard appears.
        et.setOnTouchListener((v, event) -> {       // et, on touch, switch keyboard
            clickKeyboard();
            return !keyboardUtil.isUseSystemKeyboard();
        });
        initDrawable();
        setClickListener();
        // This shows the chosen keyboard once, half a second after the views are set up, without
        // waiting for a touch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickKeyboard();
            }
        },500);
    }

    @Override
    protected void initData() {
        // readBundle must run before the presenter is built because groupId is a constructor
        // argument. The presenter must be set before initSearchHistory, which reads history from
        // it.
        readBundle();
        setPresenter(new SearchPresenter(groupId,this));
        initSearchHistory();
        // Non-empty restored text goes through the text watcher like typing does, so a debounced
        // search is scheduled.
        if (!TextUtils.isEmpty(searchContent)) {
            et.setText(searchContent);
        }
        if (keyboardUtil == null) {
            keyboardUtil = createDzKeyboardUtil();
        }
    }

    private void readBundle() {
        // extra
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mFrom = b.getString("type");
            // Bundle.getInt returns 0 when "arg" is absent, which keeps startFrom launches out of
            // result mode.
            requestCode = b.getInt("arg");
            searchContent=b.getString("action");
            what = b.getInt("what");
            // "what" is honoured as a group id only when the screen was opened from the optional
            // list.
            groupId = TextUtils.equals(mFrom, SearchActivity.FROM_OPTIONAL) ? what:0;
            markets = b.getParcelableArrayList("object");
        }
    }
    
    // 使用系统键盘时关闭自定义键盘，否则显示自定义键盘
    private void clickKeyboard() {
        if (keyboardUtil == null) {
            keyboardUtil = createDzKeyboardUtil();
        }
        // With the system keyboard, only the custom keyboard is closed here and the touch is left to
        // the default handling. Otherwise the soft keyboard is hidden first so the two never show together.
        if (keyboardUtil.isUseSystemKeyboard()) {
            keyboardUtil.closeCustomKeyboard();
        } else {
            et.requestFocus();
            et.setFocusableInTouchMode(true);
            UIUtils.hideSoftKeyboard(this);
            keyboardUtil.showKeyboard(et);
        }
    }

    // 键盘工具
    private DzKeyboardUtil createDzKeyboardUtil() {
        DzKeyboardUtil util = new DzKeyboardUtil(this, keyboardParent);
        util.setCallback((keyCode, msg) -> {
            LogUtils.DEBUG.d("SearchActivity", "keyCode=" + keyCode + ", msg=" + msg);
        });
        return util;
    }

    /**
     * The history is read from its end. For a non-ALL source with markets [1,2,1] and history
     * [A(1), B(2), C(1)], the result is [C, A, B]: entries are grouped by market in getMarkets
     * order, the repeated 1 is skipped, and entries from markets not in the list are dropped.
     * FROM_ALL simply reverses the list to [C, B, A].
     */
    private void initSearchHistory() {
        int[] markets = getMarkets();
        List<SearchBean> history = presenter.getSearchHistory(markets);
        int len = history.size();
        List<SearchBean> resultList;
        if (!FROM_ALL.equals(mFrom)) {
            resultList = new ArrayList<>();
            // Without this set, two passed stocks from the same market would list every matching
            // history entry twice.
            Set<Integer> seenMarkets = new HashSet<>();
            for (int market : markets) {
                if (!seenMarkets.add(market)) {
                    continue;
                }
                for (int i = len - 1; i >= 0; i--) {
                    SearchBean bean = history.get(i);
                    if (bean.market == market) {
                        resultList.add(bean);
                    }
                }
            }
        } else {
            resultList = new ArrayList<>(len);
            for (int i = len - 1; i >= 0; i--) {
                resultList.add(history.get(i));
            }
        }
        // The list layout is shown even when history is empty, and setRecyclerView still runs, so
        // old search results are replaced by the empty list. Only the headers are hidden.
        llSearchLayout.setVisibility(View.VISIBLE);
        tvNoResult.setVisibility(View.GONE);
        if (resultList.size() == 0) {
            historyLayout.setVisibility(View.GONE);
            tvHistoryClear.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            tvHistoryClear.setVisibility(View.VISIBLE);
        }

        setRecyclerView(resultList);
    }

    private void initDrawable() {
        Drawable drawable = getResources().getDrawable(com.cyvivio.R.mipmap.icon_top_search);
        //noinspection ConstantConditions
        int size = UIUtils.dp2px(this, 13);
        // setCompoundDrawables draws nothing unless bounds are set, so a 13dp square is applied
        // first.
        drawable.setBounds(0, 0, size, size);
        et.setCompoundDrawables(drawable, null, null, null);
    }

    private void setClickListener() {
        btnCancel.setOnClickListener(v -> finish());

        et.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This removes any pending search and posts a new one. When several characters are
                // typed in quick succession, only one search runs, 500 ms after the last change.
                if (handler.hasMessages(RC_SEARCH)) {
                    handler.removeMessages(RC_SEARCH);
                }
                handler.sendEmptyMessageDelayed(RC_SEARCH, INTERVAL);
            }
        });

        tvHistoryClear.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                showClearSearchHistoryDialog();
            }
        });

        et.setOnEditorActionListener((v, actionId, event) -> {
            // The send action searches at once. The pending delayed search is removed so the same
            // text is not searched twice. Other editor actions return false and keep their default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (handler.hasMessages(RC_SEARCH)) {
                    handler.removeMessages(RC_SEARCH);
                }
                search();
                return true;
            } else {
                return false;
            }
        });
    }

    private void showClearSearchHistoryDialog() {
        new CommonDialog.Builder(this)
                .setTitle(com.cyvivio.R.string.tips)
                .setCancelable(true)
                .setMessage(com.cyvivio.R.string.search_clear_history_msg)
                .setLeftButton(com.cyvivio.R.string.btn_cancel)
                .setRightButton(com.cyvivio.R.string.btn_ok)
                .setListener((dialog, which) -> {
                    // History is cleared only on the positive button, then reloaded so the list
                    // and headers show the empty state. Both buttons dismiss the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SearchUtil.deleteSearchHistory(SearchActivity.this);
                        initSearchHistory();
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Empty text shows history instead of querying, so deleting the whole query brings history
     * back after the debounce delay.
     */
    private void search() {
        String content = et.getText().toString();
        if (TextUtils.isEmpty(content)) {
            initSearchHistory();
        } else {
            presenter.search(getMarkets(), content);
        }
    }

    /**
     * The result is the passed stocks' marketIds in order, duplicates included, when any stocks
     * were passed; otherwise it is MarketUtils.getMarkets(). initSearchHistory removes the
     * duplicates itself.
     */
    private int[] getMarkets() {
        int[] markets;
        if (this.markets != null && this.markets.size() > 0) {
            int len = this.markets.size();
            markets = new int[len];
            for (int i = 0 ; i < len ; i++) {
                markets[i] = this.markets.get(i).marketId;
            }
        } else {
            markets = MarketUtils.getMarkets();
        }
        return markets;
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void searchSuccess(List<SearchBean> result) {
        // This callback posts to the UI thread before touching views. History headers are hidden
        // because the list now holds search results.
        runOnUiThread(() -> {
            llSearchLayout.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            tvHistoryClear.setVisibility(View.GONE);
            setRecyclerView(result);
        });
    }

    /**
     * A null result keeps the previous dataList. The adapter, listeners, layout manager and item
     * decoration are set up only on the first call, because adding the decoration again on each
     * refresh would stack the spacing.
     */
    private void setRecyclerView(List<SearchBean> result) {
        if (result != null) {
            dataList = result;
        }
        if (adapter == null) {
            adapter = new SearchAdapter(this, dataList);
            // Guests are sent to login. For other users, the bean's isAddOptional flag chooses
            // delete or add, and pos is handed on so the success callback can update that row.
            adapter.setAddOptionalListener((holder, bean, pos) -> {
                if (AccountUtil.isGuest(this)) {
                    LoginActivity.startActivity(this);
                    return;
                }
                if (presenter != null) {
                    BaseStock stock = new BaseStock();
                    stock.name = bean.name;
                    stock.code = bean.code;
                    stock.marketId = bean.market;
                    if (bean.isAddOptional) {
                        presenter.deleteOptional(stock, pos);
                    } else {
                        presenter.addOptional(stock, pos);
                    }
                }
            });
            // The stock is saved to history before either branch, so stocks returned to a caller
            // also appear in history.
            adapter.setItemClickListener((holder, bean, pos) -> {
                //添加到搜索历史
                BaseStock stock = new BaseStock();
                stock.copyOnly(bean);
                SearchUtil.addSearchHistory(SearchActivity.this, stock);

                // In result mode the stock goes back as a Serializable extra under "object" and
                // the screen closes. Otherwise mFrom picks the next screen.
                if (requestCode > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("object", (Serializable) stock);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    startActivity(stock);
                }
            });
            rv.setLayoutManager(new LinearLayoutManager(this));
            rv.addItemDecoration(new SpaceItemDecoration(1, 1, 1, 1));
            rv.setAdapter(adapter);
        } else {
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This private overload takes a BaseStock and is separate from the framework's
     * startActivity(Intent).
     */
    private void startActivity(BaseStock stock) {
        if (FROM_WARRANT.equals(mFrom)) {
            WarrantActivity.start(this, stock);
        } else if (FROM_TELETEXT.equals(mFrom)) {
            StatisticsPresenter.statisticsBehavior(this, com.cyvivio.R.string.stat_teletext);
            // Teletext opens for guests or level-2 subscribers; everyone else gets the subscribe
            // dialog instead.
            if (AccountUtil.isGuest(this) || SubscribeUtils.isLevel2(this)) {
                List<BaseStock> list = new ArrayList<>(1);
                list.add(stock);
                TeletextActivity.start(this, list, 0);
            } else {
                AppUtil.showSubscribeDialog(this, rv);
            }
        } else if (FROM_ADD_WARN.equals(mFrom)) {
            WAdditionActivity.start(this, stock);
        } else if (FROM_METHOD.equals(mFrom)) {
            // The method source posts MessageEvent type 7, opens the method detail and closes
            // search. The other branches leave the search screen open underneath.
            EventBus.getDefault().post(new MessageEvent(7));
            StockDetailActivity.startMethod(this, stock);
            finish();
        } else {
            StockDetailActivity.start(this, stock);
        }
    }

    @Override
    public void addOptionalSuccess(int pos) {
        // pos is the position passed to addOptional. If dataList has been replaced by a shorter
        // list in the meantime, get throws, and the exception is only printed.
        try {
            runOnUiThread(() -> CommonUtils.toast(this, com.cyvivio.R.string.optional_add_success));
            SearchBean bean = dataList.get(pos);
            bean.isAddOptional = true;
            adapter.notifyItemChanged(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addOptionalFailed(int type) {
        // The failure type is not used; every failure shows the same toast.
        runOnUiThread(() -> CommonUtils.toast(this, com.cyvivio.R.string.optional_add_failed));
    }

    @Override
    public void deleteOptionalFailed(int type) {
        runOnUiThread(() -> CommonUtils.toast(this, com.cyvivio.R.string.optional_delete_failed));
    }

    @Override
    public void deleteOptionalSuccess(int pos) {
        try {
            runOnUiThread(() -> CommonUtils.toast(this, com.cyvivio.R.string.optional_delete_success));
            SearchBean bean = dataList.get(pos);
            bean.isAddOptional = false;
            adapter.notifyItemChanged(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEmpty() {
        // This hides the whole list area, not just the headers. initSearchHistory and
        // searchSuccess switch it back.
        runOnUiThread(() -> {
            llSearchLayout.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // After event type 2 with a logged-in account, the current text is searched again, or
        // history is shown if the text is empty.
        if (event.getType() == 2 && AccountUtil.isLogin(this)) {
            search();
        }
    }

    @Override
    protected int getLayoutResource() {
        return com.cyvivio.R.layout.activity_search;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * As a static nested class it has no hidden outer reference. It holds the activity explicitly,
     * so pending RC_SEARCH messages call search on that instance.
     */
    private static class SearchHandler extends Handler {

        private final SearchActivity mActivity;

        SearchHandler(SearchActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only RC_SEARCH is acted on; any other message is ignored.
            if (msg.what == RC_SEARCH) {
                if (mActivity != null) {
                    mActivity.search();
                }
            }
        }
    }
}
