/*
 * Creates and caches ILog instances keyed by upper-cased tag, and implements their two output
 * routes. The short methods (v, d, i, w, e) hand messages to an Output object. The logX methods
 * format a line and write it through a java.util.logging Logger whose FileHandler points at root,
 * tag, day folder and day file. When no file handler could be opened, logX falls back to d. Before
 * each logX write the day is re-checked and the handler reopened on a change, and setOutput
 * reopens it when the root path changes. Creation locks on the shared map, the debug flag gates
 * all output, and both private dispatchers synchronize on the instance.
 */
package com.velvono.log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 创建日志对象类。
 *
 */
public class JLogger implements ILog
{

    /**
     * The fallback tag; checkTag uses the same literal when a tag is null or blank.
     */
    private static final String DEFAULT_LOG_NAME = "ILog";
    /**
     * 日志对象存储器。
     */
    private final static HashMap<String, ILog> loggerMap = new HashMap<String, ILog>();
    /**
     * 日志的TAG，输出日志时，输出的首字符串。
     */
    private String tag = DEFAULT_LOG_NAME;
    /**
     * 是否是DEBUG状态。
     */
    private boolean debug = true;
    /**
     * 是否有文件输出的句柄。
     */
    private boolean isWritable = true;
    /**
     * 创建时是否要求文件输出。
     */
    private boolean fileOutput = true;

    /**
     * The day string from Utils.getSimpleDate, used as both folder and file name, and compared on
     * each logX call.
     */
    private String strCurrentDay = "";
    /**
     * Rewritten by checkRootFilePath to match the separator found in the root path.
     */
    private String strPathSplit = "/";
    /**
     * 日志输出的对象。
     */
    private Logger logger = null;

    /**
     * 日志输出对象。
     */
    private Output mOutput;

    /**
     * mOutput must be set before initHandler runs, because getLogFilePath reads the root from it
     * and initHandler reports failures through e.
     */
    private JLogger(String tag, boolean debug, boolean isWritable, Output output)
    {
        this.debug = debug;
        this.tag = JLogger.checkTag(tag);
        this.mOutput = output;
        this.strCurrentDay = Utils.getSimpleDate();
        this.isWritable = isWritable;
        this.fileOutput = isWritable;
        if (this.mOutput == null) {
            this.initOutputObject();
        }
        // Logger.getLogger returns the same java.util.logging instance for the same name, so the
        // handlers belong to a process-wide logger.
        Logger logger = Logger.getLogger(this.tag);
        if (isWritable) {
            logger.addHandler(this.initHandler());
        }
        this.logger = logger;
    }

    /**
     * 取到指定名字的ILog对象。如果未创建，会创建一个新的对象。
     *
     * @param tagName 日志的名称。日志对象加入到内存中时，会将日志名称进行大写操作作为键，如果是null或空白字符串，会使用默认的“ILog”名字。
     * @param debug   是否是DEBUG状态的判定。如果为false，日志实例对象不会有任何输出。正因为是固化的值，所以改变这个状态也通过一个public的方法完成。
     * @return ILog实例对象。
     */
    public static ILog create(String tagName, boolean debug) throws IllegalArgumentException
    {
        // Defaults to file output and to the default Android output object.
        return JLogger.create(tagName, debug, true, null);
    }

    /**
     * 取到指定名字的ILog对象。如果未创建，会创建一个新的对象。
     *
     * @param tagName 日志的名称。日志对象加入到内存中时，会将日志名称进行大写操作作为键，如果是null或空白字符串，会使用默认的“ILog”名字。
     * @param debug   是否是DEBUG状态的判定。如果为false，日志实例对象不会有任何输出。正因为是固化的值，所以改变这个状态也通过一个public的方法完成。
     * @return ILog实例对象。
     */
    public static ILog create(String tagName, boolean debug, boolean isWritable)
            throws IllegalArgumentException
    {
        return JLogger.create(tagName, debug, isWritable, null);
    }

