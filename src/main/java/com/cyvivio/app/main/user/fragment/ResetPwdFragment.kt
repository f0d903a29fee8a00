/*
 * Lets the user type a new password twice and submits the reset through the activity-scoped
 * RegisterResetViewModel, which it shares with the fragment that collected the mobile number. Only
 * the first field is copied into the view model's userPwd; the second exists only to be compared
 * on submit. Both text watchers run checkSubmitEnable, the clear buttons empty a field (which
 * fires those watchers), and the eye icons toggle masking. Results come back through
 * resetPwdStatus, where failures become a toast.
 */
package com.cyvivio.app.main.user.fragment

import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.user.viewmodel.RegisterResetViewModel
import com.cyvivio.common.listener.SimpleTextWatcher
import com.cyvivio.common.remote.entity.HttpStatus
import com.velvono.util.UIUtils

class ResetPwdFragment : BaseFragment() {

    private val resetPwdViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RegisterResetViewModel::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_reset_pwd
    }

    override fun initLayout(view: View) {

        requireView().findViewById<EditText>(R.id.et_rp_pwd1).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Every edit, including clearing the field, overwrites userPwd, so the view
                    // model holds the current text of the first field.
                    resetPwdViewModel.userPwd.value = it.toString()
                }
                checkSubmitEnable()
            }
        })
        // The confirmation text is never stored; it only affects whether submit is enabled and is
        // compared on click.
        requireView().findViewById<EditText>(R.id.et_rp_pwd2).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                checkSubmitEnable()
            }
        })

        // Setting empty text fires the watchers above, so submit becomes disabled and userPwd
        // becomes empty.
        requireView().findViewById<ImageView>(R.id.iv_rp_pwd_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_rp_pwd1).setText("")
        }
        requireView().findViewById<ImageView>(R.id.iv_rp_pwd2_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_rp_pwd2).setText("")
        }
        requireView().findViewById<ImageView>(R.id.iv_rp_show_pwd1).setOnClickListener {
            // Each eye icon toggles only its own field, so the two fields can be masked
            // independently.
            switchPwdHiddenShown(requireView().findViewById<EditText>(R.id.et_rp_pwd1), requireView().findViewById<ImageView>(R.id.iv_rp_show_pwd1))
        }
        requireView().findViewById<ImageView>(R.id.iv_rp_show_pwd2).setOnClickListener {
            switchPwdHiddenShown(requireView().findViewById<EditText>(R.id.et_rp_pwd2), requireView().findViewById<ImageView>(R.id.iv_rp_show_pwd2))
        }


        requireView().findViewById<Button>(R.id.btn_rp_submit).setOnClickListener {
            val pwd1 = requireView().findViewById<EditText>(R.id.et_rp_pwd1).text.toString()
            val pwd2 = requireView().findViewById<EditText>(R.id.et_rp_pwd2).text.toString()

            // Submit is only clickable when both fields hold text; the match is checked here, so
            // for example "abc" against "abd" shows a toast and nothing is sent.
            if (pwd1 != pwd2) {
                toast(R.string.two_input_password_error)
            } else {
                resetPwdViewModel.submitResetPwd()
            }
        }
    }

    /**
     * Enables submit when both fields are non-empty, whether or not they match.
     */
    private fun checkSubmitEnable() {
        val pwd1 = requireView().findViewById<EditText>(R.id.et_rp_pwd1).text.toString()
        val pwd2 = requireView().findViewById<EditText>(R.id.et_rp_pwd2).text.toString()

        requireView().findViewById<Button>(R.id.btn_rp_submit).isEnabled = pwd1 != "" && pwd2 != ""
    }

    /**
     * Switches one field between masked and plain text and swaps its icon to match, taking the
     * icon drawable from a theme attribute.
     */
    private fun switchPwdHiddenShown(et: EditText, iv: ImageView) {
        if (et.transformationMethod is PasswordTransformationMethod) {
            et.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv.setImageDrawable(UIUtils.getDrawableByAttr(et.context, R.attr.login_show_password))
        } else {
            et.transformationMethod = PasswordTransformationMethod.getInstance()
            iv.setImageDrawable(UIUtils.getDrawableByAttr(et.context, R.attr.login_hide_password))
        }
        // Puts the cursor back at the end of the text after the switch.
        et.setSelection(et.text.toString().length)
    }

    override fun initData() {
        resetPwdViewModel.resetPwdStatus.observe(this, object : Observer<HttpStatus> {
            override fun onChanged(status: HttpStatus?) {
                // Null statuses are skipped.
                status?.let { httpStatus ->
                    // A refused reset (e.g. a wrong code) tells why; a success closes the page.
                    if (!httpStatus.isSuccess) {
                        toast(httpStatus.message)
                    }
                }
            }
        })
    }
}
