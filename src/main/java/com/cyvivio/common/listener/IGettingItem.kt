/*
 * Contravariant consumer of T items, with a separate list-completion callback.
 */
package com.cyvivio.common.listener

interface IGettingItem<in T> {
    fun setItem(data: T)
    fun onUpdateListCompleted()
}
