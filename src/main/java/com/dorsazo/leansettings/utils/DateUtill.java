/*
 * Builds, parses and compares dates and times for scheduling checks such as power-on and power-off
 * windows and holiday ranges. Most range checks build "yyyy-MM-dd HH:mm" strings by joining
 * getDate's output, which ends in a space, with an "HH:mm" time, and then compare them with
 * compareTime. Calendars from getCalendar and getHolidayCalendar use a fixed GMT+08:00 zone, while
 * the current date fields passed into them come from the default-zone Calendar. stringToArray
 * splits "HH:mm" and "yyyy-MM-dd" text into the integer fields these builders need.
 */
package com.dorsazo.leansettings.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式字符串Util
 */
public class DateUtill {
    /**
     * A 17-character timestamp with millisecond precision and no separators.
     */
    public final static String TIMESTAMP = "yyyyMMddHHmmssSSS";
    public final static String TIMESTAMP_ = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String LONG = "yyyy:MM:dd:HH:mm:ss";
    public final static String LONG_ = "yyyy-MM-dd HH:mm:ss";
    public final static String MEDIUM = "yyyyMMdd";
    public final static String MEDIUM_ = "yyyy-MM-dd";

    /**
     * 1000 * 60 * 60 * 24 = 86400000, which fits in an int.
     */
    public static int oneDay24ms = 1000 * 60 * 60 * 24;//一天的毫秒数（24小时）

