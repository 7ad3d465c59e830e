/*
 * Formats the current local time with one shared formatter as year-month-day hour:minute:second on
 * a 24-hour clock.
 */
package com.dorsazo.autodebug.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateUtil 
 * Description: 时间相关 一些方法
 */
public class DateUtil {

    private  static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getCurrentDetaileTime(){
        return   df.format(new Date());
    }
}
