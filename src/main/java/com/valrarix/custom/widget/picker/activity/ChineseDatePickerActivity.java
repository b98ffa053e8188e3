/*
 * Shows year, month and day wheels inside the picker dialog and, when the positive button is
 * pressed, posts the chosen date on the default EventBus. start puts type and mode into the
 * intent, onCreate reads them back, setCustomView builds the wheels, and each change of year or
 * month rebuilds the day wheel to match that month's length. The date is kept as wheel indices and
 * turned into numbers only in postDate, with firstYear as the year offset.
 */
package com.valrarix.custom.widget.picker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrarix.custom.widget.picker.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import core.picker.custom.widget.wheel.view.adapter.StringWheelAdapter;
import core.picker.custom.widget.wheel.view.listener.OnWheelChangedListener;
import lunar.CalendarEntry;
import lunar.LunarDateEvent;
import picker.PickerDialogActivity;
import utils.lunar.DateSelectEvent;

/**
 * Date picker: year, month and day wheels, starting on today. OK posts the chosen day on EventBus;
 * the event depends on the type the picker was started with, and carries the mode it was started
 * with.
 */
public class ChineseDatePickerActivity extends PickerDialogActivity implements OnWheelChangedListener {

    /**
     * Posts a {@link LunarDateEvent} ("2020年", "5月", "3日").
     */
    public static final Integer TYPE_RICHENG = 0;
    /**
     * Posts a {@link CalendarEntry} with year, month and day as plain numbers ("2020", "5", "3")
     * and the mode as its type.
     */
    public static final Integer TYPE_YUDING = 1;
    /**
     * Posts a {@link DateSelectEvent} ("2020年", "5月", "3日") with the mode as its type.
     */
    public static final Integer TYPE_DATESELECT = 2;

    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    public static final String TYPE = "type";
    public static final String MODE = "mode";

    /**
     * The year wheel runs this many years either side of the current one.
     */
    private static final int YEAR_SPAN = 20;

    /**
     * firstYear is the year at index 0 of the year wheel; each year index is an offset from it.
     */
    private int type;
    private int mode;
    private int firstYear;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private StringWheelAdapter dayAdapter;

    public static void start(Context context, Integer type, Integer mode) {
        Intent intent = new Intent(context, ChineseDatePickerActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(MODE, mode);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so type and mode are already set for anything that call runs;
        // a missing type means TYPE_RICHENG and a missing mode means 0.
        type = getIntent().getIntExtra(TYPE, TYPE_RICHENG);
        mode = getIntent().getIntExtra(MODE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setCustomView(FrameLayout container) {
        LocalDate today = LocalDate.now();
        // For a current year Y the list runs from Y-20 to Y+20, 41 entries, so index YEAR_SPAN is
        // Y and year = firstYear + index.
        firstYear = today.getYear() - YEAR_SPAN;

        List<String> years = new ArrayList<>();
        for (int year = firstYear; year <= today.getYear() + YEAR_SPAN; year++) {
            years.add(year + "年");
        }
        List<String> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(month + "月");
        }

        LinearLayout wheels = new LinearLayout(this);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearWheel = addWheel(wheels, years);
        monthWheel = addWheel(wheels, months);
        // dayAdapter must exist before the third addWheel call, which reuses it instead of
        // creating one, so updateDays can later refill that same adapter.
        dayAdapter = new StringWheelAdapter(this);
        dayWheel = addWheel(wheels, null);

        yearWheel.setCurrentItem(YEAR_SPAN);
        monthWheel.setCurrentItem(today.getMonthOfYear() - 1);
        // Fills the day wheel before its position is set, because on an empty wheel setCurrentItem
        // would clamp to index 0; day 31, for example, needs 31 items to land on index 30.
        updateDays();
        dayWheel.setCurrentItem(today.getDayOfMonth() - 1);
        // Listeners are added only after the first positions are set, so setup does not run
        // updateDays through onChanged; the explicit call above covers it.
        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);

        container.addView(wheels, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private WheelView addWheel(LinearLayout parent, List<String> items) {
        WheelView wheel = new WheelView(this);
        StringWheelAdapter adapter = items == null ? dayAdapter : new StringWheelAdapter(this);
        adapter.setItems(items);
        wheel.setViewAdapter(adapter);
        // Zero width with weight 1 gives each of the three wheels an equal share of the row.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * The day wheel holds as many days as the chosen month has.
     */
    private void updateDays() {
        // Joda's last day of the chosen month: 29 for February in a leap year, 28 otherwise.
        int days = new LocalDate(firstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1, 1).dayOfMonth().getMaximumValue();
        List<String> items = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            items.add(day + "日");
        }
        dayAdapter.setItems(items);
        // Setting the adapter again makes the day wheel re-clamp its current item: on day 31,
        // switching to a 30-day month moves it to index 29, the 30th.
        dayWheel.setViewAdapter(dayAdapter);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Any year or month change rebuilds the days; the day wheel has no listener here.
        updateDays();
    }

    @Override
    public void onClick(View v) {
        // Only the positive button posts a date; every click, that one included, still goes on to
        // the parent's handling.
        if (v.getId() == android.R.id.button1) {
            postDate();
        }
        super.onClick(v);
    }

    private void postDate() {
        // Wheel indices are 0-based, so month and day get +1 to become calendar values.
        int year = firstYear + yearWheel.getCurrentItem();
        int month = monthWheel.getCurrentItem() + 1;
        int day = dayWheel.getCurrentItem() + 1;
        if (type == TYPE_DATESELECT) {
            EventBus.getDefault().post(new DateSelectEvent(year + "年", month + "月", day + "日", mode));
        } else if (type == TYPE_YUDING) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, hence month - 1; the hour and smaller fields keep the
            // values from Calendar.getInstance().
            calendar.set(year, month - 1, day);
            EventBus.getDefault().post(new CalendarEntry(calendar, String.valueOf(year), String.valueOf(month), String.valueOf(day), mode));
        } else {
            // Any type other than TYPE_DATESELECT and TYPE_YUDING, including TYPE_RICHENG and
            // unknown values, ends here, and this event carries no mode.
            EventBus.getDefault().post(new LunarDateEvent(year + "年", month + "月", day + "日"));
        }
    }
}
