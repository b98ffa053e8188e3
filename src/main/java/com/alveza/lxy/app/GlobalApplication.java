/*
 * Application entry point. onCreate stores the singleton and, in the main process only, sets up
 * contexts, the common module, the channel fields, config, toasts, stats, a crash handler and
 * event reporting; after that, in every process, it starts analytics and reports the channel ID.
 * The static channel fields are written by loadUmengChannel and read by registerUmeng, so in
 * non-main processes they keep their empty defaults and no channel report is sent. Any exception
 * during setup is swallowed, and the elapsed time is logged.
 */
package com.alveza.lxy.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.alveza.common.location.LocationData;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.CtxInstant;
import com.alveza.lxy.R;
import com.umeng.analytics.MobclickAgent;

import lib.base.app.util.ChannelUtils;
import lib.base.app.util.CrashHandler;
import app.util.DefaultToastStyle;
import app.util.Logger;
import app.util.StatsUtils;
import lib.base.common.CommonModule;
import lib.base.common.location.LocationHolder;
import lib.base.common.location.Locator;
import app.core.common.utils.VersionUtils;
import app.core.AppContext;
import ui.callback.DismissListener;
import app.config2.AppConstants;
import app.share2.ReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application 初始化类
 */
public class GlobalApplication extends MultiDexApplication {

