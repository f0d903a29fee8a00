/*
 * Loads the data for the home page by starting several independent requests, each on a new model
 * or presenter, and passing each result to a matching HomePagerContract callback. requestAll
 * starts seven of them in one runnable given to ThreadUtils.requestSync; requestRecentlyMessage,
 * requestGettingTypeLives and requestToolDataList are public and can also be called on their own.
 * Each handler turns a null or empty result into an empty list or null, and gives an error code,
 * often 2018, before it calls the contract. No state is shared between requests apart from the
 * contract, which supplies the context and session code.
 */
package com.cyvivio.app.main.home

import android.util.Pair

import com.cyvivio.app.main.info.bean.ArticleInfo
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.info.model.InfoModel
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.market.feature.presenter.FutureIndexPresenter
import com.cyvivio.app.main.market.feature.presenter.LiveClassModel
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.main.user.presenter.ConfigPresenter
import com.cyvivio.common.AccountUtil
import com.velvono.common.CallbackAdapter
import com.velvono.common.IUpdatable
import com.velvono.util.DateTimeUtils
import com.velvono.util.ThreadUtils

/**
 * Holds only the contract, so calls stay independent and can be repeated.
 */
class HomePagerPresenter(val contract: HomePagerContract) {

    fun requestAll() {
        // Requests are started in this order, but each reports through its own callback, so the
        // contract must not rely on the order in which results arrive.
        ThreadUtils.requestSync(Runnable{
            requestGettingTypes()
            requestLiving()
            requestDataShowList()
            requestRecentlyMessage()
            requestToolTab()
            requestLivingCourseList()
            requestGetGift()
        })
    }

    private fun requestGettingTypes() {
        LiveClassModel().requestGettingTypes(AccountUtil.getSessionCode(contract.getContext()))
        { classes, code, message ->
            val result = classes.sortedByDescending { it.weight }
            contract.onUpdateLcTypes(result, code, message)
        }
    }

    fun requestGettingTypeLives(type: Int) {
        // Only the first four entries are forwarded; for example, six entries give indices 0 to 3,
        // and fewer than four are passed whole.
        val listener: (List<LcTypeLives>, Int, Int, String) -> Unit = { types, typeId, code, message ->
            val realTypes = ArrayList<LcTypeLives>()
            types.forEachIndexed { index, lcTypeLives ->
                if (index < 4) realTypes.add(lcTypeLives)
            }
            contract.onUpdateLcTypeLives(realTypes, typeId, code, message)
        }
        LiveClassModel().requestGettingTypeLives(
                AccountUtil.getSessionCode(contract.getContext()),
                type,
                listener
        )
    }

    fun requestRecentlyMessage() {
        FutureIndexPresenter().requestRecentlyMessage(AccountUtil.getSessionCode(contract.getContext()),
                object : CallbackAdapter<Pair<String, String>>() {
                    override fun callback(data: MutableList<Pair<String, String>>?, code: Int, message: String?) {
                        // With no message, the pair holds the current timestamp and an empty
                        // string, so the view still gets a time to show.
                        val pair = if (data.isNullOrEmpty()) {
                            Pair(DateTimeUtils.getTimeBy("yyyy-MM-dd HH:mm:ss"), "")
                        } else {
                            data[0]
                        }

                        contract.onUpdateRecentlyMessage(pair)
                    }
                })
    }

    private fun requestLiving() {
        // The !! throws if the contract has no context; a null list is turned into an empty list.
        LivingPresenter().requestLivingTop6(contract.getContext()!!){ livingList, code, msg ->
            contract.onUpdateLiving(livingList ?: emptyList(), code, msg)
        }
    }

