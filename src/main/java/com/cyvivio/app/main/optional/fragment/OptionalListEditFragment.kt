/*
 * Lets the user edit one watchlist group: select, reorder, pin to top, delete, or move stocks to
 * another group. The presenter loads the group, and showOptionalList copies the result into
 * stockList, the one LinkedList that the drag-sortable adapter reads. Reordering and pinning
 * change stockList at once and then report to the presenter. Deleting and moving only remove rows
 * once the presenter's callback reports code 0. Selection is kept on each OptionalBean, and
 * onItemSelected recounts it to update the delete label and the select-all checkbox.
 */
package com.cyvivio.app.main.optional.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.OptionalBean
import com.cyvivio.app.main.optional.presenter.IViewContract
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract
import com.cyvivio.app.widget.dialog.CommonDialog
import com.cyvivio.app.widget.drag.DragSortListView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.BroadcastRegister
import com.velvono.common.KeyMark
import com.velvono.util.CommonUtils
import com.velvono.util.UIUtils

import java.util.ArrayList
import java.util.LinkedList

class OptionalListEditFragment : BaseFragment(), IViewContract {

    private var mPresenter: NewOptionalPresenter? = null

    private var mStockEditAdapter: StockEditAdapter? = null
    /**
     * Id of the group being edited. It is read from the bundle key "arg" and falls back to 0. When
     * a broadcast says this group was deleted, it is replaced by the default group's id.
     */
    internal var groupId = 0

    private var mSelectAllLayout: View? = null
    private var mChbCheckAll: CheckBox? = null
    private var mRootView: View? = null
    private var mModifyGroupView: View? = null
    private var mTxtDelete: TextView? = null
    private var mRelativeLayout: RelativeLayout? = null

    private var mLivOptional: DragSortListView? = null
    private var mOptionalBroadcastRegister: BroadcastRegister? = null

    /**
     * Backing list for the screen. The adapter holds this same reference, so edits here appear
     * after notifyDataSetChanged. It is cleared and refilled but never reassigned.
     */
    private var stockList: LinkedList<OptionalBean> = LinkedList()

    override fun initLayout(view: View) {
        mLivOptional = view.findViewById(R.id.liv_optional)
        mChbCheckAll = view.findViewById(R.id.chk_check_all)
        mSelectAllLayout = view.findViewById(R.id.choose_all_id)
        mTxtDelete = view.findViewById(R.id.txt_delete)
        mRelativeLayout = view.findViewById(R.id.optional_list_bottom_layout_id)
        mRootView = view.findViewById(R.id.optional_root_layout_id)
        mModifyGroupView = view.findViewById(R.id.modify_group_id)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_optional_list_edit
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        groupId = bundle?.getInt("arg") ?: 0
        // The action "select_all" makes the next loaded list start fully selected.
        // showOptionalList uses it once and then clears it.
        mAction = bundle?.getString("action")
    }

