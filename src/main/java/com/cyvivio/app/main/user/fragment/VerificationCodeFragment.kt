/*
 * Runs a six-box verification code screen used for both registration and password reset, with its
 * state held in an activity-scoped RegisterResetViewModel. initLayout starts a 60-second resend
 * countdown and links the boxes so that typing moves focus forward and tapping opens a custom
 * number keyboard. Every text change rebuilds the code, writes it to the view model and enables
 * submit only at six characters. initData observes the view model's LiveData to restart the
 * countdown, show errors and fill in the phone number. onDestroy cancels the timer and unregisters
 * the local broadcast registered in initLayout.
 */
package com.cyvivio.app.main.user.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.user.viewmodel.RegisterResetViewModel
import com.cyvivio.app.widget.DzKeyboardUtil
import com.cyvivio.common.BroadcastRegister
import com.cyvivio.common.listener.Callback
import com.cyvivio.common.listener.SimpleTextWatcher
import com.cyvivio.common.remote.entity.HttpStatus
import com.cyvivio.util.SmsType
import com.cyvivio.util.inMask
import com.velvono.util.UIUtils
import kotlinx.android.synthetic.main.fragment_verfication_code.*

class VerificationCodeFragment: BaseFragment() {

    private var keyboardUtil: DzKeyboardUtil? = null
    private var mRegister: BroadcastRegister? = null
    private var mFrom: String = ""
    private var inviteCode: String = ""
    private var phone: String = ""
    private val editTextList: MutableList<EditText> = mutableListOf()
    // Built with the host activity as owner, so any fragment of that activity asking for this
    // ViewModel gets the same instance; lazy creation defers requireActivity() until first use.
    private val registerViewModel: RegisterResetViewModel by lazy { ViewModelProvider(requireActivity()).get(
        RegisterResetViewModel::class.java) }
    companion object {
        const val FROM_REGISTER = "from_register"
        const val FROM_FORGET_PWD = "from_forget_pwd"

        /**
         * Only "from" is set here; readBundle also reads "arg" and "what", which then fall back to
         * empty strings.
         */
        fun create(type: String): VerificationCodeFragment {
            val fragment = VerificationCodeFragment()
            val bundle = Bundle()
            bundle.putString("from", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Runs 60 seconds in 1-second ticks; integer division truncates, so 59,400 ms left shows
    // "59s".
    private val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val second = (millisUntilFinished / 1000).toString() + "s"
            tv_vc_get_code.text = second
        }

        // Restores the resend link's colour and clickability once the wait is over.
        override fun onFinish() {
            tv_vc_get_code.text = getString(R.string.code_get_again)
            tv_vc_get_code.setTextColor(UIUtils.getColorByAttr(context, R.attr.register_auth_code))
            tv_vc_get_code.isEnabled = true
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_verfication_code
    }

    override fun initLayout(view: View?) {
        // The countdown starts as soon as the layout is built, and the link stays disabled until
        // onFinish.
        countDownTimer.start()
        tv_vc_get_code.setTextColor(UIUtils.getColorByAttr(context, R.attr.register_code_send))
        tv_vc_get_code.isEnabled = false

        // List order is box order; delete() and findFocusedEditTextPosition() rely on these
        // indices.
        editTextList.add(auth_code_num1_id)
        editTextList.add(auth_code_num2_id)
        editTextList.add(auth_code_num3_id)
        editTextList.add(auth_code_num4_id)
        editTextList.add(auth_code_num5_id)
        editTextList.add(auth_code_num6_id)

        tv_vc_get_code.setOnClickListener {
            toast("获取验证码...")
            // The toast always appears, but a new code is requested only once a phone number is
            // known.
            if (phone != "") {
                registerViewModel.getCode(if (mFrom == FROM_REGISTER) SmsType.REGISTER else SmsType.RESET_PWD)
            }
        }

        // Registration submits using the code already pushed to the view model by
        // checkSubmitEnable; any other mFrom passes code, phone and invite code explicitly.
        btn_vc_submit.setOnClickListener {
            if (mFrom == FROM_REGISTER) {
                registerViewModel.submitRegister()
            } else {
                registerViewModel.checkVerifyCode(getVerificationCode(), phone, inviteCode)
            }
        }

        // Chains the boxes; the sixth passes focus to the submit button.
        addInputNumListener(auth_code_num1_id, auth_code_num2_id)
        addInputNumListener(auth_code_num2_id, auth_code_num3_id)
        addInputNumListener(auth_code_num3_id, auth_code_num4_id)
        addInputNumListener(auth_code_num4_id, auth_code_num5_id)
        addInputNumListener(auth_code_num5_id, auth_code_num6_id)
        addInputNumListener(auth_code_num6_id, btn_vc_submit)

        auth_code_num1_id.requestFocus()

        // Finishes the host activity on the success broadcast; the registration is released in
        // onDestroy.
        mRegister = BroadcastRegister.registerLocal(context, object : BroadcastRegister.Callback {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    "broadcast.register_success" -> {
                        // 注册成功后关闭当前界面
                        requireActivity().finish()
                    }
                }
            }

        }, "broadcast.register_success")
    }

