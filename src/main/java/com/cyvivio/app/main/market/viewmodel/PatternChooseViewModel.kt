/*
 * Supplies observers of patternList with a fixed list of three pattern entries, built locally in
 * requestPatternList without any request.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.main.market.feature.entity.Living

/**
 * 市场 - 走势 - 按形态选股
 */
class PatternChooseViewModel: ViewModel() {

    val patternList: MutableLiveData<List<Living>> = MutableLiveData()

    fun requestPatternList() {
        val tempData = mutableListOf<Living>()
        tempData.add(Living(0, "一阳指", "实值庄家一浪建仓完毕，经过了二浪的 洗盘打压之后开始进行三 浪拉升的一根标志性阳线"))
        tempData.add(Living(0, "双针探底", "双针探底->>实值庄家一浪建仓完毕，经过了二浪的 洗盘打压之后开始进行三 浪拉升的一根标志性阳线"))
        tempData.add(Living(0, "回踩支撑确认", "回踩支撑确认->>实值庄家一浪建仓完毕，经过了二浪的 洗盘打压之后开始进行三 浪拉升的一根标志性阳线"))
        // Each call posts a new list with the same three entries.
        patternList.postValue(tempData)
    }

}
