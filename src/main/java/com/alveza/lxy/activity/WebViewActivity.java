/*
 * Hosts a web page in a WebView and connects it to native screens. The start URL comes from intent
 * extras, or from a url query parameter in scheme data, and is passed through
 * CommonMap.addCommonParams. configureWebView then loads it once the clients are wired. The
 * WebViewClient sends custom-scheme links to login, share, mini-program and external-app handlers.
 * The WebChromeClient supplies JavaScript dialogs, file choosers and a landscape fullscreen video
 * container; its state (customView, customViewCallback, fullscreenContainer, videoView) is shared
 * with onHideCustomView, onKeyDown and onBackPressed. A weakly held Handler shows a loading dialog
 * on the first page start and dismisses it when a page finishes or fails, and a local broadcast
 * receiver hides share hints after a share succeeds.
 */
package com.alveza.lxy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alveza.basic.rpc.exception.NoSignalException;
import com.alveza.basic.utils.WxLoginUtil;
import com.alveza.common.utils.NetWorkHelper;
import com.alveza.datasdk.R;
import com.alveza.datasdk.model.ReleaseInfo;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.CommonMap;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.lxy.app.BaseActivity;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.models.ShareParam;
import com.alveza.lxy.models.ShareType;
import com.alveza.lxy.xmpush.UMPushIntentService;

