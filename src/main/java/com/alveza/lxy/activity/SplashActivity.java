/*
 * Shows the splash layout, starts a hall fetch when a user is logged in, and after 2.5 seconds
 * opens the main or login screen and finishes itself. The activity owns one Handler that carries
 * the delayed jump, and onDestroy empties it so the jump never fires for a destroyed activity.
 * Back presses follow a two-step exit kept in lastBackPressTime.
 */
package com.alveza.lxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.alveza.datasdk.R;
import com.alveza.lxy.app.BaseActivity;

import app.util.HallManager;
import app.util.StatsUtils;
import app.core.base.helper.UserSession;
import com.hjq.toast.ToastUtils;

public class SplashActivity extends BaseActivity {

    @Override
    public boolean showHeadBar() {
        return false;
    }

    @Override
    public boolean showVLine() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setBackgroundDrawableResource(R.color.color_white);

        // The fetch is not awaited; the jump below runs on its fixed delay whether or not the
        // fetch has finished.
        if (UserSession.isLoggedIn()) {
            fetchHalls();
        }

        scheduleNavigation(2500L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every pending callback stops navigateNext from starting a screen after a
        // back-press exit.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsUtils.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsUtils.onResume(this);
    }

    public final void fetchHalls() {
        HallManager.fetchHalls(SplashActivity.this);
    }

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper.
     */
    public final Handler handler = new Handler();

    public final void scheduleNavigation(long delay) {
        handler.postDelayed(this::navigateNext, delay);
    }

    public final void navigateNext() {
        if (UserSession.isLoggedIn()) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("uid", UserSession.getUid());
            startActivity(intent);
        } else {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtra("uid", UserSession.getUid());
            startActivity(intent);
        }
        // Removes the splash from the back stack, so Back from the next screen does not return
        // here.
        finish();
    }

    /**
     * Zero means no press yet; otherwise it holds the millisecond time of the press that showed
     * the toast.
     */
    public long lastBackPressTime;

    // A second back press within two seconds exits.
    @Override
    public void onBackPressed() {
        // Presses at 10000 and 11500 ms differ by 1500, which is not over 2000, so the second one
        // exits; a press at 12500 instead gives a gap of 2500, shows the toast again and resets
        // the time. A gap of exactly 2000 exits.
        if (lastBackPressTime == 0 || System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.show("再按一次退出程序");
        } else {
            super.onBackPressed();
        }
    }
}
