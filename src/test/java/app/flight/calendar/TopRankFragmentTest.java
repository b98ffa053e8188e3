/*
 * Tests the ranking tab of MainActivity, reusing the schedule test's signInAndBook, fragment, rows
 * and last helpers. Bookings are made through the app and the tab is opened. The checks read the
 * day and case parameters of the achieve_top request and the texts of laid-out rows. Row 0 holds
 * the leaders' names and the measure switches; the rows after it list staff with their figures.
 */
package app.flight.calendar;

import static app.flight.calendar.ScheduleCalendarFragmentTest.fragment;
import static app.flight.calendar.ScheduleCalendarFragmentTest.last;
import static app.flight.calendar.ScheduleCalendarFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.common.image.ImagePickActivityTest;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.AchieveActivity;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.app.TestGlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiStandIn;

/** J11: the ranking tab ranks the staff by what they booked; the user's own row opens the achievements. */
@RunWith(RobolectricTestRunner.class)
public class TopRankFragmentTest {

    /**
     * Application-wide server object that the bookings and ranking requests go to.
     */
    private final ApiStandIn server = TestGlobalApplication.server;

    /**
     * Reads a TextView in a laid-out child, so the list must have been through layout for the
     * child to exist.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void ranksByTablesThenSessionsAndOwnRowOpensAchievements() throws Exception {
        // tables: staff 1 has 10, staff 2 has 11 + 12; sessions: staff 1 one, staff 2 two
        ScheduleCalendarFragmentTest.signInAndBook(server, new int[]{1, 2, 2}, new int[]{1, 2, 3});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.tab_rank).performClick();
        View tab = fragment(main, TopRankFragment.class).requireView();
        // Three rows: row 0 is the leader block and one row follows per staff member, as the name
        // and count checks show.
        Screens.await(() -> rows(tab) == 3);
        RecyclerView list = ImagePickActivityTest.layout(tab.findViewById(R.id.recycler_view));
        // The default request asks for 7 days and case 1, the tables measure.
        assertEquals("7", last(server, "1.0/dashboard/achieve_top").get("day"));
        assertEquals("1", last(server, "1.0/dashboard/achieve_top").get("case"));
        // Staff 2 leads with 11 + 12 = 23 tables over staff 1's 10, so staff 2 is named first and
        // row 1 shows 23.
        assertEquals("李强", text(list, 0, R.id.txt_top_one));
        assertEquals("张敏", text(list, 0, R.id.txt_top_second));
        assertEquals("23", text(list, 1, R.id.txt_rank_table_num));

        // txt_sessions switches to case 2; staff 1 has one session, so row 2 becomes the signed-in
        // member with 1.
        list.getChildAt(0).findViewById(R.id.txt_sessions).performClick();
        Screens.await(() -> "2".equals(last(server, "1.0/dashboard/achieve_top").get("case")));
        Screens.await(() -> "1".equals(text(list, 2, R.id.txt_rank_table_num)));
        assertEquals("张敏", text(list, 2, R.id.txt_rank_name));

        // Row 2 is the signed-in member's own row, and it opens AchieveActivity.
        list.getChildAt(2).performClick();
        assertEquals(AchieveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBookingsRankNobodyAndADaySwitchKeepsTheChosenMeasure() throws Exception {
        // Empty arrays only sign in, so no booking exists.
        ScheduleCalendarFragmentTest.signInAndBook(server, new int[0], new int[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rank).performClick();
        View tab = fragment(main, TopRankFragment.class).requireView();
        // With nobody ranked, only the leader row is left and its first name is empty.
        Screens.await(() -> rows(tab) == 1);
        RecyclerView list = ImagePickActivityTest.layout(tab.findViewById(R.id.recycler_view));
        assertEquals("", text(list, 0, R.id.txt_top_one));

        // txt_cash_pledge selects case 3. The 7-day radio then reloads as the third request and
        // keeps case 3.
        list.getChildAt(0).findViewById(R.id.txt_cash_pledge).performClick();
        Screens.await(() -> "3".equals(last(server, "1.0/dashboard/achieve_top").get("case")));
        tab.findViewById(R.id.rab_top_radio_7).performClick();
        Screens.await(() -> server.calls("1.0/dashboard/achieve_top").size() == 3);
        assertEquals("3", last(server, "1.0/dashboard/achieve_top").get("case"));
        assertEquals("7", last(server, "1.0/dashboard/achieve_top").get("day"));
    }
}
