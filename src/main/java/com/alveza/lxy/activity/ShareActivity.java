/*
 * Shows a share panel for content passed either as intent extras or as query parameters of a
 * custom-scheme link. onCreate reads the extras, starts loading the icon, lets scheme parameters
 * override the fields they carry, binds the views and finally hands every collected field to a
 * SharePanel. A link opened with ACTION_VIEW and a target URL counts as a direct share, and
 * closing such a share of type "0" first opens the main screen. The exit animation is applied only
 * when a playing URL is set.
 */
package com.alveza.lxy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveza.datasdk.R;

import app.share.SharePanel;
import app.util.IntentHelper;
import app.util.TextFormatUtils;
import lib.core.base.image.ImageLoader;
import base.util.NetworkUtils;

public class ShareActivity extends AppCompatActivity {

    public TextView actionButton;

    public SharePanel mShareFriendUtil;

    public Context appContext;

    /**
     * TITLE and PLAYING_URL are read from both sources; LINK, ICON, TYPE, DESC, META_NAME and PAGE
     * only from the link; TARGET_URL, SHARE_URL, SHARE_CONTENT, VID, ACTIVITY_TITLE, SHARE_TYPE,
     * UTM_TYPE and LITE only from extras.
     */
    public static final String TITLE = "title";
    public static final String PAGE = "page";
    public static final String DESC = "desc";//分享内容
    public static final String ICON = "icon";//分享图标url
    public static final String LINK = "link";
    public static final String VID = "vid";//视频ID
    public static final String TYPE = "type";
    public static final String PLAYING_URL = "playingUrl";
    public static final String META_NAME = "meta_name";
    public static final String ACTIVITY_TITLE = "activity_title";
    public static final String UTM_TYPE = "utm_type";
    public static final String TARGET_URL = "targetUrl";
    public static final String SHARE_URL = "shareurl";
    public static final String SHARE_CONTENT = "sharecontent";
    public static final String SHARE_TYPE = "share_type";
    public static final String LITE = "lite";
    public static final String YOUZAN = "youzan";

    public String title;
    public String vid;
    /**
     * Defaults to "0", but a custom-scheme link sets it from the "type" parameter, which is null
     * when the link omits it.
     */
    public String type = "0";
    public String playingUrl;
    public String shareDesc;
    public String targetUrl;
    public String activityTitle;
    public String utmType;
    public String lite;
    public String imageUrl;
    public String metaName;
    public String page;

    /**
     * Filled asynchronously by loadShareIcon and may still be null when the panel is first set up.
     */
    public Bitmap iconBitmap = null;
    public View shareRootView;

    public int shareType = 0;
    /**
     * True only for an ACTION_VIEW link with a non-empty target URL; see parseSchemeData.
     */
    public boolean directShare = false;

    /**
     * Static reference to the live instance, set in onCreate and cleared in onFinish.
     */
    public static ShareActivity mShareActivity;

    @Override
    public void onDestroy() {
        super.onDestroy();
        onFinish();
    }

