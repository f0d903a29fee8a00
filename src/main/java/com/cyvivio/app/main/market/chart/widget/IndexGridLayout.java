/*
 * A grid of checkboxes lets the user pick main-chart and sub-chart indicators, followed by three
 * action cells that restore defaults, open settings, and expand or collapse the list. A fixed pool
 * of 22 checkboxes and 22 listeners is built once in init. fill or refresh reads the checked ids
 * from the cache (or from mGetCallback) and the full indicator list, then fillCheckBox rebuilds
 * the children. A tick goes through MyOnCheckedChangeListener, which checks permission, enforces
 * the 3 main and 5 sub limits on the shared checked lists, and notifies mCallback. Callers read
 * the selection through the two getters, which return copies.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexPermissionUtils;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.presenter.IGetCheckedIndexCallback;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.Callback;
import com.velvono.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 用于填充index skill
 */

public class IndexGridLayout extends GridLayout {

    /**
     * Size of the checkbox pool; indicators past this position in the full list never get a box.
     */
    private static final int MAX_INDEX_COUNT = 22;
    /**
     * 最大可勾选的主图指标个数
     */
    private static final int MAX_CHECKED_MAIN_INDEX_COUNT =3;

    /**
     * 最大可勾选的副图指标个数
     */
    private static final int MAX_CHECKED_SUB_INDEX_COUNT =5;

    /**
     * 已经勾选的skill id
     */
    private List<String> mCheckedSkillList;

    /**
     * 已经勾选的主图指标
     */
    private List<String> mCheckedMainSkillList;
    /**
     * 已经勾选的副图指标
     */
    private List<String> mCheckedSubSkillList;

    /**
     * Every indicator that can be shown, in display order; checkbox i shows entry i.
     */
    private List<IndexCacheData> mSkillList;
    private List<CheckBox> mCheckBoxList;

    /**
     * One listener per pooled checkbox, at the same index; set() swaps its bound data instead of
     * creating new listeners.
     */
    private List<MyOnCheckedChangeListener> mEvents;

    private Callback<IndexCacheData> mCallback;

    /**
     * 由外部提供已勾选指标的回调
     */
    private IGetCheckedIndexCallback mGetCallback;

    private TextView mSettingView;
    private TextView mDefaultView;
    private ImageView mExpandView;
    private FrameLayout mExpandLayout;

    /**
     * True shows the full list, false limits the grid to the first nine indicators; the value is
     * loaded from and saved to IndexCacheUtils.
     */
    private boolean isShowCenterIndex = true;

    private final BaseStock stock = new BaseStock();

    /**
     * 开关指标类型，0 为默认方式
     */
    private long methodType = 0;
    public IndexGridLayout(Context context) {
        super(context);

        init(context);
    }

    public IndexGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public IndexGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Builds the action views and the checkbox pool before any data is known; each box starts GONE
     * and each listener starts with no data, so ticks are ignored until set() binds an indicator.
     */
    private void init(Context context){
        mSettingView = createTextView(context);
        mSettingView.setText(R.string.index_setting);
        mSettingView.setTextColor(UIUtils.getColorByAttr(context, R.attr.market_stock_detail_index_item_setting));
        mDefaultView = createTextView(context);
        mDefaultView.setText(R.string.index_restore_default);
        mDefaultView.setTextColor(UIUtils.getColorByAttr(context, R.attr.market_stock_detail_index_item_default));
        mExpandView = createImageView(context);
        mExpandLayout = new FrameLayout(context);
        mExpandLayout.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        mExpandLayout.addView(mExpandView);
        mExpandLayout.setForegroundGravity(Gravity.CENTER);

        mSkillList = new ArrayList<>(MAX_INDEX_COUNT);
        mCheckBoxList = new ArrayList<>(MAX_INDEX_COUNT);
        mCheckedSkillList = new ArrayList<>(8);
        mCheckedMainSkillList = new ArrayList<>(3);
        mCheckedSubSkillList = new ArrayList<>(5);

        mEvents = new ArrayList<>(MAX_INDEX_COUNT);

        for (int i = 0; i < MAX_INDEX_COUNT; i++) {
            CheckBox cb = createCheckBox(context);
            cb.setVisibility(View.GONE);
            mCheckBoxList.add(cb);

            mEvents.add(new MyOnCheckedChangeListener(this, null));
        }

        // Added here so the action cells show before the first fill; fillCheckBox later removes
        // them and re-adds them last.
        addView(mDefaultView);
        addView(mSettingView);
        addView(mExpandLayout);

        mSettingView.setOnClickListener(v->{
            IndexSettingActivity.start(getContext());
            StatisticsPresenter.statisticsBehavior(getContext(), R.string.stat_detail_index_setting);
        });

        mDefaultView.setOnClickListener(v-> recoveryDefault());

        // The new state is persisted first so later reads of the cache agree with it, then the
        // arrow and the grid are redrawn.
        mExpandLayout.setOnClickListener(v -> {
            isShowCenterIndex = !isShowCenterIndex;
            IndexCacheUtils.setExpandIndexState(getContext(), isShowCenterIndex);
            changeExpandViewState();

            fillCheckBox();
        });
    }


