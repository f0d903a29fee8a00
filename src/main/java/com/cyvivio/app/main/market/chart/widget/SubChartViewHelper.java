/*
 * Keeps the ordered list of sub-chart indicator types shown under a chart, a separate list of
 * main-chart indicator types, and a map from each sub-chart type to its SubChartViewItem view.
 * Types enter through add, putSkills or the cache reads in getSkillList and getMainSkillList, and
 * add or remove can persist the change through IndexCacheUtils. Padding and the injection object
 * are stored on the helper and pushed to every live view, and putSubChartView applies them to
 * views created later. getChartViews yields the views in list order and skips types whose map
 * entry is null.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 副图布局帮助类
 */

public class SubChartViewHelper implements InjectionListener {
    /**
     * Cap used by the one-argument constructor; add refuses new sub-chart types once the list
     * reaches the cap.
     */
    public static final int MAX_SUB_SKILL_COUNT = 5;
    /**
     * Used here only as the initial capacity of the main-chart list.
     */
    public static final int MAX_MAIN_SKILL_COUNT = 3;

    /**
     * Keys are never removed: remove stores null for the type, so every loop over keySet must
     * null-check the value.
     */
    private final HashMap<String, SubChartViewItem> mChartViewMap;
    /**
     * Built once with a 0 argument and kept out of the map, so the padding, point-count and
     * injection loops never reach it.
     */
    private final SubChartViewItem mTrendTurnoverItem;
    private final Context mContext;
    private List<String> mIndexTypeList;
    private final List<String> mMainIndexTypeList;
    /**
     * Non-positive sizes are raised to 1, so maxSize 0 or -3 gives a one-type list.
     */
    private final int mMaxSize;
    /**
     * Starts from the dimension resource and changes only when setSubSkillHeight gets a positive
     * height.
     */
    private int subSkillHeight = ChartUtils.getDimen(R.dimen.chart_view_sub_index_height);

    private int paddingStart;
    private int paddingTop;
    private int paddingEnd;
    private int paddingBottom;

    private InjectionObject injectionObject;

