/*
 * Drives RxHelper requests against a local ApiStandIn server and checks which callback method each
 * answer reaches. Each test starts its own server in setUp and points ApiClient at it, then stops
 * it in tearDown. Requests are enqueued with a Result that records the callback's arguments, and
 * await drains the Robolectric main looper until one of them arrives. Login tests first get a
 * verification session through askCode, then ask the server for the code it issued to that
 * session.
 */
package com.alveza.datasdk.rxutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alveza.datasdk.app.ApiClient;
import com.alveza.datasdk.app.SplashApiClient;
import com.alveza.datasdk.app.UrlApiClient;
import com.alveza.datasdk.model.IpModel;
import com.alveza.datasdk.model.User;
import com.alveza.datasdk.model.VscodeModel;
import com.alveza.datasdk.service.SpareUrlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.server.ApiStandIn;

/** RxHelper and BasicService against the API stand-in: the envelope read into onSuccess / onFailure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxHelperTest {

    /** Records what reaches the callback. */
    static class Result<T> extends RxCallback<T> {
        /**
         * Fields keep their defaults (null, 0, false) until a callback fills them, so a test that
         * times out sees null data and code 0.
         */
        T data;
        String message;
        int code;
        boolean done;

        @Override
        public void onSuccess(T data, CallbackListener.EntityBody body) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String message, int code) {
            this.message = message;
            this.code = code;
            done = true;
        }

        /**
         * Polls for up to 10 s of wall-clock time and returns this even if no callback arrived, so
         * callers see a timeout only through done or the fields, never through an exception.
         */
        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                // Under Robolectric, work posted to the main looper runs only when the looper is
                // idled, so it is drained on every pass before the 10 ms sleep.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    private final ApiStandIn server = new ApiStandIn();

    @Before
    public void setUp() throws Exception {
        // server.start() returns the base URL it listens on, and ApiClient must point there before
        // any test builds a request.
        ApiClient.resetBaseUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * If the vcode request fails or times out, data is null and getSessionid throws, so a broken
     * session step fails the test here rather than later.
     */
    private String askCode() throws InterruptedException {
        Result<VscodeModel> vcode = new Result<>();
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().getVcode("13800000001", "123456"), vcode);
        return vcode.await().data.getSessionid();
    }

    @Test
    public void loginWithTheIssuedCodeGivesTheUser() throws Exception {
        String session = askCode();
        Result<User> login = new Result<>();
        RxHelper.getInstance().enqueue(null,
                RxHelper.apiService().postLogin("13800000001", "123456", session, server.codeFor(session)), login);

        assertNotNull(login.await().data);
        assertEquals("S001", login.data.getStaff().userno);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        String session = askCode();
        // Chooses a code that cannot match: an issued "0000" gives "1111", and any other code,
        // e.g. "4821", gives "0000".
        String wrong = server.codeFor(session).equals("0000") ? "1111" : "0000";
        Result<User> login = new Result<>();
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().postLogin("13800000001", "123456", session, wrong), login);

        login.await();
        assertEquals(null, login.data);
        // A refused login arrives through onFailure with the server's code 1 and its message text,
        // while data stays null because onSuccess is never called.
        assertEquals(1, login.code);
        assertEquals("验证码错误", login.message);
    }

    @Test
    public void aFailedConnectionIsReportedAsANetworkFailure() throws Exception {
        // Stopping the server before enqueueing makes the connection itself fail, which RxHelper
        // reports as CODE_NETWORK instead of a code from the server.
        server.stop();
        Result<VscodeModel> vcode = new Result<>();
        RxHelper.getInstance().enqueue(null, RxHelper.apiService().getVcode("13800000001", "123456"), vcode);

        assertEquals(RxHelper.CODE_NETWORK, vcode.await().code);
    }

    @Test
    public void commonParamsGivenTwiceAreKept() {
        // Both clients get the same map twice, and the second getInstance call must not drop the
        // channel entry given by the first.
        Map<String, String> params = new HashMap<>(Collections.singletonMap("channel", "c1"));
        ApiClient.getInstance(params);
        ApiClient.getInstance(params);
        SplashApiClient.getInstance(params);
        SplashApiClient.getInstance(params);

        assertEquals("c1", ApiClient.getCommonParams().get("channel"));
        assertEquals("c1", SplashApiClient.getCommonParams().get("channel"));
    }

    @Test
    public void aUrlClientSendsItsParamsToTheAddressSetLast() throws Exception {
        UrlApiClient client = new UrlApiClient();
        client.baseUrl = server.getBaseUrl();
        // The base URL is reset to an empty value and then to an unreachable port before the real
        // one, so a successful request shows that only the last reset counts.
        client.resetBaseUrl("");
        client.resetBaseUrl("127.0.0.1:1");
        client.resetBaseUrl(server.getBaseUrl());
        Result<VscodeModel> vcode = new Result<>();
        RxHelper.getInstance().enqueue(null,
                client.getUrlService(Collections.singletonMap("channel", "c1")).getVcode("13800000001", "123456"), vcode);

        assertNotNull(vcode.await().data);
        // The first vcode call the server recorded must carry the channel parameter that was given
        // to getUrlService.
        assertEquals("c1", server.calls("1.0/user/vcode").get(0).get("channel"));
    }

    @Test
    public void aSpareUrlAnswerThatIsNoJsonIsAFailure() throws Exception {
        Result<IpModel> answer = new Result<>();
        // The requested path serves a wav file, not JSON. The anonymous callback maps
        // SpareUrlService's two outcomes onto a Result so that await can wait on it. Failure is
        // recorded as CODE_BAD_DATA with an empty message, since onFailure itself passes no
        // message or code.
        SpareUrlService.getSpareUrl(server.getBaseUrl() + "media/5001/1.wav", new SpareUrlService.CallBack() {
            @Override
            public void onSuccess(IpModel ipModel) {
                answer.onSuccess(ipModel, null);
            }

            @Override
            public void onFailure() {
                answer.onFailure("", RxHelper.CODE_BAD_DATA);
            }
        });

        assertEquals(RxHelper.CODE_BAD_DATA, answer.await().code);
    }
}
