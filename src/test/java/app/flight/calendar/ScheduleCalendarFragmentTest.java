/*
 * Tests the schedule tab of MainActivity and holds helpers that the other calendar tests share.
 * signInAndBook saves staff member 1's account and adds bookings through the app's own API call,
 * waiting after each one until the server counts it. fragment, rows and last then find the tab's
 * fragment, count its list rows and read the parameters of the latest call to an endpoint. The
 * tests change the staff filter, date range and keyword, and check the schedule request's
 * r_staff_id, stime and search_val and the rows shown. They also cancel or change a booking from
 * its card dialog.
 */
package app.flight.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.image.ImagePickActivityTest;
import com.alveza.common.utils.Account;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.HashMapReplaceNull;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.BookActivity;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;
import com.valrarix.custom.widget.picker.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.core.base.helper.UserSession;
import app.dialog.OrderInfoDialog;
import stubs.server.ApiStandIn;

/** J10: the schedule tab lists the bookings held, for the signed-in staff member or all staff. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCalendarFragmentTest {

    /**
     * Application-wide server object; its recorded bookings and calls are what the tests check.
     */
    private final ApiStandIn server = TestGlobalApplication.server;

    /** Signs staff member 1 in; books, through the app's own booking call, a half day for each staff id (days from today). */
    public static void signInAndBook(ApiStandIn server, int[] staffIds, int[] days) throws InterruptedException {
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        // staffIds and days are read in step, so days must be at least as long as staffIds; empty
        // arrays only sign in.
        for (int i = 0; i < staffIds.length; i++) {
            HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<>();
            map.put("hall_id", 1);
            map.put("act_id", 1);
            // start_day is today plus days[i] as an ISO date, so days 1 gives tomorrow.
            map.put("start_day", LocalDate.now().plusDays(days[i]).toString());
            map.put("start_hour", "morn");
            // Contact, phone and table count come from the index: booking i has a contact ending
            // in i, a phone ending in i and 10 + i tables. Later tests search and rank by these
            // values.
            map.put("contact", "客户" + i);
            map.put("phone", "1390000000" + i);
            map.put("table_num", 10 + i);
            map.put("staffid", staffIds[i]);
            // Sent with no owner or callback, so the wait below is the only sign that it landed.
            RxHelper.getInstance().enqueue(null, RxHelper.apiService().addBook(map), null);
            // count is an effectively final copy of i + 1 for the lambda. Each booking is stored
            // before the next is sent, so the server's booking index follows i.
            int count = i + 1;
            Screens.await(() -> server.bookings().size() == count);
        }
    }

    /**
     * Returns the first attached fragment of the type; throws AssertionError when none is
     * attached, for example before the tab is clicked.
     */
    static <T> T fragment(MainActivity main, Class<T> type) {
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * The adapter's item count, not the laid-out children, so it works before layout but needs the
     * adapter set.
     */
    static int rows(View root) {
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** The parameters of the last call to an endpoint. */
    public static Map<String, String> last(ApiStandIn server, String key) {
        // Throws when the endpoint has no calls, since index -1 is read.
        List<Map<String, String>> calls = server.calls(key);
        return calls.get(calls.size() - 1);
    }

    @Test
    public void listsOwnBookingsThenAllStaffAndCancelsFromTheCard() throws Exception {
        // Staff 1 books tomorrow and staff 2 the day after; the signed-in member first sees only
        // their own booking.
        signInAndBook(server, new int[]{1, 2}, new int[]{1, 2});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.tab_article).performClick();
        View tab = fragment(main, ScheduleCalendarFragment.class).requireView();
        Screens.await(() -> rows(tab) == 1);
        // The first load filters by the session's staff id 1.
        assertEquals("1", last(server, "1.0/mine/schedule").get("r_staff_id"));

        // Checking chk_all sends an empty r_staff_id, which lists both bookings.
        tab.findViewById(R.id.chk_all).performClick();
        Screens.await(() -> rows(tab) == 2);
        assertEquals("", last(server, "1.0/mine/schedule").get("r_staff_id"));

        // layout gives the list a size so its children exist; child 1 is staff 2's booking.
        RecyclerView list = ImagePickActivityTest.layout(tab.findViewById(R.id.recycler_view));
        TextView phone = list.getChildAt(1).findViewById(R.id.txt_banquet_book_phone);
        // The row masks the middle of the phone number, but tapping it dials the full number.
        assertEquals("139****0001", phone.getText().toString());
        phone.performClick();
        assertEquals("tel:13900000001", shadowOf(main).getNextStartedActivity().getDataString());
        // The row opens the order card; btn_delete asks for confirmation and left_button confirms
        // it. The booking's status then becomes -1 and it drops out of the list.
        list.getChildAt(1).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        Screens.await(() -> rows(tab) == 1);
        assertEquals("-1", server.bookings().get(1).get("status"));

        // The list is laid out again after the removal. The remaining row opens a new card, told
        // apart from the first by identity, and its btn_change starts BookActivity.
        ImagePickActivityTest.layout(list).getChildAt(0).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof OrderInfoDialog && ShadowDialog.getLatestDialog() != card);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), change.getComponent().getClassName());
    }

    /** Picks a date in the date picker that the host started last: today, moved by whole years. */
    public static void pickDate(Activity host, int years) {
        // Screens.next returns the picker activity the host started; the first WheelView found is
        // moved by years and button1 confirms.
        Activity picker = Screens.next(host);
        WheelView year = ImagePickActivityTest.find(picker.getWindow().getDecorView(), WheelView.class);
        year.setCurrentItem(year.getCurrentItem() + years);
        picker.findViewById(android.R.id.button1).performClick();
    }

    /**
     * Message of the latest dialog, which is how the range checks report a refused date.
     */
    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rangeBeforeTodayOrEndingBeforeItsStartIsRefused() throws Exception {
        // One booking today, so a today-to-today range shows one row.
        signInAndBook(server, new int[]{1}, new int[]{0});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_article).performClick();
        View tab = fragment(main, ScheduleCalendarFragment.class).requireView();

        tab.findViewById(R.id.iv_calendar).performClick();
        Dialog backedOut = ShadowDialog.getLatestDialog();
        // Backing out of the range dialog must unregister it from EventBus; the check waits for
        // this because it may happen after the dismiss.
        backedOut.onBackPressed();
        Screens.await(() -> !EventBus.getDefault().isRegistered(backedOut));
        assertFalse(EventBus.getDefault().isRegistered(backedOut));

        tab.findViewById(R.id.iv_calendar).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.txt_start_day).performClick();
        // A start one year back is refused with the alert for a start before today.
        pickDate(main, -1);
        assertEquals("开始时间不能小于当前日期", alert());
        // The end is set to today, then a start one year ahead is refused because it falls after
        // the end.
        range.findViewById(R.id.txt_end_day).performClick();
        pickDate(main, 0);
        range.findViewById(R.id.txt_start_day).performClick();
        pickDate(main, 1);
        assertEquals("开始时间不能小于结束时间", alert());
        // A start of today with an end of today is accepted, and btn_change sends the range.
        range.findViewById(R.id.txt_start_day).performClick();
        pickDate(main, 0);
        range.findViewById(R.id.btn_change).performClick();

        // The range goes out as stime: start and end, each as yyyyMMdd, joined by a dash.
        String today = LocalDate.now().toString("yyyyMMdd");
        Screens.await(() -> (today + "-" + today).equals(last(server, "1.0/mine/schedule").get("stime")));
        Screens.await(() -> rows(tab) == 1);
        assertEquals(today + "-" + today, last(server, "1.0/mine/schedule").get("stime"));
    }

    @Test
    public void filtersSentFollowTheStaffPickedTheDaysAndTheKeyword() throws Exception {
        // Staff 1 books day 1; staff 2 books days 20 and 40, so a 90-day window for staff 2 holds
        // two rows.
        signInAndBook(server, new int[]{1, 2, 2}, new int[]{1, 20, 40});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_article).performClick();
        View tab = fragment(main, ScheduleCalendarFragment.class).requireView();
        Screens.await(() -> rows(tab) == 1);

        // tv_staff opens a wheel picker; item 1 picks staff 2, and button1 confirms, which reloads
        // with r_staff_id 2.
        tab.findViewById(R.id.tv_staff).performClick();
        Activity wheel = Screens.next(main);
        ImagePickActivityTest.find(wheel.getWindow().getDecorView(), WheelView.class).setCurrentItem(1);
        wheel.findViewById(android.R.id.button1).performClick();
        Screens.await(() -> "2".equals(last(server, "1.0/mine/schedule").get("r_staff_id")));
        // radio_90 sends stime 90 and keeps the staff filter.
        tab.findViewById(R.id.radio_90).performClick();
        Screens.await(() -> rows(tab) == 2);
        assertEquals("李强", ((TextView) tab.findViewById(R.id.tv_staff)).getText().toString());
        assertEquals("90", last(server, "1.0/mine/schedule").get("stime"));

        ((TextView) tab.findViewById(R.id.edittext)).setText("客户2");
        // Searching booking 2's contact leaves one row and sends search_val.
        tab.findViewById(R.id.tv_search_right).performClick();
        Screens.await(() -> rows(tab) == 1);
        assertEquals("客户2", last(server, "1.0/mine/schedule").get("search_val"));
        ((TextView) tab.findViewById(R.id.edittext)).setText("无此客户");
        // A keyword with no match gives zero rows, and the staff filter is still sent.
        tab.findViewById(R.id.tv_search_right).performClick();
        Screens.await(() -> rows(tab) == 0);
        assertEquals("2", last(server, "1.0/mine/schedule").get("r_staff_id"));
    }
}
