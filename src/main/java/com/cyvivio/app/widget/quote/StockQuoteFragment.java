/*
 * An abstract Android fragment that shows a quote table split into a fixed first column and a
 * horizontally scrollable rest, each half backed by its own ListView and adapter, inside a
 * vertical SyncScrollView wrapped by a pull-to-refresh view. initLayout binds the views and links
 * the title and content horizontal scroll views so they move together; initData then builds
 * titles, header cells and adapters, and subclasses supply adapters, titles and initChildData.
 * Data enters through replaceList and updateList, which drop rows with repeated getKey values,
 * push the same rows to both adapters and stretch both ListViews to full height, so the outer
 * scroll view does the vertical scrolling. Reaching the bottom runs onScrollBottom, which picks
 * between a "no more" toast, an "all loaded" scroll and OnRequestListener.onLoadMore, guarded by
 * the isMore and isRefreshing flags and 500 ms intervals. Public methods that touch views repost
 * themselves every 500 ms until isInitDone is true.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.util.ICalculateViewHeight;
import com.cyvivio.app.main.market.util.LoadingHelper;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.common.KeyMark;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 行情基础类：
 * 1、向上滑动时加载下一页（禁用 [loadMoreEnable()] 则不加载更多）
 * 2、下拉刷新
 * 3、底部全部加载完成提示（禁用 [loadMoreEnable()] 则无） <br>
 * <p>增加刷新、加载更多回调</p>
 * @see {@link OnRequestListener}
 *
 */

public abstract class StockQuoteFragment<G> extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SyncScrollView.OnScrollBottomListener, IConvert<G>, StockQuoteLeftRightScrollHelper.Callback {

    /**
     * 每次请求的默认数量
     */
    public static final int COUNT = 20;

    /**
     * 第一列占屏幕宽度的比例
     */
    private static final float FIRST_COL_RATE = 0.4F;

    /**
     * 除了第一列，一屏显示的其他列数
     */
    private static final int SHOW_OTHER_COL_COUNT = 2;

    /**
     * Fallback row count: the starting value of visibleCount, and what calculateVisibleCount
     * returns while mContentRootLayout is null.
     */
    private static final int DEFAULT_MAX_VISIBLE_COUNT = 12;

    static final String TAG = "StockQuoteFragment";

    /**
     * 列表标题传参
     */
    public static final String KEY_TITLES = "list_titles";

    /**
     * True from the moment onScrollBottom starts a load-more until finishLoadingMore or the
     * all-loaded branch resets it; while set, pull-to-refresh is cut short and no second load-more
     * starts.
     */
    private boolean isMore = false;

    /**
     * Checked by the refresh callback and onScrollBottom; finishRefreshing puts it back to false.
     */
    private boolean isRefreshing = false;

    /**
     * Backing value of loadMoreEnable(); changed only through setLoadMoreEnable.
     */
    private boolean isMoreEnable = true;

    /**
     * 是否有重复的Cell
     */
    private boolean hasRepetitiveCell = false;

    private RightAdapter<G> mRightAdapter;
    private LeftAdapter<G> mLeftAdapter;
    private View mLeftListViewParent;

    /**
     * Column titles; index 0 is the fixed first column shown in mFirstTitleView, the rest become
     * header cells and the right adapter's titles.
     */
    private List<String> mTitles;

    /**
     * Holds only the header cells whose needTitleSort code is not -1, in column order, so its
     * positions shift from title positions whenever a column is not sortable;
     * setTitleCellSortCountByIndex indexes into this list.
     */
    private List<TitleCell> mSortTitles;

    /**
     * Rows currently shown, kept here so later pages can be checked for repeated keys and so
     * onScrollBottom can tell whether the last page was full.
     */
    private List<G> mCells;

    /**
     * Maps each non-first title to its getTitleIndex value; filled while header cells are built,
     * so a repeated title keeps the last value written.
     */
    protected Map<String, Integer> mIndexMap;

    /**
     * First-column sort state, one of "A", "D" or "N"; the first-title click listener moves it
     * through a cycle and sends the new value to mSortListener.
     */
    private String nameDesc = "A";

    private RefreshAndLoadView mRefreshView;

    private ViewGroup mRootLayout, mFirstTitleLayout, mOtherTitleLayout, mContentRootLayout;

    private ListView mRightContainerListView, mLeftContainerListView;

    private TextView mFirstTitleView;
    private ImageView mFirstTitleSortIcon;

    /**
     * Set in onAttach or replaced later through setOnRequestListener; onRefresh and onLoadMore are
     * skipped while it is null.
     */
    private OnRequestListener mOnRequestListener;
    /**
     * Limits the load-more and all-loaded branches of onScrollBottom to one run per 500 ms window.
     */
    private final DelayInterval mInterval = new DelayInterval(500);
    /**
     * Limits the "no more data" toast in onScrollBottom to one per 500 ms window.
     */
    private final DelayInterval mIntervalForLoadMore = new DelayInterval(500);

    // 加载帮助类
    private LoadingHelper mLoadingHelper;

    private TitleCell.OnTitleSortListener mSortListener;

    /**
     * 视图高度计算
     */
    private ICalculateViewHeight mCalculateViewHeight;

    /**
     * 底部加载更多布局
     */
    protected TextView mRightFooterView;

    /**
     * 顶部布局
     */
    private LinearLayout mTopRootLayout;
    /**
     * 底部布局
     */
    private LinearLayout mBottomRootLayout;

    /**
     * 头部布局(行情表头)
     */
    private LinearLayout mHeaderLayout;

    /**
     * Linked to each other in initLayout; titleScrollTo moves both to the same x offset.
     */
    private SyncHorizontalScrollView mTitleHorizontalScrollView, mContentHorizontalScrollView;

    protected SyncScrollView mSyncScrollView;

    /**
     * Row index at the top of the viewport, recomputed in onScrollStopped as scroll offset divided
     * by row height; start of the partial-refresh range.
     */
    private int firstVisiblePosition = 0;
    /**
     * Estimated rows on screen, refreshed in onScrollStopped; length of the partial-refresh range.
     */
    private int visibleCount = DEFAULT_MAX_VISIBLE_COUNT;

    /**
     * Column to scroll back to after the next list update, -1 when none is pending; titleScrollTo
     * records it and the posted task in replaceList or updateList consumes it.
     */
    private int scrollToTitleId = -1;

