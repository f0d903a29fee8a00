package com.cyvivio.app.main.optional.presenter

import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup

/**
 * Callbacks for the optional-stock group and item operations; each reports the operation's payload
 * plus a result code and an optional message, so a failed call still arrives here with empty or
 * null data.
 */
interface NewOptionalContract {

    /**
     * 获取自选分组
     *
     * @param list 自选分组列表
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onQueryGroup(list: List<NewOptionalGroup>, result: Int, msg: String?)

    /**
     * 添加分组
     *
     * @param groupName 分组名
     * @param result 添加结果
     * @param resultCode 结果码
     * @param msg 错误信息
     */
    fun onAddGroup(groupName: String,result: AddGroupResult?, resultCode: Int, msg: String?)

    /**
     * 删除自选组合
     *
     * @param groupId 分组ID
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onDeleteGroup(groupId: Int, result: Int, msg: String?)

    /**
     * 修改分组
     *
     * @param groupId 分组ID
     * @param newGroupName 新名称
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onModifyGroup(groupId: Int, newGroupName: String, result: Int, msg: String?)

    /**
     * 分组排序
     *
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onSortGroup(result: Int, msg: String?)

    /**
     * 添加自选
     *
     * @param list 自选列表
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onAddStock(list: List<NewOptionalBean>, result: Int, msg: String?)

    /**
     * 删除自选
     *
     * @param groupId 分组ID
     * @param list 项目列表
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onDeleteStock(groupId: Int, list: List<SimpleStock>, result: Int, msg: String?)

    /**
     * 组内自选排序
     *
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onSortStock(result: Int, msg: String?)

    /**
     * 自选移动分组
     *
     * @param oldGroupId 旧分组ID
     * @param newGroupId 新分组ID
     * @param list 自选列表
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onMoveStock(oldGroupId: Int, newGroupId: Int, list: List<AddOptionalParam>, result: Int, msg: String?)

    /**
     * 组内自选置顶
     *
     * @param groupId 分组ID
     * @param stock 自选项
     * @param result 结果码
     * @param msg 错误信息
     */
    fun onTopStock(groupId: Int, stock: SimpleStock, result: Int, msg: String?)

    /**
     * 判断是否存在
     *
     * @param stock 自选项
     * @param result 结果码
     * @param resultCode 操作结果
     * @param msg 错误信息
     */
    fun onExistStock(stock: SimpleStock, resultCode: Int, result: Int, msg: String?)

}
