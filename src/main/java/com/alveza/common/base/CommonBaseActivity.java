/*
 * Base Activity that places subclass content inside a shared layout with a header bar and a
 * divider line, and adds helpers for toasts, the loading dialog, fragments, navigation and
 * permission prompts. Overridable boolean hooks decide in onCreate whether the base layout, an
 * ActivityHelper and EventBus registration are used, and onDestroy undoes each of them. onStop may
 * save a last-login time and clear checkOnResume. The next onResume then runs checkSessionExpiry,
 * which updates the shared VersionUtils.sessionFlag once more than 30 days have passed. All
 * setContentView variants end in rootLayout, so they depend on initViews having run.
 */
package com.alveza.common.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alveza.common.R;
import com.alveza.common.utils.PermissionUtils;
import com.alveza.common.view.HeadBar;

import app.core.common.dialog.BaseDialog;
import app.core.common.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import app.util.DateUtils2;
import base.util.NetworkUtils;
import app.core.common.utils.VersionUtils;
import app.core.common.utils.event.EventBusHelper;
import app.ui.helper.ActivityHelper;

import java.util.Collection;
import java.util.Date;

public class CommonBaseActivity extends AppCompatActivity {
    public LinearLayout rootLayout;

    public HeadBar headBar;

    public Toast toast;

    public LoadingDialog progressDialog;

    public ActivityHelper helper;

    /**
     * Bound to the main looper; onDestroy drops all of its pending callbacks and messages.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    //  判断是否检查 登录过期时间
    public boolean checkOnResume = true;

    /**
     * 设置HeaderBar标题
     *
     * @param text
     */
    public void setHeadBarTitle(String text) {
        if (headBar != null) {
            headBar.setTitle(text);
        }
    }

    /**
     * 隐藏右侧栏
     */
    public void setHeadBarRightViewGone() {
        if (headBar != null) {
            headBar.getRightContainer().setVisibility(View.GONE);
        }
    }

    //Desc：=================判断当前屏幕状态=======================

