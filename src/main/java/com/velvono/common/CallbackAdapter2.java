/*
 * Turns a list result into one of three IUpdatable calls, for data, empty or error, after first
 * running the subclass hook callbackImpl.
 */
package com.velvono.common;

import java.util.List;

public class CallbackAdapter2<T> extends CallbackAdapter<T> {
    private final IUpdatable <T> listener;

    public CallbackAdapter2(IUpdatable<T> listener) {
        this.listener = listener;
    }

    @Override
    public final void callback(List<T> list, int status, String msg) {
        callbackImpl(list, status, msg);

        if (listener != null) {
            if(status == SUCCESS) {
                // A SUCCESS status with an empty list is reported the same way as EMPTY. The list
                // must not be null here, or size() throws.
                if (list.size() > 0) {
                    listener.onUpdateDataList(list, SUCCESS, msg);
                } else {
                    listener.onUpdateEmptyList(msg);
                }
            } else if(status == EMPTY) {
                listener.onUpdateEmptyList(msg);
            } else {
                // Every other status, for example ERROR -2018, goes to onUpdateError with the
                // status unchanged.
                listener.onUpdateError(status, msg);
            }
        }
    }

    protected void callbackImpl(List<T> list, int status, String msg) {

    }
}
