/*
 * Checks that the privacy and user-service links on the login, about and Mine screens each start
 * WebViewActivity and that its page loads the expected URL. The page helper clicks a link, takes
 * the started activity from Screens.next and reads the WebView's last loaded URL through its
 * Robolectric shadow. The Mine tab's links are tested after saving a session, opening MainActivity
 * and selecting that tab.
 */
package com.alveza.lxy.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alveza.common.utils.Account;
import com.alveza.lxy.R;
import com.alveza.lxy.Screens;
import com.alveza.lxy.app.TestGlobalApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.base.helper.UserSession;

/** J3: the privacy and user-service links of Login, About and the Mine tab open their pages in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    /** Taps the link and opens the page it starts; the URL that the page loads. */
    private String page(Activity screen, int link) {
        screen.findViewById(link).performClick();
        Activity page = Screens.next(screen);
        assertTrue(page instanceof WebViewActivity);
        // The WebView is found by webview_container in the started page, and its shadow records
        // the URL it was asked to load.
        return shadowOf((WebView) page.findViewById(R.id.webview_container)).getLastLoadedUrl();
    }

    @Test
    public void eachLinkOpensItsPage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // startsWith lets the loaded URL carry extra text after the page path; privacy maps to
        // page 2 and user service to page 1 on each screen.
        assertTrue(page(login, R.id.tv_privacy_agreement).startsWith("http://api.service.example/about/2.html"));
        assertTrue(page(login, R.id.tv_user_service).startsWith("http://api.service.example/about/1.html"));

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(page(about, R.id.ll_privacy_agreement).startsWith("http://api.app.example/about/2.html"));
        assertTrue(page(about, R.id.ll_user_service).startsWith("http://api.app.example/about/1.html"));

        // A saved session lets MainActivity open with the Mine tab available.
        UserSession.save(new Gson().fromJson(TestGlobalApplication.server.accountJson("13800000001"), Account.class));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(page(main, R.id.tv_privacy_agreement).startsWith("http://service.example/about/2.html"));
        assertTrue(page(main, R.id.tv_user_service).startsWith("http://service.example/about/1.html"));
    }
}
