/*
 * Holds a fixed Symbol reference and a replaceable Finance, passed around as WrapData.
 */
package com.cyvivio.app.base.wrap

import com.cyvivio.app.main.market.quotation.entity.Finance
import com.cyvivio.app.main.market.quotation.entity.Symbol

/**
 * 详情页的wraper
 */
class StockDetailWrapData2: WrapData() {

    val symbol = Symbol()
    var finance = Finance()

}
