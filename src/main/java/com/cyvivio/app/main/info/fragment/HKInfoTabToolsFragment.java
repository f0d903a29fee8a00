/*
 * Shows one category's paged article list with a cover image on each row, over a themed background
 * with side padding. Like the plain news tab, it reads arguments from createInfoTabFragment, makes
 * an eager or deferred first request, and moves pageIndex on load-more, error and refresh. Every
 * request goes through requestCategoryContentList. For category 2021 that method calls a separate
 * InfoModel method, converts each ArticleInfo into an InfoTabItemBean, and feeds the list, the
 * errors and the empty results into this fragment's own callbacks. Paging and rollback therefore
 * behave the same for both sources. Rows whose item carries a strId open a different content
 * screen.
 */
package com.cyvivio.app.main.info.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.AbsRecyclerViewFragment;
import com.cyvivio.app.base.recycler.IViewHolder;
import com.cyvivio.app.base.recycler.LinearLayoutColorDivider;
import com.cyvivio.app.base.recycler.SimpleRecyclerViewAdapter;
import com.cyvivio.app.base.recycler.SimpleViewHolder;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.activity.SpecialInfoContentActivity;
import com.cyvivio.app.main.info.bean.ArticleInfo;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.model.InfoModel;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.listener.OnItemClickListener;
import com.velvono.common.IUpdatable;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ImageUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * info模块的tab子条目下的fragment,主要用于显示新闻列表   ---  与资讯的区别：增加封面图片
 */
public class HKInfoTabToolsFragment extends AbsRecyclerViewFragment<InfoTabItemBean> {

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
     * Built together with the fragment, so it exists before any callback below issues a request.
     */
    private final InfoModel mModel = new InfoModel();
    /**
     * The Info Content Image bitmap cache.
     */
    private final Map<String, Bitmap> bitmapCache = new ArrayMap<>();

    // 用于保存第一次加载的view.
    private View root;

    //区别与infoTab的资讯的地方，添加背景色
    private FrameLayout recycle_view_root_layout_id;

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
     * Reuses root after the first inflation, detaching it from its old parent because a View can
     * be attached to only one parent.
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

        // Reads root directly, so this relies on onCreateView having assigned it already.
        recycle_view_root_layout_id = root.findViewById(R.id.recycle_view_root_layout_id);

        // 区别于资讯的地方，recycler—view root
        recycle_view_root_layout_id.setBackgroundColor(UIUtils.getColorByAttr(mActivity,R.attr.home_tool_background));

        // Arguments are read after the background is set but before any of the flags below is
        // used.
        getArgument();

        mRecyclerView.setNestedScrollingEnabled(canRecyclerViewScroll);
        mRecyclerView.setFocusable(false);



        // Adds 10 dp of padding on the left and right, converted to pixels by UIUtils, with no
        // vertical padding.
        mRecyclerView.setPadding(UIUtils.dp2px(mActivity, 10), 0,
                UIUtils.dp2px(mActivity, 10), 0);

        // Only the eager tab requests at creation, starting from page 1.
        if (needCallRequestWhilingCreating) {
            showLoadingState();
            requestCategoryContentList();
        }