import app.dialog.LoadingDialog;
import app.dialog.UpdateDialog;
import app.share.SharePanel;
import app.share.WeChatShare;
import app.util.ApkDownloadTask;
import app.util.AppLogger;
import app.util.DateUtils2;
import app.util.IntentHelper;
import app.util.Logger;
import app.util.StatsUtils;
import app.util.TextFormatUtils;
import shared.module.common.report.ErrorReporter;
import base.util.NetworkUtils;
import app.core.base.helper.UserSession;
import lib.core.base.image.ImageLoader;
import app.config2.AppConstants;
import ui.callback.ClickDebounceListener;
import ui.callback.DismissListener;
import shared.module.app.task.TaskUtils;
import shared.core.common.video.VideoLauncher;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * One shared params object fills the parent in both places it is used: the custom view inside
     * fullscreenContainer, and the container inside the window's decor view.
     */
    public static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Non-null only while a page's fullscreen custom view is on screen. onShowCustomView uses it
     * to turn away a second request, and onKeyDown uses it to decide whether back should leave
     * fullscreen.
     */
    public View customView;
    public TouchBlockingFrameLayout fullscreenContainer;
    /**
     * Set only when the custom view is a FrameLayout whose focused child is a VideoView;
     * onHideCustomView detaches its listeners and clears it.
     */
    public VideoView videoView;
    /**
     * Callback handed over by onShowCustomView; onKeyDown and, below API 19, onHideCustomView call
     * onCustomViewHidden on it to tell the page fullscreen has ended.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public ProgressBar progressBar;
    public LoadingDialog loadingDialog;

    public WebView webView;
    public String url;
    public String currentUrl;
    /**
     * Only the first onPageStarted shows the loading dialog; after that, page starts pass without
     * one, while finishes and errors still send the dismiss message.
     */
    public boolean firstLoad = true;
    /**
     * Set on the first shouldOverrideUrlLoading call; from then on each call also makes
     * errorCloseButton visible.
     */
    public boolean redirected = false;
    /**
     * Built in initHandler; the WebViewClient callbacks post messages 0 and 1 to it, so it must
     * exist before configureWebView loads a URL.
     */
    public Handler handler = null;
    public ImageView errorCloseButton;
    public String errorText;
    /**
     * Filled from the WebView's title in onPageFinished and used by shareToPlatform to build the
     * share title.
     */
    public String pageTitle;

    public BroadcastReceiver shareReceiver;
    /**
     * Remembers which share target was chosen last, so shareReceiver hides the hint that matches
     * it when a success broadcast arrives.
     */
    public ShareType shareType = ShareType.TYPE_WECHAT;
    public FrameLayout shareWechatButton;
    public FrameLayout shareFriendButton;
    public View shareWechatView;
    public View shareFriendView;

    public View closeView;
    public TextView titleView;
    public View backView;
    public View forwardView;
    public View reloadView;
    public View backButton;

    public LinearLayout loginPanel;
    public LinearLayout defaultPanel;
    public TextView loginButton;
    public ImageView dismissButton;

    /**
     * Pending single-URI callback from the openFileChooser overloads; onActivityResult answers it
     * for request code 1 and then clears it.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-URI callback from onShowFileChooser; onActivityResult answers it for request
     * code 2 and then clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Path of the camera's temp file with a "file:" prefix, so Uri.parse can turn it into a URI
     * when the camera returns no result intent.
     */
    public String photoPath = null;
    public String shareIcon = null;
    /**
     * Kept so that pressing update again cancels the running download before a new task starts.
     */
    public ApkDownloadTask downloadTask = null;
    /**
     * When true, leaving this screen by back, close or the page's close call opens the main screen
     * first.
     */
    public boolean fromSplash;
    public String videoId;
    public String targetUrl;
    /**
     * URL from the intent extra before common parameters are added; the login link and refreshPage
     * rebuild targetUrl from it.
     */
    public String originalUrl;
    /**
     * When true and no user session exists, the login panel replaces the page and nothing loads
     * until refreshPage runs after login.
     */
    public boolean needLogin;
    /**
     * A non-empty value shows the two share buttons in place of the title, and becomes the share
     * target in shareToPlatform.
     */
    public String shareUrl;
    public String sharePic;
    public TextView rewardText;
    public TextView rewardHintText;

    /**
     * Replaces every "/" with "-", and turns null or empty input into the literal text "null". For
     * example, "Mozilla/5.0 (Linux)" becomes "Mozilla-5.0 (Linux)". configureWebView always
     * appends its own suffix first, so the input there is never empty.
     */
    public String changeUserAgent(String userAgent) {
        String chagedUserAgent = userAgent;
        if (!TextUtils.isEmpty(userAgent)) {
            userAgent = userAgent.replace("/", "-");
            chagedUserAgent = userAgent;
        } else {
            userAgent = "null";
            chagedUserAgent = userAgent;
        }

        return chagedUserAgent;
    }

    /**
     * Delivers picker results back to the page. Request code 1 serves the legacy openFileChooser
     * path and 2 serves onShowFileChooser. Each pending callback is answered and then cleared, so
     * the WebView can open another chooser later.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {
            if (uploadMessage == null) {
                return;
            }

            // Cancelled or empty results leave result null; null is still passed on below, which
            // tells the page nothing was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result != null) {
                ContentResolver resolver = getContentResolver();
                String[] imgs = { MediaStore.Images.Media.DATA };
                // Looks up the picked image's file path through the DATA column, so a smaller copy
                // can be sent in place of the original.
                Cursor cursor = resolver.query(result, imgs, null, null, null);
                if (cursor != null) {
                    try {
                        // With no rows, result stays the content URI as picked. When a row holds
                        // no path, the method returns early and the callback is not answered.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String filePath = cursor.getString(cursor.getColumnIndex(imgs[0]));
                            System.out.println("imgPath = " + filePath);
                            if (filePath != null) {
                                File file = new File(filePath);
                                // compressImage writes an "upload_" file next to the original, and
                                // the page receives that file's URI.
                                result = Uri.fromFile(compressImage(file));
                            } else {
                                // No local path for the picked item: the callback is left unanswered
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during the lookup or compression, including a decode that
                        // yields no bitmap, leaves result as the content URI returned by the
                        // picker.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == 2) {
            // Stays null unless the picker reports RESULT_OK with data or a camera photo, so a
            // cancel sends null.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (photoPath != null) {
                        // The camera writes to the file given in EXTRA_OUTPUT and may return no
                        // intent, so the path saved in onShowFileChooser stands in as the result.
                        results = new Uri[] { Uri.parse(photoPath) };
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[] { Uri.parse(dataString) };
                    }
                }
            }

            // Request code 2 is started only from onShowFileChooser, which stores this callback
            // first, so it is set when this runs.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Checks run in order: coming from the splash screen opens main and finishes; with no network
     * the screen finishes; otherwise it steps back in page history, then hides a custom view if
     * the WebView is gone, and only then uses the default back. onKeyDown handles the back key
     * itself and returns true.
     */
    @Override
    public void onBackPressed() {
        if (fromSplash) {
            IntentHelper.openMain(this, fromSplash);
            super.onBackPressed();
        } else if (!NetWorkHelper.isNetworkAvailable(mActivity)) {
            finish();
        } else {
            if (goBackIfPossible(webView)) {
                return;
            } else if (webView.getVisibility() == View.GONE) {
                onHideCustomView();
                return;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean showHeadBar() {
        return false;
    }

    /**
     * Setup order matters. readIntentExtras must run before initPageViews, which reads needLogin
     * and shareUrl. initPageViews finds the webView, and initHandler creates the handler, before
     * configureWebView, whose callbacks use both and which starts loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate our UI from its XML layout description.
        setContentView(R.layout.web_view_activity);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        readIntentExtras();

        initPageViews();
        initHandler();
        configureWebView();
        bindNavigationButtons();
        registerShareReceiver();
        startVideo();
        handleNotificationIntent();
    }

    /**
     * Starts the video player only when the intent carried a non-empty "vid" extra.
     */
    public void startVideo() {
        if (! TextUtils.isEmpty(videoId)) {
            new VideoLauncher().launch(this, videoId);
        }
    }

    public void registerShareReceiver() {
        // Hides the hint view for the target in shareType. shareType holds one value, so at most
        // one of the two views is hidden per broadcast.
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (shareType == ShareType.TYPE_WECHAT) {
                    if (shareWechatView != null) {
                        shareWechatView.setVisibility(View.GONE);
                    }
                }

                if (shareType == ShareType.TYPE_WECHAT_FRIEND) {
                    if (shareFriendView != null) {
                        shareFriendView.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Only local broadcasts with this exact action reach the receiver; unregisterShareReceiver
        // removes it in onDestroy.
        IntentFilter filter = new IntentFilter(
                "com.alveza.lxy.action.ACTION_SHARE_WX_SUCCEED");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                shareReceiver, filter);
    }

    public void unregisterShareReceiver() {
        if (shareReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    shareReceiver);
        }
    }

    /**
     * Handler's no-argument constructor binds it to the looper of the thread that runs onCreate,
     * so messages are handled on the main thread.
     */
    public void initHandler() {
        handler = new ActivityHandler(this);
    }

    /**
     * Called at the end of initPageViews, after every view used here has been looked up.
     */
    public void bindClickListeners() {
        loginButton.setOnClickListener(new ClickDebounceListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // After a successful login, refreshPage swaps the login panel for the page and
                // reloads it with fresh common parameters.
                WxLoginUtil.checkLogin(mActivity, new WxLoginUtil.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        refreshPage();
                    }
                });
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Page history is used first; only with no history does the button close the screen,
        // opening main beforehand when the screen came from the splash.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (fromSplash) {
                        IntentHelper.openMain(mActivity, fromSplash);
                        finish();
                        return;
                    }
                    finish();
                }
            }
        });

        errorCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSplash) {
                    IntentHelper.openMain(mActivity, fromSplash);
                    finish();
                    return;
                }
                finish();
            }
        });

        // shareType is set before sharing so a later success broadcast hides the matching hint.
        shareFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType = ShareType.TYPE_WECHAT_FRIEND;
                shareToPlatform(shareType);
            }
        });

        shareWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareType = ShareType.TYPE_WECHAT;
                shareToPlatform(shareType);
            }
        });
    }

    /**
     * Acts only when the intent's "notification" flag is true. It then enables
     * UMPushIntentService.sEnabled, runs the app-wide push listener if one is set, and reports the
     * notification's id, job_id, type and time with tag "1". Neither outcome of the report is
     * handled.
     */
    public void handleNotificationIntent() {
        String type = getIntent().getStringExtra(
                "EXTRA_WEBVIEW_TYPE");
        boolean isPush = getIntent().getBooleanExtra("notification", false);
        String jobid=getIntent().getStringExtra("job_id");
        String id=getIntent().getStringExtra("id");


                if (isPush) {
                    UMPushIntentService.sEnabled = true;

                    DismissListener iPushClick = GlobalApplication.iPushClickOrDismiss;
                    if (iPushClick != null) {
                        iPushClick.onAction();
                    }

                    Map<String, Object> para = new HashMap<>();
                    para.put("id",id);
                    para.put("tag","1");
                    para.put("type",type);
                    para.put("job_id",jobid);
                    para.put("time", DateUtils2.encodedNow());
                    RxHelper.getInstance().enqueue(WebViewActivity.this, RxHelper.apiService().addNotification(para), new RxCallback<Object>() {
                        @Override
                        public void onSuccess(Object o, CallbackListener.EntityBody entityBody) {

                        }

                        @Override
                        public void onFailure(String s, int i) {

                        }
                    });

                }

    }

    /**
     * When BaseActivity reports scheme data, its url query parameter replaces the URL from the
     * extras. A Uri without that parameter sets url to null, because getQueryParameter returns
     * null for absent keys.
     */
    public void parseUrlFromQuery() {
        if (hasSchemeData) {
            Uri data = parseSchemeData();
            if (data != null) {
                url = data.getQueryParameter("url");
            }
        }
    }

    /**
     * getIntent().getExtras() must be non-null here, so the launching intent has to carry extras.
     */
    public void readIntentExtras() {
        url = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_URL");
        // Captured before parseUrlFromQuery runs, so originalUrl keeps the extra's URL even when
        // scheme data replaces url; later reloads rebuild targetUrl from this value.
        originalUrl = url;
        needLogin = getIntent().getExtras().getBoolean(
                "EXTRA_WEBVIEW_NEEDLOGIN");
        String title = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_TITLE");
        String picString = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_PIC");
        String type = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_ISSHARE");
        String uid = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_UID");
        String shareContent=getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_CONTENT");
        shareUrl=getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_URL");
        sharePic=getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_PIC");
        videoId = getIntent().getStringExtra("vid");
        fromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);

        parseUrlFromQuery();

        // targetUrl is the URL actually loaded, both by configureWebView and after login.
        targetUrl = CommonMap.addCommonParams(url);
        ErrorReporter.report("mTargetUrl ----- " + targetUrl);
    }

    /**
     * Applies WebView settings, installs the JavaScript bridge and both clients, then starts the
     * first load. The clients must be set before loadUrl so the first page's callbacks reach them.
     */
    @TargetApi(11)
    public void configureWebView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // JavaScript must be on for the page to call the Android bridge and raise the alert,
        // confirm and prompt dialogs handled below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮
        webView.getSettings().setSupportZoom(true);//支持缩放
        // 100 percent keeps page text at its CSS size whatever the system font scale is.
        webView.getSettings().setTextZoom(100);

        try {
            webView.getSettings().setDomStorageEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pinch zoom stays available through the built-in controls, while the on-screen zoom
        // buttons are hidden.
        if (Build.VERSION.SDK_INT > 11) {

            // 隐藏缩放控件
            webView.getSettings().setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings()
                    .setMixedContentMode(
                            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Page scripts reach WebAppInterface's @JavascriptInterface methods through the global
        // name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        // The default agent gets " Sampleapp-Android-" plus the current version appended, and then
        // every "/" in the whole string becomes "-".
        webView.getSettings().setUserAgentString(changeUserAgent(webView.getSettings().getUserAgentString() + " Sampleapp-Android-" + AppConstants.currentVersion));

        webView.setWebChromeClient(new WebChromeClient() {
            //播放网络视频时全屏会被调用的方法
            @Override
            public View getVideoLoadingProgressView() {

                // An empty full-size frame is shown while a fullscreen video loads, so no spinner
                // or placeholder appears.
                FrameLayout frameLayout = new FrameLayout(WebViewActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            //视频播放退出全屏会被调用的
            @Override
            public void onHideCustomView() {
                WebViewActivity.this.onHideCustomView();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // The script's alert is confirmed right after the dialog is shown, so the script
                // continues without waiting for the button.
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                        view.getContext());
                localBuilder.setTitle("对话框").setMessage(message)
                        .setPositiveButton("确定", null);

                // 屏蔽keycode等于84之类的按键
                localBuilder
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                return true;
                            }
                        });
                // The key listener above consumes every key, back included, so keys do not close
                // the dialog.
                localBuilder.setCancelable(true);
                AlertDialog alertDialog = localBuilder.create();
                alertDialog.show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            // Each path settles the JsResult once: the positive button confirms, and the neutral
            // button or a cancel of the dialog cancels. Returning true makes the script wait for
            // that answer.
            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(
                        view.getContext());
                localBuilder.setTitle("对话框").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });

                localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                localBuilder
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                return true;
                            }
                        });
                AlertDialog localAlertDialog = localBuilder.create();
                localAlertDialog.show();
                return true;
            }

            // Returns the typed line to the script on the positive button, starting from the
            // page's defaultValue; cancelling returns no value.
            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue, final JsPromptResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message);

                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(et.getText().toString());
                            }
                        })
                        .setNeutralButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            // At 100 the bar hides and the window title resets to the app name; any lower value
            // keeps the bar visible with the new progress.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    WebViewActivity.this.setTitle(R.string.app_name);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);

                }
                progressBar.setProgress(newProgress);

                AppLogger.log(TAG, String.format("onProgressChanged %s", newProgress));
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {

                super.onReceivedIcon(view, icon);
            }

            // A non-empty page title is stored in currentUrl; titleView itself is updated later,
            // in onPageFinished.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    AppLogger.log(TAG, "title: " + title);
                    currentUrl = title;
                }
            }


            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            // Puts the page's fullscreen view into a black, touch-absorbing container on top of
            // the decor view, in landscape with FLAG_FULLSCREEN set. A second request while one is
            // shown is answered straight away with onCustomViewHidden.
            @Override
            public void onShowCustomView(View v, final CustomViewCallback cb) {
                if (v == null) {
                    return;
                }
                if (customView != null && cb != null) {
                    cb.onCustomViewHidden();
                    return;
                }

                try {
                    v.setKeepScreenOn(true);
                } catch (SecurityException e) {
                    Log.e(TAG, "WebView is not allowed to keep the screen on");
                }
                // Sensor landscape allows either landscape rotation; the fixed landscape constant
                // is the choice below API 9.
                if (Build.VERSION.SDK_INT >= 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                // Touches that children do not handle stop at this container, so they never reach
                // the page underneath.
                fullscreenContainer = new TouchBlockingFrameLayout(WebViewActivity.this);
                customView = v;

                fullscreenContainer.addView(customView, FULL_SCREEN_PARAMS);
                decorView.addView(fullscreenContainer, FULL_SCREEN_PARAMS);
                setFullscreen(true);

                // A VideoView found here gets VideoCompletionListener, so playback reaching its
                // end closes fullscreen.
                if (customView instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) customView;
                    View focusedChild = frameLayout.getFocusedChild();
                    if (focusedChild instanceof  VideoView) {
                        videoView = (VideoView) focusedChild;
                        videoView.setOnErrorListener(new VideoCompletionListener());
                        videoView.setOnCompletionListener(new VideoCompletionListener());
                    }
                }
                customViewCallback = cb;
                super.onShowCustomView(v, cb);
            }

            // Offers a gallery image picker, and a camera capture when a camera app and a temp
            // file are both available, through one chooser started with request code 2.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null first, so
                // that request ends before the new one takes its place.
                if (WebViewActivity.this.filePathCallback != null) {
                    WebViewActivity.this.filePathCallback.onReceiveValue(null);
                }
                WebViewActivity.this.filePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createPhotoFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Stored with a "file:" prefix so onActivityResult can parse it straight
                        // into a URI when the camera returns no data.
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                // The camera intent, when there is one, appears as an extra entry beside the
                // gallery picker; an empty array leaves only the picker.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, 2);

                return true;
            }

            // Not part of the public WebChromeClient API; older WebView builds call these
            // overloads by name. Each stores the callback and starts a chooser with request code
            // 1.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;

                // Show only images, no videos or anything else
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
            }

            // This overload accepts any file type, where the other two restrict the chooser to
            // images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

                uploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;

                // Show only images, no videos or anything else
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Always show the chooser (if there are multiple options available)
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);

            }
        });

        // Downloads are not saved here; the URL is handed to whichever app handles ACTION_VIEW for
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                AppLogger.log(TAG, String.format("onLoadResource: url:%s",
                        url));
            }

            // Message 1 dismisses the loading dialog. The page's title is then shown in titleView
            // and kept in pageTitle for sharing.
            @Override
            public void onPageFinished(WebView view, String url) {
                handler.sendEmptyMessage(1);

                AppLogger.log(TAG, String.format("onPageFinished: url:%s",
                        url));
                super.onPageFinished(view, url);

                pageTitle = view.getTitle();

                titleView.setText(view.getTitle());
            }

            // Message 0 shows the loading dialog on the first page only. url tracks the page now
            // loading, including in-page navigations.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                if (firstLoad) {
                    handler.sendEmptyMessage(0);
                    firstLoad = false;
                }

                WebViewActivity.this.url = url;
                AppLogger.log(TAG, String.format("onPageStarted: url:%s",
                        url));

            }

            // Dismisses the loading dialog, shows the close button and replaces the page with a
            // centred error message. The null base URL gives that inline HTML no origin of its
            // own.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                handler.sendEmptyMessage(1);
                errorCloseButton.setVisibility(View.VISIBLE);
                AppLogger.log(TAG, String.format("onReceivedError: errorCode:%d desc:%s url:%s", errorCode, description, failingUrl));

                errorText=AppLogger.getErrorMessage(getApplicationContext(),new NoSignalException(),R.string.text_receiver_data_error);

                view.loadDataWithBaseURL(null, "<Center>" + errorText + "</Center>", "text/html", "utf-8", null);
            }

            // Returns true when the link is handled natively and false to let the WebView load it.
            // The custom-scheme checks run before the generic url_head catch-all, and each uses
            // contains. For example, a URL holding url_head, "://" and share_wx reaches
            // showWechatShare and never reaches the external launch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.log(TAG, String.format("shouldOverrideUrlLoading: url:%s ",
                        url));
                if (!redirected) {
                    redirected = true;
                }

                if (redirected) {
                    errorCloseButton.setVisibility(View.VISIBLE);
                }
                if (url.contains(getResources().getString(R.string.url_head) + "://"
                        + getResources().getString(R.string.login))) {

                    // After login, the page is reloaded from originalUrl with fresh common
                    // parameters, not from the link that triggered it.
                    WxLoginUtil.noCheckLogin(mActivity, new WxLoginUtil.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            targetUrl = CommonMap.addCommonParams(originalUrl);
                            ErrorReporter.report("mUrl:" + originalUrl);
                            ErrorReporter.report("mTargetUrl:" + targetUrl);
                            webView.loadUrl(targetUrl);
                        }
                    });
                    return true;
                }

                if (url.contains(getResources().getString(R.string.url_head) + "://"
                        + getResources().getString(R.string.share_h5))
                        ) {
                    showShareDialog(url);

                    return true;
                }

                if (url.contains(getResources().getString(R.string.url_head) + "://"
                        + getResources().getString(R.string.metadata_min_program))
                        ) {
                    saveMetaData(url);

                    return true;
                }

                if (url.contains(getResources().getString(R.string.url_head) + "://"
                        + getResources().getString(R.string.share_wx))
                        ) {
                    showWechatShare(url);
                    return true;
                }

                // Any other url_head link is opened by an external app; a failure to start one is
                // only logged, and the link is consumed either way.
                if (url.contains(getResources().getString(R.string.url_head) + "://")) {
                    try {
                        Intent tbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(tbIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("alipays")) {
                    // Links starting with "alipays" are handed to an external app the same way and
                    // never load in the WebView.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (url.startsWith("intent://")) {
                        try {
                            // URI_INTENT_SCHEME parses the fragment's action, package, extras and
                            // similar fields into an Intent.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector, together with the BROWSABLE
                            // category, lets resolution go by action, data and categories. The
                            // activity finishes only when something can handle the intent.
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }
                            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                startActivityIfNeeded(intent, -1);
                                finish();
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    } else if (url.startsWith("tbopen://")) {
                        try {
                            Intent tbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(tbIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else {
                        // Other non-http schemes first go to AppLogger.handleCustomUrl; when it
                        // declines, they are loaded into the WebView here, and the method still
                        // returns false.
                        if (!AppLogger.handleCustomUrl(mActivity, url)) {
                            view.loadUrl(url);
                        }
                    }
                }

                return false;
            }

        });
        // Loads only when no login is required or a session exists; otherwise the login panel from
        // initPageViews stays up until refreshPage loads the page.
        if (needLogin && UserSession.isLoggedIn()) {
            webView.loadUrl(targetUrl);
        } else if (!needLogin) {
            webView.loadUrl(targetUrl);
        }

    }

    /**
     * targetUrl is rebuilt every time. The reload and panel swap happen only with a session, a
     * non-empty originalUrl and a live webView, which is null after onDestroy.
     */
    public void refreshPage() {
        targetUrl = CommonMap.addCommonParams(originalUrl);
        if (UserSession.isLoggedIn() && !TextUtils.isEmpty(originalUrl) && webView != null) {
            ErrorReporter.report("刷新webView");
            loginPanel.setVisibility(View.GONE);
            defaultPanel.setVisibility(View.VISIBLE);
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * Looks up the page views and decides which panels show. Share buttons appear only when
     * shareUrl is non-empty, and the title is hidden then. bindClickListeners runs last, after
     * every view it uses exists.
     */
    public void initPageViews() {
        loginPanel = (LinearLayout) findChildView(R.id.login_panel);
        defaultPanel = (LinearLayout) findChildView(R.id.default_panel);
        loginButton = (TextView) findChildView(R.id.login_button);

        rewardText = (TextView) findChildView(R.id.reward_text);
        dismissButton = (ImageView) findChildView(R.id.dismiss_button);
        rewardHintText = (TextView) findChildView(R.id.reward_hint_text);

        webView = ((WebView) findViewById(R.id.webview_container));
        findViewById(R.id.title_bar);
        titleView = ((TextView) findChildView(R.id.tv_title));


        shareFriendButton = (FrameLayout) findViewById(R.id.btn_wechat_friend);
        shareWechatButton = (FrameLayout) findViewById(R.id.btn_wechat);
        shareFriendView = findViewById(R.id.tv_share_wechat_friend);
        shareWechatView = findViewById(R.id.tv_share_wechat);
        if (TextUtils.isEmpty(shareUrl)) {
            shareFriendButton.setVisibility(View.GONE);
            shareWechatButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else {
            shareFriendButton.setVisibility(View.VISIBLE);
            shareWechatButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }


        backButton = findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        errorCloseButton = (ImageView) findViewById(R.id.btn_error_close);

        // Without a session, the login panel replaces the page, and its text depends on the stored
        // KEY_START_OPEN flag.
        if (needLogin) {
            if (UserSession.isLoggedIn()) {
                loginPanel.setVisibility(View.GONE);
                defaultPanel.setVisibility(View.VISIBLE);
            } else {
                loginPanel.setVisibility(View.VISIBLE);
                defaultPanel.setVisibility(View.GONE);
                // When the flag is 1, the stored KEY_START_YUAN string is placed inside a coloured
                // font tag and rendered through Html.fromHtml.
                if (1 == NetworkUtils.getIntValue(mActivity, "KEY_START_OPEN")) {
                    String yuan = NetworkUtils.getStringValue(mActivity, "KEY_START_YUAN");
                    String sReward = "新用户登录立领<font color=\"#f94545\">" + yuan + "</font>元";
                    rewardText.setText(Html.fromHtml(sReward));
                    loginButton.setText("登录领取");
                    rewardHintText.setVisibility(View.VISIBLE);
                } else {
                    rewardText.setText("微信登录，分享视频能赚钱");
                    loginButton.setText("点击登录");
                    rewardHintText.setVisibility(View.GONE);
                }
            }
        } else {
            loginPanel.setVisibility(View.GONE);
            defaultPanel.setVisibility(View.VISIBLE);
        }

        bindClickListeners();
    }

    /**
     * Wires the bottom navigation; each handler returns early once webView has been nulled in
     * onDestroy.
     */
    public void bindNavigationButtons() {
        closeView = findViewById(R.id.close);
        backView = findViewById(R.id.back);
        forwardView = findViewById(R.id.forward);
        reloadView = findViewById(R.id.reload);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }
                // With no network, finish is requested, and the history check below still runs in
                // the same click.
                if (!NetWorkHelper.isNetworkAvailable(mActivity)) {
                    finish();
                }
                if (webView.canGoBack())
                    webView.goBack();
            }
        });

        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }
                if (webView.canGoForward())
                    webView.goForward();
            }
        });

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    return;
                }

                webView.reload();
            }
        });

    }

    /**
     * Writes a downsampled PNG copy named "upload_" plus the original name into the same folder
     * and returns that file. The copy's file is returned even when compress fails.
     */
    public File compressImage(File file) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;
        System.out.println("  imageWidth = " + imageWidth+" imageHeight = "+imageHeight);
        // Each side is divided by 90 dp converted to pixels and truncated. For a 3000x4000 photo
        // at density 3, this gives 3000/270 = 11 and 4000/270 = 14.
        int widthSample = (int) (imageWidth / (dm.density * 90));
        int heightSample = (int) (imageHeight / (dm.density * 90));
        System.out.println("widthSample = " + widthSample+" heightSample = "+heightSample);
        // The larger factor wins, here 14. The decoder rounds it down to a power of two, 8, giving
        // about 375x500 pixels. Values below 1 decode at full size.
        opts.inSampleSize = widthSample < heightSample ? heightSample : widthSample;
        opts.inJustDecodeBounds = false;
        Bitmap newBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        System.out.println("newBitmap.size = " + newBitmap.getRowBytes() * newBitmap.getHeight());
        File compressFile = new File(file.getParentFile(), "upload_"+file.getName());
        try {
            // PNG is lossless, so the 50 quality hint has no effect on the output.
            if (newBitmap.compress(Bitmap.CompressFormat.PNG, 50, new
                    FileOutputStream(compressFile))) {
                System.out.println("保存图片成功");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return compressFile;
    }

    /**
     * Creates an empty JPEG file named from the current time in the public Pictures folder, for
     * example JPEG_20240102_030405_ followed by random digits and ".jpg". createTempFile throws
     * IOException when the folder cannot take the file.
     */
    public File createPhotoFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random digits between prefix and suffix, so two captures in the
        // same second still get distinct names.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    /**
     * Pending messages are dropped first so a queued show or dismiss cannot act on a destroyed
     * screen. webView is nulled afterwards, which the null checks in refreshPage, onHideCustomView
     * and the navigation buttons rely on; exceptions during teardown are only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        try {
            dismissLoadingDialog();
            unregisterShareReceiver();
            webView.destroy();
            webView.setVisibility(View.GONE);
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds share data and hands it to a new SharePanel. With pageTitle "Jobs", the title becomes
     * "Jobs — " followed by the app name. A fixed image path is used when sharePic is empty, and
     * the target URL is set only when shareUrl is non-empty.
     */
    public void shareToPlatform(ShareType shareType) {
        ShareParam shareParam = new ShareParam();
        shareParam.setType(shareType);
        if (!TextUtils.isEmpty(pageTitle)) {
            shareParam.setShareTitle(pageTitle + " — " + getResources().getString(R.string.app_name));
        } else {
            shareParam.setShareTitle(getResources().getString(R.string.app_name));
        }
        shareParam.setShareContent("千万人都在用的生活信息平台");
        if (!TextUtils.isEmpty(sharePic)) {
            shareParam.setImageUrl(TextFormatUtils.resolveImageUrl(sharePic));
        } else {
            shareParam.setImageUrl("/special/db2895b642884e92966fd8c59b5c3172.png");
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            shareParam.setShareTargetUrl(shareUrl);
        }

        SharePanel sharePanel = new SharePanel(mActivity);
        sharePanel.applyShareParam(shareParam);
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit and leaves other window flags as they are. When
     * clearing, it also resets the custom view's system UI visibility.
     */
    @TargetApi(11)
    public void setFullscreen(boolean enabled) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * Steps back only when the WebView is visible and has history; the boxed result is unboxed by
     * its callers.
     */
    public Boolean goBackIfPossible(WebView webView) {
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless a custom view, its callback and a live webView all exist, so repeated
     * calls after the first are harmless. It removes the fullscreen container, clears
     * FLAG_FULLSCREEN, detaches the video listeners and returns to portrait.
     */
    public void onHideCustomView() {
        if (customView == null || customViewCallback == null || webView == null) {
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView.setVisibility(View.VISIBLE);
        try {
            customView.setKeepScreenOn(false);
        } catch (SecurityException e) {
            Log.e(TAG, "WebView is not allowed to keep the screen on");
        }
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        if (decorView != null) {
            decorView.removeView(fullscreenContainer);
        }

        // Below API 19 the page is told fullscreen ended here, and any error from that call is
        // ignored. onKeyDown calls the callback itself before calling this method.
        if (Build.VERSION.SDK_INT < 19) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable ignored) {
            }
        }

        fullscreenContainer = null;
        customView = null;
        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }

        // Forces portrait after fullscreen, whatever orientation was requested before.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * For the back key, it first leaves fullscreen video, then steps back in page history, and
     * then finishes, opening main first when the screen came from the splash. It returns true for
     * back; other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                onHideCustomView();
                return true;
            }
            if (goBackIfPossible(webView)) {
                return true;
            } else {
                if (fromSplash) {
                    IntentHelper.openMain(this, fromSplash);
                    finish();
                    return true;
                }
                finish();
                return true;
            }
        }

        return false;
    }

    /**
     * setIntent makes later getIntent calls read the new extras. Only the URL and share fields are
     * refreshed, and the new target is loaded; needLogin, fromSplash and videoId keep their values
     * from the first intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        url = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_URL");
        originalUrl = url;
        targetUrl = CommonMap.addCommonParams(url);
        String title = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_TITLE");
        String picString = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_PIC");
        String type = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_ISSHARE");
        String uid = getIntent().getExtras().getString(
                "EXTRA_WEBVIEW_UID");
        String shareContent=getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_CONTENT");
        shareUrl=getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_URL");
        sharePic=getIntent().getStringExtra("EXTRA_WEBVIEW_SHARE_PIC");
        // webView is null only after onDestroy, when there is nothing left to load into.
        if (webView != null) {
            webView.loadUrl(targetUrl);
        }
    }

    /**
     * Forwards the pause to StatsUtils and to the WebView; onResume mirrors it.
     */
    @Override
    @TargetApi(11)
    public void onPause() {
        super.onPause();
        StatsUtils.onPause(this);
        webView.onPause();
    }

    @Override
    @TargetApi(11)
    public void onResume() {
        super.onResume();
        StatsUtils.onResume(this);
        webView.onResume();
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished screen
     * alive. Message 0 shows the loading dialog, 1 dismisses it, and any other value is ignored.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<WebViewActivity> activityRef;

        public ActivityHandler(WebViewActivity activity) {
            this.activityRef = new WeakReference<WebViewActivity>(activity);
        }

        /**
         * Skips the message when the thread is interrupted or the activity has already been
         * collected.
         */
        @Override
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            if (activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    activityRef.get().showLoadingDialog();
                    break;
                case 1:
                    activityRef.get().dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Any dialog already showing is dismissed first, so a new show never leaves an older one
     * behind on screen.
     */
    public void showLoadingDialog() {
        dismissLoadingDialog();

        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setMessage(getResources().getString(R.string.text_wait_moment));
        loadingDialog.show();
    }

    /**
     * Before the first show, loadingDialog is null and this does nothing.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the update dialog for a fetched ReleaseInfo. A newVersion of "0" only shows a toast,
     * and a finishing screen shows nothing.
     */
    public void showUpdateDialog(final ReleaseInfo info) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if ("0".equals(info.newVersion)) {
            ToastUtils.show("当前版本是最新版本,不需要升级");
            return;
        }
        final UpdateDialog dialog = UpdateDialog.create(mActivity);
        dialog.configure(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling the earlier task keeps two downloads from feeding the same dialog.
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }

                downloadTask = new ApkDownloadTask(mActivity, new ApkDownloadTask.DownloadListener() {
                    @Override
                    public void onStatusChanged(int progress, String task, String message) {
                        dialog.updateProgress(progress);
                    }

                    // The saved file name is joined to AppConstants.downloadDir to get the path
                    // handed to the installer.
                    @Override
                    public void onFinished(String saveAs) {
                        IntentHelper.installApk(AppConstants.downloadDir + saveAs);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailed(String fileName) {
                        // Told on the main thread, with the update button offered again for a retry.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("下载失败");
                                dialog.updateButton.setVisibility(View.VISIBLE);
                                dialog.progressText.setVisibility(View.GONE);
                                dialog.progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                // The release URL and the app name are passed as the task's two string parameters.
                TaskUtils.execute(downloadTask, new String[]{info.url, mActivity.getString(R.string.app_name)});
            }
        }, info);
        dialog.show();
        // Switched to its downloading state right after showing, so the progress callbacks have a
        // view to update.
        dialog.setDownloading(true);
    }

    /**
     * Reads the share fields from the link's query. page, when present, is Base64-decoded; for
     * example "aW5kZXg=" becomes "index", and a value that cannot be decoded leaves pageString
     * empty. Sharing waits for the icon: once it loads at 100x100, the panel receives it with the
     * mini-program info and calls shareToWeChat.
     */
    public void showShareDialog(String text) {
        Uri uri = Uri.parse(text);
        if (uri != null) {
            String title = uri.getQueryParameter("title");
            String type = uri.getQueryParameter("type");
            String icon = uri.getQueryParameter("icon");
            String desc = uri.getQueryParameter("desc");
            String link = uri.getQueryParameter("link");
            String playingUrl = uri.getQueryParameter("playingUrl");
            String lite = uri.getQueryParameter("lite");
            String vid = uri.getQueryParameter("vid");
            final String metaName = uri.getQueryParameter("meta_name");
            String page = uri.getQueryParameter("page");
            String pageString = "";
            if (!TextUtils.isEmpty(page)) {
                try {
                    pageString = new String(Base64.decode(page.getBytes("UTF-8"), Base64.DEFAULT));
                    Logger.info(TAG, pageString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final SharePanel sharePanel = new SharePanel(this, null, 0, "");
            sharePanel.setLiteFlag(lite);
            sharePanel.setShareInfo(desc, link, title, vid, playingUrl);
            // Without an icon parameter, no image is loaded and no share starts.
            if (!TextUtils.isEmpty(icon)) {
                final String smallIcon = TextFormatUtils.replaceLargeWithSmall(icon);
                final String pageString2 = pageString;
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(smallIcon), 100, 100, new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (sharePanel != null) {
                            sharePanel.setImage(bitmap, smallIcon);
                            sharePanel.setMiniProgramInfo(metaName, pageString2);
                            shareType = ShareType.TYPE_WECHAT;
                            sharePanel.shareToWeChat();
                        }
                    }
                });

            }

        }
    }

    /**
     * Launches the mini program named by meta_name at the Base64-decoded page path. Nothing
     * happens when page is missing, and a decode failure is only logged.
     */
    public void saveMetaData(String text) {
        Uri uri = Uri.parse(text);
        if (uri != null) {
            String title = uri.getQueryParameter("meta_name");
            String page = uri.getQueryParameter("page");
            if (!TextUtils.isEmpty(page)) {
                try {
                    String pageString = new String(Base64.decode(page.getBytes("UTF-8"), Base64.DEFAULT));
                    Logger.info(TAG, pageString);
                    WeChatShare.launchMiniProgram(mActivity, title, pageString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the share fields from the link. link is Base64-decoded and keeps its raw value if
     * decoding fails. The share itself starts only after the icon loads, so a link with no icon
     * shares nothing.
     */
    public void showWechatShare(String text) {
        final SharePanel sharePanel = new SharePanel(this);
        Uri uri = Uri.parse(text);
        if (uri != null) {
            shareIcon = uri.getQueryParameter("icon");
            final String type = uri.getQueryParameter("ptype");
            String title = uri.getQueryParameter("title");
            String desc = uri.getQueryParameter("desc");
            String link = uri.getQueryParameter("link");
            String scene = uri.getQueryParameter("scene");

            if (!TextUtils.isEmpty(link)) {
                try {
                    link = new String(Base64.decode(link.getBytes("UTF-8"), Base64.DEFAULT));
                    Logger.info("", link);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sharePanel.setShareContent(desc, link, title, scene);
            if (!TextUtils.isEmpty(shareIcon)) {
                shareIcon = TextFormatUtils.replaceLargeWithSmall(shareIcon);
                ImageLoader.getInstance().load(mActivity, TextFormatUtils.resolveImageUrl(shareIcon), 100, 100, new ImageLoader.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (sharePanel != null) {
                            sharePanel.setImage(bitmap, shareIcon);
                        }
                        // ptype "1" shares with shareToWeChat and "2" with shareToMoments. "3",
                        // "4" and other values only attach the image, and a missing ptype falls
                        // back to shareToWeChat.
                        if (!TextUtils.isEmpty(type)) {
                            switch (type) {
                                case "1":
                                    shareType = ShareType.TYPE_WECHAT;
                                    sharePanel.shareToWeChat();
                                    break;
                                case "2":
                                    shareType = ShareType.TYPE_WECHAT_FRIEND;
                                    sharePanel.shareToMoments();
                                    break;
                                case "3":
                                    break;
                                case "4":
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            shareType = ShareType.TYPE_WECHAT;
                            sharePanel.shareToWeChat();

                        }
                    }
                });

            }
        }
    }
    /**
     * Playback reaching its end closes fullscreen through onHideCustomView.
     */
    public class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }

        /**
         * Returning false leaves the playback error to the player's default handling.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }
    /**
     * Object exposed to page scripts as Android; the context argument is not kept.
     */
    public class WebAppInterface {

        public WebAppInterface(Context c) {
        }

        /**
         * Lets the page close this screen, always opening main first and passing fromSplash along.
         */
        @JavascriptInterface
        public void close(String text) {
            IntentHelper.openMain(WebViewActivity.this, fromSplash);
            WebViewActivity.this.finish();
        }

        /**
         * 检查升级
         */
        @JavascriptInterface
        public void checkUpdate() {
            // Requests release info with argument "1". A toast appears when the request starts,
            // the update dialog opens on success, and failures show the server message.
            RxHelper.getInstance().enqueue(WebViewActivity.this, RxHelper.apiService().getReleaseInfo("1"), new RxCallback<ReleaseInfo>() {
                @Override
                public void onSuccess(ReleaseInfo items, CallbackListener.EntityBody entityBody) {
                    showUpdateDialog(items);
                }

                @Override
                public void onFailure(String message, int code) {
                    ToastUtils.show(message);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    ToastUtils.show("开始升级");
                }
            });
        }
    }

    /**
     * Black full-screen container for fullscreen video, which absorbs touches its children do not
     * handle.
     */
    public static class TouchBlockingFrameLayout extends FrameLayout {
        public TouchBlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        /**
         * Returning true for every event reaching the container stops it from passing to the views
         * beneath.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

}
