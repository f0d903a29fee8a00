/*
 * Groups a master's history entries into sub-tabs by parentId. getHistorySubList builds the tab
 * list, and getHistorySubTabList returns the entries for one chosen tab id.
 */
package com.cyvivio.app.main.market.feature.entity

data class GreatMaster(
    var id: Int = 0,
    var name: String = "",
    var header: String = "",
    var historyList: List<GreatMasterHistory>? = emptyList(),
    var viewPoint: List<GreatMasterViewPoint>? = emptyList(),
    var classes: List<GreatMasterClassItem>? = emptyList()
) {

    /**
     * 获取历史子TabList
     *
     */
    fun getHistorySubList(): List<Pair<Int, String>> {
        return when {
            historyList.isNullOrEmpty() -> emptyList()
            else -> {
                // This keeps the first parentName seen for each parentId, in order of first
                // appearance. For example, parentIds 3, 5, 3 give the tabs (3, name) and (5,
                // name).
                val idList = mutableListOf<Int>()
                historyList?.mapNotNull {
                    if (!idList.contains(it.parentId)) {
                        idList.add(it.parentId)
                        Pair(it.parentId, it.parentName)
                    } else {
                        null
                    }
                }.orEmpty()
            }
        }
    }

    /**
     * 获取指定子Tab下的历史列表
     *
     */
    fun getHistorySubTabList(subTabId: Int): List<GreatMasterHistory> {
        return when {
            historyList.isNullOrEmpty() -> emptyList()
            else -> historyList?.filter { it.parentId == subTabId }.orEmpty()
        }
    }
}
