/*
 * Closes any Closeable without throwing: null is skipped, and an IOException from close is only
 * printed to the error stream.
 */
package com.velvono.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

    private IOUtil() {
    }

    /**
     * 关闭流，忽略null与关闭时的异常
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
