/*
 * Shows the portrait stock chart with an indicator grid under it, and applies price weighting and
 * main-chart or sub-chart indicator choices to the chart controller mSqc and the presenter.
 * Choices arrive from the popup menu, from the grid through nextStep, and from other detail pages
 * through local broadcasts. The broadcasts are registered in initLayoutByChild and unregistered in
 * onDestroy. Grid item clicks zoom or move the chart, or hand the current cycle, skills and
 * weighting to the activity for landscape. The checked cycle is also checked against the stored
 * preference on show and refresh, and reloaded if it changed.
 */
package com.cyvivio.app.main.market.chart.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvivio.R;
import com.cyvivio.app.base.wrap.StockDetailWrapData;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexPermissionUtils;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.entity.CandleLineSet;
import com.cyvivio.app.main.market.chart.helper.AbsCrossLineHelper;
import com.cyvivio.app.main.market.chart.helper.IndexInChartHandler;
import com.cyvivio.app.main.market.chart.helper.IndexKlinePopupWindow;
import com.cyvivio.app.main.market.chart.helper.PortraitCrossLineKlineHelper;
import com.cyvivio.app.main.market.chart.helper.PortraitCrossLineTrendHelper;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.IndexGridLayout;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.ValuePreference;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.Callback;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;

import java.util.List;

/**
 * 股票详情页
 */
