/*
 * Keeps an in-memory model of the user's watchlist groups and their stocks, and runs the dialogs
 * that add stocks to a group or move them between groups. Three companion collections are shared
 * by every instance: the ordered group list, an id-to-group map, and a de-duplicated union of the
 * stocks of all groups. replace rebuilds all three together, and the nested OptionalCache calls it
 * after decoding a per-account Base64 JSON file. Most mutators are synchronized on the helper
 * instance and first call checkOptionalGroupCache. They then edit the collections and send a local
 * broadcast carrying the action and group id, usually from a finally block, so other screens can
 * refresh. The dialog methods create a NewOptionalPresenter for each user choice, and after a new
 * group is created they reopen themselves.
 */
package com.cyvivio.app.main.optional.presenter

import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.util.Pair
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog

import com.cyvivio.R
import com.cyvivio.app.base.BeanCache
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.entity.OptionalBean
import com.cyvivio.app.main.optional.widget.AllGroupGridLayout
import com.cyvivio.app.main.stats.StatisticsPresenter
import com.cyvivio.app.widget.dialog.CommonDialog
import com.cyvivio.app.widget.dialog.DialogManager
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.listener.SimpleTextWatcher
import com.velvono.common.Callback
import com.velvono.util.CommonUtils.ignoreToastFitCenter
import com.velvono.util.CommonUtils.showToast
import com.velvono.util.CommonUtils.toast
import com.velvono.util.EncryptUtil
import com.velvono.util.FileUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils.toInt
import com.velvono.util.UIUtils
import com.velvono.util.UIUtils.getColorByAttr
import com.velvono.util.UIUtils.getString

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONArray

class NewOptionalHelper {

    companion object {

        /**
         * Groups in display order. getGroup, getGroupId and moveGroup address groups by their
         * index here, and the copy-on-write list lets loops over it run on a snapshot.
         */
        private val ALL_GROUP = CopyOnWriteArrayList<NewOptionalGroup>()
        /**
         * Same group objects as ALL_GROUP, keyed by id, so a rename or a stock edit made through a
         * map lookup also shows in the list entry; insertion order follows the order in which
         * groups were added.
         */
        private val ALL_GROUP_MAP = LinkedHashMap<Int, NewOptionalGroup>()
        /**
         * Union of the stocks of all groups with no equal beans repeated, kept in first-seen
         * order; it backs exist, findGroupId and getAllStocks.
         */
        private val ALL_STOCKS = ArrayList<NewOptionalBean>()
    }

    /**
     * Holds the JSON array to persist. Each account has its own file "<account>_optionals.txt",
     * which stores the array text as Base64 written in GBK.
     */
    class OptionalCache(var array: JSONArray) : BeanCache<NewOptionalGroup>() {

        /**
         * Does not write its own array: it sets the array on NewOptionalPresenter.cache and writes
         * that object under the current account name. A null pointer or any other error is logged
         * and never rethrown.
         */
        fun write(context: Context, newArray: JSONArray) {
            try {
                NewOptionalPresenter.cache.array = newArray
                NewOptionalPresenter.cache.writeFileCache(context, AccountUtil.getAccount(context))
            } catch (e: NullPointerException) {
                LogUtils.ERROR.e("NewOptionalHelper\$OptionalCache", "缓存分组数据空异常>>$e")
            } catch (e: Exception) {
                LogUtils.ERROR.e("NewOptionalHelper\$OptionalCache", "缓存分组数据其他异常>>$e")
            }
        }

        /**
         * Overwrites the file (append is false) while holding this cache's monitor; success or
         * failure is reported both to statistics and to the log.
         */
        @Synchronized
        override fun writeFileCache(context: Context, fileNameOnly: String) {
            try {
                val fileDir = FileUtils.getFileDir(context, "${fileNameOnly}_optionals.txt")
                val base64 = EncryptUtil.stringToBase64(array.toString())
                FileUtils.writeFileGBK(fileDir.absolutePath, base64, false)
                StatisticsPresenter.statisticsMessage(context, "用户${fileNameOnly}写入自选分组缓存完成")
                LogUtils.ERROR.d("NewOptionalHelper\$OptionalCache", "用户${fileNameOnly}写入自选分组缓存完成")
            } catch (e: Exception) {
                StatisticsPresenter.statisticsMessage(context, "用户${fileNameOnly}写入自选分组失败，原因>>$e")
                LogUtils.ERROR.e("NewOptionalHelper\$OptionalCache", "用户${fileNameOnly}写入自选分组失败，原因>>$e")
            }
        }

