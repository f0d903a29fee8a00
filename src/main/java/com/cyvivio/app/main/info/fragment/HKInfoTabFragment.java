/*
 * Shows one category's paged news list in a RecyclerView, fetched through InfoModel with this
 * fragment as the result listener. Arguments from createInfoTabFragment set the category and
 * choose between requesting the first page in initData and deferring it to the first
 * onFragmentShown with no data. They also set nested scrolling and the load-more threshold.
 * pageIndex is the shared paging state: load-more increments it before requesting, an error steps
 * it back, and refresh resets it to 1. The root view is kept across view recreation, so the same
 * hierarchy is returned each time.
 */
package com.cyvivio.app.main.info.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.AbsRecyclerViewFragment;
import com.cyvivio.app.base.recycler.IViewHolder;
import com.cyvivio.app.base.recycler.LinearLayoutColorDivider;
import com.cyvivio.app.base.recycler.SimpleRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.SimpleViewHolder;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.model.InfoModel;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.listener.OnItemClickListener;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * info模块的tab子条目下的fragment,主要用于显示新闻列表
 */
public class HKInfoTabFragment extends AbsRecyclerViewFragment<InfoTabItemBean> {

    // 用于存放 info子条目对应id 的 key
    private static final String CATEGORY_ID = "categoryId";
    // 是否需要首次请求的开关
    private static final String NEED_REQUEST = "needRequest";
    // recyclerview是否要带滚动的标志
    private static final String CAN_RECYCLER_VIEW_SCROLL = "canRecyclerViewScroll";
    // 允许启动滚动加载的里边的最低条目数目
    private static final String CAN_LOAD_MORE_MIN_COUNT = "canLoadMoreMinCount";
    // 一次请求条目总数目
    public static final int COUNT = 20;

    /**
     * Created in initData; every request in this class goes through it.
     */
    private InfoModel mModel;

    // 用于保存第一次加载的view.
    private View root;

    // 当前请求的页数
    private int pageIndex = 1;
    // 子条目ID.,
    private int categoryId;
    // 标志位,是否在当前fragment 初始化的时候主动请求数据.第一个子条目为true,其他的为false
    private boolean needCallRequestWhilingCreating = true;
    // 标志位,recycler 是否可自己内部完成滚动
    private boolean canRecyclerViewScroll = true;
    // 允许启动滚动加载的里边的最低条目数目,默认为20个
    private int canLoadMoreMinCount = 20;

    /**
     * Reuses root after the first inflation. The old parent is detached first because a View can
     * have only one parent, and adding an attached view to the new container throws.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        if (root != null) {
            // 已创建过 root 时复用,先从原来的父布局中移除
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        } else {
            // 为fragment root view 赋值
            root = super.onCreateView(inflater, container, savedInstanceState);
        }

        return root;
    }

    @Override
    protected void initData() {
        // Arguments are read first so that the flags and categoryId used below hold the caller's
        // values, not the initializers.
        getArgument();

        mModel = new InfoModel();

        // When false, the list takes no part in nested scrolling, which leaves the scrolling to an
        // enclosing scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(canRecyclerViewScroll);
        mRecyclerView.setFocusable(false);

        mRecyclerView.setBackgroundColor(UIUtils.getColorByAttr(getContext(),
                R.attr.market_stock_detail_info_hk_news_bg));

        // Only the eager tab requests here, and it always asks for page 1 because pageIndex has
        // not moved yet.
        if (needCallRequestWhilingCreating) {
            showLoadingState();
            mModel.requestCategoryContentList(categoryId, pageIndex, COUNT, getFontType(), this);
        }

        // Applies the threshold read from the arguments again, for the case where the adapter was
        // built while the field still held its default of 20.
        if (mAdapter != null) {
            mAdapter.setCanLoadMoreMinCount(canLoadMoreMinCount);
        }
    }

    /**
     * ThemeUtil returns its first argument "1" in the slot used for traditional names and "0"
     * otherwise, so the request gets font type 1 or 0.
     */
    private int getFontType() {
        String font = ThemeUtil.getLanguageNameFor(getContext(), "1", "0");
        return NumberUtils.toInt(font);
    }

