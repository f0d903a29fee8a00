/*
 * Reuses the parent content screen but fetches a special article by its string id. It turns the
 * articleInfo of the first returned ArticleDetail into a single InfoTabItemContentBean for the
 * listener. Empty or failed responses only show a toast.
 */
package com.cyvivio.app.main.info.activity

import com.cyvivio.app.main.info.bean.ArticleDetail
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean
import com.cyvivio.app.main.info.model.InfoModel
import com.velvono.common.IUpdatable

class SpecialInfoContentActivity: HKInfoContentActivity() {

    /**
     * newId is not used here. Only strId is passed on to the model.
     */
    override fun requestContentDetail(newId: Int, strId: String?, listener: IUpdatable<InfoTabItemContentBean>?) {
        val infoModel = InfoModel()
        infoModel.requestSpecialInfoDetail(strId, object : IUpdatable<ArticleDetail> {
            override fun onUpdateDataList(dataList: MutableList<ArticleDetail>?, count: Int, state: String?) {
                if (dataList != null) {
                    // Only the first item is read. If its articleInfo is null, the listener is
                    // never called.
                    dataList[0].articleInfo?.let {
                        val infoBean = InfoTabItemContentBean()
                        // The id is always set to 0 rather than taken from the article.
                        infoBean.id = 0
                        infoBean.title = it.title
                        infoBean.time = it.createDate
                        infoBean.content = it.content
                        infoBean.source = it.author
                        infoBean.img = it.image
                        listener?.onUpdateDataList(arrayListOf(infoBean), count, state)
                    }
                }
            }

            override fun onUpdateEmptyList(message: String?) {
                // Toasts go through runOnUiThread so they run on the UI thread whatever thread
                // calls back.
                runOnUiThread { toast(message) }
            }

            override fun onUpdateError(error: Int, errorMessage: String?) {
                runOnUiThread { toast(errorMessage) }
            }

        })
    }
}
