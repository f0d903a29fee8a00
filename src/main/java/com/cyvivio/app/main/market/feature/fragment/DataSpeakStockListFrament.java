/*
 * Shows a numbered, read-only stock list with fixed columns and no refresh, paging or sorting,
 * whose rows open the stock detail screen when tapped. Its inner scroll view shares touch handling
 * with an outer scroll view: setSlide stores the outer view and its intercept helper, and
 * onScrollChangedImpl gives touches back to the outer view once the list scrolls to its top. New
 * rows arrive only through switchData. setSlide has to be called before the handoff can happen.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.adapter.DataSpeakStockLeftAdapter;
import com.cyvivio.app.main.market.feature.adapter.DataSpeakStockRightAdapter;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.main.market.widget.TouchInterceptHelper;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * <p>Description: 数据说话</p>
 */
public class DataSpeakStockListFrament extends AbsBaseStockQuoteFragment<DataSpeakingStockBean> {

    /**
     * Outer scroll container and its intercept helper, both set by setSlide; while the helper is
     * null, reaching the top does not hand off touches.
     */
    NewNestedScrollView outNestedScrollView;
    TouchInterceptHelper outTouchInterceptHelper;

    @Override
    protected void initChildData() {
        // Stored here but not read anywhere in this class.
        dm = getResources().getDisplayMetrics();

        View tvfirstTitle = mMyRootView.findViewById(R.id.first_title_id);
        ((TextView) tvfirstTitle).setPadding(0, 0, 0, 0);
        // This list has no pull-to-refresh, which matches the empty onRefresh and onLoadMore.
        removeRefreshView();

        // The inner list starts without touch interception; setSlide can change this later.
        mSyncScrollView.getTouchInterceptHelper().setNeedIntercept(false);
    }

    DisplayMetrics dm;

    @Override
    protected LeftAdapter<DataSpeakingStockBean> createLeftAdapter() {
        // Swaps the mark icon for a one-based row number and applies the list's name and code
        // colours.
        return new DataSpeakStockLeftAdapter(mActivity, this) {
            @Override
            protected boolean handleConvertItemView(LeftViewHold holder, DataSpeakingStockBean itemBean) {
                TextView tv_name = holder.itemView.findViewById(dz.astock.huiyang.R.id.title_id);
                TextView tv_code = holder.itemView.findViewById(R.id.code_id);
                ImageView iv_superior = holder.itemView.findViewById(R.id.mark_id);
                TextView tv_sequence_number = holder.itemView.findViewById(R.id.tv_serial_number);

                tv_sequence_number.setVisibility(View.VISIBLE);
                iv_superior.setVisibility(View.GONE);

                tv_name.setTextColor(BUtils.getColorByAttr(DataSpeakStockListFrament.this.mActivity, R.attr.market_hk_hshk_list_item_name));
                tv_code.setTextColor(BUtils.getColorByAttr(DataSpeakStockListFrament.this.mActivity, R.attr.market_hk_hshk_list_item_code));

                tv_name.setText(itemBean.getStockName());
                tv_code.setText(itemBean.getStockCode());
                // The row number is the item's last position in the list plus one, so the third
                // row shows "3"; equal beans all show the last one's number, and an item not found
                // in the list shows "0".
                int serialNumber = getList().lastIndexOf(itemBean)+1;
                tv_sequence_number.setText(serialNumber+"");
                return true;
            }
        };
    }

    @Override
    protected RightAdapter<DataSpeakingStockBean> createRightAdapter() {
        return new DataSpeakStockRightAdapter(mActivity, this);
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.data_speak_stock_titles;
    }

    @Override
    protected boolean loadMoreEnable() {
        return false;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh(RefreshAndLoadView v) {

    }

    @Override
    protected boolean needFirstTitleSort() {
        return false;
    }

    @Override
    protected int needTitleSort(String title, int position) {
        // Returning -1 for every column, together with the empty onSort, keeps all titles
        // unsortable.
        return -1;
    }

    @Override
    public void onSort(TitleCell cell, String title, int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reads the tapped row from the right adapter and opens the detail screen with its market
        // and code.
        DataSpeakingStockBean dataSpeakingStockBean = (DataSpeakingStockBean) getRightAdapter().getItem(i);
        BaseStock baseStock = new BaseStock(dataSpeakingStockBean.getStockMarket(),dataSpeakingStockBean.getStockCode());
        StockDetailActivity.startMethod(mActivity, baseStock, 0L);

    }

    public void switchData(List<DataSpeakingStockBean> datas){
        // Replaces what the list shows with the given beans; nothing is requested from the network
        // here.
        updateList(datas,false);
    }

    @Override
    public void onScrollChangedImpl(int l, int t, int oldl, int oldt) {
        super.onScrollChangedImpl(l, t, oldl, oldt);


        LogUtils.DEBUG.i("数据说话股票列表滚动中，scrollY:" + t);
        if (outTouchInterceptHelper != null) {
            // At the top, the list is nudged back to 2dp, the outer view takes over touch
            // interception and the inner view gives it up, so the next drag scrolls the outer
            // container.
            if (t == 0) {
                mSyncScrollView.smoothScrollTo(0, UIUtils.dp2px(mActivity,2.0F));
                outTouchInterceptHelper.setNeedIntercept(true);
                mSyncScrollView.getTouchInterceptHelper().setNeedIntercept(false);
            }
        }
    }

    public void setSlide(boolean needIntercept, TouchInterceptHelper outTouchInterceptHelper,
                         NewNestedScrollView outNestedScrollView) {
        this.outTouchInterceptHelper = outTouchInterceptHelper;
        this.outNestedScrollView = outNestedScrollView;
        // The flag controls only the inner list's interception; the outer helper is just stored
        // here.
        mSyncScrollView.getTouchInterceptHelper().setNeedIntercept(needIntercept);
    }

    /**
     * 是否可以滑动
     */
    public boolean canScroll() {
        // Scrolls the list to 2dp before measuring; this side effect happens even when false is
        // returned.
        mSyncScrollView.smoothScrollTo(0, UIUtils.dp2px(mActivity,2.0F));
        if (null == mSyncScrollView.getChildAt(0)) {
            return false;
        }

        return mSyncScrollView.getChildAt(0).getHeight() > mSyncScrollView.getHeight();
    }
}
