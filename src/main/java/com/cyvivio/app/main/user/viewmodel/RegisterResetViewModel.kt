/*
 * Drives the sign-up and password-reset screens: the screen binds to the input LiveData, and each
 * action launches a coroutine in viewModelScope. That coroutine calls UserAuthService and posts an
 * HttpStatus to the matching status LiveData. Registration does more once the register call
 * succeeds. getConfig sets the session code, fetches the server list with retries, records
 * endpoints in ServerManager and loads market info from each quote server. It then fetches the
 * rights list into the subscribe cache and saves login, server and market data through
 * AccountUtil. Status values are sent with postValue, so observers receive them after the
 * coroutine finishes.
 */
package com.cyvivio.app.main.user.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.base.CyvivioApplication
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.user.bean.AppConfigBean
import com.cyvivio.app.main.user.bean.SubscribeConfigBean
import com.cyvivio.app.main.user.bean.UrlConfigBean
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.ThemeUtil
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.HttpStatus
import com.cyvivio.util.ServerManager
import com.cyvivio.util.SmsType
import com.cyvivio.util.inEncryptMD5
import com.velvono.common.UpdatableAdapter
import com.velvono.util.LogUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

class RegisterResetViewModel : ViewModel() {

    val inviteCode = MutableLiveData<String>()
    val userMobile = MutableLiveData<String>()
    val verificationCode = MutableLiveData<String>()
    val userPwd = MutableLiveData<String>()

    /**
     * Results for each flow; observers read the code and message from the HttpStatus posted by the
     * matching method below.
     */
    val codeStatus = MutableLiveData<HttpStatus>()
    val checkCodeStatus = MutableLiveData<HttpStatus>()
    val registerStatus = MutableLiveData<HttpStatus>()
    val resetPwdStatus = MutableLiveData<HttpStatus>()

    /**
     * Set by getCode from the SMS type: FORGET_PWD maps to RESET_PWD, every other type to
     * REGISTER.
     */
    private var mType = REGISTER
    private val apiService = UserAuthService(UserAuthApi.getInstance())

    fun getCode(use: SmsType) {
        mType = if (use == SmsType.FORGET_PWD) RESET_PWD else REGISTER
        // The mobile is read once before launching, so edits made while the request runs don't
        // affect it.
        val mobile = userMobile.value ?: ""
        if (TextUtils.isEmpty(mobile)) {
            LogUtils.DEBUG.e(TAG, "==mobile is empty==")
        }

        viewModelScope.launch {
            val res = apiService.sendSmsCode(mobile, use.type)
            val status: HttpStatus
            // A success is reported as RES_GET_CODE_SUCCESS in place of the server's code, so the
            // screen checks for 100; failures keep the server's own code and message.
            if (res.isSuccess) {
                status = HttpStatus(RES_GET_CODE_SUCCESS, res.message)
            } else {
                status = HttpStatus(res.code, res.message)
            }

            codeStatus.postValue(status)
        }
    }

    /**
     * Posts RES_CHECK_CODE_SUCCESS with an empty message for any arguments; only the phone and
     * invite code reach the log, with the code masked.
     */
    fun checkVerifyCode(code: String, phone: String, inviteCode: String) {
        LogUtils.DEBUG.e(TAG, "checkVerifyCode(***, $phone, $inviteCode)")

        checkCodeStatus.postValue(HttpStatus(RES_CHECK_CODE_SUCCESS, ""))
    }

    fun submitResetPwd() {
        val mobile = userMobile.value ?: ""
        val vCode = verificationCode.value ?: ""
        val pwd = userPwd.value ?: ""
        if (TextUtils.isEmpty(mobile)) {
            LogUtils.DEBUG.e(TAG, "==mobile is empty==")
        } else if (TextUtils.isEmpty(vCode)) {
            LogUtils.DEBUG.e(TAG, "==vCode is empty==")
        } else if (TextUtils.isEmpty(pwd)) {
            LogUtils.DEBUG.e(TAG, "==pwd is empty==")
        }

        viewModelScope.launch {
            // The password is sent only in its inEncryptMD5 form, and the server's code and
            // message are posted unchanged for both success and failure.
            val result = pwd.inEncryptMD5()
            val res = apiService.modifyPwd(mobile, result, vCode)
            val status = HttpStatus(res.code, res.message)
            resetPwdStatus.postValue(status)
        }
    }

