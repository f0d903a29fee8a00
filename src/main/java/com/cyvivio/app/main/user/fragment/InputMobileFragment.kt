/*
 * Collects a mobile number, plus an invite code on the register page, and asks for an SMS code.
 * Text typed into each field is copied into an activity-scoped RegisterResetViewModel, so other
 * fragments in the same activity see the same values. The submit button only calls getCode. The
 * reply arrives through codeStatus, and failures are written into the message view. The page type
 * read from the arguments switches between the register and forgot-password variants.
 */
package com.cyvivio.app.main.user.fragment

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.user.viewmodel.RegisterResetViewModel
import com.cyvivio.common.listener.SimpleTextWatcher
import com.cyvivio.common.remote.entity.HttpStatus
import com.cyvivio.util.SmsType

class InputMobileFragment : BaseFragment() {

    /**
     * The value 1 selects the forgot-password variant; 0 and every other value behave as register.
     */
    private var mPageType = 0
    private val registerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RegisterResetViewModel::class.java)
    }

    /**
     * Uses the same "type" key that create writes; with no arguments, mPageType stays 0.
     */
    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            mPageType = bundle.getInt("type", 0)
        }
    }

    /**
     * Branches on mPageType, so it relies on readBundle having run first.
     */
    override fun initLayout(view: View) {
        if (mPageType == 1) {//忘记密码

            requireView().findViewById<TextView>(R.id.tv_im_page_title).text = getText(R.string.forget_password_center_title)
            requireView().findViewById<ConstraintLayout>(R.id.layout_im_invite).visibility = View.GONE
        }

        requireView().findViewById<EditText>(R.id.et_im_invite_code).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    registerViewModel.inviteCode.value = it.toString()
                }
            }
        })

        requireView().findViewById<EditText>(R.id.et_im_phone).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    registerViewModel.userMobile.value = it.toString()
                    // Enablement follows the text: typing one digit enables submit, and deleting
                    // the last digit disables it again.
                    requireView().findViewById<Button>(R.id.btn_im_submit).isEnabled = (s.length > 0)
                }

            }
        })

        requireView().findViewById<Button>(R.id.btn_im_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The SMS type is picked from the page type, so one button serves both flows.
                registerViewModel.getCode(if (mPageType == 1) SmsType.FORGET_PWD else SmsType.REGISTER)
            }
        })
    }

    override fun initData() {
        registerViewModel.codeStatus.observe(this, object : Observer<HttpStatus> {
            override fun onChanged(status: HttpStatus?) {
                // Null statuses are skipped. So are status 200 and any status that arrives before
                // init is done or while the page is paused.
                status?.let { httpStatus ->
                    if (httpStatus.code != 200 && isInitDone && !isPaused) {
                        // Code 888 gets a fixed text in place of the server message; any other
                        // non-200 code shows httpStatus.message.
                        val msg = if (httpStatus.code == 888) {
                            "手机号已注册"
                        } else {
                            httpStatus.message
                        }
                        requireView().findViewById<TextView>(R.id.tv_im_msg).text = msg
                    }
                }
            }
        })

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_input_mobile
    }

    companion object {
        /**
         * Puts the page type into the arguments so that readBundle can restore it after the
         * fragment is recreated.
         */
        fun create(type: Int): InputMobileFragment {
            val fragment = InputMobileFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
