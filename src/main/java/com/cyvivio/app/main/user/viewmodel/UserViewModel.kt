/*
 * Runs the user-account requests in viewModelScope coroutines and publishes each outcome to a
 * LiveData that the screen observes: SMS codes, code checks, the payment-password check and set,
 * the coin balance, banners, and nickname or introduction edits. Two service instances are held:
 * one built from the shared UserAuthApi instance and one created for the ServerManager path, and
 * each method uses exactly one of them. Results go out through postValue. When a call throws, the
 * exception is printed and, except in requestGetMyLeCoin, nothing is posted, so observers receive
 * no update for that request.
 */
package com.cyvivio.app.main.user.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.user.bean.LeCoinBean
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.HttpStatus
import com.cyvivio.util.ServerManager
import com.cyvivio.util.SmsType
import com.velvono.util.LogUtils

import kotlinx.coroutines.launch

class UserViewModel : ViewModel() {

    companion object {
        /**
         * getCode posts this instead of the server's code 0, so a success in codeStatus reads 100
         * while failures keep the server code.
         */
        const val RES_GET_CODE_SUCCESS = 100
        const val RES_CHECK_CODE_SUCCESS = 200
        const val RES_CHECK_CODE_FAILED = 400
    }

    val userInfo = MutableLiveData<UserInfoBean>()
    val userBanner = MutableLiveData<List<BannerInfo>>()
    /**
     * Shared by modifyNickname and modifyIntroduce, so an observer cannot tell from the value
     * alone which edit it answers.
     */
    val modifyResult = MutableLiveData<Result<String>>()
    val leCoinData = MutableLiveData<LeCoinBean>()
    //校验验证码code状态
    val checkVerificationCodeResult = MutableLiveData<HttpStatus>()
    //获取验证码状态
    val codeStatus = MutableLiveData<HttpStatus>()
    val oldPwdCheckStatus = MutableLiveData<HttpStatus>()
    val setPayPwdStatus = MutableLiveData<HttpStatus>()

    private val userApi = UserAuthService(UserAuthApi.getInstance())
    private val api = UserAuthService(UserAuthApi.create(ServerManager.getServerPath()))

    /**
     * The only request here without a try/catch. A result code of 0 becomes HttpStatus(100,
     * message), and any other code, such as 5, is posted unchanged with the server message.
     */
    fun getCode(phone: String, use: SmsType = SmsType.PAY_PWD) {
        LogUtils.DEBUG.e("UserViewModel", "getCode($phone, $use)")
        viewModelScope.launch {
            val result = userApi.sendSmsCode(phone, use.type)
            codeStatus.postValue(HttpStatus(if (result.code == 0) RES_GET_CODE_SUCCESS else result.code, result.message))
        }
    }

    fun requestGetMyLeCoin() {
        viewModelScope.launch {
            try {
                val result = api.getMyLeCoin()
                if (result.code != 0) {
                    // A non-zero code posts null, so observers must treat null as "no balance
                    // available".
                    leCoinData.postValue(null)
                } else {
                    leCoinData.postValue(result.data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The expression always yields the current value, so this re-posts the last known
                // data (or null) to notify observers again after the failure.
                leCoinData.postValue(leCoinData.value ?: null)
            }
        }
    }

    /**
     * 校验验证码
     */
    fun checkVerificationCode(mobile: String, use: SmsType = SmsType.PAY_PWD, verificationCode: String, device: String) {
        viewModelScope.launch {
            try {
                val result = userApi.checkVerificationCode(mobile, use.type, verificationCode, device)
                if (result.code != 0) {
                    checkVerificationCodeResult.postValue(HttpStatus(result.code, result.message))
                } else {
                    // Success is reduced to code 0 with an empty message, and failures carry the
                    // server code and message. oldPwdCheck and setPayPwdCheck use the same shape.
                    checkVerificationCodeResult.postValue(HttpStatus(0, ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Goes through the ServerManager-path service rather than the shared instance, as
     * setPayPwdCheck does.
     */
    fun oldPwdCheck(payPwd: String) {
        viewModelScope.launch {
            try {
                val result = api.oldPwdCheck(payPwd)
                if (result.code != 0) {
                    oldPwdCheckStatus.postValue(HttpStatus(result.code, result.message))
                } else {
                    oldPwdCheckStatus.postValue(HttpStatus(0, ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun setPayPwdCheck(payPwd: String) {
        viewModelScope.launch {
            try {
                val result = api.setPayPwdCheck(payPwd)
                if (result.code != 0) {
                    setPayPwdStatus.postValue(HttpStatus(result.code, result.message))
                } else {
                    setPayPwdStatus.postValue(HttpStatus(0, ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun getUserBanner_2() {
        viewModelScope.launch {
            try {
                val result = userApi.getBanner(2)
                // A non-empty list is copied into a new ArrayList before posting. An empty list
                // posts null instead of an empty list.
                if (result.data.isNotEmpty()) {
                    val bannerList = ArrayList<BannerInfo>()
                    bannerList.addAll(result.data)
                    userBanner.postValue(bannerList)
                } else {
                    userBanner.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun modifyNickname(nickname: String) {
        viewModelScope.launch {
            try {
                val result = userApi.modifyNickname(nickname)
                // isSuccess() picks the branch. Both branches keep result.code, but only failures
                // pass the server message through.
                modifyResult.postValue(if (result.isSuccess()) {
                    Result(result.code, "")
                } else {
                    Result(result.code, result.message)
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun modifyIntroduce(introduce: String) {
        viewModelScope.launch {
            try {
                val result = userApi.modifyIntroduce(introduce)
                modifyResult.postValue(if (result.isSuccess()) {
                    Result(result.code, "")
                } else {
                    Result(result.code, result.message)
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