    /**
     * Called from onDestroy, so the static instance no longer points at this activity once it is
     * destroyed.
     */
    public final void onFinish() {
        if (mShareActivity != null) {
            mShareActivity = null;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Example: a share opened with a playing URL slides out with share_slide_exit_bottom;
        // otherwise no transition is overridden.
        if (!TextUtils.isEmpty(playingUrl)) {
            overridePendingTransition(0, R.anim.share_slide_exit_bottom);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a link with a target URL and no "type" parameter leaves type null, so Back only
        // finishes without opening the main screen.
        if (directShare && (!TextUtils.isEmpty(type) && type.equals("0"))) {
            IntentHelper.openMain(this, directShare);
        }
        finish();
    }

    public final void loadShareIcon() {
        // Reads imageUrl as set from the extras, since it runs before parseSchemeData; the small
        // image variant is requested at 100 by 100.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = TextFormatUtils.replaceLargeWithSmall(imageUrl);
            ImageLoader.getInstance().loadBitmap(appContext, TextFormatUtils.resolveImageUrl(imageUrl), 100, 100, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap bmp) {
                    // The bitmap may arrive after setupShareUtil, so it is pushed into the panel
                    // when one exists; otherwise setupShareUtil picks it up from iconBitmap.
                    ShareActivity.this.iconBitmap = bmp;
                    if (mShareFriendUtil != null) {
                        mShareFriendUtil.setImage(iconBitmap, imageUrl);
                    }
                }
            });
        } else {
            // Without an icon URL, a default share icon is used as a URL only; no bitmap is
            // loaded, so iconBitmap stays null.
            imageUrl = NetworkUtils.getShareIcon(appContext);
            imageUrl = TextFormatUtils.resolveImageUrl(imageUrl);
        }
    }

    public final void setupShareUtil() {
        // Needs shareRootView and the title default from initView, which is why onCreate calls
        // this last.
        mShareFriendUtil = new SharePanel(ShareActivity.this, shareRootView, shareType, utmType);
        mShareFriendUtil.setLiteFlag(lite);
        mShareFriendUtil.setMiniProgramInfo(metaName, page);
        mShareFriendUtil.setShareInfo(shareDesc, targetUrl, title, vid, playingUrl);
        mShareFriendUtil.setImage(iconBitmap, imageUrl);
        // Any click the panel reports closes this activity.
        mShareFriendUtil.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mShareActivity = this;
        appContext = getApplicationContext();
        readIntentExtras();
        loadShareIcon();
        parseSchemeData();
        initView();
        setupShareUtil();
    }

    public final void parseSchemeData() {
        Intent intent = getIntent();

        String scheme = intent.getScheme();
        String CUSTOMER_SCHEME = getResources().getString(R.string.scheme_custom);
        // Only links with this app's custom scheme are parsed; other launches keep the values from
        // the extras.
        if (!TextUtils.isEmpty(scheme) && scheme.equals(CUSTOMER_SCHEME)) {
            Uri data = intent.getData();
            if (data != null) {
                title = data.getQueryParameter(TITLE);
                type = data.getQueryParameter(TYPE);
                imageUrl = data.getQueryParameter(ICON);
                shareDesc = data.getQueryParameter(DESC);
                targetUrl = data.getQueryParameter(LINK);
                playingUrl = data.getQueryParameter(PLAYING_URL);
                String tmp_meta_name = data.getQueryParameter(META_NAME);
                String tmp_page = data.getQueryParameter(PAGE);
                String tmp_decode_page = "";
                // page 参数为 Base64 编码
                try {
                    if (!TextUtils.isEmpty(tmp_page)) {
                        // Decoded with Base64.DEFAULT and turned into a String with the platform
                        // default charset; a malformed value leaves page empty.
                        tmp_decode_page = new String(Base64.decode(tmp_page.getBytes("UTF-8"), Base64.DEFAULT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tmp_decode_page = "";
                }
                metaName = tmp_meta_name;
                page = tmp_decode_page;
                // directShare needs both a target URL and the VIEW action, so a scheme launch with
                // any other action is not a direct share.
                if (!TextUtils.isEmpty(targetUrl)) {
                    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                        directShare = true;
                    }
                }
            }
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        targetUrl = intent.getStringExtra(TARGET_URL);
        // The SHARE_URL extra holds the icon image URL, not the link; the link comes from
        // TARGET_URL.
        imageUrl = intent.getStringExtra(SHARE_URL);
        shareDesc = intent.getStringExtra(SHARE_CONTENT);
        vid = intent.getStringExtra(VID);
        title = intent.getStringExtra(TITLE);
        activityTitle = intent.getStringExtra(ACTIVITY_TITLE);
        // Defaults to 0 when the extra is absent.
        shareType = intent.getIntExtra(SHARE_TYPE, 0);
        utmType = intent.getStringExtra(UTM_TYPE);
        lite = intent.getStringExtra(LITE);
        playingUrl = intent.getStringExtra(PLAYING_URL);
    }

    public void initView() {
        shareRootView = findViewById(R.id.share_contain);
        actionButton = findViewById(R.id.share_close);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as onBackPressed: the close button opens the main screen first only
                // for a direct share of type "0".
                if (directShare & (!TextUtils.isEmpty(type) && type.equals("0"))) {
                    IntentHelper.openMain(ShareActivity.this, directShare);
                }
                finish();
            }
        });

        TextView tv_live_action_name = findViewById(R.id.tv_live_action_name);
        if (!TextUtils.isEmpty(activityTitle)) {
            tv_live_action_name.setText(activityTitle);
        }

        // Guarantees a non-empty title before setupShareUtil passes it to the panel.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
    }
}