    /**
     * Resolves listeners at attach time: for request and sort callbacks the fragment itself wins
     * over the host context; for height calculation the host context wins, then the parent
     * fragment, then this fragment, else none.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this instanceof OnRequestListener) {
            mOnRequestListener = (OnRequestListener) this;
        } else if (context instanceof OnRequestListener) {
            mOnRequestListener = (OnRequestListener) context;
        }
        if (this instanceof TitleCell.OnTitleSortListener) {
            mSortListener = (TitleCell.OnTitleSortListener) this;
        } else if (context instanceof TitleCell.OnTitleSortListener) {
            mSortListener = (TitleCell.OnTitleSortListener) context;
        }
        // Assigning null in the last branch means a calculator from an earlier attach is dropped;
        // setCalculateViewHeight can still supply one afterwards.
        if (context instanceof ICalculateViewHeight) {
            mCalculateViewHeight = (ICalculateViewHeight) context;
        } else if (getParentFragment() instanceof ICalculateViewHeight) {
            mCalculateViewHeight = (ICalculateViewHeight) getParentFragment();
        } else if (this instanceof ICalculateViewHeight) {
            mCalculateViewHeight = (ICalculateViewHeight) this;
        } else {
            mCalculateViewHeight = null;
        }


    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_stock_quote;
    }

    @Override
    protected void initLayout(View rootView) {
        mHeaderLayout = rootView.findViewById(R.id.table_header_layout_id);
        mContentRootLayout = rootView.findViewById(R.id.stock_quote_total_root_layout_id);
        mRootLayout = rootView.findViewById(R.id.stock_quote_root_layout_id);
        mTopRootLayout = rootView.findViewById(R.id.stock_quote_top_layout_id);
        mBottomRootLayout = rootView.findViewById(R.id.stock_quote_float_content_layout_id);
        SyncHorizontalScrollView mTitleHorsv = rootView.findViewById(R.id.title_horsv);
        SyncHorizontalScrollView mContentHorsv = rootView.findViewById(R.id.content_horsv);
        FrameLayout mBottomContainer = rootView.findViewById(R.id.left_right_bottom_container_id);

        mRightContainerListView = rootView.findViewById(R.id.right_container_listview);
        mFirstTitleView = rootView.findViewById(R.id.first_title_id);
        mFirstTitleSortIcon = rootView.findViewById(R.id.sort_id);
        mOtherTitleLayout = rootView.findViewById(R.id.other_title_container);
        mLeftContainerListView = rootView.findViewById(R.id.left_container_listview);
        mLeftListViewParent = rootView.findViewById(R.id.left_container_listview_parent_id);
        mFirstTitleLayout = rootView.findViewById(R.id.left_title_container);
        TextView mLoadingView = rootView.findViewById(R.id.tv_loading_id);
        TextView mResultView = rootView.findViewById(dz.astock.huiyang.R.id.tv_result_id);

        // Registering this fragment here is what makes reaching the bottom of the vertical scroll
        // call onScrollBottom.
        SyncScrollView syncScrollView = rootView.findViewById(R.id.scrollview_id);
        syncScrollView.setOnScrollBottomListener(this);
        this.mSyncScrollView = syncScrollView;

        this.mTitleHorizontalScrollView = mTitleHorsv;
        this.mContentHorizontalScrollView = mContentHorsv;

        RefreshAndLoadView refresh = rootView.findViewById(R.id.refresh);
        // Starts a refresh only when neither a refresh nor a load-more is running; if a load-more
        // is in progress the pull is ended at once, so the two never overlap.
        AppUtil.getRefreshView(getActivity(), refresh, getHandler(), refreshView -> {
            if (!isRefreshing && !isMore) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onRefresh((RefreshAndLoadView) refreshView);
                }
            }
            if (isMore) {
                finishRefreshing();
            }
        });

        mLoadingHelper = new LoadingHelper(mRootLayout, mLoadingView, mResultView, mResultView);
        // Retry taps from the loading overlay go to onRetry, an empty hook for subclasses.
        mLoadingHelper.setOnRetryListener(this::onRetry);

        // The footer is made by the refresh view but placed in the bottom container under the
        // lists, one row tall and hidden until a load-more begins.
        mRightFooterView = refresh.createFooterView();
        mRightFooterView.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.quote_list_item_title));
        mRightFooterView.setBackgroundColor(BUtils.getColorByAttr(getContext(), R.attr.quote_list_item_bg));
        mRightFooterView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        mRightFooterView.setGravity(Gravity.CENTER);
        mBottomContainer.addView(mRightFooterView);
        mRightFooterView.setVisibility(View.GONE);
        this.mRefreshView = refresh;

        // Each horizontal view adds the other as a linked view, so dragging either header or body
        // moves both.
        mTitleHorsv.getLinkage().addPositiveLinkageView(mContentHorsv);
        mContentHorsv.getLinkage().addPositiveLinkageView(mTitleHorsv);

        // The helper reports sideways drags back through startLeftRightScroll and
        // stopLeftRightScroll; the same listener object is shared by both horizontal views.
        StockQuoteLeftRightScrollHelper helper = new StockQuoteLeftRightScrollHelper(this, getHandler());
        OnScrollChangeListener2 onScrollChangeListener2 = helper.getSimpleOnScrollChangeListener2();
        mTitleHorsv.setOnScrollChangeListener2(onScrollChangeListener2);
        mContentHorsv.setOnScrollChangeListener2(onScrollChangeListener2);
    }

    /**
     * Order matters: titles must exist before header cells are built, header cells fill mIndexMap
     * and mSortTitles, the right adapter needs the titles, and initChildData runs last so
     * subclasses find adapters ready.
     */
    @Override
    protected void initData() {

        initTitleData();

        initTitleView();

        initListView();

        handleFirstTitleTextView(mFirstTitleView);
        initChildData();

    }

    /**
     * Title source precedence: the KEY_TITLES argument list, then createTitles(), then three
     * default titles from string resources; an empty list counts as missing at each step.
     */
    private void initTitleData() {
        Bundle arguments = getArguments();
        List<String> titles = null;
        if (arguments != null) {
            titles = arguments.getStringArrayList(KEY_TITLES);
        }
        if (titles == null || titles.size() == 0) {
            // 没有传入标题列表时，由子类提供
            titles = createTitles();
        }
        if (titles == null || titles.size() == 0) {
            titles = new ArrayList<>(3);
            titles.add(UIUtils.getString(getContext(), R.string.name_code));
            titles.add(UIUtils.getString(getContext(), R.string.newest));
            titles.add(UIUtils.getString(getContext(), R.string.taxis_change_pct));
        }
        mTitles = titles;
        mSortTitles = new ArrayList<>();
    }

