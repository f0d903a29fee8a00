/*
 * Gives every NewOptionalContract callback an empty body, so a listener can extend this class and
 * override only the results it cares about. NewOptionalPresenter calls these after each group or
 * stock request.
 */
package com.cyvivio.app.main.optional.presenter

import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup

open class SimpleNewOptionalContract:NewOptionalContract{
    /**
     * NewOptionalPresenter calls this only for code 0 with a non-empty list, so failed queries
     * never reach it.
     */
    override fun onQueryGroup(list: List<NewOptionalGroup>, code: Int, message: String?) {

    }

    override fun onDeleteGroup(groupId: Int, code: Int, message: String?) {

    }

    /**
     * result can be null here when the add failed.
     */
    override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {

    }

    override fun onModifyGroup(groupId: Int, newGroupName: String, code: Int, message: String?) {

    }

    override fun onAddStock(list: List<NewOptionalBean>, code: Int, message: String?) {

    }

    override fun onSortGroup(code: Int, message: String?) {

    }

    /**
     * groupId arrives already normalised, so any non-positive id shows up as 0.
     */
    override fun onDeleteStock(groupId: Int, list: List<SimpleStock>, code: Int, message: String?) {

    }

    override fun onSortStock(code: Int, message: String?) {

    }

    override fun onMoveStock(groupId: Int, newGroupId: Int, stocks: List<AddOptionalParam>, code: Int, message: String?) {

    }

    override fun onTopStock(groupId: Int, stock: SimpleStock, code: Int, message: String?) {

    }

    override fun onExistStock(stock: SimpleStock,result:Int, code: Int, message: String?) {

    }
}
