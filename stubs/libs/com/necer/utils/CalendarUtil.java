/*
 * Stand-in for NCalendar's CalendarUtil (com.necer.ncalendar is not served by Maven Central): the
 * lunar date of a day, computed with ICU's Chinese calendar.
 */
package com.necer.utils;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

import com.necer.entity.CalendarDate;

import org.joda.time.LocalDate;

public final class CalendarUtil {

    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private CalendarUtil() {
    }

    public static CalendarDate getCalendarDate(LocalDate localDate) {
        // Noon keeps the day clear of time-zone edges.
        GregorianCalendar solar = new GregorianCalendar(localDate.getYear(), localDate.getMonthOfYear() - 1, localDate.getDayOfMonth(), 12, 0);
        ChineseCalendar chinese = new ChineseCalendar();
        chinese.setTimeInMillis(solar.getTimeInMillis());

        CalendarDate.Lunar lunar = new CalendarDate.Lunar();
        // ICU counts years from 2637 BC; the lunar year takes the number of the solar year it starts in.
        lunar.year = chinese.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
        lunar.month = chinese.get(ChineseCalendar.MONTH) + 1;
        lunar.day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        lunar.leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        lunar.lunarOnDrawStr = lunar.day == 1 ? (lunar.leap ? "闰" : "") + MONTHS[lunar.month - 1] : dayName(lunar.day);

        CalendarDate calendarDate = new CalendarDate();
        calendarDate.lunar = lunar;
        return calendarDate;
    }

    /**
     * 初一 .. 初十, 十一 .. 二十, 廿一 .. 三十.
     */
    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10];
    }
}
