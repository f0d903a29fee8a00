/*
 * Reuses the info content screen to show one teacher article. startActivity wraps the article id
 * in an InfoTabItemBean and launches this subclass. requestContentDetail then loads the article
 * through InfoModel and reshapes the first ArticleDetail into the InfoTabItemContentBean that the
 * parent screen expects.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context

import com.cyvivio.app.main.info.activity.HKInfoContentActivity
import com.cyvivio.app.main.info.bean.ArticleDetail
import com.cyvivio.app.main.info.bean.ArticleInfo
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean
import com.cyvivio.app.main.info.model.InfoModel
import com.velvono.common.IUpdatable

class TeacherArticleDetailActivity : HKInfoContentActivity() {

    companion object {
        fun startActivity(context: Context, articleId: Int) {
            val item = InfoTabItemBean().apply {
                // The Int id is widened to Long to fit the bean. The parent screen presumably
                // hands it back as newId.
                id = articleId.toLong()
            }
            HKInfoContentActivity.startActivity(context, item, TeacherArticleDetailActivity::class.java)
        }
    }


    /**
     * Only newId is used; strId is ignored.
     */
    override fun requestContentDetail(
        newId: Int,
        strId: String?,
        listener: IUpdatable<InfoTabItemContentBean>?
    ) {
        InfoModel().requestTeacherArticleDetails(mActivity, newId, object : IUpdatable<ArticleDetail> {
            override fun onUpdateDataList(dataList: List<ArticleDetail>?, action: Int, text: String?) {
                // With a null list nothing is forwarded to the listener. Only the first element is
                // mapped.
                dataList?.let { it ->
                    val data = it[0]
                    val articleInfo = ArticleInfo()

                    val item = InfoTabItemContentBean().apply {
                        // The id is fixed at 0. The title, time, content and image are copied from
                        // the detail.
                        id = 0
                        title = data.title
                        time = data.createTime
                        content = data.content
                        img = data.img
                    }

                    // The action and text from InfoModel are passed through unchanged.
                    listener?.onUpdateDataList(arrayListOf(item), action, text)
                }
            }

            // The empty and error cases are only toasted on the UI thread and never reach the
            // listener.
            override fun onUpdateEmptyList(text: String?) {
                runOnUiThread {
                    toast(text)
                }
            }

            override fun onUpdateError(action: Int, text: String?) {
                runOnUiThread {
                    toast(text)
                }
            }

        })
    }
}
