/*
 * Drives account registration, SMS-code checks, password changes, and login by password, SMS code,
 * WeChat and carrier one-key token for the user screens, reporting each outcome as an HttpStatus
 * on a per-flow LiveData. Every login path calls the server, marks the account as not outdated and
 * then runs getConfig, which sets the session code, loads server and market data, fetches rights
 * and persists them. A flow posts 0 only when getConfig returns true, and 10086 when configuration
 * fails. The WeChat and one-key flows use a two-stage handoff: an external token or code is
 * exchanged first, and only then does the login call run.
 */
package com.cyvivio.app.main.user.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.user.bean.SubscribeConfigBean
import com.cyvivio.app.main.user.bean.UrlConfigBean
import com.cyvivio.app.main.user.bean.UserInfoBean
import com.cyvivio.app.main.user.bean.WxUserInfoBean
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.WxApiService
import com.cyvivio.common.remote.entity.HttpStatus
import com.cyvivio.util.AppManager
import com.cyvivio.util.ServerManager
import com.cyvivio.util.SmsType
import com.cyvivio.util.inEncryptMD5
import com.velvono.common.UpdatableAdapter
import com.velvono.util.EncryptUtil
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Top-level constants, shared by any file that imports this package.
 */
const val CODE_LOGIN_FAILED = 10086
const val RETRY_COUNT = 2

/**
 * Each flow launches in viewModelScope and publishes with postValue, so observers receive results
 * on the main thread and pending work is cancelled when the ViewModel is cleared.
 */
class LoginViewModel : ViewModel() {
    private val wxLoginInfo: MutableLiveData<WxUserInfoBean> = MutableLiveData()
    /**
     * Shared by login, codeLogin, wxLogin and oneKeyLogin, so an observer can't tell which path
     * produced a given status.
     */
    private val loginStatus: MutableLiveData<HttpStatus> = MutableLiveData()
    /**
     * Carries results from both getCode and checkVerifyCode, which is why those methods post
     * distinct local codes (100, 200, 400) instead of only raw server codes.
     */
    private val codeStatus: MutableLiveData<HttpStatus> = MutableLiveData()
    private val registerStatus: MutableLiveData<HttpStatus> = MutableLiveData()

    private val oneKeyStatus: MutableLiveData<HttpStatus> = MutableLiveData()
    private val modifyPwdStatus: MutableLiveData<HttpStatus> = MutableLiveData()

    /**
     * Every server call in this class goes through this one instance, and getConfig pushes the
     * session code into UserAuthService before the follow-up requests.
     */
    private val apiService = UserAuthService(UserAuthApi.getInstance())