    /*
        获取自选股数据列表
     */
    private fun requestDataShowList() {
        // dataDay is computed once before the request and reused as the fallback date by all three
        // callbacks.
        ThreadUtils.requestSync(Runnable {
            //默认时间
            val dataDay = DateTimeUtils.getTimeBy("yyyy-MM-dd")
            ConfigPresenter().requestChooseStockList(contract.getContext()!!, object :
                IUpdatable<DataShow> {
                override fun onUpdateDataList(data: MutableList<DataShow>?, error: Int, msg: String?) {
                    // A null list produces no contract callback at all.
                    if (data != null) {
                        val time = if (data.isEmpty()) {
                            dataDay
                        } else {
                            // Uses the first entry's tradeDayLastYear, or today's date if it is
                            // null.
                            data[0].tradeDayLastYear ?: dataDay
                        }
                        contract.onUpdateDataShowList(data, time, error, msg)
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {
                    contract.onUpdateDataShowList(emptyList(), dataDay, 2018, msg)
                }

                override fun onUpdateError(error: Int, msg: String?) {
                    contract.onUpdateDataShowList(emptyList(), dataDay, error, msg)
                }
            })
        })


    }

    /**
     * 获取工具栏tab 参数固定为 id=11
     */
    private fun requestToolTab() {
        InfoModel().requestCategory(11,
                object : IUpdatable<InfoTitlesBean> {
                    override fun onUpdateDataList(data: MutableList<InfoTitlesBean>?, error: Int, msg: String?) {
                        // A non-empty list is still treated as a failure when error is nonzero,
                        // and it is reported as 2018 instead of that error.
                        if (data.isNullOrEmpty() || error != 0) {
                            contract.onUpdateToolTabList(emptyList(), 2018, msg)
                        } else {
                            // Sorts the received list in place by descending weight, before the
                            // special tab is appended, so that tab stays last.
                            if (data.size > 1)
                                data.sortByDescending { bean -> bean.weight }
                            //添加定制内容tab
                            val tabBean = InfoModel.createSpecialTitleBean()
                            // This mutates the list the model passed in.
                            data.add(tabBean)
                            contract.onUpdateToolTabList(data, error, msg)
                        }
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        contract.onUpdateToolTabList(emptyList(), 2018, msg)
                    }

                    override fun onUpdateError(error: Int, msg: String?) {
                        contract.onUpdateToolTabList(emptyList(), error, msg)
                    }
                })
    }

    /**
     * 获取工具栏tab的数据列表
     */
    fun requestToolDataList(indexType: Int) {
        val model = InfoModel()
        // indexType 2021 uses requestSpecialInfoList; every other value uses
        // requestCategoryContentList below.
        if (indexType == 2021) {
            model.requestSpecialInfoList(1, 5, object : IUpdatable<ArticleInfo> {
                override fun onUpdateDataList(data: MutableList<ArticleInfo>?, error: Int, msg: String?) {
                    if (data != null) {//不少于5条时只取前三个 并将自己的indexType给它 用于区分
                        // Five or more items give 3; fewer are kept whole. For example, 7 items
                        // give 3 and 4 items give 4.
                        val size = if (data.size >= 5) 3 else data.size
                        val newList = mutableListOf<InfoTabItemBean>()
                        // subList is a view of data; each element is converted into a new
                        // InfoTabItemBean.
                        val tempList = data.subList(0, size)
                        tempList.forEach {
                            val infoTabItemBean = it.toTabBean()
                            // Overwrites the id, so every item carries 2021.
                            infoTabItemBean.id = indexType.toLong()
                            newList.add(infoTabItemBean)
                        }
                        contract.onUpdateToolsList(newList, indexType, error, msg)
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {
                    contract.onUpdateToolsList(emptyList(), indexType, 2018, msg)
                }

                override fun onUpdateError(error: Int, msg: String?) {
                    contract.onUpdateToolsList(emptyList(), indexType, error, msg)
                }
            })
            // Returns so that the generic category request is not also sent.
            return
        }
        model.requestCategoryContentList(
                indexType,
                1,
                3,
                0,
                object : IUpdatable<InfoTabItemBean> {
                    override fun onUpdateDataList(data: MutableList<InfoTabItemBean>?, error: Int, msg: String?) {
                        // Empty data passes the given error on, while non-empty data is reported
                        // with code 0 whatever error says.
                        if (data.isNullOrEmpty()) {
                            contract.onUpdateToolsList(emptyList(), indexType, error, msg)
                        } else {
                            contract.onUpdateToolsList(data, indexType, 0, msg)
                        }
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        contract.onUpdateToolsList(emptyList(), indexType, 2018, msg)
                    }

                    override fun onUpdateError(error: Int, msg: String?) {
                        contract.onUpdateToolsList(emptyList(), indexType, error, msg)
                    }

                })
    }
    /*
        获取直播列表
    */
    private fun requestLivingCourseList(){
        LivingPresenter().requestLivingCourseList(contract.getContext()!!, object : IUpdatable<LivingFlow> {
            override fun onUpdateDataList(data: MutableList<LivingFlow>?, error: Int, msg: String?) {
                // A null list becomes an empty list, and the error is passed through unchanged.
                contract.onUpdateCourseList(data ?: emptyList(), error, msg)
            }

            override fun onUpdateEmptyList(msg: String?) {
                contract.onUpdateCourseList(emptyList(), 2018, msg)
            }

            override fun onUpdateError(error: Int, msg: String?) {
                contract.onUpdateCourseList(emptyList(), error, msg)
            }
        })
    }

    private fun requestGetGift() {
        ConfigPresenter().requestGettingGift(contract.getContext()!!, object : IUpdatable<GetGiftInfo> {
            override fun onUpdateDataList(data: MutableList<GetGiftInfo>?, error: Int, msg: String?) {
                // Only the first gift entry is forwarded; null means there is none.
                if (data.isNullOrEmpty()) {
                    contract.onGettingGift(null, error, msg)
                } else {
                    contract.onGettingGift(data[0], error, msg)
                }
            }

            override fun onUpdateEmptyList(msg: String?) {
                contract.onGettingGift(null, 2018, msg)
            }

            override fun onUpdateError(error: Int, msg: String?) {
                contract.onGettingGift(null, error, msg)
            }
        })
    }
}
