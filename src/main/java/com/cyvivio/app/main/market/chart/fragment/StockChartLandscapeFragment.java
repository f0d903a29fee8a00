/*
 * Drives the landscape stock chart screen on top of AbstractChartFragment: it builds a column of
 * tappable index labels from cached index data, a weight radio group, and chart sizing for trend
 * and K-line modes. Tapping a label adds or removes a main or sub index on mSqc, asks the
 * presenter for its data and broadcasts the change to other pages; a weight change reloads data
 * and broadcasts as well. Symbol and finance come from the host's wrap data. On resume, flags in
 * IndexConst decide whether the labels are rebuilt and the chart refreshed.
 */
package com.cyvivio.app.main.market.chart.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.cyvivio.R;
import com.cyvivio.app.base.wrap.IGetWrapData;
import com.cyvivio.app.base.wrap.StockDetailWrapData2;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.IndexPermissionUtils;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.entity.CandleLineSet;
import com.cyvivio.app.main.market.chart.helper.AbsCrossLineHelper;
import com.cyvivio.app.main.market.chart.helper.IndexRadioButtonHandler;
import com.cyvivio.app.main.market.chart.helper.PortraitCrossLineKlineHelper;
import com.cyvivio.app.main.market.chart.helper.PortraitCrossLineTrendHelper;
import com.cyvivio.app.main.market.chart.presenter.IGetPagerData;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.ChartType;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockChartLandscapeFragment extends AbstractChartFragment
        implements RadioGroup.OnCheckedChangeListener, IGetPagerData {

    /**
     * Holds the host context as a Callback, or null when the host does not implement it; the trend
     * and K-line handlers check for null before calling nextStep.
     */
    private Callback mCallback;
    /**
     * When null, getSymbol and getFinance both return null.
     */
    private IGetWrapData mIGetWrapData;
    /**
     * Shown in K-line mode and hidden in trend mode.
     */
    protected View mIndexLayout;
    protected View mSettingView;
    protected View mSettingDivideView;
    protected LinearLayout mAllSkillLayout;
    protected LinearLayout mAllSkillLayoutParent;
    /**
     * Its parent is cast to NestedScrollView in clickSubSkill, so the layout must keep this view
     * as a direct child of one.
     */
    protected FrameLayout mSqcParentLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a Callback makes the cast throw, and the catch leaves mCallback null.
        try {
            mCallback = (Callback) context;
        } catch (Exception e) {
            mCallback = null;
        }
        // The host detail activity shares the symbol and finance through its wrap data.
        mIGetWrapData = context instanceof IGetWrapData ? (IGetWrapData) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the global helper registered in initLayoutByChild so Constant no longer points at
        // this fragment's scroll view.
        Constant.setLandscapeScrollViewTouchInterceptHelper(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        checkRefresh();
    }

    /**
     * A null flag counts as false. Each set flag is reset before acting so the next resume does
     * not repeat the work; labels are rebuilt only for the all-skill flag, and onRefresh runs once
     * if either flag was set.
     */
    private void checkRefresh() {
        Boolean aBoolean1 = IndexConst.ALL_SKILL_CHANGED.get();
        Boolean aBoolean2 = IndexConst.INDEX_PARAM_CHANGED.get();
        boolean b1 = aBoolean1 != null && aBoolean1;
        boolean b2 = aBoolean2 != null && aBoolean2;
        if (b1) {
            IndexConst.ALL_SKILL_CHANGED.set(false);
            initAllIndexType();
        }
        if (b2) {
            IndexConst.INDEX_PARAM_CHANGED.set(false);
        }
        if (b2 || b1) {
            onRefresh();
        }

    }

    @Override
    protected void initLayoutByChild(View root) {
        super.initLayoutByChild(root);
        // Registers this fragment so onMinimumHeightChanged is called when the chart's minimum
        // height changes.
        mSqc.setOnChangeMinimumHeightListener(this);

        mIndexLayout = root.findViewById(R.id.index_layout_id);
        RadioGroup weightRadioGroup = root.findViewById(R.id.item_weight_layout_id);
        root.findViewById(R.id.chart_index_setting_id)
                .setOnClickListener(v -> toIndexSettings());

        //全部指标
        mAllSkillLayout = root.findViewById(R.id.item_all_skill_layout_id);
        mAllSkillLayoutParent = root.findViewById(R.id.item_landscape_index_root_layout_id);

        mSettingView = root.findViewById(R.id.chart_index_setting_id);
        mSettingDivideView = root.findViewById(R.id.chart_index_divide_id);

        mSqcParentLayout = root.findViewById(R.id.chart_view_parent_layout_id);

        mRadioButtonHandler.setCheckedById(mCurrentId);

        mSqc.showIndexInChartHandlerView();
        mSqc.showLandscapeView(false);

        // The initial check is made before the listener is attached, so it does not trigger
        // onCheckedChanged and its reload and broadcast.
        weightRadioGroup.check(getIdByWeightType(mWeightType));
        weightRadioGroup.setOnCheckedChangeListener(this);

        initAllIndexType();

        // Posted to the handler so it runs after the current message. The chart gets
        // BUtils.getHeight() minus 102dp, and the five-level drawer is positioned from that
        // height.
        getHandler().post(() -> {
            int h = BUtils.getHeight() - BUtils.dp2px(102);
            mSqc.changeChartViewHeight(h, 0);

            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFiveDataDrawer.getLayoutParams();
                int margins = ChartUtils.dp2px(45);
                //按图表高度计算五档抽屉的顶部边距
                int marginTop = (h - ChartUtils.dp2px(20));
                // Worked example at density 2 with h = 1000: 1000 - 40 = 960, 960 - 320 = 640, 640
                // / 2 = 320, 320 - 45 = 275, 275 + 2 = 277 px top margin.
                marginTop = ((marginTop - marginTop / 3) / 2) - margins / 2 + ChartUtils.dp2px(1);
                layoutParams.topMargin = marginTop;
                mFiveDataDrawer.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        NewNestedScrollView scrollView = root.findViewById(R.id.new_nested_scroll_view_id);
        // Registers the scroll view's intercept helper globally; onDetach sets it back to null.
        Constant.setLandscapeScrollViewTouchInterceptHelper(scrollView.getTouchInterceptHelper());
    }

    /**
     * Rebuilds every label, so the views are cleared first to avoid duplicates when checkRefresh
     * calls this again. Selected ids are the main list followed by the sub list. In this class
     * both getters return null, so the ids come from mSqc, are filtered through the common map,
     * and any id missing from the all-skill map is removed and announced. A non-null list from an
     * override skips both the filtering and the removal notice.
     */
    protected void initAllIndexType() {
        mAllSkillLayout.removeAllViews();
        // 全部指标map
        Map<String, IndexCacheData> allSkillCacheMap = IndexCacheUtils.readAllSkillMap(getContext());

        // 全部指标列表
        List<IndexCacheData> allSkillList = IndexCacheUtils.readAllSkillList(getContext());

        List<String> ids = new ArrayList<>();
        //读取主图、附图全部指标
        List<String> mainSkillList = getMainSkillList();
        List<String> skillList = getSubSkillList();
        boolean isNeedFilterMain = mainSkillList != null;
        boolean isNeedFilterSub = skillList != null;
        ids.addAll(isNeedFilterMain ? mainSkillList : mSqc.getMainSkillList());
        ids.addAll(isNeedFilterSub ? skillList : mSqc.getSkillList());
        if (isNeedFilterMain || isNeedFilterSub)
            initMainOrSubSkill(mAllSkillLayout, ids, allSkillList);
        else {
            List<String> list = IndexCacheUtils.filterSkillFromCommonMap(getContext(), ids);
            initMainOrSubSkill(mAllSkillLayout, list, allSkillList);
            notifyOtherPageRemovingSkill(allSkillCacheMap, list);
        }
    }

    /**
     * 通知其他页面删除指标
     */
    private void notifyOtherPageRemovingSkill(Map<String, IndexCacheData> allSkillCacheMap, List<String> skillList) {
        // Only ids with no entry in the all-skill map are handled: each one is removed from the
        // chart as both a main and a sub index, then broadcast as removed. For example, a selected
        // id "X" absent from the map is dropped and announced.
        for (String key : skillList) {
            IndexCacheData indexCacheData = allSkillCacheMap.get(key);
            if (indexCacheData == null) {
                mSqc.removeMainSkill(key, false);
                mSqc.remove(key);
                String name = IndexCacheUtils.getSkillName(getContext(), key);
                boolean isMainSkill = IndexCacheUtils.isMainSkill(key);
                IndexCacheData data = new IndexCacheData(key, isMainSkill);
                notifySkillChanged(name, data, "chart.view.remove_skill");
            }
        }
    }

    /**
     * Adds one label per non-null cache entry, in cacheList order, whether or not it is selected.
     * Only ids found in skillList get the checked color; the others keep the layout's default. A
     * click is routed by item.isMainSkill to the main or sub handler.
     */
    private void initMainOrSubSkill(LinearLayout mainLayout, List<String> skillList, List<IndexCacheData> cacheList) {
        int checkedColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_lands_index_checked);
        for (IndexCacheData item : cacheList) {
            if (item == null)
                continue;
            String name = item.name;
            TextView textView = createTextView(name);
            mainLayout.addView(textView);
            textView.setOnClickListener(v -> {
                // When the permission check fails, the click does nothing further.
                if (!IndexPermissionUtils.checkIndexPermission(getContext(), v, item.id))
                    return;
                if (item.isMainSkill)
                    clickMainSkill(item.id, item.name, textView);
                else
                    clickSubSkill(item.id, item.name, textView);
            });
            if (skillList.contains(item.id)) {
                textView.setTextColor(checkedColor);
            }
        }

    }


    @Override
    protected void initData() {
        super.initData();
        // Lets the presenter pull symbol, finance and skill lists from this fragment through
        // IGetPagerData.
        mPresenter.setIGetPageDataListener(this);
    }

    /**
     * Inflated with a null parent, so layout_* attributes in the item XML are not applied.
     * Explicit params set the width to MATCH_PARENT and the height to 25dp.
     */
    protected TextView createTextView(String text) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_index_landscape_item, null);
        TextView indexLandscapeTv = view.findViewById(R.id.item_index_landscape_tv_id);
        indexLandscapeTv.setText(text);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ChartUtils.dp2px(25));
        indexLandscapeTv.setLayoutParams(params);
        return indexLandscapeTv;
    }

    private void toIndexSettings() {
        IndexSettingActivity.start(getContext());
    }

    /**
     * 忽略传入的步长，始终使用0
     */
    @Override
    protected void onMinutesClicked(int step) {
        super.onMinutesClicked(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the weight group is handled. An id other than the two weight buttons leaves
        // mWeightType unchanged but still reloads and broadcasts.
        if (radioGroup.getId() == R.id.item_weight_layout_id) {
            if (checkedId == R.id.item_weight_forward_id)
                mWeightType = 1;
            else if (checkedId == R.id.item_weight_none_id)
                mWeightType = 0;

            // Reloads the currently checked period with the new weight before other pages are
            // told.
            loadData(mRadioButtonHandler.getCheckedIndexId());

            //通知其他页面切换权重
            Intent intent = new Intent("chart.view.change_weight");
            intent.putExtra("weight", mWeightType);
            AppUtil.sendLocalBroadcast(getContext(), intent);
        }
    }

    /**
     * The chart is changed only when checkMainSkill returns true. The label is then colored by
     * whether the id is in the main list read after that call, and the presenter is asked to fetch
     * with a flag that is true when the id is absent. The change broadcast is sent only in that
     * case.
     */
    private void clickMainSkill(String skillId, String skillName, TextView view) {
        boolean isMethodType = isMethodType();
        boolean changed = false;
        if (checkMainSkill(skillId, true, !isMethodType)) {
            changed = true;
            List<String> mainSkillList = isMethodType ? mSqc.getMainSkillListOnly() : mSqc.getMainSkillList();
            mPresenter.fetchMainSkillIndexInThread(skillId, mainSkillList, !mainSkillList.contains(skillId));
            boolean isChecked = mainSkillList.contains(skillId);
            view.setTextColor(ChartUtils.getColorByAttr(getContext(),
                    isChecked ? R.attr.market_stock_detail_lands_index_checked : R.attr.market_stock_detail_lands_index_normal));
        }
        // Runs even when nothing changed: if the presenter has no K-line data, the checked period
        // is loaded.
        if (!mPresenter.hasKlineData()) {
            loadData(mRadioButtonHandler.getCheckedIndexId());
        }
        if (changed) {
            boolean isMainSkill = IndexCacheUtils.isMainSkill(skillId);
            IndexCacheData data = new IndexCacheData(skillId, isMainSkill);
            notifySkillChanged(skillName, data, "chart.view.change_skill");
        }
    }

    private void clickSubSkill(String id, String skillName, TextView view) {
        // Adding a sub index scrolls toward it and switches to K-line with step 0. Removing one
        // only resizes the K-line chart.
        boolean isChecked = beforeLoadingSkillData(skillName, id);
        view.setTextColor(ChartUtils.getColorByAttr(getContext(),
                isChecked ? R.attr.market_stock_detail_lands_index_checked : R.attr.market_stock_detail_lands_index_normal));
        if (isChecked) {
            //点击附图指标,需显示附图指标
            NestedScrollView scrollView = (NestedScrollView) mSqcParentLayout.getParent();
            // Posted so canScrollVertically is evaluated after the add has been handled. The
            // target Y is mSqc's height.
            scrollView.post(() -> {
                if (scrollView.canScrollVertically(1)) {
                    scrollView.smoothScrollTo(scrollView.getScrollX(), mSqc.getHeight());
                }
            });

            onKlineClicked(0);
        } else {
            checkKlineChartViewHeight();
        }
    }

    /**
     * Returns true only when the index is newly added. If it is already shown, it is removed and
     * announced, and false is returned. If add succeeds, it is remembered as skillOfSub, loaded
     * and announced. If add fails, false is returned, and a limit toast appears only when exactly
     * 5 sub indices are shown; otherwise the failure is silent.
     */
    private boolean beforeLoadingSkillData(String name, String skillId) {
        if (mSqc.contains(skillId)) {
            mSqc.remove(skillId, !isMethodType());
            notifySkillChanged(name, new IndexCacheData(skillId, IndexCacheUtils.isMainSkill(skillId)), "chart.view.change_skill");
            return false;
        }
        if (mSqc.add(skillId, !isMethodType())) {
            this.skillOfSub = skillId;
            loadSkillData(skillId);
            notifySkillChanged(name, new IndexCacheData(skillId, IndexCacheUtils.isMainSkill(skillId)), "chart.view.change_skill");
            return true;
        } else {
            if (mSqc.getSubSkillCount() == 5) {
                CommonUtils.toast(getContext(), R.string.chart_max_sub_skill_tips);
            }
        }
        return false;
    }

    @Override
    protected void onTrendClicked(int step) {
        super.onTrendClicked(step);
        // The index column is only offered in K-line mode.
        mIndexLayout.setVisibility(View.GONE);
        if (mCallback != null)
            mCallback.nextStep(step, "trend");

        checkTrendChartViewHeight();
    }

    @Override
    protected void onKlineClicked(int step) {
        super.onKlineClicked(step);
        mIndexLayout.setVisibility(View.VISIBLE);
        if (mCallback != null)
            mCallback.nextStep(step, "kline");

        checkKlineChartViewHeight();

        LogUtils.DEBUG.i("横屏，K线回调");
    }

    /**
     * 调整分时图的高度
     */
    private void checkTrendChartViewHeight() {
        post(() -> {
            mSqc.changeChartViewHeight(0, 1);
        });
    }

    /**
     * Uses the second argument 3 when there are no sub indices and 1 otherwise. The value 1 is the
     * same one trend mode uses.
     */
    private void checkKlineChartViewHeight() {
        post(() -> {
            if (mSqc.getSubSkillCount() == 0)
                mSqc.changeChartViewHeight(0, 3);
            else
                mSqc.changeChartViewHeight(0, 1);
        });
    }

    @Override
    protected SparseArray<ChartType> createChartTypes() {
        // Starts from the base mapping and overwrites entries so that the day, week and month ids
        // map to their BIG types. All seven minute period ids share K_MINUTES_BIG.
        SparseArray<ChartType> types = super.createChartTypes();
        types.put(R.id.chart_day_k, ChartType.K_DAY_BIG);
        types.put(R.id.chart_week_k, ChartType.K_WEEK_BIG);
        types.put(R.id.chart_month_k, ChartType.K_MONTH_BIG);
        types.put(R.id.chart_1minute_k, ChartType.K_MINUTES_BIG);
        types.put(R.id.chart_3minute_k, ChartType.K_MINUTES_BIG);
        types.put(R.id.chart_5minute_k, ChartType.K_MINUTES_BIG);
        types.put(R.id.chart_15minute_k, ChartType.K_MINUTES_BIG);
        types.put(R.id.chart_30minute_k, ChartType.K_MINUTES_BIG);
        types.put(R.id.chart_60minute_k, ChartType.K_MINUTES_BIG);
        types.put(R.id.chart_120minute_k, ChartType.K_MINUTES_BIG);
        return types;
    }

    @Override
    protected HashMap<String, ChartType> createSubChartTypes() {
        // Returns the shared static map itself, so any change a caller makes affects every user of
        // ChartUtils.BIG_CHART_TYPES.
        return ChartUtils.BIG_CHART_TYPES;
    }

    @Override
    public void updateView(Symbol symbol) {
        super.updateView(symbol);
    }

    @Override
    protected int getOrientation() {
        return LinearLayout.VERTICAL;
    }

    @Override
    protected void initMoreRadioButtonsByChild(IndexRadioButtonHandler handler, View root) {
    }

    /**
     * Landscape reuses the Portrait cross-line helper classes for both trend and K-line charts.
     */
    @Override
    protected AbsCrossLineHelper<TrendData> createCrossLineTrendHelper(Context context) {
        return new PortraitCrossLineTrendHelper(context);
    }

    @Override
    protected AbsCrossLineHelper<CandleLineSet> createCrossLineKlineHelper(Context context) {
        return new PortraitCrossLineKlineHelper(context);
    }

    /**
     * The new minimum height is applied to mSqc only when no sub indices are shown. With sub
     * indices, checkKlineChartViewHeight sizes the chart instead.
     */
    @Override
    public void onMinimumHeightChanged(int h) {
        super.onMinimumHeightChanged(h);
        post(() -> {
            if (mSqc.getSubSkillCount() == 0)
                UIUtils.setViewHeight(mSqc, h);
        });

        LogUtils.DEBUG.i(getClass().getSimpleName(), "最小高度=" + h);
    }

    @Nullable
    @Override
    public Symbol getSymbol() {
        // Casts the wrap data to StockDetailWrapData2, so the host must supply that type for this
        // class.
        if (mIGetWrapData != null) {
            StockDetailWrapData2 detailWrapData = (StockDetailWrapData2) mIGetWrapData.getWrapData(StockDetailWrapData2.class);
            return detailWrapData.getSymbol();
        }
        return null;
    }

    @Nullable
    @Override
    public Finance getFinance() {
        if (mIGetWrapData != null) {
            StockDetailWrapData2 detailWrapData = (StockDetailWrapData2) mIGetWrapData.getWrapData(StockDetailWrapData2.class);
            return detailWrapData.getFinance();
        }
        return null;
    }

    /**
     * 1 maps to the forward button; 0 and every other value map to R.id.chart_weight_none.
     */
    private int getIdByWeightType(int weightType) {
        switch (weightType) {
            case 1:
                return R.id.item_weight_forward_id;
        }
        return R.id.chart_weight_none;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_chart_landscape;
    }

    @Override
    public List<String> getMainSkillList() {
        return null;
    }

    @Override
    public List<String> getSubSkillList() {
        // Returning null makes initAllIndexType take the sub list from mSqc as well.
        return null;
    }
}
