/*
 * Shows the user's watchlist stocks split into named groups, with the groups offered both as a row
 * of underlined titles and as tabs, plus a flipper of index quotes and a collapsible index panel.
 * initChildLayout builds the views, the empty and list child fragments, the push helper and two
 * local broadcast receivers; initChildData then creates the presenter, which either queries groups
 * or reuses cached ones and ends in doCreateOptionalGroupTitle. Presenter results return through
 * the show* methods, which post to the fragment handler and switch the ViewSwitcher between its
 * empty and list children. checkedPosition is shared state: it indexes the title row, the tabs and
 * every symbol request, and login events and group broadcasts reset it to 0. When a scroll stops,
 * the visible rows are fetched once and the push subscription is replaced to cover exactly those
 * rows.
 */
package com.cyvivio.app.main.optional.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseIndexLoopFragment;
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
import com.cyvivio.app.main.market.util.TransferUtils;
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
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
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
import com.velvono.util.QuoteUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HyOptionalFragment extends BaseIndexLoopFragment implements View.OnClickListener, OptionalContract.View, IRefresh, OnItemSelectedListener<BaseStock>, OptionalListFragment.IRefreshOptional, IViewContract, BroadcastRegister.Callback, OptionalContract.IGetGroupIdCallback {
    private static final String TAG = "OptionalFragment";
    private static final float INDEX_TIME_LOOP = 5000;

    private TextView mAddOptionalView;
    private ViewSwitcher mViewSwitcher;
    private NewNestedScrollView mScrollView;
    private OptionalListFragment mFragment;
    private EmptyOptionalFragment mEmptyFragment;
    /**
     * Child indices of mViewSwitcher: 0 holds the empty-watchlist fragment and 1 holds the stock
     * list fragment; LoadingHelper wraps the same switcher.
     */
    private static final int EMPTY_STOCK = 0;
    private static final int ALL_STOCK = 1;

    private SwipeRefreshAdapter mSwipeRefreshAdapter;
    private LoadingHelper mLoadingHelper;

    /**
     * Set by showErrorOptional and cleared by showOptionalList; onFragmentShown reads it to retry
     * a failed request when the fragment is shown again.
     */
    private boolean isRequestErrorMark = false;

    private PushHelper mPushHelper;

    private NewOptionalPresenter mNewPresenter;

    /**
     * Push registration covering the currently visible rows; kept so onScrollStopped can
     * unregister it before registering the replacement.
     */
    private WebSocketContract.PushParameter mOptionalPushParams;

    /**
     * Built from getCleanable() and registered in initChildLayout; unregistered in onDestroyView.
     */
    private CleanDataBroadcastReceiver mCleanRegister;

    /**
     * Each child is an UnderlineTextView whose tag is its group id, and the child index matches
     * the group position that checkedPosition refers to.
     */
    private LinearLayout mGroupTitleLayout;
    private HorizontalScrollView mGroupTitleLayoutHS;

    /**
     * Holds the same groups as tabs; onClick selects through these tabs instead of the title row
     * when the horizontal title row is GONE.
     */
    private TabLayout mOptionalTab;


    /**
     * Index of the selected group, read by title clicks, tab selection, requestOptional, onClick,
     * getGroupId and updateStocks.
     */
    private int checkedPosition = 0;
    /**
     * Last scroll Y reported by the nested scroll view; showOptionalList reuses it so new data
     * gets quotes and pushes for the rows already on screen.
     */
    private int scrollTop = 0;


    private ShadowHeaderLayoutHandler mShadowHeaderHandler;
    private LinearLayout mShadowHeaderLayout;
    /**
     * Routes group and stock change broadcasts to onReceive; registered in initChildLayout and
     * released in onDestroyView.
     */
    private BroadcastRegister mOptionalGroupRegister;

    /**
     * Registers with EventBus so onMessageEvent receives login events; onDetach undoes it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Releases what initChildLayout registered: the group broadcast register, the market-phase
     * receiver and the push helper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mOptionalGroupRegister != null) {
            mOptionalGroupRegister.unregisterLocal();
        }


        if (mActivity != null) {
            if (mCleanRegister != null) {
                AppUtil.unregisterLocalBroadcast(mActivity, mCleanRegister);
            }
        }

        if (mPushHelper != null) {
            mPushHelper.onDestroyView();
        }

    }

    /**
     * Rebuilds both the title row and the tabs from the group list, so any earlier incremental
     * edits to either are replaced by this list.
     */
    private void createOptionalGroupTitle(List<NewOptionalGroup> list) {
        mGroupTitleLayout.removeAllViews();

        if (!list.isEmpty()) {
            // The running position equals the child index, which each title's click lambda
            // captures.
            int position = 0;
            for (NewOptionalGroup group : list) {
                createOptionalGroupTitle(group, position);
                position++;
            }
        }

        // The listener is detached while tabs are added because TabLayout auto-selects the first
        // tab added to an empty layout, which would otherwise fire onTabSelected and request
        // symbols during every rebuild.
        mOptionalTab.removeAllTabs();
        mOptionalTab.removeOnTabSelectedListener(tabListener);

        for (NewOptionalGroup group : list) {
            TabLayout.Tab tab = mOptionalTab.newTab();
            tab.setTag(group.getId());
            mOptionalTab.addTab(tab.setText(group.getName()));
        }

        mOptionalTab.addOnTabSelectedListener(tabListener);

        // If the group list is empty or checkedPosition is past the end, getTabAt returns null
        // and no custom tab view is set.
        TabLayout.Tab tab = mOptionalTab.getTabAt(checkedPosition);
        if (tab != null) {
            setCustomTab(tab);
        }
    }

    /**
     * Selecting a tab takes the group id from the tab's Integer tag, falling back to the helper's
     * default group id, and records the tab index as checkedPosition. A group id of 0 skips the
     * request; the selected tab gets the custom text view and an unselected tab loses it, so only
     * the current tab shows it.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Object tag = tab.getTag();
            int groupId = NewOptionalPresenter.Companion.getHelper().findDefaultGroupId();
            if (tag instanceof Integer) {
                groupId = (int) tag;
            }
            checkedPosition = tab.getPosition();
            if (mNewPresenter != null && groupId != 0) {
                mNewPresenter.requestSymbolListByGroupId(getContext(), groupId, true, HyOptionalFragment.this);
            }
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

    /**
     * Inflates item_tab_underline but uses only its TextView as the tab's custom view, copying the
     * tab text at 14sp.
     */
    private void setCustomTab(TabLayout.Tab tab) {
        View cl_custom_tab_container = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_underline, null);
        TextView tv_custom_tab = cl_custom_tab_container.findViewById(R.id.tv_custom_tab);
        tv_custom_tab.setTextSize(14);
        tv_custom_tab.setText(tab.getText());
        tab.setCustomView(tv_custom_tab);
    }

    /**
     * Builds one title for a group; only the title at checkedPosition starts underlined and
     * selected. The click lambda captures position, so after a remove or move
     * doUpdateTitleClickListener must rebind it.
     */
    private void createOptionalGroupTitle(NewOptionalGroup group, int position) {
        UnderlineTextView underlineTextView = createTextView(group.getName());
        underlineTextView.setTag(group.getId());
        underlineTextView.setUnderlineVisible(position == checkedPosition);
        underlineTextView.setSelected(position == checkedPosition);
        underlineTextView.setOnClickListener(v -> onGroupTitleClicked(underlineTextView, position));
        mGroupTitleLayout.addView(underlineTextView);
    }

    /**
     * Two modes: with a view, its index is found by identity among the children (staying at
     * position if not found); with null, the child at position is chosen. Every title is cleared,
     * the chosen one is marked, and its tag gives the group id; if no child matched, the helper's
     * default group id is used. Example: tv null, position 3 and five titles gives child 3,
     * checkedPosition 3 and a request for that title's group.
     */
    private void onGroupTitleClicked(UnderlineTextView tv, int position) {
        int groupId = 0;
        int index = position;
        for (int i = 0; i < mGroupTitleLayout.getChildCount(); i++) {
            UnderlineTextView title = (UnderlineTextView) mGroupTitleLayout.getChildAt(i);
            title.setUnderlineVisible(false);
            title.setSelected(false);
            if (tv != null && tv == title)
                index = i;
            if (tv == null && position == i) {
                tv = title;
            }
        }

        if (tv != null) {
            tv.setUnderlineVisible(true);
            tv.setSelected(true);
            // The tag is turned into text and parsed, so any tag type whose text is a number works
            // here.
            groupId = NumberUtils.toInt(tv.getTag() + "");
        } else {
            groupId = NewOptionalPresenter.Companion.getHelper().findDefaultGroupId();
        }

        checkedPosition = index;

        if (mNewPresenter != null && groupId != 0) {
            mNewPresenter.requestSymbolListByGroupId(getContext(), groupId, true, HyOptionalFragment.this);
        }

        LogUtils.DEBUG.d(TAG, "当前被点击分组：" + (tv != null ? tv.getText() : "null") + ", groupId=" + groupId);
    }

    /**
     * Each of the four market-phase callbacks refreshes the watchlist only while the fragment is
     * shown and not paused, so a background fragment makes no requests.
     */
    private CleanContract.Cleanable getCleanable() {
        return new CleanUnlimitedAdapter(2, 8, 8, 8) {

            @Override
            protected void inCleanTimeImpl(Context context, MarketInfo mi, String market) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }

            @Override
            protected void inCallAuctionTimeImpl(Context context, MarketInfo mi, String market) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }

            @Override
            protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo mi, String market) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }

            @Override
            protected void inTradeTimeImpl(Context context, MarketInfo mi, String market) {
                if (isFragmentShown && !isPaused()) {
                    refresh();
                }
            }
        };
    }

    /**
     * Shared refresh path for the market-phase callbacks and for the list child through
     * refreshOptionalFromList.
     */
    private void refresh() {
        requestOptional();
        LogUtils.ERROR.i(TAG, "自选执行刷新操作");
    }


    @Override
    public void refreshOptionalFromList() {
        refresh();
    }

    /**
     * Flipper holding the three index views from initIndexViews; updateIndexQuteChild fills the
     * current one and switchIndexChild rotates them.
     */
    ViewFlipper vf_hy_optional_index;

    /**
     * The group id for the edit, add and popup actions comes from the helper by checkedPosition,
     * not from the title tags that getGroupId reads.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int groupId = NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition);

        if (id == R.id.optional_editor_id) {
            //编辑自选股
            OptionalEditActivity.Companion.start(mActivity, groupId);
        } else if (id == R.id.optional_addition_id) {
            //添加自选股
            SearchActivity.startFromOptional(mActivity, groupId);
        } else if (id == R.id.optional_group_more_id) {
            AllGroupPopupWindow popupDialog = new AllGroupPopupWindow();
            // In the popup callback the chosen view's tag is a group position, not a group id.
            popupDialog.show(getContext(), mGroupTitleLayout, groupId, NewOptionalPresenter.Companion.getHelper().getAllGroup(), tagView -> {

                int position = NumberUtils.toInt(tagView.getTag().toString());
                // Selecting a tab goes through tabListener, which records the position and
                // requests symbols; the visible title row path does the same through
                // onGroupTitleClicked and also scrolls.
                if (mGroupTitleLayoutHS.getVisibility() == View.GONE) {
                    //底部分组隐藏
                    if (mOptionalTab.getTabAt(position) != null) {
                        mOptionalTab.getTabAt(position).select();
                    }
                } else {
                    onGroupTitleClicked(null, position);
                    scrollTo(position);//滑动到选择的自选分组
                }
            });
        }

    }

    /**
     * Scrolls the title row so the title after the selected one, or the selected one if it is
     * last, ends with its right edge at the usable width (screen width minus 70dp). Example: a
     * 1080px screen at density 3 gives 870px usable; a target with left 1000 and width 150 gives
     * offset 1000 - 720 = 280, putting its right edge at 870. Negative offsets clamp to 0.
     */
    private void scrollTo(int position) {
        Context context = getContext();
        int wiw = context.getResources().getDisplayMetrics().widthPixels - UIUtils.dp2px(context, 70);
        if (position != mGroupTitleLayout.getChildCount() - 1) position++;

        View parent = mGroupTitleLayout.getChildAt(position);
        int offset = parent.getLeft() - (wiw - parent.getMeasuredWidth());
        if (offset <= 0) {
            offset = 0;
        }
        mGroupTitleLayoutHS.scrollTo(offset, 0);
    }

    /**
     * Posted through the fragment handler; onFragmentHidden clears that handler, so an update
     * still pending when the fragment hides is dropped.
     */
    @Override
    public void showEmptyOptional() {
        getHandler().post(() -> {
            mLoadingHelper.setSuccessState();
            mViewSwitcher.setDisplayedChild(EMPTY_STOCK);
            mAddOptionalView.setVisibility(View.INVISIBLE);
            if (mFragment != null) {
                mFragment.onUpdateEmptyList("empty optional.");
            }
            if (mEmptyFragment != null) {
                mEmptyFragment.hasEmptyOptional();
            }
            mSwipeRefreshAdapter.finishRefreshing();
        });

    }

    /**
     * The list is copied before posting so later changes the caller makes to its list do not reach
     * the posted update.
     */
    @Override
    public void showOptionalList(List<OptionalBean> list, boolean isFirstPage) {
        List<OptionalBean> attrs = new ArrayList<>(list.size());
        attrs.addAll(list);

        getHandler().post(() -> {
            isRequestErrorMark = false;
            mLoadingHelper.setSuccessState();
            mViewSwitcher.setDisplayedChild(ALL_STOCK);
            mAddOptionalView.setVisibility(View.VISIBLE);
            if (mFragment != null) {
                mFragment.onUpdateDataList(attrs, 0, isFirstPage + "");
            }
            if (mEmptyFragment != null) {
                mEmptyFragment.hasOptionalInList();
            }
            // Recomputes the visible rows for the new data, fetching their quotes and replacing
            // the push subscription.
            HyOptionalFragment.this.onScrollStopped(scrollTop);
            mSwipeRefreshAdapter.finishRefreshing();
        });
    }

    /**
     * With no titles yet, the groups are queried first; the query callback
     * doCreateOptionalGroupTitle then requests the symbols itself.
     */
    private void requestOptional() {
        if (mNewPresenter != null) {
            if (mGroupTitleLayout.getChildCount() == 0) {
                //有的情况为空，先查询下
                mNewPresenter.queryGroup();
            } else {
                mNewPresenter.requestSymbolList(getContext(), checkedPosition, this);
            }
        }
    }

    public final void refreshOptionalsOnly() {
        requestOptional();
    }

    @Override
    public void requestOptionals() {
        requestOptional();
    }

    /**
     * The argument is ignored; the presenter is built with the session code, or an empty string
     * when the code is null or empty. Cached groups skip the network query and go straight to
     * doCreateOptionalGroupTitle via ThreadUtils.doSync; otherwise the onQueryGroup callback leads
     * there.
     */
    @Override
    public final void setPresenter(BasePresenter p) {
        String session = AccountUtil.getSessionCode(getContext());
        LogUtils.DEBUG.d(TAG, "sessionCode==>>" + session);
        mNewPresenter = new NewOptionalPresenter(TextUtils.isEmpty(session) ? "" : session, new SimpleNewOptionalContract() {
            @Override
            public void onQueryGroup(List<NewOptionalGroup> data, int current, String size) {
                doCreateOptionalGroupTitle(data);
            }
        });

        List<NewOptionalGroup> list = NewOptionalPresenter.Companion.getHelper().getAllGroup();

        if (list.isEmpty()) {
            mNewPresenter.queryGroup();
        } else {
            //读取缓存里的分组信息
            LogUtils.DEBUG.d(TAG, "使用缓存的分组数据");
            ThreadUtils.doSync(() -> doCreateOptionalGroupTitle(list));
        }
    }


    /**
     * Requests symbols for checkedPosition right away, while the title views are built on a
     * main-looper post so the view work runs on the main thread whichever thread calls this.
     */
    private void doCreateOptionalGroupTitle(List<NewOptionalGroup> list) {
        mNewPresenter.requestSymbolList(getContext(), checkedPosition, this);
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    LogUtils.DEBUG.d(TAG, "分组结果回包之后创建分组标题>>");
                    createOptionalGroupTitle(list);
                });
    }

    /**
     * Only marks the error and stops the refresh spinner; the displayed list is left as it was,
     * and the retry happens on the next onFragmentShown.
     */
    @Override
    public void showErrorOptional() {
        isRequestErrorMark = true;
        post(() -> mSwipeRefreshAdapter.finishRefreshing());
    }

    /**
     * Results carrying a group id are applied only if that group is still the selected one, so a
     * response for group 7 arriving after the user moved to group 9 is dropped.
     */
    @Override
    public void showEmptyOptional(int groupId) {
        if (NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition) == groupId) {
            showEmptyOptional();
        }
    }

    /**
     * Same selected-group check as above; a match is always shown as a first page.
     */
    @Override
    public void showOptionalList(int groupId, List<OptionalBean> list) {
        if (NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition) == groupId) {
            List<OptionalBean> attrs = new ArrayList<>(list.size());
            attrs.addAll(list);
            showOptionalList(attrs, true);
        }
    }

    @Override
    public void showErrorOptional(int groupId) {
        if (NewOptionalPresenter.Companion.getHelper().getGroupId(checkedPosition) == groupId) {
            showErrorOptional();
        }
    }

    /**
     * Pull-to-refresh entry point from IRefresh.
     */
    @Override
    public void onRefresh(View refresh) {
        requestOptional();
    }

    /**
     * Forwards visibility to the push helper and, on the first showing only, to the list child; it
     * also scrolls back to the top, queries groups when none are known, and retries after an
     * earlier error. It ends by sending the local broadcast string shown.
     */
    @Override
    protected void onFragmentShown(boolean isFirstTime) {
        super.onFragmentShown(isFirstTime);
        LogUtils.DEBUG.d(TAG, "onFragmentShown()>>" + getClass().getSimpleName());
        if (mPushHelper != null) {
            mPushHelper.onFragmentShown();
        }

        if (isFirstTime) {
            if (mFragment != null) {
                mFragment.onFragmentShown();
            }
        }
        if (mScrollView != null) {
            post(() -> mScrollView.scrollTo(0, 0));
        }

        //如果没有分组标题，就请求分组信息
        if (mGroupTitleLayout != null && mGroupTitleLayout.getChildCount() == 0 && mNewPresenter.getAllGroup().isEmpty()) {
            mNewPresenter.queryGroup();
            StatisticsPresenter.statisticsMessage(getContext(), "当前自选调用onFragmentShown()，但没有自选分组信息，重新请求!");
        }

        if (isRequestErrorMark) {
            requestOptional();
        }

        AppUtil.sendLocalBroadcast(getContext(), "Allow ScrollView Intercept");
    }

    /**
     * Besides notifying the push helper and, the first time, the list child, this removes every
     * pending callback and message on the fragment handler, including posted list updates.
     */
    @Override
    protected void onFragmentHidden(boolean isFirstTime) {
        super.onFragmentHidden(isFirstTime);
        LogUtils.DEBUG.d(TAG, "onFragmentHidden() >>" + getClass().getSimpleName());
        if (mPushHelper != null) {
            mPushHelper.onFragmentHidden();
        }

        if (isFirstTime) {
            if (mFragment != null) {
                mFragment.onFragmentHidden();
            }
        }

        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread. For type 2 the push subscriptions are dropped, selection
     * returns to the first group and the presenter takes the new session code; the group query
     * then rebuilds the titles and requests symbols through onQueryGroup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == 2) {
            //登录成功之后更新自选分组信息
            mPushHelper.unregister();
            checkedPosition = 0;
            mNewPresenter.setSessionCode(AccountUtil.getSessionCode(getContext())); //设置用户
            mNewPresenter.queryGroup();
            LogUtils.DEBUG.d(TAG, "登录成功，更新分组！");
        }
    }

    /**
     * Lifecycle callbacks from here to onStop forward to the push helper, which stays null until
     * initChildLayout creates it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
        LogUtils.DEBUG.d(TAG, "onResume() " + isFragmentShown);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
        LogUtils.DEBUG.d(TAG, "onPause()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPushHelper != null) {
            mPushHelper.onStart();
        }
        LogUtils.DEBUG.i(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPushHelper != null) {
            mPushHelper.onStop();
        }

    }

    /**
     * Builds a push parameter for the given symbols and keeps it in mOptionalPushParams so it can
     * be unregistered later; quote-list pushes go to the list child through updatePushList.
     */
    private WebSocketContract.PushParameter getOptionalPushParameter(List<? extends SymbolMark> list) {
        mOptionalPushParams = new WebSocketContract.PushParameter(list, 1, new WebSocketContract.SimplePushAdapter() {
            @Override
            public void onQuoteListPush(List<Symbol> list, int pushType) {
                LogUtils.DEBUG.i("自选列表推送");
                updatePushList(list);
            }
        });

        return mOptionalPushParams;
    }

    private void updatePushList(List<Symbol> list) {
        if (mFragment != null) {
            mFragment.updatePushList(list);
        }
    }

    /**
     * One-off quote fetch for the given rows; results go through showOptionalQuoteList, which
     * applies the same gate as pushes.
     */
    private void requestOptionalSymbolAndUpdate(List<OptionalBean> beans) {
        if (mNewPresenter != null) {
            mNewPresenter.requestOptionalSymbolAndUpdate(beans, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> dataList, int current, String num) {
                    showOptionalQuoteList(dataList);
                }
            });
        }
    }

    /**
     * Quote updates are dropped while push interception is on, which the scroll listener enables
     * during scrolling, and while the fragment is hidden.
     */
    @Override
    public void showOptionalQuoteList(List<Symbol> list) {
        if (isNeedInterceptPush()) {
            return;
        }
        if (isFragmentShown && mFragment != null) {
            if (isNeedInterceptPush()) {
                return;
            }
            mFragment.updatePushList(list);
        }
    }


    /**
     * Reads the selected title's tag; any failure, such as no child at checkedPosition or a
     * non-Integer tag, is logged and returns 0.
     */
    @Override
    public int getGroupId() {
        try {
            return (int) mGroupTitleLayout.getChildAt(checkedPosition).getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return 0;
    }


    /**
     * Only RESULT_OK with request code 2001 triggers a refresh; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            refreshOptionalsOnly();
            LogUtils.DEBUG.d(TAG, "编辑自选完成，刷新自选。");
        }
    }

    /**
     * calculateListQuoteFragmentTop returns three ints: [0] goes to the child's onScrollStopped,
     * and [1] to [2] (end exclusive) select the visible rows from the right adapter's list. The
     * sublist is copied because subList is a view backed by the adapter list. Example: {120, 4,
     * 12} gives rows 4 to 11, and those eight beans are fetched and subscribed. Any exception is
     * logged and swallowed.
     */
    private void onScrollStopped(int scrollTop) {
        try {
            if (mFragment != null) {
                int[] attrs = mFragment.calculateListQuoteFragmentTop(scrollTop, mViewSwitcher.getTop());
                List<OptionalBean> list = mFragment.getRightAdapter().getList();
                List<OptionalBean> optionalBeans = new ArrayList<>(list.subList(attrs[1], attrs[2]));
                mFragment.onScrollStopped(null, attrs[0]);

                requestOptionalSymbolAndUpdate(optionalBeans);
                if (mPushHelper != null) {
                    if (mOptionalPushParams != null) {
                        mPushHelper.unregisterParameter(mOptionalPushParams);
                    }
                    mPushHelper.registerParameter(getOptionalPushParameter(optionalBeans));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the flag to the push helper so pushes are held back both here and in the helper.
     */
    @Override
    public synchronized void setNeedInterceptPush(boolean needInterceptPush) {
        super.setNeedInterceptPush(needInterceptPush);
        if (mPushHelper != null) {
            mPushHelper.setNeedInterceptPush(needInterceptPush);
        }
    }

    /**
     * Title view for the group row: wrap width, full height, 14sp centered text and 10dp side
     * padding. The text colors come from a color selector, so setSelected changes the title color,
     * while the underline colors come from theme attributes.
     */
    private UnderlineTextView createTextView(String text) {
        Context context = getContext();
        UnderlineTextView textView = new UnderlineTextView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        textView.setLayoutParams(params);
        textView.setStretchMode(0);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setSelected(false);
        textView.setPadding(UIUtils.dp2px(context, 10), 0, UIUtils.dp2px(context, 10), 0);
        textView.setUnderlineColor(UIUtils.getColorByAttr(getContext(), R.attr.underline_default_checked));
        textView.setTextColor(UIUtils.getColorStateList(getContext(), R.color.selector_text_optional_title));
        textView.setShader(UIUtils.getColorByAttr(getContext(), R.attr.underline_default_start),
                UIUtils.getColorByAttr(getContext(), R.attr.underline_default_end));

        return textView;
    }

    /**
     * The "arg" extra carries a group id and defaults to -1. Adding, deleting and moving groups
     * each end by resetting checkedPosition to 0, rebuilding the titles and tabs from the helper's
     * full list and refreshing. Renaming edits the title text in place, and the stock actions
     * reload only when they touch the selected group.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int arg = intent.getIntExtra("arg", -1);

        if (TextUtils.equals(action, "action.ADD_OPTIONAL_GROUP")) {
            NewOptionalGroup group = NewOptionalPresenter.Companion.getHelper().getGroupById(arg);

            if (group != null) {
                createOptionalGroupTitle(group, mGroupTitleLayout.getChildCount());
            }

            checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.DELETE_OPTIONAL_GROUP")) {
            UnderlineTextView tv = findTitleTextById(arg);
            if (tv != null) {
                if (tv.isUnderlineVisible() && mGroupTitleLayout.getChildCount() > 0) {
                    UnderlineTextView first = (UnderlineTextView) mGroupTitleLayout.getChildAt(0);
                    first.setUnderlineVisible(true);
                    onGroupTitleClicked(first, 0);
                }
                mGroupTitleLayout.removeView(tv);
                doUpdateTitleClickListener();
            }
            checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.MOVE_OPTIONAL_GROUP")) {
            int from = intent.getIntExtra("from", -1);
            int to = intent.getIntExtra("to", -1);
            moveTitleText(from, to);
            doUpdateTitleClickListener();
            checkedPosition = 0;
            createOptionalGroupTitle(NewOptionalPresenter.Companion.getHelper().getAllGroup());
            refreshOptionalsOnly();
        } else if (TextUtils.equals(action, "action.RENAME_OPTIONAL_GROUP")) {
            String newName = intent.getStringExtra("object");
            UnderlineTextView underlineTextView = findTitleTextById(arg);
            if (underlineTextView != null) {
                underlineTextView.setText(newName);
            }
        } else if (TextUtils.equals(action, "action.ADD_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.DELETE_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.TOP_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.MOVE_OPTIONAL_STOCKS")) {
            updateStocks(arg);
        } else if (TextUtils.equals(action, "action.MOVE_GROUP_OPTIONAL_STOCKS")) {
            // A stock move between groups reloads for both the target group (arg) and the source
            // group (arg1).
            int from = intent.getIntExtra("arg1", -1);
            updateStocks(arg);
            updateStocks(from);
        }
    }

    /**
     * Linear search of the title tags; returns null when no title has that group id.
     */
    private UnderlineTextView findTitleTextById(int arg) {
        int len = mGroupTitleLayout.getChildCount();
        UnderlineTextView rv = null;

        for (int i = 0; i < len; i++) {
            UnderlineTextView tv = (UnderlineTextView) mGroupTitleLayout.getChildAt(i);
            if ((int) tv.getTag() == arg) {
                rv = tv;
                break;
            }
        }

        return rv;
    }

    /**
     * The target index applies after removal. Example: titles A B C D E moved from 1 to 3 become A
     * C D B E.
     */
    private void moveTitleText(int from, int to) {
        UnderlineTextView tv = (UnderlineTextView) mGroupTitleLayout.getChildAt(from);
        mGroupTitleLayout.removeView(tv);
        mGroupTitleLayout.addView(tv, to);
    }

    /**
     * Rebinds every title so its captured position equals its current child index after removals
     * or moves.
     */
    private void doUpdateTitleClickListener() {
        int len = mGroupTitleLayout.getChildCount();

        for (int i = 0; i < len; i++) {
            final int position = i;
            UnderlineTextView tv = (UnderlineTextView) mGroupTitleLayout.getChildAt(position);
            tv.setOnClickListener(v -> onGroupTitleClicked(tv, position));
        }
    }

    /**
     * Reloads the selected group when arg is its id or arg is 0 or less, so a broadcast without
     * "arg" (which defaults to -1) also reloads. Any failure, such as no title at checkedPosition,
     * is swallowed.
     */
    private void updateStocks(int arg) {
        try {
            int currentId = (int) ((UnderlineTextView) mGroupTitleLayout.getChildAt(checkedPosition)).getTag();

            if (arg == currentId || arg <= 0) {
                mNewPresenter.requestSymbolListByGroupId(getContext(), currentId, true, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(View view, BaseStock stock, int position) {

    }

    @Override
    public int getChildLayoutResource() {
        return AppManager.INSTANCE.getOptionalLayoutId();
    }

    /**
     * Wires the layout in dependency order: the LoadingHelper needs the switcher, the title row
     * and tabs must exist before any group data arrives, and the push helper and receivers are
     * created here for onDestroyView to release.
     */
    @Override
    public void initChildLayout(View checkedView) {
        vf_hy_optional_index = checkedView.findViewById(R.id.vf_hy_optional_index);
        mAddOptionalView = checkedView.findViewById(R.id.optional_addition_id);
        mViewSwitcher = checkedView.findViewById(R.id.view_switcher_id);
        mShadowHeaderLayout = checkedView.findViewById(R.id.shadow_header_layout_id);

        TextView tv = checkedView.findViewById(R.id.tv_loading_id);
        mLoadingHelper = new LoadingHelper(mViewSwitcher, tv);
        mLoadingHelper.setErrorViewText(R.string.loading_error_click_try_again);
        mLoadingHelper.setLoadingViewText(R.string.loading_msg);

        mGroupTitleLayout = checkedView.findViewById(R.id.optional_group_root_layout_id);
        mGroupTitleLayoutHS = checkedView.findViewById(R.id.optional_group_hor_root_layout_id);
        mOptionalTab = checkedView.findViewById(R.id.tab_optional_group_id);

        checkedView.findViewById(R.id.optional_editor_id).setOnClickListener(this);
        checkedView.findViewById(R.id.optional_group_more_id).setOnClickListener(this);

        SwipeRefreshLayout refresh = checkedView.findViewById(dz.astock.huiyang.R.id.swipe_refresh_layout_id);
        // Pull-to-refresh calls requestOptional, and the adapter gets the fragment handler.
        mSwipeRefreshAdapter = new SwipeRefreshAdapter(refresh, getHandler(), v -> requestOptional());

        NewNestedScrollView nestedScrollView = checkedView.findViewById(R.id.optional_nested_scroll_id);
        // While the scroll position changes, pushes are intercepted. When scrolling stops they
        // resume, the visible rows are recomputed, and the scroll Y is saved for showOptionalList;
        // errors are logged and swallowed.
        nestedScrollView.setOnScrollBottomListener(new NewNestedScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                setNeedInterceptPush(true);
            }

            @Override
            public void onScrollStopped(View v, int scrollY) {
                try {
                    setNeedInterceptPush(false);
                    HyOptionalFragment.this.onScrollStopped(scrollY);
                    HyOptionalFragment.this.scrollTop = scrollY;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LogUtils.DEBUG.i(TAG, "自选滚动结束");
                }
            }

            @Override
            public void onScrollBottom(View v, int l, int t, int oldl, int oldt) {

            }
        });
        // Tapping the flipper shows the index panel; root_ll_hy_home_index is assigned later in
        // this method, before any click can reach this lambda.
        vf_hy_optional_index.setOnClickListener(v -> {
            root_ll_hy_home_index.setVisibility(View.VISIBLE);
            setIsIndexChartShow(true);
            switchBottomIndexExpandOrCollapse();
        });


        mScrollView = nestedScrollView;

        // The fragment starts on the empty child with the add button invisible; showOptionalList
        // reveals both once data arrives.
        mViewSwitcher.setDisplayedChild(EMPTY_STOCK);

        mAddOptionalView.setVisibility(View.INVISIBLE);
        mAddOptionalView.setOnClickListener(this);
        mAddOptionalView.setFocusable(false);

        EmptyOptionalFragment emptyOptional = new EmptyOptionalFragment();
        OptionalListFragment optionalList = new OptionalListFragment();

        // The empty and list child fragments are attached to their containers and kept in
        // mEmptyFragment and mFragment for the show* methods.
        getChildFragmentManager().beginTransaction().add(R.id.optional_empty_stock_layout_id, emptyOptional)
                .add(R.id.optional_stock_layout_id, optionalList).commitAllowingStateLoss();

        mFragment = optionalList;
        mEmptyFragment = emptyOptional;

        mPushHelper = new PushHelper("optionals", 1);
        mPushHelper.onCreate();

        mCleanRegister = new CleanDataBroadcastReceiver(getCleanable());
        AppUtil.registerLocalBroadcast(mActivity, mCleanRegister, mCleanRegister.getActions());

        mOptionalGroupRegister = BroadcastRegister.registerLocal(getContext(), this, Constant.BROADCAST_GROUP_OPTIONAL_AND_STOCKS);

        // The title bar with the search button appears only when AppManager enables it; its search
        // starts from the group id read by getGroupId.
        if (AppManager.INSTANCE.isOptionalTitleVisible()) {
            checkedView.findViewById(R.id.cl_op_title).setVisibility(View.VISIBLE);
            checkedView.findViewById(R.id.iv_op_search).setOnClickListener(v -> SearchActivity.startFromOptional(mActivity, getGroupId()));
        }

        initIndexViews();
        // The index panel is looked up in the fragment root view, not in checkedView, and starts
        // hidden.
        root_ll_hy_home_index = getRootView().findViewById(R.id.ll_hy_home_index);
        root_ll_hy_home_index.setVisibility(View.GONE);
        // The news and notice links share one H5 address from AppManager and differ only in the
        // type query value, 1 or 2.
        checkedView.findViewById(R.id.tv_new).setOnClickListener(v -> {
            String newUrl = AppManager.INSTANCE.getH5Url("newsBulletin") + "&type=1";
            WebActivity.startWebActivity(getContext(), newUrl, R.string.hy_optional_news);
        });
        checkedView.findViewById(R.id.tv_notice).setOnClickListener(v -> {
            String notice = AppManager.INSTANCE.getH5Url("newsBulletin") + "&type=2";
            WebActivity.startWebActivity(getContext(), notice, R.string.hy_optional_notice);
        });
    }

    /**
     * Adds three index item views; updateIndexQuteChild fills whichever one
     * homeViewModelCurrentIndex points to.
     */
    private void initIndexViews() {
        for (int i = 0; i < 3; i++) {
            View mIndexView = LayoutInflater.from(getContext()).inflate(R.layout.item_hy_optional_top_index, null);
            vf_hy_optional_index.addView(mIndexView);
        }
    }

    /**
     * The presenter is created before the loading state is shown; the null argument is ignored by
     * setPresenter.
     */
    @Override
    public void initChildData() {
        setPresenter(null);
        mLoadingHelper.setLoadingState();
    }

    /**
     * Returns early when no index views exist. The price and change use symbol.dec decimals, and
     * the sign of change picks the colors: positive uses the red stroke and fill attributes,
     * negative the green ones, and zero the neutral name color with a transparent fill. Example: a
     * change of -0.35 gives a green stroke and fill.
     */
    @Override
    public void updateIndexQuteChild(Symbol symbol) {
        if (vf_hy_optional_index.getChildCount() == 0) {
            return;
        }
        View mIndexView = vf_hy_optional_index.getChildAt(homeViewModelCurrentIndex());
        TextView tv_hy_home_index_name = mIndexView.findViewById(R.id.tv_hy_home_index_name);
        TextView tv_hy_home_index_price = mIndexView.findViewById(R.id.tv_hy_home_index_price);
        TextView tv_hy_home_index_change = mIndexView.findViewById(R.id.tv_hy_home_index_change);

        TextView tv_hy_home_index_pct = mIndexView.findViewById(R.id.tv_hy_home_index_pct);
        View fl_hy_home_pct_fill = mIndexView.findViewById(R.id.fl_hy_home_pct_fill);

        int dec = symbol.dec;
        double change = symbol.getChange(getContext());
        String price = QuoteUtils.getPrice(symbol.price, dec);
        String changePct = QuoteUtils.getPercentWithSign(symbol.getChangePct(getContext()), dec);
        int color = BUtils.getColor(getContext(), change, R.attr.market_hot_cct_name);

        int colorStroke = change > 0 ? UIUtils.getColorByAttr(getContext(), R.attr.hy_home_bottom_pct_red_stoke) :
                (change < 0) ? UIUtils.getColorByAttr(getContext(), R.attr.hy_home_bottom_pct_green_stoke) :
                        UIUtils.getColorByAttr(getContext(), R.attr.market_hot_cct_name);
        int colorFill = change > 0 ? UIUtils.getColorByAttr(getContext(), R.attr.hy_home_bottom_pct_red_fill) :
                (change < 0) ? UIUtils.getColorByAttr(getContext(), R.attr.hy_home_bottom_pct_green_fill) :
                        UIUtils.getColor(getContext(), R.color.transparent);


        tv_hy_home_index_name.setText(TransferUtils.transferName(getContext(), symbol.name, symbol.twName, symbol.enName));
        tv_hy_home_index_price.setText(price);
        tv_hy_home_index_change.setText(QuoteUtils.getWithSign(change, dec));
        tv_hy_home_index_pct.setText(changePct);
        tv_hy_home_index_price.setTextColor(color);
        tv_hy_home_index_change.setTextColor(color);
        tv_hy_home_index_pct.setTextColor(color);

        tv_hy_home_index_pct.setBackgroundTintList(ColorStateList.valueOf(colorStroke));
        fl_hy_home_pct_fill.setBackgroundColor(colorFill);
    }

    /**
     * Index panel in the fragment root; hidden at setup, shown by a flipper tap and hidden again
     * by closeTimeChild.
     */
    private ConstraintLayout root_ll_hy_home_index;

    /**
     * Resets the animations and advances the flipper; showNext wraps from the last index view back
     * to the first.
     */
    @Override
    public void switchIndexChild() {
        vf_hy_optional_index.clearAnimation();
        vf_hy_optional_index.setInAnimation(getContext(), R.anim.index_switch_in);
        vf_hy_optional_index.setOutAnimation(getContext(), R.anim.index_switch_out);
        vf_hy_optional_index.showNext();
    }

    /**
     * Hides the index panel that a flipper tap showed.
     */
    @Override
    public void closeTimeChild() {
        root_ll_hy_home_index.setVisibility(View.GONE);
    }
}
