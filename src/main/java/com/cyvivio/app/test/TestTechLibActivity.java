/*
 * Tests the technical indicator library. One button fetches kline and finance data into fields.
 * Another queues many indicator computations on a thread pool, and two more load and destroy the
 * native library through TechIndexLibHelper. Pool tasks report through a Handler on the main
 * looper, and handleMessage appends each report to threadResult. The compute button does nothing
 * until klineList holds data, so a fetch must succeed first; finance stays null until its own
 * reply arrives.
 */
package com.cyvivio.app.test;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.utils.ComputeIndexRequestWrapper;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.velvono.common.Callback;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.zscf.api.ndk.TechIndexLibHelper;

import java.util.ArrayList;
import java.util.List;

public class TestTechLibActivity extends AppBaseActivity implements Handler.Callback {

    /**
     * Progress log that handleMessage extends by one line per finished computation.
     */
    TextView threadResult;
    /**
     * Bound to the main looper with this activity as callback, so messages sent from pool threads
     * are handled on the UI thread.
     */
    private Handler handler;

    /**
     * Shared with the pool tasks. Each successful fetch appends with addAll and never clears, so
     * repeated taps add to the bars already held.
     */
    private final List<CandleLine.CandleLineBean> klineList = new ArrayList<>();
    /**
     * Set from the first finance reply and passed to every computation as it stands, null
     * included.
     */
    private Finance finance;

    @Override
    protected int getContentLayoutResource() {
        return R.layout.test_tech_lib_activity;
    }

    @Override
    protected void initContentView(View rootView) {
        Button getKlineButton = rootView.findViewById(R.id.test_get_kline_id);
        TextView getKlineResult = rootView.findViewById(R.id.test_get_kline_result_id);
        threadResult = rootView.findViewById(R.id.test_start_thread_result_id);
        Button startThreadButton = rootView.findViewById(R.id.test_start_thread_id);

        handler = new Handler(Looper.getMainLooper(),this);

        getKlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getKlineResult.setText("正在获取K线...");
                QuotationPresenter presenter = new QuotationPresenter();
                presenter.requestKlineData(new SimpleStock(2002,"00700"),
                        150, 1, 1,"2021-01-05 10:00:00", new UpdatableAdapter<KlineDataSet>(){
                            @Override
                            public void onUpdateDataList(List<KlineDataSet> list, int errorCode, String errorMsg) {
                                // Only the first KlineDataSet in the reply is used.
                                KlineDataSet klineGroups = list.get(0);
                                klineList.addAll(klineGroups.klines);
                                // The text update goes through runOnUiThread so the view is
                                // touched on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getKlineResult.setText("已获取K线，数量："+klineList.size());
                                    }
                                });

                            }

                            @Override
                            public void onUpdateEmptyList(String message) {
                                // An empty reply is treated as error -1 so it shows the same
                                // failure text.
                                onUpdateError(-1, message);
                            }

                            @Override
                            public void onUpdateError(int errorCode, String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getKlineResult.setText("获取K线失败："+msg);
                                    }
                                });
                            }
                        });

                presenter.requestFinanceData(new SimpleStock(2002,"00700"),
                        new IUpdatable<Finance>(){
                            @Override
                            public void onUpdateDataList(List<Finance> list, int errorCode, String errorMsg) {
                                // Only the first Finance is kept; empty and error replies leave
                                // finance unchanged.
                                finance = list.get(0);
                            }

                            @Override
                            public void onUpdateEmptyList(String message) {

                            }

                            @Override
                            public void onUpdateError(int errorCode, String msg) {

                            }
                        });
            }
        });

        startThreadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                threadResult.setText("开始计算指标");
                LogUtils.DEBUG.e("TestTechLibActivity","开始计算指标");
                // With no klines loaded, only the start text and log line appear.
                if (klineList.size() > 0){

                    String[] mainIndex = new String[]{"MA","BOLL","SAR"};
                    String[] subIndex = new String[]{"MACD","KDJ","DMI"};

                    // 100 rounds of 3 main plus 3 sub indices queue 600 tasks on the ThreadUtils
                    // executor. If every task reports back, threadResult gains up to 600 lines.
                    for (int i = 0; i < 100; ++i){
                        for (int j = 0; j < 3; ++j){
                            // Held in a fresh local each pass because the anonymous Runnable may
                            // only capture effectively final variables.
                            String index = mainIndex[j];
                            LogUtils.DEBUG.e("TestTechLibActivity",index+"指标");
                            ThreadUtils.getService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The computed result is discarded; the task only sends a
                                    // completion message.
                                    IndexMathTool.getMainIndex(klineList, index,1, finance);
                                    // Message.obtain takes a message from the pool; obj carries
                                    // the text that handleMessage appends.
                                    Message message = Message.obtain();
                                    message.obj = index + "指标计算完成";
                                    handler.sendMessage(message);
                                    LogUtils.DEBUG.e("TestTechLibActivity",index+"指标计算完成");
                                }
                            });

                        }

                        for (int j = 0; j < 3; ++j){
                            String index = subIndex[j];
                            ThreadUtils.getService().execute(new Runnable() {
                                @Override
                                public void run() {

                                    // Sub indices go through ComputeIndexRequestWrapper, and the
                                    // completion message is sent from its callback whatever
                                    // errorCode it reports.
                                    ComputeIndexRequestWrapper wrapper = new ComputeIndexRequestWrapper(klineList, index, 1);
                                    wrapper.computeTechIndex(finance, new Callback<IndexResult>() {
                                        @Override
                                        public void nextStep(IndexResult indexResult, int errorCode, String errorMsg) {
                                            Message message = Message.obtain();
                                            message.obj = index + "指标计算完成";
                                            handler.sendMessage(message);
                                            LogUtils.DEBUG.e("TestTechLibActivity",index+"指标计算完成");
                                        }
                                    });

                                }
                            });

                        }
                    }
                }

            }
        });

        rootView.findViewById(R.id.test_load_tech_lib_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechIndexLibHelper.load(mActivity);
            }
        });

        rootView.findViewById(R.id.test_destroy_tech_lib_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TechIndexLibHelper.destroyTechIndexLib();
            }
        });

    }

    @Override
    protected void initContentData() {

    }

    private static final java.lang.String TAG = "TestTechLibActivity";

    /**
     * Appends each report on a new line. For example, a first MA report turns "开始计算指标" into that
     * text, a newline and "MA指标计算完成". Returning true marks the message as handled, so the
     * Handler's own handleMessage is skipped.
     */
    @Override
    public boolean handleMessage(Message message) {
        String result = (String)message.obj;
        String text = threadResult.getText().toString();
        text = text + "\n" +result;
        threadResult.setText(text);
        return true;
    }
}
