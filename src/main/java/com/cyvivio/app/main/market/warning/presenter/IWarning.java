/*
 * Callbacks the presenter reports through: IQuery gets the grouped warning list or a query error,
 * and IResult gets add, modify and delete outcomes.
 */
package com.cyvivio.app.main.market.warning.presenter;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;

import java.util.List;

public interface IWarning {
    interface IQuery{
        void notifyDataSetChanged(List<WarningBean> data);
        void onQueryError(int code, String msg);
    }

    interface IResult {
        void onResponse(int code, String msg);
    }
}
