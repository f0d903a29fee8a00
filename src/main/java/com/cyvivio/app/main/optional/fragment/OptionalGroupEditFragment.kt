/*
 * Builds a screen for editing the list of optional groups. initLayout labels the header, wires the
 * new-group button, creates a NewOptionalPresenter whose callbacks report server results, and
 * fills an EditGroupAdapter from the helper's current groups. Creating a group runs from the
 * dialog in newGroup to the presenter's addGroup and back through onAddGroup, which appends the
 * row and scrolls to it. Dragging a row reorders the adapter, broadcasts the move, reorders the
 * helper and sends the new id order to the presenter. Sort, delete and rename results are shown
 * only when they fail.
 */
package com.cyvivio.app.main.optional.fragment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.optional.adapter.EditGroupAdapter
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract
import com.cyvivio.app.widget.drag.DragSortListView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.velvono.common.Callback
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class OptionalGroupEditFragment : BaseFragment() {

    private var dragSortListView: DragSortListView? = null
    private var optionalPresenter: NewOptionalPresenter? = null
    private var dragSortAdapter: EditGroupAdapter? = null
    /**
     * Holds the open create-group dialog so that both the add-group success callback and the
     * cancel branch can dismiss it; it is null when no dialog is open.
     */
    private var mCreateGroupDialog: androidx.appcompat.app.AlertDialog? = null


    override fun initLayout(view: View) {
        val tvTopTitle = view.findViewById<TextView>(R.id.optional_list_top_title_id)
        val tvTopToTop = view.findViewById<TextView>(R.id.optional_list_top_totop_id)
        val tvTopRemind = view.findViewById<TextView>(R.id.optional_list_top_warning_id)
        val tvNewGroup = view.findViewById<TextView>(R.id.oge_new_group_id)

        tvTopToTop.setText(R.string.optional_rename)
        tvTopRemind.setText(R.string.optional_delete)
        tvTopTitle.setText(R.string.optional_group_name)

        // 20dp converted to pixels, used only as the title's left padding.
        val dp20 = UIUtils.dp2px(context, 20.0f)

        tvTopTitle.setPadding(dp20,tvTopTitle.paddingTop,tvTopTitle.paddingRight,tvTopTitle.paddingBottom)




        tvNewGroup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                newGroup()
            }
        })
        dragSortListView = view.findViewById(R.id.oge_list_view_id)

        // Built with the current session code. Every callback that touches the UI wraps that work
        // in post.
        optionalPresenter =
            NewOptionalPresenter(AccountUtil.getSessionCode(context), object :
                SimpleNewOptionalContract() {
                override fun onAddGroup(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
                    post(Runnable {
                        // Success needs both a non-null result and code 0. On failure the server
                        // message, or a generic text, is shown and the dialog stays open so the
                        // name can be retried.
                        if (result != null && code == 0) {
                            toast(R.string.optional_group_new_success)
                            val newOptionalGroup = NewOptionalPresenter.helper.createNewOptionalGroup(result)
                            dragSortAdapter!!.addItem(newOptionalGroup)
                            if(mCreateGroupDialog != null){
                                mCreateGroupDialog!!.dismiss()
                            }
                            mCreateGroupDialog = null
                            // Queued behind the adapter update so the new last row exists before
                            // scrolling toward it.
                            getDragSortListView()!!.post(Runnable {
                                dragSortListView!!.smoothScrollToPosition(dragSortAdapter!!.count)
                            })
                        } else {
                            toast(message ?: UIUtils.getString(context, R.string.optional_group_new_failed))
                        }
                    })
                }

                // A successful sort is silent. The local order was already changed in drop, so a
                // failure only shows a toast and does not revert it.
                override fun onSortGroup(code: Int, message: String?) {
                    if(code != 0){
                        post(Runnable {
                            toast(message ?: UIUtils.getString(context, R.string.optional_group_sort_failed))
                        })
                    }
                }

                override fun onDeleteGroup(groupId: Int, code: Int, message: String?) {
                    if(code != 0){
                        post(Runnable {
                            toast(message ?: UIUtils.getString(context, R.string.optional_group_delete_failed))
                        })
                    }
                }

                override fun onModifyGroup(groupId: Int, newGroupName: String, code: Int, message: String?) {
                    if(code != 0){
                        post(Runnable {
                            toast(message ?: UIUtils.getString(context, R.string.optional_group_rename_failed))
                        })
                    }
                }
            })
        // 初始化list、adapter、长按拖动移动排序功能
        dragSortAdapter = EditGroupAdapter(requireContext(), Handler(Looper.getMainLooper()), NewOptionalPresenter.helper.getAllGroup().toMutableList())
        // The adapter holds its own mutable copy of the helper's groups, so drop has to reorder
        // the adapter and the helper separately.
        dragSortListView!!.setAdapter(dragSortAdapter)
        dragSortListView!!.setDropListener(object : DragSortListView.DropListener {
            /**
             * 移动后应修改本地的排序、上传到服务器
             */
            override fun drop(srcPosition: Int, tarPosition: Int) {
                // The adapter is moved first so that the id string below reflects the new order.
                val adapter = getDragSortAdapter()
                adapter!!.move(srcPosition, tarPosition)
                val list = adapter.list
                // Joins ids in the new order without a trailing comma; for ids 5,7,9 with 9
                // dragged to the top this gives "9,5,7".
                val sb = StringBuilder()
                for (i in list.indices) {
                    val group = list[i]
                    sb.append(group.id.toString())
                    if(i != list.size - 1){
                        sb.append(",")
                    }
                }
                // The broadcast and the helper receive positions, not ids, so both must apply the
                // same src/target move to a list that matched the adapter's order before it moved.
                doUpdateOtherComponent(srcPosition, tarPosition);
                NewOptionalPresenter.helper.moveGroup(srcPosition, tarPosition)
                getOptionalPresenter()!!.moveGroup(sb.toString())
            }
        })
    }

    /**
     * 更新其他的分组交叉状态
     */
    private fun doUpdateOtherComponent(srcPos:Int, targetPos:Int){
        // Sends a local broadcast with the action and from/to extras, so that listeners elsewhere
        // in the app can repeat the same move.
        val intent = Intent("action.MOVE_OPTIONAL_GROUP")
        intent.putExtra("from",srcPos)
        intent.putExtra("to",targetPos)
        AppUtil.sendLocalBroadcast(BUtils.getApp(), intent)
    }

    private fun newGroup() {
        val tipTitle = UIUtils.getString(context, R.string.optional_group_create)
        // Only the second element of the returned pair, the dialog, is kept. The input starts
        // empty.
        mCreateGroupDialog = NewOptionalPresenter.helper.showCreateGroupDialog(
            requireContext(), tipTitle,
            "", object : Callback<String> {
                override fun nextStep(data: String?, code: Int, message: String?) {
                    // A positive press with a name calls addGroup and leaves the dialog open until
                    // onAddGroup succeeds. An empty name only shows a toast. Any other button code
                    // dismisses the dialog and clears the reference.
                    if (code == AlertDialog.BUTTON_POSITIVE) {
                        if (!TextUtils.isEmpty(data)) {
                            getOptionalPresenter()!!.addGroup(data!!)
                        } else {
                            toast(R.string.optional_group_new_input_empty)
                        }
                        LogUtils.DEBUG.d("新建分组：$data")
                    } else {
                        if (mCreateGroupDialog != null) {
                            mCreateGroupDialog!!.dismiss()
                        }
                        mCreateGroupDialog = null
                    }
                }
            }
        ).second
    }

    /**
     * The callbacks read these fields through the getters with !!, so the fields must be non-null
     * once initLayout has run.
     */
    fun getDragSortListView(): DragSortListView? {
        return dragSortListView
    }

    fun setDragSortListView(dragSortListView: DragSortListView?) {
        this.dragSortListView = dragSortListView
    }

    fun getDragSortAdapter(): EditGroupAdapter? {
        return dragSortAdapter
    }

    fun setDragSortAdapter(dragSortAdapter: EditGroupAdapter?) {
        this.dragSortAdapter = dragSortAdapter
    }

    fun getOptionalPresenter(): NewOptionalPresenter? {
        return optionalPresenter
    }

    fun setOptionalPresenter(optionalPresenter: NewOptionalPresenter?) {
        this.optionalPresenter = optionalPresenter
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_optional_group_edit
    }

    /**
     * Left empty because all setup happens in initLayout.
     */
    override fun initData() {


    }


}
