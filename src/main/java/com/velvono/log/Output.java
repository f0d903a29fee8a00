/*
 * Takes each log entry with its tag, an optional throwable and a level character, and names the
 * root for log files.
 */
package com.velvono.log;

/**
 * 日志的输出对象：输出到平台的日志系统，并给出日志文件的根目录。
 */
public interface Output
{
    /**
     * @param level 日志等级的字符：'v'、'd'、'i'、'w'、'e'。
     */
    void log(String tag, String str, Throwable throwable, char level);

    String getRootFilePath();
}