    /**
     * 判断当前屏幕状态
     *
     * @param context
     * @return
     */
    public static boolean isScreenLocked(Context context) {
        // Returns true when the keyguard is not restricting input, which is the inverse of
        // inKeyguardRestrictedInputMode; onStop depends on this exact sense.
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return !mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public boolean shouldInitHelper() {
        return true;
    }

    public boolean isNull(Object t) {
        return t == null;
    }

    public boolean isEmptyCollection(Collection<?> collection) {
        return isNull(collection) || collection.isEmpty();
    }

    /**
     * 判断 登录过期时间
     */
    public final void checkSessionExpiry() {
        // daysBetween receives the current time and the parsed stored time. When it reports more
        // than 30 days (say 31), sessionFlag is overwritten with the day count measured the same
        // way from the fixed start date.
        String lastLoginTimeString = NetworkUtils.getLastLoginTime(getApplicationContext());
        // 获取登录时长
        int days_between = DateUtils2.daysBetween(new Date(), DateUtils2.parseDate(lastLoginTimeString));
        if (days_between > 30) {
            VersionUtils.sessionFlag =
                    DateUtils2.daysBetween(new Date(), DateUtils2.parseDate("2016-01-01 00:00:00"));
        }
    }

    public boolean showHeadBar() {
        return true;
    }

    public boolean showVLine() {
        return true;
    }

    /**
     * 是否使用Base布局
     *
     * @return
     */
    public boolean useBaseLayout() {
        return true;
    }

    public boolean needsEventBus() {
        return false;
    }

    public HeadBar getHeadBar() {
        return headBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView installs the base layout directly. The overrides below would
        // otherwise try to add it into rootLayout, which is still null at this point, and would
        // drop it.
        if (useBaseLayout()) {
            super.setContentView(R.layout.common_activity_base);
            initViews();
        }
        if (shouldInitHelper()) {
            helper = ActivityHelper.create(this);
            onHelperAttached(helper);
        }
        if (needsEventBus()) {
            EventBusHelper.register(this);
        }
    }

    /**
     * Empty hook, called once from onCreate and only when shouldInitHelper returns true.
     */
    public void onHelperAttached(ActivityHelper helper) {

    }


    @Override
    public void onDestroy() {
        // Cleanup runs before super.onDestroy: the toast is cancelled, the dialog is dismissed and
        // pending main-thread work is dropped. The helper is released, and EventBus is
        // unregistered only if needsEventBus still returns true, matching the registration made in
        // onCreate.
        if (toast != null) {
            toast.cancel();
        }
        hideProgressDialog();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (helper != null) {
            helper.release();
        }
        if (needsEventBus()) {
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //  登录过期时间检查
        try {
            // Runs the expiry check when onStop has cleared checkOnResume or when sessionFlag is
            // 1, then sets the flag again so a plain resume without a stop skips the check. Any
            // exception from the check is printed and swallowed, so resume always completes.
            if (!checkOnResume || VersionUtils.sessionFlag == 1) {
                checkSessionExpiry();
                checkOnResume = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Saves the current time as the last login time, and arms the check on the next resume,
        // when VersionUtils.needsCheck() is false or isScreenLocked returns false. Otherwise
        // neither value changes.
        if (!VersionUtils.needsCheck() || !isScreenLocked(getApplication())) {
            checkOnResume = false;
            NetworkUtils.saveLastLoginTime(getApplicationContext(), DateUtils2.now());
        }
    }

    /**
     * 隐藏软键盘后关闭页面
     */
    public void destroyActivity() {
        hideKeyboard();
        super.finish();
    }

    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            // getCurrentFocus returns null when nothing has focus. A fresh View is used instead so
            // that getWindowToken can still be called without a null dereference.
            if (view == null) {
                view = new View(this);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    public void addFragment(int frameViewId, Fragment fragment) {
        // An already-added fragment is skipped, because adding it again would make the transaction
        // throw.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(frameViewId, fragment);
        transaction.commit();
    }

    public void replaceFragment(int frameViewId, Fragment fragment) {
        // No isAdded check here: replace removes whatever fragments occupy frameViewId and then
        // adds this one.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(frameViewId, fragment);
        transaction.commit();
    }

    public void showFragment(Fragment fragment) {
        // Showing and hiding act only on fragments that are already added; any other fragment is
        // ignored silently.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commit();
    }

    public void hideFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * Must run after the base layout is set, because the head bar, the divider and the root layout
     * are looked up in it. The show hooks are read only once, here, so a later change in what they
     * return has no effect.
     */
    public final void initViews() {
        rootLayout = super.findViewById(R.id.baseActivityRootLayout);
        headBar = super.findViewById(R.id.baseActivityHeadBar);
        View vLine = super.findViewById(R.id.baseActivityVLine);

        headBar.setVisibility(showHeadBar() ? View.VISIBLE : View.GONE);
        vLine.setVisibility(showVLine() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the layout root's own layout params are dropped and
        // replaced by MATCH_PARENT in the next overload.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // When useBaseLayout returns false, rootLayout stays null and the view is dropped without
        // being shown. Removing the view first lets the same view be set again without addView's
        // already-has-a-parent error; a view whose parent is elsewhere is not detached.
        if (view == null || rootLayout == null) {
            return;
        }
        rootLayout.removeView(view);
        rootLayout.addView(view, params);
    }

    public void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A single Toast is created and reused, and later calls only change its text, so a quick
        // series of messages updates one toast. Null or empty messages are ignored.
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        // An empty message keeps the dialog's earlier text, so a reused dialog can still show the
        // message from a previous call.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 页面跳转
     *
     * @param clazz
     */
    public void jump2Activity(Class clazz) {
        // A null class is ignored and nothing is started.
        if (clazz != null) {
            startActivity(new Intent(this, clazz));
        }
    }

    /**
     * 页面跳转 带 回调
     *
     * @param clazz
     */
    public void jump2Activity(Class clazz, int requestCode) {
        if (clazz != null) {
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 页面跳转 带 回调
     *
     * @param intent
     */
    public void jump2Activity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void jump2Activity(Intent intent) {
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 回调数据处理
     *
     * @param requestCode
     */
    public void onResultCode(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code reaches the onResultCode hook; the result code and data are not
        // passed on.
        onResultCode(requestCode);
    }

    /**
     * 显示提示dialog
     *
     * @param message      提示
     * @param requestCode  请求码
     */
    public void showConfirmDialog(final int requestCode, String message) {
        ConfirmDialog dialog = new ConfirmDialog(CommonBaseActivity.this);
        dialog.setMessage(message);
        // Made non-cancelable; the confirm listener dismisses the dialog and then requests
        // permissions with the same requestCode.
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                dialog.dismiss();
                requestPermission(requestCode);
            }
        });
        dialog.show();
    }

    /**
     * 授权请求
     *
     * @param requestCode 请求码
     */
    public void requestPermission(final int requestCode) {
        PermissionUtils.requestPermissions(CommonBaseActivity.this, requestCode, getPackageName());
    }

}