    /**
     * 解析默认格式："yyyyMMddHHmmssSSS"
     */
    public static Date parse(String tttt) {
        // A null input and an unparseable string both return null; the parse error is only
        // printed.
        if (tttt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP);
            try {
                return sdf.parse(tttt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 字符串按指定格式转换为日期
     */
    public static Date parse(String tttt, String ppp) {
        // The pattern ppp is passed straight to SimpleDateFormat, so an invalid pattern throws
        // IllegalArgumentException rather than returning null.
        if (tttt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(ppp);
            try {
                return sdf.parse(tttt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 格式化：yyyy:MM:dd:HH:mm:ss
     */
    public static String format(Date tttt) {
        if (tttt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(LONG);
            return sdf.format(tttt);
        }
        return null;
    }

    /**
     * 按指定格式格式化
     */
    public static String format(Date tttt, String ppp) {
        if (tttt != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(ppp);
            return sdf.format(tttt);
        }
        return null;
    }

    /**
     * 取17位数时间
     *
     * @return yyyyMMddHHmmssSSS格式的时间
     */
    public static String getYearTime() {
        // The Calendar is set but not used for the result; only the formatted Date is returned.
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        SimpleDateFormat bartDateFormat = new SimpleDateFormat(TIMESTAMP);
        c.setTime(date);
        return bartDateFormat.format(date);
    }


    /**
     * 获取当前系统时间
     *
     * @return HH:mm格式的时间
     */
    public static String getNowTime() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String hour = format.format(new Date());
        return hour;
    }

    /**
     * 获得当前系统的日期和时间函数
     *
     * @return 返回系统日期
     */
    public static String getSystemDataATime() {

        Date date = new Date(); // 一个Date实例
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateNow = sdf.format(date); // 当前日期
        return dateNow;
    }

    /**
     * 两日期相差的天数
     */
    public static int daysBetween(Date smdate, Date bdate) throws ParseException {
        // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so both values become
        // midnight in the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        // Rounding absorbs daylight-saving shifts: a span holding a 23-hour day gives about 0.958
        // days, which rounds to 1, and three whole days give 259200000 ms, which is exactly 3.
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * 本地时间转化为GMT时间
     */

    public static String getGMtTime(Calendar calendar) {
        // The default zone's offset at this instant is subtracted, and the result is then
        // formatted in the default zone, so the text shows UTC wall time; at +08:00 the offset is
        // 28800000 ms, and 08:00 local prints as 00:00.
        long milliseconds = calendar.getTimeInMillis();
        //根据当前设备的时区算出来的偏移
        long offset = TimeZone.getDefault().getOffset(milliseconds);
        Date newDate = new Date(milliseconds - offset);
        SimpleDateFormat sdf = new SimpleDateFormat(LONG);
        String newtime = sdf.format(newDate);
        System.out.println("newDate:" + newtime);
        return newtime;
    }

    /**
     * 两日期相差的天数
     */
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        // Both strings must be "yyyy-MM-dd"; a parse failure is thrown to the caller, and a later
        // bdate gives a positive count.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

        return Integer.parseInt(String.valueOf(between_days));
    }

    /***
     * 获取当前周
     */
    public static int getWeek() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 for
        // Sunday through 6 for Saturday.
        int week = new GregorianCalendar(Locale.CHINA).get(Calendar.DAY_OF_WEEK) - 1;
        return week;
    }

    /**
     * 比较时间大小 -- 返回true，time1  <= time2
     */
    public static boolean compareTime(String time1, String time2) {
        // Both strings are parsed at minute precision in "yyyy-MM-dd HH:mm"; the result is true
        // when time1 is the same as or earlier than time2.
        boolean b = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(format.parse(time1));
            c2.setTime(format.parse(time2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        // If either parse fails, that calendar keeps the current time it was created with, and the
        // comparison uses that time.
        int result = c1.compareTo(c2);
        if (result <= 0) {
            b = true;
        }
        return b;
    }

    /**
     * 比较时间大小 -- 关机时间不晚于现在时间时按第二天算,返回true，time1  <= time2
     */
    public static boolean comparePowerOffTime(String time1, String time2) {
        boolean b = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(format.parse(time1));
            c2.setTime(format.parse(time2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        // When time1 is not later than the current minute, it is moved one day ahead before
        // comparing, so a shutdown time that has already passed today counts as tomorrow's.
        if (compareTime(time1, getDetailDate())) {
            System.out.println("关机时间比现在小，所以第二天关机");
            c1.add(Calendar.DATE, 1);
        }
        int result = c1.compareTo(c2);
        if (result <= 0) {
            b = true;
        }
        return b;
    }

    /**
     * 获取当前系统时间称yyyy-MM-dd
     */
    public static String getDate() {
        Date date = Calendar.getInstance().getTime();
        // The trailing space in this pattern lets callers append an "HH:mm" time and get a
        // "yyyy-MM-dd HH:mm" string.
        DateFormat da = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA);
        return da.format(date);
    }

    /**
     * 获取当前系统时间称yyyy-MM-dd HH:mm
     */
    public static String getDetailDate() {
        Date date = Calendar.getInstance().getTime();
        DateFormat da = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return da.format(date);
    }

    /**
     * Returns tomorrow at midnight, built in GMT+08:00 and formatted in the default zone as
     * "yyyy-MM-dd HH:mm".
     */
    public static String getSecondDetailDate() {
        DateFormat da = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar cl = Calendar.getInstance();
        int year = cl.get(Calendar.YEAR);
        int month = cl.get(Calendar.MONTH);
        // Passing day + 1 relies on Calendar leniency: on the last day of a month, the day number
        // one past the end rolls over to the first day of the next month.
        int day = cl.get(Calendar.DATE);
        // getHolidayCalendar 需要从1开始的月份
        Calendar custom_calendar = getHolidayCalendar(year, month + 1, day + 1);
        return da.format(custom_calendar.getTime());
    }


    /***
     * 获取设置时间
     *
     * @param month 从1开始的月份
     */
    public static Calendar getHolidayCalendar(int year, int month, int day) {
        // Starting from the current time and then overwriting the date and clock fields gives
        // midnight of the requested date.
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(System.currentTimeMillis());
        // The zone is fixed at GMT+08:00, so the midnight built here is +08:00 midnight, whatever
        // the device zone is.
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        cl.setTimeZone(tz);

        cl.set(Calendar.YEAR, year);
        cl.set(Calendar.MONTH, month - 1);
        cl.set(Calendar.DAY_OF_MONTH, day);

        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);

        return cl;
    }

    /**
     * 比较一个时间与当前时间的大小
     *
     * @param appointHour   限制时 24小时制
     * @param appointMinute 限制分 m
     * @return true java时间－－限制的时间 <  0
     * 返回false java时间－－限制的时间 > 0
     * 完全相等 返回false
     */
    public static boolean compareNow(int appointHour, int appointMinute) {
        // The result is true only while the current instant is before today's
        // appointHour:appointMinute:01 in GMT+08:00; from that second on it is false.
        Calendar nowcal = Calendar.getInstance();
        Calendar ctac2 = getCalendar(nowcal.get(Calendar.YEAR), nowcal.get(Calendar.MONTH), nowcal.get(Calendar.DATE), appointHour, appointMinute);
        return nowcal.compareTo(ctac2) < 0;
    }

    /**
     * @param month 从0开始的月份
     */
    public static Calendar getCalendar(int year, int month, int day, int hour, int minute) {
        // Unlike getHolidayCalendar, month here is zero-based.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        calendar.setTimeZone(tz);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // The second is set to 1, not 0, so the built moment is one second past the given minute.
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 判断当前时间是否在 指定的时间范围内
     */
    public static boolean judgeTimeRange(String rangeStartTime, String rangeEndTime) {
        // A null time string makes stringToArray return null, and indexing it on the next lines
        // throws; a string that does not split into two parts gives 00:00.
        boolean isAppointTime = false;
        int[] startDayTimeArray = stringToArray(rangeStartTime, ":", 2);//  10:00 按：分割为 startDayTimeArray 数组 为｛10，00｝
        int[] endDayTimeArray = stringToArray(rangeEndTime, ":", 2);
        Calendar nowCalendar = Calendar.getInstance();
        // cal1 is today's start time in GMT+08:00, one second past the minute.
        Calendar cal1 = getCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), startDayTimeArray[0], startDayTimeArray[1]);

//        开始时间大于结束时间，时间范围跨天
        if (!compareTime(getDate() + rangeStartTime, getDate() + rangeEndTime)) {
            // A start later than the end means the window crosses midnight, for example 22:00 to
            // 06:00.
            Calendar cal2 = getCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), endDayTimeArray[0], endDayTimeArray[1]);
            long nowTime = System.currentTimeMillis();//  取得当前时间
            //        当前时间小于开始时间  就是从前一天开始的时间范围
            if (nowTime < cal1.getTimeInMillis()) {
                // Dividing the end moment by 10000 and appending "0000" rounds it down to a
                // 10-second boundary, so 06:00:01 becomes 06:00:00.
                String startTime = cal2.getTimeInMillis() / 10000 + "0000";
                long startDayReallyTime = Long.parseLong(startTime);
                isAppointTime = (nowTime >= cal1.getTimeInMillis() - oneDay24ms && nowTime <= startDayReallyTime);
            } else {//就是从今天开始到第二天结束的时间范围
                // With now at or after today's start, for example 23:00 in a 22:00 to 06:00
                // window, the end moves to tomorrow and the window runs from today's start to
                // tomorrow's end.
                cal2.add(Calendar.DATE, 1);
                isAppointTime = (nowTime >= cal1.getTimeInMillis() && nowTime <= cal2.getTimeInMillis());
            }
        } else {
//            开机时间小于现在时间，并且关机时间大于现在时间  -- 返回true
            if (compareTime(getDate() + rangeStartTime, getDetailDate())
                    && !compareTime(getDate() + rangeEndTime, getDetailDate())) {
                isAppointTime = true;
            }
        }

        return isAppointTime;
    }

    /**
     * 判断当前时间是否在 指定的时间范围内
     * 结束时间 小于 开始时间，或结束时间不晚于当前时间，结束时间按第二天算
     */
    public static boolean judgePowerOffTimeRange(String rangeStartTime, String rangeEndTime) {
        // Unlike judgeTimeRange, an end time that has already passed today is also moved to
        // tomorrow, so the window does not close early on the same day.
        boolean isAppointTime = false;
        int[] startDayTimeArray = stringToArray(rangeStartTime, ":", 2);//  10:00 按：分割为 startDayTimeArray 数组 为｛10，00｝
        int[] endDayTimeArray = stringToArray(rangeEndTime, ":", 2);
        Calendar nowCalendar = Calendar.getInstance();
        Calendar cal1 = getCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), startDayTimeArray[0], startDayTimeArray[1]);

//        判断范围时间大小  --startTime 大于 endTime（开启时间大于关闭时间）一定不是在同一天
        if (!compareTime(getDate() + rangeStartTime, getDate() + rangeEndTime)) {
            //        结束时间加上一天
            Calendar endDateCal = getCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), endDayTimeArray[0], endDayTimeArray[1]);
            // With start 22:00 and end 06:00, the window runs from today 22:00:01 to tomorrow
            // 06:00:01 in GMT+08:00; before 22:00 today the result is false.
            endDateCal.add(Calendar.DATE, 1);

            long nowTime = System.currentTimeMillis();//  取得当前时间
            SimpleDateFormat da = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            System.out.println("" + da.format(endDateCal.getTime()));
            isAppointTime = (nowTime >= cal1.getTimeInMillis() && nowTime <= endDateCal.getTimeInMillis());
        } else {
//            结束时间不晚于当前时间，结束时间加上一天
            if (compareTime(getDate() + rangeEndTime, getDetailDate())) {

                // The end is not later than the current minute, so it is moved to tomorrow and the
                // window runs from today's start to that moment.
                Calendar endDateCal = getCalendar(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE), endDayTimeArray[0], endDayTimeArray[1]);
                endDateCal.add(Calendar.DATE, 1);

                long nowTime = System.currentTimeMillis();//  取得当前时间
                SimpleDateFormat da = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                System.out.println("" + da.format(endDateCal.getTime()));
                isAppointTime = (nowTime >= cal1.getTimeInMillis() && nowTime <= endDateCal.getTimeInMillis());

            } else {
//            开机时间小于现在时间，并且关机时间大于现在时间  -- 返回true
                if (compareTime(getDate() + rangeStartTime, getDetailDate())
                        && !compareTime(getDate() + rangeEndTime, getDetailDate())) {
                    isAppointTime = true;
                }
            }
        }

