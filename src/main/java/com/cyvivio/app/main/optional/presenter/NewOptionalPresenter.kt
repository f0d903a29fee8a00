/*
 * Keeps the user's watchlist groups in step between the server and a shared in-memory Helper, and
 * turns a group's stocks into quote rows for the screen. Most edit methods build a fresh
 * NewOptionalModel and send the request. Only when the reply code is 0 do they apply the same
 * change to Helper, and then they notify the listener. Quote requests go through
 * QuotationPresenter, and each group's last result is cached in OPTIONAL_MAP so that a later
 * failed request can show the old rows. The companion object holds Helper, Cache and OPTIONAL_MAP,
 * so every presenter instance shares them.
 */
package com.cyvivio.app.main.optional.presenter

import android.content.Context

import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.entity.OptionalBean
import com.cyvivio.common.BUtils
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.ThemeUtil
import com.velvono.common.IUpdatable
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.ThreadUtils

import org.json.JSONArray

/**
 *  Description:自选的Presenter。
 *
 */

class NewOptionalPresenter(var sessionCode:String, var listener: NewOptionalContract?){
    /**
     * State here is process-wide: one presenter's edits or quote results are visible to every
     * other instance.
     */
    companion object{
        //分组id对应的自选行情缓存
        val OPTIONAL_MAP: MutableMap<Int, List<OptionalBean>> = LinkedHashMap<Int, List<OptionalBean>>()
        /**
         * Single group store that the lookup methods read and the successful edit callbacks below
         * mutate.
         */
        @JvmField val Helper = NewOptionalHelper()
        /**
         * Starts from an empty JSONArray.
         */
        @JvmField val Cache = NewOptionalHelper.OptionalCache(JSONArray())
        // The names the other files use for the same two objects.
        @JvmField val helper = Helper
        @JvmField val cache = Cache
        /**
         * Returns the same instance as the Helper field, not a copy.
         */
        fun getHelper() = Helper
        fun getCache() = Cache
        //新增自选
        val BroadcastOptionalAdd = "optional.add"
        //删除自选
        val BroadcastOptionalDelete = "optional.delete"
    }

    /**
     * A new model is built per request, so the current sessionCode and the app language at call
     * time are used each time.
     */
    private fun createModel():NewOptionalModel{
        return NewOptionalModel(sessionCode,  ThemeUtil.getLanguageForParams(BUtils.getApp()))
    }

    /**
     *@Description :通过分组的id获取自选列表。
     */
    fun requestSymbolListByGroupId(context: Context, groupId: Int, getQuote: Boolean,
                                   callback: IViewContract?) {
        // If Helper has no group with this id, nothing is requested and the callback is never
        // invoked.
        Helper.getGroupById(groupId)?.let { group ->
            requestSymbolList(context,group, getQuote, callback)
        }
    }

    fun requestSymbolList(context: Context, position: Int, callback: IViewContract?){
        // Here position is the group's index in Helper, and quotes are always requested.
        Helper.getGroup(position)?.let { group ->
            requestSymbolList(context, group, true, callback)
        }
    }

