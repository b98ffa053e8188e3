/*
 * Stand-in for NCalendar's CalendarDate (com.necer.ncalendar is not served by Maven Central): what
 * the calendar knows of one day; here its lunar date.
 */
package com.necer.entity;

import lunar.LunarDate;

public class CalendarDate {

    public Lunar lunar;

    public static class Lunar extends LunarDate {
        /**
         * The text drawn under the day: the lunar month's name on its first day, else the day's.
         */
        public String lunarOnDrawStr;
    }
}