        return isAppointTime;
    }

    /***
     *  判断系统的时间是否正确
     */
    public static boolean judgeSysTimeIsTure() {
        // The result is true only when the clock is past a fixed reference point; any earlier
        // clock is treated as not yet set correctly.
        boolean result = false;
        long nowTime = System.currentTimeMillis();
        Calendar contrastCalender = Calendar.getInstance();
        // Calendar.set takes a zero-based month, and the fields not passed here, such as
        // milliseconds, keep their current values.
        contrastCalender.set(2016, 01, 01, 00, 00, 00);
        if (nowTime > contrastCalender.getTimeInMillis()) {
            result = true;
        }
        return result;
    }


    /**
     * 把字符串按指定分隔符分割 截取成整形数组
     */
    public static int[] stringToArray(String word, String format, int number) {
        // The null check here means the later word != null test always passes.
        if (word == null) {
            return null;
        }
        int[] wordArray = new int[number];
        if (word != null) {
            String[] array = word.split(format);
            // A split that does not give exactly number parts leaves every element 0, so "10:00"
            // gives {10, 0} but "10" gives {0, 0}; split takes a regular expression, and ":" and
            // "-" match themselves literally.
            if (array.length == number) {
                for (int i = 0; i < array.length; i++) {
                    wordArray[i] = Integer.parseInt(array[i]);
                }
            }
        }
        return wordArray;
    }

    /**
     * @param startAppointTime 格式 yyyy-MM-dd
     * @param endAppointTime   格式 yyyy-MM-dd
     * @return 当前时间是否在指定的日期范围内
     */
    public static boolean judgeHolidayTime(String startAppointTime, String endAppointTime, boolean isJudgeDay) {
        // getHolidayCalendar takes a one-based month, so the parsed month is passed as it is.
        boolean isAppointTime = false;
        int[] startDayArray = stringToArray(startAppointTime, "-", 3);//  按-分割为 {年，月，日} 数组
        int[] endDayArray = stringToArray(endAppointTime, "-", 3);
        Calendar cal1 = getHolidayCalendar(startDayArray[0], startDayArray[1], startDayArray[2]);
        Calendar cal2 = getHolidayCalendar(endDayArray[0], endDayArray[1], endDayArray[2]);
        long nowTime = System.currentTimeMillis();//  取得当前时间
        // Adding one day asks whether tomorrow, rather than now, falls in the range.
        if (isJudgeDay) {
            nowTime += oneDay24ms;
        }
        // The end bound is the end date's midnight plus one day, so the whole end date counts,
        // measured from GMT+08:00 midnights.
        isAppointTime = (nowTime >= cal1.getTimeInMillis() && nowTime <= cal2.getTimeInMillis() + oneDay24ms);
        return isAppointTime;
    }

    /***
     * 当前时间是否不晚于指定的日期时间
     */
    public static boolean appointdayJudgeTime(String appointDay, String appointTime) {
        int[] appointDayArray = stringToArray(appointDay, "-", 3);
        int[] appointTimeAppointTimeArray = stringToArray(appointTime, ":", 2);
        // The parsed month is one-based, so 1 is subtracted because getCalendar expects zero-based
        // months.
        Calendar appointDaytime = getCalendar(appointDayArray[0], appointDayArray[1] - 1, appointDayArray[2], appointTimeAppointTimeArray[0], appointTimeAppointTimeArray[1]);
        long nowTime = System.currentTimeMillis();//  取得当前时间
        return nowTime <= appointDaytime.getTimeInMillis();
    }
}
