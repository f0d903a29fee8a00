/*
 * Lets the user pick, for each of three signal indicators, which chart cycles raise an up (green
 * line) or down (red line) alert, then loads and saves that choice through FutureIndexPresenter.
 * initLayout builds two maps from indicator id to a SparseArray of check boxes keyed by cycle
 * code. mIndexIdList keeps the same ids in display order. initData fetches the stored config, and
 * initDefaultSetting ticks the boxes from it. onSave walks the ids, turns the checked boxes back
 * into cycle code strings and posts them as JSON, so loading and saving only agree while both use
 * the same cycle keys.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.entity.FiwIndexBean;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexCache;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexPresenter;
import com.velvono.common.Callback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 智能盯盘-指标设置
 */

public class FutureIndexSettingFragment extends BaseFragment {
    /**
     * Cycle codes serve as SparseArray keys and, as decimal strings, as the values exchanged with
     * the server; code 2 is not used, so 120 minutes is 3 and the day line is 4.
     */
    private static final int CYCLE_MINUTE30 = 0; // 30分钟
    private static final int CYCLE_MINUTE60 = 1; // 60分钟
    private static final int CYCLE_MINUTE120 = 3; // 120分钟
    private static final int CYCLE_DAY = 4; // 日线
    /**
     * Initial capacity only: each line holds three boxes, two timed cycles plus the day box.
     */
    private static final int CYCLE_COUNT = 3;
    /**
     * Capacity hint for the three indicator sections built in initLayout.
     */
    private static final int INDEX_COUNT = 3;

    public FutureIndexSettingFragment() {
    }

