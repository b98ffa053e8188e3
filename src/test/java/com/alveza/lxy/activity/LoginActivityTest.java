/*
 * Exercises the login screen end to end: typing phone and password, requesting a verification
 * code, then logging in with it. requestCode and logIn each reset ShadowToast, click, and wait for
 * a toast or for the screen to finish, so every assertion reads the toast of the latest action.
 * The code sent is read back from the server by its last session id, letting tests log in with the
 * real code or a deliberately different one. The countdown test moves the clock with
 * Screens.advance to check the get-code button's label and enabled state over time.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.base.helper.UserSession;
import app.util.HallManager;
import stubs.server.ApiStandIn;

/** J2: login with phone, password and the code the stand-in sends; the refusals and the code button's countdown. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    /**
     * JUnit creates a new instance for each test method, so every test builds its own
     * LoginActivity and looks up its own get-code button.
     */
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    private final TextView getCode = login.findViewById(R.id.txt_getcode);

    /** The text of the toast on screen (the app's toasts draw their text in a TextView of their own). */
    public static String lastToast() {
        // Casting the toast's view to TextView relies on the app building its toasts with a
        // TextView; a toast with another view would throw ClassCastException.
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Types the account, taps get-code and waits for the answer; the code the stand-in sent, or null. */
    private String requestCode(String username, String password) throws InterruptedException {
        type(R.id.edt_username, username);
        type(R.id.edt_password, password);
        ShadowToast.reset();
        getCode.performClick();
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        // Returns null when no code was issued for the latest session, which is how the
        // wrong-password test sees that no code was sent.
        return server.codeFor(server.lastSessionId());
    }

    private void logIn(String code) throws InterruptedException {
        type(R.id.edt_vcode, code);
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // Waits for either outcome: success finishes the screen, a refusal shows a toast.
        Screens.await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void codeThenLoginSavesTheSessionAndOpensMain() throws Exception {
        String code = requestCode("13800000001", "123456");
        assertEquals("发送成功", lastToast());

        logIn(code);
        // logIn's wait can end on a toast shown before the screen closes, so the finish is awaited
        // on its own.
        Screens.await(() -> login.isFinishing());

        assertTrue(UserSession.isLoggedIn());
        assertEquals("张敏", UserSession.getStaffName());
        // The saved token maps back to this phone on the server, so the session holds the token
        // the server issued.
        assertEquals("13800000001", server.userOf(UserSession.getAccount().token));
        assertEquals("海景大酒店", HallManager.getCompanyName());
        assertTrue(Screens.next(login) instanceof MainActivity);
    }

    @Test
    public void theCodeButtonCountsDownFromFifteenAndComesBack() throws Exception {
        requestCode("13800000001", "123456");

        // One second after the request the label reads 15 s; 15.5 s later (16.5 s in all) it reads
        // 0 s and is still disabled; one more second restores the original label and enables it.
        Screens.advance(1000);
        assertEquals("15 s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        Screens.advance(15500);
        assertEquals("0 s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        Screens.advance(1000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void emptyFieldsAreReportedAndTheCodeButtonComesBack() throws Exception {
        // These clicks show their toasts at once, so the text is read without waiting.
        getCode.performClick();
        assertEquals("请输入用户名", lastToast());
        type(R.id.edt_username, "13800000001");
        getCode.performClick();
        assertEquals("请输入密码", lastToast());
        // Neither refusal calls the vcode endpoint, and a second later the button is enabled
        // again, so a refused request does not leave it locked.
        assertTrue(server.calls("1.0/user/vcode").isEmpty());
        Screens.advance(1000);
        assertTrue(getCode.isEnabled());

        requestCode("13800000001", "123456");
        // An empty code is refused on the screen; the login endpoint receives no call.
        logIn("");
        assertEquals("请输入验证码", lastToast());
        assertTrue(server.calls("1.0/user/login").isEmpty());
    }

    @Test
    public void aWrongPasswordGetsNoCodeAndTheUserCanRetry() throws Exception {
        assertNull(requestCode("13800000001", "wrong"));
        assertEquals("用户名或密码错误", lastToast());
        Screens.advance(1000);
        assertTrue(getCode.isEnabled());

        String code = requestCode("13800000001", "123456");
        // A code obtained with the right password fails while the password field is wrong, then
        // logs in once the right password is typed back, so the code survives a failed attempt.
        type(R.id.edt_password, "654321");
        logIn(code);
        assertEquals("用户名或密码错误", lastToast());

        type(R.id.edt_password, "123456");
        logIn(code);
        assertTrue(login.isFinishing());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneStillLogsIn() throws Exception {
        String code = requestCode("13800000002", "654321");

        // Picks a six-digit value sure to differ from the issued code, so the refusal is not
        // missed when the real code is 000000.
        logIn(code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", lastToast());
        assertFalse(UserSession.isLoggedIn());

        // The right code still logs in after a wrong one was tried.
        logIn(code);
        assertTrue(login.isFinishing());
        assertEquals("李强", UserSession.getStaffName());
    }
}
