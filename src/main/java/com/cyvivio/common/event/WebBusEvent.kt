/*
 * Data-class bus event with a what code and a payload; type stays at the base default of 0.
 */
package com.cyvivio.common.event

data class WebBusEvent(override var what: Int = 0, override var obj: Any?) : AbsBusEvent(what = what, obj = obj) {

    companion object {
        /**
         * 修改策略
         */
        const val MODIFY_STRATEGY_FUNC = 0x00

        /**
         * 保存策略成功
         */
        const val SAVE_STRATEGY_SUCCESS = 0x01
    }
}
