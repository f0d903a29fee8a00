/*
 * Implements ViewItem with a fixed name and id and a mutable selection flag; intId is recomputed
 * from id through NumberUtils on every read, never stored.
 */
package com.cyvivio.app.entity.impl

import com.cyvivio.app.entity.ViewItem
import com.velvono.util.NumberUtils

/**
 * @describe: 一个item
 */

class Item : ViewItem {

    override val name: String
    override val id: String
    override var isSelected = false
    override val intId: Int
        get() = NumberUtils.toInt(id)

    constructor() : this("", "", false)

    constructor(name: String = "", id: String = "", isSelected: Boolean = false) {
        this.name = name
        this.id = id
        this.isSelected = isSelected
    }

}
