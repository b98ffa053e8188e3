/*
 * Runs the main screen: a pager of four cached fragments (FlightCalendarFragment,
 * ScheduleCalendarFragment, TopRankFragment, MineFragment) switched by a radio group of tabs, with
 * the head bar title and its right-hand settings icon set per page. onCreate reads the launch
 * extras, builds the views, adapter and tab listeners, registers a local update receiver and a
 * global login receiver, then asks the server for a newer release. Tab clicks and page selection
 * both write currentTab, which each click handler checks to skip reselecting the page already
 * shown. A found release is handed to UpdateAppService, whose local broadcast opens an install
 * dialog.
 */
package com.alveza.lxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alveza.datasdk.model.OrderInfoDataModel;
import com.alveza.datasdk.model.ReleaseInfo;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.lxy.R;
import com.alveza.lxy.app.BaseActivity;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.broadcastReceiver.LoginBroadcastReceiver;
import com.alveza.lxy.services.UpdateAppService;
import com.alveza.lxy.views.viewpager.CanotSlidingViewpager;

import app.config2.AppConstants;
import app.core.base.helper.UserSession;
import app.flight.calendar.FlightCalendarFragment;
import app.flight.calendar.MineFragment;
import app.flight.calendar.ScheduleCalendarFragment;
import app.flight.calendar.TopRankFragment;
import app.dialog.OrderInfoDialog;
import app.dialog.UpdateDialog;
import app.util.AppUtils;
import app.util.DateUtils2;
import app.util.HallManager;
import app.util.IntentHelper;
import app.util.Logger;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {

    public CanotSlidingViewpager main_viewPager;
    public RadioGroup tabRadioGroup;
    public RadioButton homeTab;
    public RadioButton mineTab;

    public RadioButton scheduleTab;
    public RadioButton rankTab;

    public TabPagerAdapter pagerAdapter;

    /**
     * Each fragment field is filled lazily by TabPagerAdapter.getItem and reused afterwards, so
     * these stay null until the adapter first asks for that page.
     */
    public FlightCalendarFragment homeFragment;

    public MineFragment mineFragment;
    public ScheduleCalendarFragment scheduleFragment;

    public LinearLayout calendarLayout;

    public TopRankFragment rankFragment;

    public BroadcastReceiver updateReceiver;
    /**
     * Title shown on page 0; replaced by HallManager.getCompanyName() in setupTabListeners and
     * refreshHomeTitle.
     */
    public String tag = "MainActivity";
    /**
     * fromScheme decides in onBackPressed whether leaving finishes the activity or sends the user
     * to the home screen.
     */
    public boolean fromNotification = false, fromScheme = false;
    /**
     * Time of the last back press that did not exit; 0 means no earlier press.
     */
    public long lastBackPressTime;
    /**
     * Index of the page shown, 0 home, 1 schedule, 2 rank, 3 mine, matching TabPagerAdapter
     * positions.
     */
    public int currentTab = 0;
    public String mHomeName = "星河宾馆";
    // 酒店id;
    public Integer mHallid = 1;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().setBackgroundDrawableResource(R.color.bg_default);

        fromNotification = getIntent().getBooleanExtra("notification", false);
        fromScheme = getIntent().getBooleanExtra("isscheme", false);
        // setupViewPager, run inside initUi, sets currentTab back to 0, so the pager opens on page
        // 0 whatever this extra holds.
        currentTab = getIntent().getIntExtra("tab", 0);

        // initUi must run before checkSchemeIntent's result is used and before setupTitleBar,
        // because setupTitleBar sets the right-hand image that the tab listeners show and hide.
        initUi();
        checkSchemeIntent();
        registerUpdateReceiver();
        registerLoginReceiver();
        setupTitleBar();
        checkNewRelease();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
        // showPromotionDialog is where loginReceiver is unregistered, so this call pairs with
        // registerLoginReceiver in onCreate.
        showPromotionDialog();
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int res = grantResults[0];
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Logged in, only page 0 is retitled, since refreshHomeTitle does nothing on the other
        // pages.
        if (!UserSession.isLogin()) {
            mineTab.setText(getString(R.string.text_login));
        } else {
            refreshHomeTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void setupTabListeners() {
        // 设置酒店默认信息
        mHomeName = HallManager.getCompanyName();
        getHeadBar().setTitle(mHomeName);
        getHeadBar().getRightContainer().setVisibility(View.GONE);
        // Each tab handler returns early when its page is already current, moves the pager without
        // animation, sets the title and shows the right-hand settings icon only on the mine tab.
        homeTab.setOnClickListener(view -> {
            if (currentTab == 0)
                return;
            currentTab = 0;
            main_viewPager.setCurrentItem(0, false);
            getHeadBar().setTitle(mHomeName);
            getHeadBar().getRightContainer().setVisibility(View.GONE);
        });

        scheduleTab.setOnClickListener(view -> {
            if (currentTab == 1)
                return;
            currentTab = 1;
            main_viewPager.setCurrentItem(1, false);
            getHeadBar().setTitle("日程");
            getHeadBar().getRightContainer().setVisibility(View.GONE);
        });

        mineTab.setOnClickListener(view -> {
            if (currentTab == 3) return;
            currentTab = 3;
            main_viewPager.setCurrentItem(3, false);
            getHeadBar().setTitle("");
            getHeadBar().getRightContainer().setVisibility(View.VISIBLE);
        });

        rankTab.setOnClickListener(view -> {
            if (currentTab == 2) return;
            currentTab = 2;
            main_viewPager.setCurrentItem(2, false);
            getHeadBar().setTitle("TOP榜");
            getHeadBar().getRightContainer().setVisibility(View.GONE);
        });
        // Opens booking for today's local date and mHallid, which stays 1 unless changed
        // elsewhere.
        calendarLayout.setOnClickListener(v -> IntentHelper.openBookForHall(this, new DateTime().toLocalDate(), mHallid));
    }

    public final void setupPlaceholder() {
    }

    public final void setupTitleBar() {
        getHeadBar().setTitle(mHomeName);
        // The settings image opens the settings screen; its container starts hidden and is shown
        // only by the mine tab click.
        getHeadBar().setRightImage(R.drawable.setting, view -> IntentHelper.openSet(this));
        getHeadBar().getRightContainer().setVisibility(View.GONE);
    }

    @Override
    public void setHeadBarTitle(String s) {
        super.setHeadBarTitle(s);
        // Hides the settings icon when a title is set while the mine page is current, which undoes
        // the VISIBLE set by the mine tab click.
        if (main_viewPager.getCurrentItem() == 3) {
            getHeadBar().getRightContainer().setVisibility(View.GONE);
        }
    }

    public final void initUi() {
        bindViews();
        setupViewPager();
        setupTabListeners();
        setupPlaceholder();
    }

    public final void refreshHomeTitle() {
        if (main_viewPager.getCurrentItem() == 0) {
            // 设置酒店默认信息
            mHomeName = HallManager.getCompanyName();
            getHeadBar().setTitle(mHomeName);
            getHeadBar().getRightContainer().setVisibility(View.GONE);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Switches on getCurrentItem rather than the argument. Each case unchecks the other
            // buttons and checks the group so that swipes and tab clicks leave the same button
            // checked. The schedule page uses the tab_article id. A swipe also moves currentTab, so
            // a tab click afterwards is not taken for the tab already shown.
            currentTab = position;
            // Case 1 also clears the schedule filters each time that page is selected, by swipe or
            // by tab click.
            switch (main_viewPager.getCurrentItem()) {
                case 0: {
                    homeTab.setChecked(true);
                    mineTab.setChecked(false);
                    scheduleTab.setChecked(false);
                    rankTab.setChecked(false);
                    tabRadioGroup.check(R.id.tab_main_home);
                }
                break;
                case 1:
                    homeTab.setChecked(false);
                    mineTab.setChecked(false);
                    rankTab.setChecked(false);
                    scheduleTab.setChecked(true);
                    tabRadioGroup.check(R.id.tab_article);
                    // 重置筛选
                    refreshScheduleFragment();
                    break;
                case 2: {
                    homeTab.setChecked(false);
                    rankTab.setChecked(true);
                    scheduleTab.setChecked(false);
                    mineTab.setChecked(false);
                    tabRadioGroup.check(R.id.tab_rank);
                    break;
                }
                case 3: {
                    homeTab.setChecked(false);
                    mineTab.setChecked(true);
                    scheduleTab.setChecked(false);
                    rankTab.setChecked(false);
                    tabRadioGroup.check(R.id.tab_mine);
                    break;
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public final void setupViewPager() {
        //创建适配器
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        try {
            //给ViewPager设置适配器
            if (main_viewPager != null) {
                main_viewPager.setAdapter(pagerAdapter);
                // Four is at least the three other pages, so every page stays attached once
                // created and getItem is not asked to rebuild one while switching.
                main_viewPager.setOffscreenPageLimit(4);
            }
            if (main_viewPager != null) main_viewPager.addOnPageChangeListener(new PageChangeListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A launch from a notification unchecks all tabs, fires the global push callback if
            // set, and reports the tap to the server with the intent's id, type and job_id, tag
            // "1" and an encoded current time; both server callbacks ignore the result.
            if (fromNotification) {
                homeTab.setChecked(false);
                mineTab.setChecked(false);
                scheduleTab.setChecked(false);
                rankTab.setChecked(false);
                String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
                if (GlobalApplication.iPushClickOrDismiss != null) {
                    GlobalApplication.iPushClickOrDismiss.onAction();
                }
                String job_id = getIntent().getStringExtra("job_id");
                String id = getIntent().getStringExtra("id");
                Map<String, Object> params = new HashMap<>();
                params.put("id", id);
                params.put("tag", "1");
                params.put("type", type);
                params.put("job_id", job_id);
                params.put("time", DateUtils2.encodedNow());
                RxHelper.getInstance().enqueue(this,
                        RxHelper.apiService().addNotification(params),
                        new RxCallback<Object>() {
                            @Override
                            public void onSuccess(Object result, CallbackListener.EntityBody entityBody) {
                            }

                            @Override
                            public void onFailure(String message, int code) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the notification branch, so resetTab checks the home tab again even when that
        // branch unchecked it.
        currentTab = 0;
        resetTab();
    }

    public final void resetTab() {
        // Checks the home tab before moving the pager; with currentTab 0 the pager shows page 0.
        homeTab.setChecked(true);
        main_viewPager.setCurrentItem(currentTab, false);
    }

    public final void bindViews() {
        main_viewPager = findChildView(R.id.main_viewPager);
        tabRadioGroup = findViewById(R.id.tabs_rg);
        homeTab = findViewById(R.id.tab_main_home);
        mineTab = findViewById(R.id.tab_mine);
        scheduleTab = findViewById(R.id.tab_article);
        rankTab = findViewById(R.id.tab_rank);
        calendarLayout = findViewById(R.id.calendar_ll);
        // The mine tab reads "我的" when logged in, and the login string otherwise; the login
        // receiver and onRestart keep it in step later.
        if (UserSession.isLogin()) {
            mineTab.setText("我的");
        } else {
            mineTab.setText(getString(R.string.text_login));
        }
    }

    public final void checkSchemeIntent() {
        String url = getIntent().getScheme();
        String scheme = getResources().getString(R.string.text_jybd_appscheme);
        // fromScheme becomes true only when the intent's scheme equals the app scheme string and
        // carries data; otherwise the value read from the "isscheme" extra stays.
        if (!TextUtils.isEmpty(url) && url.equals(scheme) && getIntent().getData() != null) {
            fromScheme = true;
        }
    }

    public final void refreshScheduleFragment() {
        if (scheduleFragment != null) scheduleFragment.resetFilters();
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * Returns the cached fragment for the position or creates and caches it; any position
         * other than 1, 2 or 3 falls back to the home fragment, e.g. 5 gives homeFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Logger.debug("MyPagerAdapter", "getItem :" + position);
            if (position == 0) {
                if (homeFragment != null) return homeFragment;
                FlightCalendarFragment fragment = FlightCalendarFragment.Factory.create();
                homeFragment = fragment;
                return fragment;
            } else if (position == 1) {
                if (scheduleFragment != null) return scheduleFragment;
                ScheduleCalendarFragment fragment = ScheduleCalendarFragment.Companion.newInstance();
                scheduleFragment = fragment;
                return fragment;
            } else if (position == 2) {
                if (rankFragment != null) return rankFragment;
                TopRankFragment fragment = TopRankFragment.newInstance("", "");
                rankFragment = fragment;
                return fragment;
            } else if (position == 3) {
                if (mineFragment != null) return mineFragment;
                MineFragment fragment = MineFragment.getInstance();
                mineFragment = fragment;
                return fragment;
            } else {
                if (homeFragment != null) return homeFragment;
                FlightCalendarFragment fragment = FlightCalendarFragment.Factory.create();
                homeFragment = fragment;
                return fragment;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.alveza.lxy.updateapp":
                    try {
                        String apkPath = intent.getStringExtra("apppath");
                        ReleaseInfo info = (ReleaseInfo) intent.getSerializableExtra("info");
                        UpdateDialog dialog = UpdateDialog.create(mActivity);
                        dialog.configure(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    IntentHelper.installApk(apkPath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, info);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public final void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter("com.alveza.lxy.updateapp");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    /**
     * A newer release is downloaded by UpdateAppService, whose broadcast reaches UpdateReceiver.
     */
    public final void checkNewRelease() {
        RxHelper.getInstance().enqueue(this, RxHelper.apiService().getReleaseInfo("1"), new RxCallback<ReleaseInfo>() {
            @Override
            public void onSuccess(ReleaseInfo info, CallbackListener.EntityBody entityBody) {
                // A newVersion of "0" means nothing to download; otherwise the download directory
                // is created first and the service gets the URL, the target path (download
                // directory + app name + ".apk") and the ReleaseInfo for the later dialog.
                if ("0".equals(info.newVersion)) return;
                AppUtils.ensureDirectory(AppConstants.downloadDir);
                Intent intent = new Intent(mActivity, UpdateAppService.class);
                intent.putExtra("downurl", info.url);
                intent.putExtra("downpath", AppConstants.downloadDir + getString(R.string.app_name) + ".apk");
                intent.putExtra("info", info);
                startService(intent);
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    public LoginBroadcastReceiver loginReceiver;

    /**
     * Both login and logout refresh the mine fragment if it exists and relabel the mine tab from
     * UserSession; logout also opens the login screen.
     */
    public final void registerLoginReceiver() {
        loginReceiver = new LoginBroadcastReceiver(new LoginBroadcastReceiver.LoginListener() {
            @Override
            public void onLogout() {
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
                if (!UserSession.isLogin()) {
                    mineTab.setText(getString(R.string.text_login));
                } else {
                    mineTab.setText("我的");
                }
                IntentHelper.openLogin(mActivity);
            }

            @Override
            public void onLoginSuccess() {
                if (mineFragment != null) {
                    mineFragment.refreshUserInfo();
                }
                if (!UserSession.isLogin()) {
                    mineTab.setText(getString(R.string.text_login));
                } else {
                    mineTab.setText("我的");
                }

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alveza.lxy.logoutorlogin");
        filter.addAction("com.alveza.lxy.logoutorlogout");
        // Registered with the Context rather than LocalBroadcastManager, for the two actions
        // listed; it is unregistered in showPromotionDialog.
        registerReceiver(loginReceiver, filter);
    }

    public final void unregisterUpdateReceiver() {
        if (updateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    public final void showPromotionDialog() {
        // The login receiver is unregistered here, before the dialog is built, so this method has
        // to run once when the activity ends.
        if (loginReceiver != null) unregisterReceiver(loginReceiver);
        final OrderInfoDialog dialog = new OrderInfoDialog(this);
        dialog.setListener(new OrderInfoDialog.OrderActionListener() {
            @Override
            public void onChange(OrderInfoDataModel mode) {

            }

            @Override
            public void onDelete(OrderInfoDataModel mode) {

            }

            @Override
            public void onPhotoClick(View view, String url) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        if (lastBackPressTime != 0) {// 处理2次退出
            // Example: a first press stores its time and shows the toast; a second press 1500 ms
            // later is within 2000 and exits, while one 2500 ms later only restarts the timer and
            // shows the toast again.
            if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
                try {
                    // Scheme launches finish this activity; other launches start the home screen
                    // in a new task, then super.onBackPressed runs in both cases.
                    if (fromScheme) {
                        finish();
                    } else {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onBackPressed();
                return;
            }
        }
        lastBackPressTime = System.currentTimeMillis();
        ToastUtils.show("再按一次退出程序");
    }

    @Override
    public boolean showVLine() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //在其它页面退出页面跳转的处理
        if (1001 == requestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtras(data);
                startActivity(intent);
            }
            //退出页面
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (mineFragment != null) {
            //将结果转交给fragment
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public boolean showHeadBar() {
        return true;
    }
}
