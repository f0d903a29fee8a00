/*
 * Wraps a ListView in SwipeRefreshLayout and adds load-more on top of pull-to-refresh. The first
 * ListView child is found in init or in onViewAdded, and this class becomes its scroll listener.
 * dispatchTouchEvent records down and up Y positions. On touch-up or scroll, if loading is
 * enabled, the list is at its end and the drag went up by at least the touch slop, loadData shows
 * a footer and posts the load listener after a delay. No further load fires until the host calls
 * finishLoadingMore. Scroll callbacks are forwarded to listOnScrollListener.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.R;
import com.cyvivio.common.AppUtil;

/**
 * 封装RefreshLayout如何和listview的滚动事件实现冲突的解决
 * 注意：当ListView上层再封装一层则会无效！
 */
public class RefreshAndLoadView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private Context context;

    /**
     * 滑动到最下面时的上拉操作
     */
    private int mTouchSlop;
    /**
     * Null when no ListView child exists, which turns every load-more path into a no-op.
     */
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    /**
     * Kept so autoPullRefresh can call it, since setRefreshing(true) alone does not invoke the
     * listener.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    /**
     * 按下时的y坐标
     */
    private int mYDown;
    /**
     * 抬起时的y坐标, 与mYDown一起用于滑动到底时判断是上拉还是下拉
     */
    private int mLastY;
    /**
     * 正在加载
     */
    private boolean isLoading = false;
    /**
     * 用于保证onLoad只会被调用一次
     */
    private boolean isLoadingMore = false;
    /**
     * 加载数据的延时
     */
    private long loadDelayTime = 1000;
    /**
     * listview滚动到底是否自动加载更多
     * true 会回调onLoadListener的onLoad进行加载
     * false 不加载，默认
     */
    private boolean isEnableLoading = false;
    /**
     * Re-armed on every ACTION_DOWN and consumed by the next canChildScrollUp call.
     */
    public boolean allowDown = true;
    /**
     * Footer shown while loading; it defaults to the AppUtil footer and can be replaced with
     * setListViewFooter.
     */
    private View listViewFooter;
    /**
     * Makes sure the loading footer is added once and removed once.
     */
    private boolean isLoadMoreFooterAdded = false;

    /**
     * When true, onInterceptTouchEvent returns false and the child keeps the gestures.
     */
    private boolean abandonInterception = false;

    public AbsListView.OnScrollListener listOnScrollListener = null;

    public RefreshAndLoadView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RefreshAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Scaled touch slop in pixels, the minimum upward drag isPullUp accepts.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        listViewFooter = createFooterView();
        setColorSchemeColors(context.getResources().getColor(R.color.stock_red));
        // When inflated from XML, children are added after the constructor, so this usually finds
        // nothing and onViewAdded picks up the list instead.
        if (mListView == null) {
            mListView = initListView();
            // Adding a footer early makes the ListView wrap the adapter it receives later, so the
            // loading footer can be added and removed.
            addEmptyFooter();
        }
    }

    public TextView createFooterView() {
        return AppUtil.createFooterView(getContext());
    }

    public void setIsEnableLoading(boolean isEnable) {
        isEnableLoading = isEnable;
    }

    /**
     * Only the first child is checked, and only when it is itself a ListView.
     */
    private ListView initListView() {
        ListView listView = null;
        if (getChildCount() > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                listView = (ListView) childView;
                listView.setOnScrollListener(this);
            }
        }
        return listView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Positions are recorded here because dispatch sees every event even when the list
        // consumes the gesture. Raw screen Y is used so the list's own scrolling does not shift
        // it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Example: down at 800 and up at 700 gives an upward drag of 100, enough for a
                // load when the slop is below that.
                mLastY = (int) event.getRawY();
                if (isEnableLoading && canLoad() == true) {
                    // 加载数据
                    loadData();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                allowDown = true;
                mYDown = (int) event.getRawY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /*
     * 拦截处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (abandonInterception) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean canChildScrollUp() {
        // The first query after each ACTION_DOWN reports that the list cannot scroll up and clears
        // the flag. Later queries in the same gesture use the real list position.
        if (allowDown) {
            allowDown = false;
            return false;
        }
        return super.canChildScrollUp();
    }

    /**
     * 设置自定义加载数据时间
     */
    public void setLoadDelayTime(long time) {
        this.loadDelayTime = time;
    }

    /**
     * 设置自定义底部View
     */
    public void setListViewFooter(View view) {
        this.listViewFooter = view;
    }

    /**
     * 是否可以加载更多, 条件是到了最底部, 不在加载中, 并且是上拉状态.
     */
    private boolean canLoad() {
        // mLastY > 0 rejects the zeroed state left by setLoading(false), so onScroll cannot
        // trigger a load until a touch-up records a new position.
        return isBottom() && !isLoading && mLastY > 0 && isPullUp();
    }

    /**
     * 判断是否到了最底部
     */
    private boolean isBottom() {
        // Once the adapter is wrapped, its count includes footer views, so the last adapter
        // position is a footer.
        if (mListView != null && mListView.getAdapter() != null
                && mListView.getAdapter().getCount() > 0) {

            View view = mListView.getChildAt(mListView.getLastVisiblePosition());
            // If this child's bottom plus the divider lies above the list's bottom edge, the
            // bottom is not reported.
            if (view != null && (view.getBottom() + mListView.getDividerHeight()) < mListView.getBottom()) {
                return false;
            }
            // True only when the final adapter position is visible.
            if (mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是上拉操作
     */
    private boolean isPullUp() {
        // Positive means the finger moved up, e.g. 800 to 700 is 100; a downward drag is negative
        // and never qualifies.
        return (mYDown - mLastY) >= mTouchSlop;
    }

    /**
     * 如果到了最底部,而且是上拉操作.那么执行onLoad方法
     */
    private void loadData() {
        // isLoadingMore is cleared only by finishLoadingMore, so repeated onScroll calls during
        // one drag post at most one load.
        if (null != mOnLoadListener && isLoadingMore == false) {
            // The footer is shown before the delay so it stays visible while the load is pending.
            setLoading(true);
            isLoadingMore = true;
            // Runs onLoad after loadDelayTime milliseconds on the view's handler thread; the
            // default 1000 gives about one second.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnLoadListener.onLoad();
                }
            }, loadDelayTime);
        }
    }

    /**
     * 设置是否在加载, 当上拉到底要加载下一页时, isLoading会被设置成true;
     * 加载结束后, isLoading被设置成false; 这里会根据isLoading的值更新footerView, 让footerView能正确的显示和隐藏.
     *
     * @param isLoading 是否加载中
     */
    public void setLoading(boolean isLoading) {
        if (mListView == null) {
            return;
        }
        // An unchanged state returns early, so repeated calls cannot add the footer twice.
        if (this.isLoading == isLoading) {
            return;
        }
        this.isLoading = isLoading;
        if (isLoading) {
            if (!isLoadMoreFooterAdded) {
                isLoadMoreFooterAdded = true;
                // Added with no data and as not selectable, so taps on the footer are not treated
                // as item clicks.
                mListView.addFooterView(listViewFooter, null, false);
            }
            // If no footer existed when the adapter was set, setting it again makes the ListView
            // wrap it so the new footer shows.
            if (!(mListView.getAdapter() instanceof HeaderViewListAdapter)) {
                mListView.setAdapter(mListView.getAdapter());
            }

        } else {
            if (isLoadMoreFooterAdded) {
                isLoadMoreFooterAdded = false;
                mListView.removeFooterView(listViewFooter);
            }
            // Zeroing both positions makes canLoad false until a new touch-up.
            mYDown = 0;
            mLastY = 0;
        }
    }

    /**
     * Clears isLoadingMore even when isLoading is already false and setLoading returns early; the
     * host must call this after each onLoad, or no later load can start.
     */
    public void finishLoadingMore() {
        isLoadingMore = false;
        setLoading(false);
    }

    /**
     * 添加一个空的footer, 需在setAdapter之前调用
     */
    private void addEmptyFooter() {
        if (mListView == null) {
            return;
        }
        // A blank, non-selectable View acts only as a placeholder footer.
        mListView.addFooterView(new View(getContext()), null, false);
    }

    /**
     * 设置监听器
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (listOnScrollListener != null) {
            listOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // A load can also start mid-fling here, using the touch positions from the last gesture.
        if (isEnableLoading && canLoad() == true) {
            loadData();
        }
        if (listOnScrollListener != null) {
            listOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Keeps a copy, then still passes the listener to the superclass so normal pulls reach it.
        mRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void autoPullRefresh() {
        // Posted so the spinner and callback run on the UI thread after the current frame;
        // post() holds the runnable until the view is attached.
        post(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner and then calls the listener directly.
                setRefreshing(true);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * May be null when no ListView child has been added.
     */
    public ListView getInnerListView() {
        return mListView;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first ListView added is adopted; later ones get neither the scroll listener nor
        // the footer.
        if (mListView == null && child != null && child instanceof ListView) {
            mListView = (ListView) child;
            mListView.setOnScrollListener(this);
            addEmptyFooter();
        }
    }

    public void setListOnScrollListener(AbsListView.OnScrollListener l) {
        this.listOnScrollListener = l;
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void setAbandonInterception(boolean abandonInterception) {
        // 放弃拦截滑动事件
        this.abandonInterception = abandonInterception;
    }

    /**
     * Called on the handler thread after the delay; the implementation should end with
     * finishLoadingMore.
     */
    public interface OnLoadListener {
        public void onLoad();
    }
}
