/*
 * Opens the picker activities with Robolectric, moves their wheels, presses their buttons and
 * inspects the events they post. The test registers itself on the default EventBus before each
 * test and unregisters afterwards. Both onEvent methods collect WheelEvent and DateSelectEvent
 * into one list in posting order.
 */
package com.valrarix.custom.widget.picker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.valrarix.custom.widget.picker.R;
import com.valrarix.custom.widget.picker.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lunar.WheelEvent;
import utils.lunar.DateSelectEvent;

/** J15: the pickers post what was chosen as the event of their type. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Events in the order the bus delivered them; each test reads the first entry.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(WheelEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onEvent(DateSelectEvent event) {
        posted.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // The default bus is shared by the whole process, so the test must unregister or later
        // tests would still receive events here.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theWheelPostsTheChosenIndexOfItsTypeAndCancelPostsNothing() {
        WheelParam.Builder builder = WheelParam.builder();
        builder.setItems(Arrays.asList("张敏", "李强", "王芳"));
        builder.setTitle("销售");
        // One intent opens both activities: the staff list titled "销售" with TYPE_STAFF.
        Intent intent = new Intent().putExtra(WheelActivity.PARAM, builder.build()).putExtra(WheelActivity.TYPE, WheelActivity.TYPE_STAFF);

        WheelActivity cancelled = Robolectric.buildActivity(WheelActivity.class, intent).setup().get();
        // Moving the wheel and then cancelling finishes the activity without posting any event.
        cancelled.wheelView.setCurrentItem(1);
        cancelled.cancelButton.performClick();
        assertTrue(cancelled.isFinishing());
        assertTrue(posted.isEmpty());

        WheelActivity wheel = Robolectric.buildActivity(WheelActivity.class, intent).setup().get();
        wheel.wheelView.setCurrentItem(2);
        wheel.okButton.performClick();
        // OK posts the wheel's current index, 2, together with the type from the intent.
        WheelEvent event = (WheelEvent) posted.get(0);
        assertEquals(2, event.position);
        assertEquals(WheelActivity.TYPE_STAFF, event.type);
    }

    @Test
    public void theDatePickerOffersTheDaysOfTheChosenMonth() {
        Intent intent = new Intent().putExtra(ChineseDatePickerActivity.TYPE, ChineseDatePickerActivity.TYPE_DATESELECT)
                .putExtra(ChineseDatePickerActivity.MODE, DateSelectEvent.TYPE_END);
        ChineseDatePickerActivity picker = Robolectric.buildActivity(ChineseDatePickerActivity.class, intent).setup().get();
        // The custom area's first child holds the wheels: child 1 is the month and child 2 the
        // day.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);

        ((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(30);
        // Month index 1 is February ("2月"). Day index 30 lies beyond February's days, and the
        // event carries February's last day of the current year, 28 or 29.
        picker.positiveButton.performClick();

        DateSelectEvent event = (DateSelectEvent) posted.get(0);
        // The picker works in the current year, so the expected values are built from today's
        // date.
        int year = LocalDate.now().getYear();
        assertEquals(year + "年", event.getYear());
        assertEquals("2月", event.getMon());
        assertEquals(new LocalDate(year, 2, 1).dayOfMonth().getMaximumValue() + "日", event.getDay());
        assertEquals(DateSelectEvent.TYPE_END, event.getType());
    }
}
