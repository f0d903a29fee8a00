/*
 * Lets the user choose which indicators are enabled, or open one indicator to edit its parameters,
 * depending on the mode passed at launch. The indicator group comes from IndexConst.USER_GROUP, or
 * from IndexManager on a worker thread, and is wrapped in an IndexHelper. A main-looper message
 * then builds the UI: a left column of group titles and one IndexGroupShownFragment per group on
 * the right, swapped in when a title is tapped. In addition mode, selections go through the helper
 * and are written to the cache on confirm. In setting mode, edits come back as CHANGE_INDEX_PARAM
 * broadcasts and are announced with WRITE_INDEX_FILE when the screen is destroyed.
 */
package com.cyvivio.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.index.IIndexProvider;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.IndexHelper;
import com.cyvivio.app.main.index.IndexManager;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexGroup;
import com.cyvivio.app.main.index.entity.Param;
import com.cyvivio.app.main.index.fragment.IndexGroupShownFragment;
import com.cyvivio.common.BroadcastRegister;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指标添加或修改界面
 */

public class IndexAddOrModifyActivity extends AppBaseActivity implements IIndexProvider, OnItemSelectedListener<Index>, Handler.Callback {
    /**
     * Mode values are carried under the "arg" extra and forwarded to each fragment, so the
     * fragments see the same mode as this screen.
     */
    public static final int INDEX_ADDITION_MODE = 1;
    private static final int PARAM_SETTING_MODE = 2;
    /**
     * Stays at addition mode when the intent has no extras.
     */
    private int mMode = INDEX_ADDITION_MODE;
    /**
     * Assigned on the worker thread when USER_GROUP is empty, so it is null until message 0
     * reaches handleMessage.
     */
    private IndexHelper mIndexHelper;

    private LinearLayout mLeftLayout;
    private TextView mConfirmView;

    /**
     * Parallel to the helper's group list. It holds one left-column row per group, used to move
     * the checked highlight.
     */
    private List<LeftViewHolder> mLeftViewHolderList;
    /**
     * Keyed by group name, which is also the text of each left title, so a tapped title can find
     * its fragment.
     */
    private HashMap<String, IndexGroupShownFragment> mIndexGroupShownFragmentMap;

    /**
     * Set only when a broadcast delivers at least one parameter. It is read in onDestroy.
     */
    private boolean isIndexParamChanged = false;
    private BroadcastRegister mBroadcastRegister;

    /**
     * Both starters differ only in the title string and the mode stored under "arg".
     * initContentData reads that mode back.
     */
    public static void startForAddition(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", UIUtils.getString(context, R.string.index_add_skill2));
        bundle.putInt("arg", INDEX_ADDITION_MODE);
        start(context, false, bundle, IndexAddOrModifyActivity.class);
    }