    override fun initData() {
        initialize()
        initListeners()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initialize() {
        val sessionCode = AccountUtil.getSessionCode(context)
        val contract = object : SimpleNewOptionalContract() {

            override fun onDeleteStock(groupId: Int, list: List<SimpleStock>, code: Int, message: String?) {
                // Only code 0 removes rows, so a failed delete leaves the list and its selection
                // unchanged.
                if (code == 0) {
                    deleteLocaleList(list, false)
                    // The recount is posted, like the removal inside deleteLocaleList, so when
                    // posts run in order it reads the list after the deleted rows are gone.
                    post { onItemSelected(selectedStockList) }
                }
            }
        }
        mPresenter = NewOptionalPresenter(sessionCode, contract)
        // Initial load. The rows arrive through this fragment's showOptionalList, which drops
        // results for any other group id.
        mPresenter?.requestSymbolListByGroupId(requireContext(), groupId, false, this)

        // The adapter wraps stockList itself, not a copy.
        mStockEditAdapter = StockEditAdapter(mActivity, stockList)
        mLivOptional!!.adapter = mStockEditAdapter

        // Listens for group deletion. The registration is released in onDestroyView.
        mOptionalBroadcastRegister = BroadcastRegister.registerLocal(context,
                object : BroadcastRegister.Callback {
                    override fun onReceive(context: Context, intent: Intent) {
                        val defaultGroupId = NewOptionalPresenter.helper.findDefaultGroupId()
                        val tempGroupId = intent.getIntExtra("arg", -1)
                        // Reacts only when the deleted group (intent "arg", -1 if absent) is the
                        // one shown and a default group exists (-1 means none). Example: editing
                        // group 5, broadcast arg 5, default 1. groupId becomes 1 before the
                        // request, so showOptionalList accepts the reply.
                        if (defaultGroupId != -1 && tempGroupId == groupId) {
                            groupId = defaultGroupId
                            mPresenter!!.requestSymbolListByGroupId(context, groupId, false, this@OptionalListEditFragment)
                        }
                    }
                },
                "action.DELETE_OPTIONAL_GROUP"
        )
    }

    override fun onDestroyView() {
        mOptionalBroadcastRegister?.unregisterLocal()
        super.onDestroyView()
    }

    private fun initListeners() {
        // The layout tap flips the checkbox by hand. A direct checkbox click has already flipped
        // it, so that listener only reads the new state.
        mSelectAllLayout!!.setOnClickListener {
            mChbCheckAll!!.isChecked = !mChbCheckAll!!.isChecked
            selectAll(mChbCheckAll!!.isChecked)
            onItemSelected(stockList)
        }

        mChbCheckAll!!.setOnClickListener {
            selectAll(mChbCheckAll!!.isChecked)
            onItemSelected(stockList)
        }

        mLivOptional!!.setDropListener { from, to -> moveElement(from, to) }

        mModifyGroupView!!.setOnClickListener {
            // Copies of the selected beans, with only market id, name and code set.
            val selectedLevitLocalStocks = selectedStockList

            if (selectedLevitLocalStocks.isNotEmpty()) {
                val defaultGroupId = NewOptionalPresenter.helper.findDefaultGroupId()
                val list = NewOptionalPresenter.helper.getStocks(groupId, selectedLevitLocalStocks)
                // The move dialog targets the default group, or the current group when no default
                // exists.
                NewOptionalPresenter.helper.modifyOptionalDialog(requireContext(), groupId,
                        if (defaultGroupId == -1) groupId else defaultGroupId, list,
                        object : SimpleNewOptionalContract() {
                            override fun onMoveStock(groupId: Int, newGroupId: Int,
                                                     stocks: List<AddOptionalParam>, code: Int, message: String?) {
                                if (code == 0) {
                                    // A move into the same group removes the moved rows and
                                    // appends them at the end. A move to another group just
                                    // removes them.
                                    deleteLocaleList(stocks, groupId == newGroupId)

                                    post {
                                        onItemSelected(selectedStockList)
                                    }

                                }
                            }
                        })
            } else {
                CommonUtils.showToast(mActivity, getString(R.string.no_any_options))
            }
        }

        mTxtDelete!!.setOnClickListener { deleteConfirm() }
    }

    private fun selectAll(boo: Boolean) {
        if (stockList.isEmpty()) {
            return
        }

        val size = stockList.size
        for (i in 0 until size) {
            stockList[i].setSelected(boo)
        }

        refreshView()
    }

    private fun moveElement(from: Int, to: Int) {
        // Reorders locally first, then sends the presenter the full new order together with the
        // from and to indexes.
        sortLocaleStocks(from, to)

        val list = ArrayList<SimpleStock>()
        for (optionalBean in stockList) {
            list.add(optionalBean.simpleStock)
        }

        mPresenter?.sortStocks(groupId, list, from, to)
    }

    private fun sortLocaleStocks(from: Int, to: Int) {
        // The to index counts positions after the removal. Example: [A,B,C,D] with from 0 and to 2
        // gives [B,C,D] and then [B,C,A,D].
        val optional = stockList[from]
        stockList.removeAt(from)
        stockList.add(to, optional)
        mStockEditAdapter!!.notifyDataSetChanged()

        isMove = true
    }

    private var isMove = false

    private fun setResultFor() {
        if (mActivity != null) {
            // The result carries an empty intent; finishing the activity closes the edit screen.
            mActivity.setResult(Activity.RESULT_OK, Intent())
        }
        if (mActivity != null) {
            mActivity.finish()
        }
    }

    /**
     * 删除确认
     */
    private fun deleteConfirm() {
        // The list is built from copies, so the delete dialog holds values fixed at the moment of
        // the tap.
        val selectedList = selectedStockList
        if (selectedList.isEmpty()) {
            CommonUtils.showToast(mActivity, getString(R.string.no_any_options))
        } else {
            showDeleteDialog(selectedList)
        }
    }

    /**
     * 获取选中自选股的副本
     */
    internal val selectedStockList: List<OptionalBean>
        get() {
            val list = ArrayList<OptionalBean>()
            val size = stockList.size
            for (i in 0 until size) {
                if (stockList[i].isSelected) {
                    val bean = stockList[i]
                    val optional = OptionalBean()
                    optional.marketId = bean.marketId
                    optional.name = bean.name
                    optional.code = bean.code
                    list.add(optional)
                }
            }
            return list
        }

    private fun showDeleteDialog(list: List<OptionalBean>) {
        CommonDialog.Builder(mActivity)
                .setMessage(getString(R.string.want_delete))
                .setContentGravity(Gravity.CENTER)
                .setLeftButton(R.string.btn_cancel)
                .setRightButton(R.string.delete)
                .setListener { _, i: Int ->
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // Only the positive (right) button deletes; cancel or dismiss does
                        // nothing.
                        deleteOptions(list)
                    }
                }.show()
    }