    fun submitRegister() {
        val mobile = userMobile.value ?: ""
        val vCode = verificationCode.value ?: ""
        val inviteCode = this.inviteCode.value ?: ""
        val pwd = userPwd.value ?: ""
        if (TextUtils.isEmpty(mobile)) {
            LogUtils.DEBUG.e(TAG, "==mobile is empty==")
        } else if (TextUtils.isEmpty(vCode)) {
            LogUtils.DEBUG.e(TAG, "==vCode is empty==")
        } else if (TextUtils.isEmpty(pwd)) {
            LogUtils.DEBUG.e(TAG, "==pwd is empty==")
        }

        // The application is fetched before launch; inside the coroutine it supplies
        // AppUtil.getUUID with the context for the uuid passed to register.
        val app: CyvivioApplication = BUtils.getApp()
        viewModelScope.launch {
            // 初始密码取手机号后6位
            val p = mobile.takeLast(6)
            val originPwd = p.inEncryptMD5()
            val uuid = AppUtil.getUUID(app)
            val resp = apiService.register(mobile, vCode, inviteCode, uuid)
            // On failure the server's code and message are posted and getConfig is skipped.
            if (!resp.isSuccess) {
                val status = HttpStatus(resp.code, resp.message)
                registerStatus.postValue(status)
                return@launch
            }

            // The returned customer info is stamped with the session code, the hashed initial
            // password and loginMode 0 before getConfig hands it to AccountUtil.onLogin.
            resp.data?.customerInfo?.apply {
                sessionCode = resp.data.sessionCode
                this.pwd = originPwd
                loginMode = 0
            }
            val result = getConfig(resp.data!!.customerInfo!!)
            // Posts 0 when getConfig returned true and 10086 when it returned false, even though
            // the register call itself succeeded.
            if (result) {
                registerStatus.postValue(HttpStatus(0, ""))
            } else {
                registerStatus.postValue(HttpStatus(10086, ""))
            }
        }
    }

