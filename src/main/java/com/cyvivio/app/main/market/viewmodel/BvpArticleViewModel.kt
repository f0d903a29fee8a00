/*
 * Loads one page of a teacher's articles into articleList, replacing the previous value rather
 * than appending pages. A thrown error reposts the current value, or an empty list. A reply with a
 * non-zero code clears the list. Code 0 posts data.list. The API client is built once, from the
 * server path ServerManager returns at construction.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.ArticleIntegrate
import com.cyvivio.util.ServerManager

import kotlinx.coroutines.launch

/**
 * 大视野的ViewModel
 */
class BvpArticleViewModel: ViewModel() {

    /**
     * The server path is read only here, so a later change to it does not reach an existing
     * ViewModel.
     */
    private val api = UserAuthService(UserAuthApi.create(ServerManager.getServerPath()))
    val articleList = MutableLiveData<List<ArticleIntegrate>>()

    fun requestArticleList(teacherId: Int, page: Int = 1){
        viewModelScope.launch {
            val response = kotlin.runCatching {
                api.getArticleList(teacherId, page)
            }

            if(response.isFailure){
                val exception = response.exceptionOrNull()
                exception?.printStackTrace()
                articleList.postValue(articleList.value ?: arrayListOf())
            }else{
               // A non-zero code empties the list, whereas BigViewPointViewModel leaves its list
               // untouched in that case.
               if(response.getOrNull()!!.code != 0){
                   articleList.postValue(arrayListOf())
               }else{
                   // Each call posts only the requested page, so asking for page 2 replaces page 1
                   // in observers.
                   val list = response.getOrNull()!!.data.list
                   articleList.postValue(list)
               }
            }
        }
    }
}
