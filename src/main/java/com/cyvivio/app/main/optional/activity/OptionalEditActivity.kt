/*
 * Hosts two editing fragments for the group passed as groupId, a list editor and a group editor,
 * and shows one of them at a time in a ViewSwitcher. A two-button RadioGroup chooses which one is
 * visible. start opens this screen for a result, carrying the group id and an optional action.
 * readBundle copies those extras, and initContentView passes them on in one Bundle to both
 * fragments. The back view is relabelled as a completion button, and pressing it runs
 * doUpdateCompleted before the base back handling.
 */
package com.cyvivio.app.main.optional.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import com.cyvivio.R
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.main.optional.fragment.OptionalGroupEditFragment
import com.cyvivio.app.main.optional.fragment.OptionalListEditFragment

/**
 * 自选编辑。
 */
class OptionalEditActivity : AppBaseActivity() {

    private var viewSwitcher: ViewSwitcher? = null
    private var rightRadioButton: RadioButton? = null
    private var leftRadioButton: RadioButton? = null

    override fun getContentLayoutResource(): Int = R.layout.activity_new_optional_edit

    private var optionalListEditFragment: OptionalListEditFragment? = null
    private var optionalGroupEditFragment: OptionalGroupEditFragment? = null
    private var action: String? = null
    private var groupId = 0

    companion object {
        /**
         * Callers can match this request code in onActivityResult when this screen returns.
         */
        const val REQCODE_OPTIONAL_EDIT = 2001
        const val ACTION_SELECT_ALL = "select_all"
        fun start(activity: Activity, groupId: Int) {
            start(activity, groupId, null)
        }

        fun start(activity: Activity, groupId: Int, action: String?) {
            val intent = Intent(activity, OptionalEditActivity::class.java)
            intent.putExtra("arg", groupId)
            intent.putExtra("action", action)
            activity.startActivityForResult(intent, REQCODE_OPTIONAL_EDIT)
        }
    }


    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // If the "arg" extra is missing, groupId defaults to 0.
        action = intent.getStringExtra("action")
        groupId = intent.getIntExtra("arg", 0)
    }


    override fun initContentView(contentView: View?) {
        // Checking any button other than the group button shows switcher child 0, the list editor.
        // The underline drawable moves to whichever button is checked and is cleared from the
        // other.
        contentView!!.findViewById<RadioGroup>(R.id.optional_tab_layout_id)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    if (checkedId != R.id.optional_edit_group_id) {
                        viewSwitcher!!.displayedChild = 0
                        rightRadioButton!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        leftRadioButton!!.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0,
                            R.drawable.bg_shape_underline_checked
                        )
                    } else {
                        viewSwitcher!!.displayedChild = 1
                        leftRadioButton!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        rightRadioButton!!.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0,
                            R.drawable.bg_shape_underline_checked
                        )
                    }
                }
            })
        viewSwitcher = contentView.findViewById<ViewSwitcher>(R.id.optional_view_switcher_id)
        leftRadioButton = contentView.findViewById<RadioButton>(R.id.optional_edit_list_id)
        rightRadioButton = contentView.findViewById<RadioButton>(R.id.optional_edit_group_id)
        optionalListEditFragment = OptionalListEditFragment()
        optionalGroupEditFragment = OptionalGroupEditFragment()

        // Both fragments receive the same Bundle instance, with the keys "arg" and "action".
        val bundle = Bundle()
        bundle.putInt("arg", groupId)
        bundle.putString("action", action)
        optionalListEditFragment!!.arguments = bundle
        optionalGroupEditFragment!!.arguments = bundle

        // Both fragments are added at once, each to its own container, so both stay attached while
        // the switcher only changes which one is visible. commitAllowingStateLoss does not throw
        // if the activity state has already been saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.optional_edit_list_container_id, optionalListEditFragment!!)
            .add(R.id.optional_edit_group_container_id, optionalGroupEditFragment!!)
            .commitAllowingStateLoss()
    }

    override fun initContentData() {
        setTitle(R.string.editor)
        // This clears the back view's icons and shows the complete text in their place.
        mBackView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mBackView.setText(R.string.complete)
    }



    override fun onBackClicked() {
        // doUpdateCompleted runs before the base back handling, which may close the screen.
        doUpdateCompleted()
        super.onBackClicked()
    }

    private fun doUpdateCompleted() {
    }

}