    /**
     * Missing keys fall back to categoryId 0, needRequest true, scrolling true and a threshold of
     * COUNT (20).
     */
    private void getArgument() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt(CATEGORY_ID);
            needCallRequestWhilingCreating = arguments.getBoolean(NEED_REQUEST, true);
            canRecyclerViewScroll = arguments.getBoolean(CAN_RECYCLER_VIEW_SCROLL, true);
            canLoadMoreMinCount = arguments.getInt(CAN_LOAD_MORE_MIN_COUNT, COUNT);
        }
    }


    @Override
    protected AbsRecyclerViewAdapter<InfoTabItemBean, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter() {

        // Rows inflate item_hk_stock_news. Colors are set from theme attributes on every bind, so
        // a recycled row picks up the current theme's colors and not those of an earlier bind.
        SimpleRecyclerViewAdapter adapter = new SimpleRecyclerViewAdapter<>(getContext(),
                null, new IViewHolder<InfoTabItemBean>() {
            @Override
            public View onCreateView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_hk_stock_news,
                        parent, false);
            }

            @Override
            public void onBindViewHolder(SimpleViewHolder holder, InfoTabItemBean data,
                                         int position) {

                // 显示标题和时间,隐藏来源

                Context context = holder.itemView.getContext();
                TextView title = (TextView) holder.getView(R.id.title);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView desId = (TextView) holder.getView(R.id.source_id);
                View itemLayoutId = holder.getView(R.id.item_root_layout_id);
                title.setTextColor(BUtils.getColorByAttr(context,
                        R.attr.market_stock_detail_info_hk_news_title));
                time.setTextColor(BUtils.getColorByAttr(context,
                        R.attr.market_stock_detail_info_hk_news_subtitle));
                desId.setTextColor(BUtils.getColorByAttr(context,
                        R.attr.market_stock_detail_info_hk_news_subtitle));
                itemLayoutId.setBackgroundColor(BUtils.getColorByAttr(context,
                        R.attr.market_stock_detail_info_hk_news_bg));

                title.setText(data.title);
                desId.setVisibility(View.GONE);
                time.setText(data.time);
            }
        });
        // Uses the field's value at creation time; initData sets the threshold again after reading
        // the arguments.
        adapter.setCanLoadMoreMinCount(canLoadMoreMinCount);
        // Tapping a row opens the content screen for that row's item.
        adapter.setOnItemClickListener((OnItemClickListener<InfoTabItemBean>) (viewHolder, data, position) -> {
            Context context = getContext();
            HKInfoContentActivity.startActivity(context, data);
        });

        return adapter;
    }


    @NonNull
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new LinearLayoutColorDivider(getContext(), R.attr.info_list_item_divide,
                R.dimen.divide_height, RecyclerView.VERTICAL);
    }

    @Override
    protected void requestMoreData(InfoTabItemBean lastItem) {
        // pageIndex is increased before the request is sent. A failed page is rolled back (see
        // onUpdateError), so the next load-more asks for it again.
        pageIndex++;
        // Asks for COUNT (20) items of the new page with the current font type; the result comes
        // back through this fragment's callbacks.
        mModel.requestCategoryContentList(categoryId, pageIndex, COUNT, getFontType(), this);

    }

    /**
     * Example: load-more moves pageIndex from 2 to 3, the request fails, and this sets it back to
     * 2 before the base class handles the error.
     */
    @Override
    public void onUpdateError(int code, String result) {
        // Only a next page moves pageIndex past 1; a failed first page or refresh leaves it at 1.
        if (pageIndex > 1) pageIndex--;
        super.onUpdateError(code, result);
    }

    /**
     * Only logs the list's measured height. post defers the read until after the current update
     * call has returned.
     */
    @Override
    protected void onUpdateChanged(List<InfoTabItemBean> list, int allCount, boolean mainKey) {

        post(() -> {
            int height = mRecyclerView.getMeasuredHeight();
            Log.d("HKInfoTab", "height=" + height);
        });
    }

    /**
     * Resets paging, so the next load-more continues from page 2.
     */
    @Override
    public void onRefresh() {
        // 刷新只请求第一页
        pageIndex = 1;
        mModel.requestCategoryContentList(categoryId, pageIndex, COUNT, getFontType(), this);
    }

    /**
     * 当前的fragment在显示时调用,用于激活当前的
     */
    @Override
    protected void onFragmentShown(boolean isShow) {
        super.onFragmentShown(isShow);

        // A lazy tab (needRequest false) loads the current pageIndex the first time it is shown
        // while empty; the eager tab never requests here because initData already has. When isShow
        // is false, a call with isInitDone is posted after 500 ms, and this repeats every 500 ms
        // while isInitDone stays false.
        if (isShow) {
            // 初始化时没有主动请求,并且当前没有数据时,请求数据
            if (!needCallRequestWhilingCreating && !hasData()) {
                showLoadingState();
                mModel.requestCategoryContentList(categoryId, pageIndex, COUNT, getFontType(), this);
            }
        } else {
            // 未初始化完成时,延迟500毫秒后按当时的状态再次调用
            post(() -> onFragmentShown(isInitDone), 500);
        }
    }

    /**
     * Bundles the values under the keys getArgument reads back.
     */
    public static HKInfoTabFragment createInfoTabFragment(int categoryId, boolean needRequest,
                                                         boolean canRecyclerViewScroll, int canLoadMoreMinCount) {
        HKInfoTabFragment fragment = new HKInfoTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        bundle.putBoolean(NEED_REQUEST, needRequest);
        bundle.putBoolean(CAN_RECYCLER_VIEW_SCROLL, canRecyclerViewScroll);
        bundle.putInt(CAN_LOAD_MORE_MIN_COUNT, canLoadMoreMinCount);
        fragment.setArguments(bundle);
        return fragment;
    }

}
