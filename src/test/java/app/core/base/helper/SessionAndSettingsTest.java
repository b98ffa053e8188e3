/*
 * Robolectric checks of three helpers. UserSession must save an Account, report it, and put its
 * token into CommonMap's common request parameters, and clearing must remove both. NetworkUtils
 * must keep share ids once each as a comma-joined string. Validators must accept only eleven-digit
 * mobile numbers.
 */
package app.core.base.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alveza.common.utils.Account;
import com.alveza.datasdk.rxutils.CommonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.Validators;
import base.util.NetworkUtils;

/** The rules that the jobs rest on: the session kept and cleared, the records NetworkUtils keeps, the phone check. */
@RunWith(RobolectricTestRunner.class)
public class SessionAndSettingsTest {

    @Test
    public void theSessionIsSavedReadBackAndClearedWithItsToken() {
        Account account = new Account();
        account.id = "7";
        account.name = "张敏";
        account.token = "t-7";

        // Saving also puts the token into the common parameters, and clear takes it out again.
        UserSession.save(account);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("7", UserSession.getStaffId());
        assertEquals("张敏", UserSession.getUserName());
        assertEquals("t-7", CommonMap.getCommonParams().get("token"));

        UserSession.clear();
        assertFalse(UserSession.isLoggedIn());
        assertEquals("", UserSession.getStaffId());
        assertNull(CommonMap.getCommonParams().get("token"));
    }

    @Test
    public void recordedIdsAreKeptOnceEach() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkUtils.recordShareId(context, "12");
        NetworkUtils.recordShareId(context, "123");
        // A repeated "12" and an empty id are dropped, and "123" is kept on its own rather than
        // being taken as a repeat of "12".
        NetworkUtils.recordShareId(context, "12");
        NetworkUtils.recordShareId(context, "");

        assertEquals("12,123", NetworkUtils.getRecordedShareIds(context));
        // With no played ids recorded, the getter gives "" rather than null.
        assertEquals("", NetworkUtils.getPlayedVideoIds(context));
    }

    @Test
    public void onlyElevenDigitMobileNumbersPass() {
        assertTrue(Validators.isMobilePhone("13800000001"));
        // A number starting with 12 fails, as do ten digits, and null gives false rather than
        // throwing.
        assertFalse(Validators.isMobilePhone("12800000001"));
        assertFalse(Validators.isMobilePhone("1380000000"));
        assertFalse(Validators.isMobilePhone(null));
    }
}
