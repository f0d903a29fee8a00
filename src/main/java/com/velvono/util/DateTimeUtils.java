/*
 * Static helpers that convert between date strings, Date objects and epoch milliseconds, plus
 * calendar checks: inclusive day intervals, a within-a-year test, a working-hours test, month
 * lengths and the device zone offset. Fixed patterns live in shared SimpleDateFormat constants
 * built with Locale.CHINA. SimpleDateFormat keeps mutable parse state, so methods that use a
 * shared instance lock on it, while methods taking a caller pattern build a fresh formatter in the
 * device default locale. Parse failures are swallowed and replaced by a method-specific fallback
 * (0, the current time, a new Date or the input unchanged), so a returned value does not by itself
 * prove the parse succeeded.
 */
package com.velvono.util;

import android.text.TextUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    public static final int CN_TIME_ZONE = 8;
    /**
     * Durations in milliseconds; getUnixTime(String, String, long) accepts only these constants as
     * divisors.
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * SECOND;
    public static final int HOUR = 60 * MINUTE;
    public static final int DAY = 24 * HOUR;
    public static final long WEEK = 7 * DAY;
    /**
     * The 30L and 365L force long arithmetic: 30 × 86,400,000 = 2,592,000,000 exceeds
     * Integer.MAX_VALUE, while WEEK's 7 × 86,400,000 = 604,800,000 still fits in int before
     * widening.
     */
    public static final long MONTH = 30L * DAY;
    public static final long YEAR = 365L * DAY;
    public final static Locale DEFAULT_LOCALE = Locale.CHINA;
    public final static SimpleDateFormat formatImOnlyTime = new SimpleDateFormat("HH:mm", DEFAULT_LOCALE);
    public final static SimpleDateFormat formatImWithoutYear = new SimpleDateFormat("M-d HH:mm", DEFAULT_LOCALE);
    public final static SimpleDateFormat formatMD_HM_WEEK = new SimpleDateFormat("MM-dd HH:mm E", DEFAULT_LOCALE);
    private final static SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyyMMddHHmmss", DEFAULT_LOCALE);

    private final static SimpleDateFormat formatYMDHMSS = new SimpleDateFormat("yyyyMMddHHmmssSSS", DEFAULT_LOCALE);
    /**
     * Fields are unpadded, so parsing accepts one- or two-digit month, day, hour, minute and
     * second, and formatting emits the shortest form; this one instance backs getTime(long), both
     * getTime(String...) variants, getDate2 and getCurrentTimeString.
     */
    public final static SimpleDateFormat formatFullWithSecond = new SimpleDateFormat("yyyy-M-d H:m:s", DEFAULT_LOCALE);
    public final static SimpleDateFormat formatSimpleFullDate = new SimpleDateFormat("yyyy-MM-dd", DEFAULT_LOCALE);

    public final static SimpleDateFormat formatSimpleFullDateTrade = new SimpleDateFormat("yyyyMMdd", DEFAULT_LOCALE);

    public final static SimpleDateFormat formatMD = new SimpleDateFormat("MM-dd", DEFAULT_LOCALE);

    private DateTimeUtils() {
        // no instance
    }

    /**
     * Parses with a fresh formatter in the device default locale and zone and returns epoch
     * milliseconds; an unreadable string or an invalid pattern is printed and yields 0.
     */
    public static long getUnixTime(String date, String pattern) {
        long unixTime = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            Date d = format.parse(date);
            unixTime = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unixTime;
    }

    /**
     * @param divisor DateTimeUtils.SECOND / DateTimeUtils.MINUTE / DateTimeUtils.HOUR / DateTimeUtils.DAY ...
     */
    public static long getUnixTime(String date, String pattern, long divisor) {
        long unixTime = getUnixTime(date, pattern);
        // Any divisor other than the listed unit constants leaves the milliseconds unchanged,
        // including 0, which would otherwise throw ArithmeticException; division truncates, so
        // 90,000 ms with MINUTE gives 1.
        if (divisor == DateTimeUtils.SECOND
                || divisor == DateTimeUtils.MINUTE
                || divisor == DateTimeUtils.HOUR
                || divisor == DateTimeUtils.DAY
                || divisor == DateTimeUtils.WEEK
                || divisor == DateTimeUtils.MONTH
                || divisor == DateTimeUtils.YEAR) {
            unixTime = unixTime / divisor;
        }
        return unixTime;
    }

    /**
     * Returns day1 minus day2 in whole minutes, truncated toward zero, with both read as
     * yyyy-MM-dd HH:mm:ss; the result is negative when day1 is earlier and 0 when either string
     * fails to parse. Example: 10:05:30 minus 10:00:00 is 330,000 ms, giving 5.
     */
    public static long getDistanceTimes(String day1, String day2) {
        long minutes = 0;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date one;
            Date two;

            one = df.parse(day1);
            two = df.parse(day2);
            minutes = (one.getTime() - two.getTime()) / (60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return minutes;
    }

    public static String getTime(long time) {
        synchronized (formatFullWithSecond) {
            final String date = formatFullWithSecond.format(new Date(time));
            return date;
        }
    }

    /**
     * The formatter is built per call, so an invalid pattern throws IllegalArgumentException to
     * the caller.
     */
    public static String getTime(long time, String pattern) {
        String casedate;
        synchronized (DateTimeUtils.class) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            String date = format.format(new Date(time));
            casedate = date;
        }
        return casedate;
    }

    /**
     * Returns "" only if formatting the current time throws.
     */
    public static String getCurrentTimeString() {
        try {
            synchronized (formatFullWithSecond) {
                final String cTime = formatFullWithSecond.format(new Date());
                return cTime;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Reads the unpadded yyyy-M-d H:m:s form; on failure it logs and returns the current time, so
     * callers such as getDays treat an unreadable string as now.
     */
    public static long getTime(String time) {
        try {
            synchronized (formatFullWithSecond) {
                final long date = formatFullWithSecond.parse(time).getTime();
                return date;
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "time>>" + time, e);
        }
        return getCurrentTime();
    }

    /**
     * Same parse as getTime(String), but returns the Date and falls back to a new Date holding the
     * current time.
     */
    public static Date getDate2(String time) {
        try {
            synchronized (formatFullWithSecond) {
                return formatFullWithSecond.parse(time);
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "time>>" + time, e);
        }
        return new Date();
    }

    /**
     * Counts whole days from time until now, truncated; an unreadable time becomes now through
     * getTime and gives 0, and a future time gives a negative count. Example: 36 hours ago is
     * 129,600,000 ms, and dividing by 86,400,000 gives 1.
     */
    public static int getDays(String time) {
        int day = 0;
        long startTime = getTime(time);
        long current = new Date().getTime();
        day = (int) ((current - startTime) / (1000 * 3600 * 24));
        return day;
    }

    /**
     * The offset in milliseconds is added only to a successful parse; the fallback current time is
     * returned without it.
     */
    public static long getTime(String time, long offset) {
        try {
            synchronized (formatFullWithSecond) {
                final long date = formatFullWithSecond.parse(time).getTime() + offset;
                return date;
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "time>>" + time);
            e.printStackTrace();
        }
        return getCurrentTime();
    }

    public static long getCurrentTime() {
        return new Date().getTime();
    }

    /**
     * Finds local midnight of the instant by formatting only its date in the default zone and
     * reparsing it with 00:00:00 appended, which drops the time of day without manual millisecond
     * arithmetic; returns 0 if either step fails. Example: 14:39 on some day becomes 00:00:00 of
     * that same local day.
     */
    public static long getZeroTime(long time) {
        try {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final long date = mTimeFormat.parse(mDateFormat.format(new Date(time)) + " 00:00:00").getTime();
            return date;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Same midnight computation as getZeroTime(long), applied to a Date; any failure returns 0.
     */
    public static long getZeroTime(Date date) {
        try {
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final long date1 = mTimeFormat.parse(mDateFormat.format(date) + " 00:00:00").getTime();
            return date1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads yyyy-MM-dd as local midnight of that day; an unreadable day is logged and replaced by
     * the current time, not by a midnight.
     */
    public static long getDate(String day) {
        try {
            synchronized (formatSimpleFullDate) {
                return formatSimpleFullDate.parse(day).getTime();
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "day>>" + day);
        }
        return getCurrentTime();
    }

    /**
     * Same as getDate(String), but with a caller pattern and a per-call formatter.
     */
    public static long getDate(String day, String pattern) {
        try {
            SimpleDateFormat mDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            return mDateFormat.parse(day).getTime();
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "day>>" + day);
        }
        return getCurrentTime();
    }

    /**
     * No exception handling: an invalid pattern throws IllegalArgumentException to the caller.
     */
    public static String convertToDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Only a ParseException falls back to System.currentTimeMillis(); an invalid style still
     * throws from the constructor.
     */
    public static long convert2Time(String date, String style) {
        long timestamp;
        try {
            timestamp = new SimpleDateFormat(style, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    /**
     * 返回格式化的时间
     *
     * @return 时间格式如下 20151124161827
     */
    public static String getTimeWithYMDHMS() {
        synchronized (formatYMDHMS) {
            return formatYMDHMS.format(new Date());
        }
    }

    /**
     * 返回毫秒级的时间
     *
     * @return 格式如下 20160107143952720
     */
    public static String getTimeWithYMDHMSS() {
        synchronized (formatYMDHMSS) {
            return formatYMDHMSS.format(new Date());
        }
    }

    /**
     * 返回格式化的时间的
     *
     * @param pattern 时间格式，比如 yyyyMMddHHmmss
     * @return
     */
    public static String getTimeBy(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 取当天日期
     *
     * @return 返回yyyyMMdd格式 20160206
     */
    public static String getTimeWithYMD() {
        synchronized (formatSimpleFullDateTrade) {
            return formatSimpleFullDateTrade.format(new Date());
        }
    }

    /**
     * Today's date as yyyy-MM-dd, formatted through the shared, locked formatSimpleFullDate.
     */
    public static String getDateTime() {
        synchronized (formatSimpleFullDate) {
            return formatSimpleFullDate.format(new Date());
        }
    }

    public static String getLocalTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * The caller's formatter is used without locking; any failure returns a Date holding the
     * current time.
     */
    public static Date getDate(SimpleDateFormat simpleDateFormat, String time) {
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

    /**
     * Keeps the text before the first space and appends " 0:0:0", a midnight string that
     * formatFullWithSecond can parse. Example: "2016-01-07 14:39:52" becomes "2016-01-07 0:0:0".
     * With no space, indexOf gives -1, substring throws, and the input is returned unchanged.
     */
    public static String getDayByServerTime(String serverTime) {
        try {
            int index = serverTime.indexOf(" ");
            serverTime = serverTime.substring(0, index);
            serverTime = serverTime + " 0:0:0";
            return serverTime;
        } catch (Exception e) {
            LogUtils.DEBUG.e("DateTimeUtils", "serverTime>>" + serverTime);
            e.printStackTrace();
        }
        return serverTime;
    }

    /**
     * 格式化时间
     *
     * @param time   原始时间
     * @param format 格式化后的时间格式
     * @return
     */
    public static String formatDate(String time, String originFormat, String format) {
        // Only a ParseException is handled, and it returns time as passed; invalid patterns still
        // throw IllegalArgumentException.
        try {
            SimpleDateFormat mDateFormat = new SimpleDateFormat(originFormat, Locale.getDefault());
            Date date = mDateFormat.parse(time);
            mDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            time = mDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 计算两个时间节点之间相差多少天
     *
     * @param start  起始时间
     * @param end    截至时间
     * @param format 时间格式
     * @return 返回相差的天数
     */
    public static int getIntervalDays(String start, String end, String format) {
        // Counts calendar days from start to end inclusive by comparing day-of-year, adding the
        // actual length (365 or 366) of each year crossed to the later side. Example: 2015-12-31
        // to 2016-01-02 gives fromDay 365 and toDay 2 + 365 = 367, so 367 − 365 + 1 = 3. Equal
        // dates give 1, an end one day before start gives 0, and a parse failure returns 0. The
        // formatter uses the default locale implicitly.
        int interval = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        try {
            from.setTime(formatter.parse(start));
            to.setTime(formatter.parse(end));
        } catch (ParseException e) {
            e.printStackTrace();
            return interval;
        }
        // 按一年中的第几天比较，跨年时累加整年的天数
        int fromDay = from.get(Calendar.DAY_OF_YEAR);
        int toDay = to.get(Calendar.DAY_OF_YEAR);
        // At most one of these loops runs; each steps the earlier calendar forward a year at a
        // time, so both day counts end up relative to the first day of the earlier year.
        while (from.get(Calendar.YEAR) < to.get(Calendar.YEAR)) {
            toDay += from.getActualMaximum(Calendar.DAY_OF_YEAR);
            from.add(Calendar.YEAR, 1);
        }
        while (to.get(Calendar.YEAR) < from.get(Calendar.YEAR)) {
            fromDay += to.getActualMaximum(Calendar.DAY_OF_YEAR);
            to.add(Calendar.YEAR, 1);
        }
        interval = (toDay - fromDay) + 1;
        return interval;
    }

    /**
     * 时区转换
     *
     * @param timeStr 待转换时间
     * @param format  格式
     * @return 返回转换后的时间
     */
    public static String getLocalTime(String timeStr, String format) {
        // Reads timeStr as yyyy-MM-dd HH:mm:ss in GMT and writes it in the caller's format at a
        // fixed GMT+8, independent of the device zone; on parse failure timeStr is returned
        // unchanged. Example: 06:00:00 GMT with pattern HH:mm gives 14:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            Date gpsUTCDate = sdf.parse(timeStr);
            return formatter.format(gpsUTCDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return timeStr;
        }
    }

    /**
     * 是否在一年内
     *
     * @param dateTime
     * @return true - 在一年内， false - 不在一年内
     */
    public static boolean isDateWithinAYear(String dateTime, String format) {
        // Compares the parsed date's year and day-of-year with today's. The same year returns
        // true; a year difference of 1 returns whether today's day-of-year minus the date's is
        // below offset; any other difference, including dates in later years, returns false. A
        // parse failure returns true. Example: today is day 60 of a common year (offset 0); a date
        // on day 153 of last year gives 60 − 153 < 0, so true, and one on day 32 gives 28, so
        // false.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar from = Calendar.getInstance();
        // Today's year and day are read before setTime reuses the same Calendar for the parsed
        // date.
        int nowYear = from.get(Calendar.YEAR);
        int nowDay = from.get(Calendar.DAY_OF_YEAR);

        try {
            from.setTime(formatter.parse(dateTime));
            int preYear = from.get(Calendar.YEAR);
            int preDay = from.get(Calendar.DAY_OF_YEAR);
            int interval = nowYear - preYear;
            int offset = 0;
            if (interval == 0) { // 相同年份

            } else {
                // offset becomes 1 only when the current year is a leap year by the 4/100/400 rule
                // and today is day 60 or later; the same day-of-year one year back then still
                // counts as within a year.
                if (nowYear % 400 == 0) {
                    offset = nowDay < 60 ? 0 : 1;
                } else if (nowYear % 4 == 0) {
                    // 是闰年
                    if (nowYear % 100 == 0) { // 隔100年并不一定是闰年
                        offset = 0;
                    } else {
                        offset = nowDay < 60 ? 0 : 1;
                    }
                } else {
                    offset = 0; // 不是闰年
                }
                if (interval == 1) { // 跨一年
                    return (nowDay - preDay) < offset;
                } else { // 超过一年
                    return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * 获取当前时区
     *
     * @return 数组第一个位置为小时，第二个为分钟
     */
    public static int[] getTimeZone() {
        // Formats the current instant with the 'Z' pattern, which uses the formatter's default
        // zone and yields text such as +0800 or -0530, then splits it into hours and minutes.
        // Western zones negate both parts: -0530 gives {-5, -30}. If the text is empty or parsing
        // throws, the {8, 0} default is returned. The GMT Calendar only supplies the instant; the
        // zone shown comes from the formatter.
        int[] zones = {8, 0};
        try {
            Locale local = Locale.getDefault();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), local);
            SimpleDateFormat format = new SimpleDateFormat("Z", local);
            String timeZone = format.format(cal.getTime());
            if (!TextUtils.isEmpty(timeZone)) {
                timeZone = timeZone.toLowerCase(local);
                int index1 = timeZone.indexOf("+");
                int index2 = timeZone.indexOf("-");
                if (index1 >= 0) {
                    timeZone = timeZone.substring(index1 + 1);
                    if (timeZone.length() >= 2) {
                        zones[0] = Integer.parseInt(timeZone.substring(0, 2));
                    }
                    if (timeZone.length() >= 4) {
                        int tmpIndex = timeZone.indexOf(":");
                        if (tmpIndex >= 0) {
                            zones[1] = Integer.parseInt(timeZone.substring(tmpIndex + 1, 5));
                        } else {
                            zones[1] = Integer.parseInt(timeZone.substring(2, 4));
                        }
                    }
                } else if (index2 >= 0) { // 西方时区
                    timeZone = timeZone.substring(index2 + 1);
                    if (timeZone.length() >= 2) {
                        zones[0] = Integer.parseInt(timeZone.substring(0, 2)) * -1;
                    }
                    if (timeZone.length() >= 4) {
                        zones[1] = Integer.parseInt(timeZone.substring(2, 4)) * -1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zones;
    }

    /**
     * 是否是工作日
     *
     * @return
     */
    public static boolean isWorkDay() {
        return isWorkDay(new Pair<Integer, Integer>(Calendar.MONDAY, Calendar.FRIDAY), // 工作日周一到周五
                new Pair<Integer, Integer>(9, 30), // 起始时间
                new Pair<Integer, Integer>(15, 0) // 结束时间
        );
    }

    /**
     * 是否是工作日
     *
     * @param workDayRange 工作日范围
     * @param start        工作日开始时间
     * @param end          工作日结束时间
     * @return
     */
    public static boolean isWorkDay(Pair<Integer, Integer> workDayRange,
                                    Pair<Integer, Integer> start, Pair<Integer, Integer> end) {
        // Evaluates the current local time. weekDay uses Calendar numbering (Sunday 1, Monday 2,
        // through Saturday 7), so workDayRange.first must not exceed second for any day to match.
        // Both time bounds are inclusive at minute granularity: with end (15, 0), 15:00 passes and
        // 15:01 does not.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        boolean booleanWeek = (weekDay >= workDayRange.first && weekDay <= workDayRange.second);
        // && binds tighter than ||, so this reads as a later hour than the start hour, or the
        // start hour with the minute at or past the start minute.
        boolean booleanStart = hour > start.first
                || hour == start.first
                && minute >= start.second;
        boolean booleanEnd = hour < end.first
                || hour == end.first
                && minute <= end.second;
        return booleanWeek && booleanStart && booleanEnd;
    }

    /**
     * 获取指定年月的天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getDaysOfMonth(int year, int month) {
        // month is zero-based like Calendar.MONTH. Day 0 of the following month resolves leniently
        // to the last day of month, and month 11 carries into January of the next year. Example:
        // (2024, 1) sets March day 0, which becomes February 29, so 29 is returned.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, (month + 1), 0);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 日期转长整形时间
     */
    public static long str2Long(String timeStr, boolean showTime) {
        // showTime selects yyyy-MM-dd HH:mm instead of yyyy-MM-dd; seconds are never read.
        return str2Long(timeStr, getFormatPattern(showTime));
    }

    /**
     * 日期转长整形时间
     */
    private static long str2Long(String timeStr, String sdf) {
        // Catches every Throwable, so a bad pattern, a null timeStr or an unreadable one all yield
        // 0.
        long result;
        try {
            SimpleDateFormat format = new SimpleDateFormat(sdf, Locale.CHINA);
            Date date = format.parse(timeStr);
            result = date.getTime();
        } catch (Throwable e) {
            result = 0L;
        }
        return result;
    }

    //--------------以下为长整形时间转日期--------------------
    public static String long2Str(long timeStemp, boolean showTime) {
        // Inverse of str2Long(String, boolean) at minute or day precision; seconds and
        // milliseconds are dropped from the output.
        return long2Str(timeStemp, getFormatPattern(showTime));
    }

    /**
     * No exception handling; uses Locale.CHINA like the shared formats rather than the device
     * locale.
     */
    private static String long2Str(long timeStemp, String sdf) {
        SimpleDateFormat format = new SimpleDateFormat(sdf, Locale.CHINA);
        return format.format(new Date(timeStemp));
    }


    private static String getFormatPattern(boolean showTime) {
        String sdf;
        if (showTime) {
            sdf = "yyyy-MM-dd HH:mm";
        } else {
            sdf = "yyyy-MM-dd";
        }
        return sdf;
    }
}