    /**
     * 请求分组内自选股的行情并通知界面
     */
    private fun requestSymbolList(context: Context, group: NewOptionalGroup, getQuote: Boolean,
                                  callback: IViewContract?) {
        val stocks = group.stocks
        //无自选
        if (stocks == null || stocks.isEmpty()) {
            // The empty state is sent without a network call, and OPTIONAL_MAP is left as it was.
            callback?.showEmptyOptional(group.id)
            return
        }
        // marketCode goes through NumberUtils.toInt, so a market stored as the text "2" becomes
        // the int 2 for the quote request.
        val simpleStocks = mutableListOf<SimpleStock>()
        stocks.forEach { stock ->
            simpleStocks.add(SimpleStock(NumberUtils.toInt(stock.marketCode), stock.stockCode))
        }
        // The result arrives later through the callbacks below, which use the group captured now
        // even if Helper changes meanwhile.
        QuotationPresenter().requestSymbolDetail(simpleStocks, getQuote,
                object : IUpdatable<Symbol> {
                    override fun onUpdateDataList(data: MutableList<Symbol>?, code: Int,
                                                  message: String?) {
                        // A null or empty list returns silently: the view gets no callback and the
                        // cache keeps its old value.
                        if (data.isNullOrEmpty()) {
                            return
                        }
                        val optionalList = mutableListOf<OptionalBean>()
                        data.forEach { symbol ->
                            val optional = OptionalBean()
                            optional.let {
                                // Each row copies either through copyOnly or copySymbolDetail,
                                // chosen by whether SubscribeUtils.getQuote for the symbol's
                                // market returns 1.
                                if (SubscribeUtils.getQuote(context, symbol.market) == 1) {
                                    it.copyOnly(symbol)
                                } else {
                                    it.copySymbolDetail(symbol)
                                }
                            }
                            optionalList.add(optional)
                        }
                        // Replaces the group's whole cached list, which onUpdateError falls back
                        // to.
                        OPTIONAL_MAP[group.id] = optionalList
                        callback?.showOptionalList(group.id, optionalList)
                    }

                    override fun onUpdateEmptyList(message: String?) {
                        //没有数据就会到这里
                        OPTIONAL_MAP[group.id] = emptyList()
                        callback?.showEmptyOptional(group.id)
                    }

                    override fun onUpdateError(code: Int, message: String?) {
                        //请求失败时有缓存则显示缓存数据
                        val optionalList = OPTIONAL_MAP[group.id]
                        // With cached rows from an earlier success the user still sees them; only
                        // with no cache, or an empty one, is the error state shown.
                        if (optionalList.isNullOrEmpty()) {
                            callback?.showErrorOptional(group.id)
                        } else {
                            callback?.showOptionalList(group.id, optionalList)
                        }
                    }
                })
    }

    /**
     *@Description : 请求自选股的行情数据
     */
    fun requestOptionalSymbolAndUpdate(optionalSubList: List<OptionalBean>?,
                                       listener: IUpdatable<Symbol>) {
        // A null or empty list returns at once, and the listener is never called.
        if (optionalSubList.isNullOrEmpty()) {
            return
        }
        // Any exception while building the list or starting the request is logged and swallowed,
        // so the listener hears nothing in that case.
        ThreadUtils.requestSync {
            try {
                val list = ArrayList<SimpleStock>(optionalSubList.size)
                optionalSubList.forEach { optional ->
                    list.add(SimpleStock(optional.marketId, optional.code))
                }
                QuotationPresenter().requestSymbolDetail(list, true, listener)
            } catch (e: Exception) {
                LogUtils.ERROR.e("Optional", "滑动结束后请求相关的行情数据异常。", e)
            }
        }
    }

    /**
     * 查询分组
     */
    fun queryGroup(){
        // Only code 0 with a non-empty list replaces Helper's groups and notifies the listener;
        // any other reply is dropped with no callback.
        createModel().queryGroup{list,code,message->
            if(code==0&&list.isNotEmpty()){
                Helper.replace(list)
                listener?.onQueryGroup(list, code, message)
            }
        }
    }

    /**
     * 添加分组
     */
    fun addGroup(groupName:String){
        // The new group is built from the server's result with an empty stock list; the listener
        // is told in every case, with result possibly null.
        createModel().addGroup(groupName) { result, code, message ->
            if(result!=null&&code==0){
                Helper.add(NewOptionalGroup(result.groupId,result.groupName, result.customerId,
                        result.orderNo,result.isDefault,mutableListOf()))
            }
            listener?.onAddGroup(groupName, result, code, message)
        }
    }

    /**
     * 删除分组
     */
    fun deleteGroup(groupId:Int){
        // The group is removed locally only on success, but the listener always gets the outcome.
        createModel().deleteGroup(groupId){code, message ->
            if(code==0){
                Helper.deleteGroupById(groupId)
            }
            listener?.onDeleteGroup(groupId, code, message)
        }
    }

