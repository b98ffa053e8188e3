package com.alveza.lxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.alveza.common.utils.Account;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.alveza.lxy.services.DownLoadAppService;
import com.alveza.lxy.services.UpdateAppService;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config2.AppConstants;
import app.core.base.helper.UserSession;
import app.dialog.UpdateDialog;
import app.util.ApkDownloadTask;
import shared.module.app.task.TaskUtils;
import stubs.server.ApiStandIn;

/** J17: the app update, from a page's checkUpdate and from the two download services. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final ApiStandIn server = TestGlobalApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the download folder is fixed when AppConstants loads (in the run's first test): external storage stays there
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstants.downloadDir).getParentFile().getParentFile().toPath());
        // The download writes straight into this folder, so it must exist before any test starts a
        // download.
        new File(AppConstants.downloadDir).mkdirs();
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));
    }

    /** A page whose script calls checkUpdate, once the answer is in. */
    private WebViewActivity checkUpdate() throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("EXTRA_WEBVIEW_URL", server.getBaseUrl() + "about.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ((WebViewActivity.WebAppInterface) shadowOf(page.webView).getJavascriptInterface("Android")).checkUpdate();
        // Either outcome ends the wait, the dialog when a release is offered or the "当前版本" toast
        // when none is, so the same helper serves both kinds of test.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog || toast().startsWith("当前版本"));
        return page;
    }

    private static String toast() {
        // Returns "" instead of null when no toast was shown, so callers can use startsWith or
        // equals without a null check.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private Intent nextStarted() throws Exception {
        // A one-slot array lets the lambda store the intent; each getNextStartedActivity call
        // takes that intent off Robolectric's queue.
        Intent[] started = new Intent[1];
        Screens.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The intent must be a VIEW of an APK mime type on the fileprovider's external path, and the
     * file it names must be 256 * 1024 = 262144 bytes long.
     */
    private static void assertInstalls(Intent install, String name) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.alveza.lxy.fileprovider/external/lxy/downloadapk/" + name, install.getDataString());
        assertEquals(256 * 1024, new File(AppConstants.downloadDir + name).length());
    }

    @Test
    public void aPageChecksDownloadsAndInstallsTheNewVersion() throws Exception {
        // The third argument is 0 in the tests whose dialog keeps a visible close button and 1 in
        // those where it is gone.
        server.publishRelease("1.0.5", "1. 预订单支持更多照片\n2. 修复已知问题", 0);
        checkUpdate();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("1", server.calls("main/update").get(0).get("type"));
        assertEquals("V 1.0.5", dialog.versionText.getText().toString());
        assertEquals("1. 预订单支持更多照片\n2. 修复已知问题", dialog.contentText.getText().toString());
        assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());

        // The click starts the download and shows the progress bar at once; the progress text
        // reads 100% by the time the install intent is out.
        dialog.updateButton.performClick();
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());
        assertInstalls(nextStarted(), "app-1.0.5.apk");
        assertEquals("100%", dialog.progressText.getText().toString());
    }

    @Test
    public void aFailedDownloadFromThePageIsToldAndTheUpdateOfferedAgain() throws Exception {
        server.publishRelease("1.0.5", "修复", 0);
        checkUpdate();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // With the server down the download cannot connect, which drives the failure path.
        server.stop(); // the download's host is gone
        dialog.updateButton.performClick();
        Screens.await(() -> toast().equals("下载失败"));
        // After a failure the dialog goes back to offering the update: the button is shown again
        // and the progress bar hidden.
        assertEquals(View.VISIBLE, dialog.updateButton.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
    }

    @Test
    public void theMainScreenStartsTheUpdateServiceThatOffersTheInstall() throws Exception {
        server.publishRelease("1.1.0", "修复", 1);
        // Robolectric records a started service but does not run it, so the test captures the
        // intent and builds UpdateAppService from it by hand.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] start = new Intent[1];
        Screens.await(() -> (start[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(UpdateAppService.class.getName(), start[0].getComponent().getClassName());
        // Drains the activities the main screen queued, so the next nextStarted returns the
        // install intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start[0]).create().startCommand(0, 1).get();

        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The service stops itself once it has handed the offer to the dialog.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("V 1.1.0", dialog.versionText.getText().toString());
        assertEquals(View.GONE, dialog.closeButton.getVisibility());
        dialog.updateButton.performClick();
        // The main screen's path saves the download as LXY.apk.
        assertInstalls(nextStarted(), "LXY.apk");
    }

    @Test
    public void theDownloadServiceOpensTheFile() throws Exception {
        server.publishRelease("1.0.5", "修复", 0);
        // downurl names the file to fetch and downpath where to write it, here lxy.apk in the
        // download folder.
        Intent start = new Intent(app, DownLoadAppService.class).putExtra("downurl", server.getBaseUrl() + "download/app-1.0.5.apk")
                .putExtra("downpath", AppConstants.downloadDir + "lxy.apk");
        DownLoadAppService service = Robolectric.buildService(DownLoadAppService.class, start).create().startCommand(0, 1).get();

        assertInstalls(nextStarted(), "lxy.apk");
        // The stop can come after the install intent, so the test waits for it.
        Screens.await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theReleaseHeldDecidesWhatIsOffered() throws Exception {
        // With no release published the main screen starts no update service, and the page check
        // only toasts that the app is current.
        Robolectric.buildActivity(MainActivity.class).setup();
        checkUpdate();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("当前版本是最新版本,不需要升级", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Publishing a forced release changes what the same check offers: a dialog with no close
        // button.
        server.publishRelease("1.1.0", "必须更新", 1);
        checkUpdate();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("V 1.1.0", dialog.versionText.getText().toString());
        assertEquals(View.GONE, dialog.closeButton.getVisibility());
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        server.publishRelease("1.0.5", "修复", 0);
        WebViewActivity page = checkUpdate();
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The main screen is opened and its started activities drained, so the later null from
        // getNextStartedActivity can only mean no install was started.
        Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The file is withdrawn, so the page's download meets an error answer and its task must
        // still reach FINISHED.
        server.withdrawRelease();
        dialog.updateButton.performClick();
        Screens.await(() -> page.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AsyncTask.Status.FINISHED, page.downloadTask.getStatus());

        // the server's error answer (404) is not taken for the file
        Intent missing = new Intent(app, UpdateAppService.class).putExtra("downurl", server.getBaseUrl() + "download/app-1.0.5.apk")
                .putExtra("downpath", AppConstants.downloadDir + "lxy.apk");
        Robolectric.buildService(UpdateAppService.class, missing).create().startCommand(0, 1);
        // Each run of the service ends by clearing forceUpdate, which is the wait's signal;
        // neither run may replace the open dialog.
        Screens.await(() -> !AppConstants.forceUpdate);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // This second run fails to connect at all, and again nothing is installed.
        server.stop();
        Intent start = new Intent(app, UpdateAppService.class).putExtra("downurl", server.getBaseUrl() + "download/app-1.0.5.apk")
                .putExtra("downpath", AppConstants.downloadDir + "lxy.apk");
        Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 1);
        Screens.await(() -> !AppConstants.forceUpdate);

        assertFalse(AppConstants.forceUpdate);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDownloadOfNoGivenLengthFromASiteRootFinishesAndAFailedOneIsReported() throws Exception {
        // Port 0 lets the OS choose a free port, which the test reads back to build the root URL.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked, with no length
            try (OutputStream out = exchange.getResponseBody()) {
                // 16 KiB of zero bytes, sent with no Content-Length.
                out.write(new byte[16 * 1024]);
            }
        });
        site.start();
        String root = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        // The listener is called from the task's threads, so the lists must be safe for concurrent
        // writes.
        List<Integer> pcts = new CopyOnWriteArrayList<>();
        List<String> ends = new CopyOnWriteArrayList<>();
        ApkDownloadTask.DownloadListener listener = new ApkDownloadTask.DownloadListener() {
            public void onFinished(String fileName) {
                ends.add(fileName);
            }

            public void onStatusChanged(int pct, String totalSize, String progressSize) {
                pcts.add(pct);
            }

            public void onFailed(String fileName) {
                ends.add("failed");
            }
        };
        try {
            // The URL is only the site root, and the finished file is expected under the name
            // bokecc.apk.
            TaskUtils.execute(new ApkDownloadTask(app, listener), root);
            Screens.await(() -> !ends.isEmpty());
        } finally {
            // Stopping the site in finally means the second run below cannot connect and must
            // report failure.
            site.stop(0);
        }
        assertEquals("bokecc.apk", ends.get(0));
        // All 16 * 1024 = 16384 bytes are written even though the length was never given.
        assertEquals(16 * 1024, new File(AppConstants.downloadDir + "bokecc.apk").length());
        // With no total size, no reported percentage may be negative.
        assertTrue(pcts.toString(), pcts.stream().allMatch(pct -> pct >= 0));

        TaskUtils.execute(new ApkDownloadTask(app, listener), root);
        Screens.await(() -> ends.size() == 2);
        assertEquals("failed", ends.get(1));
    }
}
