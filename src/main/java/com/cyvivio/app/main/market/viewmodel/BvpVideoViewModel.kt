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
        // The tabs are posted before the network call, so they appear even if the list request
        // fails.
        videoTypeList.postValue(dataList)
        viewModelScope.launch {
            try {
                // Only page 1 of the first tab is loaded here.
                val data = api.getVideoPageList(1, null, teacherId, ucId, TYPE_MARKET_SIGNPOST)
                if (data.isSuccess()) {
                    videoList.postValue(data.data!!.list)
                } else {
                    // Any failure result gives an empty list instead of null.
                    videoList.postValue(ArrayList())
                }
            } catch (e: Exception) {
                // An exception posts nothing, so the list keeps its last value.
                e.printStackTrace()
            }
        }
    }

    fun requestVideoList(videoTypeId: Int) {
    }
}
