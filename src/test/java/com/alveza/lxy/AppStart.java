package com.alveza.lxy;

import android.app.Activity;

import com.alveza.common.utils.Account;
import com.alveza.lxy.activity.SplashActivity;
import com.alveza.lxy.app.TestGlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.base.helper.UserSession;

/**
 * README's start command: the app from its launcher under Robolectric, with the API stand-in up. Prints each
 * screen it reaches and writes its screenshot under target/screens/. With -Dstaff=PHONE it starts with that staff
 * member's session saved (as an earlier login leaves it), else logged out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String staff = System.getProperty("staff", "");
        if (!staff.isEmpty()) {
            Account account = new com.google.gson.Gson().fromJson(TestGlobalApplication.server.accountJson(staff), Account.class);
            UserSession.save(account);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "1-splash");
        Screens.advance(2500);
        Activity next = Screens.next(splash);
        Screens.await(() -> false == (next == null));
        show(next, "2-" + next.getClass().getSimpleName());
    }

    private static void show(Activity activity, String name) throws Exception {
        Screens.await(() -> true);
        System.out.println("screen: " + activity.getClass().getName() + " -> " + Screens.shoot(activity, name));
    }
}
