/*
 * Holds three named loggers from JLogger and helpers that format a list or array into a single
 * debug line. Each helper logs an error line instead when its input is null or empty.
 */
package com.velvono.util;

import com.velvono.log.ILog;
import com.velvono.log.JLogger;
import com.velvono.log.Utils;

import java.util.Arrays;
import java.util.List;

public class LogUtils {
    private static final boolean CAN_PRINT_PUSH_RECEIVER = false;
    public static final boolean CAN_PRINT_HTTP_REQ_RESP = false;

    public static final ILog ERROR = JLogger.create("ERROR", true, false);
    public static final ILog DEBUG = JLogger.create("DEBUG", true, false);
    /**
     * PUSH passes the constant false where ERROR and DEBUG pass true.
     */
    public static final ILog PUSH = JLogger.create("PUSH", CAN_PRINT_PUSH_RECEIVER, false);

    public static String getOutputFileDir() {
        // The fixed relative path is appended directly, with no separator added.
        return Utils.getSDCardRootPath() + "shiji/release/1.x";
    }

    /**
     * Builds one line from each item's toString, opening the braces before the first item and
     * closing them after the last, so title "t" with [a,b] logs "print() >>t>>{a,b}<<".
     */
    public static <T> void printList(String title, List<T> items) {
        if(items == null || items.size() == 0) {
            printNull();
            return;
        }
        int size = items.size();
        StringBuilder sb = new StringBuilder("print() ");
        sb.append(">>").append(title);
        for(int i = 0; i < size; i++) {
            if(i == 0) {
                sb.append(">>{");
            }
            sb.append(items.get(i));
            if(i == size - 1)
                sb.append("}<<");
            else
                sb.append(",");
        }
        DEBUG.i(sb.toString());
    }

    public static <T> void printArray(T[] items) {
        if(items == null || items.length == 0) {
            printNull();
            return;
        }
        // Passing -1 makes printItem show position 0, so [1, 2] logs "print() >>0>>[1, 2]<<".
        printItem(-1, Arrays.toString(items));
    }

    public static void printIntArray(int[] items) {
        if(items == null || items.length == 0) {
            printNull();
            return;
        }
        printItem(-1, Arrays.toString(items));
    }

    public static void printFloatArray(float[] items) {
        if(items == null || items.length == 0) {
            printNull();
            return;
        }
        printItem(-1, Arrays.toString(items));
    }

    public static void printDoubleArray(double[] items) {
        if(items == null || items.length == 0) {
            printNull();
            return;
        }
        printItem(-1, Arrays.toString(items));
    }

    public static void printLongArray(long[] items) {
        if(items == null || items.length == 0) {
            printNull();
            return;
        }
        printItem(-1, Arrays.toString(items));
    }

    private static void printNull() {
        DEBUG.e("print() items is null or length=0");
    }

    private static <T> void printItem(int pos, T val) {
        printItem("", pos, val);
    }

    private static <T> void printItem(String title, int pos, T val) {
        // Shifts the zero-based position to one-based before logging.
        pos = pos + 1;
        DEBUG.i("print() " + title + ">>" + pos + ">>" + val + "<<");
    }
}
