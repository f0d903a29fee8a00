/*
 * Pairs the search screen's presenter and view: the view asks for history or a search, and the
 * presenter replies through searchSuccess or setEmpty. Adding and deleting optional entries carry
 * the row position through, so the matching success or failed callback can update that row.
 */
package com.cyvivio.app.main.search.contract;

import android.content.Context;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;

import java.util.List;

public interface SearchContract {

  interface Presenter extends BasePresenter {
    /**
     * 根据大分类，市场ID获取历史搜索记录（分组的话获取不到）
     */
    List<SearchBean> getSearchHistory(int[] marketIds);

    /**
     * 根据名字/代码，限定大分类或市场ID获取搜索记录（分组的话获取不到）
     * @param marketIds 大分类或市场ID
     * @param code 名字或商品代码
     */
    void search(int[] marketIds, String code);

    void addOptional(BaseStock stock, int position);

    void deleteOptional(BaseStock stock, int position);
  }

  interface View extends BaseView<Presenter> {
    void searchSuccess(List<SearchBean> list);

    void addOptionalSuccess(int position);

    void addOptionalFailed(int position);

    void deleteOptionalSuccess(int position);

    void deleteOptionalFailed(int position);

    void setEmpty();

    Context getViewContext();
  }

}
