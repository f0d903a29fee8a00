/*
 * Shows the user's watch list as a quote table with a fixed left column for name and code and a
 * scrollable right adapter for quote fields. Both adapters are sorted with the same comparator so
 * their rows stay aligned. onUpdateDataList sorts each delivered list by mSortType and mDesc and
 * copies it into mCacheList, and title taps re-sort both adapters. Live pushes are copied into the
 * right adapter's items, and a MSG_NOTIFY_DATA message triggers a partial redraw. A long press
 * opens a popup whose actions call NewOptionalPresenter or start activities, and scroll events are
 * forwarded to the parent fragment or the activity.
 */
package com.cyvivio.app.main.optional.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.main.optional.activity.OptionalEditActivity;
import com.cyvivio.app.main.optional.adapter.OptionalRightAdapter;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.OptionalContract;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.optional.widget.OptionalActionPopupWindow;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.IUpdatable;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

public class OptionalListFragment extends AbsBaseStockQuoteFragment<OptionalBean>
        implements IUpdatable<OptionalBean>, OptionalActionPopupWindow.PopupWindowCallback, IUpdateQuotePushView{

    /**
     * Sort column. 0 sorts by code or sortId, and the other values pick a quote field in
     * getComparator.
     */
    private int mSortType = 0;
    /**
     * Sort direction, starting at 2 so the first render keeps the stored sortId order.
     */
    private int mDesc = 2;
    /**
     * Receives forwarded scroll events. It is null when neither the parent nor the activity
     * implements the listener.
     */
    private NewNestedScrollView.OnScrollBottomListener mListener;
    /**
     * Copy of the last delivered list. onSetupTop uses it to find the pinned item's index and to
     * undo the move on failure.
     */
    private List<OptionalBean> mCacheList;
    private BroadcastRegister mRegister;
    /**
     * Message code sent after push data is copied. handleMessage turns it into a partial redraw of
     * the right adapter.
     */
    private static final int MSG_NOTIFY_DATA = 100;

    @Override
    protected void initChildData() {
        // Subclasses can override getLoadMoreEnable and hasRefreshView. Here both return false, so
        // load-more is off and the refresh view is removed.
        setLoadMoreEnable(getLoadMoreEnable());
        if(!hasRefreshView()) {
            removeRefreshView();
        }
        setTitleCellBySortType(mSortType,mDesc);

        // Any add or delete broadcast makes the parent reload. The register is kept so onDestroy
        // can unregister it.
        mRegister = BroadcastRegister.registerLocal(mActivity, (context, intent) -> {
            //自选添加、删除时刷新
            refresh();
        }, new String[]{NewOptionalPresenter.Companion.getBroadcastOptionalAdd(), NewOptionalPresenter.Companion.getBroadcastOptionalDelete()});


        // If the parent or activity is not the listener type, the failed cast leaves mListener
        // null. The finally block still requests focus for both list views.
        try {
            if(getParentFragment()==null){
                mListener = (NewNestedScrollView.OnScrollBottomListener) getActivity();
            }else {
                mListener = (NewNestedScrollView.OnScrollBottomListener) getParentFragment();
            }
        } catch (Exception e) {
            mListener = null;
        } finally {
            UIUtils.requestFocus(getLeftListView());
            UIUtils.requestFocus(getRightListView());
        }
    }

    @Override
    protected LeftAdapter<OptionalBean> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<OptionalBean>(mActivity, this) {
            @Override
            protected boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, OptionalBean item) {
                String code = item.code;
                // For futures the trade code is shown when present, falling back to the plain
                // code.
                if(Stocks.isFutures(item.marketId)) {
                    code = TextUtils.isEmpty(item.tradeCode)?item.code:item.tradeCode;
                }
                // A failure while setting the 10dp left padding is only logged, and the row is
                // still bound.
                try {
                    LinearLayout root = (LinearLayout) holder.itemView.findViewById(R.id.left_root_layout_id);
                    root.setPadding(UIUtils.dp2px(OptionalListFragment.this.getContext(), 10) , 0, 0, 0);
                } catch (Exception e) {
                    LogUtils.ERROR.e("[OPTIONAL]", "设置自选列表左右内边距异常。", e);
                }
                return getHelper().handleItemView(holder.itemView, item.name, code, item.getMark());
            }
        };
    }

    @Override
    protected RightAdapter<OptionalBean> createRightAdapter() {
        return new OptionalRightAdapter(mActivity, this);
    }

    @Override
    protected boolean firstTitleOnlyUpDownSort() {
        return false;
    }

    @Override
    protected void afterCreatingTitleCell(TitleCell cell, int type, int desc) {
        cell.setOnlyUpDown(false);
    }

    protected boolean getLoadMoreEnable() {
        return false;
    }

    protected boolean hasRefreshView() {
        return false;
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.optional_titles;
    }

    /**
     * The detail screen gets the full row count and the tapped position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        StockDetailActivity.start(mActivity, parent, 0, getCount(), position, null);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh(RefreshAndLoadView v) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup reports actions back through the PopupWindowCallback methods below, keyed by
        // row position.
        OptionalActionPopupWindow popup = new OptionalActionPopupWindow();
        popup.show(mActivity, view, this, position);

        return true;
    }

    @Override
    public void onSort(TitleCell titleCell, String tag, int type) {
        // type -1 maps to column 0. For example, tag "D" on column 2 sorts by change percent from
        // high to low.
        mSortType = type == -1 ? 0 : type;
        // 1：降序，0：升序，2：默认顺序
        mDesc = "D".equals(tag) ? 1 :
                "A".equals(tag) ? 0 :
                        2;
        // Both lists are sorted in place before both adapters redraw, so left and right rows keep
        // matching.
        List<OptionalBean> list = getRightAdapter().getList();
        sort(list);
        sort(getLeftAdapter().getList());
        getLeftAdapter().notifyDataSetChanged();
        getRightAdapter().notifyDataSetChanged();
    }

    private void refresh() {
        Fragment parent = getParentFragment();
        if (parent instanceof OptionalFragment) {
            ((OptionalFragment) parent).refreshOptionalsOnly();
        }
    }

    @Override
    public void onUpdateDataList(List<OptionalBean> t, int totalGot, String loadMore) {
        // The list is sorted before caching, so mCacheList holds rows in displayed order.
        sort(t);
        saveCurrentOptional(t);
        String loadMoreSymbol = "true";
        // Only when loadMore is "true" is the list handed to updateList. Otherwise the right
        // adapter is only redrawn.
        if (TextUtils.equals(loadMoreSymbol, loadMore)) {
            updateList(t, false);
        } else {
            getRightAdapter().notifyDataSetChanged();
        }
    }

    private void saveCurrentOptional(List<OptionalBean> list) {
        // The cache is reused and cleared rather than reallocated, so it holds only the latest
        // delivery.
        if (mCacheList == null) {
            mCacheList = new ArrayList<>(list.size());
        } else {
            mCacheList.clear();
        }
        mCacheList.addAll(list);
    }

    private void sort(List<OptionalBean> list) {
        Collections.sort(list, getComparator(mSortType, mDesc));
    }

    private Comparator<OptionalBean> getComparator(final int type, final int desc) {
        // Each type picks one field per row and then compares by desc. For example, type 1 uses
        // price, or lastClose when price is NaN. Types not listed, such as 9, keep sortId as the
        // value.
        return (l, r) -> {
            double lValue = l.sortId;
            double rValue = r.sortId;
            if (1 == type) {
                lValue = Double.isNaN(l.price) ? l.lastClose : l.price;
                rValue = Double.isNaN(r.price) ? r.lastClose : r.price;
            } else if (2 == type) {
                lValue = l.getChangePct();
                rValue = r.getChangePct();
            } else if (3 == type) {
                lValue = l.getChange();
                rValue = r.getChange();
            } else if (4 == type) {
                lValue = l.getDealAmount();
                rValue = r.getDealAmount();
            } else if (5 == type) {
                lValue = l.getDealVolume();
                rValue = r.getDealVolume();
            } else if (6 == type) {
                lValue = l.getHSRate();
                rValue = r.getHSRate();
            } else if (7 == type) {
                lValue = l.getPe();
                rValue = r.getPe();
            } else if (8 == type) {
                lValue = l.getAmplitudeRate();
                rValue = r.getAmplitudeRate();
            } else if (10 == type) {
                lValue = l.getVolumeRate();
                rValue = r.getVolumeRate();
            } else if (11 == type) {
                lValue = l.getWb();
                rValue = r.getWb();
            } else if (type == 0) {
                // Column 0 compares codes as strings. With desc 1, "600000" sorts before "000001".
                // With desc 2, it falls back to sortId.
                if (1 == desc) {
                    return r.code.compareTo(l.code);
                } else if (desc == 0) {
                    return l.code.compareTo(r.code);
                } else {
                    return Double.compare(l.sortId, r.sortId);
                }
            }

            // NaN values count as 0, so a missing value sits between negative and positive ones.
            if (Double.isNaN(lValue)) {
                lValue = 0;
            }
            if (Double.isNaN(rValue)) {
                rValue = 0;
            }

            if (1 == desc) {
                return Double.compare(rValue, lValue);
            } else if (desc == 0) {
                return Double.compare(lValue, rValue);
            } else if (2 == desc) {
                return Double.compare(l.sortId, r.sortId);
            } else {
                return 0;
            }
        };
    }

    @Override
    public void onUpdateEmptyList(String msg) {
        // An empty result clears the table.
        clear();
    }

    @Override
    public void onUpdateError(int i, String s) {

    }


    @Override
    public void onDelete(int position) {
        OptionalBean bean = (OptionalBean) getRightAdapter().getItem(position);
        // getItem may return null, and then nothing is sent. The result toast is posted and shows
        // success only for errorCode 0.
        if(bean!=null) {
            getPresenter(new SimpleNewOptionalContract(){
                @Override
                public void onDeleteStock(int groupId, List<? extends SimpleStock> stocks, int errorCode, String msg) {
                    OptionalListFragment.this.post(()-> CommonUtils.toast(OptionalListFragment.this.getContext(), errorCode==0? R.string.optional_delete_success: R.string.optional_delete_failed));
                }
            }).deleteStock(getGroupId(), bean.getSimpleStock());
        }
    }

    @Override
    public void onSetupTop(int position) {
        OptionalBean bean = (OptionalBean) getRightAdapter().getItem(position);
        // The cache index is taken before any move so a failure can restore it. -1 means the bean
        // is not in the cache, and then only the local move happens, with no request.
        int index = UIUtils.find(mCacheList, bean);
        // The row moves to the top in both adapters before the presenter answers.
        UIUtils.move(getLeftAdapter().getList(), position, 0);
        UIUtils.move(getRightAdapter().getList(), position, 0);
        getLeftAdapter().notifyDataSetChanged();
        getRightAdapter().notifyDataSetChanged();

        if(index!=-1) {
            getPresenter(new SimpleNewOptionalContract(){
                @Override
                public void onTopStock(int type, SimpleStock stock, int errorCode, String msg) {
                    if(errorCode==0){
                        // On success, a parent implementing IRefreshOptional reloads the list.
                        if(getParentFragment() instanceof IRefreshOptional){
                            ((IRefreshOptional) getParentFragment()).refreshOptionalFromList();
                        }
                    }else{
                        // The callback may arrive off the main thread, so the rollback, adapter
                        // redraws and the toast are posted.
                        new Handler(Looper.getMainLooper()).post(()->{
                            //back to the last index
                            UIUtils.move(getLeftAdapter().getList(), 0, position);
                            UIUtils.move(getRightAdapter().getList(), 0, position);
                            UIUtils.move(mCacheList, 0, index);
                            getLeftAdapter().notifyDataSetChanged();
                            getRightAdapter().notifyDataSetChanged();
                            // The error toast is shown only while the fragment still has an
                            // activity.
                            if(mActivity!=null){
                                toast(R.string.optional_setup_top_err);
                            }
                        });
                    }
                }
            }).topStocks(getGroupId(), bean.getSimpleStock());
        }
    }

    @Override
    public void onOpenWarning(int position) {
        OptionalBean bean = (OptionalBean) getRightAdapter().getItem(position);
        if(bean!=null) {
            WAdditionActivity.start(mActivity, bean);
        }
    }

    @Override
    public void onSelectAll(View view) {
        // Opens the edit screen for the current group with the "select_all" mode.
        OptionalEditActivity.Companion.start(mActivity, getGroupId(), "select_all");
    }

    private NewOptionalPresenter getPresenter(SimpleNewOptionalContract contract) {
        // Each action builds a new presenter with the current session code and a one-off callback.
        String session = AccountUtil.getSessionCode(getContext());
        return new NewOptionalPresenter(session, contract);
    }

    private int getGroupId() {
        if (getParentFragment() instanceof OptionalContract.IGetGroupIdCallback) {
            return ((OptionalContract.IGetGroupIdCallback) getParentFragment()).getGroupId();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRegister is set in initChildData, so this call depends on that having run.
        mRegister.unregisterLocal();
    }

    @Override
    protected void onFragmentShown(boolean pause) {
        super.onFragmentShown(pause);
    }

    @Override
    protected void onFragmentHidden(boolean pause) {
        super.onFragmentHidden(pause);
        // Hiding drops every pending message and callback, including queued MSG_NOTIFY_DATA
        // redraws and push retries.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void updatePushList(List<Symbol> symbols) {
        try{
            // Pushes are ignored before init finishes, during horizontal scrolling, or when
            // interception is requested. Exceptions are logged, not thrown.
            if (!isInitDone || isLeftRightScrolling() || isNeedInterceptPush()) return;
            updatePushListImpl(symbols);
        }catch (Exception e){
            LogUtils.DEBUG.e("OptionalListFragment", "更新推送异常", e);
        }
    }

    private void updatePushListImpl(List<Symbol> symbols) {
        try {
            List<OptionalBean> list = getRightAdapter().getList();
            Symbol symbol;
            // Pushes are mapped by key, so each row does a single lookup.
            Map<String, Symbol> map = TransferUtils.newCopyPush(symbols);
            for (OptionalBean item : list) {
                symbol = map.get(item.getKey());
                if(symbol!=null && SubscribeUtils.needQuote(getContext(), symbol.market)) {//只在需要行情时拷贝推送数据
                    item.copyPush(symbol);
                }
            }

            // The redraw is not done here. It is sent as a message and handled in handleMessage.
            Message message = Message.obtain();
            message.what = MSG_NOTIFY_DATA;
            getHandler().sendMessage(message);
        } catch (ConcurrentModificationException e) {
            LogUtils.DEBUG.e("OptionalListFragment", "并发修改自选列表异常", e);
            // If the list is changed while being iterated, the whole update is retried after 50 ms
            // with the same symbols. There is no limit on retries.
            post(()-> updatePushListImpl(symbols), 50);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if(msg.what==MSG_NOTIFY_DATA){
            // Guests get no redraw, even though push data was already copied into the items.
            if(!AccountUtil.isGuest(getContext())){
                notifyRightAdapterPartialDataChanged();
            }
        }

        // super also runs for every message, including MSG_NOTIFY_DATA.
        return super.handleMessage(msg);
    }

    @Override
    protected void onScrollStoppedImpl(View view, int scrollState) {
        super.onScrollStoppedImpl( view, scrollState);
        // Base handling runs first, then the event is forwarded. A null listener just skips
        // forwarding.
        if(mListener!=null){
            mListener.onScrollStopped(view, scrollState);
        }
    }

    @Override
    public void onScrollChangedImpl(int l, int t, int oldl, int oldt) {
        super.onScrollChangedImpl( l, t, oldl, oldt);
        if(mListener!=null){
            mListener.onScrollChanged(l, t, oldl, oldt);
        }

    }

    @Override
    public void onScrollBottom(View parent, int l, int t, int oldl, int oldt) {
        super.onScrollBottom( parent, l, t, oldl, oldt);
        if(mListener!=null){
            mListener.onScrollBottom(parent, l, t, oldl, oldt);
        }
    }

    @Override
    protected boolean needCalculateContentRootLayout() {
        return true;
    }

    @Override
    protected boolean doNotScrollTop() {
        return true;
    }

    /**
     * Implemented by a parent that reloads the list after a successful pin to top.
     */
    public interface IRefreshOptional{
        void refreshOptionalFromList();
    }

}