    /**
     * Null is ignored and the previous stock stays in place.
     */
    public void setStock(BaseStock stock){
        if(stock != null){
            this.stock.copy(stock);
        }
    }

    /**
     * Stores the mode and reads the checked ids before refresh; in mode 0, refresh reads them a
     * second time.
     */
    public void fill(long methodType) {
        this.methodType = methodType;
        readSkills();
        refresh();
    }

    /**
     * Only mode 0 rereads the checked ids; any other mode keeps the in-memory selection, including
     * ticks made since the last fill. The full indicator list is always reloaded before the grid
     * is rebuilt.
     */
    public void refresh() {
        if(methodType == 0){
            //读取id和name
            readSkills();
        }
        //获取所有指标详细信息
        readAllSkills();
        fillCheckBox();
        changeExpandViewState();
    }

    /**
     * 读取指标信息
     */
    private void readSkills() {
        // The cache lists act as a fallback; a non-null list from mGetCallback replaces the
        // matching one, with main and sub handled independently.
        List<String> mainChartskillList = IndexCacheUtils.readMainChart(getContext());
        List<String> subChartskillList = IndexCacheUtils.readSubChart(getContext());
        if(mGetCallback != null){
            List<String> mainSkillList = mGetCallback.getMainSkillList();
            List<String> subSkillList = mGetCallback.getSubSkillList();
            if(mainSkillList != null){
                mainChartskillList.clear();
                mainChartskillList.addAll(mainSkillList);
            }

            if(subSkillList != null){
                subChartskillList.clear();
                subChartskillList.addAll(subSkillList);
            }
        }

        // All three lists are rebuilt together, so the combined list holds the main ids followed
        // by the sub ids.
        mCheckedSkillList.clear();
        mCheckedSubSkillList.clear();
        mCheckedMainSkillList.clear();

        mCheckedSkillList.addAll(mainChartskillList);
        mCheckedSkillList.addAll(subChartskillList);

        mCheckedMainSkillList.addAll(mainChartskillList);
        mCheckedSubSkillList.addAll(subChartskillList);

        isShowCenterIndex = IndexCacheUtils.getExpandIndexState(getContext());
    }