    private fun addInputNumListener(input: EditText, next: View) {
        input.addTextChangedListener(object: SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // A non-empty box is marked selected and focus advances at once; an emptied box is
                // deselected without moving focus.
                input.isSelected = if ((s?.toString()?.length ?: 0) > 0) {
                    next.requestFocus()
                    true
                } else {
                    false
                }
                checkSubmitEnable()
            }
        })

        // On focus, the caret goes to the end of the text and the custom keyboard is shown.
        input.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                input.setSelection(input.text.toString().length)
                clickKeyboard(input)
            }
        }

        // Returning true consumes the touch so only the custom keyboard is shown for this box.
        input.setOnTouchListener { _, _ ->
            clickKeyboard(input)
            true
        }
    }

    private fun checkSubmitEnable() {
        val code = getVerificationCode()
        registerViewModel.verificationCode.value = code
        // Five filled boxes give length 5, so submit stays disabled.
        btn_vc_submit.isEnabled = code != "" && code.length == 6
    }

    private fun getVerificationCode(): String {
        // Empty boxes add nothing, so "1", "", "3" gives "13", not a three-character code.
        return auth_code_num1_id.text.toString() +
                auth_code_num2_id.text.toString() +
                auth_code_num3_id.text.toString() +
                auth_code_num4_id.text.toString() +
                auth_code_num5_id.text.toString() +
                auth_code_num6_id.text.toString()
    }

    // Each setText("") fires the text watchers, deselecting the boxes and disabling submit before
    // focus returns to the first box.
    private fun clearAllInput() {
        auth_code_num1_id.setText("")
        auth_code_num2_id.setText("")
        auth_code_num3_id.setText("")
        auth_code_num4_id.setText("")
        auth_code_num5_id.setText("")
        auth_code_num6_id.setText("")
        auth_code_num1_id.requestFocus()
    }

    override fun initData() {
        registerViewModel.codeStatus.observe(this, Observer<HttpStatus> {
            when(it.code) {
                // Status 100 restarts the 60-second countdown from the top, clears all boxes and
                // disables the link again.
                100 -> {
                    countDownTimer.cancel()
                    countDownTimer.start()
                    clearAllInput()
                    tv_vc_get_code.setTextColor(UIUtils.getColorByAttr(context, R.attr.register_code_send))
                    tv_vc_get_code.isEnabled = false
                }
                200 -> {
                    // success
                }
                else -> {
                    // Errors are toasted only when isInitDone is set and isPaused is not.
                    if (isInitDone && !isPaused) {
                        toast(it.message)
                    }
                }
            }
        })

        registerViewModel.checkCodeStatus.observe(this, Observer<HttpStatus> {
            when(it.code) {
                200 -> {
                    // success
                }
                else -> toast(it.message)
            }
        })

        registerViewModel.registerStatus.observe(this, Observer<HttpStatus> {
            when(it.isSuccess()) {
                false ->
                    if (isInitDone && !isPaused) {
                        toast(it.message)
                    }
                true -> {}
            }
        })

        registerViewModel.userMobile.observe(this, Observer {
            // The phone from the view model replaces the one read from the bundle and is shown
            // masked by inMask().
            phone = it
            tv_vc_msg.text = String.format(getString(R.string.code_already_send), phone.inMask())
        })

        registerViewModel.inviteCode.observe(this, Observer {
            inviteCode = it
        })
    }


    override fun readBundle(bundle: Bundle?) {
        // With a null bundle, mFrom stays "", so clicks take the non-register branches.
        bundle?.let {
            phone = it.getString("arg", "")
            inviteCode = it.getString("what", "")
            mFrom = it.getString("from", FROM_REGISTER)
        }
    }

    private fun delete(position: Int) {
        // Index 0 has no previous box and -1 means no box is focused, so both are ignored.
        if (position in 1..(editTextList.size - 1)) {
            delete(editTextList[position - 1], editTextList[position])
        }
    }

    private fun delete(prev: EditText, et: EditText) {
        // Only an empty box steps back: the previous box gains focus and is cleared.
        if (et.text.toString().isEmpty()) {
            prev.requestFocus()
            prev.setText("")
        }
    }

    // Returns the index of the first focused box in editTextList, or -1 if none is focused.
    private fun findFocusedEditTextPosition(): Int {

        var index = 0
        editTextList.forEach {
            if (it.isFocused) return index
            index++
        }
        return -1
    }

    internal fun clickKeyboard(et: EditText) {
        // The previous keyboardUtil is handed back in and replaced with the one returned; callback
        // code -15 triggers a backward delete from the focused box.
        keyboardUtil = DzKeyboardUtil.showNumberKeyboardOnly(requireActivity(), et, ll_keyboard_root_layout_id, object : Callback{
            override fun nextStep(code: Int, value: String?) {
                when(code) {
                    -15 -> delete(findFocusedEditTextPosition())
                }
            }
        }, keyboardUtil)
    }

    override fun onDestroy() {
        // Cancelling before super stops ticks from touching views while the fragment is being
        // destroyed.
        countDownTimer.cancel()
        mRegister?.unregisterLocal()
        super.onDestroy()
    }
}