        // Applies the threshold from the arguments again, in case the adapter was built while the
        // field still held 20.
        if (mAdapter != null) {
            mAdapter.setCanLoadMoreMinCount(canLoadMoreMinCount);
        }
    }

    /**
     * Gives 1 in the slot ThemeUtil uses for traditional names and 0 otherwise. Only the regular
     * category request uses it.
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

        // Rows inflate item_home_tools, which shows a title, a time and a cover image.
        SimpleRecyclerViewAdapter adapter =
                new SimpleRecyclerViewAdapter<>(getContext(), null,
                        new IViewHolder<InfoTabItemBean>() {

                            @Override
                            public View onCreateView(ViewGroup parent, int viewType) {
                                return LayoutInflater.from(getContext()).inflate(R.layout.item_home_tools,
                                        parent, false);
                            }

                            @Override
                            public void onBindViewHolder(SimpleViewHolder holder, InfoTabItemBean data,
                                                         int position) {

                                // 显示标题、时间和封面图片

                                TextView title = (TextView) holder.getView(R.id.tool_title_id);
                                TextView time = (TextView) holder.getView(R.id.tool_time_id);
                                ImageView head = (ImageView) holder.getView(R.id.tool_head_id);

                                title.setText(data.title);
                                // Reformats the time from the yyyy-MM-dd HH:mm:ss pattern to
                                // yyyy.MM.dd - HH:mm:ss, with dots in the date and a dash before
                                // the time.
                                time.setText(DateTimeUtils.formatDate(data.time, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd - HH:mm:ss"));

                                // When img is empty the image view is cleared, so a recycled row
                                // does not keep the image from a previous item.
                                if (!TextUtils.isEmpty(data.img)){ //有图片地址的情况
                                    // Loads the image from its address through ImageUtils, using
                                    // the host activity.
                                    ImageUtils.displayNormalImage(mActivity,data.img,head);
                                } else {
                                    head.setImageDrawable(null);
                                }
                            }
                        });
        // Uses the field's value at creation time; initData sets the threshold again after reading
        // the arguments.
        adapter.setCanLoadMoreMinCount(canLoadMoreMinCount);
        adapter.setOnItemClickListener((OnItemClickListener<InfoTabItemBean>) (viewHolder, data, position) -> {
            // A non-empty strId opens the content screen with SpecialInfoContentActivity as its
            // target; otherwise the default content screen opens.
            if (!TextUtils.isEmpty(data.strId)) {//表示该条数据为专栏数据的情况
                HKInfoContentActivity.startActivity(getContext(), data, SpecialInfoContentActivity.class);
            } else
                HKInfoContentActivity.startActivity(getContext(), data);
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
        // Goes through the same dispatcher as the first request, so category 2021 also pages its
        // special source.
        requestCategoryContentList();
    }

    /**
     * Example: a failed load-more on page 3 sets pageIndex back to 2, so the next load-more asks
     * for page 3 again.
     */
    @Override
    public void onUpdateError(int code, String result) {
        // Only a next page moves pageIndex past 1; a failed first page or refresh leaves it at 1.
        if (pageIndex > 1) pageIndex--;
        super.onUpdateError(code, result);
    }

    /**
     * Only logs the list's measured height, read in a posted task after the current update call
     * returns.
     */
    @Override
    protected void onUpdateChanged(List<InfoTabItemBean> list, int allCount, boolean mainKey) {

        post(() -> {
            int height = mRecyclerView.getMeasuredHeight();
            Log.d("HKInfoTab", "height=" + height);
        });
    }

    @Override
    public void onRefresh() {
        // 刷新只请求第一页
        pageIndex = 1;
        // With pageIndex reset to 1, the refresh asks for the first page of whichever source the
        // category uses.
        requestCategoryContentList();
    }

    /**
     * 当前的fragment在显示时调用,用于激活当前的
     */
    @Override
    protected void onFragmentShown(boolean isShow) {
        super.onFragmentShown(isShow);

        // A lazy tab loads the first time it is shown while empty. When isShow is false, a call
        // with isInitDone is posted after 500 ms, and this repeats every 500 ms while isInitDone
        // stays false.
        if (isShow) {
            // 初始化时没有主动请求,并且当前没有数据时,请求数据
            if (!needCallRequestWhilingCreating && !hasData()) {
                showLoadingState();
                requestCategoryContentList();
            }
        } else {
            // 未初始化完成时,延迟500毫秒后按当时的状态再次调用
            post(() -> onFragmentShown(isInitDone), 500);
        }
    }

    private void requestCategoryContentList(){
        // Category 2021 uses requestSpecialInfoList, which takes only the page and count, with no
        // category id or font type. Every other category uses requestCategoryContentList with this
        // fragment as the listener.
        if (categoryId == 2021) { //专栏分类使用单独的请求
            mModel.requestSpecialInfoList(pageIndex, COUNT, new IUpdatable<ArticleInfo>() {
                @Override
                public void onUpdateDataList(List<ArticleInfo> articleInfoList, int allCount, String mainKey) {
                    // Maps each ArticleInfo to a tab bean and keeps the order. An empty result
                    // gives an empty mapped list, which is still passed to onUpdateDataList.
                    List<InfoTabItemBean> list = new ArrayList<>(articleInfoList.size());
                    for (ArticleInfo articleInfo : articleInfoList)
                        list.add(articleInfo.toTabBean());

                    // Forwarding into the fragment's own handler means rendering and paging are
                    // shared with the regular request path.
                    HKInfoTabToolsFragment.this.onUpdateDataList(list, allCount,mainKey);
                }

                @Override
                public void onUpdateError(int errorCode, String errorMessage) {
                    // Goes through the override above, so a failed special page also rolls
                    // pageIndex back.
                    HKInfoTabToolsFragment.this.onUpdateError(errorCode, errorMessage);
                }

                @Override
                public void onUpdateEmptyList(String emptyReason) {
                    HKInfoTabToolsFragment.this.onUpdateEmptyList(emptyReason);
                }
            });
        } else
            mModel.requestCategoryContentList(categoryId, pageIndex, COUNT, getFontType(), this);
    }

    /**
     * Bundles the values under the keys getArgument reads back.
     */
    public static HKInfoTabToolsFragment createInfoTabFragment(int categoryId, boolean needRequest,
                                                         boolean canRecyclerViewScroll, int canLoadMoreMinCount) {
        HKInfoTabToolsFragment fragment = new HKInfoTabToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, categoryId);
        bundle.putBoolean(NEED_REQUEST, needRequest);
        bundle.putBoolean(CAN_RECYCLER_VIEW_SCROLL, canRecyclerViewScroll);
        bundle.putInt(CAN_LOAD_MORE_MIN_COUNT, canLoadMoreMinCount);
        fragment.setArguments(bundle);
        return fragment;
    }

}
