/*
 * Holds two LiveData values for a course screen and fills both from one coroutine in
 * viewModelScope. The product request runs first and the article request after it, and each is
 * wrapped so that a thrown error becomes null. The introduction is posted before the article
 * request starts. The service is created lazily on first use, with the server path current at that
 * moment.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvivio.app.main.info.bean.ArticleDetail
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.util.ServerManager

import kotlinx.coroutines.launch

/**
 * 课程：the course's introduction (its product brief) and its catalogue (the course's articles),
 * shared by the course page and its catalogue tab.
 */
class CatalogueViewModel : ViewModel() {

    private val api by lazy { UserAuthService(UserAuthApi.create(ServerManager.getServerPath())) }
    private val courseIntroduction = MutableLiveData<String>()
    private val catalogueList = MutableLiveData<List<ArticleDetail>>()

    fun getCourseIntroduction(): LiveData<String> = courseIntroduction

    fun getCatalogueList(): LiveData<List<ArticleDetail>> = catalogueList

    /**
     * Loads the introduction and the catalogue; a failed request leaves an empty text or list.
     */
    fun requestCourseCatalogueList(courseId: Int) {
        viewModelScope.launch {
            val product = kotlin.runCatching { api.getProductDetail(courseId) }.getOrNull()
            courseIntroduction.postValue(product?.data?.brief ?: "")

            val articles = kotlin.runCatching { api.getArticleList(courseId, 1) }.getOrNull()
            val list = articles?.data?.list ?: mutableListOf()
            catalogueList.postValue(list.map {
                // Each article's title fills both article and title, its update time becomes
                // createTime, and its content URL becomes content.
                ArticleDetail(article = it.title, title = it.title, createTime = it.updatedTime,
                        content = it.contentUrl)
            })
        }
    }
}
