/*
 * Generic single-method callback, where T is the item type the implementing view shows.
 */
package com.cyvivio.app.main.market.util;

/**
 * A view part that shows one item once its data arrives.
 */
public interface IUpdateView<T> {
    void updateView(T item);
}
