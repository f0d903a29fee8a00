package com.cyvivio.app.main.index;

import com.cyvivio.app.main.index.entity.Index;

import java.util.List;

/**
 * index技能相关的提供者函数
 */
public interface IIndexProvider {
    /**
     * 是否选中了index
     * @param index index
     * @return true 选中
     */
    boolean isChecked(Index index);

    /**
     * 获取分级术的index列表
     * @param mainSkill 主术或者副术
     * @return index list
     */
    List<Index> getIndexList(String mainSkill);
}