    /**
     * 取到指定名字的ILog对象。如果未创建，会创建一个新的对象。
     *
     * @param tagName  日志的名称。日志对象加入到内存中时，会将日志名称进行大写操作作为键，如果是null或空白字符串，会使用默认的“ILog”名字。
     * @param debug    是否是DEBUG状态的判定。如果为false，日志实例对象不会有任何输出。正因为是固化的值，所以改变这个状态也通过一个public的方法完成。
     * @param isWrite  是否是可有文件句柄输出。
     * @param myOutput 输出对象，如果为null，会创建一个默认的输出对象。
     * @return ILog实例对象。
     */
    public static ILog create(String tagName, boolean debug, boolean isWrite, Output myOutput) throws IllegalArgumentException
    {
        // The first lookup avoids holding the map lock on the common path; the re-check inside the
        // lock ensures two threads asking for one new tag build only one instance. When a logger
        // already exists, the debug, isWrite and output arguments are ignored.
        ILog d = JLogger.getExistsLog(tagName);
        if (d == null)
        {
            synchronized (loggerMap)
            {
                d = JLogger.getExistsLog(tagName);
                if (d == null)
                {
                    d = new JLogger(tagName, debug, isWrite, myOutput);
                    // The key comes from the checked name upper-cased the same way as in
                    // getExistsLog, so "log2" and "LOG2" share one entry.
                    loggerMap.put(d.getName().toUpperCase(Locale.CHINA), d);
                }
            }
        }
        return d;
    }

    /**
     * 判定指定的日志名称对应的日志对象，是否已经在内存里了。<br/>
     *
     * @param tagName 名称。
     * @return true 表示已存在该名字的日志对象。false 表示tagName是一个新的名字，使用这个名字可以创建一个JLogger实例。
     */
    public static boolean exists(String tagName)
    {
        return JLogger.getExistsLog(tagName) != null;
    }

    /**
     * 初始化默认的输出对象。
     */
    private void initOutputObject()
    {
        mOutput = new AndroidOutput();
    }

    /**
     * 取到以存在的ILog对象。
     *
     * @param tagName
     * @return
     */
    private static ILog getExistsLog(String tagName)
    {
        // A null or blank tag becomes "ILog", which is looked up as "ILOG".
        String tmp = JLogger.checkTag(tagName);
        tmp = tmp.toUpperCase(Locale.CHINA);
        synchronized (loggerMap)
        {
            return loggerMap.get(tmp);
        }
    }

    /**
     * 校验Tag的值，防止null错误的再次出现。
     *
     * @param tagName
     * @return 如果入参tagName有空的字符串或者null值，返回值是“ILog”字串。否则是tagName的值。
     */
    private static String checkTag(String tagName)
    {
        String tmp = "ILog";
        // Whitespace-only tags count as empty; other tags are kept untrimmed, so " a " stays " a
        // ".
        if (tagName != null && !"".equals(tagName.trim()))
        {
            tmp = tagName;
        }
        return tmp;
    }

