/*
 * Static helpers for the logger: date and time strings in fixed patterns, a throwable's printed
 * stack trace as text, and the external storage root.
 */
package com.velvono.log;

import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志用到的日期、异常与路径工具。
 */
public final class Utils
{
    private Utils()
    {
    }

    /**
     * @return 当天日期，如“2020-01-02”，日志按它分目录与文件。
     */
    public static String getSimpleDate()
    {
        // A new formatter per call means no SimpleDateFormat instance is shared, which matters
        // because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * @return 当前时刻，如“10:20:30.456”，写在每条文件日志的开头。
     */
    public static String getSimpleTime()
    {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }

    /**
     * @return 异常及其堆栈的文字；throwable为null时返回null。
     */
    public static String getThrowableMessage(Throwable throwable)
    {
        if (throwable == null)
        {
            return null;
        }
        StringWriter writer = new StringWriter();
        // printStackTrace writes the class, message, stack frames and causes into the
        // StringWriter, so the text spans several lines.
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * @return 已挂载的外部存储根目录，以“/”结尾；没有外部存储时返回“/”。
     */
    public static String getSDCardRootPath()
    {
        // Any other state, read-only mounting included, falls back to the root path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        return "/";
    }
}