    /**
     * Host receiver for load results; it is null when the context does not implement Callback, so
     * every use checks for null.
     */
    private Callback<Object> mCallback;
    /**
     * Maps each indicator id to its green-line (up) boxes; setSectionIndex fills it, and loading,
     * reset and save read it.
     */
    private Map<String, SparseArray<CheckBox>> mGreenCbsMap;
    private Map<String, SparseArray<CheckBox>> mRedCbsMap;
    /**
     * Indicator ids in section order; saveIndexes iterates this list, so saved indexes come out in
     * the same order.
     */
    private List<String> mIndexIdList = null;
    /**
     * The user's indicator group, used only to look up display names when saving; may be null.
     */
    private Group mGroup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The generic cast is unchecked, so only the interface is tested: a host without
            // Callback throws ClassCastException, which leaves mCallback null.
            mCallback = (Callback<Object>) context;
        } catch (Exception e) {
            mCallback = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_future_index_setting;
    }

    @Override
    protected void initLayout(View view) {
        view.findViewById(R.id.fis_function_introduce_id).setOnClickListener(v -> onIntroduce());
        ((TextView)view.findViewById(R.id.fis_bottom_reset_id)).setOnClickListener(v -> onReset());
        ((TextView)view.findViewById(R.id.fis_bottom_save_id)).setOnClickListener(v -> onSave());

        // initDefaultSetting, resetIndexComponent and saveIndexes read these collections, so they
        // must run after initLayout.
        mGreenCbsMap = new HashMap<>(INDEX_COUNT);
        mRedCbsMap = new HashMap<>(INDEX_COUNT);
        mIndexIdList = new ArrayList<>(INDEX_COUNT);

        // The signal ids passed here must match mIndexIdList and the ids the server returns,
        // because both the map lookups and saving are keyed by them.
        setSectionIndex(view, R.id.fis_item_content_layout1_id, R.string.future_index_signal_index1,
            R.mipmap.icon_blue2yellow, R.mipmap.icon_yellow2blue, IndexMathTool.SKILL_DXCP, mGreenCbsMap, mRedCbsMap);
        setSectionIndex(view, R.id.fis_item_content_layout2_id, R.string.future_index_signal_index2,
            R.mipmap.icon_yellow2blue, R.mipmap.icon_blue2yellow, IndexMathTool.SKILL_ZXCP, mGreenCbsMap, mRedCbsMap);
        setSectionIndex(view, R.id.fis_item_content_layout3_id, R.string.future_index_signal_index3,
            R.mipmap.icon_high_sell, R.mipmap.icon_low_buy, "主战系统", mGreenCbsMap, mRedCbsMap);

        mIndexIdList.add(IndexMathTool.SKILL_DXCP);
        mIndexIdList.add(IndexMathTool.SKILL_ZXCP);
        mIndexIdList.add("主战系统");

        // Read once at layout time; later changes to the group are not seen by getIndexName.
        mGroup = IndexConst.USER_GROUP.get();
    }

    private void setSectionIndex(View view, int id, int titleResId, int iconLeftId, int iconRightId, String signal,
                                 Map<String, SparseArray<CheckBox>> greenCbsMap, Map<String, SparseArray<CheckBox>> redCbsMap) {
        View item = view.findViewById(id);

        TextView tvSectionTitle = item.findViewById(R.id.fis_section_title_id);
        ImageView ivSectionLine1Title = item.findViewById(R.id.fis_section_line1_title_iv_id);
        ImageView ivSectionLine2Title = item.findViewById(R.id.fis_section_line2_title_iv_id);
        TextView tvSectionLine1Title = item.findViewById(R.id.fis_section_line1_title_tv_id);
        TextView tvSectionLine2Title = item.findViewById(R.id.fis_section_line2_title_tv_id);

        tvSectionTitle.setText(titleResId);

        SparseArray<CheckBox> lineCbs1 = new SparseArray<>(CYCLE_COUNT); // 绿色线
        SparseArray<CheckBox> lineCbs2 = new SparseArray<>(CYCLE_COUNT); // 红色线
        CheckBox cbLine1Cycle30 = item.findViewById(R.id.fis_section_line1_cycle30_id);
        CheckBox cbLine1Cycle60 = item.findViewById(R.id.fis_section_line1_cycle60_id);
        CheckBox cbLine2Cycle30 = item.findViewById(R.id.fis_section_line2_cycle30_id);
        CheckBox cbLine2Cycle60 = item.findViewById(R.id.fis_section_line2_cycle60_id);
        // Sections 1 and 3 use the two timed boxes as 30 and 60 minutes; section 3 also shows the
        // text titles next to the icons.
        if (id == R.id.fis_item_content_layout3_id || id == R.id.fis_item_content_layout1_id) {
            if (id == R.id.fis_item_content_layout3_id) {
                tvSectionLine1Title.setVisibility(View.VISIBLE);
                tvSectionLine2Title.setVisibility(View.VISIBLE);
            }

            lineCbs1.put(CYCLE_MINUTE30, cbLine1Cycle30);
            lineCbs1.put(CYCLE_MINUTE60, cbLine1Cycle60);
            lineCbs2.put(CYCLE_MINUTE30, cbLine2Cycle30);
            lineCbs2.put(CYCLE_MINUTE60, cbLine2Cycle60);
        } else if (id == R.id.fis_item_content_layout2_id) {
            lineCbs1.put(CYCLE_MINUTE60, cbLine1Cycle30);
            lineCbs1.put(CYCLE_MINUTE120, cbLine1Cycle60);
            lineCbs2.put(CYCLE_MINUTE60, cbLine2Cycle30);
            lineCbs2.put(CYCLE_MINUTE120, cbLine2Cycle60);
            cbLine1Cycle30.setText(R.string.chart_60minute2);
            cbLine1Cycle60.setText(R.string.chart_120minute2);
            cbLine2Cycle30.setText(R.string.chart_60minute2);
            cbLine2Cycle60.setText(R.string.chart_120minute2);
        }

        // Every section gets a day box, so each SparseArray ends up with three entries.
        lineCbs1.put(CYCLE_DAY, item.findViewById(R.id.fis_section_line1_cycle_day_id));
        lineCbs2.put(CYCLE_DAY, item.findViewById(R.id.fis_section_line2_cycle_day_id));

        greenCbsMap.put(signal, lineCbs1);
        redCbsMap.put(signal, lineCbs2);

        ivSectionLine1Title.setImageResource(iconLeftId);
        ivSectionLine2Title.setImageResource(iconRightId);
    }

    @Override
    protected void initData() {
        FutureIndexPresenter presenter = new FutureIndexPresenter();
        // Only the first element of the result list is read; an empty result arrives through
        // onUpdateEmptyList instead.
        presenter.queryFutureIndexConfig(presenter.getSessionCode(), new UpdatableAdapter<FiwSettingBean>() {
            @Override
            public void onUpdateDataList(List<FiwSettingBean> list, int i, String s) {
                FiwSettingBean fiwbean = list.get(0);
                // Posted to the fragment's handler, so the check box updates run there rather than
                // inside the presenter callback.
                getHandler().post(() -> initDefaultSetting(fiwbean));
            }

            @Override
            public void onUpdateEmptyList(String s) {
                if(mCallback != null) {
                    // A failed load still passes true as the first argument to nextStep, with -1
                    // as the code for an empty result and the server code on error.
                    mCallback.nextStep(true, -1, s);
                }
            }

            @Override
            public void onUpdateError(int i, String s) {
                if(mCallback != null) {
                    mCallback.nextStep(true, i, s);
                }
            }
        });
    }

    /**
     * 初始化默认设置
     */
    private void initDefaultSetting(FiwSettingBean fiwbean) {
        // Reports the stored switch state with code 0 before any box is touched.
        if(mCallback != null) {
            mCallback.nextStep(fiwbean.enabled, 0, "");
        }

        // A config with no indexes clears both maps. Otherwise only the listed cycles are ticked,
        // and boxes not listed keep their current checked state. An id with no section gives a
        // null array, which initIndexSetting ignores.
        if(!fiwbean.isIndexEmpty()) {
            for (FiwIndexBean indexBean : fiwbean.getIndexes()) {
                initIndexSetting(indexBean.getUps(), mGreenCbsMap.get(indexBean.id));
                initIndexSetting(indexBean.getDowns(), mRedCbsMap.get(indexBean.id));
            }
        } else {
            // 重置 UI
            resetIndexComponent(mRedCbsMap);
            resetIndexComponent(mGreenCbsMap);
        }
    }

    /**
     * Unchecks all four cycle codes in every section; a key a section lacks, such as 120 minutes
     * in section 1 or 30 minutes in section 2, returns null from the SparseArray and
     * setCheckBoxState skips it.
     */
    private void resetIndexComponent(Map<String, SparseArray<CheckBox>> map) {
        SparseArray<CheckBox> sparseArray;
        for (String key : map.keySet()) {
            sparseArray = map.get(key);
            if(sparseArray != null) {
                setCheckBoxState(sparseArray.get(CYCLE_MINUTE30), false);
                setCheckBoxState(sparseArray.get(CYCLE_MINUTE60), false);
                setCheckBoxState(sparseArray.get(CYCLE_MINUTE120), false);
                setCheckBoxState(sparseArray.get(CYCLE_DAY), false);
            }
        }
    }

    private void setCheckBoxState(CheckBox cb, boolean state) {
        if(cb != null) {
            cb.setChecked(state);
        }
    }

    /**
     * Parses each cycle string and ticks the matching box. For example, ["0","4"] as the first
     * indicator's ups checks its green 30-minute and day boxes, while a code the section has no
     * box for, like "0" in section 2, is ignored.
     */
    private void initIndexSetting(List<String> list, SparseArray<CheckBox> sparseArray) {
        boolean isEmpty = list == null || list.size() == 0 || sparseArray == null ||
                sparseArray.size() == 0;
        if(!isEmpty) {
            for (String str : list) {
                setCheckBoxState(sparseArray.get(NumberUtils.toInt(str)), true);
            }
        }
    }

    private void onIntroduce() {

    }

    /**
     * 点击复位
     */
    private void onReset() {
        // Runs a fresh bean through the same path as a server load instead of querying the server
        // again, keeping the cached switch value so the host sees it unchanged.
        FiwSettingBean bean = new FiwSettingBean();
        // 沿用缓存中的开关状态
        bean.enabled = FutureIndexCache.readSwitch();
        initDefaultSetting(bean);
    }

    private void onSave() {
        FiwSettingBean bean = new FiwSettingBean();
        saveIndexes(bean);

        // Serialized once, so the logged value is the same one that is sent.
        JSONArray result = bean.toJSONArray();
        LogUtils.DEBUG.i("FutureIndex", "result=" + result);

        // 向服务器发送保存设置的请求
        FutureIndexPresenter presenter = new FutureIndexPresenter();
        presenter.saveFutureIndexConfig(presenter.getSessionCode(), result, new UpdatableAdapter<String>() {
            // A code of 0 is success; any other code shows the fixed failure text rather than the
            // server message.
            @Override
            public void onUpdateDataList(List<String> list, int i, String s) {
                // code & message
                CommonUtils.toast(getContext(), i == 0 ? R.string.future_index_save_success : R.string.future_index_save_failed);
            }

            @Override
            public void onUpdateEmptyList(String s) {
                CommonUtils.toast(getContext(), s);
            }

            @Override
            public void onUpdateError(int i, String s) {
                CommonUtils.toast(getContext(), s);
            }
        });
    }

    /**
     * Builds one FiwIndexBean, in mIndexIdList order, for each indicator with at least one checked
     * cycle on either line; an indicator with nothing checked is left out of the bean. Green boxes
     * fill ups and red boxes fill downs, and a line with nothing checked adds nothing.
     */
    private void saveIndexes(FiwSettingBean bean) {
        SparseArray<CheckBox> redSparseArray;
        SparseArray<CheckBox> greenSparseArray;
        FiwIndexBean indexBean;
        String id;
        int size = mIndexIdList.size();
        for (int i = 0; i < size; i++) {
            id = mIndexIdList.get(i);
            redSparseArray = mRedCbsMap.get(id); // 红色线
            greenSparseArray = mGreenCbsMap.get(id); // 绿色线

            // 红色线和绿色线都没有选中周期时跳过该指标
            if(!hasCycleChecked(redSparseArray) && !hasCycleChecked(greenSparseArray)) {
                continue;
            }

            indexBean = new FiwIndexBean();
            indexBean.id = id;
            // The display name comes from the user group when one is found, otherwise it is the id
            // itself.
            indexBean.name = getIndexName(id);
            indexBean.indexType = FeatureUtils.getIndexTypeByName(id);

            if(hasCycleChecked(greenSparseArray)) {
                indexBean.addUps(getCycleValues(greenSparseArray));
            }

            if(hasCycleChecked(redSparseArray)) {
                indexBean.addDowns(getCycleValues(redSparseArray));
            }

            // 添加到设置中
            bean.addIndex(indexBean);
        }
    }

    /**
     * Collects checked cycle codes in the fixed order 30, 60, 120 minutes, day; for example,
     * section 2 with its right box and day checked yields ["3","4"]. A code with no box reads as
     * unchecked.
     */
    private List<String> getCycleValues(SparseArray<CheckBox> sparseArray) {
        List<String> list = new ArrayList<>(CYCLE_COUNT);
        if(getCheckBoxState(sparseArray.get(CYCLE_MINUTE30))) {
            list.add(CYCLE_MINUTE30 + "");
        }
        if(getCheckBoxState(sparseArray.get(CYCLE_MINUTE60))) {
            list.add(CYCLE_MINUTE60 + "");
        }
        if(getCheckBoxState(sparseArray.get(CYCLE_MINUTE120))) {
            list.add(CYCLE_MINUTE120 + "");
        }
        if(getCheckBoxState(sparseArray.get(CYCLE_DAY))) {
            list.add(CYCLE_DAY + "");
        }
        return list;
    }

    /**
     * Falls back to the id when the group is missing or holds no index with that id.
     */
    private String getIndexName(String id) {
        String result = id;
        Index index;
        if(mGroup != null) {
            index = mGroup.findIndexBy(id);
            if(index != null) {
                result = index.name;
            }
        }
        return result;
    }

    /**
     * A null array, as for an id not in the maps, counts as nothing checked.
     */
    private boolean hasCycleChecked(SparseArray<CheckBox> sparseArray) {
        return sparseArray != null && (
                getCheckBoxState(sparseArray.get(CYCLE_MINUTE120)) ||
                getCheckBoxState(sparseArray.get(CYCLE_MINUTE60)) ||
                getCheckBoxState(sparseArray.get(CYCLE_MINUTE30)) ||
                getCheckBoxState(sparseArray.get(CYCLE_DAY))
        );
    }

    private boolean getCheckBoxState(CheckBox cb) {
        return cb != null && cb.isChecked();
    }
}
