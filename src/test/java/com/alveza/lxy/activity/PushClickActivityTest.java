/*
 * Covers how PushClickActivity routes a push click: vendor extras lead straight to a screen, while
 * a message body is handed to onMessage, which picks the target from the message type. The click
 * helper builds the activity with the given extras, calls onMessage when a body is present, checks
 * the activity finished and drains every started intent to pick the screen that matters. screen
 * reduces a component to its simple class name. The first test follows the click into
 * DancePlayActivity to check the click report carries the push ids.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alveza.common.utils.Account;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.player.DancePlayActivity;
import com.alveza.lxy.player.DancePlayActivityTest;
import com.alveza.lxy.xmpush.UMPushIntentServiceTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import app.core.base.helper.UserSession;
import stubs.server.ApiStandIn;

/** J23: the vendor channel opens PushClickActivity with its extras, or hands it the message. */
@RunWith(RobolectricTestRunner.class)
public class PushClickActivityTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The click opened with the given extras, then (with a body) the message handed over; the screen on top. */
    private Intent click(Intent extras) {
        // new Intent(extras) copies the given extras, and setClass aims the copy at
        // PushClickActivity.
        Intent intent = new Intent(extras).setClass(app, PushClickActivity.class);
        PushClickActivity activity = Robolectric.buildActivity(PushClickActivity.class, intent).setup().get();
        // A body is handed over by calling onMessage directly after setup, as the channel would.
        if (intent.hasExtra("body")) {
            activity.onMessage(intent);
        }
        assertTrue(activity.isFinishing());
        Intent target = null;
        // Drains all started activities: the first is kept unless it is MainActivity, in which
        // case later ones replace it, so the result is the first non-main screen or else the last
        // one started; draining also leaves the queue empty for the next click.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (target == null || screen(target).equals("MainActivity")) {
                target = next;
            }
        }
        return target;
    }

    private static String screen(Intent intent) {
        // Drops everything up to the last dot, so full and leading-dot short class names both give
        // the bare name.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void opushExtrasOpenTheVideoWhichReportsTheClickWithItsIds() throws Exception {
        // A Wi-Fi network and media info of 60000 ms with no preparation delay let the player
        // start playing in the test.
        DancePlayActivityTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent target = click(new Intent().putExtra("opush", "1").putExtra("opush_type", "1")
                .putExtra("opush_vid", "5003").putExtra("opush_job_id", "j8").putExtra("id", "90"));

        assertEquals("DancePlayActivity", screen(target));
        DancePlayActivity player = Robolectric.buildActivity(DancePlayActivity.class, target).setup().get();
        // The report and playback can come in either order, so the wait covers both.
        Screens.await(() -> !server.calls("top/count_plush").isEmpty() && player.mVideoView.isPlaying());
        Map<String, String> report = server.calls("top/count_plush").get(0);
        // id, type and job_id in the report come from the id, opush_type and opush_job_id extras.
        assertEquals("90", report.get("id"));
        assertEquals("1", report.get("type"));
        assertEquals("j8", report.get("job_id"));
        assertTrue(player.mVideoView.isPlaying());
    }

    @Test
    public void aMessageBodyRoutesByTypeAndAnEmptyOrBrokenOneOpensTheMainScreen() throws Exception {
        // Type 3 opens SpaceActivity with uid and job_id as extras; type 2 opens WebViewActivity
        // with the url as EXTRA_WEBVIEW_URL.
        Intent space = click(new Intent().putExtra("body", UMPushIntentServiceTest.message("3", "{\"uid\":\"102\",\"job_id\":\"j9\"}", "")));
        assertEquals("SpaceActivity", screen(space));
        assertEquals("102", space.getStringExtra("uid"));
        assertEquals("j9", space.getStringExtra("job_id"));
        Intent web = click(new Intent().putExtra("body", UMPushIntentServiceTest.message("2", "{\"url\":\"http://127.0.0.1/page\"}", "")));
        assertEquals("WebViewActivity", screen(web));
        assertEquals("http://127.0.0.1/page", web.getStringExtra("EXTRA_WEBVIEW_URL"));
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
        // After signing in, a type-3 message for uid 1 ends on MainActivity instead of
        // SpaceActivity.
        assertEquals("MainActivity", screen(click(new Intent().putExtra("body", UMPushIntentServiceTest.message("3", "{\"uid\":\"1\"}", "")))));

        // A type-2 message whose param is an empty array, a body that is not JSON and an intent
        // with no extras each fall back to MainActivity.
        assertEquals("MainActivity", screen(click(new Intent().putExtra("body", "{\"body\":{\"custom\":\"{\\\"type\\\":\\\"2\\\",\\\"param\\\":[]}\"}}"))));
        assertEquals("MainActivity", screen(click(new Intent().putExtra("body", "not json"))));
        assertEquals("MainActivity", screen(click(new Intent())));
    }

    @Test
    public void anEmptyBodyOnlyClosesTheClick() {
        // With an empty body, setup itself starts MainActivity; a later onMessage with the same
        // intent only finishes and starts nothing more.
        Intent intent = new Intent(app, PushClickActivity.class).putExtra("body", "");
        PushClickActivity activity = Robolectric.buildActivity(PushClickActivity.class, intent).setup().get();
        assertEquals("MainActivity", screen(shadowOf(app).getNextStartedActivity()));

        activity.onMessage(intent);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
