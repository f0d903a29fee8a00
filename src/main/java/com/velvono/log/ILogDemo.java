/*
 * Exercises JLogger by hand and prints what it observes to standard output instead of asserting.
 * It checks that one tag yields one cached logger, that the debug flag silences output, and that
 * swapping the Output object reroutes messages. It also checks that two threads creating the same
 * tags end up with identical instances. test() runs three scenarios on a fresh instance, while
 * testNextDay is left for separate use because it sleeps for minutes.
 */
package com.velvono.log;

import java.util.ArrayList;

public class ILogDemo
{

    /**
     * Filled in by the first worker thread of testConcurrentCreatation; null means that thread has
     * not yet returned its list.
     */
    protected ArrayList<ILog> logs1 = null;

    /**
     * Filled in by the second worker thread; the polling loop waits until both lists are non-null.
     */
    protected ArrayList<ILog> logs2 = null;

    public ILogDemo()
    {

    }

    public void test() throws InterruptedException
    {
        // The scenarios run on a new object rather than this one, so this object's logs1 and logs2
        // are never touched.
        ILogDemo lt = new ILogDemo();

        // 测试正常的，在当天使用log实例操作日志。
        lt.testILog();

        // 测试改变Output接口对象。
        lt.testOutput();

        // 多线程新建日志情况测试。
        lt.testConcurrentCreatation();
    }

    protected void testNextDay()
            throws InterruptedException
    {

        System.out.println("\r\n跨天的测试：");
        int i = 0;
        // Writes ten lines with nine 30-second pauses, about 270 seconds in total, so a run that
        // crosses midnight lets JLogger's day check reopen its file handler.
        ILog log = JLogger.create("NextDay", true);
        while (true)
        {
            log.logi(this.getASCII());
            i++;
            if (i >= 10)
            {
                break;
            }
            Thread.sleep(30000);
        }
    }

    protected void testILog()
    {
        System.out.println("\r\n正常创建，同名tag的测试：");
        StringBuffer buffer = new StringBuffer();
        // The buffer holds ten copies of the 91-character ASCII run, each ending in CRLF.
        for (int i = 0; i < 10; i++)
        {
            buffer.append(this.getASCII());
            buffer.append("\r\n");
        }

        System.out.println("创建一个默认的日志对象。正确的话，tag值会是ILog");
        // A null tag is replaced by "ILog" inside JLogger, so this logger's name is "ILog".
        ILog d = JLogger.create(null, true);
        d.logd(buffer.toString());
        // 测试日志输出。
        this.testOutputILog(d);

        System.out.println("创建一个相同的tag值的两个实例，正确的情况下，结果会是同一个实例。");
        // JLogger caches loggers by upper-cased tag, so the second call returns the first object.
        // A tag of "LOG2" would also return it.
        ILog log2 = JLogger.create("log2", true);
        ILog log3 = JLogger.create("log2", true);
        if (log2 == log3)
        {
            log2.loge("两个日志对象是相等的。[log2]");
            log2.loge(buffer.toString());
            log3.logd("两个日志对象是相等的。[log3]");
            log3.logd(buffer.toString());
            // 这里的log2和log3指向的是同一个对象。
        } else
        {
            log2.loge("两个日志对象必须是相等的，执行到这里表示不符合要求。[log2]");
            log3.loge("两个日志对象必须是相等的，执行到这里表示不符合要求。[log3]");
            System.out.println("错误的执行到这里。");
        }
        // 测试日志输出。
        this.testOutputILog(log2);
        this.testOutputILog(log3);

        System.out.println("创建一个日志实例，设置是否可以DEBUG状态判断输出。不可以DEBUG时，无法输出任何日志信息到任何平台。");
        // Every output method in JLogger checks the debug flag, so nothing appears until
        // setDebug(true) is called below.
        ILog log4 = JLogger.create("log4", false);
        System.out.println("是否允许DEBUG:" + log4.isDebug());
        System.out.println("不会输出任何信息，因为不可以DEBUG。");
        this.testOutputILog(log4);
        System.out.println("设置" + log4.getName() + "允许日志输出。");
        log4.setDebug(true);
        System.out.println(log4.getName() + "日志输出。");
        this.testOutputILog(log4);

        System.out.println("循环创建10个日志，每个日志实例输出10遍ASCII字符。");
        // Creates loggers with the tags "10" through "19".
        for (int i = 10; i < 20; i++)
        {
            JLogger.create(String.valueOf(i), true).logi(buffer.toString());

        }
    }

