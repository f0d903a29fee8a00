/*
 * Wraps a parsed Group for screens where the user picks their own indexes. The constructor
 * rebuilds the picked list by looking up each cached id in the group's mIndexMap, and it maps the
 * group's IndexGroup entries by name. onIndexSelected toggles membership in that picked list and
 * raises a changed flag. getAllIndexCacheDataList turns the list back into the trimmed
 * IndexCacheData form for caching. Lookups of single indexes and params go through the shared
 * Group.
 */
package com.cyvivio.app.main.index;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexGroup;
import com.cyvivio.app.main.index.entity.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指标帮助类
 */
public class IndexHelper {
    private Group mGroup;
    private List<Index> mAllSkillList;
    private List<IndexGroup> mIndexGroupList;
    /**
     * 按分组名缓存指标分组
     */
    private HashMap<String, IndexGroup> mIndexMap;
    /**
     * Set to true by any toggle, even one that undoes an earlier toggle, and never reset in this
     * class. Callers use it to decide whether the picked list needs saving.
     */
    private boolean isAllSkillListChanged = false;

    public IndexHelper(Context context, Group data) {
        this.mGroup = data;
        this.mAllSkillList = getDefaultSkillList(IndexCacheUtils.readAllSkillList(context));

        if (data != null && data.indexGroupList != null) {
            this.mIndexGroupList = data.indexGroupList;
            // If two groups share a name, the later one replaces the earlier one in the map, while
            // both stay in mIndexGroupList.
            this.mIndexMap = new HashMap<>(mIndexGroupList.size());
            for (IndexGroup indexGroup : mIndexGroupList) {
                this.mIndexMap.put(indexGroup.name, indexGroup);
            }
        } else {
            this.mIndexMap = new HashMap<>(0);
            this.mIndexGroupList = new ArrayList<>(0);
        }
    }

    /**
     * 获取用户自选指标列表
     */
    private List<Index> getDefaultSkillList(List<IndexCacheData> list) {
        List<Index> indexList = new ArrayList<>(list.size());
        Index index;
        // Cached ids that are no longer in the parsed group are dropped without notice, so an
        // index removed from the XML leaves the user's picks. The cached order is kept.
        for (IndexCacheData data : list) {
            //通过ID在全部指标中查找
            index = mGroup.mIndexMap.get(data.id);
            if (index != null) {
                indexList.add(index);
            }
        }
        return indexList;
    }

    /**
     * 分组指标
     */
    public List<IndexGroup> getIndexGroupList() {
        return mIndexGroupList;
    }

    /**
     * 获取某一类指标分组
     */
    private IndexGroup getIndexGroup(String groupName) {
        return mIndexMap.get(groupName);
    }

    /**
     * 获取某一类指标
     */
    public List<Index> getIndexListBy(String groupName) {
        IndexGroup group = getIndexGroup(groupName);
        // An unknown name, or a group without a list, yields a fresh empty list, so callers never
        // get null. A found list is the group's own list, not a copy.
        return group != null && group.indexList != null ? group.indexList : new ArrayList<>(0);
    }

    /**
     * 查找Index实体
     */
    private Index findIndexBy(String indexId) {
        return mGroup.findIndexBy(indexId);
    }

    /**
     * 查找Param, 有可能为空
     */
    public Param findParamBy(String indexId, String name) {
        Index index = findIndexBy(indexId);
        if (index == null || index.paramList == null) {
            return null;
        }

        for (Param p : index.paramList) {
            // A null or empty name matches nothing, so the method returns null. Otherwise the
            // first param with exactly that name is returned.
            if (!TextUtils.isEmpty(name) && name.equals(p.name)) {
                return p;
            }
        }

        return null;
    }

    /**
     * 是否已经被勾选
     */
    public boolean isChecked(Index index) {
        return mAllSkillList.contains(index);
    }

    /**
     * 处理Index的勾选变化
     */
    public void onIndexSelected(Index index) {
        checkIndex(index, mAllSkillList);
    }

    /**
     * 勾选Index
     */
    private void checkIndex(Index index, List<Index> list) {
        // A second call with the same index removes it again. Membership uses Index.equals through
        // contains and remove.
        if (list.contains(index)) {
            list.remove(index);
        } else {
            list.add(index);
        }
        //勾选Index时将列表变化状态置为已改变
        isAllSkillListChanged = true;
    }

    /**
     * 获取用户选择的所有自选指标
     */
    public List<IndexCacheData> getAllIndexCacheDataList() {
        return getIndexCacheDataListBy(mAllSkillList);
    }

    /**
     * 自选指标列表是否发生过改变
     */
    public boolean isAllSkillListChanged() {
        return this.isAllSkillListChanged;
    }

    /**
     * 将Index转换为IndexCacheData，因为缓存时只缓存指标的ID，名字，说明和类型，因此需要将其过滤出来
     */
    private List<IndexCacheData> getIndexCacheDataListBy(List<Index> list) {
        // Only the id, desc, name and main-skill flag are kept. The full Index, with its params
        // and lines, is found again by id in getDefaultSkillList on the next load.
        List<IndexCacheData> cacheList = new ArrayList<>(list.size());
        IndexCacheData cacheData;
        for (Index index : list) {
            cacheData = new IndexCacheData();
            cacheData.id = index.id;
            cacheData.desc = index.desc;
            cacheData.name = index.name;
            cacheData.isMainSkill = index.isMainSkillType();
            cacheList.add(cacheData);
        }
        return cacheList;
    }

    /**
     * 获取当前选中的指标数量
     */
    public final int getIndexCount() {
        return mAllSkillList.size();
    }

    public final Group getGroup() {
        return this.mGroup;
    }
}
