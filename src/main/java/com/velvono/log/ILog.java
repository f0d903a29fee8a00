/*
 * Declares a logger with five levels, v, d, i, w and e, each in four overloads that add an
 * optional tag and an optional throwable. The logX methods have only the info and
 * info-with-throwable forms, and there is no verbose one. An Output is attached with setOutput, a
 * debug flag is read and set through isDebug and setDebug, and getName identifies the logger.
 */
package com.velvono.log;

/**
 * 日志对象接口。v/d/i/w/e交给Output输出，logX写入日志文件，p/pl输出到控制台。
 */
public interface ILog
{
    void v(String s);

    void v(String s, Throwable throwable);

    void v(String tag, String s);

    void v(String tag, String s, Throwable throwable);

    void d(String s);

    void d(String s, Throwable throwable);

    void d(String tag, String s);

    void d(String tag, String s, Throwable throwable);

    void i(String s);

    void i(String s, Throwable throwable);

    void i(String tag, String s);

    void i(String tag, String s, Throwable throwable);

    void w(String s);

    void w(String s, Throwable throwable);

    void w(String tag, String s);

    void w(String tag, String s, Throwable throwable);

    void e(String s);

    void e(String s, Throwable throwable);

    void e(String tag, String s);

    void e(String tag, String s, Throwable throwable);

    void p(String s);

    void pl(String s);

    void logi(String info);

    void logi(String info, Throwable throwable);

    void logd(String info);

    void logd(String info, Throwable throwable);

    void logw(String info);

    void logw(String info, Throwable throwable);

    void loge(String info);

    void loge(String info, Throwable throwable);

    String getName();

    boolean isDebug();

    void setDebug(boolean debug);

    void setOutput(Output output);

    /**
     * 移除日志对象的所有输出句柄。
     */
    void release();
}
