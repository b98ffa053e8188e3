/*
 * Shows a user's space, with a video list and two share buttons whose content comes from the space
 * info fetched for the user id. onCreate must resolve gcwUid before initView and loadSpaceInfo,
 * because both query with it. The fetched UserModel is stored in spaceInfo, and sharing does
 * nothing until it arrives. A local broadcast of a successful share hides the dot beside whichever
 * button was last tapped, and a launch from a push notification is reported to the server.
 */
package com.alveza.lxy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alveza.datasdk.R;
import com.alveza.datasdk.model.UserModel;
import com.alveza.datasdk.rxutils.CallbackListener;
import com.alveza.datasdk.rxutils.RxCallback;
import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.lxy.adapter.VideoRecommendAdapter;
import com.alveza.lxy.app.BaseActivity;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.models.ShareParam;
import com.alveza.lxy.models.ShareType;
import com.alveza.lxy.xmpush.UMPushIntentService;

import app.share.SharePanel;
import app.util.DateUtils2;
import app.util.TextFormatUtils;
import ui.recommend.UserHeaderHolder;

import java.util.HashMap;
import java.util.Map;

public class SpaceActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    public ImageView ivBack;
    @BindView(R.id.flShareWechat)
    public FrameLayout flShareWechat;
    @BindView(R.id.flShareFriends)
    public FrameLayout flShareFriends;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.vPointWechat)
    public View vPointWechat;
    @BindView(R.id.vPointFriends)
    public View vPointFriends;

    /**
     * Last share target tapped; the share receiver reads it to decide which dot to hide.
     */
    public ShareType selectedShareType = ShareType.TYPE_WECHAT;
    /**
     * List holder created in initView; it receives the user model once loadSpaceInfo succeeds.
     */
    public UserHeaderHolder videoList;

    /**
     * Set from the "uid" extra (push clicks), or from the "gcw_uid" query parameter of a
     * custom-scheme link. Otherwise it stays null.
     */
    public String gcwUid;
    /**
     * Null until getSpaceInfo succeeds; shareTo returns early while it is null.
     */
    public UserModel spaceInfo;
    public BroadcastReceiver shareSuccessReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space);
        ButterKnife.bind(this);
        // Runs first because initView and loadSpaceInfo both pass gcwUid to their queries.
        readGcwUid();
        initView();
        loadSpaceInfo();
        registerShareReceiver();
        reportPushClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerShareReceiver so broadcasts stop reaching this
        // destroyed activity.
        if (shareSuccessReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(shareSuccessReceiver);
        }
    }

    @Override
    public boolean showHeadBar() {
        return false;
    }

    @OnClick({R.id.ivBack, R.id.flShareWechat, R.id.flShareFriends})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.flShareWechat:
                // The type is stored before sharing so that a later success broadcast hides the
                // matching dot.
                selectedShareType = ShareType.TYPE_WECHAT;
                shareTo(selectedShareType);      //分享
                break;
            case R.id.flShareFriends:
                selectedShareType = ShareType.TYPE_WECHAT_FRIEND;
                shareTo(selectedShareType);
                break;
        }
    }

    public final void reportPushClick() {
        // These are the extras PushClickActivity.buildIntent sets; for a space push the type is
        // "3".
        String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        boolean notification = getIntent().getBooleanExtra("notification", false);
        String job_id = getIntent().getStringExtra("job_id");
        String id = getIntent().getStringExtra("id");
        // Only launches marked as notification clicks are reported; normal opens skip everything
        // below.
        if (notification) {
            // Sets the push service's static flag and notifies the global click-or-dismiss
            // callback when one is registered.
            UMPushIntentService.sEnabled = true;
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onAction();
            }
            Map<String, Object> datas = new HashMap<>();
            datas.put("id", id);
            datas.put("tag", "1");
            datas.put("type", type);
            //作业ID
            datas.put("job_id", job_id);
            datas.put("time", DateUtils2.encodedNow());

            // The report sends id, tag "1", the push type, job_id and the encoded current time;
            // success and failure are both ignored.
            RxHelper.getInstance().enqueue(this, RxHelper.apiService().addNotification(datas), new RxCallback<Object>() {
                @Override
                public void onSuccess(Object object, CallbackListener.EntityBody entity) {

                }

                @Override
                public void onFailure(String error, int code) {

                }
            });
        }
    }

    public final void registerShareReceiver() {
        shareSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both checks use the type stored at click time, and the views are null-checked
                // because the binding's unbind clears them.
                if (selectedShareType == ShareType.TYPE_WECHAT) {
                    if (vPointWechat != null) {
                        vPointWechat.setVisibility(View.GONE);
                    }
                }
                if (selectedShareType == ShareType.TYPE_WECHAT_FRIEND) {
                    if (vPointFriends != null) {
                        vPointFriends.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Registered through LocalBroadcastManager, so only this action, sent within this app,
        // reaches the receiver.
        IntentFilter filter = new IntentFilter("com.alveza.lxy.action.ACTION_SHARE_WX_SUCCEED");
        LocalBroadcastManager.getInstance(this).registerReceiver(shareSuccessReceiver, filter);
    }


    public final void readGcwUid() {
        // Example: a push click with "uid" "42" and no data URI queries with "42"; a custom-scheme
        // link replaces it with "gcw_uid", or with null when that parameter is missing.
        gcwUid = getIntent().getStringExtra("uid");
        String scheme = getIntent().getScheme();
        String custom = getResources().getString(R.string.scheme_custom);
        if (!TextUtils.isEmpty(scheme) && scheme.equals(custom)) {
            Uri data = getIntent().getData();
            if (data != null) {
                gcwUid = data.getQueryParameter("gcw_uid");
            }
        }
    }

    public final void loadSpaceInfo() {
        RxHelper.getInstance().enqueue(SpaceActivity.this,
                RxHelper.apiService().getSpaceInfo(gcwUid),
                new RxCallback<UserModel>() {
                    @Override
                    public void onSuccess(UserModel object, CallbackListener.EntityBody entity) {
                        // A null body leaves spaceInfo unset, and failures are ignored too, so in
                        // both cases sharing stays disabled.
                        if (object != null) {
                            spaceInfo = object;
                            if (videoList != null) {
                                videoList.setUser(object);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, int code) {

                    }
                });
    }

    public final void initView() {
        // Uses the mActivity reference from BaseActivity for the adapter, then searches
        // "space_video" for gcwUid.
        videoList = new UserHeaderHolder(this, recyclerView, new VideoRecommendAdapter(mActivity));
        videoList.search("space_video", gcwUid);
    }

    public final void shareTo(ShareType shareType) {
        if (spaceInfo == null) {
            return;
        }
        ShareParam param = new ShareParam();
        param.setType(shareType);
        // Example: share_title "My space" becomes "My space — " followed by the app name; an empty
        // share_title uses the app name alone.
        if (!TextUtils.isEmpty(spaceInfo.share_title)) {
            param.setShareTitle(spaceInfo.share_title + " — " + getResources().getString(R.string.app_name));
        } else {
            param.setShareTitle(getResources().getString(R.string.app_name));
        }
        // The share content is a fixed text, not taken from spaceInfo.
        param.setShareContent("千万人都在用的生活信息平台");
        if (!TextUtils.isEmpty(spaceInfo.share_pic)) {
            param.setImageUrl(TextFormatUtils.resolveImageUrl(spaceInfo.share_pic));
        } else {
            param.setImageUrl("/special/db2895b642884e92966fd8c59b5c3172.png");
        }
        // An empty share_url leaves the target URL unset on the param.
        if (!TextUtils.isEmpty(spaceInfo.share_url)) {
            param.setShareTargetUrl(spaceInfo.share_url);
        }
        // A new panel is made for each share and given the whole param at once.
        SharePanel sharePanel = new SharePanel(mActivity);
        sharePanel.applyShareParam(param);
    }

}
