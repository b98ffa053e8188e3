/*
 * Feeds push-message JSON to UMPushIntentService by starting it as a Robolectric service with the
 * message in the "body" extra. It then reads the notification posted for the message from the
 * shadow NotificationManager. The id used is the value messageCount had before the message
 * arrived. Firing the notification's content and delete intents lets the tests check several
 * things: the activity stack the message opens, the top/count_plush reports sent to the API
 * server, and the click and dismissal lists UTrack records. A message with a picture is posted
 * only after the picture is fetched, so those tests wait for the notification.
 */
package com.alveza.lxy.xmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alveza.lxy.Screens;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.activity.SpaceActivity;
import com.alveza.lxy.activity.WebViewActivity;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.player.DancePlayActivity;
import com.alveza.lxy.player.DancePlayActivityTest;
import com.sun.net.httpserver.HttpServer;
import com.umeng.message.UTrack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.ApiStandIn;

/** J22: a push message arrives, is shown as a notification, and is tapped or dismissed. */
@RunWith(RobolectricTestRunner.class)
public class UMPushIntentServiceTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    /**
     * The application whose NotificationManager and started activities are inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The message JSON that the push service hands over, with its custom JSON (type and param). */
    public static String message(String type, String param, String largeIcon) throws Exception {
        // The custom part goes into the body as a serialized string, not an object, while param
        // stays a JSON object inside it.
        JSONObject custom = new JSONObject().put("type", type).put("param", new JSONObject(param));
        return new JSONObject().put("body", new JSONObject().put("title", "今日推荐").put("text", "新视频上线")
                .put("largeIcon", largeIcon).put("custom", custom.toString())).toString();
    }

    /** Hands the message to the service as the push host does; the notification posted for it, or null. */
    private Notification arrive(String body) {
        // The notification for this message is looked up under messageCount's value before the
        // service handles it.
        int id = UMPushIntentService.messageCount;
        Intent intent = new Intent(app, UMPushIntentService.class).putExtra("body", body);
        // create() followed by startCommand(0, 1) handles the message at once; a picture download
        // may post the notification later.
        Robolectric.buildService(UMPushIntentService.class, intent).create().startCommand(0, 1);
        // Returns null when nothing has been posted under that id yet.
        return notification(id);
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static Intent target(Notification notification) {
        // The content intent carries a stack of intents. MainActivity is always first, and the
        // last one is the screen the message opens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        return stack[stack.length - 1];
    }

    @Test
    public void aVideoMessageIsShownThenTappedAndDismissedWithItsReports() throws Exception {
        DancePlayActivityTest.network(ConnectivityManager.TYPE_WIFI, "WIFI");
        UTrack track = UTrack.getInstance(app);
        // UTrack is one shared instance, so clicks are counted relative to the size before this
        // message.
        int clicks = track.clicks.size();
        Notification notification = arrive(message("1", "{\"vid\":\"5001\",\"id\":\"88\",\"job_id\":\"j7\"}", ""));

        assertEquals("今日推荐", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新视频上线", notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        // After the tap the first started activity is the message's target and the second is
        // MainActivity; the target intent builds the player.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Activity player = Robolectric.buildActivity(DancePlayActivity.class, tapped).setup().get();
        Screens.await(() -> !server.calls("top/count_plush").isEmpty());
        // A tap reports the message id, the type and the job_id, with tag 1.
        Map<String, String> report = server.calls("top/count_plush").get(0);
        assertEquals("88", report.get("id"));
        assertEquals("1", report.get("type"));
        assertEquals("j7", report.get("job_id"));
        assertEquals("1", report.get("tag"));
        assertEquals("5001", ((DancePlayActivity) player).vid);
        // The tap adds two entries to UTrack's clicks.
        assertEquals(clicks + 2, track.clicks.size());

        // Dismissing sends a second report with tag 2 and the same id and job_id. The last
        // dismissal recorded equals the last click entry.
        notification.deleteIntent.send();
        Screens.await(() -> server.calls("top/count_plush").size() == 2);
        Map<String, String> dismissal = server.calls("top/count_plush").get(1);
        assertEquals("2", dismissal.get("tag"));
        assertEquals("88", dismissal.get("id"));
        assertEquals("j7", dismissal.get("job_id"));
        assertEquals(track.clicks.get(track.clicks.size() - 1), track.dismissals.get(track.dismissals.size() - 1));
    }

    @Test
    public void theTypePicksTheTargetAndAnEmptyOrBrokenMessageShowsNothing() throws Exception {
        // Type 2 opens WebViewActivity with the param's url, and type 3 opens SpaceActivity with
        // its uid. Type 1 without a vid leaves MainActivity as the last intent.
        Intent web = target(arrive(message("2", "{\"url\":\"http://127.0.0.1/page\"}", "")));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", web.getStringExtra("EXTRA_WEBVIEW_URL"));
        Intent space = target(arrive(message("3", "{\"uid\":\"101\"}", "")));
        assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals("101", space.getStringExtra("uid"));
        Intent main = target(arrive(message("1", "{}", "")));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // An empty body, a truncated JSON and a body without text or param all post nothing.
        assertNull(arrive(""));
        assertNull(arrive("{\"body\":"));
        assertNull(arrive(new JSONObject().put("body", new JSONObject().put("title", "t").put("custom", "{\"type\":\"1\"}")).toString()));
    }

    @Test
    public void aMessagePictureIsDownloadedFirstAndTheTapStillCarriesTheVideo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64x32 PNG, served by a local server on a free port.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        pictures.start();
        // The port is kept so the same URL can be used after the server stops, when nothing
        // answers there.
        int port = pictures.getAddress().getPort();
        try {
            String picture = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/p.png";
            int id = UMPushIntentService.messageCount;
            arrive(message("1", "{\"vid\":\"5002\",\"id\":\"89\"}", picture));
            // The notification appears only after the picture has been fetched.
            Screens.await(() -> notification(id) != null);
            Notification notification = notification(id);

            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
            // The message's vid reaches the target intent as the "mid" extra.
            assertEquals("5002", target(notification).getStringExtra("mid"));
        } finally {
            pictures.stop(0);
        }

        // the picture's host unreachable: the message is still shown, without the picture
        int id = UMPushIntentService.messageCount;
        // With the server stopped the fetch fails. The notification is still posted, without a
        // picture, and it still carries the vid.
        arrive(message("1", "{\"vid\":\"5003\"}", "http://127.0.0.1:" + port + "/p.png"));
        Screens.await(() -> notification(id) != null);
        assertNull(notification(id).extras.get(Notification.EXTRA_PICTURE));
        assertEquals("5003", target(notification(id)).getStringExtra("mid"));
    }
}
