/*
 * Shows the fund-flow detail for one entry of a big-order statistics list and lets the user step
 * to the previous or next entry. The list comes from the thread-local FeatureUtils.BOStatsTl, and
 * the position and cycle come from intent extras. initView clamps the position and adds a
 * fund-flow fragment that carries the cycle. initData opens a websocket through
 * BigOrderAnalysisManager; once it reports OPEN, it requests daily fund-history data (request type
 * 1206) for the current stock and passes each parsed reply to the fragment. Pressing back, or the
 * screen finishing, clears the shared list and disconnects.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.fragment.BigOrderFundsFragment;
import com.cyvivio.app.main.market.feature.interfaces.IGetWebSocketManager;
import com.cyvivio.app.main.market.feature.presenter.BigOrderAnalysisManager;
import com.cyvivio.app.main.market.feature.presenter.ResponseUtils;
import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.LogUtils;

import dz.astock.huiyang.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class BigOrderFundFlowActivity extends BaseActivity implements IGetWebSocketManager {

    /**
     * 日志TAG
     */
    private static final String TAG="FundFlow";

    /**
     * Index into mStocks; checkPositionParam pulls it back into range before each read.
     */
    private int mPosition = 0;
    private TextView mTitleView, mSubtitleView;
    private List<BigOrderStatistics> mStocks;
    private BigOrderAnalysisManager mAnalysisManager;
    private BigOrderFundsFragment mFragment;

    /**
     * Time level read from the "what" extra, default 1, and handed on to the fragment under the
     * same key.
     */
    private int mCycle = 1;

    /**
     * The position goes under "arg" and the cycle under "what", the keys readBundle reads back.
     * The caller must first put the list into FeatureUtils.BOStatsTl on the thread that runs this
     * screen, or checkStocks fails.
     */
    public static void start(Context context, int position, int cycle) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg", position);
        bundle.putInt("what", cycle);
        start(context, true, bundle, BigOrderFundFlowActivity.class);
    }


    @Override
    protected int getLayoutResource() {
        return com.cyvivio.R.layout.activity_big_order_fund_flow;
    }

    @Override
    protected void initView() {

        mTitleView = findViewById(R.id.title_id);
        mSubtitleView = findViewById(com.cyvivio.R.id.sub_title_id);
        findViewById(R.id.back_icon_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackIconClicked();
            }
        });
        findViewById(com.cyvivio.R.id.left_icon_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreviousItemClicked();
            }
        });
        findViewById(com.cyvivio.R.id.right_icon_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextItemClicked();
            }
        });

        findViewById(com.cyvivio.R.id.search_layout_id).setVisibility(View.INVISIBLE);

        // readBundle must run before checkStocks. With no list, the fragment is never added, and
        // initData repeats the check and finishes the screen.
        readBundle();
        if(!checkStocks()) return;

        checkPositionParam();
        BigOrderFundsFragment fragment = new BigOrderFundsFragment();
        //将时间级别（周期）传到资金流向fragment中
        Bundle bundle = new Bundle();
        bundle.putInt("what", mCycle);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction not being restored.
        getSupportFragmentManager().beginTransaction().
                add(com.cyvivio.R.id.fund_flow_layout_id, fragment).commitAllowingStateLoss();
        mFragment = fragment;

    }

    private void readBundle() {
        // A ThreadLocal read only sees a value set on this same thread; from any other thread it
        // yields null.
        mStocks = FeatureUtils.BOStatsTl.get();
        //传入的股票位置和周期
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            mPosition = bundle.getInt("arg", 0);
            mCycle = bundle.getInt("what", 1);
        }
    }

    private boolean checkStocks() {
        // A null list and an empty list both show the param_err toast.
        if (mStocks == null || mStocks.size() == 0) {
            toast(com.cyvivio.R.string.param_err);
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {
        if (!checkStocks()) {
            finish();
            return;
        }


        mAnalysisManager = new BigOrderAnalysisManager(TAG);
        // The observer receives either WSCState values, for the connection lifecycle, or
        // JSONObject messages from the server.
        mAnalysisManager.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if(o == JSONObjectWebSocketManager.WSCState.OPEN){
                    LogUtils.DEBUG.i(TAG, ">>Open()");

                    // Uses whatever entry mPosition points to at the moment the socket opens.
                    BigOrderStatistics stats = mStocks.get(mPosition);
                    SimpleStock stock = new SimpleStock(stats.market, stats.code);

                    //开始请求日资金流向数据
                    requestFundHistoryTick(stock);
                }else if (o == JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i(TAG, ">>close()");
                } else if(o instanceof JSONObject) {
                    JSONObject result = (JSONObject) o;
                    int reqType = result.optInt("ReqType");

                    // Only replies of type 1206, the request sent in requestFundHistoryTick, are
                    // handled; others are dropped, as are replies that arrive while mFragment is
                    // null.
                    if (reqType == 1206) {
                        LogUtils.DEBUG.d("BigOrder", "资金流向：" + result.toString());
                        DayBean dayBean = ResponseUtils.handleDayBeanBy(ResponseUtils.handleStockListFundHistoryTicks(result));
                        if(null != mFragment){
                            mFragment.handleDayBean(dayBean);
                        }
                    }
                }
            }
        });
        mAnalysisManager.connect();

        updateContent();
    }

    /**
     * @param stock :股票
     */
    private void requestFundHistoryTick(SimpleStock stock) {
        if(null != mAnalysisManager){
            String reqRight = RequestUtils.getStockFundsHistoryTick(stock, 1206);//1206:资金流向的日数据请求
            mAnalysisManager.sendRequest(reqRight);
        }
    }
    private void updateContent() {
        // Clamping makes stepping stop at the ends. With 5 entries, pressing next on index 4 gives
        // 5, which is pulled back to 4; pressing previous on 0 gives -1, which is set to 0.
        checkPositionParam();
        final BigOrderStatistics stats = mStocks.get(mPosition);
        mTitleView.setText(TransferUtils.transferName(BigOrderFundFlowActivity.this, stats));
        mSubtitleView.setText(stats.code);
        // Posting through runOnUiThread runs the fragment update right away when already on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mFragment!=null) mFragment.update(stats);
            }
        });
    }

    private void checkPositionParam(){
        if(mPosition>=mStocks.size()){
            mPosition = mStocks.size()-1;
        }else if(mPosition<0){
            mPosition = 0;
        }
    }
    private void onBackIconClicked() {
        // Clears the shared list so a later screen cannot read this one; onDestroy does the same
        // when finishing.
        FeatureUtils.BOStatsTl.set(null);

        disconnect(); //退出时断开连接。
        finish();
    }

    private void onPreviousItemClicked() {
        mPosition--;
        updateContent();

    }

    private void onNextItemClicked() {
        mPosition++;
        updateContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates this screen, which reads the list again, so it stays until the screen closes.
        if (isFinishing()) FeatureUtils.BOStatsTl.set(null);
        disconnect();
    }

    private void disconnect(){
        // The isConnected guard means a second call, such as back followed by onDestroy, does not
        // disconnect again.
        if(null != mAnalysisManager && mAnalysisManager.isConnected()){
            mAnalysisManager.disconnect();
        }
    }

    @Override
    public JSONObjectWebSocketManager getWebSocketManager() {
        return mAnalysisManager;
    }
}