public class StockChartFragment extends AbstractChartFragment implements IndexInChartHandler.OnItemCheckListener
        , BroadcastRegister.Callback, Callback<IndexCacheData> {

    /**
     * Sentinel meaning no landscape hand-off has recorded a cycle yet. onResume skips its reload
     * while currentCheckedIndex still holds it.
     */
    private static final int DEFAULT_INDEX = -800;

    /**
     * Display name of the current weighting. initLayoutByChild replaces it with the name for the
     * type read from mSqc, and loadMainSkillWeightData updates it. It is also the first segment of
     * getSelectedString.
     */
    private String mCurrentWeight = BUtils.getString(R.string.forward_weight);

    protected LinearLayout mIndexParentLayout;

    /**
     * Set in onLandscapeInvoked to the cycle id that was checked when landscape opened. onResume
     * compares it with mCurrentSelectId to decide whether to reload.
     */
    protected int currentCheckedIndex = DEFAULT_INDEX;
    protected IndexGridLayout mIndexGridLayout;
    private View mDrawerLayout;
    /**
     * Kept so a repeated initLayoutByChild can unregister the earlier receiver first, and so
     * onDestroy can unregister it.
     */
    private BroadcastRegister mIndexChangeRegister;

    @Override
    protected void initLayoutByChild(View view) {
        super.initLayoutByChild(view);
        mIndexParentLayout = view.findViewById(R.id.market_stock_detail_chart_top_layout_id);
        // The type is read before the name because the name is looked up from the type.
        mWeightType = mSqc.readWeightType();
        mCurrentWeight = mSqc.getWeightNameByType(mWeightType);

        mDrawerLayout = view.findViewById(R.id.chart_five_data_layout_parent);
        mIndexGridLayout = view.findViewById(R.id.index_grid_layout_id);
        // The grid reports picks back through nextStep, which sends them into
        // setupIndexName2Field.
        mIndexGridLayout.setCallback(this);
        mIndexGridLayout.setStock(mStock);
        mSqc.showIndexInChartHandlerView();
        mSqc.setOnItemCheckListener(this);
        mIndexView.setText(mCurrentWeight);

        View.OnClickListener listener = v -> {

        };
        mSqc.setMainViewOnClickListener(listener);
        mSqc.setSubViewOnClickListener(listener);

        // Posted so it runs after the current layout pass. For the listed stock types and for
        // international indices, other than HK futures and HK funds, the chart, drawer layout and
        // tick adapter all get the same enlarged height.
        getHandler().post(() -> {
            int stockType = Stocks.getStockType(mStock.marketId);
            if (stockType == 3 || stockType == 9 || stockType == 19 || stockType == 10 || stockType == 11
                    || Stocks.isInternationalIndex(mStock.marketId)) {
                // 在指定市场下面，如果是指数，把技术指标部分布局占满全屏
                if (!Stocks.isHKFutures(mStock.marketId) && !Stocks.isHKFund(getContext(), mStock.marketId)) {
                    // Example: with a 2000 px screen at density 3, dp2px(315) is 945, so height is
                    // 1055 px.
                    int height = BUtils.getHeight() - BUtils.dp2px(315);
                    mSqc.changeChartViewHeight(height, 0);
                    changeViewHeight(mDrawerLayout, height);
                    changeDrawerPosition();
                    if (mBSTickDataWrap != null) {
                        mBSTickDataWrap.setTickAdapterHeight(height);
                    }
                }
            }
        });

        // 技能和指标的注册广播
        String[] broadIds = new String[] {"chart.view.change_weight",
                "chart.view.change_skill",
                "chart.view.remove_skill"};
        // Covers the three actions handled in onReceive: weighting change, skill change and skill
        // removal.
        if (mIndexChangeRegister != null) {
            mIndexChangeRegister.unregisterLocal();
        }
        mIndexChangeRegister = BroadcastRegister.registerLocal(getContext(), this, broadIds);

        // Posted so subclass hooks fill the top layout and the grid after the setup above has
        // finished.
        post(() -> {
            initIndexParentLayout(view, mIndexParentLayout);
            initFillIndexGridLayout(mIndexGridLayout);
        });
    }

    protected void initFillIndexGridLayout(IndexGridLayout indexGridLayout) {
        // Default fill argument is 0; subclasses can override this hook.
        indexGridLayout.fill(0);
    }

    /**
     * Empty hook that subclasses override to add views to the top layout.
     */
    protected void initIndexParentLayout(View view, LinearLayout mIndexParentLayout) {};

    /**
     * 在指定市场下面，如果是指数，把技术指标部分布局占满全屏
     * @param v
     */
    private void changeViewHeight(View v, int height) {
        // A missing view or missing layout params leaves the height unchanged.
        if (v != null) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params != null) {
                params.height = height;
                v.setLayoutParams(params);
            }
        }
    }

    /**
     * 把五档行情的布局换到 整个分时界面的中间
     */
    private void changeDrawerPosition(){
        try {
            // Example at density 3 on a 2000 px screen: (2000 - 945 - 135) / 3 = 306 by integer
            // division, minus 27 gives a top margin of 279 px. A null drawer or non-RelativeLayout
            // params throws, which is caught and printed, so the drawer keeps its old position.
            int height = (BUtils.getHeight() - BUtils.dp2px(315) - BUtils.dp2px(45)) / 3 - BUtils.dp2px(9);
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mFiveDataDrawer.getLayoutParams();
            layoutParams.topMargin = height;
            mFiveDataDrawer.setLayoutParams(layoutParams);
        } catch (Exception i) {
            i.printStackTrace();
        }
    }

    @Override
    public void onItemChecked(int index) {
        // Grid item positions: 0 zoomOut, 1 move left, 2 move right, 3 landscape from trend, 4
        // zoomIn, 5 landscape from K-line. Any other index does nothing.
        switch (index) {
            case 0:
                mSqc.zoomOut();
                break;
            case 1:
                mSqc.move2Left();
                break;
            case 2:
                mSqc.move2Right();
                break;
            case 3:
                onLandscapeInvoked(false);
                break;
            case 4:
                mSqc.zoomIn();
                break;
            case 5:
                onLandscapeInvoked(true);
                break;
        }
    }

    /**
     * 横屏调用
     */
    private void onLandscapeInvoked(boolean fromKline) {
        if (mActivity != null && mActivity instanceof OnChildInvokeListener) {
            // Stays 0 if the wrap-data lookup throws, and then METHOD_THL is left untouched.
            long methodType = 0L;
            try {
                StockDetailWrapData stockDetailWrapData =
                        (StockDetailWrapData)mActivity.getWrapData(StockDetailWrapData.class);
                methodType = stockDetailWrapData.getMethodType();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs even after an exception. METHOD_THL is set only for a
                // nonzero method type, with the placeholder title "--" and the current main and
                // sub skill lists.
                if(methodType != 0L){
                    METHOD_THL.set(new BSTitle("--", methodType, mSqc.getMainSkillListOnly(), mSqc.getSkillListOnly()));
                }
            }
            // Records the cycle so onResume can tell whether it changed while in landscape.
            currentCheckedIndex = getCheckedIndexId();
            List<String> mainSkillList = getMainSkillList();
            String mainSkill = null;
            // Takes the first checked main skill from the grid. It is null when the grid is not
            // bound or nothing is checked.
            if (mainSkillList != null && mainSkillList.size() != 0) {
                mainSkill = mainSkillList.get(0);
            }
            ((OnChildInvokeListener) mActivity).
                    onLandscapeInvoked(currentCheckedIndex, mainSkill, skillOfSub, mWeightType, methodType, fromKline);
        }
    }

    @Override
    protected void onIndexesClicked() {
        // The popup opens only on K-line cycles, not in one-day or five-day trend mode.
        if (getCheckedIndexId() == R.id.chart_one_day
                || getCheckedIndexId() == R.id.chart_five_day) {
            return;
        }

        ThemeUtil.setLanguageConfig(getContext());

        new IndexKlinePopupWindow(getContext()).show(mMenuLayout, getSelectedString(),
                new ElementPopupWindow.OnItemSelectedCallback() {
            @Override
            public void onItemClicked(View item, String value) {
                // Empty picks are ignored. Otherwise the item's view id drives the radio button,
                // and the value is used both as the display text and as the lookup key.
                if (!TextUtils.isEmpty(value)) {
                    onRadioButtonClicked(item.getId());
                    setupIndexName2Field(value, value);
                }
            }

            @Override
            public void onDismiss() {
                mIndexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_expansion_triangle, 0);
            }
        });

        mIndexView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_shrink_triangle, 0);
    }

    /**
     * 构建PopupWindow 展现数据
     * @return 复权|主图指标|副图指标
     */
    private String getSelectedString() {
        // Example: weighting W, main skill A, sub skills B and C give "W|A|B|C". Empty skill lists
        // leave empty segments, such as "W||".
        return mCurrentWeight + "|" + getMainSkillNames() + "|" + getSubSkillNames();
    }
    private String getMainSkillNames() {
        List<String> indexCacheList = IndexCacheUtils.filterSkillFromCommonMap(getContext(),
                mSqc.getMainSkillList());
        return getSkillNameBy(indexCacheList);
    }

    private String getSubSkillNames() {
        List<String> indexCacheList = IndexCacheUtils.filterSkillFromCommonMap(getContext(),
                mSqc.getSkillList());
        return getSkillNameBy(indexCacheList);
    }

    /**
     * Maps each indicator type to its display name via mSqc and joins the names with "|". An empty
     * list, or names that join to an empty string, give "".
     */
    private String getSkillNameBy(List<String> lists) {
        String result = "";
        int length = lists.size();
        if (length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                String indexName = mSqc.getIndexNameByIndexType(lists.get(i));
                sb.append(indexName);
                if (i != length - 1) {
                    sb.append("|");
                }
            }

            if (!TextUtils.isEmpty(sb.toString())) {
                result = sb.toString();
            }
        }
        return result;
    }

    /**
     * Entry for both popup and grid picks. A weighting name reloads data with the new weighting.
     * Otherwise the first enabled indicator whose name matches is permission-checked and toggled
     * on the main or sub chart, and other pages are notified. Afterwards the K-line view is
     * redrawn if sub panels were added, and a trend cycle is switched to day K.
     */
    protected void setupIndexName2Field(String value, Object object) {
        if (object == null) {// 空引用
            return;
        }

        String valueOfObject = object.toString();
        // Sub count before the change, used at 319 to detect added sub panels.
        int oldCount = mSqc.getSkillListOnly().size();
        // Read before any loading, because the final step changes the checked cycle.
        boolean isKlineClicked = isKlineButtonChecked();
        if (!TextUtils.isEmpty(valueOfObject)) {
            String forwardWeight = ChartUtils.getString(getContext(), R.string.forward_weight);
            String noneWeight = ChartUtils.getString(getContext(), R.string.none_weight);
            // A weighting pick returns early and skips the sub-count and cycle steps below;
            // loadMainSkillWeightData does its own switch from trend to day K.
            if (valueOfObject.equals(forwardWeight) || valueOfObject.equals(noneWeight)) { // 选择的是复权类型
                loadMainSkillWeightData(value, ChartUtils.getWeightType(mActivity, value));
                mIndexView.setText(valueOfObject);
                return;
            } else {
                // In method mode the indicator choices are not written to the cache.
                boolean writeIndexTypeCache = needSaveIndexTypeCache();
                List<IndexCacheData> lists = IndexCacheUtils.getEnableSkillList(getContext());
                for (IndexCacheData data : lists) {
                    boolean needRefresh = false;
                    if (!TextUtils.isEmpty(data.name) && data.name.equals(valueOfObject)) {
                        if (IndexPermissionUtils.checkIndexPermission(getContext(), mSqc, data.id)) {
                            // 检测成功，根据指标的类型加载主图或副图数据
                            if (data.isMainSkill) {
                                // On a trend cycle only checkMainSkill runs, with no fetch. The
                                // day-K load at the end of this method then brings the K-line
                                // data.
                                if (isKlineClicked) {
                                    needRefresh = loadMainSkillData(value, data.id, false, writeIndexTypeCache);
                                } else {
                                    needRefresh = checkMainSkill(data.id, false, writeIndexTypeCache);
                                }

                                if (needRefresh) {
                                    // Broadcasts the change so other detail pages apply it in
                                    // their onReceive.
                                    notifySkillChanged(value, data, "chart.view.change_skill");
                                }
                                LogUtils.DEBUG.e("IndexCacheUtils", "1>>setupIndexName2Field() "
                                        + data.id + ", " + data.name + ", " + needRefresh);
                            } else {
                                // The two branches differ only in the refresh flag, which equals
                                // isKlineClicked, so sub data is fetched only on K-line cycles.
                                if (isKlineClicked) {
                                    needRefresh = loadSubSkillData(value, data.id, true, writeIndexTypeCache);
                                } else {
                                    needRefresh = loadSubSkillData(value, data.id, false, writeIndexTypeCache);
                                }

                                LogUtils.DEBUG.e("IndexCacheUtils", "2>>setupIndexName2Field() "
                                        + data.id + ", " + data.name +", " + needRefresh);

                                if (needRefresh) {
                                    notifySkillChanged(value, data, "chart.view.change_skill");
                                }
                            }
                        }
                        // Stops at the first name match whether or not the permission check
                        // passed.
                        break;
                    }
                }
            }
        }

        // Example: oldCount 2 and 3 after an add gives 1, so onKlineClicked(mCurrentId) redraws
        // with the new panel. A removal gives a negative value and no redraw.
        if (mSqc.getSkillListOnly().size() - oldCount > 0) {
            onKlineClicked(mCurrentId);
        }

        if (!isKlineClicked) {
            // Radio position 2 is checked together with loading chart_day_k, matching
            // loadMainSkillWeightData.
            mRadioButtonHandler.setCheckedByIndex(2);
            loadData(R.id.chart_day_k);
        }
    }

    /**
     * 非方法类型时才保存指标设置缓存
     * @return
     */
    protected boolean needSaveIndexTypeCache() {
        return !isMethodType();
    }

    private boolean loadSubSkillData(String stockCacheName,
                                     String skillOfSub, boolean needRefresh, boolean writeIndexTypes) {
        LogUtils.DEBUG.i("StockChartFragment", "加载副图指标：" + stockCacheName
                +", isKline=" + needRefresh + ", saveIndexType=" + writeIndexTypes);
        // Works as a toggle: a present sub skill is removed and an absent one is added. Returns
        // true when the sub list changed.
        if (mSqc.contains(skillOfSub)) {
            if (mSqc.getSkillListOnly().size() >= 1) {
                mSqc.remove(skillOfSub, writeIndexTypes);
                return true;
            }
        } else {
            // When add returns false, the tip is shown only at exactly 5 sub skills. Any other
            // failure returns false silently.
            boolean result = mSqc.add(skillOfSub, writeIndexTypes);
            if (result) {
                // Remembered so onLandscapeInvoked can pass the last added sub skill to the
                // activity.
                this.skillOfSub = skillOfSub;
                // K线时加载指标数据
                if (needRefresh) {
                    loadSkillData(skillOfSub);
                }
                return true;
            } else {
                if (mSqc.getSubSkillCount() == 5) {
                    CommonUtils.toast(getContext(), R.string.chart_max_sub_skill_tips);
                }
            }
        }

        return false;
    }

    /**
     * Removes the skill from mSqc without persisting, and from the returned main-only list, but
     * only when that list is non-empty and contains it.
     */
    protected void removeMainSkill(String skillOfSub) {
        List<String> skillList = mSqc.getMainSkillListOnly();
        int count = skillList.size();
        if (count == 0) {
            skillList = mSqc.getMainSkillList();
        } else if (skillList.contains(skillOfSub)) {
            mSqc.removeMainSkill(skillOfSub, false);
            skillList.remove(skillOfSub);
        }
    }

    private void removeSubSkillData(String skillOfSub) {
        int size = mSqc.getSkillListOnly().size();
        // Removes the skill only if it is present and more than one sub skill exists, so the last
        // sub panel stays. Nothing is persisted.
        if (mSqc.contains(skillOfSub) && size > 1) {
            mSqc.remove(skillOfSub, false);
        }
    }

    private void loadMainSkillWeightData(String valueOfObject, int weightType) {
        mCurrentWeight = valueOfObject;
        mWeightType = weightType;
        // The weight type is persisted only outside method mode. Trend cycles are switched to day
        // K before loading.
        if (needSaveIndexTypeCache()) {
            mSqc.writeWeightType(mWeightType);
        }
        int cycleId = getCheckedIndexId();
        if (cycleId == R.id.chart_one_day || cycleId == R.id.chart_five_day) {
            mRadioButtonHandler.setCheckedByIndex(2);
            cycleId = R.id.chart_day_k;
        }
        loadData(cycleId);
    }

    /**
     * 加载主图指标数据
     * @param stockCacheName 主图名称
     * @param skillOfMain 主图指标名称
     * @param fromLandscape 是否从横屏进入，
     * @param writeIndexTypes 是否需要写入缓存
     * @return
     */
    protected boolean loadMainSkillData(String stockCacheName, String skillOfMain,
                                        boolean fromLandscape, boolean writeIndexTypes) {
        LogUtils.DEBUG.i("StockChartFragment", "加载主图指标：" + stockCacheName + ", " + skillOfMain
                + ", fromLandscape=" + fromLandscape + ", isWriteSp="+writeIndexTypes);

        // Returns true only when checkMainSkill accepts and the presenter already has K-line data.
        // The third argument tells the fetch whether the skill is absent from the list chosen
        // below.
        if (checkMainSkill(skillOfMain, fromLandscape, writeIndexTypes)) {
            // get main skill list.
            List<String> mainSkillList;
            if (mPresenter.hasKlineData()) {
                // Method mode uses mSqc's main-only list; otherwise the full main list is used.
                if (isMethodType()) {
                    mainSkillList = mSqc.getMainSkillListOnly();
                } else {
                    mainSkillList = mSqc.getMainSkillList();
                }

                mPresenter.fetchMainSkillIndexInThread(skillOfMain, mainSkillList, !mainSkillList.contains(skillOfMain));
                return true;
            }
        }

        return false;
    }

    private boolean isKlineButtonChecked() {
        int cycleIndex = getCheckedIndexId();
        // True for any cycle except one-day and five-day.
        return cycleIndex != R.id.chart_one_day
                && cycleIndex != R.id.chart_five_day;
    }

    @Override
    protected void onTrendClicked(int cycleIndex) {
        super.onTrendClicked(cycleIndex);
        // The grid is hidden on trend cycles and shown again on K-line cycles at 443.
        mIndexGridLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onKlineClicked(int cycleIndex) {
        super.onKlineClicked(cycleIndex);
        mIndexGridLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // After a pause the grid is refreshed before the base resume runs.
        if (isPaused() && mIndexGridLayout != null) {
            mIndexGridLayout.refresh();
        }

        super.onResume();
        // Reloads, checks the radio button and updates the minute text only after a landscape
        // hand-off recorded a cycle that now differs from mCurrentSelectId.
        if (mCurrentSelectId != currentCheckedIndex
                && currentCheckedIndex != DEFAULT_INDEX) {
            loadData(mCurrentSelectId);
            mRadioButtonHandler.setCheckedById(mCurrentSelectId);
            changeMinuteText(mCurrentSelectId);

            LogUtils.DEBUG.i(StockChartFragment.class.getSimpleName(), "onResume()");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initLayoutByChild.
        mIndexChangeRegister.unregisterLocal();
    }

    @Override
    protected AbsCrossLineHelper<TrendData> createCrossLineTrendHelper(Context context) {
        return new PortraitCrossLineTrendHelper(context);
    }

    @Override
    protected AbsCrossLineHelper<CandleLineSet> createCrossLineKlineHelper(Context context) {
        return new PortraitCrossLineKlineHelper(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String skillName = intent.getStringExtra("title");

        // In method mode every action, including weighting changes, is reduced to pushing the
        // current skill lists to the presenter.
        if (isMethodType()) {
            if (mPresenter != null) {
                mPresenter.updateKlineParameter(mSqc.getMainSkillListOnly(), mSqc.getSkillListOnly());
            }
            return;
        }

        if ("chart.view.change_skill".equals(action)) {
            IndexCacheData data = intent.getParcelableExtra("mainSkill");
            ObjectMark mark = (ObjectMark) intent.getSerializableExtra("object");
            // 每个详情页只能接受其他详情页发过来的广播消息，不能接收自己发过去的广播消息
            if (mObjectMark != mark && data != null) {
                String skillOfMain = data.id;
                boolean isMainSkill = data.isMainSkill;
                if (isMainSkill) {
                    loadMainSkillData(skillName, skillOfMain, true, false);
                } else {
                    LogUtils.DEBUG.e("IndexCacheUtils", "StockChartFragment.onReceive() "
                            + skillName +"/" + skillOfMain +", this=" + this);
                    loadSubSkillData(skillName, skillOfMain, true, false);
                }
                mIndexGridLayout.refresh();
            }

            if (mPresenter != null) {
                mPresenter.updateKlineParameter(mSqc.getMainSkillListOnly(), mSqc.getSkillListOnly());
            }
        } else if ("chart.view.remove_skill".equals(action)) {
            IndexCacheData data = intent.getParcelableExtra("mainSkill");
            ObjectMark mark = (ObjectMark) intent.getSerializableExtra("object");
            if (data != null) {
                String skillOfSub = data.id;
                boolean isMainSkill = data.isMainSkill;
                // Local lists change only for other pages' broadcasts, but the presenter's
                // main-skill removal at 526 runs for this page's own broadcast too.
                if (mObjectMark != mark) {  // 自己发出的广播消息不处理
                    if (isMainSkill) {
                        removeMainSkill(skillOfSub);
                    } else {
                        removeSubSkillData(skillOfSub);
                    }
                    mIndexGridLayout.refresh();
                }
                if (isMainSkill) {
                    mPresenter.removeMainSkill(skillOfSub);
                }
            }

            if (mPresenter != null) {
                mPresenter.updateKlineParameter(mSqc.getMainSkillListOnly(), mSqc.getSkillListOnly());
            }
        } else if ("chart.view.change_weight".equals(action)) {
            // A missing weight extra defaults to type 1.
            int weightType = intent.getIntExtra("weight", 1);
            loadMainSkillWeightData(mSqc.getWeightNameByType(weightType), weightType);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_chart;
    }

    @Override
    public void nextStep(IndexCacheData data, int type, String field) {
        // Grid picks pass the indicator name as both the value and the lookup object.
        setupIndexName2Field(data.name, data.name);
    }

    @Override
    public void onMinimumHeightChanged(int minimumHeight) {
        super.onMinimumHeightChanged(minimumHeight);

        // The drawer, chart and first switcher child all get the same minimum height.
        mDrawerLayout.setMinimumHeight(minimumHeight);
        mChartViewLayout.setMinimumHeight(minimumHeight);
        mSwitcherFirstChildLayout.setMinimumHeight(minimumHeight);
    }

    @Override
    protected void onFragmentShown(boolean isShown) {
        // The grid is refreshed on show. The base handling is skipped when the stored cycle
        // changed, because isCycleIdChanged already posts its own load.
        if (isShown) {
            doRefreshIndexWhileFragmentShown();
        }

        if (!isCycleIdChanged()) {
            super.onFragmentShown(isShown);
        }
    }

    protected void doRefreshIndexWhileFragmentShown() {
        if (mIndexGridLayout != null) {
            mIndexGridLayout.refresh();
        }

        // Cached skills are cleared only while needGetDataCreating is false.
        if (mSqc != null && !needGetDataCreating) {
            LogUtils.DEBUG.d(getClass().getSimpleName(), "onFragmentShown() mSqc.removeCacheSkills()");
            mSqc.removeCacheSkills();
        }
    }

    @Override
    public void onRefresh() {
        if (mIndexGridLayout != null) {
            mIndexGridLayout.refresh();
        }

        // Same rule as onFragmentShown: the base refresh is skipped when the stored cycle changed.
        if (!isCycleIdChanged()) {
            super.onRefresh();
        }
    }

    /**
     * When the stored default cycle differs from mCurrentId, it adopts that cycle as both current
     * and selected, updates the minute text, posts a radio check and load, and returns true.
     * Callers then skip their own refresh.
     */
    private boolean isCycleIdChanged() {
        ValuePreference prf = Preferences.get().getValuePreference();
        if (prf.getDefaultCheckedCycleId() != mCurrentId) {
            mCurrentId = prf.getDefaultCheckedCycleId();
            mCurrentSelectId = mCurrentId;
            changeMinuteText(mCurrentId);
            final int position = prf.getDefaultCheckedPosition();
            // Posted so the radio update and load run after the current callback returns.
            post(new Runnable() {
                @Override
                public void run() {
                    mRadioButtonHandler.setCheckedByIndex(position);
                    loadData(mCurrentId);
                }
            });

            LogUtils.DEBUG.e(StockChartFragment.class.getSimpleName(), "isCycleIdChanged()");
            return true;
        }

        return false;
    }
    @Override
    public List<String> getMainSkillList() {
        // Null until the grid is bound; onLandscapeInvoked handles a null list.
        return mIndexGridLayout != null ? mIndexGridLayout.getCheckedMainSkillList() : null;
    }

    @Override
    public List<String> getSubSkillList() {
        return mIndexGridLayout != null ? mIndexGridLayout.getCheckedSubSkillList() : null;
    }
}
