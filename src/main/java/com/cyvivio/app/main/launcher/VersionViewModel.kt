/*
 * Requests the product version from UserAuthService inside viewModelScope, pausing 200 ms between
 * failed attempts, and publishes the outcome to versionRes. If the last attempt fails, it posts
 * the API's code and message. A success goes to handleVersionResponse, which compares the current
 * version from APIConfig with the forced and normal versions and posts one of the TYPE_ codes with
 * the chosen version string. Callers observe versionRes, since getNewestVersion returns nothing.
 */
package com.cyvivio.app.main.launcher

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.user.model.Result
import com.cyvivio.app.main.userset.bean.VersionBean
import com.cyvivio.common.AppUtil
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @desc : 版本更新查询
 */
class VersionViewModel : ViewModel() {

    companion object {
        private const val RETRY_COUNT = 3

        /**仅显示版本信息时，返回结果，有新版本*/
        const val TYPE_SHOW_NEW_VERSION = 666
        /**仅显示版本信息时，返回结果，显示为最新版本*/
        const val TYPE_SHOW_NO_NEW_VERSION = 555
        /**查询更新，返回结果，有强制更新版本*/
        const val TYPE_NEW_VERSION_FOUND_FORCE = 777
        /**查询更新，返回结果，有普通更新版本*/
        const val TYPE_NEW_VERSION_FOUND = 888
        /**查询更新，返回结果，没有新版本*/
        const val TYPE_NO_NEW_VERSION = 999
    }

    /**版本接口结果回调*/
    val versionRes: MutableLiveData<Result<VersionBean>> = MutableLiveData()

    private val apiService : UserAuthService = UserAuthService(UserAuthApi.getInstance())
    /**
     * 获取最新版本
     * @param isOnlyShowVersion: 只用来显示版本信息，不需考虑强制更新和普通更新
     * @param isRetryNeed: 是否进行重试
     */
    fun getNewestVersion(isOnlyShowVersion: Boolean = false, isRetryNeed: Boolean = false) {
        viewModelScope.launch {
            // The loop runs down to zero, so there are retryTime + 1 attempts: 4 with retry, and
            // still 2 without, as 1 drops to 0 after the first failure.
            var retryTime : Int = if (isRetryNeed) RETRY_COUNT else 1
            while (retryTime >= 0){
                val apiResult = apiService.getProductVersion()
                // 接口返回成功，则逻辑判断跳出循环
                if (apiResult.isSuccess()){
                    handleVersionResponse(apiResult.data, isOnlyShowVersion)
                    return@launch
                }
                // 若超出重试范围，提供错误信息
                if (retryTime == 0){
                    // Reached only when the attempt made with retryTime at 0 fails; the result
                    // holds the API code and message and no version data.
                    versionRes.postValue(Result(apiResult.code, apiResult.message))
                    return@launch
                }
                // 延时重试：200ms
                delay(200)
                retryTime--
            }
        }
    }

    /**
     * 处理版本查询的返回结果
     */
    private fun handleVersionResponse(result: VersionBean?, isOnlyShowVersion: Boolean) {
        val curVersion = APIConfig.getVersion()
        // A null response leaves both version strings empty before they are passed to bVerGoUp.
        val forceVersion = result?.forceUpgradeVerNumber?: ""
        val normalVersion = result?.versionNumber ?: ""

        // 判断是否需提供强制更新
        val isForceNewVersion = AppUtil.bVerGoUp(curVersion, forceVersion) // 是否有强制更新版本
        val isNormalNewVersion = AppUtil.bVerGoUp(curVersion, normalVersion)    // 是否有普通更新

        // 若有新版本，提供版本号
        val newVersion =    when {
            // When both checks are true, the forced version is the one reported.
            isForceNewVersion -> forceVersion
            isNormalNewVersion -> normalVersion
            else -> ""
        }

        // 计算回调的结果类型
        val resultCode = when {
            // Display-only mode folds forced and normal updates into TYPE_SHOW_NEW_VERSION.
            // Otherwise, with both true, forced wins and gives TYPE_NEW_VERSION_FOUND_FORCE.
            isOnlyShowVersion && (isForceNewVersion || isNormalNewVersion) -> TYPE_SHOW_NEW_VERSION
            isForceNewVersion -> TYPE_NEW_VERSION_FOUND_FORCE
            isNormalNewVersion -> TYPE_NEW_VERSION_FOUND
            isOnlyShowVersion -> TYPE_SHOW_NO_NEW_VERSION
            else -> TYPE_NO_NEW_VERSION
        }

        // A null response is replaced by a new VersionBean, so the posted Result always carries a
        // bean.
        versionRes.postValue(Result(resultCode, newVersion, result?: VersionBean()))
    }

}
