/*
 * Shows the user's stocks sorted into groups, and keeps the visible rows' quotes live. A presenter
 * loads the groups, which are drawn twice: as tappable title views in a horizontal strip and as
 * tabs. Picking either one stores its index in checkedPosition and asks the presenter for that
 * group's symbols. The result callbacks switch a ViewSwitcher between an empty child fragment and
 * a list child fragment. When scrolling stops, the visible rows get a one-shot quote request and a
 * fresh push subscription. Local broadcasts about group or stock edits, market-phase broadcasts
 * and a login event rebuild the groups or reload the list.
 */
package com.cyvivio.app.main.optional.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.CleanContract;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanUnlimitedAdapter;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.LoadingHelper;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.main.market.widget.ShadowHeaderLayoutHandler;
import com.cyvivio.app.main.optional.activity.OptionalEditActivity;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.main.optional.presenter.IViewContract;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.OptionalContract;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.optional.widget.AllGroupPopupWindow;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SwipeRefreshAdapter;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.AppManager;
import com.velvono.common.BasePresenter;
import com.velvono.common.IRefresh;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 自选
 */
public class OptionalFragment extends BaseFragment implements View.OnClickListener, OptionalContract.View, IRefresh, OnItemSelectedListener<BaseStock>, OptionalListFragment.IRefreshOptional, IViewContract, BroadcastRegister.Callback, OptionalContract.IGetGroupIdCallback {

    /**
     * Child indexes for mViewSwitcher.setDisplayedChild. 0 is shown at startup and for an empty
     * result, and 1 is shown once a non-empty list arrives.
     */
    private static final int EMPTY_STOCK = 0;
    private static final int ALL_STOCK = 1;
    private static final String TAG = "OptionalFragment";

    /**
     * Wraps the same ViewSwitcher as the list. It is put into the loading state in initData and
     * into the success state by the posted blocks of showEmptyOptional and showOptionalList.
     */
    private LoadingHelper mLoadingHelper;
    /**
     * Registered in initLayout for its own actions and unregistered in onDestroyView. It drives
     * getCleanable's phase hooks.
     */
    private CleanDataBroadcastReceiver mCleanRegister;

    private LinearLayout mShadowHeaderLayout;
    private SwipeRefreshAdapter mSwipeRefreshAdapter;
    private ViewSwitcher mViewSwitcher;
    private TextView mAddOptionalView;
    /**
     * List child fragment. It receives full data lists, quote updates and scroll-stop offsets, and
     * its right adapter is the source of the rows that get subscribed.
     */
    private OptionalListFragment mFragment;
    private ShadowHeaderLayoutHandler mShadowHeaderHandler;
    /**
     * Created in initLayout and fed every lifecycle callback below. Only one parameter built by
     * this class is registered at a time, because each scroll stop swaps the previous one out.
     */
    private PushHelper mPushHelper;
    private NewNestedScrollView mScrollView;
    private EmptyOptionalFragment mEmptyFragment;

    /**
     * Holds one UnderlineTextView per group, and each view's tag is that group's id. A child count
     * of 0 is read as "groups not built yet" by requestOptional and onFragmentShown.
     */
    private LinearLayout mGroupTitleLayout;
    private BroadcastRegister mOptionalGroupRegister;
    /**
     * Null until setPresenter runs from initData, so requestOptional and the tab and title
     * handlers skip their requests before then.
     */
    private NewOptionalPresenter mNewPresenter;