    /**
     * 修改分组名字
     */
    fun renameGroup(groupId: Int,newGroupName:String){
        createModel().modifyGroup(groupId,newGroupName) {
            code, message ->
            if(code==0){
                Helper.modifyGroup(groupId, newGroupName)
            }
            listener?.onModifyGroup(groupId, newGroupName, code, message)
        }
    }

    /**
     * 分组排序
     */
    fun moveGroup(groupIds:String){
        // Only the server order changes; Helper's group order is not touched here.
        createModel().sortGroup(groupIds){code, message ->
            listener?.onSortGroup(code,message)
        }
    }

    /**
     * 添加一只自选股
     */
    fun addStock(groupId: Int,market:Int,stockCode:String){
        addStocks(groupId, listOf(SimpleStock(market,stockCode)))
    }

    /**
     * 添加多只自选股
     */
    fun addStocks(groupId:Int, list: List<SimpleStock>){
        // Each stock becomes an AddOptionalParam with its market id as text, for example marketId
        // 2 becomes "2".
        createModel().addStock(ArrayList<AddOptionalParam>().apply {
            list.forEach {
                add(AddOptionalParam(groupId,it.marketId.toString(),it.code))
            }
        },groupId){ resultList, code, message ->
            if(code==0){
                // Helper gets the server-returned beans, not the input list, and only when code 0
                // returns at least one.
                if(resultList.isNotEmpty()){
                    Helper.addStocks(groupId,resultList)
                }
            }
            listener?.onAddStock(resultList, code, message)
        }
    }

    /**
     * 删除自选
     */
    fun deleteStock(groupId: Int, stock: SimpleStock){
        deleteStocks(groupId, arrayListOf(stock))
    }

    /**
     * 删除多只自选股
     */
    fun deleteStocks(groupId: Int, list: List<SimpleStock>){
        // Any non-positive id is treated as 0; for example -1 becomes 0 and is used for the
        // request, Helper and the listener alike.
        val realGroupId = if(groupId<=0){ 0 }else groupId
        createModel().deleteStocks(realGroupId,ArrayList<AddOptionalParam>().apply {
            list.forEach {
                add(AddOptionalParam(realGroupId,it.marketId.toString(),it.code))
            }
        }){code, message ->
            if(code==0){
                Helper.deleteStocks(realGroupId,list)
            }
            listener?.onDeleteStock(realGroupId, list, code, message)
        }
    }

    /**
     * 自选排序
     */
    fun sortStocks(groupId: Int,list: List<SimpleStock>,from:Int,to:Int){
        // The list is sent as the group's new order, while Helper only moves one stock from index
        // from to index to on success, so the caller must keep both consistent.
        createModel().sortStocks(groupId, ArrayList<AddOptionalParam>().apply {
            list.forEach {
                add(AddOptionalParam(groupId,it.marketId.toString(),it.code))
            }
        }){ code, message ->
            if(code==0){
                Helper.moveStocks(groupId,from,to)
            }
            listener?.onSortStock(code,message)
        }
    }

    /**
     * 自选置顶
     */
    fun topStocks(groupId: Int,stock: SimpleStock){
        // The stock is sent as-is, and Helper puts it on top only after code 0.
        createModel().topStock(groupId,stock){ code, message ->
            if(code==0){
                Helper.topStocks(groupId,stock)
            }
            listener?.onTopStock(groupId,stock,code,message)
        }
    }

    /**
     * 移动自选股到其他分组,修改当前分组
     * @param newGroupId 新分组id
     * @param stocks 新分组自选股
     * @param groupId 原分组id
     */
    fun moveStocks(groupId: Int, newGroupId: Int, stocks: List<AddOptionalParam>){
        // On success Helper updates the stocks of both groupId and newGroupId with the same list
        // that was sent.
        createModel().moveStock(groupId,newGroupId,stocks){ code, message ->
            if(code==0){
                Helper.modifyGroupStocks(groupId,newGroupId,stocks)
            }
            listener?.onMoveStock(groupId,newGroupId,stocks,code,message)
        }
    }

    /**
     * Reads only the shared Helper, with no network request.
     */
    fun getAllGroup():List<NewOptionalGroup>{
        return Helper.getAllGroup()
    }
}
