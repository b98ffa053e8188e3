/*
 * Follows one reservation through a day's reservation list: it is held with Bookings.hold, listed,
 * opened as an order card, changed through BookActivity and deleted. card clicks the first row and
 * waits for an OrderInfoDialog other than the one passed in, so a card still showing from before
 * is not returned. The server's reservations and bookings are read back to check that the change
 * stayed a reservation and that the delete removed it.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.OrderInfoDialog;
import stubs.server.ApiStandIn;

/** J9: the reservations of a day and hall. */
@RunWith(RobolectricTestRunner.class)
public class ReservedActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;

    private OrderInfoDialog card(RecyclerView list, Dialog before) throws InterruptedException {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof OrderInfoDialog);
        return (OrderInfoDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aReservationIsListedChangedAsAReservationAndDeleted() throws Exception {
        Bookings.signIn();
        LocalDate today = LocalDate.now();
        // true makes hold use the temporary-booking call, so this creates a reservation, not a
        // booking, for hall 1 today.
        Bookings.hold(true, 1, today, "even", "even", "");
        // The date and hall id are those the reservation was held for; all three extras go in as
        // strings.
        Intent intent = new Intent().putExtra("date", today.toString()).putExtra("hallid", "1").putExtra("hallname", "金色大厅");
        ReservedActivity reserved = Robolectric.buildActivity(ReservedActivity.class, intent).setup().get();
        RecyclerView list = reserved.findViewById(R.id.recycler_view);
        // Waits for the view holder as well as the count, since the row must be laid out before
        // its name can be read or it can be clicked.
        Screens.await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("赵六", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        OrderInfoDialog card = card(list, null);
        assertEquals("预留信息", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        // The change button starts BookActivity with the reserved flag set; the test builds that
        // screen from the captured intent.
        card.findViewById(R.id.btn_change).performClick();
        Intent change = shadowOf(reserved).getNextStartedActivity();
        assertTrue(change.getBooleanExtra("reserved", false));
        BookActivity book = Robolectric.buildActivity(BookActivity.class, change).setup().get();
        ((EditText) book.findViewById(R.id.edt_book_name)).setText("孙八");
        book.findViewById(R.id.btn_send).performClick();
        Screens.await(book::isFinishing);
        // The edit lands on the reservation's contact and creates no booking.
        assertEquals("孙八", server.reservations().get(0).get("contact"));
        assertTrue(server.bookings().isEmpty());

        // Passing the previous card makes card wait for a new dialog; the confirmation's left
        // button carries out the delete.
        card(list, card).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        Screens.await(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.reservations().isEmpty());
    }
}
