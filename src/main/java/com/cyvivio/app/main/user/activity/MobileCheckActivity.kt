/*
 * Verifies the user's phone with an SMS code before moving on to setting a payment password.
 * initView wires the buttons, and initData subscribes to two UserViewModel LiveData results and
 * prefills the phone field from AccountUtil. Tapping the hint requests a PAY_PWD code, and a
 * status code of 100 then locks the hint behind a 60-second countdown. Confirming validates both
 * fields and sends the phone, the code and the device UUID for checking. Result code 0 opens
 * PayPwdSetActivity with 1 and closes this screen.
 */
package com.cyvivio.app.main.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cyvivio.R
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.main.user.viewmodel.UserViewModel
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.util.SmsType
import com.velvono.util.CommonUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

class MobileCheckActivity : BaseActivity() {
    /**
     * ViewModelProvider(this) scopes the instance to this activity, so the observers and the click
     * handlers share one UserViewModel.
     */
    val userViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private var tvCodeHint: TextView? = null

    override fun initView() {
        tvCodeHint = findViewById(R.id.tv_code_hint)
        setBtnBack()
        setCenterTitle("设置支付密码")
        setListener()
    }

    override fun initData() {
        // Only code 100 counts as a sent code; any other status leaves the hint clickable with no
        // countdown.
        userViewModel.codeStatus.observe(this, Observer {
            if (it.code == 100) {
                codeSuccess()
            }
        })

        userViewModel.checkVerificationCodeResult.observe(this, Observer {
            if (it.code == 0) {
                PayPwdSetActivity.start(this, 1)
                finish()
            } else {
                toast(it.message)
            }
        })

        findViewById<EditText>(R.id.et_phone).setText(AccountUtil.getMobile(mActivity))
    }

    /**
     * 设置监听
     */
    fun setListener() {
        tvCodeHint!!.setOnClickListener {
            // The phone is read when the hint is tapped, so edits to the prefilled number are
            // used.
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            userViewModel.getCode(phone, SmsType.PAY_PWD)
        }

        findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            val code = findViewById<EditText>(R.id.et_code).text.toString()
            // checkParam shows its own toast and checks the phone first, so if both fields are
            // empty only the phone message appears.
            if (!checkParam(phone, code)) {
                return@setOnClickListener
            }

            userViewModel.checkVerificationCode(
                phone,
                SmsType.PAY_PWD,
                findViewById<EditText>(R.id.et_code).text.toString(),
                AppUtil.getUUID(mActivity)
            )
        }
    }

    /**
     * 校验参数
     */
    private fun checkParam(phone: String, code: String): Boolean {
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, R.string.phone_empty_hint)
            return false
        }

        if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(this, R.string.code_empty_hint)
            return false
        }
        return true
    }

    /**
     * 点击发验证码成功之后
     */
    fun codeSuccess() {
        // Disabling the hint blocks repeat code requests until onFinish enables it again.
        tvCodeHint!!.isEnabled = false
        tvCodeHint!!.setTextColor(
            UIUtils.getColorByAttr(
                mActivity,
                R.attr.register_auth_code_disable
            )
        )
        // 倒计时开始
        object : CountDownTimer(60000, 1000) {
            // The 60000 ms timer ticks every 1000 ms, and the remaining time is floored to whole
            // seconds: 45300 ms gives "45s", which fills the placeholder in the countdown string.
            override fun onTick(millisUntilFinished: Long) {
                // 倒计时
                LogUtils.DEBUG.d("获取验证码倒计时", millisUntilFinished.toString() + "")
                val text = getResources().getString(R.string.code_login_count_down)
                val currentSecond = (millisUntilFinished / 1000).toString() + "s"
                val finalText = String.format(text, currentSecond)
                tvCodeHint!!.text = finalText
            }

            // Restores clickability, the default label, the enabled state and the normal colour,
            // undoing what codeSuccess set.
            override fun onFinish() {
                // 倒计时结束后恢复默认值
                tvCodeHint!!.isClickable = true
                tvCodeHint!!.setText(R.string.btn_get_code)
                tvCodeHint!!.isEnabled = true
                tvCodeHint!!.setTextColor(
                    UIUtils.getColorByAttr(
                        mActivity,
                        R.attr.register_auth_code
                    )
                )
            }
        }.start()
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_mobile_check
    }

    companion object {
        const val NAME = "设置支付密码"
        /**
         * Launches with an empty extras bundle, so this screen takes no arguments.
         */
        fun start(context: Context) {
            val intent = Intent(context, MobileCheckActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
