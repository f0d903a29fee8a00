/*
 * Backs an adapter-view list of NewOptionalGroup entries, where each row shows a group name with
 * delete and rename buttons. getView inflates or reuses a row through the EditGroupVH holder and
 * binds its click handlers. rename and delete each refuse default groups and show a dialog. On
 * confirmation they create a NewOptionalPresenter whose contract callback changes the shared list,
 * then posts the refresh and toasts through handler. addItem and move edit that same list directly
 * and notify the view, while mRenameGroupDialog keeps the open rename dialog so the callbacks can
 * close it.
 */
package com.cyvivio.app.main.optional.adapter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyvivio.R
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract
import com.cyvivio.app.widget.dialog.DialogManager
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.ThemeUtil
import com.velvono.common.Callback
import com.velvono.util.CommonUtils
import com.velvono.util.UIUtils

class EditGroupAdapter(
        var context: Context,
        val handler: Handler,
        var list: MutableList<NewOptionalGroup>
) : BaseAdapter() {
    /**
     * Set only by rename and cleared once a rename succeeds or its dialog is cancelled; it stays
     * set after a failed rename or an empty confirmed name, so the dialog remains open for another
     * try.
     */
    var mRenameGroupDialog: AlertDialog? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val vh: EditGroupVH
        val view: View
        // Rows are recycled: a new view gets a holder stored in its tag, and a reused view reads
        // that holder back instead of repeating findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_optional_group_edit_list, parent, false)
            vh = EditGroupVH(view)
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as EditGroupVH
        }

        // bind
        val data = list[position]
        vh.nameView.text = data.name
        // Both listeners are reassigned on every bind so that a recycled row acts on the item now
        // at this position, not on the one it showed before.
        vh.deleteView.setOnClickListener { delete(data) }

        vh.renameView.setOnClickListener { rename(data) }
        return view
    }

    private fun rename(data: NewOptionalGroup) {
        if (data.isDefault == 1) {
            CommonUtils.toast(context, R.string.optional_group_can_not_rename)
            return
        }
        val title = UIUtils.getString(context, R.string.optional_group_rename_title)
        val pair = NewOptionalPresenter.helper.showCreateGroupDialog(context,
                title, data.name, Callback { newName, code, message ->
            // -1 means the dialog was confirmed
            if (code == -1) {

                // An empty confirmed name sends no request, and the dialog is left open.
                if (!TextUtils.isEmpty(newName)) {
                    val sessionCode = AccountUtil.getSessionCode(context)
                    val presenter = NewOptionalPresenter(sessionCode,
                            object : SimpleNewOptionalContract() {
                                override fun onModifyGroup(groupId: Int, newGroupName: String, code: Int, message: String?) {
                                    // A success code whose groupId is not this row's id is ignored
                                    // with no toast; only a nonzero code reports failure.
                                    if (code == 0 && data.id == groupId) {
                                        // The entity is changed in place, so the row shows the new
                                        // name once notifyDataSetChanged rebinds it.
                                        data.name = newGroupName
                                        handler.post {
                                            notifyDataSetChanged()
                                            CommonUtils.toast(context, R.string.optional_group_rename_success)
                                            mRenameGroupDialog?.dismiss()
                                            mRenameGroupDialog = null
                                        }
                                    } else if (code != 0) {
                                        handler.post {
                                            CommonUtils.toast(context, R.string.optional_group_rename_failed)
                                        }
                                    }
                                }
                            })
                    presenter.renameGroup(data.id, newName)
                }
            } else {
                mRenameGroupDialog?.dismiss()
                mRenameGroupDialog = null
            }
        })
        // The dialog is captured after showCreateGroupDialog returns, and the callbacks dismiss it
        // through this field.
        mRenameGroupDialog = (pair.second as AlertDialog)
    }

    private fun delete(data: NewOptionalGroup) {
        if (data.isDefault == 1 /*基本自选不能被删除*/) {
            CommonUtils.toast(context, R.string.optional_group_can_not_delete)
            return
        }
        val title = UIUtils.getString(context, R.string.optional_group_delete)
        val content = UIUtils.getString(context, R.string.optional_group_need_delete_group)
        val cancel = UIUtils.getString(context, R.string.btn_cancel)
        val confirm = UIUtils.getString(context, R.string.btn_ok)
        // The question suffix depends on ThemeUtil.isTW.
        val question = if (ThemeUtil.isTW(context)) "嗎？" else "吗？"
        // The name is wrapped in double quotes between the prompt text and the suffix, so a group
        // named Tech appears as the prompt, then "Tech", then the suffix.
        val message = """$content"${data.name}"$question"""
        DialogManager.showConfirmDialog(context, message, title, cancel, confirm
        ) { s, code, i ->
            // -1 means the dialog was confirmed
            if (code == -1) {
                val sessionCode = AccountUtil.getSessionCode(context)
                val presenter = NewOptionalPresenter(sessionCode,
                        object : SimpleNewOptionalContract() {
                            override fun onDeleteGroup(groupId: Int, code: Int, message: String?) {
                                if (code == 0 && data.id == groupId) {
                                    // The list is changed before the post, so the refresh that
                                    // runs on handler already sees the smaller list.
                                    list.remove(data)
                                    handler.post {
                                        notifyDataSetChanged()
                                        CommonUtils.toast(context, R.string.optional_group_delete_success)
                                    }
                                } else if (code != 0) {
                                    handler.post {
                                        CommonUtils.toast(context, R.string.optional_group_delete_failed)
                                    }
                                }
                            }
                        })
                presenter.deleteGroup(data.id)
            }
        }
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an id follows the slot and not the group after move or
        // delete.
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    fun addItem(newItem: NewOptionalGroup) {
        list.add(newItem)
        notifyDataSetChanged()
    }

    /**
     * The value of to is an index into the list after removal: in [A, B, C, D], move(0, 2) removes
     * A to leave [B, C, D], then inserts it at index 2 to give [B, C, A, D].
     */
    fun move(from: Int, to: Int) {
        val group = list[from]
        list.remove(group)
        list.add(to, group)
        notifyDataSetChanged()
    }

    class EditGroupVH(var view: View) {
        var nameView: TextView = view.findViewById(R.id.oge_item_group_name_id)
        var deleteView: FrameLayout = view.findViewById(R.id.oge_item_delete_id)
        var renameView: FrameLayout = view.findViewById(R.id.oge_item_rename_id)

    }
}
