/*
 * Describes a selectable named entry with string and integer ids; createItem returns the Item
 * implementation.
 */
package com.cyvivio.app.entity

import com.cyvivio.app.entity.impl.Item

interface ViewItem {
    val name: String
    val id: String
    val intId:Int
    var isSelected: Boolean

    companion object {

        fun createItem(name: String, id: String, isSelected: Boolean = false): ViewItem {
            return Item(name, id, isSelected)
        }
    }
}