    @Override
    protected int getLayoutResource() {
        // The layout comes from AppManager at runtime, so every id looked up in initLayout must
        // exist in whichever layout it returns.
        return AppManager.INSTANCE.getOptionalLayoutId();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration in onAttach is paired with unregistration in onDetach, so onMessageEvent is
        // only delivered while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initLayout(View view) {
        mAddOptionalView = view.findViewById(R.id.optional_addition_id);
        mViewSwitcher = view.findViewById(R.id.view_switcher_id);
        mShadowHeaderLayout = view.findViewById(R.id.shadow_header_layout_id);
        TextView loadingView = view.findViewById(R.id.tv_loading_id);
        mLoadingHelper = new LoadingHelper(mViewSwitcher, loadingView);
        mLoadingHelper.setErrorViewText(R.string.loading_error_click_try_again);
        mLoadingHelper.setLoadingViewText(R.string.loading_msg);
        mGroupTitleLayout = view.findViewById(R.id.optional_group_root_layout_id);
        mGroupTitleLayoutHS = view.findViewById(R.id.optional_group_hor_root_layout_id);
        mOptionalTab = view.findViewById(R.id.tab_optional_group_id);
        view.findViewById(R.id.optional_editor_id).setOnClickListener(this);
        view.findViewById(R.id.optional_group_more_id).setOnClickListener(this);

        // This refresh layout's id is taken from a different generated R class than the other
        // views. A pull calls onRefresh, and every result path later calls finishRefreshing to
        // stop the spinner.
        SwipeRefreshLayout refreshLayout =  view.findViewById(dz.astock.huiyang.R.id.swipe_refresh_layout_id);
        mSwipeRefreshAdapter = new SwipeRefreshAdapter(refreshLayout, getHandler(), this::onRefresh);

        mScrollView = view.findViewById(R.id.optional_nested_scroll_id);
        // While the content moves, pushes are intercepted. On stop, interception is released, the
        // newly visible rows are re-subscribed, and the offset is kept in scrollTop so
        // showOptionalList can re-subscribe the same window after new data.
        mScrollView.setOnScrollBottomListener(new NewNestedScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                setNeedInterceptPush(true);
            }

            @Override
            public void onScrollStopped(View v, int scrollY) {
                try {
                    setNeedInterceptPush(false);
                    OptionalFragment.this.onScrollStopped(scrollY);
                    scrollTop = scrollY;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LogUtils.DEBUG.i(TAG, "自选滚动结束");
                }
            }

            @Override
            public void onScrollBottom(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });

        // Starts on the empty child with the add button hidden. showOptionalList later shows it.
        mViewSwitcher.setDisplayedChild(EMPTY_STOCK);
        mAddOptionalView.setVisibility(View.INVISIBLE);
        mAddOptionalView.setOnClickListener(this);
        mAddOptionalView.setFocusable(false);

        // 添加自选或自选列表
        EmptyOptionalFragment emptyOptionalFragment = new EmptyOptionalFragment();
        OptionalListFragment listFragment = new OptionalListFragment();

        // Both children are added once, into separate containers, and they live for the whole
        // view. commitAllowingStateLoss lets the commit go through even if state has already been
        // saved.
        getChildFragmentManager().beginTransaction()
                .add(R.id.optional_empty_stock_layout_id, emptyOptionalFragment)
                .add(R.id.optional_stock_layout_id, listFragment)
                .commitAllowingStateLoss();

        // 保存
        mFragment = listFragment;
        mEmptyFragment = emptyOptionalFragment;

        // 初始化推送助手
        mPushHelper = new PushHelper("optionals", 1);
        mPushHelper.onCreate();

        mCleanRegister = new CleanDataBroadcastReceiver(getCleanable());

        AppUtil.registerLocalBroadcast(mActivity, mCleanRegister, mCleanRegister.getActions());

        // Group and stock change broadcasts arrive in onReceive. This registration is released in
        // onDestroyView.
        mOptionalGroupRegister = BroadcastRegister.registerLocal(getContext(), this, Constant.BROADCAST_GROUP_OPTIONAL_AND_STOCKS);