    private String getLogFilePath()
    {
        // For a root "/sd/x/", tag "log5" and day D, the result is "/sd/x/log5/D/D.txt", with the
        // separator chosen by checkRootFilePath.
        String logPath = this.checkRootFilePath(this.getRootFilePath());
        logPath = logPath + this.tag + this.strPathSplit + this.strCurrentDay + this.strPathSplit;
        // Creates the tag and day directories before the file so createNewFile has a parent.
        new File(logPath).mkdirs();
        String logFile = logPath + this.strCurrentDay + ".txt";
        File file = new File(logFile);
        if (!file.exists())
        {
            try
            {
                // Failure is only printed; the path is returned either way for FileHandler to
                // open.
                file.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return logFile;
    }

    /**
     * 删除before天前的日志。
     *
     * @param before
     */
    public void delete(int before)
    {
        try {
            // The tag directory that holds the per-day folders.
            String rootPath = checkRootFilePath(getRootFilePath()) + getName();
            DeleteHistoryLog deleteLog = new DeleteHistoryLog(rootPath, before);
            deleteLog.delete();
        } catch (Exception e) {
            // A failure is recorded through logd, which writes to the file when a handler is open.
            this.logd("删除" + before + "天前的日志失败。", e);
        }
    }

    private String getLogMessage(String level, String info, Throwable cause)
    {
        String exceptionStr = Utils.getThrowableMessage(cause);
        // A blank level falls back to the name of the java.util.logging logger's own level.
        if (level == null || "".equals(level.trim()))
        {
            level = logger.getLevel().toString();
        }
        // The level and message are joined by a full-width colon, as in "INFO：text", with any
        // stack trace following after CRLF.
        level = level + "：";
        if (info == null || "".equals(info.trim()))
        {
            info = "";
        }
        String s = level + info;
        if (exceptionStr != null)
        {
            s += "\r\n" + exceptionStr;
        }
        return s;
    }

    private Handler initHandler()
    {
        Handler handler;
        try {
            // Append mode keeps earlier lines when the same day's file is reopened. The INFO level
            // matches logger.info, which every logX call uses.
            handler = new FileHandler(this.getLogFilePath(), true);
            handler.setLevel(Level.INFO);
            handler.setFormatter(new LogFormatter());
            this.setWritable(true);
        } catch (Exception e) {
            // The error goes through the Output object, not the file. A ConsoleHandler is returned
            // so the logger still has a handler, and isWritable false sends later logX calls to d.
            this.e(this.tag, "初始化日志控制器失败，原因是：" + e.getMessage());
            this.setWritable(false);
            handler = new ConsoleHandler();
        }
        return handler;
    }

    /**
     * Handlers are removed from the shared java.util.logging logger, so the removal affects every
     * user of that logger name.
     */
    private void removeAllHandlers()
    {
        Handler[] handlers = this.logger.getHandlers();
        if (handlers != null)
        {
            for (int i = 0; i < handlers.length; i++)
            {
                this.logger.removeHandler(handlers[i]);
            }
        }
    }

    /**
     * 移除日志对象的所有输出句柄。
     */
    public void release()
    {
        this.removeAllHandlers();
    }

    public final void d(String s)
    {
        this.d(this.tag, s);
    }

    public final void d(String s, Throwable throwable)
    {
        this.d(this.tag, s, throwable);
    }

    public final void d(String tag, String s)
    {
        this.d(tag, s, null);
    }

    /**
     * Every short method ends in the private i with a level character that the Output object maps
     * to its own levels.
     */
    public final void d(String tag, String s, Throwable throwable)
    {
        this.i(tag, s, throwable, 'd');
    }

    public final void v(String s)
    {
        this.v(this.tag, s);
    }

    public final void v(String s, Throwable throwable)
    {
        this.v(this.tag, s, throwable);
    }

    public final void v(String tag, String s)
    {
        this.v(tag, s, null);
    }

    public final void v(String tag, String str, Throwable throwable)
    {
        this.i(tag, str, throwable, 'v');
    }

    public final void i(String s)
    {
        this.i(this.tag, s, null);
    }

    public final void i(String s, Throwable throwable)
    {
        this.i(this.tag, s, throwable);
    }

    public final void i(String tag, String s)
    {
        this.i(tag, s, null);
    }

    public final void i(String tag, String s, Throwable throwable)
    {
        this.i(tag, s, throwable, 'i');
    }

    public final void w(String s)
    {
        this.w(this.tag, s, null);
    }

    public final void w(String s, Throwable throwable)
    {
        this.w(this.tag, s, throwable);
    }

    public final void w(String tag, String s)
    {
        this.w(tag, s, null);
    }

    public final void w(String tag, String str, Throwable throwable)
    {
        this.i(tag, str, throwable, 'w');
    }

    public final void e(String s)
    {
        this.e(this.tag, s, null);
    }

    public final void e(String s, Throwable throwable)
    {
        this.e(this.tag, s, throwable);
    }

    public final void e(String tag, String s)
    {
        this.e(tag, s, null);
    }

    public final void e(String tag, String s, Throwable throwable)
    {
        this.i(tag, s, throwable, 'e');
    }

    /**
     * 输出操作。DEBUG状态下交给输出对象输出日志。
     *
     * @param tag       TAG名字，为空时使用日志对象的tag。
     * @param str       输出的日志字符串。
     * @param throwable 如果有异常信息，会附加输出。
     * @param level     日志的级别字符。
     */
    private synchronized void i(String tag, String str, Throwable throwable, char level)
    {
        // A blank tag falls back to this logger's tag, and a null or blank message is sent as "".
        if (this.debug)
        {
            String t = tag;
            String s = str;
            if (tag == null || "".equals(tag.trim()))
            {
                t = this.tag;
            }
            if (str == null || "".equals(str.trim()))
            {
                s = "";
            }
            this.mOutput.log(t, s, throwable, level);
        }
    }

    /**
     * Printing to standard output happens only while debug is true.
     */
    public final void p(String s)
    {
        if (this.debug)
        {
            System.out.print(s);
        }
    }

    public final void pl(String s)
    {
        if (this.debug)
        {
            System.out.println(s);
        }
    }

    public void logi(String info)
    {
        this.logi("INFO", info, null);
    }

    public void logi(String info, Throwable throwable)
    {
        this.logi("INFO", info, throwable);
    }

    public void logd(String info)
    {
        this.logi("DEBUG", info, null);
    }

    public void logd(String info, Throwable throwable)
    {
        this.logi("DEBUG", info, throwable);
    }

    public void logw(String info)
    {
        this.logi("WARN", info, null);
    }

    public void logw(String info, Throwable throwable)
    {
        this.logi("WARN", info, throwable);
    }

    public void loge(String info)
    {
        this.logi("ERROR", info, null);
    }

    public void loge(String info, Throwable throwable)
    {
        this.logi("ERROR", info, throwable);
    }

    private synchronized void logi(String level, String info, Throwable throwable)
    {
        if (!this.debug)
        {
            return;
        }

        // The day is checked before writing so the line lands in the new day's file. The notice
        // itself goes through d, that is, the Output object.
        if (this.isNextDay())
        {
            this.d("日志跨天了，新的日期是：" + this.strCurrentDay);
        }

        // 没有文件句柄时改为控制台输出。
        if (this.isWritable())
        {
            // The FileHandler accepts INFO records and LogFormatter prefixes each one with the
            // time.
            this.logger.info(this.getLogMessage(level, info, throwable));
        } else
        {
            // Without a file handler, the formatted line goes to the Output object at level 'd'.
            this.d(this.getLogMessage(level, info, throwable));
        }
    }

    private String checkRootFilePath(String rootFilePath)
    {
        String result = "/";
        // The root must be non-blank and contain a separator, or "/" is returned.
        // "d:\\log\\myoutput\\" keeps its trailing backslash, and "/sd/x" becomes "/sd/x/".
        if (rootFilePath != null && !"".equals(rootFilePath.trim()) && (rootFilePath.contains("\\") || rootFilePath.contains("/")))
        {
            if (rootFilePath.contains("\\"))
            {
                this.strPathSplit = "\\";
                rootFilePath.replace('/', '\\');
            } else
            {
                this.strPathSplit = "/";
            }
            result = rootFilePath;
            // The last character decides whether a trailing separator is added.
            String temp = result.substring(result.length() - 1);
            if (!this.strPathSplit.equals(temp))
            {
                result = result + this.strPathSplit;
            }
            File file = new File(result);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        return result;
    }

    /**
     * Returns true only when the day string changed; in that case the handlers are replaced. Any
     * exception is reported through e, and the method returns false.
     */
    private boolean isNextDay()
    {
        try
        {
            if (this.strCurrentDay == null || !this.strCurrentDay.equals(Utils.getSimpleDate()))
            {
                this.strCurrentDay = Utils.getSimpleDate();
                this.removeAllHandlers();
                // A new handler is added only if the logger was created with file output.
                if (this.fileOutput)
                {
                    Handler handler = this.initHandler();
                    this.logger.addHandler(handler);
                }
                return true;
            }
        } catch (Exception e)
        {
            String errorInfo = Utils.getThrowableMessage(e);
            this.e(errorInfo);
        }
        return false;
    }

    private String getRootFilePath()
    {
        // The root is delegated to the current output, so setOutput changes where later files are
        // opened.
        return this.mOutput.getRootFilePath();
    }

    /**
     * 取得JLogger的名字。
     *
     * @return JLogger的名字。
     */
    public String getName()
    {
        return this.tag;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    private void setWritable(boolean b)
    {
        this.isWritable = b;
    }

    public boolean isWritable()
    {
        return this.isWritable;
    }

    public Output getOutput()
    {
        return this.mOutput;
    }

    /**
     * 设置日志输出的句柄类。
     *
     * @param output 要输出的句柄类的实现类。为null时不做任何改变。
     */
    public void setOutput(Output output)
    {
        // A null output leaves the current one in place.
        if (output == null)
        {
            return;
        }
        //如果日志输出目录不同才需要重新改变Handler类。
        String src = this.mOutput.getRootFilePath();
        this.mOutput = output;
        // The comparison ignores case; an equal root keeps the existing handler and file.
        if (!src.equalsIgnoreCase(output.getRootFilePath()))
        {
            this.removeAllHandlers();
            if (this.fileOutput)
            {
                Handler handler = this.initHandler();
                this.logger.addHandler(handler);
            }
        }
    }

    public void pe(String message)
    {
        if (this.debug)
        {
            System.err.print(message);
        }
    }

    public void pel(String message)
    {
        if (this.debug)
        {
            System.err.println(message);
        }
    }

    /**
     * Removes day folders older than a given number of days from one tag directory.
     */
    private static class DeleteHistoryLog {
        private final File mRootFile;
        private final long mDays;

        DeleteHistoryLog(String rootFileDirectory, int days) {
            mRootFile = new File(rootFileDirectory);
            if (days <= 0) {
                days = 1;
            }
            // Converts days to milliseconds with a long multiplier, so 3 days gives 259,200,000
            // ms; zero or less counts as 1 day.
            mDays = 24L * 3600 * 1000 * days;
        }

        public void delete() {
            if (this.mRootFile.exists() && this.mRootFile.isDirectory()) {
                File[] subFile = this.mRootFile.listFiles();
                if (subFile != null && subFile.length > 0) {
                    String cur = this.getCurrentDate();
                    for (File file : subFile) {
                        this.delete(file, cur);
                    }
                }
            }
        }

        private long getTime(String date) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                // A folder name that cannot be parsed as yyyy-MM-dd yields the current time. That
                // time is later than today's midnight, so the age is negative and the folder is
                // kept.
                return sdf.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return  new Date().getTime();
            }
        }
        private String getCurrentDate() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            java.util.Calendar ca = java.util.Calendar.getInstance();
            // Adding zero days leaves today, formatted like the folder names.
            ca.add(java.util.Calendar.DATE, 0);
            return sdf.format(ca.getTime());
        }

        private void delete(File file, String cur) {
            if (file.isDirectory()) {
                // Age is today's midnight minus the folder date; with before 3, a folder dated
                // three days back gives exactly mDays and is deleted.
                long subFolder = this.getTime(cur) - this.getTime(file.getName());
                if (subFolder >= mDays) {
                    File[] subFiles = file.listFiles();
                    if (subFiles != null && subFiles.length > 0) {
                        for (File f : subFiles) {
                            delete(f, cur);
                        }
                    }
                    // Contents are removed first because File.delete does not remove non-empty
                    // directories.
                    file.delete();
                }
            } else {
                // Plain files are deleted whatever their age, both directly under the tag
                // directory and inside expired folders.
                file.delete();
            }
        }
    }

    private static class LogFormatter extends Formatter
    {
        @Override
        public String format(LogRecord record)
        {
            // Each record becomes the time, a space, the message and CRLF; the level is already
            // part of the message.
            return Utils.getSimpleTime() + " " + record.getMessage() + "\r\n";
        }
    }
}
