/*
 * Declares the callbacks a home-page view implements to receive loaded data. Most result callbacks
 * pass the payload together with a code and an optional message, the same pair
 * HomeDataShowHelper.updateView takes to decide whether to show data.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.util.Pair
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingFlow
import com.cyvivio.app.main.user.bean.GetGiftInfo

interface HomePagerContract {

    /**
     * Nullable, so callers must handle a view that has no Context.
     */
    fun getContext(): Context?

    fun onUpdateDataShowList(dataShowList: List<DataShow>, time:String, code: Int, message: String?)

    fun onUpdateCourseList(courseList: List<LivingFlow>, code: Int, message: String?)

    fun onUpdateLcTypes(lcTypeList: List<LcType>, code: Int, message: String?)

    /**
     * lcType tells which type these lives were loaded for.
     */
    fun onUpdateLcTypeLives(lcTypeLives: List<LcTypeLives>, lcType: Int, code: Int, message: String?)

    fun onUpdateLiving(livingList: List<Living>, code: Int, message: String?)

    /**
     * toolsIndexType identifies which tools list is delivered.
     */
    fun onUpdateToolsList(toolsList: List<InfoTabItemBean>, toolsIndexType: Int, code: Int, message: String?)

    fun onUpdateToolTabList(toolsList: List<InfoTitlesBean>, code: Int, message: String?)

    /**
     * giftInfo may be null, so the code and message carry the outcome.
     */
    fun onGettingGift(giftInfo:GetGiftInfo?, code: Int, message: String?)

    /**
     * Receives a single android.util.Pair of two strings and no result code.
     */
    fun onUpdateRecentlyMessage(pair: Pair<String, String>)
}
