/*
 * A stateless presenter that forwards configuration, watchlist, function-flag, agreement,
 * stock-selection, video and gift requests to a new ConfigModel on every call. Results go back
 * through the caller's IUpdatable or Callback. The first seven methods wrap the model call in
 * ThreadUtils.requestSync, and the rest call the model directly. requestBarrichOptimizationList
 * chains two requests: it fetches a symbol list, fetches details for those symbols through
 * QuotationPresenter, and merges the details into the same Symbol objects. It reports to its
 * listener once or twice.
 */
package com.cyvivio.app.main.user.presenter

import android.content.Context

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj
import com.cyvivio.app.main.market.feature.entity.HotVideo
import com.cyvivio.app.main.market.feature.entity.InvestData
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.app.main.user.bean.GetGiftInfo
import com.cyvivio.app.main.user.model.ConfigModel
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.SubscribeUtils
import com.velvono.common.Callback
import com.velvono.common.CallbackAdapter2
import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.util.ThreadUtils

import org.json.JSONObject

/**
 * There are no fields, so separate instances behave the same and can be created per use.
 */
class ConfigPresenter {

    fun requestBannerList(context: Context, orgCode: String?, listener: IUpdatable<BannerInfo>?) {
        ThreadUtils.requestSync(Runnable {
            ConfigModel().requestBannerList(context, orgCode, listener)
        })
    }

    fun requestAddingAfsToOptional(
        context: Context,
        orgCode: String?,
        customerId: Int,
        listener: IUpdatable<String>?
    ) {
        ThreadUtils.requestSync(Runnable {
            ConfigModel().requestAddingAfsToOptional(context, orgCode, customerId, listener)
        })
    }

    /**
     * The session code is read from AccountUtil here, whereas requestGettingFuncFlag and
     * requestSignAgreement take it from the caller.
     */
    fun getWhatsappUrl(context:Context, callback:Callback<String>) {
        ThreadUtils.requestSync(Runnable {
            ConfigModel().requestWhatsappUrl(context, AccountUtil.getSessionCode(context), callback)
        })
    }

    fun requestGettingFuncFlag(context: Context, sessionCode: String?,callback: Callback<Int>?) {
        ThreadUtils.requestSync(Runnable {
            ConfigModel().requestGettingFuncFlag(context, sessionCode, callback)
        })
    }

    fun requestSetFreeFunc(context: Context, sessionCode: String?,functions: IntArray,language:String,callback: Callback<JSONObject>?) {
        ThreadUtils.requestSync(Runnable {
            ConfigModel().requestSetFreeFunc(context, sessionCode,functions,language, callback)
        })
    }

    fun requestSignAgreement(context: Context, sessionCode: String?,callback: Callback<String>?) {
        ThreadUtils.requestSync(Runnable {
            ConfigModel().requestSignAgreement(context, sessionCode, callback)
        })
    }

