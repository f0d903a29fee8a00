package com.cyvivio.app.base.wrap

/**
 * @describe: 数据的基类
 */

open class WrapData