    /**
     * Callback for the one-key token request started by phoneNumberAuth; only a result whose code
     * equals the literal "600000" and whose token is non-empty leads to oneKeyLogin, with type
     * defaulting to "2".
     */
    private val listener: TokenResultListener = object : TokenResultListener {
        override fun onTokenSuccess(s: String) {
            LogUtils.DEBUG.i("LoginViewModel", "获取token成功：$s")
            try {
                val tokenRet = TokenRet.fromJson(s)
                if ("600000" == tokenRet.code
                    && !TextUtils.isEmpty(tokenRet.token)
                ) {
                    val token = tokenRet.token

                    oneKeyLogin(token)
                }
                // Clearing the listener ends this request; phoneNumberAuth attaches it again
                // before each getVerifyToken call. This line sits inside the try, so an exception
                // from parsing or login skips it.
                phoneNumberAuthHelper?.setAuthListener(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A failed token request only logs and detaches the listener; nothing is posted, so
        // observers of oneKeyStatus or loginStatus see no result.
        override fun onTokenFailed(s: String) {
            LogUtils.DEBUG.i("LoginViewModel", "获取token成功：$s")
            phoneNumberAuthHelper?.setAuthListener(null)
        }
    }

    /**
     * Stays null when one-key login is disabled, which turns every later ?. call on it into a
     * no-op.
     */
    private var phoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    /**
     * Setup happens once per ViewModel; the helper gets the same listener and SDK info that
     * phoneNumberAuth relies on later.
     */
    init {
        if (AppManager.isOneKeyLoginEnable()) {
            phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(BUtils.getApp(), listener)
            phoneNumberAuthHelper?.reporter?.setLoggerEnable(true)
            phoneNumberAuthHelper?.setAuthSDKInfo(ServerManager.getOneKeyLoginSecret())
        }
    }


    /**
     * These accessors return the mutable objects themselves, so a caller can also post values into
     * them.
     */
    fun getWxLoginInfo(): MutableLiveData<WxUserInfoBean> = wxLoginInfo
    fun getLoginStatus(): MutableLiveData<HttpStatus> = loginStatus
    fun getRegisterStatus(): MutableLiveData<HttpStatus> = registerStatus
    fun getCodeStatus(): MutableLiveData<HttpStatus> = codeStatus
    fun getOneKeyStatus(): MutableLiveData<HttpStatus> = oneKeyStatus
    fun getModifyPwdStatus(): MutableLiveData<HttpStatus> = modifyPwdStatus


    /**
     * Chooses the login path from the stored login mode: 0 replays password login with the stored
     * password sent as-is (isClearText=false), 1 replays codeLogin with the stored password slot
     * as the code, 4 requests a new one-key token, and 5 passes the stored password slot to
     * wxLogin as the openId. Any other mode value does nothing. Mode 4 also does nothing when the
     * helper was never created.
     */
    fun autoLogin(){
        val application = BUtils.getApp()

        val account = AccountUtil.getAccount(application)
        val password = AccountUtil.getPassword(application)?:""
        LogUtils.DEBUG.i("LoginViewModel", "autoLogin()")
        // The modes match the values the login methods write into customerInfo.loginMode, and the
        // stored password is that same pwd field.
        when(AccountUtil.getLoginMode(BUtils.getApp())){
            0 -> {
                //普通登录
                login(account, password, isClearText = false)
            }
            1->{
                codeLogin(account, password)
            }
            4 -> {
                phoneNumberAuth()
            }
            5 -> {
                wxLogin(password)
            }
        }
    }

    /**
     * 一键登录刷新获取本机号码
     */
    private fun phoneNumberAuth(timeOut: Int = 5000) {
        // The listener must be attached before getVerifyToken, because both callbacks detach it
        // after each result.
        phoneNumberAuthHelper?.setAuthListener(listener)
        phoneNumberAuthHelper?.getVerifyToken(timeOut)
    }


    /**
     * Maps server code 0 to RES_GET_CODE_SUCCESS (100) so codeStatus can tell "code sent" apart
     * from a passed code check. Any other code is passed through with the server message.
     */
    fun getCode(phone: String, use: SmsType = SmsType.REGISTER) {
        LogUtils.DEBUG.e("LoginViewModel", "getCode($phone, $use)")
        viewModelScope.launch {
            val result = apiService.sendSmsCode(phone, use.type)
            codeStatus.postValue(
                HttpStatus(
                    if (result.code == 0) RES_GET_CODE_SUCCESS else result.code,
                    result.message
                )
            )
        }
    }

    /**
     * 校验验证码
     * @param code String
     * @param phone String
     * @param inviteCode String
     */
    fun checkVerifyCode(code: String, phone: String, inviteCode: String) {
        LogUtils.DEBUG.e("LoginViewModel", "checkVerifyCode($code, $phone, $inviteCode)")
        // The branches are tested in order, so the multiple-of-3 rule wins when both apply. For
        // example, 6 and 0 yield RES_CHECK_CODE_SUCCESS, 4 yields RES_CHECK_CODE_FAILED, and 7 is
        // posted unchanged with the server message.
        viewModelScope.launch {
            val result = apiService.checkVerificationCode(phone, inviteCode, code)
            codeStatus.postValue(
                when {
                    //结果码为3的倍数为正确
                    result.code % 3 == 0 -> HttpStatus(RES_CHECK_CODE_SUCCESS, "")
                    //结果码为偶数为错误并提示重新获取
                    result.code % 2 == 0 -> HttpStatus(RES_CHECK_CODE_FAILED, "验证码已失效，请重新获取")
                    //其它情况则提示对应的错误码
                    else -> HttpStatus(result.code, result.message)
                }
            )
        }
    }

    /**
     * 注册账号
     * @param phone String 手机号
     * @param pwd String 密码
     * @param code String 验证码
     * @param inviteCode String 邀请码
     */
    fun submitRegister(phone: String, pwd: String, code: String, inviteCode: String) {
        LogUtils.DEBUG.e("LoginViewModel", "submitRegister($phone, ***, $code, $inviteCode)")
        val context = BUtils.getApp()
        viewModelScope.launch {
            // The password goes out as the same inEncryptMD5 hash used by login and modifyPwd, so
            // a registered password can later be used for password login.
            val inEncryptMD5 = pwd.inEncryptMD5()
            val uuid = AppUtil.getUUID(context)
            val result = apiService.register(phone, code, inviteCode, uuid, inEncryptMD5)

            if (!result.isSuccess()) {
                registerStatus.postValue(HttpStatus(result.code, result.message))
                return@launch
            }
            AccountUtil.setOutdated(false)
            // Here customerInfo is passed without setting loginMode, pwd or sessionCode on it,
            // unlike the login paths; getConfig reads sessionCode straight from this bean.
            if (getConfig(result.data!!.customerInfo!!)) {
                registerStatus.postValue(HttpStatus(0, ""))
            } else {
                registerStatus.postValue(HttpStatus(10086, ""))
            }
        }
    }

    /**
     * 修改密码
     * @param sessionCode String
     * @param mobile String 手机号
     * @param newPwd String
     * @param vCode String 验证码
     */
    fun modifyPwd(sessionCode: String, mobile: String, newPwd: String, vCode: String) {
        // Only the MD5 form of newPwd is sent. The server code and message are posted unchanged,
        // so success is whatever code the server uses for it.
        viewModelScope.launch {
            val tPwd = newPwd.inEncryptMD5()
            val result = apiService.modifyPwd(mobile ,tPwd, vCode)
            modifyPwdStatus.postValue(HttpStatus(result.code, result.message))
        }
    }

    /**
     * 用微信授权码换取access_token，再获取微信用户信息
     * @param authCode String
     */
    fun getWechatUserInfo(authCode: String){
        // Exchanges the authorization code for an access_token and openid, then fetches the user
        // profile with them. If either HTTP call fails, has no body or throws, the coroutine ends
        // without posting, so wxLoginInfo observers get nothing. optString yields an empty string
        // for a missing key, so a malformed first reply still leads to the second request.
        viewModelScope.launch {
            try {
                val url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    ServerManager.wxAppId, ServerManager.getWxSecretId(),authCode)

                val query = WxApiService.instance.queryWx(url)
                val responseBody = query.body()
                if (!query.isSuccessful || responseBody == null) {
                    return@launch
                }

                val obj = JSONObject(responseBody.string())
                val accessToken = obj.optString("access_token")
                val openId = obj.optString("openid")

                val userInfoUrl = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                    accessToken, openId)

                val query2 = WxApiService.instance.queryWx(userInfoUrl)
                val responseBody2 = query2.body()
                if (!query2.isSuccessful || responseBody2 == null) {
                    return@launch
                }

                val userInfs = responseBody2.string()

                LogUtils.DEBUG.e("wx_login", userInfs)

                val wxUserInfos = JsonUtil.jsonToBean<WxUserInfoBean>(userInfs, WxUserInfoBean::class.java)

                wxLoginInfo.postValue(wxUserInfos)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Login
     * @param account String
     * @param pwd String
     * @param isClearText Boolean
     */
    fun login(account: String, pwd: String, isClearText: Boolean = true) {
        // With isClearText true, pwd is hashed before sending. With false it is sent unchanged,
        // which autoLogin relies on when replaying the stored password slot.
        LogUtils.DEBUG.e("LoginViewModel", "login($account, ***, $isClearText)")
        val context = BUtils.getApp()
        viewModelScope.launch {
            val tPwd = if (isClearText) pwd.inEncryptMD5() else pwd
            val uuid = AppUtil.getUUID(context)
            val result = apiService.login(account, tPwd, uuid, APIConfig.getOrgCode())
            if (!result.isSuccess()) {
                loginStatus.postValue(HttpStatus(result.code, result.message))
                return@launch
            }
            AccountUtil.setOutdated(false)
            // Writes the session code, mode 0 and the password as sent (hashed or not) into the
            // bean that getConfig later passes to AccountUtil.onLogin.
            result.data?.customerInfo?.apply {
                sessionCode = result.data!!.sessionCode
                loginMode = 0
                this.pwd = tPwd
            }
            if (getConfig(result.data!!.customerInfo!!)) {
                // 保存账号密码
                if (AccountUtil.isSavePwd(context)) {
                    val aesKey = EncryptUtil.encryptByMd5(account)
                    AccountUtil.saveAESPwd(context, AppUtil.simpleEncryptAES(aesKey, pwd))
                }
                loginStatus.postValue(HttpStatus(0, ""))
            } else {
                loginStatus.postValue(HttpStatus(10086, ""))
            }
        }
    }


    /**
     * The code goes through mobileLogin with type "1" and empty WeChat and access-code fields. The
     * verification code is stored in the pwd slot, which is what autoLogin later replays for mode
     * 1.
     */
    fun codeLogin(mobile: String, vCode: String) {
        LogUtils.DEBUG.e("LoginViewModel", "codeLogin($mobile, $vCode)")
        val context = BUtils.getApp()
        viewModelScope.launch {
            val uuid = AppUtil.getUUID(context)

            val result = apiService.mobileLogin(mobile, vCode, uuid, "", "", "", "1", "")
            if (!result.isSuccess()) {
                loginStatus.postValue(HttpStatus(result.code, result.message))
                return@launch
            }

            result.data?.customerInfo?.apply {
                sessionCode = result.data!!.sessionCode
                pwd = vCode
                loginMode = 1
            }
            // Here the outdated flag is cleared after the bean is filled; in login it comes
            // before, but in both cases it comes before getConfig.
            AccountUtil.setOutdated(false)

            if (getConfig(result.data!!.customerInfo!!)) {
                loginStatus.postValue(HttpStatus(0, ""))
            } else {
                loginStatus.postValue(HttpStatus(10086, ""))
            }
        }
    }

    /**
     * 微信登录
     * @param openId String
     */
    fun wxLogin(openId: String) {
        // Unlike the other logins, the result data here is the UserInfoBean itself rather than a
        // customerInfo wrapper. The openId is also saved separately through saveWxOpenId.
        LogUtils.DEBUG.e("LoginViewModel", "wxLogin($openId)")
        val context = BUtils.getApp()
        viewModelScope.launch {
            val uuid = AppUtil.getUUID(context)
            val result = apiService.wxLogin(openId, uuid, APIConfig.getOrgCode())
            if (!result.isSuccess()) {
                loginStatus.postValue(HttpStatus(result.code, result.message))
                return@launch
            }
            result.data!!.pwd = openId //将openId放入密码槽里，方便记住密码时保存openId
            AccountUtil.saveWxOpenId(context, openId)
            AccountUtil.setOutdated(false)
            if (getConfig(result.data!!)) {
                loginStatus.postValue(HttpStatus(0, ""))
            } else {
                loginStatus.postValue(HttpStatus(10086, ""))
            }
        }
    }


    /**
     * @param accessCode String
     * @param mobile String
     * @param vCode String
     * @param openId String
     * @param nickName String
     * @param picUrl String
     * @param type 登录类型（2为一键登录）
     */
    fun oneKeyLogin(
        accessCode: String, mobile: String = "", vCode: String = "",  //手机号登录
        openId: String = "", nickName: String = "", picUrl: String = "",  //微信登录
        type: String = "2"
    ) {
        LogUtils.DEBUG.e("LoginViewModel", "oneKeyLogin($accessCode, $mobile, $vCode, $openId, $nickName, $picUrl)")
        val context = BUtils.getApp()
        viewModelScope.launch {
            val uuid = AppUtil.getUUID(context)
            val result = apiService.mobileLogin(
                mobile,
                vCode,
                uuid,
                openId,
                nickName,
                picUrl,
                type,
                accessCode
            )
            if (!result.isSuccess()) {
                loginStatus.postValue(HttpStatus(result.code, result.message))
                return@launch
            }
            // loginMode is chosen in order: type "2" gives 4. Otherwise a non-empty mobile
            // together with a non-empty openId gives 5, and anything else gives 1. For example,
            // type "3" with both set gives 5, while type "3" with only mobile gives 1. pwd is
            // blanked, so autoLogin has no password to replay for these modes.
            result.data?.customerInfo?.apply {
                sessionCode = result.data!!.sessionCode
                pwd = ""
                loginMode = when {
                    type =="2" -> 4
                    mobile !="" && openId != "" ->5
                    else -> 1
                }
            }
            AccountUtil.setOutdated(false)
            if (getConfig(result.data!!.customerInfo!!)) {
                loginStatus.postValue(HttpStatus(0, ""))
            } else {
                loginStatus.postValue(HttpStatus(10086, ""))
            }
        }
    }

    /**
     * 登录成功后，刷新配置信息
     * @param userInfoBean UserInfoBean
     */
    private suspend fun getConfig(userInfoBean: UserInfoBean): Boolean {
        val application = BUtils.getApp()
        val account = userInfoBean.loginName
        val sessionCode = userInfoBean.sessionCode
        LogUtils.DEBUG.e("LoginViewModel", "getConfig($account, $sessionCode)==>>account=${userInfoBean.account}")
        var urlConfig: UrlConfigBean? = null
        var subscribeConfig: SubscribeConfigBean? = null

        //通用接口统一加上sessionCode
        UserAuthService.updateSessionCode(sessionCode)

        // 获取服务器信息
        var restTime = 2
        // With restTime 2 this makes at most three attempts: the first call plus two retries.
        // After a third failure the loop sees 0 and returns false.
        var result = apiService.getPcServerInfo(sessionCode)
        while (!result.isSuccess()){
            if(restTime == 0) return false
            restTime --
            result = apiService.getPcServerInfo(sessionCode)
        }
        urlConfig = result.data!!
        for (item in urlConfig.sers){
            if(null == item) continue
            when(item.serverType){
                //34-行情PlugIn
                34->{
                    ServerManager.plugInServer = "ws://${item.ip}:${item.serverPort}"
                    LogUtils.DEBUG.e("LoginViewModel", "getConfig(quotePlugInServer==>>${ServerManager.plugInServer})")
                }
                //35-龙虎榜PlugIn
                35->{
                    ServerManager.lHBPlugInServer = "ws://${item.ip}:${item.serverPort}"
                    LogUtils.DEBUG.e("LoginViewModel", "getConfig(lhbPlugInServer==>>${ServerManager.lHBPlugInServer})")
                }
            }
        }
        //获取静态信息地址
        val h5Result = apiService.getH5StaticAddress()
        ServerManager.infoServer = h5Result.data!!.infoServer
        LogUtils.DEBUG.e("LoginViewModel", "getConfig(infoServer==>>${ServerManager.infoServer})")
        // Market info is requested once for every server of type 1, in list order. The first one
        // that still fails after its retries aborts the whole configuration.
        for (item in urlConfig.sers){
            if(null == item) continue
            if(item.serverType == 1)
                if(!requestMarketInfo("http://${item.ip}:${item.httpPort}"))
                    return false
        }



        // 获取权限
        restTime = 2
        // Uses the same three-attempt pattern as the server-info call. Giving up also clears the
        // subscribe cache, so no rights from an earlier session stay behind.
        var rightResult = apiService.getRightList(sessionCode)
        while (!rightResult.isSuccess()) {
            if(restTime == 0) {
                AccountUtil.getSubscribeCache().clear()
                return false
            }
            restTime --
            rightResult = apiService.getRightList(sessionCode)
        }
        subscribeConfig = SubscribeConfigBean().apply {
            `fun` = rightResult.data
        }
        // The cache is cleared and then refilled with this single config before being written to a
        // file under the login name. The cache therefore holds exactly one entry afterwards.
        AccountUtil.getSubscribeCache().clear()
        AccountUtil.getSubscribeCache().add(subscribeConfig)
        AccountUtil.getSubscribeCache().writeFileCache(application, account)

        try {
            AccountUtil.onLogin(application, userInfoBean)//记录登录信息
            subscribeConfig?.apply {
                AccountUtil.putSubscribeConfig(application, subscribeConfig)
                LogUtils.DEBUG.i("Subscribe", "写入APP权限信息完成1")
            }
            urlConfig?.apply {
                // Every server entry takes the list-level flag and has its error mark reset before
                // being stored, so marks from an earlier session aren't carried over.
                this.sers.forEach {
                    it.flag = urlConfig.flag
                    it.errServer = false
                }

                //将拉取市场保存的关键字同步至本地市场关键字
                MarketUtils.fill(urlConfig.bms,urlConfig.ums)
                AccountUtil.putAllUrlConfig(application, this.sers)
                AccountUtil.putAllMarketConfig(application, this.responseString)
                LogUtils.DEBUG.i("Subscribe", "写入APP服务器、市场信息完成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block runs even if onLogin or a persistence step throws. The success
            // broadcast and the group reload therefore happen whenever the code gets this far, and
            // the method still returns true.
            AppUtil.sendLocalBroadcast(application, "login.success")

            // Falls back to userInfoBean.account when loginName is empty or null, and to an empty
            // string if that is null too.
            val mAccount =
                if (TextUtils.isEmpty(account)) userInfoBean.account ?: "" else account ?: ""
            NewOptionalPresenter.getCache().readFileCache(application, mAccount)
            //网络拉取分组
            NewOptionalPresenter(sessionCode, null).queryGroup()
        }

        return true
    }



    /**
     * 请求市场信息，出错时重试；等到有结果才返回，重试用完仍出错时返回false
     * @param url String
     */
    private suspend fun requestMarketInfo(url: String): Boolean{
        // With errorCount 2, each error re-requests until the count hits 0. The first error
        // re-requests and leaves 1, the second re-requests and leaves 0, and the third completes
        // with false, so there are at most three requests in total.
        var errorCount = 2
        val markets = MarketUtils.getMarkets()
        val quotePresenter = QuotationPresenter(url)
        // The callbacks bridge into this suspend function. await suspends until one of them
        // completes the deferred, and any completion after the first is ignored.
        val done = CompletableDeferred<Boolean>()

        quotePresenter.requestMarketInfoWithoutUrlChanged(markets,object : UpdatableAdapter<MarketInfo>() {
            // Any data result, even an empty list, counts as success. Only the error callback can
            // cause a retry.
            override fun onUpdateDataList(list: MutableList<MarketInfo>?, code: Int, msg: String?) {
                done.complete(true)
            }

            override fun onUpdateEmptyList(msg: String?) {
                done.complete(true)
            }

            override fun onUpdateError(code: Int, msg: String?) {
                if(errorCount == 0){
                    done.complete(false)
                    return
                }

                // The same adapter object is passed again, so the next error comes back here and
                // sees the counter after this decrement.
                quotePresenter.requestMarketInfoWithoutUrlChanged(markets,this)
                errorCount --
            }
        })

        return done.await()
    }

    companion object {
        /**
         * These are local result codes posted in place of server codes, chosen so observers of
         * codeStatus can tell the send and check outcomes apart.
         */
        const val RES_GET_CODE_SUCCESS = 100
        const val RES_CHECK_CODE_SUCCESS = 200
        const val RES_CHECK_CODE_FAILED = 400

        const val RES_CODE_LOGIN_FAILED = 399
    }

}
