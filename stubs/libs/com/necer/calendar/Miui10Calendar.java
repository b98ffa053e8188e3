/*
 * Stand-in for NCalendar's Miui10Calendar (com.necer.ncalendar is not served by Maven Central): a
 * month calendar. It shows one month as a 6 x 7 grid (weeks from Sunday) of views that the
 * CalendarAdapter makes and binds; a tap selects a day, a horizontal swipe turns the month, and
 * every change of the selected day is reported. Views declared inside it in a layout go below the
 * grid.
 */
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.necer.painter.CalendarAdapter;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class Miui10Calendar extends LinearLayout {

    public interface OnCalendarChangedListener {
        /**
         * @param year       the year of the month shown
         * @param month      the month shown, 1 to 12
         * @param localDate  the selected day
         * @param pivotDate  the first day of the month shown
         */
        void onCalendarChange(Miui10Calendar calendar, int year, int month, LocalDate localDate, LocalDate pivotDate);
    }

    private static final int DAYS = 42;

    private final MonthGrid grid;
    private CalendarAdapter calendarAdapter;
    private OnCalendarChangedListener listener;
    private LocalDate selectedDate = LocalDate.now();
    private boolean monthStretchEnable = true;

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new MonthGrid(context);
        addView(grid, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCalendarAdapter(CalendarAdapter calendarAdapter) {
        this.calendarAdapter = calendarAdapter;
        grid.removeAllViews();
        for (int i = 0; i < DAYS; i++) {
            grid.addView(calendarAdapter.getCalendarItemView(getContext()));
        }
        notifyCalendar();
    }

    /**
     * Whether the month may be stretched by a drag; this calendar has no stretching, so it is only
     * kept.
     */
    public void setMonthStretchEnable(boolean monthStretchEnable) {
        this.monthStretchEnable = monthStretchEnable;
    }

    /**
     * The listener is first told of the selected day once the calendar is on screen.
     */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                dispatchChange();
            }
        });
    }

    /**
     * Binds every day again, e.g. after the adapter's data changed.
     */
    public void notifyCalendar() {
        if (calendarAdapter == null) {
            return;
        }
        LocalDate today = LocalDate.now();
        LocalDate firstOfMonth = selectedDate.withDayOfMonth(1);
        // joda counts Monday 1 .. Sunday 7; the grid starts on the Sunday on or before the 1st.
        LocalDate start = firstOfMonth.minusDays(firstOfMonth.getDayOfWeek() % 7);
        List<LocalDate> selected = new ArrayList<>();
        selected.add(selectedDate);
        for (int i = 0; i < grid.getChildCount(); i++) {
            final LocalDate date = start.plusDays(i);
            View cell = grid.getChildAt(i);
            if (date.getMonthOfYear() != firstOfMonth.getMonthOfYear()) {
                calendarAdapter.onBindLastOrNextMonthView(cell, date, selected);
            } else if (date.equals(today)) {
                calendarAdapter.onBindToadyView(cell, date, selected);
            } else {
                calendarAdapter.onBindCurrentMonthOrWeekView(cell, date, selected);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(date);
                }
            });
        }
    }

    /**
     * Selects the day given as "year-month-day" (months and days with or without a leading 0).
     */
    public void jumpDate(String date) {
        String[] parts = date.trim().split("-");
        select(new LocalDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
    }

    private void select(LocalDate date) {
        selectedDate = date;
        notifyCalendar();
        dispatchChange();
    }

    private void dispatchChange() {
        if (listener != null) {
            LocalDate firstOfMonth = selectedDate.withDayOfMonth(1);
            listener.onCalendarChange(this, firstOfMonth.getYear(), firstOfMonth.getMonthOfYear(), selectedDate, firstOfMonth);
        }
    }

    /**
     * The day grid; a horizontal swipe over it turns to the month before or after, keeping the day
     * of the month where that month has it.
     */
    private class MonthGrid extends ViewGroup {

        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean swiping;

        MonthGrid(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int cellWidth = width / 7;
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View cell = getChildAt(i);
                cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, cell.getMeasuredHeight());
            }
            if (rowHeight == 0) {
                rowHeight = cellWidth;
            }
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            }
            int rows = (getChildCount() + 6) / 7;
            setMeasuredDimension(width, rowHeight * rows);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View cell = getChildAt(i);
                int left = (i % 7) * cell.getMeasuredWidth();
                int top = (i / 7) * cell.getMeasuredHeight();
                cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            track(ev);
            return swiping;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            return true;
        }

        private void track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (swiping) {
                        swiping = false;
                        select(selectedDate.plusMonths(ev.getX() < downX ? 1 : -1));
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    swiping = false;
                    break;
                default:
                    break;
            }
        }
    }
}
