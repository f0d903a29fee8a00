/*
 * Loads the live-teacher list into teacherList from a coroutine in viewModelScope. A thrown error
 * reposts the current value, or an empty list, so observers still get notified. A reply with code
 * 0 posts its data. Any other code posts nothing, so observers hear nothing in that case.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.LiveTeacher

import kotlinx.coroutines.launch

/**
 * 大视野主页的ViewModel
 */
class BigViewPointViewModel: ViewModel() {
    private val apiService = UserAuthService(UserAuthApi.getInstance())
    val teacherList = MutableLiveData<List<LiveTeacher>>()

    fun requestTeacherList(){
        viewModelScope.launch {
            val response = kotlin.runCatching {
                apiService.getLiveTeachers()
            }
            if (response.isFailure) {
                val exception = response.exceptionOrNull()
                exception?.printStackTrace()
                // Reposting the old value keeps what was already on screen while still waking the
                // observers.
                teacherList.postValue(teacherList.value ?: arrayListOf())
            } else {
                if (response.isSuccess && response.getOrNull()?.code == 0) {
                    val data = response.getOrNull()?.data
                    teacherList.postValue(data)
                }
            }
        }
    }
}
