/*
 * Fires 100 kline requests in one tap to test many requests at once. Each successful reply bumps a
 * shared counter through increase, and the new count is sent as message.what to a main-looper
 * Handler that shows it in resultView2. The loop runs on the UI thread, so resultView1 is redrawn
 * only after it ends, showing 100.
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
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.velvono.common.UpdatableAdapter;

import java.util.List;

/**
 * 测试同一时间多次请求K线
 */
public class TestVolleyPostActivity extends AppBaseActivity implements Handler.Callback {

    private Handler handler;
    private TextView resultView1;
    private TextView resultView2;
    /**
     * Static, so it is shared by every instance. It is reset at each tap and otherwise changed
     * only through the synchronized increase.
     */
    private static int count = 0;

    @Override
    protected int getContentLayoutResource() {
        return R.layout.test_volley_post_activity;
    }

    @Override
    protected void initContentView(View rootView) {
        Button button = rootView.findViewById(R.id.test_kline_request_id);
        resultView1 = rootView.findViewById(R.id.test_kline_result1_id);
        resultView2 = rootView.findViewById(R.id.test_kline_result2_id);

        handler = new Handler(Looper.getMainLooper(), this);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset so this batch's reply count starts from 1; replies still pending from an
                // earlier tap also add to it.
                count = 0;
                for (int j = 0; j < 100; j++) {
                    resultView1.setText("请求K线次数："+(j+1));
                    requestKline();
                }
            }
        });
    }

    @Override
    protected void initContentData() {

    }

    private void requestKline(){
        QuotationPresenter presenter = new QuotationPresenter();
        presenter.requestKlineData(new SimpleStock(2002,"00700"),
                150, 1, 1,"2021-01-05 10:00:00", new UpdatableAdapter<KlineDataSet>() {

                    @Override
                    public void onUpdateDataList(List<KlineDataSet> list, int errorCode, String errorMsg) {
                        // The count after this reply becomes message.what; for example, the third
                        // reply shows 3. Empty and error replies are not counted.
                        handler.sendEmptyMessage(increase());
                    }

                    @Override
                    public void onUpdateEmptyList(String message) {
                        onUpdateError(-1, message);
                    }

                    @Override
                    public void onUpdateError(int errorCode, String msg) {

                    }
                });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returns false, so the Handler's own handleMessage still runs after this one.
        resultView2.setText("K线结果回包："+ message.what);
        return false;
    }

    /**
     * Synchronized on the activity, which makes ++count atomic across callbacks reaching this
     * instance.
     */
    private synchronized int increase(){
        return ++count;
    }
}
