/*
 * Bus event with a type, a what code and a payload; SAVE_GROUP_DATA is its one defined what code.
 */
package com.cyvivio.common.event

class OptionalEvent(override var type: Int = 0, override var what: Int = 0, override var obj: Any?) : AbsBusEvent(type, what, obj) {

    companion object {
        /**
         * 保存某组数据
         */
        const val SAVE_GROUP_DATA = 0x01
    }
}