    /**
     * 删除选中自选股
     */
    private fun deleteOptions(listS: List<OptionalBean>) {
        // Only asks the presenter to delete. The rows leave the screen in onDeleteStock, after a
        // code-0 reply.
        val list = ArrayList<SimpleStock>()
        for (optional in listS) {
            list.add(optional.simpleStock)
        }

        mPresenter?.deleteStocks(groupId, list)
    }

    /**
     * Matches rows by key through a map built from the given list, removes every match and clears
     * its selection. For a same-group move, the removed rows are appended back at the end in their
     * earlier relative order. The whole edit runs inside post.
     */
    internal fun deleteLocaleList(list: List<KeyMark>, isMovingSameGroup: Boolean) {
        post {
            val dataMap = TransferUtils.transferListToMap(list)
            val removeList = ArrayList<OptionalBean>()
            for (optionalBean in stockList) {
                if (dataMap[optionalBean.key] != null) {
                    removeList.add(optionalBean)
                    optionalBean.isSelected = false
                }
            }
            stockList.removeAll(removeList)

            if (isMovingSameGroup) {
                stockList.addAll(removeList)
            }

            mStockEditAdapter!!.notifyDataSetChanged()
        }
    }

    private var mAction: String? = null

    override fun showOptionalList(groupId: Int, list: List<OptionalBean>?) {
        // Ignores null or empty lists and replies for another group, such as a stale reply after a
        // group switch. An empty reply leaves the old rows on screen.
        if (list == null || list.isEmpty() || this.groupId != groupId) return

        val selectAll = "select_all" == mAction

        stockList.clear()
        // Clearing the action makes select-all apply only to the first list that arrives.
        mAction = null
        for (bean in list) {
            bean.setSelected(selectAll)
            stockList.add(bean)
        }

        if (selectAll) {
            // Updates the delete label with the count at once instead of waiting for a checkbox
            // change.
            onItemSelected(stockList)
            mChbCheckAll!!.isChecked = true
        }

        refreshView()
    }

    override fun showEmptyOptional(groupId: Int) {

    }

    override fun showErrorOptional(groupId: Int) {

    }

    @SuppressLint("SetTextI18n")
    internal fun onItemSelected(optionals: List<OptionalBean>?) {
        val deleteString = getString(R.string.delete)
        // With nothing to count, the label resets right away. Otherwise the update is posted.
        if (optionals == null || optionals.isEmpty()) {
            mTxtDelete!!.text = deleteString
            mTxtDelete!!.setTextColor(BUtils.getColorByAttr(mActivity, R.attr.optional_edit_bottom_text))
            return
        }
        val size = optionals.size
        var i = 0
        for (optional in optionals) {
            if (optional.isSelected) {
                i++
            }
        }

        // Example: 5 rows with 3 selected give "Delete(3)" and an unchecked select-all. 5 of 5
        // checks it; 0 of 5 resets the label and unchecks it.
        val result = i
        post {
            if (result > 0) {
                mTxtDelete!!.text = "$deleteString($result)"
                mTxtDelete!!.setTextColor(BUtils.getColorByAttr(mActivity, R.attr.optional_edit_bottom_checked))
                mChbCheckAll!!.isChecked = size == result
            } else {
                mTxtDelete!!.text = deleteString
                mTxtDelete!!.setTextColor(BUtils.getColorByAttr(mActivity, R.attr.optional_edit_bottom_text))
                mChbCheckAll!!.isChecked = false
            }
        }
    }

