/*
 * Abstract holder whose subclasses supply a value of type T through getValue.
 */
package com.cyvivio.common.listener;

public abstract class ValueCallback<T> {
    public abstract T getValue();
}