        if (AppManager.INSTANCE.isOptionalTitleVisible()) {
            View titleView = view.findViewById(R.id.cl_op_title);
            titleView.setVisibility(View.VISIBLE);
            View search = view.findViewById(R.id.iv_op_search);
            // The search screen gets the group id read from the title view at checkedPosition, or
            // 0 if that lookup fails.
            search.setOnClickListener(v -> SearchActivity.startFromOptional(mActivity, getGroupId()));
        }
    }

    @Override
    protected void initData() {
        // setPresenter ignores its argument and builds NewOptionalPresenter itself. Loading is
        // shown until a result callback posts the success state.
        setPresenter(null);
        mLoadingHelper.setLoadingState();
    }

    /**
     * Horizontal container of mGroupTitleLayout. Its visibility decides, in the "more" popup
     * callback, whether the tabs (GONE) or the title views are the active selector.
     */
    private HorizontalScrollView mGroupTitleLayoutHS;
    private TabLayout mOptionalTab;
    /**
     * Index of the selected group, shared by the title views, the tabs and the helper's
     * getGroupId(checkedPosition). It is reset to 0 on login and on every group broadcast.
     */
    private int checkedPosition = 0;

    /**
     * 创建自选group标题
     */
    private void createOptionalGroupTitle(List<NewOptionalGroup> groups) {
        // Rebuilds the title views and the tabs from the same list, so index i means the same
        // group in both.
        mGroupTitleLayout.removeAllViews();
        if (!groups.isEmpty()) {
            int i = 0;
            for (NewOptionalGroup group : groups) {
                createOptionalGroupTitle(group, i);
                i++;
            }
        }

        mOptionalTab.removeAllTabs();
        // The listener is detached while tabs are added. TabLayout selects the first tab added to
        // an empty layout, and with the listener attached that would fire onTabSelected and send a
        // request.
        mOptionalTab.removeOnTabSelectedListener(tabListener);
        TabLayout.Tab tab;
        for (NewOptionalGroup group : groups) {
            tab = mOptionalTab.newTab();
            tab.setTag(group.getId());
            mOptionalTab.addTab(tab.setText(group.getName()));
        }
        mOptionalTab.addOnTabSelectedListener(tabListener);
        // checkedPosition may not index an existing tab when groups is empty or shorter than the
        // stored position. No custom view is set in that case.
        tab = mOptionalTab.getTabAt(checkedPosition);
        if (tab != null) {
            setCustomTab(tab);
        }
    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Object tag = tab.getTag();
            // The helper's default group is the fallback when the tag is not an Integer. A
            // resulting id of 0 sends no request, but checkedPosition still moves.
            int groupid = NewOptionalPresenter.Companion.getHelper().findDefaultGroupId();
            if (tag instanceof Integer) {
                groupid = (int) tag;
            }
            checkedPosition = tab.getPosition();
            if (mNewPresenter != null) {
                if (groupid != 0) {
                    mNewPresenter.requestSymbolListByGroupId(getContext(), groupid, true, OptionalFragment.this);
                }
            }

            // Only the selected tab carries a custom view, because onTabUnselected clears it.
            setCustomTab(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.setCustomView(null);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private void setCustomTab(TabLayout.Tab tab) {
        // Inflates a fresh layout on each call and installs only its inner TextView, at 14sp, with
        // the tab's current text.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_underline, null);
        TextView tvTab = root.findViewById(R.id.tv_custom_tab);
        tvTab.setTextSize(14);
        tvTab.setText(tab.getText());
        tab.setCustomView(tvTab);
    }

    /**
     * The underline and selected state are set only when index equals checkedPosition. The click
     * listener captures index at creation, which is why doUpdateTitleClickListener rebinds after
     * views are moved or removed.
     */
    private void createOptionalGroupTitle(NewOptionalGroup group, int index) {
        UnderlineTextView textView;
        textView = createTextView(group.getName());
        textView.setTag(group.getId());
        textView.setUnderlineVisible(index == checkedPosition);
        textView.setSelected(index == checkedPosition);

        textView.setOnClickListener(v1 -> {
            onGroupTitleClicked(textView, index);
        });
        mGroupTitleLayout.addView(textView);
    }

    /**
     * Works in two modes. Given a view, that view's actual child position becomes the selection,
     * whatever index says. Given null, the child at index is selected; for example (null, 3) with
     * five children selects child 3. If index matches no child, the default group id is requested
     * and checkedPosition still becomes index. The group id is parsed from the tag's string form,
     * and 0 sends no request.
     */
    private void onGroupTitleClicked(UnderlineTextView selectTextView, int index) {
        UnderlineTextView textView;
        int selectIndex = index;
        // Clears the underline and selection on every title first, so exactly the chosen one, if
        // any, ends up marked.
        for (int i = 0, len = mGroupTitleLayout.getChildCount(); i < len; i++) {
            textView = (UnderlineTextView) mGroupTitleLayout.getChildAt(i);
            textView.setUnderlineVisible(false);
            textView.setSelected(false);
            if (selectTextView != null) {
                if (selectTextView == textView) {
                    selectIndex = i;

                }
            }
            if (selectTextView == null) {
                if (index == i) {
                    selectTextView = textView;
                }
            }
        }
        int groupId;

        if (selectTextView != null) {
            selectTextView.setUnderlineVisible(true);
            selectTextView.setSelected(true);
            String s = selectTextView.getTag() + "";
            groupId = NumberUtils.toInt(s);
        } else {
            groupId = NewOptionalPresenter.Companion.getHelper().findDefaultGroupId();
        }
        checkedPosition = selectIndex;
        if (mNewPresenter != null) {
            if (groupId != 0) {
                mNewPresenter.requestSymbolListByGroupId(getContext(), groupId, true, this);
            }
        }

        LogUtils.DEBUG.d(TAG, "当前被点击分组：" + (selectTextView != null ? selectTextView.getText() : "null") + ", groupId=" + groupId);
    }

    private CleanContract.Cleanable getCleanable() {
        // Each market-phase hook reloads only while the fragment is shown and not paused, so
        // background phase changes cost no requests.
        return new CleanUnlimitedAdapter(2, 8, 8, 8) {
            @Override
            protected void inCleanTimeImpl(Context context, MarketInfo marketInfo, String currServerTime) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }

            }

            @Override
            protected void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String currServerTime) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }

            @Override
            protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String currServerTime) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }

            @Override
            protected void inTradeTimeImpl(Context context, MarketInfo marketInfo, String currentServerTime) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }
        };
    }


    private void refresh() {
        requestOptional();
        LogUtils.ERROR.i(TAG, "自选执行刷新操作");
    }

    @Override
    public void refreshOptionalFromList() {
        // Called back by the list child fragment.
        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The group id is resolved through the helper from checkedPosition before branching, so
        // the editor, the search screen and the popup all receive the same id.
        int groupId = NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition);
        if (id == R.id.optional_editor_id) {
            OptionalEditActivity.Companion.start(mActivity, groupId);
        } else if (id == R.id.optional_addition_id) {

            SearchActivity.startFromOptional(mActivity, groupId);
        } else if (id == R.id.optional_group_more_id) {
            AllGroupPopupWindow popupWindow = new AllGroupPopupWindow();
            popupWindow.show(getContext(), mGroupTitleLayout, groupId, NewOptionalPresenter.Companion.getHelper().getAllGroup(), v1 -> {
                // The clicked popup item's tag is parsed and used as a position. It is a tab index
                // when the title strip is gone; otherwise it selects a title by index and scrolls
                // to it.
                int groupId1 = NumberUtils.toInt(v1.getTag().toString());
                if (mGroupTitleLayoutHS.getVisibility() == View.GONE) {
                    if (mOptionalTab.getTabAt(groupId1) != null) {
                        mOptionalTab.getTabAt(groupId1).select();
                    }
                } else {
                    onGroupTitleClicked(null, groupId1);
                    scrollTo(groupId1);
                }
            });
        }
    }

    /**
     * Scrolls the strip so a target title sits inside a window 70dp narrower than the screen. The
     * next child is used unless the target is last, which keeps the target off the edge. Example:
     * 1080px screen at 3x density gives 1080-210=870; a child at left 1200 with width 150 gives
     * 1200-(870-150)=480. Negative results clamp to 0.
     */
    private void scrollTo(int index) {
        Context context = getContext();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int widthGroup = w - UIUtils.dp2px(context, 70);
        if (index != (mGroupTitleLayout.getChildCount() - 1))
            index++;
        View view = mGroupTitleLayout.getChildAt(index);
        int left = view.getLeft();
        int widthTheItem = view.getMeasuredWidth();
        int scrollX = left - (widthGroup - widthTheItem);
        if (scrollX <= 0)
            scrollX = 0;
        mGroupTitleLayoutHS.scrollTo(scrollX, 0);
    }

    @Override
    public void showEmptyOptional() {
        // Posted through the fragment's handler, so any thread may call this. Blocks still queued
        // when the fragment is hidden are dropped by onFragmentHidden.
        getHandler().post(() -> {
            mLoadingHelper.setSuccessState();
            mViewSwitcher.setDisplayedChild(EMPTY_STOCK);
            mAddOptionalView.setVisibility(View.INVISIBLE);

            if (mFragment != null){
                mFragment.onUpdateEmptyList("empty optional.");
            }

            if (mEmptyFragment != null){
                mEmptyFragment.hasEmptyOptional();
            }

            mSwipeRefreshAdapter.finishRefreshing();
        });
    }


    @Override
    public void showOptionalList(List<OptionalBean> list, boolean isgroup) {
        // Copies the list before posting, so the posted block works on a snapshot that the
        // caller's later changes to its list cannot touch.
        List<OptionalBean> symbolList = new ArrayList<>(list.size());
        symbolList.addAll(list);
        getHandler().post(() -> {
            // Clears the error mark, which stops onFragmentShown from retrying.
            isRequestErrorMark = false;
            mLoadingHelper.setSuccessState();
            mViewSwitcher.setDisplayedChild(ALL_STOCK);
            mAddOptionalView.setVisibility(View.VISIBLE);
            if (mFragment != null){
                mFragment.onUpdateDataList(symbolList, 0, "" + isgroup);
            }

            if (mEmptyFragment != null){
                mEmptyFragment.hasOptionalInList();
            }
            // Re-subscribes the rows at the last stored scroll offset, since the list content has
            // just changed.
            onScrollStopped(scrollTop);
            mSwipeRefreshAdapter.finishRefreshing();
        });
    }

    /**
     * 收藏删除股票后刷新自选
     */
    public final void refreshOptionalsOnly() {
        // Used after the editor returns OK and after every group broadcast.
        requestOptional();
    }

    @Override
    public void requestOptionals() {
        requestOptional();
    }

    /**
     * With no title views, the groups are queried again, and the query callback then requests
     * symbols. Otherwise symbols are requested for checkedPosition directly. Nothing happens
     * before the presenter exists.
     */
    private void requestOptional() {
        if (mNewPresenter != null) {
            if (mGroupTitleLayout.getChildCount() == 0) {
                mNewPresenter.queryGroup();
            } else {
                mNewPresenter.requestSymbolList(getContext(), checkedPosition, this);
            }
        }
    }

    @Override
    public final void setPresenter(BasePresenter presenter) {
        // A missing session code becomes an empty string. Groups already cached in the helper skip
        // the query; otherwise the presenter's onQueryGroup callback continues the flow.
        String sessionCode = AccountUtil.getSessionCode(getContext());
        LogUtils.DEBUG.d(TAG,"sessionCode==>>"+sessionCode);
        mNewPresenter = new NewOptionalPresenter(TextUtils.isEmpty(sessionCode) ? "" : sessionCode, new SimpleNewOptionalContract() {
            @Override
            public void onQueryGroup(List<NewOptionalGroup> data, int what, String msg) {
                // 获取分组信息成功，创建分组标题
                doCreateOptionalGroupTitle(data);
            }
        });
        List<NewOptionalGroup> allGroup = NewOptionalPresenter.Companion.getHelper().getAllGroup();
        if (allGroup.isEmpty()) {
            mNewPresenter.queryGroup();
        } else {
            LogUtils.DEBUG.d(TAG,"使用缓存的分组数据");
            ThreadUtils.doSync(() -> doCreateOptionalGroupTitle(allGroup));
        }

    }

    /**
     * Symbols are requested before the titles exist. The titles are built on a new main-looper
     * Handler rather than getHandler(), so onFragmentHidden's removeCallbacksAndMessages does not
     * cancel them.
     */
    private void doCreateOptionalGroupTitle(List<NewOptionalGroup> data) {
        mNewPresenter.requestSymbolList(getContext(), checkedPosition, OptionalFragment.this);
        new Handler(Looper.getMainLooper()).post(() -> {
            LogUtils.DEBUG.d(TAG,"分组结果回包之后创建分组标题>>");
            createOptionalGroupTitle(data);
        });
    }

    /**
     * 上次请求是否出错
     */
    private boolean isRequestErrorMark = false;

    @Override
    public void showErrorOptional() {
        isRequestErrorMark = true;
        post(() -> {
            mSwipeRefreshAdapter.finishRefreshing();
        });

    }

    /**
     * The group-scoped callbacks drop responses for any group other than the one at
     * checkedPosition. A late reply for group 7 after switching to group 9 is therefore ignored.
     */
    @Override
    public void showEmptyOptional(int group) {
        if (NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition) == group) {
            showEmptyOptional();
        }
    }

    @Override
    public void showOptionalList(int groupId, List<OptionalBean> optionalBeans) {
        if (NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition) == groupId) {
            List<OptionalBean> symbolList = new ArrayList<>(optionalBeans.size());
            symbolList.addAll(optionalBeans);
            showOptionalList(symbolList, true);
        }
    }

    @Override
    public void showErrorOptional(int groupId) {
        if (NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition) == groupId) {
            showErrorOptional();
        }
    }

    @Override
    public void onRefresh(View v) {
        requestOptional();
    }

    @Override
    protected void onFragmentShown(boolean isShown) {
        // On each show: the push helper and the list child are told, the scroll view is posted
        // back to the top, groups are queried again if none are known, and a request that failed
        // earlier is retried.
        super.onFragmentShown(isShown);

        LogUtils.DEBUG.d(TAG, "onFragmentShown()>>" + getClass().getSimpleName());
        if (mPushHelper != null){
            mPushHelper.onFragmentShown();
        }
        if (isShown){
            if (mFragment != null){
                mFragment.onFragmentShown();
            }
        }
        if (mScrollView != null) {
            post(() -> mScrollView.scrollTo(0, 0));
        }
        if (null != mGroupTitleLayout && mGroupTitleLayout.getChildCount() == 0 && mNewPresenter.getAllGroup().isEmpty()) {
            mNewPresenter.queryGroup();
            StatisticsPresenter.statisticsMessage(getContext(),"当前自选调用onFragmentShown()，但没有自选分组信息，重新请求!");
        }
        if (isRequestErrorMark) {
            requestOptional();
        }
        // This local broadcast goes out on every show, whatever the earlier steps did.
        AppUtil.sendLocalBroadcast(getContext(), "Allow ScrollView Intercept");
    }

    @Override
    protected void onFragmentHidden(boolean isHidden) {
        super.onFragmentHidden(isHidden);
        LogUtils.DEBUG.d(TAG, "onFragmentHidden() >>" + getClass().getSimpleName());
        if (mPushHelper != null){
            mPushHelper.onFragmentHidden();
        }
        if (isHidden){
            if (mFragment != null){
                mFragment.onFragmentHidden();
            }
        }

        // Drops every pending block on the fragment's handler, including queued result updates, so
        // a hidden fragment does not apply them.
        getHandler().removeCallbacksAndMessages(null);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // 2: 登录成功
        if (event.getType() == 2) {
            // After this event, push is unregistered, the selection returns to the first group,
            // the presenter gets the new session code, and the group query rebuilds the titles
            // through onQueryGroup.
            mPushHelper.unregister();
            this.checkedPosition = 0;
            mNewPresenter.setSessionCode(AccountUtil.getSessionCode(getContext()));
            mNewPresenter.queryGroup();
            LogUtils.DEBUG.d(TAG, "登录成功，更新分组！");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lifecycle callbacks that follow only forward to the push helper, each with a null
        // guard, because it is created in initLayout.
        if (mPushHelper != null){
            mPushHelper.onResume();
        }
        LogUtils.DEBUG.d(TAG,"onResume() "+isFragmentShown);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPushHelper != null){
            mPushHelper.onPause();
        }
        LogUtils.DEBUG.d(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null){
            mPushHelper.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases both receivers registered in initLayout, so a recreated view registers them
        // anew without duplicates.
        if (mOptionalGroupRegister != null) {
            mOptionalGroupRegister.unregisterLocal();
        }
        if (mActivity != null && mCleanRegister != null) {
            AppUtil.unregisterLocalBroadcast(mActivity, mCleanRegister);
        }
        if (mPushHelper != null) mPushHelper.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPushHelper != null){
            mPushHelper.onStart();
        }
        LogUtils.DEBUG.i(TAG,"onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPushHelper != null){
            mPushHelper.onStop();
        }
    }


    /**
     * The last registered push parameter, kept so that the next scroll stop can unregister it
     * before registering a new one.
     */
    private WebSocketContract.PushParameter mOptionalPushParams;

    /**
     * The vertical offset from the last scroll stop, replayed by showOptionalList.
     */
    private int scrollTop = 0;

    private WebSocketContract.PushParameter getOptionalPushParameter(List<? extends SymbolMark> symbolList) {
        // Stores the new parameter as a side effect. Each quote push it receives goes through
        // updatePushList.
        return mOptionalPushParams = new WebSocketContract.PushParameter(symbolList, 1, new WebSocketContract.SimplePushAdapter() {
            @Override
            public void onQuoteListPush(List<Symbol> data, int what) {
                updatePushList(data);
            }
        });
    }

    private void updatePushList(List<Symbol> data) {
        // Interception is checked here and again just before delivery, because scrolling can
        // switch it on in between. Hidden fragments drop pushes too.
        if (isNeedInterceptPush()) {
            return;
        }
        if (isFragmentShown) {
            if (mFragment != null) {
                if (isNeedInterceptPush()) {
                    return;
                }
                mFragment.updatePushList(data);
            }
        }
    }

    private void requestOptionalSymbolAndUpdate(List<OptionalBean> optionalBeanList) {
        if (mNewPresenter != null) {
            // A one-shot quote request for the given rows. Its result passes through
            // showOptionalQuoteList, with the same filtering that pushes get.
            mNewPresenter.requestOptionalSymbolAndUpdate(optionalBeanList, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> data, int what, String message) {
                    showOptionalQuoteList(data);
                }
            });
        }

    }

    @Override
    public void showOptionalQuoteList(List<Symbol> data) {
        if (isNeedInterceptPush()) {
            return;
        }
        if (isFragmentShown) {
            if (mFragment != null) {
                if (isNeedInterceptPush()) {
                    return;
                }
                mFragment.updatePushList(data);
            }
        }
    }

    @Override
    public int getGroupId() {
        // Reads the tag of the title view at checkedPosition. Any failure, such as no view there
        // or a non-Integer tag, returns 0.
        int groupId = 0;
        try {
            groupId = (int) mGroupTitleLayout.getChildAt(checkedPosition).getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with this request code reloads the list; every other result is
        // ignored.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            refreshOptionalsOnly();
            LogUtils.DEBUG.d(TAG, "编辑自选完成，刷新自选。");
        }
    }

    private void onScrollStopped(int scrollY) {
        try {
            if (mFragment != null) {
                // The returned array holds an offset passed on to the list child, then the start
                // (inclusive) and end (exclusive) of the visible rows. For example {120, 5, 15}
                // subscribes rows 5..14, ten rows. The subList is copied, and any exception, such
                // as a range past the list, leaves the previous subscription in place.
                int[] calculateValue = mFragment.calculateListQuoteFragmentTop(scrollY, mViewSwitcher.getTop());
                List<OptionalBean> optionalBeans = mFragment.getRightAdapter().getList();
                List<OptionalBean> pushList = new ArrayList<>(optionalBeans.subList(calculateValue[1], calculateValue[2]));


                mFragment.onScrollStopped(null, calculateValue[0]);
                requestOptionalSymbolAndUpdate(pushList);

                if (mPushHelper != null) {
                    if (mOptionalPushParams != null)
                        mPushHelper.unregisterParameter(mOptionalPushParams);

                    mPushHelper.registerParameter(getOptionalPushParameter(pushList));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void setNeedInterceptPush(boolean needInterceptPush) {
            // Keeps the base class and the push helper in agreement on interception.
            super.setNeedInterceptPush(needInterceptPush);
            if (mPushHelper != null){
                mPushHelper.setNeedInterceptPush(needInterceptPush);
            }
    }


    private UnderlineTextView createTextView(String text) {
        Context context = getContext();
        UnderlineTextView textView = new UnderlineTextView(context);
        // Wraps horizontally and fills vertically, with 10dp side padding. Text colors come from a
        // selector, so setSelected switches the title's color.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        textView.setLayoutParams(params);
        textView.setStretchMode(0);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setSelected(false);
        textView.setPadding(UIUtils.dp2px(context, 10), 0, UIUtils.dp2px(context, 10), 0);

        textView.setUnderlineColor(UIUtils.getColorByAttr(getContext(), R.attr.underline_default_checked));
        textView.setTextColor(UIUtils.getColorStateList(getContext(), R.color.selector_text_optional_title));
        textView.setShader(UIUtils.getColorByAttr(getContext(), R.attr.underline_default_start), UIUtils.getColorByAttr(getContext(), R.attr.underline_default_end));

        return textView;
    }

    /**
     * A linear scan comparing tags to id, returning null when none match. Every tag is assumed to
     * be an Integer.
     */
    private UnderlineTextView findTitleTextById(int id) {
        UnderlineTextView view;
        for (int i = 0, len = mGroupTitleLayout.getChildCount(); i < len; i++) {
            view = (UnderlineTextView) mGroupTitleLayout.getChildAt(i);
            int tag = (int) view.getTag();
            if (tag == id)
                return view;
        }
        return null;
    }

    /**
     * The view is removed first, so now indexes the shortened list. For example, A B C D moved 0→2
     * becomes B C A D.
     */
    private void moveTitleText(int old, int now) {
        UnderlineTextView view = (UnderlineTextView) mGroupTitleLayout.getChildAt(old);
        mGroupTitleLayout.removeView(view);
        mGroupTitleLayout.addView(view, now);
    }

    /**
     * Rebinds each title's listener to its current position, since every listener captured its
     * index when it was created.
     */
    private void doUpdateTitleClickListener() {
        for (int i = 0, len = mGroupTitleLayout.getChildCount(); i < len; i++) {
            UnderlineTextView view = (UnderlineTextView) mGroupTitleLayout.getChildAt(i);
            int position = i;
            view.setOnClickListener(v -> onGroupTitleClicked(view, position));
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // "arg" defaults to -1 when absent. Each group action edits the title views locally,
        // resets the selection to 0, rebuilds titles and tabs from the helper and reloads. The
        // rebuild starts with removeAllViews, so it replaces whatever the local edit produced.
        int arg = intent.getIntExtra("arg", -1);


        if (TextUtils.equals(action, "action.ADD_OPTIONAL_GROUP")) {
            NewOptionalGroup group = NewOptionalPresenter.Companion.getHelper().getGroupById(arg);
            if (group != null) {
                createOptionalGroupTitle(group, mGroupTitleLayout.getChildCount());
            }

            this.checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.DELETE_OPTIONAL_GROUP")) {
            UnderlineTextView view = findTitleTextById(arg);
            if (view != null) {
                // Deleting the underlined title first selects and requests the first group, then
                // removes the view.
                if (view.isUnderlineVisible() && mGroupTitleLayout.getChildCount() > 0) {
                    UnderlineTextView firstView = (UnderlineTextView) mGroupTitleLayout.getChildAt(0);
                    firstView.setUnderlineVisible(true);
                    onGroupTitleClicked(firstView, 0);
                }
                mGroupTitleLayout.removeView(view);

                doUpdateTitleClickListener();
            }
            this.checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.MOVE_OPTIONAL_GROUP")) {
            int old = intent.getIntExtra("from", -1);
            int now = intent.getIntExtra("to", -1);
            moveTitleText(old, now);
            doUpdateTitleClickListener();
            this.checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.RENAME_OPTIONAL_GROUP")) {
            String name = intent.getStringExtra("object");
            UnderlineTextView view = findTitleTextById(arg);
            if (view != null) {
                view.setText(name);
            }
            this.checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.ADD_OPTIONAL_STOCKS")) {
            updateStocks(arg);

        } else if (TextUtils.equals(action, "action.DELETE_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.TOP_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.MOVE_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.MOVE_GROUP_OPTIONAL_STOCKS")) {
            // A move between groups refreshes both the source group and the target group.
            int arg1 = intent.getIntExtra("arg1", -1);
            updateStocks(arg);
            updateStocks(arg1);
        }
    }

    /**
     * Reloads the selected group only when groupId equals its id or is ≤0 (for example, -1 when
     * "arg" is missing). Exceptions, such as no title at checkedPosition, are swallowed.
     */
    private void updateStocks(int groupId) {
        try {
            UnderlineTextView view = (UnderlineTextView) mGroupTitleLayout.getChildAt(checkedPosition);
            int titleId = (int) view.getTag();
            if (groupId == titleId || groupId <= 0) {
                mNewPresenter.requestSymbolListByGroupId(getContext(), titleId, true, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(View view, BaseStock data, int position) {

    }
}
