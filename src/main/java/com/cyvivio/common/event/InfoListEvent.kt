/*
 * Bus event with a type and a what code; obj starts null.
 */
package com.cyvivio.common.event

class InfoListEvent(override var type: Int, override var what: Int) : AbsBusEvent() {
}