        @Synchronized
        override fun readFileCache(context: Context, fileNameOnly: String) {
            try {
                val fileDir = FileUtils.getFileDir(context, "${fileNameOnly}_optionals.txt")
                val sb = FileUtils.readFileGBK(fileDir.absolutePath)
                if (null != sb) {
                    val base64 = EncryptUtil.base64ToString(sb.toString())
                    val array = JSONArray(base64)
                    val beans =
                            JsonUtil.jsonToBeanList(array, NewOptionalGroup::class.java)
                    // beanList is cleared and the groups replaced only when at least one group was
                    // parsed, so a file holding an empty array keeps the current state.
                    if (null != beans && !beans.isNullOrEmpty()) {
                        beanList.clear()
                        NewOptionalPresenter.helper.replace(beans)
                    }
                    LogUtils.ERROR.d("NewOptionalHelper\$OptionalCache", "读取自选分组完成！${fileNameOnly}")
                } else {
                    LogUtils.ERROR.e("NewOptionalHelper\$OptionalCache", "读取自选分组失败，原因：没有缓存,${fileNameOnly}")
                }
            } catch (e: Exception) {
                LogUtils.ERROR.e("NewOptionalHelper\$OptionalCache","读取自选分组失败，原因${e.message}, $fileNameOnly", e)
            }
        }
    }

    /**
     * The create-group dialog currently open from either the add flow or the move flow. It is kept
     * so that onAddGroup can close it once the new group is confirmed. The two flows share this
     * one slot.
     */
    private var mCreateGroupDialog: AlertDialog? = null

    /**
     * Rebuilds all three collections from list. Example: groups A(x, y) and B(y, z) give ALL_GROUP
     * [A, B] and ALL_STOCKS [x, y, z]. If two groups share an id, both stay in the list but only
     * the later one stays in the map.
     */
    @Synchronized
    fun replace(list: List<NewOptionalGroup>) {
        ALL_GROUP.clear()
        ALL_GROUP.addAll(list)
        ALL_STOCKS.clear()
        ALL_GROUP_MAP.clear()
        for (group in list) {
            ALL_GROUP_MAP[group.id] = group
            addStocks(group)
        }
    }

    /**
     * Appends each stock of the group that is not yet in the union; contains is a linear scan, so
     * the cost grows with both list sizes.
     */
    private fun addStocks(group: NewOptionalGroup) {
        val stocks = group.stocks
        if (stocks.isNotEmpty()) {
            for (stock in stocks) {
                if (!ALL_STOCKS.contains(stock)) {
                    ALL_STOCKS.add(stock)
                }
            }
        }
    }

    /**
     * removeAll drops every bean in the union that equals one of this group's stocks.
     */
    private fun deleteStocks(group: NewOptionalGroup) {
        val stocks = group.stocks
        if (stocks.isNotEmpty()) {
            ALL_STOCKS.removeAll(stocks)
        }
    }