    public static void startForSetting(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", UIUtils.getString(context, R.string.index_param_setting));
        bundle.putInt("arg", PARAM_SETTING_MODE);
        start(context, false, bundle, IndexAddOrModifyActivity.class);
    }


    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_index_add;
    }

    @Override
    protected void initContentView(View contentView) {
        mLeftLayout = contentView.findViewById(R.id.index_addition_left_layout_id);

        mConfirmView = contentView.findViewById(R.id.index_addition_submit_id);
        // In setting mode this view is hidden, so only addition mode reaches the cache write.
        mConfirmView.setOnClickListener(v -> {
            writeSkillIfNeed();
            finish();
        });

        // Receives the edited Index sent by IndexParamModifyActivity.sendBroadcast after its
        // confirm button is pressed.
        mBroadcastRegister = BroadcastRegister.registerLocal(
                this,
                (context, intent) -> updateParamFromBroadcast(intent),
                new String[]{"broadcast.action.CHANGE_INDEX_PARAM"}
        );
    }

    @Override
    protected void initContentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMode = bundle.getInt("arg", INDEX_ADDITION_MODE);
        }

        // Setting mode has nothing to submit. Edits travel by broadcast and are saved through
        // onDestroy.
        if (mMode != INDEX_ADDITION_MODE) {
            mConfirmView.setVisibility(View.GONE);
        }

        // Both branches post message 0 to this main-looper handler, so createUI always runs on the
        // UI thread after mIndexHelper has been assigned.
        final Handler handler = new Handler(Looper.getMainLooper(), this);
        Group group = IndexConst.USER_GROUP.get();
        if (group != null) {
            mIndexHelper = new IndexHelper(mActivity, group);
            handler.sendEmptyMessage(0);

        } else {
            // Loading the group goes to a worker thread. Until its message is handled, the left
            // and right panes stay empty.
            new Thread() {
                @Override
                public void run() {
                    Group group = IndexManager.getManager().getGroup(IndexAddOrModifyActivity.this);
                    mIndexHelper = new IndexHelper(mActivity, group);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Writes only in addition mode, and only when the helper reports that the selection differs
     * from what it loaded.
     */
    private void writeSkillIfNeed() {
        if (mMode == INDEX_ADDITION_MODE && mIndexHelper != null && mIndexHelper.isAllSkillListChanged()) {
            List<IndexCacheData> indexList = mIndexHelper.getAllIndexCacheDataList();

            //更新技术指标缓存文件
            IndexCacheUtils.writeAllSkillList(this, indexList);

            IndexCacheUtils.removeIndexUnchecked(this, indexList);

            //标记技术指标已变更
            IndexConst.ALL_SKILL_CHANGED.set(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver set up in initContentView, so it is not left registered after
        // this screen is gone.
        if (mBroadcastRegister != null) {
            mBroadcastRegister.unregisterLocal();
        }

        // Only setting mode with at least one applied broadcast sends the whole helper group to be
        // written.
        if (isIndexParamChanged && mMode == PARAM_SETTING_MODE) {
            Intent intent = new Intent("broadcast.action.WRITE_INDEX_FILE");
            intent.putExtra("object", mIndexHelper.getGroup());
            sendLocalBroadcast(intent);
        }
    }

    /**
     * Both provider methods delegate to the helper and need it loaded, so they are only meaningful
     * after createUI has run.
     */
    @Override
    public List<Index> getIndexList(String typeName) {
        return mIndexHelper.getIndexListBy(typeName);
    }

    @Override
    public boolean isChecked(Index index) {
        return mIndexHelper.isChecked(index);
    }

    @Override
    public void onItemSelected(View view, Index index, int position) {
        if (mMode == INDEX_ADDITION_MODE) {
            // Caps the selection at 22. With 22 selected, tapping an unchecked item reverts its
            // checkbox and shows a toast. Tapping a checked item still passes, so deselecting is
            // always allowed.
            if (!mIndexHelper.isChecked(index) && mIndexHelper.getIndexCount() >= 22) {
                if (view instanceof CheckBox) {
                    ((CheckBox) view).setChecked(false);
                }
                CommonUtils.toast(this, R.string.index_max_count_addition);
                return;
            }

            // Toggles the index in the helper, which changes getIndexCount and so the count on the
            // confirm button.
            mIndexHelper.onIndexSelected(index);
            //根据选中结果更新完成按钮
            setConfirmViewText();
        } else {
            //参数修改
            IndexParamModifyActivity.start(this, index);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0 is handled. Both the left column and the right fragments come from
        // getIndexGroupList, so their order matches.
        if (msg.what == 0) {
            createUI();
            setConfirmViewText();
            return true;
        }
        return false;
    }

    private void setConfirmViewText() {
        if (mMode == INDEX_ADDITION_MODE) {
            // Appends the selected count in parentheses, for example the confirm label followed by
            // "(5)" when five indicators are checked.
            String buffer = UIUtils.getString(this, R.string.index_add_confirm) +
                    "(" +
                    mIndexHelper.getIndexCount() +
                    ")";
            mConfirmView.setText(buffer);
        }
    }

    private void createUI() {
        createLeftContentUI();
        createRightContentUI();
    }

    private void createLeftContentUI() {
        List<IndexGroup> indexGroupList = mIndexHelper.getIndexGroupList();
        final int groupCount = indexGroupList.size();
        // Clears any rows left from an earlier build before new holders are created.
        mLeftLayout.removeAllViews();

        mLeftViewHolderList = new ArrayList<>(groupCount);

        int checkedColor = UIUtils.getColorByAttr(this, R.attr.index_modify_left_title_checked);
        int uncheckedColor = UIUtils.getColorByAttr(this, R.attr.index_modify_left_title);

        for (int i = 0; i < groupCount; ++i) {
            final IndexGroup group = indexGroupList.get(i);

            final View view = LayoutInflater.from(this).
                    inflate(R.layout.activity_index_add_left_item, null);
            final LeftViewHolder viewHolder = new LeftViewHolder(view);
            viewHolder.mTitleView.setText(group.name);

            mLeftViewHolderList.add(viewHolder);
            mLeftLayout.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // The first group starts highlighted, matching createRightContentUI, which shows the
            // first group's fragment.
            if (i == 0) {
                viewHolder.isChecked = true;
                viewHolder.mMarkView.setVisibility(View.VISIBLE);
                viewHolder.mTitleView.setTextColor(checkedColor);
            } else {
                viewHolder.isChecked = false;
                viewHolder.mMarkView.setVisibility(View.INVISIBLE);
                viewHolder.mTitleView.setTextColor(uncheckedColor);
            }
            // Every tap walks all holders, so exactly the tapped row ends up highlighted and the
            // others are reset.
            viewHolder.mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (LeftViewHolder child : mLeftViewHolderList) {
                        handleLeftViewHolder(child, viewHolder, checkedColor, uncheckedColor);
                    }
                }
            });
        }
    }

    private void handleLeftViewHolder(LeftViewHolder viewHolder,
                                      LeftViewHolder clickViewHolder,
                                      int checkedColor, int uncheckedColor) {
        // The clicked row's title text is used as the key into mIndexGroupShownFragmentMap to show
        // its fragment. Other rows are only restyled.
        if (viewHolder == clickViewHolder) {
            viewHolder.isChecked = true;
            viewHolder.mMarkView.setVisibility(View.VISIBLE);
            viewHolder.mTitleView.setTextColor(checkedColor);
            showIndexGroupShownFragment(viewHolder.mTitleView.getText().toString());
        } else {
            viewHolder.isChecked = false;
            viewHolder.mMarkView.setVisibility(View.INVISIBLE);
            viewHolder.mTitleView.setTextColor(uncheckedColor);
        }
    }

    private void showIndexGroupShownFragment(String title) {
        IndexGroupShownFragment fragment = mIndexGroupShownFragmentMap.get(title);
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Allowing state loss keeps the commit from throwing if a tap arrives after the
            // activity has saved its state.
            fm.beginTransaction().replace(R.id.index_addition_right_layout_id, fragment, title).
                    commitAllowingStateLoss();
        }
    }

    private void createRightContentUI() {
        List<IndexGroup> indexGroupList = mIndexHelper.getIndexGroupList();
        final int groupCount = indexGroupList.size();

        // Fragments are created once per build and reused on each tab switch through replace.
        mIndexGroupShownFragmentMap = new HashMap<>(groupCount);

        IndexGroupShownFragment fragment;
        for (int i = 0; i < groupCount; ++i) {
            IndexGroup group = indexGroupList.get(i);

            Bundle bundle = new Bundle();
            bundle.putInt("arg", mMode);
            bundle.putString("type", group.name);

            fragment = new IndexGroupShownFragment();
            fragment.setArguments(bundle);

            mIndexGroupShownFragmentMap.put(group.name, fragment);

            // Only the first group's fragment is attached here. The rest wait in the map until
            // their title is tapped.
            if (i == 0) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.index_addition_right_layout_id, fragment, group.name).
                        commitAllowingStateLoss();
            }
        }
    }

    private void updateParamFromBroadcast(Intent intent) {
        // Copies each incoming parameter's defaultStr onto the helper's parameter with the same
        // index id and name, so the helper group holds the edits written in onDestroy.
        Index index = (Index) intent.getSerializableExtra("object");
        if (index != null && index.paramList != null) {
            for (Param param : index.paramList) {
                mIndexHelper.findParamBy(index.id, param.name).defaultStr = param.defaultStr;
                isIndexParamChanged = true;
            }
        }
    }


    /**
     * Used as a plain holder for rows added to a LinearLayout, not inside a RecyclerView.
     */
    private static class LeftViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleView;
        View mMarkView;
        boolean isChecked = false;

        LeftViewHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.index_addition_title_id);
            mMarkView = itemView.findViewById(R.id.index_addition_mark_id);
        }
    }
}
