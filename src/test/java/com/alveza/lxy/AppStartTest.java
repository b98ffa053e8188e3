/*
 * Walks the app's start: builds SplashActivity, waits until its start report reaches the shared
 * server from TestGlobalApplication, lets 2.5 s of looper time pass, then builds the activity the
 * splash launched. The tests vary the saved session, the channel meta-data, back presses and the
 * process list. They check which screen follows and what the server recorded.
 */
package com.alveza.lxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.alveza.common.utils.Account;
import com.alveza.lxy.activity.LoginActivity;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.activity.SplashActivity;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.core.base.helper.UserSession;
import app.util.HallManager;
import stubs.server.ApiStandIn;

/** J1: the app's start, from GlobalApplication through SplashActivity to Login or Main. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final ApiStandIn server = TestGlobalApplication.server;

    /**
     * Returns the activity the splash started last, or null. The assertion fails if 2500 ms of
     * looper time was not enough for the splash to finish.
     */
    private Activity afterSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the start report first, since the server answers in real time while advance
        // only moves looper time.
        Screens.await(() -> !server.calls("1.0/app/start").isEmpty());
        Screens.advance(2500);
        assertTrue(splash.isFinishing());
        return Screens.next(splash);
    }

    @Test
    public void loggedOutStartReportsAndOpensLogin() throws Exception {
        Activity next = afterSplash();

        // Exactly one start report is expected, so building the splash must not send it twice.
        assertEquals(1, server.calls("1.0/app/start").size());
        assertTrue(next instanceof LoginActivity);
    }

    @Test
    public void savedSessionFetchesHallsAndOpensMain() throws Exception {
        // Saving the account the server gives for this phone puts the app in the state an earlier
        // login leaves behind.
        UserSession.save(new Gson().fromJson(server.accountJson("13800000001"), Account.class));

        Activity next = afterSplash();

        assertTrue(next instanceof MainActivity);
        Screens.await(() -> !server.calls("1.0/dashboard/halls").isEmpty());
        assertEquals("海景大酒店", HallManager.getCompanyName());
    }

    @Test
    public void aChannelIdIsReportedWithItsChannel() throws Exception {
        GlobalApplication app = GlobalApplication.getGlobalApp();
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "bdsem_77");
        // The channel meta-data is written into Robolectric's package info before loadUmengChannel
        // reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        app.loadUmengChannel(app);
        app.registerUmeng(GlobalApplication.umeng_channel_ID, GlobalApplication.umeng_channel);
        Screens.await(() -> !server.calls("top/sem").isEmpty());

        // From the meta-data value "bdsem_77", the id "77" is what must reach top/sem as parameter
        // c.
        assertEquals("77", server.calls("top/sem").get(0).get("c"));
    }

    @Test
    public void backTwiceLeavesTheSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = controller.get();

        // The first back press alone must not finish the splash; only the second one does.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // After the splash is destroyed, 2500 ms pass so that any pending delayed launch would
        // run, and no activity may be started.
        controller.pause().stop().destroy();
        Screens.advance(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutItsProcessNameTheAppStillStartsAsTheMainProcess() {
        GlobalApplication app = GlobalApplication.getGlobalApp();
        // An empty running-process list leaves no process name to compare, and isMainProcess must
        // still answer true.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());

        assertTrue(app.isMainProcess());
    }
}
