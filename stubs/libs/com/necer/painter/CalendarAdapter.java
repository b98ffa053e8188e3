/*
 * Stand-in for NCalendar's CalendarAdapter (com.necer.ncalendar is not served by Maven Central): the
 * app's adapter gives Miui10Calendar one view per day and binds it by the kind of day.
 */
package com.necer.painter;

import android.content.Context;
import android.view.View;

import org.joda.time.LocalDate;

import java.util.List;

public abstract class CalendarAdapter {

    /**
     * A new view for one day of the month grid.
     */
    public abstract View getCalendarItemView(Context context);

    /**
     * Binds today, when it is in the month shown.
     */
    public abstract void onBindToadyView(View calendarItemView, LocalDate localDate, List<LocalDate> selectedDateList);

    /**
     * Binds a day of the month shown (other than today).
     */
    public abstract void onBindCurrentMonthOrWeekView(View calendarItemView, LocalDate localDate, List<LocalDate> selectedDateList);

    /**
     * Binds a day of the month before or after, shown to fill the grid.
     */
    public abstract void onBindLastOrNextMonthView(View calendarItemView, LocalDate localDate, List<LocalDate> selectedDateList);
}
