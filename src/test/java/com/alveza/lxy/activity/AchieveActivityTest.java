/*
 * Checks the achievements screen against the shared server: which bookings it lists, the totals in
 * each row, what tapping a row does, and the filter parameters sent to 1.0/mine/achieve. Bookings
 * are created through ScheduleCalendarFragmentTest.signInAndBook. Each test waits on the main
 * looper with Screens.await until the server has the expected call or the list shows the expected
 * text. Request parameters are read from the latest recorded call through last.
 */
package com.alveza.lxy.activity;

import static app.flight.calendar.ScheduleCalendarFragmentTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.image.ImagePickActivityTest;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.flight.calendar.ScheduleCalendarFragmentTest;
import stubs.server.ApiStandIn;

/** J12: the achievements list the user's bookings with their totals; a row opens the order card. */
@RunWith(RobolectricTestRunner.class)
public class AchieveActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;

    /**
     * Every read of the list goes through ImagePickActivityTest.layout before its rows are taken
     * with getChildAt.
     */
    static RecyclerView list(AchieveActivity screen) {
        return ImagePickActivityTest.layout(screen.findViewById(R.id.recycler_view));
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the row has no view with that id.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnBookingsWithTotalsAndOpensTheCard() throws Exception {
        ScheduleCalendarFragmentTest.signInAndBook(server, new int[]{1, 1, 2}, new int[]{1, 2, 3});
        // Cancels booking 1002 through the API with no callback. The wait below watches the
        // server's second booking for status -1, so the screen is built only after the cancel has
        // landed.
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().cancel("1002"), null);
        Screens.await(() -> "-1".equals(server.bookings().get(1).get("status")));

        AchieveActivity screen = Robolectric.buildActivity(AchieveActivity.class).setup().get();
        Screens.await(() -> list(screen).getAdapter().getItemCount() == 3);
        // The first query sends the signed-in staff id 1 and an empty stime, before any range is
        // picked.
        assertEquals("1", last(server, "1.0/mine/achieve").get("r_staff_id"));
        assertEquals("", last(server, "1.0/mine/achieve").get("stime"));
        RecyclerView list = list(screen);
        assertEquals("1场", text(list.getChildAt(0), R.id.txt_sessions_num));
        assertEquals("10桌", text(list.getChildAt(0), R.id.txt_table_num));

        // The second row is the cancelled booking, and tapping it shows a toast instead of opening
        // the card.
        list.getChildAt(1).performClick();
        assertEquals("订单已删除", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        list.getChildAt(2).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("客户0", text(card.getWindow().getDecorView(), R.id.txt_book_name));
        // The order card opened from this list hides its delete button.
        assertEquals(View.GONE, card.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void quickRangesAllStaffAndAPastRangeAreSentAndNoBookingsShowZeroTotals() throws Exception {
        // With empty arrays no bookings are made, yet the list still shows a single row whose
        // totals are zero.
        ScheduleCalendarFragmentTest.signInAndBook(server, new int[0], new int[0]);
        AchieveActivity screen = Robolectric.buildActivity(AchieveActivity.class).setup().get();
        Screens.await(() -> !server.calls("1.0/mine/achieve").isEmpty());
        Screens.await(() -> "0场".equals(text(list(screen).getChildAt(0), R.id.txt_sessions_num)));
        assertEquals(1, list(screen).getAdapter().getItemCount());

        screen.findViewById(R.id.tv_Quarter).performClick();
        Screens.await(() -> "quarter".equals(last(server, "1.0/mine/achieve").get("stime")));
        assertEquals("1", last(server, "1.0/mine/achieve").get("r_staff_id"));
        // Each filter change sends a new query that keeps the other filter. All-staff clears
        // r_staff_id while stime stays quarter, and month then keeps the cleared staff id.
        screen.findViewById(R.id.chk_all).performClick();
        Screens.await(() -> "".equals(last(server, "1.0/mine/achieve").get("r_staff_id")));
        assertEquals("", last(server, "1.0/mine/achieve").get("r_staff_id"));
        assertEquals("quarter", last(server, "1.0/mine/achieve").get("stime"));
        screen.findViewById(R.id.tv_month).performClick();
        Screens.await(() -> "month".equals(last(server, "1.0/mine/achieve").get("stime")));
        assertEquals("", last(server, "1.0/mine/achieve").get("r_staff_id"));

        // The custom range is picked in a dialog. Start and end are chosen with
        // ScheduleCalendarFragmentTest.pickDate using -1 and 0, and btn_change sends them. The
        // query must then carry the range from a year before today to today.
        screen.findViewById(R.id.iv_calendar).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.txt_start_day).performClick();
        ScheduleCalendarFragmentTest.pickDate(screen, -1);
        range.findViewById(R.id.txt_end_day).performClick();
        ScheduleCalendarFragmentTest.pickDate(screen, 0);
        range.findViewById(R.id.btn_change).performClick();
        // The range goes out as start and end dates in yyyyMMdd, joined by a dash, which makes 17
        // characters in all.
        String stime = LocalDate.now().minusYears(1).toString("yyyyMMdd") + "-" + LocalDate.now().toString("yyyyMMdd");
        Screens.await(() -> stime.equals(last(server, "1.0/mine/achieve").get("stime")));
        assertEquals(stime, last(server, "1.0/mine/achieve").get("stime"));
        // After a custom range is applied, the view that shows the selected time becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_select_time).getVisibility());
    }
}
