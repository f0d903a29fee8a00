/*
 * Sends log lines to the Android system log and reports the root directory under which log files
 * are kept. JLogger uses log for its short logging methods and getRootFilePath to build file
 * paths. The root comes from a Context's files directory on Android Q and later when a Context was
 * captured, and from the SD card root otherwise. The package-visible no-argument constructor
 * passes a null Context, so instances built that way always use the SD card branch.
 */
package com.velvono.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Android平台下的日志输出对象。
 *
 */
public class AndroidOutput implements Output
{
    /**
     * 默认的日志输出的根目录路径。
     */
    private static final String DEFAULT_ROOT = "/mnt/sdcard/acme/" + getOutputPath();

    /**
     * 日志保存文件的路径。没有Context时为null。
     */
    private String rootFilePath;


    //构造函数中的context参数是Android平台的信息，用来取得应用的文件存放路径。
    private AndroidOutput(Context context)
    {
        // A non-null Context supplies its internal files directory as the root; with null,
        // rootFilePath stays null, which getRootFilePath treats as "no Context".
        if (context != null)
        {
            // 获得Context的内存文件存放路径
            rootFilePath = context.getFilesDir().getAbsolutePath();
        } else
        {
            String path = getOutputPath();
        }
    }

    /**
     * 构造函数。
     */
    AndroidOutput()
    {
        this(null);
    }

    /**
     * 返回要输出的，前缀路径。
     */
    public String getRootFilePath()
    {
        // On Android Q and later the path comes from the Context files directory; when it is null
        // the SD card root is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && rootFilePath != null) {
            // The relative output path is appended directly, with no separator inserted between
            // the two parts.
            return rootFilePath + getOutputPath();
        } else {
            // The local variable shadows the field. A reported SD card root of exactly "/" selects
            // DEFAULT_ROOT; any other value has the output path appended directly.
            String rootFilePath = Utils.getSDCardRootPath();
            return "/".equals(rootFilePath) ? DEFAULT_ROOT : rootFilePath + getOutputPath();
        }
    }

    /**
     * 输出日志到Android的系统日志。
     *
     * @param str       要输出的日志字符串。
     * @param throwable 如果有异常，会附加异常信息。
     * @param level     日志等级的字符：'v'、'd'、'i'、'w'、'e'，其他值按'i'处理。
     */
    public void log(String tag, String str, Throwable throwable, char level)
    {
        // Both switches map the same level characters to the same Log method. The throwable branch
        // uses the three-argument overloads so the stack trace travels with the message. An
        // unknown character such as 'x' falls through to Log.i.
        if (throwable != null) {
            switch (level)
            {
                case 'v':
                    Log.v(tag, str, throwable);
                    break;
                case 'd':
                    Log.d(tag, str, throwable);
                    break;
                case 'i':
                    Log.i(tag, str, throwable);
                    break;
                case 'w':
                    Log.w(tag, str, throwable);
                    break;
                case 'e':
                    Log.e(tag, str, throwable);
                    break;
                default:
                    Log.i(tag, str, throwable);
                    break;
            }
        } else
        {
            switch (level)
            {
                case 'v':
                    Log.v(tag, str);
                    break;
                case 'd':
                    Log.d(tag, str);
                    break;
                case 'i':
                    Log.i(tag, str);
                    break;
                case 'w':
                    Log.w(tag, str);
                    break;
                case 'e':
                    Log.e(tag, str);
                    break;
                default:
                    Log.i(tag, str);
                    break;
            }
        }
    }

    /**
     * Shared by DEFAULT_ROOT and both branches of getRootFilePath, so changing it moves every log
     * directory this class reports.
     */
    private static String getOutputPath() {
        return "shiji/release/1.x";
    }
}