    protected void testOutput()
    {
        System.out.println("\r\n测试改变Output接口对象测试：");
        ILog log = JLogger.create("log5", true);
        System.out.println("改变前：");
        this.testOutputILog(log);
        // MyOutput reports a different root path from the default output, so JLogger drops its
        // handlers and opens a file handler under the new root.
        log.setOutput(new ILogDemo.MyOutput());
        System.out.println("改变后：");
        this.testOutputILog(log);
        System.out.println("重新置成MyOutput：");
        // The root path matches the current output's root path, so JLogger keeps its existing
        // handler and only swaps the Output object.
        log.setOutput(new ILogDemo.MyOutput());
        this.testOutputILog(log);

    }

    protected void testConcurrentCreatation()
            throws InterruptedException
    {
        System.out.println("\r\n多线程创建同一个tag的测试：");
        // Both threads create tags "0" to "9" in the same order with 100 ms pauses. Each index
        // therefore names the same tag in both lists, and JLogger's locked re-check should hand
        // back one shared instance.
        Thread thread1 = new Thread()
        {
            public void run()
            {
                logs1 = createILogs(10);
            }
        };
        thread1.start();


        Thread thread2 = new Thread()
        {
            public void run()
            {
                logs2 = createILogs(10);
            }
        };
        thread2.start();

        // 每2秒检查一次两个线程是否都已创建完成。
        while (true)
        {
            // Polls every two seconds. Each thread needs at least about one second, ten pauses of
            // 100 ms, so the first check usually fails.
            if (logs1 != null && logs2 != null)
            {
                // Both lists hold 10 entries; taking the minimum keeps the index in range for
                // either list.
                int len = Math.min(logs1.size(), logs2.size());
                for (int i = 0; i < len; i++)
                {
                    ILog log = logs1.get(i);
                    ILog log2 = logs2.get(i);
                    if (log == log2)
                    {
                        System.out.println(i + "相等[" + log.getName() + "," + log2.getName() + "]");
                    } else
                    {
                        System.out.println(i + "不相等[" + log.getName() + "," + log2.getName() + "]");
                    }
                }
                break;
            } else
            {
                Thread.sleep(2000);
            }
        }

    }

    /**
     * 创建指定数量的日志对象。tag从0开始到指定值的整型（如果值为负或者0，会使用10）。
     *
     * @param i
     */
    private ArrayList<ILog> createILogs(int i)
    {
        ArrayList<ILog> logs = new ArrayList<ILog>();
        ILog tmp = null;
        // A count of zero or less is replaced by 10.
        if (i <= 0)
        {
            i = 10;
        }
        for (int g = 0; g < i; g++)
        {
            tmp = JLogger.create(String.valueOf(g), true);
            logs.add(tmp);
            // The thread name goes to the file, so the log shows which thread wrote through each
            // shared logger.
            tmp.logd(Thread.currentThread().getName());
            // An interruption is only printed, and creation continues with the next tag.
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        return logs;
    }

    /**
     * 测试写日志。可以在Output接口重写，或者改变Output接口。一般不建议直接重写ILog接口，用些方法可以对一些日志类实现，进行直接测试。
     *
     * @param log
     */
    private void testOutputILog(ILog log)
    {
        // The first five calls go through the Output object. The logX calls go to the file logger,
        // or back to the Output object when no file handler exists. p and pl print to standard
        // output.
        log.v("日志输出。");
        log.w("日志输出。");
        log.d("日志输出。");
        log.i("日志输出。");
        log.e("日志输出。");
        log.logw("日志输出至文件。tag=" + log.getName());
        log.logd("日志输出至文件。tag=" + log.getName());
        log.logi("日志输出至文件。tag=" + log.getName());
        log.loge("日志输出至文件。tag=" + log.getName());
        log.p("日志输出至控制台。tag=" + log.getName());
        log.pl("日志输出至控制台。tag=" + log.getName());
    }

    private String getASCII()
    {
        StringBuffer sb = new StringBuffer();
        // Codes 32 to 122 inclusive give 91 characters, from space through 'z'.
        int j = 32;
        int k = 122;
        char c;
        // c is refreshed after each increment of j, so it always mirrors j, starting at the space
        // character.
        for (c = (char) j; j <= k; ++j, c = (char) j)
        {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Writes each entry to standard error as "class/tag(level) message", adding "[throwable]" when
     * present. For example, logger log5 at level 'd' prints
     * "com.velvono.log.ILogDemo$MyOutput/log5(d) " followed by the text.
     */
    class MyOutput implements Output
    {

        public MyOutput()
        {

        }

        public void log(String tag, String str, Throwable throwable, char level)
        {
            if (throwable != null)
            {
                System.err.println(getClass().getName() + "/" + tag + "(" + level + ") " + str + "[" + throwable.toString() + "]");
            } else
            {
                System.err.println(getClass().getName() + "/" + tag + "(" + level + ") " + str);
            }
        }

        public String getRootFilePath()
        {
            // This root contains backslashes, so JLogger's checkRootFilePath switches its
            // separator to a backslash for this logger's file paths.
            return "d:\\log\\myoutput\\";
        }

    }

}