    /**
     * 恢复默认框框选择
     */
    private void recoveryDefault(){
        // The previous selection is captured before the cache is overwritten, because the
        // broadcasts below compare against it.
        List<String> oldmainSkills = IndexCacheUtils.readMainChart(getContext());
        List<String> oldsubSkills = IndexCacheUtils.readSubChart(getContext());

        //更新cache
        List<String> mainSkills = new ArrayList<>();
        mainSkills.add("MA");
        List<String> subSkills = new ArrayList<>();
        subSkills.add("MACD");
        subSkills.add("成交量");
        IndexCacheUtils.writeMainChart(getContext(), mainSkills, mainSkills.get(0));
        IndexCacheUtils.writeSubChart(getContext(), subSkills, subSkills.get(0));

        //更新内存
        mCheckedSkillList.clear();
        mCheckedSubSkillList.clear();
        mCheckedMainSkillList.clear();

        mCheckedSkillList.addAll(mainSkills);
        mCheckedSkillList.addAll(subSkills);
        mCheckedMainSkillList.addAll(mainSkills);
        mCheckedSubSkillList.addAll(subSkills);

        // The expand state is not reset, only reread from the cache.
        isShowCenterIndex = IndexCacheUtils.getExpandIndexState(getContext());
        readAllSkills();
        fillCheckBox();
        changeExpandViewState();

        //发送广播，通知业务切换指标
        for (String str : oldmainSkills) {
            // One chart.view.change_skill intent is sent per changed id: first old ids that are
            // not defaults, then defaults that were not selected before, with the IndexCacheData
            // flag marking main or sub. Example: old main [MA, BOLL] and old sub [MACD, KDJ] send
            // BOLL as main, KDJ as sub, then the second default sub id as sub.
            if (!str.equals("MA")) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(str, true));
                AppUtil.sendLocalBroadcast(getContext(), intent);
            }
        }

        for (String str : oldsubSkills) {
            if (!str.equals("MACD") && !str.equals("成交量")) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(str, false));
                AppUtil.sendLocalBroadcast(getContext(), intent);
            }
        }

        for (String str : mainSkills) {
            if (!oldmainSkills.contains(str)) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(str, true));
                AppUtil.sendLocalBroadcast(getContext(), intent);
            }
        }

        for (String str : subSkills) {
            if (!oldsubSkills.contains(str)) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(str, false));
                AppUtil.sendLocalBroadcast(getContext(), intent);
            }
        }
    }

    /**
     * An empty list here leaves every box cleared on the next fillCheckBox.
     */
    private void readAllSkills(){
        List<IndexCacheData> list = IndexCacheUtils.readAllSkillList(getContext());
        mSkillList.clear();
        mSkillList.addAll(list);
    }

    private void changeExpandViewState(){
        mExpandView.setImageResource(isShowCenterIndex ? R.mipmap.icon_arrow_open : R.mipmap.icon_arrow_close);
    }

    /**
     * 填充CheckBox
     */
    private void fillCheckBox() {
        int count = mCheckBoxList.size();
        int skillSize = mSkillList.size();
        Stocks.isHKStockOnly(stock.marketId);
        // Every child is removed and re-added so the bound boxes come first and the three action
        // cells always end the grid.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            CheckBox cb = mCheckBoxList.get(i);
            if (i < skillSize) {

                // When the list is expanded, or there are nine or fewer indicators, every
                // indicator gets a box; when collapsed with more than nine, only the first nine
                // are added. Example: 15 indicators, collapsed, adds boxes 0 to 8, leaves 9 to 14
                // out of the layout, and clears 15 to 21.
                if(isShowCenterIndex || skillSize <= 9){
                    set(cb, mSkillList.get(i), mEvents.get(i));
                }else if(i < 9){
                        set(cb, mSkillList.get(i), mEvents.get(i));
                }
            } else {
                clear(cb);
            }
        }
        addView(mDefaultView);
        addView(mSettingView);
        addView(mExpandLayout);
    }

    /**
     * 设置CheckBox
     */
    private void set(CheckBox cb, IndexCacheData data, MyOnCheckedChangeListener l) {
        // The tag holds the bound IndexCacheData.
        cb.setText(data.name);
        cb.setTag(data);
        cb.setVisibility(View.VISIBLE);

        if (l != null) {
            l.set(data);
        }
        checkIsSpecialIndex(cb, data);
        // The listener is detached while the checked state is restored, so this programmatic
        // change does not run handleCheckedSkill and toggle the id in the lists.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(isChecked(data));
        cb.setOnCheckedChangeListener(l);
        cb.setTextSize(12);
        if(!TextUtils.isEmpty(data.name) && data.name.length() > 5){//指标项字数大于5自动缩放，避免显示问题
            UIUtils.autoFitTextSize(cb,12);
        }
        addView(cb);
    }

    private void checkIsSpecialIndex(CheckBox cb, IndexCacheData data) {
        //直接设置颜色
        cb.setTextColor(UIUtils.getColorStateList(getContext(),R.color.selector_text_index_item_cb));
    }


    /**
     * An id counts as checked if it is in either the main or the sub selection.
     */
    private boolean isChecked(IndexCacheData data) {
        return mCheckedSkillList.contains(data.id);
    }

    /**
     * 清除掉CheckBox
     */
    private void clear(CheckBox cb) {
        cb.setText("");
        cb.setVisibility(View.GONE);

        cb.setTag(null);
        // The listener is removed before unchecking, so clearing a box never changes the checked
        // lists.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(false);
    }

    private CheckBox createCheckBox(Context context) {
        // Inflating with no parent may leave layout params absent; in that case width and height
        // come from the item helpers, otherwise only the height is overridden.
        CheckBox cb = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
        ViewGroup.LayoutParams layoutParams = cb.getLayoutParams();
        if (layoutParams == null) {
            ViewGroup.LayoutParams lp
                    = new ViewGroup.LayoutParams(getItemWidth(), getItemHeight());
            cb.setLayoutParams(new GridLayout.LayoutParams(lp));
        }else {
            layoutParams.height = getItemHeight();
            cb.setLayoutParams(layoutParams);
        }
        cb.setText("");
        cb.setChecked(false);
        cb.setLines(1);
        cb.setPadding(0, 0, 0, 0);
        return cb;
    }

    private TextView createTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight())));
        tv.setBackgroundResource(R.drawable.selector_index_item_bg);
        tv.setText("");
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private ImageView createImageView(Context context) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        iv.setImageResource(R.mipmap.icon_arrow_open);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setBackgroundResource(R.drawable.selector_index_item_bg);
        return iv;
    }

    /**
     * One sixth of BUtils.getWidth(); for 1080 this gives 180.
     */
    private int getItemWidth() {
        return BUtils.getWidth() / 6;
    }

    /**
     * 26 dp converted to pixels, so the row height follows screen density.
     */
    private int getItemHeight() {
        return UIUtils.dp2px(getContext(), 26);
    }

    public void setCallback(Callback<IndexCacheData> callback) {
        mCallback = callback;
    }

    public void setIGetCheckedIndexCallback(IGetCheckedIndexCallback getCallback){
        mGetCallback = getCallback;
    }

    /**
     * 获取已选的主图指标
     */
    public List<String> getCheckedMainSkillList(){
        // A new list is returned, so callers cannot change the layout's selection through it.
        List<String> skills = new ArrayList<>(mCheckedMainSkillList.size());
        skills.addAll(mCheckedMainSkillList);
        return skills;
    }

    /**
     * 获取已选得副图指标
     */
    public List<String> getCheckedSubSkillList(){
        List<String> skills = new ArrayList<>(mCheckedSubSkillList.size());
        skills.addAll(mCheckedSubSkillList);
        return skills;
    }

    /**
     * Reaches the layout through a weak reference, so it does nothing once the layout is
     * collected; it ignores events until set() binds an indicator.
     */
    private static class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private final WeakReference<IndexGridLayout> mLayout;
        private IndexCacheData mData;

        MyOnCheckedChangeListener(IndexGridLayout layout, IndexCacheData data) {
            mLayout = new WeakReference<>(layout);
            set(data);
        }

        @Override
        public void onCheckedChanged(CompoundButton cb, boolean checked) {
            IndexGridLayout layout = mLayout.get();
            if (layout == null || mData == null) {
                return;
            }

            String id = mData.id;
            // The callback runs only when handleCheckedSkill returns true, and the statistics
            // event is sent only if the box ends up checked.
            if(handleCheckedSkill(layout,id, cb)){
                if (layout.mCallback != null) {
                    layout.mCallback.nextStep(mData, 0, "true");
                }
                if(cb.isChecked()){
                    statistics(layout.getContext(),id);
                }
            }
        }

        /**
         * 处理选择的skill
         *
         * @return true :已处理勾选  false：未登录或未付费，不处理
         */
        private boolean handleCheckedSkill(IndexGridLayout layout,String id, CompoundButton cb) {
            //处理请求付费指标
            int permission = IndexPermissionUtils.getIndexPermission(layout.getContext(), id);
            // Any permission code other than 2 or 0 falls through to the toggle below.
            if(permission == 2){//未登录
                LoginActivity.startActivity(layout.getContext());
                cb.setChecked(false);
                return false;
            }else if(permission == 0){//未付费
                cb.setChecked(false);
                SubscribeUtils.showSubscribeDialog(layout.getContext(),layout);
                return false;
            }

            //指标本身即为主图指标
            if(mData.isMainSkill){
                //如果当前指标已经在主图指标里面，移除
                if(layout.mCheckedMainSkillList.contains(id)){
                    // Ids are removed from both the per-chart list and the combined list so
                    // isChecked stays consistent; toggling follows list membership, not the
                    // checked argument.
                    layout.mCheckedMainSkillList.remove(id);
                    layout.mCheckedSkillList.remove(id);
                }else if(layout.mCheckedMainSkillList.size() < MAX_CHECKED_MAIN_INDEX_COUNT){
                    layout.mCheckedMainSkillList.add(id);
                    layout.mCheckedSkillList.add(id);
                }else {
                    cb.setChecked(false);
                }
            }else {//副图指标
                //如果当前指标已经在副图指标中，移除
                if(layout.mCheckedSubSkillList.contains(id)){
                    layout.mCheckedSubSkillList.remove(id);
                    layout.mCheckedSkillList.remove(id);
                }else if(layout.mCheckedSubSkillList.size() < MAX_CHECKED_SUB_INDEX_COUNT){
                    layout.mCheckedSubSkillList.add(id);
                    layout.mCheckedSkillList.add(id);
                }else{
                    cb.setChecked(false);
                }
            }

            return true;
        }


        /**
         * Called from set() on each fill to move this listener to another indicator.
         */
        void set(IndexCacheData data) {
            mData = data;
        }

        private void statistics(Context context, String id){
            StatisticsPresenter.statisticsBehavior(context, "指标-"+id);
        }
    }

}
