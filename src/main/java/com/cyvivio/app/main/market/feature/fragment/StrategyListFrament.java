/*
 * Displays a strategy pool as a quote table, with a fixed name and code column on the left and
 * four data columns on the right, filled through switchData rather than by loading of its own.
 * Refresh, load-more and column sorting are turned off. The "hyzx" function permission decides
 * whether rows are blurred and whether a tap opens stock detail. Scroll events go to the parent
 * fragment, or to the activity when there is no parent, provided that host implements
 * NewNestedScrollView.OnScrollBottomListener.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.adapter.StrategyListRightAdapter;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.UIUtils;

import dz.astock.huiyang.R;

import java.util.ArrayList;
import java.util.List;

// 策略池
public class StrategyListFrament extends AbsBaseStockQuoteFragment<SjStrategyData> {
    public StrategyListFrament(){

    }

    /**
     * Outer scroll listener that receives the forwarded callbacks; null when the chosen host does
     * not implement the listener.
     */
    private NewNestedScrollView.OnScrollBottomListener mListener;

    @Override
    public int getFirstColumnWidth() {
        // The first column takes 20% of the screen width, for example 216 px on a 1080 px screen;
        // the cast truncates any fraction.
        return (int) (getScreenWidth() * 0.2f);
    }

    @Override
    protected void initChildData() {
        setLoadMoreEnable(getLoadMoreEnable());
        // hasRefreshView returns false here, so the refresh view is removed unless a subclass
        // overrides it.
        if(!hasRefreshView()) {
            removeRefreshView();
        }
        // A host that does not implement the listener causes a ClassCastException, which leaves
        // mListener null; the finally block still requests focus on both list views in every case.
        try {
            if(getParentFragment() == null) {
                mListener = (NewNestedScrollView.OnScrollBottomListener) getActivity();
            }else {
                mListener = (NewNestedScrollView.OnScrollBottomListener) getParentFragment();
            }
        }catch (Exception ex) {
            mListener = null;
        }finally {
            UIUtils.requestFocus(getLeftListView());
            UIUtils.requestFocus(getRightListView());
        }
    }

    @Override
    protected int getTitleStringArrayId() {
        return com.cyvivio.R.array.strategy_list_titles;
    }

    @Override
    protected LeftAdapter<SjStrategyData> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<SjStrategyData>(getContext(), this) {
            @Override
            protected boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, SjStrategyData item) {
                TextView textView1 = holder.itemView.findViewById(R.id.title_id);
                TextView textView2 = holder.itemView.findViewById(com.cyvivio.R.id.code_id);
                ImageView ivMark = holder.itemView.findViewById(com.cyvivio.R.id.mark_id);
                ivMark.setVisibility(View.GONE);
                textView1.setText(item.getName());
                textView2.setText(item.getCode());

                // With permission value 1 any blur left on the paint is cleared, since recycled
                // rows can still carry the filter from an earlier bind.
                if(SubscribeUtils.getFunPermission(StrategyListFrament.this.getContext(), "hyzx") == 1) {
                    textView1.getPaint().setMaskFilter(null);
                    textView2.getPaint().setMaskFilter(null);
                } else {
                    // 设置模糊
                    float radius = UIUtils.dp2px(StrategyListFrament.this.getContext(), 5.0f);
                    // BlurMaskFilter is not drawn under hardware acceleration, so both views
                    // switch to a software layer before the filter is set.
                    textView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textView1.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                    textView2.getPaint().setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                }
                return true;
            }
        };
    }

    protected boolean getLoadMoreEnable() {
        return false;
    }

    @Override
    protected boolean needFirstTitleSort() {
        return false;
    }

    /**
     * Returning -1 for every title, together with onSort doing nothing, keeps every column
     * unsortable.
     */
    @Override
    protected int needTitleSort(String title, int position) {
        return -1;
    }

    @Override
    public void onSort(TitleCell titleCell, String title, int type) {

    }

    @Override
    protected RightAdapter<SjStrategyData> createRightAdapter() {
        return new StrategyListRightAdapter(mActivity, this);
    }

    @Override
    protected int getShowOtherColCount() {
        return 4;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only permission value 0 shows the subscribe dialog and stops here.
        if(SubscribeUtils.getFunPermission(getContext(), "hyzx") == 0) {
            SubscribeUtils.showSubscribeDialog(mActivity, view);
            return;
        }
        // Passes every row of the right adapter as a stock list along with the tapped position, so
        // the detail screen can move between the rows of this table.
        List<BaseStock> list = new ArrayList<>();
        for (SjStrategyData data : getRightAdapter().getList()) {
            list.add(new BaseStock(data.getMarket(), data.getCode()));
        }
        StockDetailActivity.start(mActivity, new Bundle(), list, i, "");
    }

    protected boolean hasRefreshView() {
        return false;
    }

    @Override
    protected boolean loadMoreEnable() {
        return false;
    }

    @Override
    protected void onScrollStoppedImpl(View view, int scrollDirection) {
        super.onScrollStoppedImpl(view, scrollDirection);
        // Each scroll callback runs the base handling first, then forwards the event to the outer
        // listener if one was found.
        if(mListener != null) {
            mListener.onScrollStopped(view, scrollDirection);
        }
    }

    @Override
    public void onScrollChangedImpl(int l, int t, int oldl, int oldt) {
        super.onScrollChangedImpl(l, t, oldl, oldt);
        if(mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onScrollBottom(View view, int l, int t, int oldl, int oldt) {
        super.onScrollBottom(view, l, t, oldl, oldt);
        if(mListener != null) {
            mListener.onScrollBottom(view, l, t, oldl, oldt);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {

    }

    public void switchData(List<SjStrategyData> data) {
        // Posted, so the list update runs through the fragment's post queue rather than on the
        // caller's stack.
        post(() -> updateList(data, false));
    }
}
