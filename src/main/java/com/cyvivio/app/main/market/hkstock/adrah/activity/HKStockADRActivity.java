/*
 * Shows a refreshable list of paired stocks whose first leg is a Hong Kong symbol. It is backed by
 * a presenter, plus a LoadingHelper that switches between loading, success, empty and error views.
 * initContentView adds the loading view and a header row, and initContentData installs the
 * presenter, whose setPresenter call starts the first request. Pull-to-refresh and the retry
 * action both go through request(). Base-class callbacks for updates, empty lists and errors are
 * passed on to the helper, and tapping a row opens a detail screen over the whole list.
 */
package com.cyvivio.app.main.market.hkstock.adrah.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.SpaceItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.adrah.adapter.HKStockADRAdapter;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.hkstock.adrah.presenter.AHADRPresenter;
import com.cyvivio.app.main.market.hkstock.adrah.presenter.Contract;
import com.cyvivio.app.main.market.util.LoadingHelper;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HKStockADRActivity extends AbsRecyclerViewActivity<AHADRStock> implements Contract.BaseAHADRView, OnItemClickListener<AHADRStock> {

    public static void start(Context context){
        start(context, true, new Bundle(), HKStockADRActivity.class);
    }

    /**
     * Null until setPresenter runs; request() skips the presenter call while it is null.
     */
    private Contract.BaseAHADRPresenter mPresenter;
    /**
     * Created in initLoadingLayout and used by setPresenter, request and the result callbacks, so
     * initLoadingLayout must run before initContentData installs the presenter.
     */
    private LoadingHelper mLoadingHelper;

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);

        initLoadingLayout();
        //添加ADR行頭
        initHeadView();

        showQuestionButton();
        setTitle(R.string.adr_hk);
    }

    @Override
    protected void initContentData() {
        setPresenter(new AHADRPresenter(this));
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration(0, 0, 0, 1);
    }

    @Override
    protected AbsRecyclerViewAdapter<AHADRStock, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter() {
        HKStockADRAdapter adapter = new HKStockADRAdapter(this, null);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected void requestMoreData(AHADRStock today) {

    }

    private void initHeadView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_market_hk_adr_header, null);
        // Index 0 places the header above the views already in the child content view, so it stays
        // at the top of the screen.
        getChildContentView().addView(headerView, 0);
    }

    private void initLoadingLayout(){
        TextView contentView = createLoadingView();
        // The full-size loading view and the swipe layout are both handed to LoadingHelper, which
        // switches what is shown according to the state it is set to.
        getChildContentView().addView(contentView);
        mLoadingHelper = new LoadingHelper(mSwipeRefreshLayout, contentView);
        mLoadingHelper.setOnRetryListener(new LoadingHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                request();
            }
        });
    }

    /**
     * Shared by the first load, pull-to-refresh and retry: it puts the helper into its loading
     * state, then asks the presenter for the symbol list if one is set.
     */
    private void request(){
        mLoadingHelper.setLoadingState();
        if (mPresenter != null)
            mPresenter.requestADRSymbolList();
    }

    @Override
    public void onRefresh(){
        request();
    }

    @Override
    public void setPresenter(Contract.BaseAHADRPresenter presenter) {
        mLoadingHelper.setLoadingState();
        // The presenter is stored before request() runs, so the null check there lets the first
        // request through.
        mPresenter = presenter;
        request();
    }

    @Override
    protected void onUpdateChanged(List<AHADRStock> stocks, int state, boolean isUpdate) {
        super.onUpdateChanged(stocks, state, isUpdate);
        mLoadingHelper.setSuccessState();
    }

    @Override
    protected void onEmptyList(String msg, boolean updateRow) {
        super.onEmptyList(msg, updateRow);
        // Only when updateRow is false does the helper show its empty state; an empty result
        // during a row update leaves the current view in place.
        if (!updateRow) {
            mLoadingHelper.setEmptyState();
        }
    }

    @Override
    protected void onError(int i, String msg, boolean param) {
        super.onError(i, msg, param);
        // As with empty lists, the error state is shown only when the flag is false.
        if (!param) {
            mLoadingHelper.setErrorState();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, AHADRStock ahadrStock, int position) {
        // Copies each row's first stock into a new BaseStock, in adapter order, so that position
        // still points at the tapped row in the list handed to the detail screen.
        List<AHADRStock> stocks = mAdapter.getList();
        List<BaseStock> symbols = new ArrayList<>(stocks.size());
        for (AHADRStock stock1 : stocks) {
            BaseStock symbol = new BaseStock();
            symbol.copyOnly(stock1.mFirstStock);
            symbols.add(symbol);
        }
        StockDetailActivity.start(mActivity, new Bundle(), symbols, position, "ADR");
    }

    private TextView createLoadingView(){
        // Plain text view sized to fill its parent, centred, with 16sp text and theme colours for
        // text and background.
        TextView textView =new TextView(this);
        textView.setTextSize(16);
        textView.setTextColor(BUtils.getColor(this,R.attr.default_text_color));
        textView.setBackgroundColor(BUtils.getColor(this,R.attr.default_background_color));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }
}
