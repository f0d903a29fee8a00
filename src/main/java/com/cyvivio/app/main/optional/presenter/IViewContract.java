/*
 * View callbacks that show one group's OptionalBean list, its empty state or its error state, each
 * keyed by group id.
 */
package com.cyvivio.app.main.optional.presenter;

import com.cyvivio.app.main.optional.entity.OptionalBean;

import java.util.List;

public interface IViewContract {

    void showOptionalList(int groupId, List<OptionalBean> symbolList);
    void showEmptyOptional(int groupId);
    void showErrorOptional(int groupId);

}
