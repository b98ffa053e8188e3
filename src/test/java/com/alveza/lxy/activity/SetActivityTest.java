/*
 * Checks the settings screen: the version label, that each row starts its screen, the call-centre
 * row's dial intent and logout. open clicks a row and returns the activity it started via
 * Screens.next. Logout asks for confirmation first, so the session stays until the dialog's left
 * button is clicked, after which the screen finishes and login opens. A second test opens the
 * screen with no session and expects the exit button hidden.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alveza.common.utils.Account;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.base.helper.UserSession;

/** J4: the settings screen's rows, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private Activity open(int row, Activity set) {
        set.findViewById(row).performClick();
        return Screens.next(set);
    }

    @Test
    public void rowsOpenTheirScreensAndLogoutReturnsToLogin() {
        UserSession.save(new Gson().fromJson(TestGlobalApplication.server.accountJson("13800000001"), Account.class));
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();

        assertEquals("版本号：1.0.4", ((TextView) set.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(open(R.id.ll_change_pwd, set) instanceof ChangePassWordActivity);
        assertTrue(open(R.id.ll_about, set) instanceof AboutActivity);
        assertTrue(open(R.id.ll_official_weixin, set) instanceof OfficialActivity);
        // The call-centre row starts ACTION_DIAL, which shows the number without placing a call,
        // so the raw intent is read rather than an activity.
        set.findViewById(R.id.ll_call_center).performClick();
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234567890", dial.getDataString());

        set.findViewById(R.id.btnExit).performClick();
        // Clicking exit only opens the confirmation dialog.
        assertTrue(UserSession.isLoggedIn());
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();

        // Confirming clears the session, finishes settings and starts LoginActivity.
        assertFalse(UserSession.isLoggedIn());
        assertTrue(set.isFinishing());
        assertTrue(Screens.next(set) instanceof LoginActivity);
    }

    @Test
    public void logoutIsOfferedOnlyWhenLoggedIn() {
        // No session is saved in this test, so the screen is built logged out.
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();

        assertEquals(View.GONE, set.findViewById(R.id.btnExit).getVisibility());
    }
}