    private fun refreshView() {
        // Posted, so the adapter refresh runs after the current call returns.
        post {
            if (mLivOptional != null && mStockEditAdapter != null) {
                mStockEditAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * mStockList is the fragment's stockList, so position here is also a position in stockList for
     * setTop.
     */
    inner class StockEditAdapter(context: Context?, private val mStockList: List<OptionalBean>) : BaseAdapter() {
        private val mInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return mStockList.size
        }

        override fun getItem(position: Int): OptionalBean {
            return mStockList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                // A null parent inflates the row without attaching it to the list.
                convertView = mInflater.inflate(R.layout.activity_optional_edit_list_item, null)
                holder = ViewHolder()

                holder.checkboxOperateData = convertView.findViewById(R.id.chb_stock_checked)

                holder.txtStockName = convertView.findViewById(R.id.stock_name)
                holder.txtStockCode = convertView.findViewById(R.id.stock_code)

                holder.imgSetTop = convertView.findViewById(R.id.img_set_top)
                holder.imgMove = convertView.findViewById(R.id.img_move)
                holder.imgWarning = convertView.findViewById(R.id.img_warning)

                holder.imgSetTopLayout = convertView.findViewById(R.id.img_set_top_layout_id)
                holder.imgMoveLayout = convertView.findViewById(R.id.img_move_layout_id)
                holder.imgWarningLayout = convertView.findViewById(R.id.img_warning_layout_id)

                holder.stockNameCodeLayout = convertView.findViewById(R.id.stock_name_code_layout_id)

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val bean = mStockList[position]

            holder.txtStockName!!.text = bean.name
            UIUtils.autoFitTextSize(holder.txtStockName, 16f)
            var code = bean.code
            // A futures row with a trade code shows that code instead of its plain code.
            if (Stocks.isFutures(bean.marketId) && !TextUtils.isEmpty(bean.tradeCode)) {
                code = bean.tradeCode
            }
            if (!TextUtils.isEmpty(code)) {
                // 截取股票尾缀
                if (code.contains(".")) {
                    val sub = code.indexOf(".")
                    code = code.substring(0, sub)
                }
            }
            holder.txtStockCode!!.text = code

            // The listener is removed first so setting the checked state on a recycled row does
            // not fire the previous bean's listener and change that bean's selection.
            holder.checkboxOperateData!!.setOnCheckedChangeListener(null)
            holder.checkboxOperateData!!.isChecked = bean.isSelected
            holder.checkboxOperateData!!.setOnCheckedChangeListener { _, isChecked ->
                bean.setSelected(isChecked)
                onItemSelected(mStockList)
            }

            // Position is captured at bind time, and the list rebinds after each reorder, so it
            // stays current.
            holder.imgSetTop!!.setOnClickListener { setTop(position) }
            holder.imgSetTopLayout!!.setOnClickListener { setTop(position) }

            holder.imgWarning!!.setOnClickListener { toWarningAddition(bean) }
            holder.imgWarningLayout!!.setOnClickListener { toWarningAddition(bean) }

            holder.stockNameCodeLayout!!.setOnClickListener {
                // Setting isChecked also fires the change listener, so the selection is set and
                // counted a second time with the same result.
                holder.checkboxOperateData!!.isChecked = !(holder.checkboxOperateData!!.isChecked)
                bean.setSelected(holder.checkboxOperateData!!.isChecked)
                onItemSelected(mStockList)
            }

            return convertView
        }

        inner class ViewHolder {
            var checkboxOperateData: CheckBox? = null

            var txtStockName: TextView? = null
            var txtStockCode: TextView? = null

            var imgSetTop: ImageView? = null
            var imgMove: ImageView? = null
            var imgWarning: ImageView? = null

            var imgSetTopLayout: View? = null
            var imgMoveLayout: View? = null
            var imgWarningLayout: View? = null

            var stockNameCodeLayout: View? = null
        }
    }

    fun setTop(position: Int) {
        // The presenter gets only this one stock, then the local row moves to index 0 and marks
        // the list as moved.
        val selectedOptional = stockList[position]
        val list = selectedOptional.simpleStock
        mPresenter?.topStocks(groupId, list)

        sortLocaleStocks(position, 0)
    }

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // The back key ends the screen with RESULT_OK and is consumed. Every other key returns
        // false for normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultFor()
            return true
        }

        return false
    }

    internal fun toWarningAddition(stock: BaseStock) {
        // Opens the warning-addition screen for this stock; the edit list itself is unchanged.
        WAdditionActivity.start(mActivity, stock)
    }

}
