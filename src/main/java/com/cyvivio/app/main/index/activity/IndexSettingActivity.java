/*
 * Lets the user reorder, delete and open the saved list of indicator entries, and keeps the stored
 * copy in sync when the screen pauses. At setup, the list read from IndexCacheUtils is handed to
 * an IndexSettingAdapter, and a drag-sort listener reorders that adapter's own list in place.
 * Reorders are persisted only in onPause, which also raises the shared ALL_SKILL_CHANGED flag.
 * onResume reloads from storage when that flag is true. A local broadcast receiver, registered in
 * initContentData and released in onDestroy, handles file-write and parameter-change requests sent
 * by other screens.
 */
package com.cyvivio.app.main.index.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.adapter.IndexSettingAdapter;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.widget.drag.DragSortListView;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BroadcastRegister;
import com.velvono.common.OnItemSelectedListener;

import java.util.List;

public class IndexSettingActivity extends AppBaseActivity implements OnItemSelectedListener<IndexCacheData> {
    private IndexSettingAdapter mAllSkillAdapter;
    /**
     * Set by any drop and never cleared here, so after the first drag every later onPause rewrites
     * the whole list.
     */
    private boolean isSkillRankingChanged = false;
    private BroadcastRegister mBroadcastRegister;
    /**
     * Marks that onPause has run, so the reload check in onResume is skipped on the first resume
     * after creation.
     */
    private boolean isPause = false;

    public static void start(Context context) {
        start(context, false, new Bundle(), IndexSettingActivity.class);
    }

    @Override
    protected void initContentView(View rootView) {
        DragSortListView listView = rootView.findViewById(R.id.index_main_list_view_id);
        List<IndexCacheData> list = IndexCacheUtils.readAllSkillList(this);
        IndexSettingAdapter adapter = new IndexSettingAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.setOnItemSelectedListener(this);
        mAllSkillAdapter = adapter;

        // The flag is set only after the reorder has been applied to the adapter list, which is
        // the list onPause later writes.
        listView.setDropListener((i, i2) -> {
            dropList(i, i2, mAllSkillAdapter);
            isSkillRankingChanged = true;
        });

        rootView.findViewById(R.id.index_setting_add_id).setOnClickListener(v -> {
            IndexAddOrModifyActivity.startForAddition(mActivity);
        });
        rootView.findViewById(R.id.index_setting_modify_id).setOnClickListener(v -> {
            IndexAddOrModifyActivity.startForSetting(mActivity);
        });
    }


    /**
     * Remove-then-insert semantics: with [A,B,C,D], from=0 and to=2 first gives [B,C,D], then
     * inserts A at index 2, giving [B,C,A,D].
     */
    private void dropList(int from, int to, IndexSettingAdapter adapter) {
        // This is the adapter's internal list, not a copy, so mutating it changes what the list
        // view shows once notified.
        List<IndexCacheData> dataList = adapter.getDataList();
        dataList.add(to, dataList.remove(from));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_index_setting;
    }

    @Override
    protected void initContentData() {
        setTitle(R.string.setting);
        // The receiver filters on the same two action strings it is registered for; any other
        // action falls through both branches.
        mBroadcastRegister = BroadcastRegister.registerLocal(this, (context1, intent) -> {
            if ("broadcast.action.WRITE_INDEX_FILE".equals(intent.getAction())) {
                // The Group comes from the serializable extra "object"; a sender that omits it
                // passes null on to writeIndexFile.
                Group group = (Group) intent.getSerializableExtra("object");
                writeIndexFile(group);
            } else if ("broadcast.action.CHANGE_INDEX_PARAM".equals(intent.getAction())) {
                IndexConst.INDEX_PARAM_CHANGED.set(true);
            }
        }, new String[]{"broadcast.action.WRITE_INDEX_FILE", "broadcast.action.CHANGE_INDEX_PARAM"});
    }

    private void writeIndexFile(Group group) {
        AppUtil.writeIndexFile(this, group, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            // The flag is a nullable Boolean, so null is treated the same as false.
            Boolean isSkillChanged = IndexConst.ALL_SKILL_CHANGED.get();
            if (isSkillChanged != null && isSkillChanged) {
                mAllSkillAdapter.updateDataList(IndexCacheUtils.readAllSkillList(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (isSkillRankingChanged) {
            List<IndexCacheData> dataList = mAllSkillAdapter.getDataList();
            // An empty list is never stored; it is first refilled with the default entries, and
            // the adapter shows them after its next refresh.
            if (dataList.size() == 0) {
                dataList.addAll(IndexCacheUtils.getAllDefaultSkillList(this));
            }
            IndexCacheUtils.writeAllSkillList(this, dataList);
            // Always sets true here because this branch only runs when a reorder happened.
            IndexConst.ALL_SKILL_CHANGED.set(isSkillRankingChanged);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering if registration never took place.
        if (mBroadcastRegister != null) {
            mBroadcastRegister.unregisterLocal();
        }
    }

    @Override
    public void onItemSelected(View view, IndexCacheData indexCacheData, int position) {
        // Entries with no cached Index for their id are ignored silently.
        Index index = IndexCacheUtils.getCacheIndexBy(indexCacheData.id);
        if (index != null) {
            IndexParamModifyActivity.startFromKline(mActivity, index);
        }
    }
}
