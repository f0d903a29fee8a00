/*
 * Loads four home-screen lists over the network and publishes each through its own LiveData,
 * posting from coroutines that end with the view model. Loading banners also fetches an H5 static
 * address and stores it in ServerManager. The video and both information loaders first fetch user
 * info, cache its customer record through AccountUtil and read its level, which chooses the video
 * list or decides which information sources are shown. When a list request fails, the loader
 * reposts that list's current value, or an empty list, so observers still get an update; a failed
 * user-info call posts nothing.
 */
package com.cyvivio.app.main.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.user.bean.LoginRes
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.remote.InfoApi
import com.cyvivio.common.remote.InfoService
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.util.ServerManager
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import kotlinx.coroutines.launch

class GddHomeViewModel : ViewModel() {

    val bannerList = MutableLiveData<List<BannerInfo>>()

    val liveList = MutableLiveData<List<LiveTeacher>>()

    val hotInformationList = MutableLiveData<List<DailyPicks>>()

    val selectInformationList = MutableLiveData<List<DailyPicks>>()


    /**
     * api wraps the shared UserAuthApi instance, while hxApi is built from
     * ServerManager.serverPath, which is read once when this view model is constructed.
     */
    private val api = UserAuthService(UserAuthApi.getInstance())

    private val hxApi = UserAuthService(UserAuthApi.create(ServerManager.serverPath))

    private val infoApi = InfoService(InfoApi.create())

    fun requestBannerList() {
        viewModelScope.launch {
            val result = try {
                api.getBanner(1)
            } catch (e: Exception) {
                e.printStackTrace()
                // Reposting the old value, or an empty list the first time, still notifies
                // observers, so they can stop waiting even though nothing new arrived.
                bannerList.postValue(bannerList.value ?: ArrayList())
                return@launch
            }
            val list = ArrayList<BannerInfo>()
            list.addAll(result.data)
            bannerList.postValue(list)

            // Runs only after the banner list was posted; the stored address changes only when the
            // response reports success, so otherwise the previous one stays.
            val h5Result = api.getH5StaticAddress()
            if (h5Result.isSuccess()){
                ServerManager.h5AddressImp = h5Result.data
            }
        }
    }

    fun requestGddHomeVideoList() {
        viewModelScope.launch {
            val userInfoResult = try {
                api.getUserInfo()
            } catch (e: Exception) {
                //获取用户信息接口获取失败
                e.printStackTrace()
                return@launch
            }
            // Level stays 0 when the response has no customer record; the cached account is then
            // left unchanged and 0 is sent to the video request.
            var level = 0
            (userInfoResult.data as LoginRes).customerInfo?.let { customerInfo ->
                level = customerInfo.level
                AccountUtil.putUserInfo(BUtils.getApp(), customerInfo)

            }
            // Logs the cached account, which is the record just stored or, if none came back,
            // whatever was cached before.
            LogUtils.DEBUG.i("用户信息：${JsonUtil.beanToJson(AccountUtil.getUserInfo(BUtils.getApp()))}")
            val result = try {
                hxApi.getGddHomeVideoList(level)
            } catch (e: Exception) {
                e.printStackTrace()
                liveList.postValue(liveList.value ?: ArrayList())
                return@launch
            }
            liveList.postValue(result.data)
        }
    }


    fun requestHotInformation() {
        viewModelScope.launch {
            val userInfoResult = try {
                api.getUserInfo()
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }

            var level = 0
            (userInfoResult.data as LoginRes).customerInfo?.let { customerInfo ->
                level = customerInfo.level
                AccountUtil.putUserInfo(BUtils.getApp(), customerInfo)
            }

            // Both sources are fetched whatever the level, so a failure in either one stops the
            // update even when that source would not be shown.
            val strategies = try {
                infoApi.getMasterStrategies(1)
            } catch (e: Exception) {
                e.printStackTrace()
                hotInformationList.postValue(hotInformationList.value ?: ArrayList())
                return@launch
            }
            val researches = try {
                infoApi.getMasterResearches(1)
            } catch (e: Exception) {
                e.printStackTrace()
                hotInformationList.postValue(hotInformationList.value ?: ArrayList())
                return@launch
            }

            var list = ArrayList<DailyPicks>()
            // Level 10 shows strategies only, level 20 merges both sources, and any other level,
            // including 0 from a missing record, posts an empty list.
            if (level == 10) {
                list.addAll(strategies.data)
            } else if (level == 20) {
                strategies.data?.let { list.addAll(strategies.data) }
                researches.data?.let { list.addAll(researches.data) }
                // Comparing rhs to lhs sorts newest first: items published at 3 and 5 end up as 5,
                // then 3. Every publishedTime must be non-null here.
                list.sortWith { lhs, rhs -> rhs.publishedTime!!.compareTo(lhs.publishedTime!!) } // 最新日期在最上
            }
            hotInformationList.postValue(list)
        }
    }


    fun requestSelectInformation() {
        viewModelScope.launch {
            val userInfoResult = try {
                api.getUserInfo()
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }
            var level = 0
            (userInfoResult.data as LoginRes).customerInfo?.let { customerInfo ->
                level = customerInfo.level
                AccountUtil.putUserInfo(BUtils.getApp(), customerInfo)
            }
            val strategies = try {
                // Same flow as requestHotInformation, but both sources are requested with 3
                // instead of 1 and the result goes to selectInformationList.
                infoApi.getMasterStrategies(3)
            } catch (e: Exception) {
                e.printStackTrace()
                selectInformationList.postValue(selectInformationList.value ?: ArrayList())
                return@launch
            }
            val researches = try {
                infoApi.getMasterResearches(3)
            } catch (e: Exception) {
                e.printStackTrace()
                selectInformationList.postValue(selectInformationList.value ?: ArrayList())
                return@launch
            }
            var list = ArrayList<DailyPicks>()
            if (level == 10) {
                list.addAll(strategies.data)
            } else if (level == 20) {
                strategies.data?.let { list.addAll(strategies.data) }
                researches.data?.let { list.addAll(researches.data) }
                list.sortWith { lhs, rhs -> rhs.publishedTime!!.compareTo(lhs.publishedTime!!) } // 最新日期在最上
            }
            selectInformationList.postValue(list)
        }
    }
}
