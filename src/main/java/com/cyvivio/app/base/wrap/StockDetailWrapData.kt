package com.cyvivio.app.base.wrap

/**
 * 详情页的wraper
 */
class StockDetailWrapData(var methodType: Long = 2,
                          var pageFrom: String = ""
) : WrapData()