    private void initTitleView() {
        /**第一个标题文字可以有排序操作，从A-Z以及反向**/
        nameDesc = firstTitleOnlyUpDownSort() ? "A" : "N";// 有些列表是只有升序和降序没有默认排序的
        List<String> list = mTitles;
        int textColor = getTitleColor();
        if (list != null && list.size() > 0) {
            int len = mTitles.size();
            mIndexMap = new HashMap<>(len);
            int otherItemWidth = getItemWidth();
            int titleHeight = getTitleHeight();
            // Starts at 1 because index 0 is the first column, shown by mFirstTitleView; every
            // other header cell gets the fixed column width and title height.
            for (int i = 1; i < len; i++) {
                View otherCell = createOtherTitleView(mTitles.get(i), i, textColor);
                mOtherTitleLayout.addView(otherCell, new LinearLayout.LayoutParams(otherItemWidth, titleHeight));
            }
            mFirstTitleView.setTextColor(textColor);
            String firstTitleName = list.get(0);
            mFirstTitleView.setText(firstTitleName);

            if (needFirstTitleSort()) {
                // 可以点击名称排序
                mFirstTitleView.setOnClickListener(getFirstTitleLayoutListener());
                mFirstTitleSortIcon.setOnClickListener(getFirstTitleLayoutListener());
            } else {
                // 不可点击排序
                mFirstTitleView.setOnClickListener(null);
                mFirstTitleSortIcon.setOnClickListener(null);
            }
            // The icon starts in the unsorted look whatever nameDesc holds.
            setFirstTitleSortIcon("N");
            // Runs later on the handler; gives the first title cell and the left list's parent the
            // same fixed width and zero weight so the fixed width is what sizes them and the
            // header lines up with the rows.
            getHandler().post(() -> {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFirstTitleLayout.getLayoutParams();
                LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) mLeftListViewParent.getLayoutParams();
                if (getFirstColumnWidth() > 0) {
                    params.width = getFirstColumnWidth();
                    listParams.weight = 0;
                    listParams.width = getFirstColumnWidth();
                    mLeftListViewParent.setLayoutParams(listParams);
                }
                if (getTitleHeight() > 0) {
                    params.height = getTitleHeight();
                }
                params.weight = 0;
                mFirstTitleLayout.setLayoutParams(params);
            });
            // The header row is forced to the title height, creating layout params when the header
            // has none.
            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
            if (headerParams != null) {
                headerParams.height = getTitleHeight();
            } else {
                headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getTitleHeight());
            }
            mHeaderLayout.setLayoutParams(headerParams);

        }

        // A title background of 0 leaves the header backgrounds as the layout defines them; the
        // root background is always set.
        int titleLayoutColor = getTitleLayoutColor();
        int rootLayoutColor = getRootLayoutColor();
        if (titleLayoutColor != 0) {
            mFirstTitleLayout.setBackgroundColor(titleLayoutColor);
            mOtherTitleLayout.setBackgroundColor(titleLayoutColor);
        }
        mTopRootLayout.setBackgroundColor(rootLayoutColor);
    }

    /**
     * Both lists send clicks and long clicks to this fragment, so either half of a row reports the
     * same position; the right adapter only receives the titles after the first.
     */
    private void initListView() {
        mCells = new ArrayList<>();
        mLeftAdapter = createLeftAdapter();
        mLeftContainerListView.setAdapter(mLeftAdapter);
        mLeftContainerListView.setOnItemClickListener(this);
        mLeftContainerListView.setOnItemLongClickListener(this);

        RightAdapter<G> rightAdapter = createRightAdapter();
        rightAdapter.setTitleList(getRightTitleList());
        mRightAdapter = rightAdapter;
        mRightContainerListView.setAdapter(rightAdapter);
        mRightContainerListView.setOnItemClickListener(this);
        mRightContainerListView.setOnItemLongClickListener(this);

        // Each adapter gets its own list view. The left list is set first and then the right
        // list.
        if (mLeftAdapter != null) {
            mLeftAdapter.setListView(mLeftContainerListView);
        }
        if (mRightAdapter != null) {
            mRightAdapter.setListView(mRightContainerListView);
        }
    }

    /**
     * Cycle with only up/down sorting: "A" or "N" goes to "D", "D" goes back to "A". Cycle with
     * three states: "D" to "A", "A" to "N", "N" to "D". Each click sends a null cell and count 0,
     * then resets every sortable header cell; nothing changes when no sort listener is set.
     */
    private View.OnClickListener getFirstTitleLayoutListener() {
        return new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                if (mSortListener != null) {
                    if ("D".equals(nameDesc)) {
                        //点的是降序（这个时候有降序，升序，无序排序）
                        mSortListener.onSort(null, "A", 0);
                        nameDesc = "A";
                        setFirstTitleSortIcon(nameDesc);
                    } else if (firstTitleOnlyUpDownSort()) {
                        // 只有升序、降序排序
                        mSortListener.onSort(null, "D", 0);
                        nameDesc = "D";
                        setFirstTitleSortIcon(nameDesc);
                    } else if ("A".equals(nameDesc)) {
                        //点的是升序（这个时候有降序，升序，无序排序）
                        mSortListener.onSort(null, "N", 0);
                        nameDesc = "N";
                        setFirstTitleSortIcon(nameDesc);
                    } else if ("N".equals(nameDesc)) {
                        //点的是无序（这个时候有降序，升序，无序排序）
                        mSortListener.onSort(null, "D", 0);
                        nameDesc = "D";
                        setFirstTitleSortIcon(nameDesc);
                    }
                    setSelectTitleSort(null);
                }
            }
        };
    }

    /**
     * 设置第一列标题的排序
     *
     * @param nameDesc
     */
    protected void setFirstTitleSortIcon(String nameDesc) {
        if (needFirstTitleSort()) {
            mFirstTitleSortIcon.setVisibility(View.VISIBLE);
            if ("D".equals(nameDesc)) {
                mFirstTitleSortIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.sort_down));
            } else if ("A".equals(nameDesc)) {
                mFirstTitleSortIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.sort_up));
            } else {
                mFirstTitleSortIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.sort_none));
            }
        } else {
            mFirstTitleSortIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected int getScreenWidth() {
        return BUtils.getWidth();
    }

    protected int getScreenHeight() {
        return BUtils.getHeight();
    }

    /**
     * Forty percent of the screen width, for example 1080 px gives 432 px.
     */
    @Override
    public int getFirstColumnWidth() {
        return (int) (getScreenWidth() * FIRST_COL_RATE);
    }

    /**
     * Width of each other column so that getShowOtherColCount columns fill the rest of the screen;
     * with 1080 px: (1080 - 432) / 2 = 324 px. The division is on ints, so the count must be
     * positive.
     */
    @Override
    public int getItemWidth() {
        return (int) ((getScreenWidth() - getFirstColumnWidth()) / getShowOtherColCount() + 0.5F);
    }

    @Override
    public int getItemHeight() {
        return BUtils.dp2px(45);
    }

    /**
     * Looks up the index recorded for a header title; empty or unknown titles give -1. Needs
     * mIndexMap, which is built in initTitleView.
     */
    @Override
    public int getIndexByTitle(String title) {
        int index = -1;
        if (!TextUtils.isEmpty(title)) {
            Integer integer = mIndexMap.get(title);
            if (integer != null) {
                index = integer;
            }
        }
        return index;
    }

    public int getTitleHeight() {
        return BUtils.dp2px(40);
    }

    /**
     * 标题栏的颜色(返回0表示不修改)
     *
     * @return
     */
    protected int getTitleLayoutColor() {
        return BUtils.getColorByAttr(getContext(), R.attr.quote_list_title_bg);
    }

    /**
     * 标题栏颜色
     *
     * @return
     */
    protected int getTitleColor() {
        return BUtils.getColorByAttr(getContext(), R.attr.quote_list_title_text);
    }

    /**
     * 根布局颜色
     *
     * @return
     */
    protected int getRootLayoutColor() {
        return UIUtils.getColorByAttr(getContext(), R.attr.quote_list_bg);
    }

    /**
     * 默认Cell（IConvert）的文字颜色属性，子类可以修改这个值
     *
     * @return
     */
    protected int getDefaultItemAttrColor() {
        // Passed to both adapters before every data update and before clear.
        return R.attr.quote_list_item_title;
    }

    @Override
    public OnScrollChangeListener2 getOnScrollChangeListener2() {
        return null;
    }

    /**
     * 除第一列外，一屏显示的列数
     *
     * @return
     */
    protected int getShowOtherColCount() {
        // Number of non-first columns one screen shows; feeds getItemWidth.
        return SHOW_OTHER_COL_COUNT;
    }

    /**
     * Page size; onScrollBottom treats a row total that is not a multiple of it as a short last
     * page, and falls back to COUNT when it is zero or less.
     */
    protected int getRequestCount() {
        return COUNT;
    }

    protected abstract LeftAdapter<G> createLeftAdapter();

    public LeftAdapter<G> getLeftAdapter() {
        return mLeftAdapter;
    }

    public RightAdapter<G> getRightAdapter() {
        return mRightAdapter;
    }

    protected abstract RightAdapter<G> createRightAdapter();

    protected abstract List<String> createTitles();

    /**
     * 创建其他标题视图方法
     *
     * @param title
     * @param index
     * @param textColor
     * @return
     */
    private View createOtherTitleView(String title, int index, int textColor) {
        int titleIndex = getTitleIndex(title, index);
        int titleSortCode = needTitleSort(title, index);
        TitleCell titleCell = new TitleCell(getActivity(), title, titleIndex, titleSortCode);
        titleCell.setTextColor(textColor);
        mIndexMap.put(title, titleIndex);
        if (titleSortCode != -1) {
            titleCell.setOnTitleSortListener((cell, newSortType, sortCount) -> {
                // 对外提供排序监听
                if (mSortListener != null) {
                    mSortListener.onSort(cell, newSortType, sortCount);
                }
                setSelectTitleSort(cell);
                if (sortCount != 0 && "N".equals(newSortType)) {// 默认时
                    setFirstTitleSortIcon(firstTitleOnlyUpDownSort() ? "A" : "N");
                } else {
                    setFirstTitleSortIcon("N");
                }
            });
            mSortTitles.add(titleCell);
        }
        afterCreatingTitleCell(titleCell, index, titleSortCode);
        return titleCell.getView();
    }

    protected abstract void afterCreatingTitleCell(TitleCell cell, int index, int titleCode);

    /**
     * 设置列表数据（如果列表数据已经存在，则直接替换）
     *
     * @param lists
     */
    public void replaceList(List<G> lists) {
        if (isInitDone) {
            if (mCells == null) {
                mCells = new ArrayList<>();
            }
            mCells.clear();
            List<G> result = removeDuplicationCell(lists);
            mCells.addAll(result);
            if (mLeftAdapter != null) {
                mLeftAdapter.setDefaultItemColorAttr(getDefaultItemAttrColor());
                mLeftAdapter.updateList(result, false);
            }
            if (mRightAdapter != null) {
                mRightAdapter.setDefaultItemColorAttr(getDefaultItemAttrColor());
                mRightAdapter.updateList(result, false);
            }
            // Both lists are stretched to full content height so the outer scroll view, not the
            // ListViews, scrolls.
            setListViewHeight(mCells.size());
            if (mCalculateViewHeight != null) {// 没有分割线的时候，没有高度用0代替
                // The calculator gets the row count and the per-row height including the divider.
                mCalculateViewHeight.onCalculated(mCells.size(), getItemHeight() + mLeftContainerListView.getDividerHeight());
            }
            // 是否需要重新滚动顶部
            if (!doNotScrollTop()) {
                scrollTop();
            }
            // Refresh completion is posted at once, while the column restore waits 1000 ms.
            post(() -> finishRefreshing());
            // 自动滚动行情表到记录位置 - 刷新后，按照当前位置列数滚动行情表
            post(() -> {
                if (scrollToTitleId != -1) {
                    titleScrollTo(scrollToTitleId);
                    scrollToTitleId = -1;
                }
            }, 1000);
        } else {
            // Not ready yet: tries again after 500 ms, repeating until initialization is done.
            getHandler().postDelayed(() -> replaceList(lists), 500);
        }
    }

    /**
     * 更新列表数据
     * 单独调接口更新或者点击刷新调用
     *
     * @param lists
     * @param isMore true表示是上拉加载，false表示下拉刷新
     */
    public void updateList(List<G> lists, boolean isMore) {
        if (isInitDone) {
            if (mCells == null) {
                mCells = new ArrayList<>();
            }
            if (lists == null || lists.size() == 0) {
                return;
            }
            if (!isMore) {// 如果是初始化，状态进行重置
                hasRepetitiveCell = false;
            }
            if (!isMore && mCells.size() > 0) {// 刷新不用缓存
                mCells.clear();
            }
            // Example: 20 rows shown, a new page of 20 with 3 keys already present: sizeAddition
            // 20, after 17, flag true, 37 rows total; the flag then stops onScrollBottom from
            // reading 37 % 20 as a short last page. A page made only of repeats leaves after 0 and
            // clears the flag.
            if (isMore && mCells.size() > 0) {// 只有父容器中有Cell时，才需要判断是否已经包含
                int sizeAddition = lists.size();// 统计追加数据前的数量
                lists = removeDuplicationCell(lists);
                int after = lists.size();
                if (!hasRepetitiveCell) {
                    hasRepetitiveCell = sizeAddition != after;
                }
                if (hasRepetitiveCell && after == 0) {
                    hasRepetitiveCell = false;
                    // 去除所有重复数据后没有剩余数据时，
                    // 清除掉 存在重复数据的 标识，让下次正常请求
                    LogUtils.DEBUG.d(TAG, "追加数据是否有重复数据：有, 剩余数量：" + 0 + "，重复数据状态置为false");
                } else {
                    LogUtils.DEBUG.d(TAG, "追加数据是否有重复数据：" + (hasRepetitiveCell ? "有" : "无") + ", 剩余数量：" + after);
                }
            }

            // Each adapter gets the same filtered page and isMore, so both halves append or
            // replace together.
            mCells.addAll(lists);
            if (mLeftAdapter != null) {
                mLeftAdapter.setDefaultItemColorAttr(getDefaultItemAttrColor());
                mLeftAdapter.updateList(lists, isMore);
            }
            if (mRightAdapter != null) {
                mRightAdapter.setDefaultItemColorAttr(getDefaultItemAttrColor());
                mRightAdapter.updateList(lists, isMore);
            }
            setListViewHeight(mCells.size());
            // 根据数量计算listView的高度
            LogUtils.DEBUG.d(TAG, "列表数据长度：" + mCells.size());
            if (mCalculateViewHeight != null) {// 没有分割线的时候，没有高度用0代替
                mCalculateViewHeight.onCalculated(mCells.size(), getItemHeight() + mLeftContainerListView.getDividerHeight());
            }
            // 是否需要重新滚动顶部
            if (!isMore && !doNotScrollTop()) {
                scrollTop();
            }
            // Here refresh completion and the column restore both wait 1000 ms.
            post(() -> {
                finishRefreshing();
                // 自动滚动行情表到记录位置 - 刷新后，按照当前位置列数滚动行情表
                if (scrollToTitleId != -1) {
                    titleScrollTo(scrollToTitleId);
                    scrollToTitleId = -1;
                }
            }, 1000);
        } else {
            // lists is reassigned in the ready branch, so the lambda needs this effectively final
            // copy.
            List<G> pending = lists;
            getHandler().postDelayed(() -> updateList(pending, isMore), 500);
        }
    }

    /**
     * 根据内容布局高度（不超过屏幕高度）估算可见行数
     *
     * @return
     */
    private int calculateVisibleCount() {
        int suggestVisibleCount = DEFAULT_MAX_VISIBLE_COUNT;
        if (mContentRootLayout != null) {
            int measuredHeight = mContentRootLayout.getMeasuredHeight();
            // 高度未测量出来时，直接拿屏幕高度计算
            int height = Math.min(measuredHeight, getScreenHeight());
            suggestVisibleCount = (height == 0 ? getScreenHeight() : height) / getItemHeight() + 1;
        }
        return suggestVisibleCount;
    }

    /**
     * 列表嵌在外层滚动视图中时，按外层的滚动距离计算本列表的位置与可见行：
     * [0] 本列表内的滚动距离，[1] 第一个可见行，[2] 最后一个可见行之后的位置（不含）。
     *
     * @param scrollY 外层的滚动距离
     * @param top     本列表在外层中的顶部位置
     */
    public int[] calculateListQuoteFragmentTop(int scrollY, int top) {
        int offset = Math.max(scrollY - top, 0);
        int total = mRightAdapter == null ? 0 : mRightAdapter.getCount();
        int first = Math.min(offset / Math.max(getItemHeight(), 1), total);
        int last = Math.min(first + calculateVisibleCount(), total);
        return new int[]{offset, first, last};
    }

    /**
     * 清空数据
     */
    public void clear() {
        // 没初始化好，延迟后再次执行
        if (isInitDone) {
            if (mCells == null) {
                mCells = new ArrayList<>();
            } else {
                mCells.clear();
            }
            if (mLeftAdapter != null) {
                mLeftAdapter.setDefaultItemColorAttr(getDefaultItemAttrColor());
                mLeftAdapter.updateList(new ArrayList<>(0), false);
            }
            if (mRightAdapter != null) {
                mRightAdapter.setDefaultItemColorAttr(getDefaultItemAttrColor());
                mRightAdapter.updateList(new ArrayList<>(0), false);
            }
            setListViewHeight(mCells.size());
            mLoadingHelper.setSuccessState();
        } else {
            getHandler().postDelayed(this::clear, 500);
        }
    }

    // 按 getKey 去重：从传入的集合中移除与已有数据（或自身）key 重复的数据
    private List<G> removeDuplicationCell(List<G> cells) {
        if (cells != null) {
            // 1、将已经存在的数据和新追加的数据合并成一个新的集合
            List<G> slin = new ArrayList<>();
            slin.addAll(mCells);
            slin.addAll(cells);

            HashSet<String> hashSet = new HashSet<>(slin.size());
            List<G> slend = new ArrayList<>(slin.size());
            List<G> remove = new ArrayList<>(cells.size());
            for (G cell : slin) {
                String key = getKey(cell);// 必须实现去重的key，防止不实现造成所有都被去除
                // 2、剔除重复的数据
                if (!hashSet.add(key)) {// 有重复的
                    remove.add(cell);// 移除原始集合key相同的数据
                } else {
                    slend.add(cell);
                }
            }
            // Removal only happens when some key repeated, which also triggers the error log with
            // the count.
            if (slin.size() != slend.size() && remove.size() > 0) {// 是否需要从原始数据中剔除（有重复数据剔除）
                cells.removeAll(remove);
                LogUtils.DEBUG.e(TAG, "重复的数量：" + remove.size());
            }
            slin.clear();
            hashSet.clear();
            slend.clear();
            remove.clear();
        }
        return cells;
    }

    /**
     * KeyMark cells supply their own key; every other cell gets the same constant, so subclasses
     * with other cell types should override this.
     */
    protected String getKey(G cell) {
        return cell instanceof KeyMark ? ((KeyMark) cell).getKey() : "";
    }

    /**
     * Stops the pull animation and loading indicator when the view exists, then clears
     * isRefreshing.
     */
    public void finishRefreshing() {
        if (mRefreshView != null) {
            mRefreshView.finishRefreshing();
            mRefreshView.setLoading(false);
        }
        isRefreshing = false;
    }

    /**
     * 设置列表高度
     *
     * @param list
     * @param count
     */
    protected void setListViewHeight(ListView list, int count) {
        int height = getListHeight(list, count);
        UIUtils.setViewHeight(list, height);
        if (needCalculateContentRootLayout()) {
            UIUtils.setViewHeight(mContentRootLayout, height);
        }
    }

    /**
     * 设置listView的高度
     *
     * @param count
     */
    public void setListViewHeight(int count) {
        setListViewHeight(mLeftContainerListView, count);
        setListViewHeight(mRightContainerListView, count);
    }

    /**
     * Rows plus dividers between them: 20 rows of 135 px with 2 px dividers give 2700 + 19 * 2 =
     * 2738; zero rows give 0.
     */
    private int getListHeight(ListView list, int count) {
        return getItemHeight() * count + list.getDividerHeight() * (count == 0 ? 0 : (count - 1));
    }

    /**
     * 是否需要同时设置根布局的高度 {@link #setListViewHeight(ListView, int)}
     *
     * @return 默认不需要，如果需要特殊处理，return true
     */
    protected boolean needCalculateContentRootLayout() {
        return false;
    }

    /**
     * 默认滚动顶部，如果有需要特殊定制，可以重写此方法后返回true即可
     *
     * @return true表示不需要滚动，false默认滚动
     */
    protected boolean doNotScrollTop() {
        return false;
    }

    /**
     * The index counts sortable header cells only; out-of-range values are ignored. The chosen
     * cell gets the count, all others are reset and the first column shows the neutral icon.
     */
    protected void setTitleCellSortCountByIndex(int index, int sortCount) {
        if (mSortTitles != null && index < mSortTitles.size() && index >= 0) {
            TitleCell titleCell = mSortTitles.get(index);
            titleCell.setSortCount(sortCount);
            setSelectTitleSort(titleCell);
            setFirstTitleSortIcon("N");
        }
    }

    /**
     * Marks the header cell whose sort type matches: direction 0 sets count 2, 1 sets count 1,
     * other values 0, and other cells are reset. When no cell matches and sortType is 0 the first
     * column icon is set instead: 0 gives "A", 1 gives "D", others "N".
     */
    protected void setTitleCellBySortType(int sortType, int sortDirection) {
        boolean findTitle = false;
        if (mSortTitles != null) {
            for (TitleCell sortTitle : mSortTitles) {
                if (sortTitle.getSortType() == sortType) {
                    setSelectTitleSort(sortTitle);

                    int sortCount = 0;
                    if (sortDirection == 0) {
                        sortCount = 2;
                    } else if (sortDirection == 1) {
                        sortCount = 1;
                    } else {
                        sortCount = 0;
                    }
                    sortTitle.setSortCount(sortCount);
                    findTitle = true;
                    break;
                }
            }
        }

        if (!findTitle && sortType == 0) {// 需要重置第一列icon
            setFirstTitleSortIcon(sortDirection == 0 ? "A" : (sortDirection == 1 ? "D" : "N"));
        }
    }

    /**
     * 不允许重写
     */
    @Override
    public final void onScrollStopped(View view, int l) {
        // 滚动完毕，不需要阻止推送刷新数据
        setNeedInterceptPush(false);
        int preFirstVisiblePosition = l / getItemHeight();// 向下取整
        int total = getRightAdapter().getCount();
        firstVisiblePosition = Math.max(preFirstVisiblePosition, 0);
        this.visibleCount = calculateVisibleCount();
        // 通知子类，滚动完毕后调用方法
        onScrollStoppedImpl(view, l);
        // 通知子类，滚动完成事件
        onScrollStopped(firstVisiblePosition, visibleCount, total);
        if (view instanceof ViewGroup) {
            ViewGroup child = (ViewGroup) view;
            View last = child.getChildAt(child.getChildCount() - 1);
            if (last.getBottom() - (view.getHeight() + view.getScrollY()) == 0) {
                LogUtils.DEBUG.d(TAG, "滚动停止了，但是已经达到底部！");
                onScrollBottom(view, 0, l, 0, 0);
            }
        }
    }

    protected void onScrollStoppedImpl(View view, int l) {
    }

    /**
     * 子类重写，滚动完成回调
     *
     * @param firstVisiblePosition 第一个可见行
     * @param maxVisibleCount      屏幕最大可见行数
     * @param total                总行数
     */
    protected void onScrollStopped(int firstVisiblePosition, int maxVisibleCount, int total) {
        int realHeight = mContentRootLayout.getMeasuredHeight();
        int scrollHeight = mSyncScrollView.getMeasuredHeight();
        int preHeight = getItemHeight() * total + getTitleHeight();
        LogUtils.DEBUG.i(TAG, "滚动停止: first=" + firstVisiblePosition + ", maxVisible=" + maxVisibleCount + ", total=" + total + "," +
                "布局实际高度：" + realHeight + ",需要布局高度：" + preHeight + ",ScrollView高度：" + scrollHeight +
                ", 屏幕高度：" + getScreenHeight());

    }

    // 阻止服务器推送导致的刷新抖动
    @Override
    public final void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Stays set until onScrollStopped clears it, so push blocking lasts for the whole scroll
        // gesture.
        setNeedInterceptPush(true);
        onScrollChangedImpl(x, y, oldX, oldY);
    }

    public void onScrollChangedImpl(int x, int y, int oldX, int oldY) {

    }

    /**
     * Order of checks: a short last page with load-more on and no repeated rows means no more
     * data; a running refresh or load-more skips; otherwise, inside the 500 ms window, load-more
     * off with at least one full page scrolls to the end, and load-more on shows the footer and
     * calls onLoadMore. Zero rows pass the first check because 0 % 20 is 0.
     */
    @Override
    public void onScrollBottom(View v, int x, int y, int oldX, int oldY) {
        LogUtils.DEBUG.d(TAG, "执行1：滚动到了底部!");
        int count = getRequestCount();
        if (count <= 0) {
            count = COUNT;
        }
        if (mCells.size() % count != 0 && loadMoreEnable() && !hasRepetitiveCell) {// 最后一页不满一页，没有更多数据
            if (mIntervalForLoadMore.beyond()) {
                CommonUtils.toast(mActivity, R.string.loading_no_more);
                finishLoadingMore();
            }
            LogUtils.DEBUG.d(TAG, "执行：没有更多了！");
            return;
        }

        if (isRefreshing || isMore) {
            LogUtils.DEBUG.d(TAG, "执行2：正在刷新或者加载更多！ 跳过！");
            return;
        }

        // beyond() is read once and its result reused by both branches below.
        boolean beyond = mInterval.beyond();// 防止短时间内重复触发
        if (beyond && !loadMoreEnable() && mCells.size() >= count) {
            LogUtils.DEBUG.d(TAG, "执行3：已全部加载完毕！");
            isMore = false;
            if (loadMoreEnable()) {
                CommonUtils.toast(getActivity(), R.string.loading_more_done);
            }
            final View finalView = v;
            getHandler().post(() -> {
                if (finalView instanceof SyncScrollView) {
                    ((SyncScrollView) finalView).fullScroll(View.FOCUS_DOWN);
                } else if (finalView instanceof NewNestedScrollView) {
                    ((NewNestedScrollView) finalView).fullScroll(View.FOCUS_DOWN);
                }
            });
        } else if (beyond && loadMoreEnable() && mOnRequestListener != null) {
            LogUtils.DEBUG.d(TAG, "执行3：加载更多！");
            mRightFooterView.setText(R.string.loading_more);
            mRightFooterView.setVisibility(View.VISIBLE);
            isMore = true;
            // 超时限制
            ThreadUtils.getService().execute(() -> {
                ThreadUtils.sleep(10000);// 超时需要的 毫秒数
                if (isMore) {
                    loadingMoreTimeout();
                    LogUtils.DEBUG.d(TAG, "执行4：加载超时，隐藏页脚。");
                }
            });
            mOnRequestListener.onLoadMore();
        } else {
            LogUtils.DEBUG.d(TAG, "执行5：无操作！");
        }
    }

    /**
     * 加载更多超时处理
     */
    private void loadingMoreTimeout() {
        getHandler().post(() -> {
            mSyncScrollView.scrollBy(mSyncScrollView.getScrollX(), -(getItemHeight() + BUtils.dp2px(20)));
            finishLoadingMore();
        });
    }

    /**
     * 加载更多完毕，可以主动调用方式
     */
    public void finishLoadingMore() {
        mRightFooterView.setVisibility(View.GONE);
        isMore = false;
    }

    /**
     * Counts rows held in mCells, which can differ from the adapter count returned by
     * getLineCount.
     */
    public int getCount() {
        if (mCells != null) {
            return mCells.size();
        }
        return 0;
    }

    /**
     * 数据变更（子类可以重写）
     *
     * @param data
     * @param cmd
     */
    public void notifyDataChanged(Object data, int cmd, String key) {
        // 子类可以实现
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int i, long id) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCells != null) {
            mCells.clear();
        }
    }

    /**
     * Resets every sortable header cell except the given one; null resets them all. Needs
     * mSortTitles, created in initTitleData.
     */
    private void setSelectTitleSort(TitleCell selectTitleCell) {
        for (TitleCell sortTitle : mSortTitles) {
            if (sortTitle != selectTitleCell) {
                sortTitle.setSortCount(0);
            }
        }
    }

    /**
     * Posted so it runs after pending layout; keeps the current horizontal offset.
     */
    public void scrollTop() {
        if (mSyncScrollView != null) {
            getHandler().post(() -> mSyncScrollView.scrollTo(mSyncScrollView.getScrollX(), 0));
        }
    }

    public void scrollTo(final int y) {
        if (mSyncScrollView != null) {
            getHandler().post(() -> mSyncScrollView.scrollTo(mSyncScrollView.getScrollX(), y));
        }
    }

    /**
     * 设置是否可以加载更多<br>
     * true表示可以加载更多，false表示不需要加载更多，默认都可以加载更多<br>
     *
     * @param enable
     */
    public void setLoadMoreEnable(boolean enable) {
        isMoreEnable = enable;
        if (mRightFooterView != null) {
            mRightFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 是否可以加载更多
     *
     * @return
     */
    protected boolean loadMoreEnable() {
        return isMoreEnable;
    }

    public void setOnRequestListener(OnRequestListener onRequestListener) {
        mOnRequestListener = onRequestListener;
    }

    public interface OnRequestListener {
        void onRefresh(RefreshAndLoadView view);

        void onLoadMore();
    }

    /**
     * 获取右侧列表的标题（去掉第一列标题）
     *
     * @return 右侧列表的标题
     */
    public List<String> getRightTitleList() {
        if (mTitles != null) {
            List<String> datas = new ArrayList<>(mTitles.size());
            datas.addAll(mTitles);
            if (mTitles.size() > 0) {
                datas.remove(0);
            }
            return datas;
        }
        return new ArrayList<>(0);
    }

    /**
     * 移除下拉刷新
     */
    public void removeRefreshView() {
        // 可能存在异步加载的情况
        if (isInitDone) {
            mRefreshView.removeAllViews();
            mRootLayout.removeView(mRefreshView);
            mRootLayout.addView(mSyncScrollView, 0);
        } else {
            getHandler().postDelayed(this::removeRefreshView, 500);
        }
    }

    /**
     * 获取行数，对外开放的方法，<br/>
     * 例如子类对当前滚动到哪行的判断有依赖<br/>
     *
     * @return
     */
    public final int getLineCount() {
        return mRightAdapter == null ? 0 : mRightAdapter.getCount();
    }

    /**
     * 是否正在加载更多
     *
     * @return
     */
    public final boolean isMore() {
        return isMore;
    }

    /**
     * 空状态
     */
    public void setEmptyState() {
        if (isInitDone) {
            mLoadingHelper.setEmptyState();
        }
    }

    /**
     * 错误状态
     */
    public void setErrorState() {
        if (isInitDone) {
            mLoadingHelper.setErrorState();
        }
    }

    /**
     * 加载中状态
     */
    public void setLoadingState() {
        if (isInitDone) {
            mLoadingHelper.setLoadingState();
        }
    }

    /**
     * 成功状态
     */
    public void setSuccessState() {
        if (isInitDone) {
            mLoadingHelper.setSuccessState();
        }
    }

    /**
     * 处理第一列标题视图
     *
     * @param mFirstTitleView
     */
    protected void handleFirstTitleTextView(TextView mFirstTitleView) {

    }

    /**
     * 第一列是否需要排序，默认需要排序
     *
     * @return
     */
    protected boolean needFirstTitleSort() {
        return true;
    }

    /**
     * 可见行数
     */
    public final int getVisibleCount() {
        return visibleCount;
    }

    public final int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    /**
     * 左右滑动开始，转发给父Fragment或Activity
     */
    @Override
    public void startLeftRightScroll(int r2lOffsetDistance) {
        LogUtils.DEBUG.i(TAG, "左右滑动开始了：" + r2lOffsetDistance);
        Fragment parent = getParentFragment();
        if (parent instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) parent).startLeftRightScroll(r2lOffsetDistance);
        } else if (mActivity instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) mActivity).startLeftRightScroll(r2lOffsetDistance);
        }
    }

    /**
     * 左右滑动结束，转发给父Fragment或Activity
     */
    @Override
    public void stopLeftRightScroll(int r2lOffsetDistance) {
        LogUtils.DEBUG.i(TAG, "左右滑动结束了：" + r2lOffsetDistance);
        Fragment parent = getParentFragment();
        if (parent instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) parent).stopLeftRightScroll(r2lOffsetDistance);
        } else if (mActivity instanceof StockQuoteLeftRightScrollHelper.Callback) {
            ((StockQuoteLeftRightScrollHelper.Callback) mActivity).stopLeftRightScroll(r2lOffsetDistance);
        }
    }

    /**
     * 局部刷新可见的数据
     */
    public void notifyPartialDataChanged() {
        try {
            mRightAdapter.notifyPartialDataChanged(firstVisiblePosition, firstVisiblePosition + visibleCount);
            mLeftAdapter.notifyPartialDataChanged(firstVisiblePosition, firstVisiblePosition + visibleCount);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "局部刷新异常", e);
        }
    }

    /**
     * 局部刷新表格数据
     *
     * @param start
     * @param end
     */
    public void notifyPartialDataChanged(int start, int end) {
        try {
            mRightAdapter.notifyPartialDataChanged(start, end);
            mLeftAdapter.notifyPartialDataChanged(start, end);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "局部刷新异常", e);
        }
    }

    public void notifyRightAdapterPartialDataChanged() {
        try {
            mRightAdapter.notifyPartialDataChanged(firstVisiblePosition, firstVisiblePosition + visibleCount);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "右侧报价表局部刷新异常", e);
        }
    }

    public void notifyLeftAdapterPartialDataChanged() {
        try {
            mLeftAdapter.notifyPartialDataChanged(firstVisiblePosition, firstVisiblePosition + visibleCount);
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "左侧报价表局部刷新异常", e);
        }
    }

    /**
     * 第一列标题是否只有升序、降序（没有默认排序）
     *
     * @return 默认true
     */
    protected boolean firstTitleOnlyUpDownSort() {
        return true;
    }

    /**
     * 标题对应的索引
     *
     * @param title
     * @param index
     * @return 默认-1
     */
    protected int getTitleIndex(String title, int index) {
        return -1;
    }

    /**
     * 标题的排序方式，返回-1表示该标题不需要排序
     * {@link #createOtherTitleView(String, int, int)}
     *
     * @param title
     * @param index
     * @return
     */
    protected int needTitleSort(final String title, int index) {
        return -1;
    }

    /**
     * 在底部插入视图
     *
     * @param view
     */
    protected void insertViewInBottomRow(View view) {
        if (view != null && mBottomRootLayout != null) {
            mBottomRootLayout.addView(view);
        }
    }

    /**
     * 在顶部布局的第一行插入视图
     *
     * @param view
     */
    protected void insertViewInFirstRow(View view) {
        if (view != null && mTopRootLayout != null) {
            mTopRootLayout.addView(view, 0);
        }
    }

    /**
     * 获取高度计算接口
     *
     * @return
     */
    public final ICalculateViewHeight getCalculateViewHeight() {
        return mCalculateViewHeight;
    }

    /**
     * @param value
     */
    public void setCalculateViewHeight(ICalculateViewHeight value) {
        mCalculateViewHeight = value;
    }

    /**
     * 列表的分割线高度
     *
     * @return
     */
    public final int getListViewDivideHeight() {
        return mLeftContainerListView.getDividerHeight();
    }


    public final LinearLayout getTopRootLayout() {
        return mTopRootLayout;
    }

    /**
     * 头部布局(行情表头)
     *
     * @return
     */
    public final LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    /**
     * 标题和内容横向滚动到指定列
     *
     * @param scrollToTitleId 列序号
     */
    public void titleScrollTo(int scrollToTitleId) {
        if (isInitDone()) {
            if (mTitleHorizontalScrollView != null && scrollToTitleId >= 0) {
                if (this.scrollToTitleId == -1) {
                    this.scrollToTitleId = scrollToTitleId;
                }
                mTitleHorizontalScrollView.scrollTo(scrollToTitleId * getItemWidth(), mTitleHorizontalScrollView.getScrollY());
            }
            if (mContentHorizontalScrollView != null && scrollToTitleId >= 0) {
                if (this.scrollToTitleId == -1) {
                    this.scrollToTitleId = scrollToTitleId;
                }
                mContentHorizontalScrollView.scrollTo(scrollToTitleId * getItemWidth(), mContentHorizontalScrollView.getScrollY());
            }
        } else {
            post(() -> titleScrollTo(scrollToTitleId), 500);
        }
    }

    /**
     * Moves only the content view; the linkage set in initLayout carries the header along.
     */
    public void contentScrollXBy(int deltaX) {
        if (mContentHorizontalScrollView != null) {
            mContentHorizontalScrollView.scrollTo(mContentHorizontalScrollView.getScrollX() + deltaX, mContentHorizontalScrollView.getScrollY());
        }
    }

    /**
     * 显示的文本（-1表示不修改）
     *
     * @param loadingTextId
     * @param emptyTextId
     * @param errorTextId
     */
    public void setLoadingText(int loadingTextId, int emptyTextId, int errorTextId) {
        if (isInitDone) {
            if (loadingTextId != -1) {
                mLoadingHelper.setLoadingViewText(loadingTextId);
            }
            if (emptyTextId != -1) {
                mLoadingHelper.setEmptyViewText(emptyTextId);
            }
            if (errorTextId != -1) {
                mLoadingHelper.setErrorViewText(errorTextId);
            }
        }
    }

    /**
     * Called last in initData, after titles, header cells and adapters are in place.
     */
    protected abstract void initChildData();

    protected void onRetry() {
        // 处理重试逻辑
    }

    public final ListView getRightListView() {
        return mRightContainerListView;
    }

    public final ListView getLeftListView() {
        return mLeftContainerListView;
    }
}
