/*
 * Drives MainActivity's calendar tab under Robolectric against the server from
 * TestGlobalApplication. Each test signs in, seeds bookings with Bookings.hold where it needs
 * them, opens MainActivity and waits for the first "1.0/dashboard/calendar" call. It then clicks
 * day halves or the pickers and checks colours, dialogs, started activities and the parameters of
 * the newest calendar load. The server's recorded calls are the state the tests share: loads()
 * counts them and lastLoad() reads the newest. One test calls DateUtils.getDateRange directly, in
 * a time zone with clock changes.
 */
package app.flight.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.BookActivity;
import com.alveza.lxy.activity.Bookings;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.activity.ReservedActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.necer.calendar.Miui10Calendar;
import com.valrarix.custom.widget.picker.activity.ChineseDatePickerActivity;
import com.valrarix.custom.widget.picker.activity.WheelActivity;
import com.valrarix.custom.widget.picker.wheel.WheelView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.dialog.OrderInfoDialog;
import app.util.DateUtils;
import stubs.server.ApiStandIn;

/** J7: the calendar tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlightCalendarFragmentTest {

    /**
     * The server records every request; the tests read its calls and its bookings.
     */
    private final ApiStandIn server = TestGlobalApplication.server;
    /**
     * JUnit makes a new instance for each test, so each test reads the date once and uses it
     * throughout.
     */
    private final LocalDate today = LocalDate.now();
    private MainActivity main;
    private Miui10Calendar calendar;

    /**
     * Runs before every test, so the session exists before open() builds the activity.
     */
    @Before
    public void signIn() {
        Bookings.signIn();
    }

    private void open() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        calendar = main.findViewById(R.id.miui10Calendar);
        // Blocks until the first month's load has been recorded, so later waits and checks see
        // real data.
        Screens.await(() -> !server.calls("1.0/dashboard/calendar").isEmpty());
    }

    /**
     * Tests compare this count before and after an action to prove the action reloaded the month.
     */
    private int loads() {
        return server.calls("1.0/dashboard/calendar").size();
    }

    private Map<String, String> lastLoad() {
        List<Map<String, String>> calls = server.calls("1.0/dashboard/calendar");
        // The newest call's parameters; with no call recorded the index would be -1, so this is
        // used only after open().
        return calls.get(calls.size() - 1);
    }

    private View half(LocalDate day, int id) {
        return Bookings.cell(calendar, day).findViewById(id);
    }

    /**
     * Resolves a colour resource so it can be compared with the colour a half is painted.
     */
    private int colour(int id) {
        return main.getColor(id);
    }

    @Test
    public void bookedHalfShowsItsCardWhoseDeleteCancelsTheBooking() throws Exception {
        Bookings.hold(false, 1, today, "noon", "noon", "500");
        open();
        // The booked half turning calendar_disabled shows that the load has been painted.
        Screens.await(() -> Bookings.colour(half(today, R.id.cl_morn)) == colour(R.color.calendar_disabled));

        assertEquals("海景大酒店", ((TextView) main.getHeadBar().getChildAt(0)).getText().toString());
        main.main_viewPager.setCurrentItem(1, false); // swiped on to the schedule page, then the home tab tapped
        main.findViewById(R.id.tab_main_home).performClick();
        // Tapping the home tab brings the pager back to page 0.
        assertEquals(0, main.main_viewPager.getCurrentItem());
        assertEquals(colour(R.color.calendar_disabled), Bookings.colour(half(today, R.id.cl_morn)));
        // The other half of the booked day keeps calendar_holiday.
        assertEquals(colour(R.color.calendar_holiday), Bookings.colour(half(today, R.id.cl_after)));

        // The first click shows the order card; its change button starts BookActivity.
        half(today, R.id.cl_morn).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof OrderInfoDialog);
        OrderInfoDialog card = (OrderInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("赵六", ((TextView) card.findViewById(R.id.txt_book_name)).getText().toString());
        card.findViewById(R.id.btn_change).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), change.getComponent().getClassName());

        half(today, R.id.cl_morn).performClick();
        // A second click asks for the preview again, making two preview calls, and the next wait
        // makes sure a new dialog replaced the first card.
        Screens.await(() -> server.calls("1.0/order/preview").size() == 2);
        Screens.await(() -> ShadowDialog.getLatestDialog() != card);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // The count is taken before confirming, so the later check proves the deletion reloaded
        // the month.
        int loads = loads();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        // today, free again, shows its morning as CalendarAdapter paints a free today
        Screens.await(() -> Bookings.colour(half(today, R.id.cl_morn)) == colour(R.color.calendar_morn_after));
        // Deleting sets the booking's status to "-1" on the server.
        assertEquals("-1", server.bookings().get(0).get("status"));
        assertTrue(loads() > loads);
        assertEquals(colour(R.color.calendar_morn_after), Bookings.colour(half(today, R.id.cl_morn)));
    }

    @Test
    public void reservedHalfOpensTheReservationsAndAFreeHalfTheForm() throws Exception {
        Bookings.hold(true, 1, today, "even", "even", "");
        open();
        Screens.await(() -> Bookings.colour(half(today, R.id.cl_after)) == colour(R.color.calendar_normal));

        assertEquals(colour(R.color.calendar_normal), Bookings.colour(half(today, R.id.cl_after)));
        // A reserved half opens ReservedActivity with the day as a "date" string in LocalDate's
        // yyyy-MM-dd form.
        half(today, R.id.cl_after).performClick();
        Intent reserved = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservedActivity.class.getName(), reserved.getComponent().getClassName());
        assertEquals(today.toString(), reserved.getStringExtra("date"));

        // A free half opens BookActivity with the LocalDate as "orderdate", hall 1 and time 0.
        half(today, R.id.cl_morn).performClick();
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(today, book.getSerializableExtra("orderdate"));
        assertEquals(1, book.getIntExtra("hallid", 0));
        assertEquals(0, book.getIntExtra("time", -1));
    }

    @Test
    public void hallPickerDatePickerAndRoomTypeReloadTheMonth() throws Exception {
        open();

        main.findViewById(R.id.ll_flight_room).performClick();
        WheelActivity wheel = (WheelActivity) Screens.next(main);
        // Item 1 of the hall wheel is the hall sent as hall_id "2" and shown as 银河厅.
        wheel.wheelView.setCurrentItem(1);
        wheel.okButton.performClick();
        Screens.await(() -> "2".equals(lastLoad().get("hall_id")));
        assertEquals("银河厅", ((TextView) main.findViewById(R.id.txt_flight_room)).getText().toString());

        main.findViewById(R.id.ll_flight_date).performClick();
        ChineseDatePickerActivity picker = (ChineseDatePickerActivity) Screens.next(main);
        // Picks January, or February when today is in January, so the month always differs from
        // today's; for a January today the month is 2 and the wheel index is 1.
        int month = today.getMonthOfYear() == 1 ? 2 : 1;
        ((WheelView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).getChildAt(1)).setCurrentItem(month - 1);
        picker.positiveButton.performClick();
        // The month parameter is the year and a two-digit month: 2024 and 2 give "202402".
        String asked = String.format("%d%02d", today.getYear(), month);
        Screens.await(() -> asked.equals(lastLoad().get("month")));
        // The chosen hall stays in force after the date changes.
        assertEquals("2", lastLoad().get("hall_id"));

        // the same month a year on is a new month to load
        main.findViewById(R.id.ll_flight_date).performClick();
        picker = (ChineseDatePickerActivity) Screens.next(main);
        // Child 0 of this group is the year wheel and child 1 the month wheel; moving the year
        // wheel by one asks for the next year.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(((WheelView) wheels.getChildAt(0)).getCurrentItem() + 1);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(month - 1);
        picker.positiveButton.performClick();
        String nextYear = String.format("%d%02d", today.getYear() + 1, month);
        Screens.await(() -> nextYear.equals(lastLoad().get("month")));
        assertEquals(nextYear, lastLoad().get("month"));
        // The label shows the year and a two-digit month, as "2025年02月".
        assertEquals(today.getYear() + 1 + "年" + String.format("%02d", month) + "月", ((TextView) main.findViewById(R.id.txt_flight_date)).getText().toString());

        int loads = loads();
        // The room type button reloads the month and relabels itself 会议.
        main.findViewById(R.id.btn_room_type).performClick();
        Screens.await(() -> loads() > loads);
        assertEquals("会议", ((TextView) main.findViewById(R.id.btn_room_type)).getText().toString());
    }

    /** The days that an order from start to end covers, as the calendar lists them to colour its halves. */
    @Test
    public void anOrderOverAClockChangeCoversEachOfItsDays() throws Exception {
        // The default zone is saved here and restored in finally, so other tests keep their own
        // zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            // Each day is parsed at local midnight, and the middle day in each case is a clock
            // change in New York (23 hours in March, 25 in November); the range must still list
            // every day once, both ends included.
            assertEquals(Arrays.asList("2024-03-09", "2024-03-10", "2024-03-11"),
                    DateUtils.INSTANCE.getDateRange(day.parse("2024-03-09").getTime(), day.parse("2024-03-11").getTime()));
            assertEquals(Arrays.asList("2024-11-02", "2024-11-03", "2024-11-04"),
                    DateUtils.INSTANCE.getDateRange(day.parse("2024-11-02").getTime(), day.parse("2024-11-04").getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFreeHalfBeforeTodayOpensNothing() throws Exception {
        open();
        // Jumps back one month and waits for that month's load: a mid-January today asks for
        // December of the year before.
        calendar.jumpDate(today.minusMonths(1).toString());
        String asked = String.format("%d%02d", today.minusMonths(1).getYear(), today.minusMonths(1).getMonthOfYear());
        Screens.await(() -> asked.equals(lastLoad().get("month")));

        // A free half on a day before today starts no activity.
        half(today.minusMonths(1), R.id.cl_after).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
