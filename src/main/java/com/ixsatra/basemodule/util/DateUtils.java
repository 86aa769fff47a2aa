/*
 * Date helpers using the China locale: today's date as yyyy-MM-dd text, whole-day differences
 * between calendars, and parsing text into a Calendar.
 */
package com.ixsatra.basemodule.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

  public static String getCurrentDate() {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    return simpleDateFormat.format(new Date(System.currentTimeMillis()));
  }

  /**
   * 计算startDate距离endDate还有多少天
   *
   * @return 天数
   */
  public static int daysBetween(Calendar startDate, Calendar endDate) {
    // The millisecond difference is divided as longs before ceil, so it is already truncated. For
    // example, an end 2.5 days after the start gives 216,000,000 / 86,400,000 = 2, which is
    // returned as -2.
    return -(int) Math.ceil((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / (24 * 3600 * 1000));
  }

  /**
   * 创建指定时间的Calendar。
   *
   * @param pattern 参见SimpleDateFormat
   * @param date 时间字符串
   * @return 指定的时间对应的Calendar
   */
  public static Calendar parseDate(String pattern, String date) {
    Date d;
    try {
      d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
    } catch (ParseException e) {
      //出错，返回当前时间
      return Calendar.getInstance();
    }

    Calendar c = Calendar.getInstance();
    c.setTime(d);
    return c;
  }
}
