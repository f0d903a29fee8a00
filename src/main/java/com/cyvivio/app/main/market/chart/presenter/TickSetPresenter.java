/*
 * Forwards tick-data requests for a stock to a new QuotationPresenter inside a Runnable handed to
 * ThreadUtils.requestSync, and counts how many trailing ticks share one second. The bound view
 * receives the resulting TickSet updates. The constructor binds the view and registers this
 * presenter on it, so the view must exist before any request is made. Each request method captures
 * its arguments as finals and creates a fresh QuotationPresenter per call, so no request state is
 * kept between calls.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IUpdatable;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.List;

/**
 * tick 表相关
 */

public class TickSetPresenter implements BasePresenter {
    public static final int EACH_COUNT = 100;
    public static final int EACH_COUNT2 = 250;
    public static final int EACH_COUNT3 = 350;
    /**
     * Receiver of every request's result; passed unchanged into each QuotationPresenter call.
     */
    private final ITickSetView mListener;

    public TickSetPresenter(ITickSetView view) {
        mListener = view;
        view.setPresenter(this);
    }

    public interface ITickSetView extends BaseView<TickSetPresenter>, IUpdatable<TickSet> {

    }

    public void requestTickData(final SimpleStock stock, final int count, final int offset) {
        // Same flow as the other two request methods: only the QuotationPresenter method and its
        // arguments differ.
        ThreadUtils.requestSync(new Runnable() {
            @Override
            public void run() {
                new QuotationPresenter().requestTickData(stock, count, offset, mListener);
            }
        });
    }

    public void requestTickData(final SimpleStock stock, final String date, final int count, final int offset) {
        ThreadUtils.requestSync(new Runnable() {
            @Override
            public void run() {
                new QuotationPresenter().requestTickData(stock, date, count, offset, mListener);
            }
        });
    }

    public void requestMoreTickData(final SimpleStock stock, final String date, final int count, final int offset) {
        ThreadUtils.requestSync(new Runnable() {
            @Override
            public void run() {
                new QuotationPresenter().requestMoreTickData(stock, date, count, offset, mListener);
            }
        });
    }

    /**
     * 获取{@code data}末尾与{@code time}同一秒的数据量
     *
     * @return 若返回值为：
     * <ul>
     * <li>0，表示{@code data}最后一条并不是与{@code time}同一秒的数据，或解析失败</li>
     * <li>正整数n，表示与{@code time}同一秒的数量</li>
     * </ul>
     */
    public int getSameSecondDataCount(List<Tick> data, String time) {

        // Walks from the last tick backwards and stops at the first tick in a different second, so
        // only the trailing run is counted. For example, ticks at 9:30:01, 9:30:02 and 9:30:02
        // with time 9:30:02 give 2. An empty list gives 0.
        int count = 0;
        try {
            // Both the target and each tick are parsed with the same pattern and 1000L argument,
            // so the equality test compares like with like.
            long secondTime = DateTimeUtils.getUnixTime(time, "yyyy-M-d H:m:s", 1000L);
            long tmpSt;
            Tick item;
            for (int i = data.size() - 1; i >= 0; i--) {
                item = data.get(i);
                tmpSt = DateTimeUtils.getUnixTime(item.time, "yyyy-M-d H:m:s", 1000L);
                LogUtils.DEBUG.d("TickSet", "secondTime=" + secondTime + ", tmpSt=" + tmpSt);
                if (tmpSt == secondTime) {
                    count++;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null list or an unparsable time, returns 0 even if some ticks
            // had already matched.
            e.printStackTrace();
            return 0;
        }

        return count;
    }
}