    @Synchronized
    fun add(data: NewOptionalGroup) {
        try {
            checkOptionalGroupCache()
            ALL_GROUP.add(data)
            ALL_GROUP_MAP[data.id] = data
            addStocks(data)
        } finally {
            val intent = Intent("action.ADD_OPTIONAL_GROUP")
            intent.putExtra("arg", data.id)
            AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
    }

    @Synchronized
    fun moveGroup(from: Int, to: Int) {
        checkOptionalGroupCache()
        val group = ALL_GROUP[from]
        ALL_GROUP.remove(group)
        ALL_GROUP.add(to, group)
    }

    @Synchronized
    fun modifyGroup(groupId: Int, newGroupName: String) {
        try {
            checkOptionalGroupCache()
            val group = getGroupByIdImpl(groupId)
            group?.name = newGroupName
        } finally {
            val intent = Intent("action.RENAME_OPTIONAL_GROUP")
            intent.putExtra("arg", groupId)
            intent.putExtra("object", newGroupName)
            AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
    }

    @Synchronized
    fun getGroupId(position: Int): Int {
        checkOptionalGroupCache()
        return if (ALL_GROUP.isEmpty() || ALL_GROUP.size <= position) {
            -1
        } else {
            ALL_GROUP[position].id
        }
    }

    @Synchronized
    fun getGroup(position: Int): NewOptionalGroup? {
        checkOptionalGroupCache()
        return if (ALL_GROUP.isEmpty() || ALL_GROUP.size <= position) {
            null
        } else {
            ALL_GROUP[position]
        }
    }

    @Synchronized
    fun getGroupById(groupId: Int): NewOptionalGroup? {
        checkOptionalGroupCache()
        return getGroupByIdImpl(groupId)
    }

    /**
     * The emptiness check only returns null early; the map lookup gives the same null for an
     * unknown id.
     */
    private fun getGroupByIdImpl(groupId: Int): NewOptionalGroup? {
        return if (ALL_GROUP_MAP.isNotEmpty()) {
            ALL_GROUP_MAP[groupId]
        } else {
            null
        }
    }

    @Synchronized
    fun deleteGroupById(groupId: Int) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group != null) {
            try {
                ALL_GROUP.remove(group)
                ALL_GROUP_MAP.remove(groupId)
                deleteStocks(group)
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_GROUP")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        }
    }

    @Synchronized
    fun getAllGroup(): List<NewOptionalGroup> {
        checkOptionalGroupCache()
        return if (ALL_GROUP.isEmpty()) {
            emptyList()
        } else {
            ArrayList(ALL_GROUP)
        }
    }

    @Synchronized
    fun getAllStocks(): List<SimpleStock> {
        checkOptionalGroupCache()
        val stocks = ArrayList<SimpleStock>()
        for (bean in ALL_STOCKS) {
            stocks.add(SimpleStock(toInt(bean.marketCode), bean.stockCode))
        }
        return stocks
    }

    @Synchronized
    fun getStocks(groupId: Int, list: List<OptionalBean>): List<AddOptionalParam> {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group != null) {
            val ret = ArrayList<AddOptionalParam>()
            val stocksMap = TransferUtils.transferListToMap(list)
            val stocks = group.stocks
            for (bean in stocks) {
                val key = Stocks.getKey(toInt(bean.marketCode), bean.stockCode)
                val findBean = stocksMap[key]
                if (findBean != null) {
                    ret.add(AddOptionalParam(groupId, bean.marketCode ?: "", bean.stockCode ?: ""))
                }
            }
            return ret
        }
        return emptyList()
    }

    @Synchronized
    fun addStock(groupId: Int, market: Int, stockCode: String) {
        val stocks: MutableList<NewOptionalBean> = ArrayList()
        stocks.add(createNewOptionalBean(groupId, market, stockCode))
        addStocksImpl(groupId, stocks)
    }

    @Synchronized
    fun addStocks(groupId: Int, list: List<NewOptionalBean>) {
        addStocksImpl(groupId, list)
    }

    /**
     * New stocks go to the front of the group in the order given, and stocks not yet in the union
     * are appended to it. Example: group [c] plus [a, b, c] gives add [a, b] and the group [a, b,
     * c]. The broadcast is sent even when the group is unknown.
     */
    private fun addStocksImpl(groupId: Int, stocks: List<NewOptionalBean>) {
        try {
            checkOptionalGroupCache()
            val group = getGroupByIdImpl(groupId)
            val add: MutableList<NewOptionalBean> = ArrayList()
            val addAll: MutableList<NewOptionalBean> = ArrayList()
            if (group != null) {
                for (bean in stocks) {
                    if (!group.stocks.contains(bean)) {
                        add.add(bean)
                    }
                    if (!ALL_STOCKS.contains(bean)) {
                        addAll.add(bean)
                    }
                }
                if (add.isNotEmpty()) {
                    group.stocks.addAll(0, add)
                }
                if (addAll.isNotEmpty()) {
                    ALL_STOCKS.addAll(addAll)
                }
            }
        } finally {
            val intent = Intent("action.ADD_OPTIONAL_STOCKS")
            intent.putExtra("arg", groupId)
            AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
    }

    @Synchronized
    fun deleteStocks(groupId: Int, list: List<SimpleStock>) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group != null) {
            try {
                doDeleteStocks(group, list)
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        } else if (groupId <= 0) {
            try {
                for (g in ALL_GROUP) {
                    doDeleteStocks(g, list)
                }
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, so the group list is not changed while
     * it is being iterated; the same beans are also dropped from the union.
     */
    private fun doDeleteStocks(group: NewOptionalGroup, list: List<SimpleStock>) {
        val allStocks = group.stocks
        val delete: MutableList<NewOptionalBean> = ArrayList()
        val stocksMap = TransferUtils.transferListToMap(list)
        for (bean in allStocks) {
            val key = Stocks.getKey(toInt(bean.marketCode), bean.stockCode)
            val findBean = stocksMap[key]
            if (findBean != null) {
                delete.add(bean)
            }
        }
        allStocks.removeAll(delete)
        ALL_STOCKS.removeAll(delete)
    }

    @Synchronized
    fun moveStocks(groupId: Int, from: Int, to: Int) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group != null) {
            try {
                val allStocks = group.stocks
                val bean = allStocks[from]
                allStocks.remove(bean)
                allStocks.add(to, bean)
            } finally {
                val intent = Intent("action.MOVE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                intent.putExtra("from", from)
                intent.putExtra("to", to)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
        }
    }

    @Synchronized
    fun topStocks(groupId: Int, stock: SimpleStock) {
        checkOptionalGroupCache()
        val group = getGroupByIdImpl(groupId)
        if (group != null) {
            try {
                var i = 0
                val stocks = group.stocks.iterator()
                while (stocks.hasNext()) {
                    val bean = stocks.next()
                    if (TextUtils.equals(bean.marketCode, stock.marketId.toString()) &&
                            TextUtils.equals(bean.stockCode, stock.code)
                    ) {
                        val add = group.stocks[i]
                        group.stocks.remove(add)
                        group.stocks.add(0, add)
                        break
                    }
                    i++
                }
            } finally {
                val intent = Intent("action.TOP_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
            }
        }
    }

    @Synchronized
    fun modifyGroupStocks(groupId: Int, newGroupId: Int, stocks: List<AddOptionalParam>) {
        try {
            checkOptionalGroupCache()
            val group = getGroupByIdImpl(groupId)
            val newGroup = getGroupByIdImpl(newGroupId)
            val delete: MutableList<NewOptionalBean> = ArrayList()
            val add: MutableList<NewOptionalBean> = ArrayList()
            val map = TransferUtils.transferListToMap(stocks)
            if (group != null && newGroup != null) {
                for (bean in group.stocks) {
                    val key: String = Stocks.getKey(toInt(bean.marketCode), bean.stockCode)
                    val findBean = map[key]
                    if (findBean != null) {
                        delete.add(bean)
                        if (!newGroup.stocks.contains(bean)) {
                            add.add(bean)
                        }
                    }
                }
                if (delete.isNotEmpty()) {
                    group.stocks.removeAll(delete)
                    if (add.isNotEmpty()) {
                        newGroup.stocks.addAll(0, add)
                    }
                }
                // Sent only when both groups exist, and not from a finally block; an exception in
                // this method is printed and swallowed.
                val intent = Intent("action.MOVE_GROUP_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                intent.putExtra("arg1", newGroupId)
                AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示创建分组弹窗
     */
    fun showCreateGroupDialog(
            context: Context,
            title: String? = "",
            content: String? = "",
            callback: Callback<String>?
    ): Pair<EditText, AlertDialog?> {
        // The 8 passed to the input dialog is matched by the watcher below. Each pass drops only
        // the last character and calls setText, and setText runs the watcher again. So pasting 10
        // characters goes to 9, then to 8, and shows the length toast twice.
        val tip = getString(context, R.string.optional_group_input_name)
        val ok = getString(context, R.string.btn_confirm)
        val pair = DialogManager.showInputDialog(
                context, title, tip, content, getString(context, R.string.btn_cancel),
                ok, true, 8, callback
        )
        val et = pair.first
        et.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.length > 8) {
                    val finalText = text.substring(0, text.length - 1)
                    et.setText(finalText)
                    et.setSelection(et.text.length)
                    ignoreToastFitCenter(context, R.string.optional_group_name_max_length)
                }
            }
        })
        return pair
    }

    /**
     * 根据添加分组结果新建一个自选分组
     */
    fun createNewOptionalGroup(result: AddGroupResult): NewOptionalGroup {
        // The new group starts with an empty mutable stock list, so later front insertions work on
        // it directly.
        return NewOptionalGroup(
                result.groupId, result.groupName, result.customerId,
                result.orderNo, result.isDefault, ArrayList()
        )
    }

    /**
     * 创建自选个股
     */
    private fun createNewOptionalBean(groupId: Int, market: Int, code: String): NewOptionalBean {
        // The market is stored as its decimal string, which is the form that exist, topStocks and
        // findGroupId compare against.
        return NewOptionalBean(1, market.toString(), code, 1, groupId)
    }

    /**
     * 显示全部自选分组的选择弹窗
     */
    private fun showAllGroupDialog(
            context: Context, title: String?, groupId: Int,
            hideGroupId: Int, callback: Callback<NewOptionalGroup>?
    ) {
        // Calls back with the checked group on the right button, or with null and BUTTON_NEGATIVE
        // tagged "createGroup" on the left button. On dismiss it calls back with null and
        // BUTTON_NEUTRAL, so callers must treat a null group with BUTTON_NEUTRAL as the dialog
        // simply closing.
        val layout = AllGroupGridLayout(context, groupId, hideGroupId)
        val scrollView = ScrollView(context)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height sized to the
        // content.
        scrollView.layoutParams =
                ViewGroup.LayoutParams(-1, -2)
        layout.layoutParams = ViewGroup.LayoutParams(-1, -2)
        scrollView.addView(layout)
        CommonDialog.Builder(context)
                .setTitle(title).setRightButton(R.string.btn_confirm)
                .setLeftButton(R.string.optional_group_create).setCommonView(scrollView)
                .setCancelButtonColor(getColorByAttr(context, R.attr.dialog_cancel))
                .setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        callback?.nextStep(null, DialogInterface.BUTTON_NEUTRAL, "dismiss")
                    }
                })
                .setListener(object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callback?.nextStep(layout.getCheckedOptionalGroup(), which, "click ok")
        } else {
                            callback?.nextStep(null, BUTTON_NEGATIVE, "createGroup")
                        }
                        dialog.dismiss()
                    }
                })
                .show()
        // Posted so the grid is built and measured after the dialog is shown. If its height goes
        // past 270dp, the scroll view is capped at that height and the rest scrolls.
        scrollView.post(object : Runnable {
            override fun run() {
                val max = UIUtils.dp2px(context, 270f)
                layout.create()
                if (layout.getMaxHeight() > max) {
                    val params = scrollView.layoutParams
                    if (params != null) {
                        params.height = max
                        scrollView.layoutParams = params
                    }
                }
            }
        })
    }

    /**
     * 根据市场代码+股票代码判断是否存在于当前自选中
     * @param market
     * @param code
     * @return true 存在
     */
    fun exist(market: Int, code: String): Boolean {
        // Checks the union of all groups directly, without the empty-cache broadcast.
        return exist(ALL_STOCKS, market, code)
    }

    /**
     * 根据groupId + 市场代码 + 证券代码判断是否存在于自选中
     * @param groupId
     * @param market
     * @param code
     * @return
     */
    fun exist(groupId: Int, market: Int, code: String): Boolean {
        checkOptionalGroupCache()
        // A groupId of zero or below means any group; a positive id that matches no group gives
        // false.
        return if (groupId > 0) {
            val group = getGroupByIdImpl(groupId)
            group != null && exist(group.stocks, market, code)
        } else {
            exist(market, code)
        }
    }

    /**
     * Compares the market as its decimal string and the code as text, and returns at the first
     * match.
     */
    private fun exist(list: List<NewOptionalBean>, market: Int, code: String): Boolean {
        if (list.isNotEmpty()) {
            for (bean in list) {
                if (TextUtils.equals(
                                market.toString(),
                                bean.marketCode
                        ) && TextUtils.equals(
                                code,
                                bean.stockCode
                        )
                ) {
                    return true
                }
            }
        }
        return false
    }

    @Synchronized
    fun findGroupId(marketId: Int, code: String): Int {
        if (ALL_STOCKS.isNotEmpty()) {
            for (bean in ALL_STOCKS) {
                if (TextUtils.equals(marketId.toString(), bean.marketCode) && TextUtils.equals(
                                code,
                                bean.stockCode
                        )
                ) {
                    return bean.groupId
                }
            }
        }
        return -1
    }


    @Synchronized
    fun findDefaultGroupId(): Int {
        checkOptionalGroupCache()
        for (ag in ALL_GROUP) {
            if (ag != null && ag.isDefault == 1) {
                return ag.id
            }
        }
        return -1
    }

    fun addOptionalDialog(
            context: Context, market: Int, stockCode: String,
            groupId: Int = 0, callback: com.cyvivio.common.listener.Callback? = null
    ) {
        val stocks: MutableList<SimpleStock> = ArrayList()
        stocks.add(SimpleStock(market, stockCode))
        addOptionalDialog(context, stocks, groupId, callback)
    }

    fun addOptionalDialog(
            context: Context, stockList: List<SimpleStock>,
            groupId: Int = 0, callback: com.cyvivio.common.listener.Callback? = null
    ) {
        val title = getString(context, R.string.optional_stocks_adding)
        showAllGroupDialog(
                context, title, groupId, -1,
                object : Callback<NewOptionalGroup> {
                    override fun nextStep(group: NewOptionalGroup?, which: Int, message: String?) {
                        // A new presenter is built for every picker callback, including a plain
                        // dismiss, and it uses the session code current at that moment.
                        val account = AccountUtil.getSessionCode(context)
                        val presenter = NewOptionalPresenter(
                                account,
                                object : SimpleNewOptionalContract() {
                                    override fun onAddStock(list: List<NewOptionalBean>, code: Int, message: String?) {
                                        showToast(
                                                context, if (code == 0
                                        ) R.string.optional_add_success
                                        else R.string.optional_add_failed
                                        )
                                        // The code is forwarded unchanged, and 0 means success,
                                        // which matches the toast choice above.
                                        callback?.nextStep(code, message)
                                    }
                                    override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
                                        showToast(
                                                context, if (code == 0 && result != null
                                        ) R.string.optional_group_new_success
                                        else R.string.optional_group_new_failed
                                        )
                                        if (result != null && code == 0) {
                                            addOptionalDialog(
                                                    context, stockList,
                                                    result.groupId, callback
                                            )
                                            mCreateGroupDialog?.dismiss()
                                            mCreateGroupDialog = null
                                        } else {
                                            // A failed group creation reports code 1 to callback
                                            // and leaves the create dialog open.
                                            callback?.nextStep(1, message)
                                        }
                                    }
                                }
                        )
                        if (group == null && which == BUTTON_NEGATIVE) {
                            val title1 = getString(context, R.string.optional_group_create)
                            val pair = showCreateGroupDialog(
                                    context, title1, "",
                                    object : Callback<String> {
                                        override fun nextStep(s: String?, code: Int, message: String?) {
                                            if (code == DialogInterface.BUTTON_POSITIVE) {
                                                if (!TextUtils.isEmpty(s)) {
                                                    presenter.addGroup(s!!)
        } else {
                                                    toast(
                                                            context, R.string.optional_group_new_input_empty
                                                    )
                                                }
                                            } else {
                                                // Closing or cancelling the create dialog clears the
                                                // shared slot and forwards the button code.
                                                mCreateGroupDialog?.dismiss()
                                                mCreateGroupDialog = null
                                                callback?.nextStep(code, message)
                                            }
                                        }
                                    }
                            )
                            // Stored after the dialog is shown so that onAddGroup, which fires
                            // later, can close it.
                            mCreateGroupDialog = pair.second
                        } else {
                            if (group != null && which == DialogInterface.BUTTON_POSITIVE) {
                                presenter.addStocks(group.id, stockList)
                            } else {
                                callback?.nextStep(which, message)
                            }
                        }
                    }

                }
        )
    }

    fun modifyOptionalDialog(
            context: Context,
            sourceGroupId: Int = 0,
            targetGroupId: Int = 0,
            list: List<AddOptionalParam>,
            otherListener: SimpleNewOptionalContract?
    ) {

        val title = getString(context, R.string.optional_group_rename)
        showAllGroupDialog(context, title, targetGroupId, sourceGroupId, object : Callback<NewOptionalGroup> {
            override fun nextStep(group: NewOptionalGroup?, which: Int, message: String?) {
                val account = AccountUtil.getSessionCode(context)
                val presenter = NewOptionalPresenter(account, object : SimpleNewOptionalContract() {
                    override fun onMoveStock(
                            groupId: Int,
                            newGroupId: Int,
                            stocks: List<AddOptionalParam>,
                            code: Int,
                            message: String?
                    ) {
                        val k = if (code == 0) R.string.optional_group_modify_success else R.string.optional_group_modify_failed
                        // A message from the result is shown as is; the local success or failure
                        // string is used only when message is null.
                        showToast(context, message ?: getString(context, k))
                        otherListener?.onMoveStock(groupId, newGroupId, stocks, code, message)
                    }

                    override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
                        showToast(
                            context, if (code == 0 && result != null
                        ) R.string.optional_group_new_success
                        else R.string.optional_group_new_failed
                        )
                        if (result != null && code == 0) {
                            // Reopens the picker with the new group as targetGroupId, so the user
                            // can confirm the move into it.
                            modifyOptionalDialog(context, sourceGroupId = sourceGroupId,
                                    targetGroupId = result.groupId, list = list,
                                    otherListener = otherListener
                            )
                            mCreateGroupDialog?.dismiss()
                            mCreateGroupDialog = null
                        }
                    }
                })
                if (group == null && which == BUTTON_NEGATIVE) {
                    val title1 = getString(context, R.string.optional_group_create)
                    val pair = showCreateGroupDialog(
                            context, title1, "",
                            object : Callback<String> {
                                override fun nextStep(s: String?, code: Int, message: String?) {
                                    if (code == DialogInterface.BUTTON_POSITIVE) {
                                        if (!TextUtils.isEmpty(s)) {
                                            presenter.addGroup(s!!)
                                        } else {
                                            toast(
                                                    context, R.string.optional_group_new_input_empty
                                            )
                                        }
                                    } else {
                                        mCreateGroupDialog?.dismiss()
                                        mCreateGroupDialog = null
                                    }
                                }
                            }
                    )
                    mCreateGroupDialog = pair.second
                } else {
                    if (group != null && which == DialogInterface.BUTTON_POSITIVE) {
                        val id = group.id
                        if (sourceGroupId != id) {
                            // The move request goes to the presenter only when the target differs
                            // from the source.
                            presenter.moveStocks(sourceGroupId, id, list)

                        }
                    }
                }
            }
        })
    }

    /**
     * Loads nothing itself: when there are no groups it only broadcasts NO_OPTIONAL_GROUP_CACHE,
     * and the calling method goes on with the empty state.
     */
    private fun checkOptionalGroupCache() {
        if (ALL_GROUP.isEmpty()) {
            AppUtil.sendLocalBroadcast(
                    BUtils.getApp(),
                    "action.NO_OPTIONAL_GROUP_CACHE"
            )
        }
    }

    @Synchronized
    fun findFirstStock(): SimpleStock? {
        var stock: SimpleStock? = findFirstStockBy(
                getGroupByIdImpl(
                        findDefaultGroupId()
                )
        )
        if (stock == null && !ALL_GROUP.isEmpty()) {
            for (group in ALL_GROUP) {
                stock = findFirstStockBy(group)
                if (stock != null) {
                    break
                }
            }
        }
        return stock
    }

    /**
     * Only the first stock of the group is used, with its market code parsed back into an int.
     */
    private fun findFirstStockBy(group: NewOptionalGroup?): SimpleStock? {
        if (group != null) {
            val stocks = group.stocks
            if (stocks.isNotEmpty()) {
                val stocks1 = group.stocks.iterator()
                if (stocks1.hasNext()) {
                    val next = stocks1.next()
                    return SimpleStock(toInt(next.marketCode), next.stockCode)
                }
            }
        }
        return null
    }

}