    /**
     * Returns false as soon as the server info, any quote server's market info or the rights list
     * still fails after RETRY_COUNT retries, and true otherwise.
     */
    private suspend fun getConfig(item: UserInfoBean): Boolean {
        val application: CyvivioApplication = BUtils.getApp()
        val loginName = item.loginName
        val sessionCode = item.sessionCode
        val account = item.account
        LogUtils.DEBUG.e(TAG, "getConfig($loginName, ***)==>>account=$account")

        // The session code is set on the service before the config calls below, which also pass it
        // explicitly.
        UserAuthService.updateSessionCode(sessionCode)

        // One initial call plus up to RETRY_COUNT more: with 3, loopCount steps 3, 2, 1, 0, so at
        // most four getPcServerInfo calls are made before returning false.
        var loopCount = RETRY_COUNT
        var res = apiService.getPcServerInfo(sessionCode)
        while (!res.isSuccess) {
            if (loopCount == 0) {
                return false
            }
            loopCount--
            res = apiService.getPcServerInfo(sessionCode)
        }

        var config: UrlConfigBean? = null
        config = res.data

        val list = config!!.sers
        val subscribeCache = AccountUtil.getSubscribeCache()
        var subConfig: SubscribeConfigBean? = null
        val appConfig: AppConfigBean? = null
        // First pass maps serverType to endpoints: 32 sets the info server from ip and httpPort,
        // and 34 and 35 set the two plug-in servers as ws URLs from ip and serverPort. Other types
        // are ignored here.
        for (server in list) {
            if (server == null)
                continue
            val serverType = server.serverType
            when (serverType) {
                32 -> {
                    val info = "http://" + server.ip + ":" + server.httpPort
                    LogUtils.DEBUG.e("LoginViewModel", "getConfig(infoServer==>>$info)")
                    ServerManager.setInfoServer(info)
                }
                34 -> {
                    val plugInServer = "ws://" + server.ip + ":" + server.serverPort
                    LogUtils.DEBUG.e("LoginViewModel", "getConfig(quotePlugInServer==>>$plugInServer)")
                    ServerManager.setPlugInServer(plugInServer)
                }
                35 -> {
                    val lhbPlugInServer = "ws://" + server.ip + ":" + server.serverPort
                    LogUtils.DEBUG.e("LoginViewModel", "getConfig(lhbPlugInServer==>>$lhbPlugInServer)")
                    ServerManager.setLHBPlugInServer(lhbPlugInServer)
                }
            }
        }
        for (server in list) {
            if (server == null)
                continue
            val serverType = server.serverType
            // 只对行情服务器请求市场信息
            if (serverType != 1) {
                continue
            }
            val httpServer = "http://" + server.ip + ":" + server.httpPort
            // Each quote server must load market info; the first one that still fails after its
            // retries ends getConfig with false, and later servers are not tried.
            val retry = requestMarketInfo(httpServer)
            if (!retry) {
                return false
            }
        }

        loopCount = RETRY_COUNT
        var subRes = apiService.getRightList(sessionCode)
        while (!subRes.isSuccess) {
            if (loopCount == 0) {
                // The subscribe cache is emptied when the rights list can't be fetched, so no
                // earlier entries remain.
                subscribeCache.clear()
                return false
            }
            loopCount--
            subRes = apiService.getRightList(sessionCode)
        }
        // The rights list data becomes the fun field of a fresh SubscribeConfigBean. That bean
        // replaces the cache contents and is written to a file keyed by loginName.
        subConfig = SubscribeConfigBean().apply { `fun` = subRes.data }

        subscribeCache.clear()
        subscribeCache.add(subConfig)
        subscribeCache.writeFileCache(application, loginName)
        // Exceptions while saving are printed and swallowed, so they don't change the true result.
        try {
            AccountUtil.onLogin(application, item)
            if (appConfig != null) {
                ThemeUtil.putAppConfig(application, appConfig)
                LogUtils.DEBUG.i("Subscribe", "写入APP配置完成>>" + appConfig.getPAY_SWITCH())
            }

            if (subConfig != null) {
                AccountUtil.putSubscribeConfig(application, subConfig)
                LogUtils.DEBUG.i("Subscribe", "写入APP权限信息完成1")
            }

            if (config != null) {
                val serBeans = config.sers
                // Each server entry takes the config's flag and has its error mark reset before
                // the list is saved.
                for (serverBean1 in serBeans) {
                    serverBean1.flag = config.flag
                    serverBean1.isErrServer = false
                }
                MarketUtils.fill(config.bms, config.ums)

                AccountUtil.putAllUrlConfig(application, config.sers)
                AccountUtil.putAllMarketConfig(application, config.responseString)
                LogUtils.DEBUG.i("Subscribe", "写入APP服务器、市场信息完成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block runs even when saving threw, so the login.success broadcast and
            // the group loading below happen on every path that gets this far.
            AppUtil.sendLocalBroadcast(application, "login.success")

            var cacheKey = loginName
            // An empty loginName falls back to account, then to an empty string, as the key for
            // the optional-group cache file.
            if (TextUtils.isEmpty(cacheKey)) {
                cacheKey = item.account ?: ""
            }
            // 自选分组数据加载
            val cache = NewOptionalPresenter.getCache()
            cache.readFileCache(application, cacheKey)

            // 登录成功之后获取群组
            val controller = NewOptionalPresenter(sessionCode, null)
            controller.queryGroup()
        }
        return true
    }

    /**
     * Turns the callback-based QuotationPresenter into a suspend result. A CompletableDeferred
     * completes true on data or an empty list and false once errors use up the retries, and the
     * caller awaits it.
     */
    private suspend fun requestMarketInfo(baseUrl: String): Boolean {
        val markets = MarketUtils.getMarkets()
        val quotePresenter = QuotationPresenter(baseUrl)
        var retry = RETRY_COUNT
        val done = CompletableDeferred<Boolean>()
        quotePresenter.requestMarketInfoWithoutUrlChanged(markets, object : UpdatableAdapter<MarketInfo>() {
            override fun onUpdateDataList(list: MutableList<MarketInfo>?, code: Int, msg: String?) {
                done.complete(true)
            }

            override fun onUpdateEmptyList(msg: String?) {
                done.complete(true)
            }

            // While retry is above zero, the same adapter re-issues the request. With RETRY_COUNT
            // 3 that allows one request plus three retries, and the fourth error completes false.
            override fun onUpdateError(errCode: Int, errInfo: String?) {
                if (retry == 0) {
                    done.complete(false)
                    return
                }
                quotePresenter.requestMarketInfoWithoutUrlChanged(markets, this)
                retry--
            }
        })
        return done.await()
    }

    companion object {
        private const val TAG = "RegisterResetViewModel"
        const val REGISTER = 1
        const val RESET_PWD = 2

        /**
         * Local codes that getCode and checkVerifyCode place in HttpStatus; observers compare
         * against these.
         */
        const val RES_GET_CODE_SUCCESS = 100
        const val RES_CHECK_CODE_SUCCESS = 200
        const val RES_CHECK_CODE_FAILED = 400

        /**
         * Extra attempts after the first for server info, market info and the rights list.
         */
        const val RETRY_COUNT = 3

    }
}
