/*
 * Runs a six-box numeric payment-password entry in up to three steps chosen by type: checking the
 * old password (TYPE_0 or any unknown value), entering a new one (TYPE_1), and confirming it
 * (TYPE_2). Each box's text watcher moves focus forward and calls checkSubmitEnable. Once six
 * characters are present, checkSubmitEnable either hashes the code and sends it to UserViewModel,
 * or stores it and switches step in place. Results come back through the LiveData observers
 * registered in initData. Input comes from a custom number keyboard shown by DzKeyboardUtil, whose
 * delete callback moves focus backwards.
 */
package com.cyvivio.app.main.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.main.user.viewmodel.UserViewModel
import com.cyvivio.app.widget.DzKeyboardUtil
import com.cyvivio.common.listener.Callback
import com.cyvivio.common.listener.SimpleTextWatcher
import com.velvono.util.EncryptUtil

class PayPwdSetActivity : BaseActivity() {
    /**
     * Holds the six boxes in screen order, so a list index is a box position for
     * findFocusedEditTextPosition and delete.
     */
    private val editTextList: MutableList<EditText> = mutableListOf()
    /**
     * checkSubmitEnable switches this between TYPE_1 and TYPE_2 without relaunching the activity.
     */
    private var type = TYPE_0
    val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    /**
     * Each call to showNumberKeyboardOnly receives the instance from the previous call and
     * replaces it.
     */
    private var keyboardUtil: DzKeyboardUtil? = null
    /**
     * Holds the first entry of the new password as plain digits until the confirmation step
     * compares against it; it is reset to empty on a mismatch.
     */
    private var password1 = ""
    override fun getLayoutResource() = R.layout.activity_pay_pwd_set

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.run {
            // A missing bundle or key leaves the step at TYPE_0, the old-password check.
            type = getInt(GO_TO_TYPE_PARAM, TYPE_0)
        }
    }

    override fun initView() {
        setBtnBack()
        setCenterTitle(NAME)
        /**收集六个输入框并添加事件监听**/
        editTextList.add(findViewById(R.id.auth_code_num1_id))
        editTextList.add(findViewById(R.id.auth_code_num2_id))
        editTextList.add(findViewById(R.id.auth_code_num3_id))
        editTextList.add(findViewById(R.id.auth_code_num4_id))
        editTextList.add(findViewById(R.id.auth_code_num5_id))
        editTextList.add(findViewById(R.id.auth_code_num6_id))

        // Chains each box to the next. The sixth box hands focus to the submit button, so typing
        // the last digit leaves the boxes.
        addInputNumListener(findViewById(R.id.auth_code_num1_id), findViewById<EditText>(R.id.auth_code_num2_id))
        addInputNumListener(findViewById(R.id.auth_code_num2_id), findViewById<EditText>(R.id.auth_code_num3_id))
        addInputNumListener(findViewById(R.id.auth_code_num3_id), findViewById<EditText>(R.id.auth_code_num4_id))
        addInputNumListener(findViewById(R.id.auth_code_num4_id), findViewById<EditText>(R.id.auth_code_num5_id))
        addInputNumListener(findViewById(R.id.auth_code_num5_id), findViewById<EditText>(R.id.auth_code_num6_id))
        addInputNumListener(findViewById(R.id.auth_code_num6_id), findViewById<Button>(R.id.btn_vc_submit))

        // The focus listeners are already attached, so this focus change opens the number keyboard
        // at once.
        findViewById<EditText>(R.id.auth_code_num1_id).requestFocus()
        setUiShowStatus()
        setListener()

    }


    /**
     * Sets the prompt for the current step. The forgot-password link shows only on the
     * old-password step.
     */
    private fun setUiShowStatus() {
        when (type) {
            TYPE_1 -> {
                findViewById<TextView>(R.id.tv_vc_msg).text = "请设置乐币支付密码，用于支付验证"
                findViewById<TextView>(R.id.tv_forget_pwd).visibility = View.GONE
            }
            TYPE_2 -> {
                findViewById<TextView>(R.id.tv_vc_msg).text = "请再次填写确认"
                findViewById<TextView>(R.id.tv_forget_pwd).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tv_vc_msg).text = "请输入原支付密码，以验证身份"
                findViewById<TextView>(R.id.tv_forget_pwd).visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        // A correct old password relaunches this screen in TYPE_1 and closes the current instance,
        // so the new-password steps start from a fresh activity.
        userViewModel.oldPwdCheckStatus.observe(this, Observer {
            if (it.code == 0) {
                //密码正确，进入设置界面
                start(this, TYPE_1)
                finish()
            } else {
                toast(it.message)
            }
        })
        userViewModel.setPayPwdStatus.observe(this, Observer {
            if (it.code == 0) {
                toast("支付密码设置成功")
                finish()
            } else {
                toast(it.message)
            }
        })
    }

    fun setListener() {
        // Leaves the flow for MobileCheckActivity and closes this screen.
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MobileCheckActivity.start(mActivity)
                finish()
            }
        })
    }

    /**
     * 为数字输入框添加事件监听
     */
    private fun addInputNumListener(editText: EditText, nextView: View) {
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.toString().isNotEmpty()) {
                    nextView.requestFocus()
                }
                // The box's selected state tracks whether it currently holds text.
                editText.isSelected = s != null && s.toString().isNotEmpty()

                // This runs on every change, including the clears done by clearAllInput. In that
                // case the joined code is shorter than six characters and nothing is submitted.
                checkSubmitEnable()
            }
        })
        //监听焦点，以便控制键盘弹出
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    //将光标重置到最后
                    editText.setSelection(editText.text.toString().length)
                    //有焦点就放出键盘
                    clickKeyboard(editText)
                }
            }
        }

        editText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                //触摸时弹出键盘
                clickKeyboard(editText)
                // Returning true consumes the touch, so the EditText's default touch handling
                // never runs. Only the custom keyboard appears.
                return true
            }
        })
    }

    internal fun clickKeyboard(editText: EditText) {
        keyboardUtil = DzKeyboardUtil.showNumberKeyboardOnly(
            mActivity, editText,
            findViewById<LinearLayout>(R.id.ll_keyboard_root_layout_id),
            object : Callback {
                override fun nextStep(key: Int, text: String?) {
                    if (key == -15) { //删除键
                        val position = findFocusedEditTextPosition()
                        delete(position)
                    }
                }
            }, keyboardUtil
        )
    }

    /**
     * Returns the index of the focused box, or -1 when none has focus; for example, focus in the
     * third box gives 2.
     */
    private fun findFocusedEditTextPosition(): Int {
        var position = -1
        for (i in 0 until editTextList.size) {
            if (editTextList[i].isFocused) {
                position = i
                break
            }
        }
        return position
    }

    /**
     * 删除指定位置得输入
     */
    private fun delete(position: Int) {
        // Position 0 (no previous box) and -1 (no focus) are ignored.
        if (position >= 1 && editTextList.size > position) {
            val et = editTextList[position]
            val lastEt = editTextList[position - 1]
            delete(lastEt, et)
        }
    }

    private fun delete(lastEt: EditText?, et: EditText) {
        // Acts only when the focused box is already empty. For example, with "1" and "2" entered
        // and focus in the empty third box, delete clears the second box and focuses it, leaving
        // "1".
        if (et.text.toString().length == 0) {//如果此框是空得，那么需要进入上一个输入框
            lastEt?.requestFocus()
            lastEt?.setText("")
        }
    }

    /**
     * 清空所有得输入
     */
    private fun clearAllInput() {
        // Each clear fires that box's watcher with empty text, so focus is not advanced, and the
        // final requestFocus returns input to the first box.
        findViewById<EditText>(R.id.auth_code_num1_id).setText("")
        findViewById<EditText>(R.id.auth_code_num2_id).setText("")
        findViewById<EditText>(R.id.auth_code_num3_id).setText("")
        findViewById<EditText>(R.id.auth_code_num4_id).setText("")
        findViewById<EditText>(R.id.auth_code_num5_id).setText("")
        findViewById<EditText>(R.id.auth_code_num6_id).setText("")

        findViewById<EditText>(R.id.auth_code_num1_id).requestFocus()
    }

    /**
     * 获取输入的验证码
     */
    private fun getVerificationCode(): String {
        // Joins the boxes in order. The result reaches length 6 only when the six boxes together
        // hold six characters.
        return findViewById<EditText>(R.id.auth_code_num1_id).text.toString() +
                findViewById<EditText>(R.id.auth_code_num2_id).text.toString() +
                findViewById<EditText>(R.id.auth_code_num3_id).text.toString() +
                findViewById<EditText>(R.id.auth_code_num4_id).text.toString() +
                findViewById<EditText>(R.id.auth_code_num5_id).text.toString() +
                findViewById<EditText>(R.id.auth_code_num6_id).text.toString()
    }

    /**
     * 输入满六位时按当前步骤处理
     */
    private fun checkSubmitEnable() {
        val vCode = getVerificationCode()
        // Nothing happens until six characters are present.
        if (vCode != "" && vCode.length == 6) {
            if (type == TYPE_2) {//进入确认
                if (password1 == vCode) {//输入一致
                    // Only the EncryptUtil.encryptByMd5 result is passed to the view model, never
                    // the raw digits.
                    val mi = EncryptUtil.encryptByMd5(vCode)
                    userViewModel.setPayPwdCheck(mi)
                } else {
                    // On a mismatch both entries are discarded and the flow returns to entering
                    // the new password.
                    password1 = ""
                    type = TYPE_1
                    setUiShowStatus()
                    clearAllInput()
                    toast("两次密码不一致")
                }
            } else {//验证原密码还是设置新密码
                if (type == TYPE_1) {//首次填写新密码
                    // The type is switched before clearAllInput, so the watcher calls triggered by
                    // clearing run checkSubmitEnable under the confirmation step with fewer than
                    // six characters.
                    password1 = vCode
                    type = TYPE_2
                    setUiShowStatus()
                    clearAllInput()
                } else {//验证原密码
                    val mi = EncryptUtil.encryptByMd5(vCode)
                    userViewModel.oldPwdCheck(mi)
                }
            }
        }
    }

    companion object {
        private const val GO_TO_TYPE_PARAM = "arg"
        const val TYPE_0 = 0
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val NAME = "设置支付密码"
        /**
         * Puts the step into the bundle under the key that readBundle reads back.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, PayPwdSetActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(GO_TO_TYPE_PARAM, type)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