    SubChartViewHelper(Context context, int maxSize, boolean delayIinit) {
        mContext = context;
        mMaxSize = maxSize > 0? maxSize : 1;
        mIndexTypeList = new ArrayList<>(mMaxSize);
        mMainIndexTypeList = new ArrayList<>(MAX_MAIN_SKILL_COUNT);
        mChartViewMap = new HashMap<>(mMaxSize);
        mTrendTurnoverItem = new SubChartViewItem(mContext, 0);
        mTrendTurnoverItem.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, subSkillHeight));

        // When not delayed, the list is loaded from the cache if empty and a view is built for
        // each type; padding and injection are still unset then and reach these views through the
        // later setters.
        if (!delayIinit) {
            // 初始化指标
            List<String> skillList = getSkillList();
            for (String type : skillList) {
                LogUtils.DEBUG.d("SubChartViewHelper", "初始化副图指标：" + type);
                putSubChartView(type);
            }
        }
    }

    SubChartViewHelper(Context context) {
        this(context, MAX_SUB_SKILL_COUNT, false);
    }

    /**
     * Main-chart types are recorded without a cache write. Cached sub-chart types always get a
     * fresh view, replacing any earlier one, and are appended without the duplicate and size
     * checks that add applies.
     */
    void putSkills(List<String> skillList, List<String> cacheList) {
        for (String value : skillList) {
            if (!TextUtils.isEmpty(value)) {
                writeMainIndexType(value, false);
            }
        }

        for (String value : cacheList) {
            if (!TextUtils.isEmpty(value)) {
                putSubChartView(value);
                LogUtils.DEBUG.d(getClass().getSimpleName(), "putSkills(" + value + ")");
                mIndexTypeList.add(value);
            }
        }
    }

    public boolean add(String skill) {
        return add(skill, true);
    }

    /**
     * Returns false for an empty type, a type already listed or a full list; with mMaxSize 5 and
     * five types listed, a sixth returns false. An existing non-null view is reused rather than
     * rebuilt.
     */
    public boolean add(String skill, boolean writeCache) {
        if (!TextUtils.isEmpty(skill)
                && !mIndexTypeList.contains(skill)
                && mIndexTypeList.size() < mMaxSize) {
            mIndexTypeList.add(skill);

            SubChartViewItem item = mChartViewMap.get(skill);
            if (item == null) {
                putSubChartView(skill);
                LogUtils.DEBUG.d(getClass().getSimpleName(), "add(" + skill + ")");
            }

            if (writeCache) {
                IndexCacheUtils.writeSubChart(mContext, skill);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The view takes the current height, padding and injection object, so later setters need not
     * be repeated for it.
     */
    private void putSubChartView(String skill) {
        SubChartViewItem item = new SubChartViewItem(mContext, skill);
        item.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, subSkillHeight));
        item.setChartViewPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        item.setInjectionObject(injectionObject);
        mChartViewMap.put(skill, item);
    }

    public boolean remove(String skill) {
        return remove(skill, true);
    }

    /**
     * The view is detached from its parent. If it has none, getParent is null, the cast value
     * throws, and the error is only logged. The finally block nulls the map entry either way. The
     * cache write saves the whole remaining list, not just the removed type.
     */
    public boolean remove(String skill, boolean writeCache) {
        if (!TextUtils.isEmpty(skill) && mIndexTypeList.contains(skill)) {
            mIndexTypeList.remove(skill);

            SubChartViewItem item = mChartViewMap.get(skill);
            if (item != null) {
                try {
                    ViewGroup parent = (ViewGroup) item.getParent();
                    parent.removeView(item);
                } catch (Exception e) {
                    LogUtils.DEBUG.e("SubChartView", "没有父类布局>>" + e);
                } finally {
                    mChartViewMap.put(skill, null);
                }
            }

            if (writeCache) {
                IndexCacheUtils.writeSubChart(mContext, mIndexTypeList, "");
            }
            return true;
        } else {
            return false;
        }

    }

    public boolean removeMainSkill(String skill) {
        return removeMainSkill(skill, true);
    }

    /**
     * Touches only the main-chart list; no view is involved.
     */
    boolean removeMainSkill(String skill, boolean writeCache) {
        if (!TextUtils.isEmpty(skill) && mMainIndexTypeList.contains(skill)) {
            mMainIndexTypeList.remove(skill);
            if (writeCache) {
                IndexCacheUtils.writeMainChart(mContext, mMainIndexTypeList, "");
            }
            return true;
        }
        return false;
    }

    /**
     * Main-chart types are removed with a cache rewrite on each removal; sub-chart types are
     * removed without touching the cache.
     */
    public void removeCacheSkills() {
        remove(mMainIndexTypeList, true);
        remove(mIndexTypeList, false);
    }

    /**
     * Pops the last element until the list is empty; the loop ends only because each removal call
     * shrinks the list it reads the size from.
     */
    private void remove(List<String> skillList, boolean main) {
        while (true) {
            int size = skillList.size();
            if (size == 0) {
                break;
            }

            if (main) {
                removeMainSkill(mMainIndexTypeList.get(size - 1), false);
            } else {
                remove(skillList.get(size - 1), false);
            }
        }
    }

    SubChartViewItem getChartViewBy(String key) {
        return mChartViewMap.get(key);
    }

    SubChartViewItem getTrendTurnoverItem() {
        return mTrendTurnoverItem;
    }

    /**
     * Only views for types currently listed are hidden; views in the map for removed types are not
     * touched.
     */
    void showTrendTurnoverItem() {
        mTrendTurnoverItem.setVisibility(View.VISIBLE);
        // 隐藏副图
        for (SubChartViewItem item : getChartViews()) {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * Order follows mIndexTypeList; types with a null or missing view are left out, so the result
     * can be shorter than getCount.
     */
    List<SubChartViewItem> getChartViews() {
        List<SubChartViewItem> itemList = new ArrayList<>(mIndexTypeList.size());

        SubChartViewItem item;
        for (String key : mIndexTypeList) {
            item = mChartViewMap.get(key);
            if (item != null) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    boolean containKey(String skill) {
        return !TextUtils.isEmpty(skill) && mIndexTypeList.contains(skill);
    }

    public int getCount() {
        return mIndexTypeList.size();
    }

    /**
     * 返回指标列表，为空时从缓存读取
     */
    List<String> getSkillList() {
        // Falls back to the filtered cache only when the list is empty, then returns a copy so
        // edits by the caller don't change the stored list.
        if (mIndexTypeList == null || mIndexTypeList.size() == 0) {
            if (mIndexTypeList == null) {
                mIndexTypeList = new ArrayList<>();
            }
            List<String> skillList = IndexCacheUtils.readSubChart(mContext);
            skillList = IndexCacheUtils.filterSkillFromCommonMap(mContext, skillList);
            mIndexTypeList.addAll(skillList);
        }
        List<String> skillList = new ArrayList<>(mIndexTypeList.size());
        skillList.addAll(mIndexTypeList);
        return skillList;
    }

    /**
     * 单纯的看已经记录的指标列表
     */
    List<String> getSkillListOnly() {
        // Copy of the current list with no cache fallback, so it can be empty.
        List<String> indexList = new ArrayList<>(mIndexTypeList.size());
        indexList.addAll(mIndexTypeList);
        return indexList;
    }

    List<String> getMainSkillList() {
        // Same lazy cache fill as getSkillList, for the main-chart list.
        if (mMainIndexTypeList.size() == 0) {
            List<String> skillList = IndexCacheUtils.readMainChart(mContext);
            skillList = IndexCacheUtils.filterSkillFromCommonMap(mContext, skillList);
            mMainIndexTypeList.addAll(skillList);
        }
        List<String> skillList = new ArrayList<>(mMainIndexTypeList.size());
        skillList.addAll(mMainIndexTypeList);
        return skillList;
    }

    /**
     * 单纯的看已经记录的主图指标列表
     */
    List<String> getMainSkillListOnly() {
        List<String> indexList = new ArrayList<>(mMainIndexTypeList.size());
        indexList.addAll(mMainIndexTypeList);
        return indexList;
    }

    /**
     * The cache write runs whenever writeCache is true, whether or not the type was added to the
     * list.
     */
    void writeMainIndexType(String skill, boolean writeCache) {
        if (!TextUtils.isEmpty(skill) && !mMainIndexTypeList.contains(skill)) {
            mMainIndexTypeList.add(skill);
        }

        if (writeCache) {
            IndexCacheUtils.writeMainChart(mContext, skill);
        }
    }

    int readWeightType() {
        return IndexCacheUtils.readWeightType(mContext);
    }

    void writeWeightType(int weightType) {
        IndexCacheUtils.writeWeightType(mContext, weightType);
    }

    /**
     * Negative heights become 0. A height of 0 leaves the stored height and the turnover view as
     * they are, but the loop still sets each listed sub view to height 0, collapsing them.
     */
    void setSubSkillHeight(int height) {
        height = Math.max(height, 0);
        if (height != 0) {
            subSkillHeight = height;
            changeTrendTurnoverItemOnly(height);
        }

        for (SubChartViewItem item : getChartViews()) {
            changeViewHeight(item, height);
        }
    }

    void changeTrendTurnoverItemOnly(int height) {
        changeViewHeight(mTrendTurnoverItem, Math.max(height, 0));
    }

    /**
     * Assumes layout params are already set, as putSubChartView and the constructor do;
     * requestLayout applies the new height and postInvalidate redraws.
     */
    private void changeViewHeight(SubChartViewItem view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.requestLayout();
        view.postInvalidate();
    }

    /**
     * Stored values reach views built later through putSubChartView; existing non-null views are
     * updated now.
     */
    public void setChartViewPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.paddingStart = paddingStart;
        this.paddingTop = paddingTop;
        this.paddingEnd = paddingEnd;
        this.paddingBottom = paddingBottom;
        for (String key : mChartViewMap.keySet()) {
            SubChartViewItem item = mChartViewMap.get(key);
            if (item != null) {
                item.setChartViewPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
            }
        }
    }

    /**
     * Not stored, so views created after this call keep their own default point count.
     */
    public void setDefaultShowPointNumbers(int showPointNumbers) {
        for (String key : mChartViewMap.keySet()) {
            SubChartViewItem item = mChartViewMap.get(key);
            if (item != null) {
                item.setDefaultShowPointNumbers(showPointNumbers);
            }
        }
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        // Stored for future views and pushed to every existing non-null view.
        this.injectionObject = injectionObject;
        for (String key : mChartViewMap.keySet()) {
            SubChartViewItem item = mChartViewMap.get(key);
            if (item != null) {
                item.setInjectionObject(injectionObject);
            }
        }
    }

    @Override
    public InjectionObject getInjectionObject() {
        return injectionObject;
    }
}
