/*
 * Drives the change-password screen through Robolectric as a signed-in user, checking its local
 * field checks and the server's verdict on the old password. openAsSignedIn stores the account
 * before the activity is built, so the screen starts with a session. The change helper fills the
 * three fields, clicks the button, waits for a toast and returns its text through
 * LoginActivityTest.lastToast. The server's passwordOf and calls show whether a request was sent
 * and what it changed.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.alveza.common.utils.Account;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.base.helper.UserSession;
import stubs.server.ApiStandIn;

/** J5: changing the password, its local checks and the server's check of the old one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    private ChangePassWordActivity screen;

    @Before
    public void openAsSignedIn() {
        // The session is saved before buildActivity, so the screen is created already logged in;
        // the account JSON is the server's record for this phone.
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        screen = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
    }

    /**
     * Returns the text of the toast from one attempt; ShadowToast is reset first so the wait can
     * only end on a toast from this click, which matters when a test calls it several times in a
     * row.
     */
    private String change(String old, String fresh, String confirm) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edt_confirm_new_password)).setText(confirm);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_change_password).performClick();
        // The answer may come after a server round trip, so the helper polls for a toast rather
        // than reading one right after the click.
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        return LoginActivityTest.lastToast();
    }

    @Test
    public void theNewPasswordIsKeptAndTheScreenCloses() throws Exception {
        EditText fresh = screen.findViewById(R.id.edt_new_password);
        // Toggling chk_show twice checks both directions: first plain text with no password
        // transformation, then the mask restored.
        screen.findViewById(R.id.chk_show).performClick();
        assertFalse(fresh.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Masking with TYPE_MASK_CLASS compares only the input class, ignoring variation flags
        // such as the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, fresh.getInputType() & InputType.TYPE_MASK_CLASS);
        screen.findViewById(R.id.chk_show).performClick();
        assertTrue(fresh.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The old value matches what the server holds for this account, so the change goes
        // through: the server then holds abc123 and the screen finishes.
        assertEquals("修改成功", change("123456", "abc123", "abc123"));

        assertTrue(screen.isFinishing());
        assertEquals("abc123", server.passwordOf("13800000001"));
    }

    @Test
    public void eachCheckStopsTheChangeWithItsMessage() throws Exception {
        // These five attempts each fail one local check in turn: empty old, empty new, a
        // five-character new below the six-character minimum, empty confirmation, and a
        // confirmation that differs; none reaches the change_password endpoint.
        assertEquals("请输入旧密码", change("", "abc123", "abc123"));
        assertEquals("请输入新密码", change("123456", "", ""));
        assertEquals("请输入至少6位新密码", change("123456", "abc12", "abc12"));
        assertEquals("请输入确认新密码", change("123456", "abc123", ""));
        assertEquals("请输入两次输入的密码是正确", change("123456", "abc123", "abc124"));
        assertTrue(server.calls("1.0/system/change_password").isEmpty());

        // Only a wrong old password with otherwise valid fields reaches the server; its refusal
        // leaves the screen open and the stored password unchanged.
        assertEquals("原密码错误", change("654321", "abc123", "abc123"));
        assertFalse(screen.isFinishing());
        assertEquals("123456", server.passwordOf("13800000001"));
    }
}