    public static final String TAG = "GlobalApplication";
    /**
     * Assigned at the start of onCreate; until then getAppContext and getGlobalApp return null.
     */
    public static GlobalApplication instance;
    public static int session = 1;
    public static int setpid = 1;
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    public static String umeng_channel = "";//友盟渠道
    /**
     * Filled by loadUmengChannel: a channel of "abc_123" gives umeng_channel "abc" and this field
     * "123"; a channel with no underscore leaves this field empty.
     */
    public static String umeng_channel_ID = "";//渠道ID
    public static String share_id = "";
    public static DismissListener iPushClickOrDismiss;

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        // Returns null instead of throwing when called before onCreate has run.
        return instance == null ? null : instance.getResources();
    }

    public static GlobalApplication getGlobalApp() {
        return instance;
    }

    // 做一些预初始化工作，业务无关的
    public final void onPreInit() {
    }

    public static boolean mSkipUmPush;

    public final void initConfig() {
        AppConstants.currentVersion = "1.0.4";
        // Receives instance, which onCreate assigns before calling this method.
        VersionUtils.init(instance);
        AppConstants.packageName = getPackageName();
        Logger.configure(true, false, 4);
    }

    public final void initToast() {
        com.hjq.toast.ToastUtils.initStyle(new DefaultToastStyle());
        com.hjq.toast.ToastUtils.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start time for the duration logged at the end of onCreate.
        long first = System.currentTimeMillis();
        try {
            // Set before everything else so every static getter used below already returns this
            // object.
            instance = this;

            //只在主进程中初始化业务
            if (isMainProcess()) {
                //context集中管理
                CtxInstant.initContext(getAppContext());
                AppContext.setContext(getAppContext());
                //初始化
                CommonModule.init(getAppContext());

                // Order matters: loadUmengChannel must run before registerUmeng below, because
                // registerUmeng reads the static channel fields it fills.
                onPreInit();    //系统初始化

                //获取渠道
                loadUmengChannel(instance);

                //配置版本号等信息
                initConfig();

                // 初始化必要的模块
                initToast();

                //stats util
                StatsUtils.openDurationTrack();

                // 捕获未处理的异常
                Thread.UncaughtExceptionHandler mCrashHandler =
                        new CrashHandler();
                // Installed after the earlier setup steps, so only uncaught exceptions thrown
                // after this point reach CrashHandler.
                Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);

                //初始化并注册其他需要的模块
                initModules();

            }

            //注册友盟
            registerUmeng(umeng_channel_ID,umeng_channel);

        } catch (Exception e) {
            // An exception skips every later step, including registerUmeng, but the application
            // keeps starting.
            e.printStackTrace();
        }
        Logger.debug(TAG, "time:"+(System.currentTimeMillis()-first));
    }

    public final boolean isMainProcess() {
        // The main process is named after the package. Secondary processes carry a suffix such as
        // ":push". A name that can't be read counts as the main process.
        String processName = getProcessName(this);
        if (processName == null || processName.equals(getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public final void initModules() {
        //统计
        ReportHelper.instance.reportEvent();
    }

    // 定位
    public void updateLocation() {
        // The locator and a fresh LocationData are created only on the first call; later calls
        // reuse the same locator and just request an update.
        if (LocationHolder.locator == null) {
            LocationHolder.locationData = new LocationData();
            LocationHolder.locator = new Locator(this);
        }
        LocationHolder.locator.requestLocation();
    }

    /**
     * 注册友盟
     */
    public final void registerUmeng(String channelid,String umengChannel) {
        Log.e("TDGlobalApplication","GlobalApplication registerUmeng channelid "+channelid+" channel "+umengChannel);
        // Analytics starts whether or not a channel ID exists; only the channel report below
        // depends on one.
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(GlobalApplication.this, getResources().getString(R.string.UMENG_APPKEY),
                        umeng_channel));
        try {
            if (!TextUtils.isEmpty(channelid)) {//有渠道ID，优先上传，这样即统计又能做渠道激活
                // A channel equal to "bdsem" is reported with action "sem" and any other channel
                // with "channel"; for example, ID "123" with channel "bdsem" sends ac=sem, c=123.
                if (!TextUtils.isEmpty(umengChannel)&&umengChannel.equals("bdsem")) {
                    reportChannel(channelid,"sem");
                }else {
                    reportChannel(channelid,"channel");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 渠道上传api
     */
    public final void reportChannel(final String channelid, String para) {
        // A null or empty ID sends nothing.
        if(!TextUtils.isEmpty(channelid)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("ac", para);
            maps.put("c", channelid);
            // Nothing waits on this request: both callbacks are empty, so neither success nor
            // failure changes any state.
            RxHelper.getInstance().enqueue(null, RxHelper.apiService().sendsemId(maps), new RxCallback<ArrayList<Object>>() {

                @Override
                public void onSuccess(ArrayList<Object> entity, CallbackListener.EntityBody body) {
                }

                @Override
                public void onFailure(String status, int what) {
                }
            });
        }
    }



    /**
     * 获取友盟渠道,和渠道id。
     */
    public final void loadUmengChannel(final Context context) {
        try {
            String channel = ChannelUtils.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                //格式：渠道_渠道ID
                if(channel.contains("_")){//拆出渠道ID
                    // Only the first two pieces are used, so "abc_123_x" gives "abc" and "123".
                    // "abc_" splits into a single piece, so index 1 throws and the catch below
                    // sets the default channel.
                    String chid = channel.split("_")[0];
                    String cid = channel.split("_")[1];
                    umeng_channel = chid;
                    umeng_channel_ID = cid;
                }else{
                    umeng_channel = channel;
                }

                // An empty first piece, as in "_123", falls back to the default channel resource
                // while keeping the ID.
                if (!TextUtils.isEmpty(umeng_channel)) {
                } else {
                    umeng_channel = getResources()
                            .getString(R.string.defaultUmengChannel);
                }
            } else {
                umeng_channel = getResources()
                        .getString(R.string.defaultUmengChannel);
            }
        } catch (Exception e) {
            // On any failure the channel falls back to the default resource; umeng_channel_ID
            // keeps whatever value it already had.
            umeng_channel = getResources()
                    .getString(R.string.defaultUmengChannel);
            e.printStackTrace();
        }
    }

    // 获取当前进程名
    public final String getProcessName(Context cxt) {
        // Matches this process's pid against the running-process list. It returns null if the list
        // is null or contains no entry with that pid and a name.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                if (procInfo.processName != null) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

}
