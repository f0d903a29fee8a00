/*
 * Base for callbacks that receive a list result with a status and a message. The constants give
 * the shared codes: SUCCESS 0, EMPTY 2018 and ERROR -2018.
 */
package com.velvono.common;

import java.util.ArrayList;
import java.util.List;

public abstract class CallbackAdapter<T> {
    public static final int SUCCESS = 0;
    public static final int EMPTY = 2018;
    public static final String EMPTY_MSG = "empty data";
    public static final String SUCCESS_MSG = "Success";
    public static final int ERROR = -2018;
    public static final String ERROR_MSG = "error parse";

    public abstract void callback(List<T> list, int status, String msg);


    /**
     * Only builds an ArrayList of the given starting capacity.
     */
    public final List<T> createList(int capacity) {
        return new ArrayList<T>(capacity);
    }
}
