/*
 * Builds the pages of a ViewPager of stock indexes, one page per entry of a SparseArray of stock
 * lists, and keeps them current with quote pushes. setMap must be called before pages are built,
 * since it sizes the mPagers cache that instantiateItem fills by position. Each page holds a
 * StockIndexLayout as its first child, which updateQuotePushing later finds by child index 0.
 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds all pages,
 * which is how setMap and clearPrice take effect. A tap on any index opens the detail screen with
 * the stocks of all pages as one list.
 */
package com.cyvivio.app.main.optional.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.PagerIndicator;
import com.cyvivio.app.widget.StockIndexLayout;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexPagerAdapter extends PagerAdapter implements OnItemSelectedListener<BaseStock> {
    /**
     * Expected number of indexes per page, used only as initial list capacity when the pages are
     * flattened, e.g. 2 pages give room for 6.
     */
    public static final int pageIndexCount = 3;

    private final Context mContext;
    /**
     * Main-thread handler, so view refreshes from updateQuotePushing run on the UI thread
     * whichever thread delivers the pushes.
     */
    private final Handler mHandler;
    private SparseArray<List<BaseStock>> mMap;
    /**
     * Page views by position, filled by instantiateItem; its length is the map size at the last
     * setMap.
     */
    private LinearLayout[] mPagers;
    private OnItemSelectedListener<BaseStock> mOnItemSelectedListener;
    /**
     * When true, pages built by createItem blank the price and last close of their stocks; setMap
     * resets it to false.
     */
    private boolean needClearPrice = false;

    public IndexPagerAdapter(Context context) {
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setMap(SparseArray<List<BaseStock>> map) {
        int size = map.size();
        mMap = map;
        mPagers = new LinearLayout[size];
        needClearPrice = false;
        notifyDataSetChanged();
        // Makes the adapter its own item listener, replacing any listener set before, so taps
        // reach onItemSelected.
        setOnItemSelectedListener(this);
    }

    public void clearPrice() {
        needClearPrice = true;
        // Pages are rebuilt with the flag set, which writes NaN into price and lastClose of every
        // non-null stock in the data lists themselves, not only on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == mMap ? 0 : mMap.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItem(position);
        container.addView(view);
        // Cached so updateQuotePushing can reach this page's StockIndexLayout.
        mPagers[position] = (LinearLayout) view;
        return view;
    }

    private View createItem(int position) {
        LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        StockIndexLayout layout = new StockIndexLayout(mContext, false, 14);
        // Must stay the first child, because updateQuotePushing casts getChildAt(0) to
        // StockIndexLayout.
        view.addView(layout);
        layout.setOnItemSelectedListener(mOnItemSelectedListener);
        // The page indicator is added only when there are two or more pages.
        if (getPageCount() > 1) {
            PagerIndicator pagerIndicator = new PagerIndicator(mContext, getPageCount(), position, 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = UIUtils.dp2px(mContext, 10);
            params.bottomMargin = UIUtils.dp2px(mContext, 5);
            pagerIndicator.setLayoutParams(params);
            view.addView(pagerIndicator);
        }
        // Subclass hook, run after the listener is set and before data is bound.
        initStockIndexLayout(layout);

        List<BaseStock> indexPagerDataList = getItem(position);
        if (indexPagerDataList != null) {
            if (needClearPrice) {
                for (BaseStock stock : indexPagerDataList) {
                    if (stock != null) {
                        stock.price = Double.NaN;
                        stock.lastClose = Double.NaN;
                    }
                }
            }
            layout.updateView(indexPagerDataList);
        }
        return view;
    }

    protected void initStockIndexLayout(StockIndexLayout layout) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public List<BaseStock> getItem(int position) {
        // Returns null for a position at or past the size; below that, SparseArray.get returns
        // null for a missing key.
        return (null == mMap || mMap.size() <= position) ? null : mMap.get(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<BaseStock> onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void updateQuotePushing(List<Symbol> pushes, int pushChangeFlag) {
        int item = getPageCount();
        List<BaseStock> data = new ArrayList<>(item * pageIndexCount);
        for (int i = 0; i < item; i++) {
            data.addAll(getItem(i));
        }
        // Pushes keyed the same way as BaseStock.getKey, so each stock can look up its own update.
        Map<String, Symbol> map = TransferUtils.newCopyPush(pushes);

        BaseStock stock;
        Symbol newData;
        boolean need;
        for (int i = 0, size = data.size(); i < size; i++) {
            stock = data.get(i);
            need = SubscribeUtils.needQuote(mContext, stock.marketId);
            newData = map.get(stock.getKey());
            // A stock takes the push only when one exists for its key and its market needs quotes.
            if (newData != null && need) {
                stock.copyPush(newData);
            }
        }

        // Views refresh only after all data has been copied; any exception during the pass is
        // logged and ends that pass.
        mHandler.post(() -> {
            try {
                for (int i = 0, size = mPagers.length; i < size; i++) {
                    ((StockIndexLayout) mPagers[i].getChildAt(0)).updateViewPushing(getItem(i));
                }
            } catch (Exception e) {
                LogUtils.DEBUG.e("行情错：" + e.getMessage());
            }

        });
    }

    private int getPageCount() {
        return getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public void onItemSelected(View view, BaseStock stock, int position) {
        int count = getCount();
        List<BaseStock> data = new ArrayList<>(count * pageIndexCount);
        for (int i = 0; i < count; i++) {
            data.addAll(getItem(i));
        }

        // The incoming position is replaced by the stock's index in the list of all pages; with
        // pages [A, B, C] and [D, E], tapping E gives 4.
        position = data.indexOf(stock);

        StockDetailActivity.start(mContext,
                new Bundle(),
                data,
                position >= data.size() ? 0 : position,
                "IndexPager"
        );
    }
}
