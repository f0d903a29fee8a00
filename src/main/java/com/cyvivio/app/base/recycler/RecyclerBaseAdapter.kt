/*
 * Base RecyclerView adapter holding a Context and one item-click listener that subclasses attach
 * to rows.
 */
package com.cyvivio.app.base.recycler

import android.content.Context
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 适配器的基类：持有 Context 与列表项点击监听。
 */
abstract class RecyclerBaseAdapter<VH>(open var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** 列表项点击，由子类在绑定时挂到各项上 */
    var itemClickListener: AdapterView.OnItemClickListener? = null

    /** 同 itemClickListener */
    @set:JvmName("onItemClickListenerValue")
    @get:JvmName("onItemClickListenerValue")
    var onItemClickListener: AdapterView.OnItemClickListener?
        get() = itemClickListener
        set(value) {
            itemClickListener = value
        }

    /**
     * The property's accessors are renamed to onItemClickListenerValue because its default setter
     * would otherwise clash with this function's JVM signature.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }
}
