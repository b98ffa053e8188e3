/*
 * Base class for the app's activities. On creation it counts the instance, notifies the push
 * agent, records whether the launching intent uses the app's own scheme, and sets up the head bar.
 * Subclasses shape that setup by overriding showBackButton, shouldPadToolbar and isLightStatusBar.
 * Rx subscriptions go into a CompositeDisposable that is created on first use and emptied through
 * dispose. onResume and onPause send paired page-start and page-end stats keyed by class name, and
 * finish and back play the same exit animation.
 */
package com.alveza.lxy.app;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.alveza.common.base.CommonBaseActivity;
import com.alveza.datasdk.rxutils.InterfaceBase;
import com.alveza.lxy.R;
import com.umeng.message.PushAgent;

import app.ui.helper.ActivityHelper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.util.StatsUtils;
import shared.module.common.report.ErrorReporter;
import utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * des : 所有Activity的基类
 */
public class BaseActivity extends CommonBaseActivity implements InterfaceBase {
    /**
     * Computed per instance from the runtime class, so a subclass named LoginActivity gets
     * "TD_LoginActivity".
     */
    public String TAG = "TD_"+getClass().getSimpleName();
    /**
     * Ends true only when parseSchemeData returns a Uri; every other path through that method
     * resets it to false.
     */
    public boolean hasSchemeData = false;
    /**
     * Static, so one counter is shared by every activity instance; onCreate increments it and logs
     * the new total.
     */
    public static AtomicInteger activityCount = new AtomicInteger();
    public final Object lock = new Object();
    public ProgressDialog progressDialog2;
    public BaseActivity mActivity;

    /**
     * Stays null until the first addDisposable call, which is why dispose and removeDisposable
     * check for null first.
     */
    public CompositeDisposable disposables;//rxjava管理disposable的容器
    /**
     * Holds views registered through addChildSlideView, in the order they were added.
     */
    public List<View> childSlideViews = new ArrayList<>();//可滑出的子视图

    /**
     * 初始化状态栏
     */
    @Override
    public void onHelperAttached(ActivityHelper helper) {
        helper.statusBarColor(R.color.white);
        helper.statusBarDarkFont(true);
        helper.apply();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
        // LAYOUT_FULLSCREEN lets the content draw under the status bar. These flags are set after
        // helper.apply(), so on this path they are the last visibility flags the decor view
        // receives.
        if (isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 是否是黑色字体
     * @return true表示状态栏是黑色字体，需要重写
     */
    public boolean isLightStatusBar(){
        return false;
    }

    public void addChildSlideView(View v) {
        childSlideViews.add(v);
    }

    /**
     * rxjava添加订阅
     */
    @Override
    public void addDisposable(Disposable disposable) {
        // A null disposable is ignored, so callers can pass a subscription result without checking
        // it.
        if (disposable == null) {
            return;
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * 取消rxjava订阅,释放内存
     */
    @Override
    public void dispose() {
        // clear() disposes every held subscription but leaves the container usable, so later
        // addDisposable calls still work.
        if (disposables != null && disposables.size() > 0) {
            disposables.clear();
        }
    }

    @Override
    public void removeDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        if (disposables != null) {
            disposables.remove(disposable);
        }
    }

    /**
     * Unchecked cast: if the requested type is wrong, the ClassCastException shows up where the
     * caller assigns the result.
     */
    public <T extends View> T findChildView(int resId) {
        return (T) this.findViewById(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding has to come after super.setContentView so the layout's views exist when
        // ButterKnife looks them up. Only this layout-ID overload binds.
        ButterKnife.bind(this);

    }

    /**
     * 是否显示toolbar上的back键返回
     * 默认显示
     */
    public boolean showBackButton() {
        return true;
    }

    /**
     * toolbar是否要下移25dp，处理一些特殊情况
     * 默认不处理
     */
    public boolean shouldPadToolbar() {
        return false;
    }

    /**
     * 初始化toolbar
     */
    public final void initToolbar() {
        // The method is final, so subclasses change the head bar only through the hook methods.
        // onCreate calls it after super.onCreate.
        getHeadBar().setTitleColor(R.color.text_title);
        if (showBackButton()){
            getHeadBar().setLeftIcon(R.drawable.icon_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        getHeadBar().setBackgroundColor(getResources().getColor(R.color.white));
        if(shouldPadToolbar()) {
            // Only the top edge is padded; the other three sides are reset to 0.
            getHeadBar().setPadding(0, ScreenUtils.dpToPx(25.0F),0,0);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The increment and the log happen together under the lock.
        synchronized (lock) {
            ErrorReporter.log("Activity Count=" + activityCount.addAndGet(1));
        }
        mActivity = this;
        // Any exception from the push agent is printed and swallowed, so onCreate still goes on to
        // parse scheme data and build the toolbar.
        try {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        parseSchemeData();

        //初始化toolbar
        initToolbar();

    }

    /**
     * 处理由协议进行跳转进App的Intent数据
     */
    public Uri parseSchemeData() {
        try {
            Intent intent = getIntent();
            String scheme = intent.getScheme();
            String strUcfPrama = getResources().getString(R.string.scheme);//协议的关键字，根据这个值判断出是否是app自有协议
            // isEmpty runs before equals, so a null scheme never reaches equals; a scheme that
            // differs from the R.string.scheme resource skips the block.
            if (!TextUtils.isEmpty(scheme) && scheme.equals(strUcfPrama)) {
                Uri uri = intent.getData();
                hasSchemeData = true;
                if (uri != null) {
                    uri.getQueryParameter("type");
                    return uri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a scheme mismatch, on null data or after an exception, so the flag ends false
        // in each of those cases.
        hasSchemeData = false;
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Passes 0 as the enter animation, so only the leaving activity animates; onBackPressed
        // uses the same pair.
        overridePendingTransition(0, R.anim.slide_out_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_to_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onPageStartResume in onResume under the same class name; a failure in stats
        // is printed and never stops the pause.
        try {
            // 统计页面性能
            StatsUtils.onPageEnd(this, this.getClass().getName());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // 统计页面
            StatsUtils.onPageStartResume(this, this.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示加载dialog
     */
    public void progressDialogShow(String msg) {
        // The dialog is built once with an empty title. Later calls only swap the message and show
        // it again if it was hidden.
        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog.show(this, "", msg);
        } else {
            progressDialog2.setMessage(msg);
            if (!progressDialog2.isShowing()) {
                progressDialog2.show();
            }
        }
    }

    /**
     * 隐藏加载dialog
     */
    public void progressDialogHide() {
        // The dialog is dismissed but kept, so the next progressDialogShow reuses the same
        // instance.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    /**
     * Static helper; returns what KeyguardManager reports for the keyguard's restricted input mode
     * in the given context.
     */
    public static boolean isScreenLocked(Context context) {

        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
        return flag;
    }
}
