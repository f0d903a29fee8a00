/*
 * Supplies two fixed video tabs and the first page of videos for a chosen tab. requestTypeList
 * stores the teacher and uc ids in fields and posts the tabs. requestVideoList reads those fields,
 * so it must run after requestTypeList, or it queries with both ids still 0.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.common.remote.InfoApi
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.LiveBean
import com.cyvivio.util.ServerManager
import kotlinx.coroutines.launch

class BvpVideoViewModel : ViewModel() {
    companion object {
        const val TYPE_MARKET_SIGNPOST = 0
        const val TYPE_GOLD_MINER = 120
    }

    val videoTypeList = MutableLiveData<List<LivingTitle>>()
    val videoList = MutableLiveData<List<LiveBean>>()

    private val infoApi = InfoApi.create()
    private val api = UserAuthService(UserAuthApi.create(ServerManager.getServerPath()))
    /**
     * Defaults of 0 remain until requestTypeList sets them.
     */
    private var teacherId = 0
    private var ucId = 0

    /**
     * The tabs are built locally; no network call is made.
     */
    fun requestTypeList(teacherId: Int, ucId: Int) {
        // 股市风向标 0，掘金两点半 120
        val dataList = ArrayList<LivingTitle>()
        dataList.add(LivingTitle().apply {
            this.name = "股市风向标"
            this.id = TYPE_MARKET_SIGNPOST
        })
        dataList.add(LivingTitle().apply {
            this.name = "掘金两点半"
            this.id = TYPE_GOLD_MINER
        })
        this.teacherId = teacherId
        this.ucId = ucId
        // Posting the tabs checks the first one, whose button asks requestVideoList for its list.
        videoTypeList.postValue(dataList)
    }

    fun requestVideoList(videoTypeId: Int) {
        viewModelScope.launch {
            try {
                // Only page 1 of the chosen type is loaded here.
                val data = api.getVideoPageList(1, null, teacherId, ucId, type = videoTypeId)
                if (data.isSuccess()) {
                    videoList.postValue(data.data!!.list)
                } else {
                    // A failed response clears the list rather than leaving the previous tab's
                    // videos.
                    videoList.postValue(ArrayList())
                }
            } catch (e: Exception) {
                // No value is posted, so videoList keeps whatever it held before the failing
                // request.
                e.printStackTrace()
            }
        }
    }
}
