/*
 * Defines broadcast action strings, plus per-thread flags and the user indicator group; each
 * ThreadLocal value is visible only on the thread that set it and is null elsewhere.
 */
package com.cyvivio.app.main.index;

import com.cyvivio.app.main.index.entity.Group;

public interface IndexConst {

    String CHANGE_INDEX_PARAM = "broadcast.action.CHANGE_INDEX_PARAM";
    String CHANGE_INDEX_PARAM_FROM_KLINE = "broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE";
    String WRITE_INDEX_FILE = "broadcast.action.WRITE_INDEX_FILE";

    ThreadLocal<Boolean> ALL_SKILL_CHANGED = new ThreadLocal<>();
    ThreadLocal<Boolean> INDEX_PARAM_CHANGED = new ThreadLocal<>();
    ThreadLocal<Group> USER_GROUP = new ThreadLocal<>();
    ThreadLocal<Boolean> CROSS_LINE_SHOWN = new ThreadLocal<>();
}