    /**
     * Delivers the list first without quotes, then again once the symbol details have been filled in.
     * */
    fun requestBarrichOptimizationList(
        c:Context,listener:((List<Symbol>,Boolean,Int,String?)->Unit))
    {
        // The listener's flag tells the caller whether the symbols have detail data merged in.
        // Every path ends with an empty list and false, except the two delivery points that pass
        // the fetched symbols.
        ThreadUtils.requestSync(Runnable{
            val myListener = object :IUpdatable<Symbol>{
                override fun onUpdateDataList(symbols: MutableList<Symbol>?, errcode: Int, msg: String?) {
                    // A null list and an empty list are handled the same way. Both go to
                    // onUpdateEmptyList, which reports an empty list with code 2018.
                    if(symbols == null || symbols.isEmpty()){
                        onUpdateEmptyList(msg)
                    }else{
                        // This is the first delivery, with the flag set to false. The caller can
                        // show the bare list before any detail request is made.
                        listener.invoke(symbols,false,errcode,msg)
                        // Only market and code are copied into each SimpleStock, which is all the
                        // detail request receives.
                        val list = mutableListOf<SimpleStock>()
                        symbols.forEach {
                            list.add(SimpleStock(it.market,it.code))
                        }
                        QuotationPresenter().requestSymbolDetail(
                            list,true,object :UpdatableAdapter<Symbol>(){
                                override fun onUpdateDataList(details: MutableList<Symbol>?, errcode2: Int, msg2: String?) {
                                    if(details==null || details.isEmpty()){
                                        onUpdateEmptyList(msg2)
                                    }else{
                                        // The details are turned into a map so each original
                                        // symbol can look up its detail by s.key. A symbol with no
                                        // matching entry keeps its values from the first delivery.
                                        val map = TransferUtils.transferListToMap(details)
                                        symbols.forEach { s->
                                            map[s.key]?.also { stockDetail->
                                                if (SubscribeUtils.needQuote(c, s.market)) {
                                                    // needQuote decides per market how much is copied.
                                                    // When it is true, the full copy is used; otherwise
                                                    // only copySymbolDetail is applied.
                                                    s.copy(stockDetail)
                                                } else {
                                                    s.copySymbolDetail(stockDetail)
                                                }
                                            }
                                        }
                                        // The second delivery passes the same list instance, now
                                        // updated in place, with the flag set to true and the
                                        // detail request's code and message.
                                        listener.invoke(symbols,true,errcode2,msg2)
                                    }
                                }

                                override fun onUpdateEmptyList(msg2: String?) {
                                    // An empty detail result is reported the same way as an empty
                                    // first list: emptyList(), false, 2018, msg2.
                                    listener.invoke(emptyList(),false,2018,msg2)
                                }

                                override fun onUpdateError(errcode2: Int, msg2: String?) {
                                    listener.invoke(emptyList(),false,errcode2,msg2)
                                }
                            }
                        )
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {
                    listener.invoke(emptyList(),false,2018,msg)
                }
                override fun onUpdateError(errcode: Int, msg: String?) {
                    listener.invoke(emptyList(),false,errcode,msg)
                }
            }
            // myListener is wrapped in CallbackAdapter2 because the model method takes that
            // adapter type rather than an IUpdatable.
            ConfigModel().requestBarrichOptimizationList(
                c,object :CallbackAdapter2<Symbol>(myListener){}
            )
        })
    }

    /**
     * Unlike the methods above, this call is not wrapped in ThreadUtils.requestSync.
     */
    fun requestRecentlyChooseStockList(c: Context, listener: IUpdatable<InvestData>?) {
        ConfigModel().requestRecentlyChooseStockList(
            c, object : CallbackAdapter2<InvestData>(listener) {}
        )
    }

    fun requestHotVideoList(c: Context,listener: IUpdatable<HotVideo>?) {
        // The org code comes from APIConfig rather than from a parameter, unlike
        // requestBannerList.
        ConfigModel().requestHotVideoList(
            c, APIConfig.getOrgCode(), object: CallbackAdapter2<HotVideo>(listener){}
        )
    }

    /***
     * 智能选股 选股版本列表
     */
    fun requestChooseStockList(c: Context, listener: IUpdatable<DataShow>?) {
        // This calls requestChooseVersionList, so the presenter method name and the model method
        // name differ.
        ConfigModel().requestChooseVersionList(
            c, CallbackAdapter2(listener)
        )
    }
    /***
     * 智能选股 版本 下选股个股列表
     */
    fun requestChooseStockStockList(c: Context, versionId:Int, listener: IUpdatable<DataSpeakingStockBean>?) {
        ConfigModel().requestChooseStockList(
            c, versionId,CallbackAdapter2(listener)
        )
    }
    /***
     * 智能选股 版本 下选股个股列表
     */
    fun requestChooseStockObject(c: Context, versionId:Int, listener: IUpdatable<DataSpeakingStockBeanObj>) {
        // The listener is non-null here and is passed to the model directly without a
        // CallbackAdapter2 wrapper.
        ConfigModel().requestChooseStockObject(
            c, versionId,listener
        )
    }

    /**
     * 领取礼品
     */
    fun requestGettingGift(c: Context, listener: IUpdatable<GetGiftInfo>?) {
        // The nullable listener is wrapped in CallbackAdapter2, in the same way as the
        // choose-stock methods.
        ConfigModel().requestGettingGift(
            c, CallbackAdapter2(listener)
        )
    }
}
