/*
 * Drives sharing of a titled link from an activity to a WeChat chat or to Moments, optionally as a
 * mini program card. Share text, URL, thumbnail and mini program data sit in public fields, set
 * through setShareInfo, setImage, setMiniProgramInfo and applyShareParam. The share methods read
 * those fields when a button or applyShareParam triggers them. Each share appends tracking query
 * parameters to the URL, records the channel in ShareConfig and the id in
 * GlobalApplication.share_id, then posts a click report. When the panel is built with a root view,
 * initViews binds four debounced buttons that also forward to an optional external click listener.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alveza.datasdk.rxutils.RxHelper;
import com.alveza.datasdk.utils.HashMapFilterNull;
import com.alveza.lxy.R;
import com.alveza.lxy.app.GlobalApplication;
import com.alveza.lxy.models.ShareParam;
import com.alveza.lxy.models.ShareType;

import app.config.ShareConfig;
import app.util.AppUtils;
import app.util.StatsUtils;
import app.util.TextFormatUtils;
import lib.core.base.image.ImageLoader;
import base.util.NetworkUtils;
import app.core.base.helper.UserSession;
import ui.callback.ClickDebounceListener;
import app.config2.AppConstants;

import java.util.Map;

public class SharePanel {
    public Context context;
    public View rootView;
    public Bitmap thumbnail;
    public String imageUrl;
    public String shareId;
    public String shareTitle;
    public String shareDescription;
    public String shareUrl;
    public View weChatButton;
    public View momentsButton;
    public View linkButton;
    public View moreButton;
    public Activity activity;
    /**
     * Optional extra listener, called after each bound button's own handling; null means none.
     */
    public View.OnClickListener clickListener;
    public String shareChannel;
    /**
     * A value of 1 makes each share also log a video share stats event; the default is 0.
     */
    public int videoMode = 0;
    public String miniProgramUserName;
    public String miniProgramPath;
    /**
     * Sent as the lite field of the share click report and may stay null.
     */
    public String liteFlag;

    /**
     * Creates a panel without bound buttons, so shares run only through direct calls or
     * applyShareParam; the defaults give a fixed title, a fixed URL and an empty description.
     */
    public SharePanel(Activity activity) {
        context = activity.getApplicationContext();
        this.activity = activity;
        setShareInfo(null, null, null, null, null);
    }

    /**
     * The shareType argument becomes shareChannel, which is used as the utm_type value and as the
     * report type. Views are bound before the defaults are set.
     */
    public SharePanel(Activity activity, View root, int videoMode, String shareType) {
        context = activity.getApplicationContext();
        this.activity = activity;
        this.rootView = root;
        this.videoMode = videoMode;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shareChannel = shareType;
        initViews();
        setShareInfo(null, null, null, null, null);
    }

    /**
     * Returns without binding when no root view was given. Each of the four buttons is wrapped in
     * ClickDebounceListener and calls its onClick first. The WeChat and Moments buttons share
     * before notifying clickListener, while the link and more buttons only notify it.
     */
    public final void initViews() {
        if (rootView == null) {
            return;
        }
        weChatButton = rootView.findViewById(R.id.weixin_button);
        linkButton = rootView.findViewById(R.id.link_button);
        moreButton = rootView.findViewById(R.id.more_button);
        momentsButton = rootView.findViewById(R.id.weixin_friends_button);
        weChatButton.setOnClickListener(new ClickDebounceListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                shareToWeChat();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        momentsButton.setOnClickListener(new ClickDebounceListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                shareToMoments();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });



        linkButton.setOnClickListener(new ClickDebounceListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        moreButton.setOnClickListener(new ClickDebounceListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Sends to a WeChat chat. When a mini program path is set, the image is loaded at 300 by 240
     * and the card is sent from the load callback, so the send comes after this method has already
     * stored the share id and posted the report. Otherwise a webpage message with the current
     * thumbnail is sent at once, where scene value 1 means chat.
     */
    public void shareToWeChat() {
        // Stores the channel and share type in shared static config before sending, so code that
        // reads ShareConfig sees this share.
        ShareConfig.channel = "wx_chat";
        ShareConfig.shareType=shareChannel;
        if (videoMode == 1) {
            StatsUtils.onEvent(context, "EVENT_SHARE_VIDEO_WEIXIN_FOUR");
        }

        // On API level 11 or lower, memory is cleared first; any exception there is ignored so the
        // share still proceeds.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            try {
                AppUtils.clearMemory(context, AppConstants.latestVersion);
            } catch (Exception e) {
            }
        }


        if (!TextUtils.isEmpty(miniProgramPath)) {
            // Example: shareUrl a?x=1, shareChannel 2 and user 42 give
            // a?x=1&utm_medium=wx_chat&utm_type=2&share_uid=42.
            final String trackedUrl = shareUrl + getQuerySeparator() + "utm_medium=wx_chat&utm_type=" + shareChannel + "&share_uid=" + UserSession.getUserId();
            ImageLoader.getInstance().load(activity, TextFormatUtils.resolveImageUrl(imageUrl), 300, 240, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // Stores the loaded bitmap, falling back to the launcher icon when it is null,
                    // so thumbnail is set before the card is sent.
                    setImage(bitmap, imageUrl);
                    WeChatShare.shareMiniProgram(context, trackedUrl, shareTitle, shareDescription, thumbnail, shareId, miniProgramUserName, miniProgramPath);
                }
            });
        } else {
            String trackedUrl = shareUrl + getQuerySeparator() + "utm_medium=wx_chat&utm_type=" + shareChannel + "&share_uid=" + UserSession.getUserId();
            WeChatShare.shareWebpage(context, trackedUrl, shareTitle, shareDescription, thumbnail, 1);
        }

        // share_id must be set before reportShareClick, which reads it as the vid field.
        GlobalApplication.share_id = shareId;
        reportShareClick("wx_chat");
    }

    /**
     * Sends to Moments with scene 0 and prefixes 【必须看】 to the description; when the title is
     * empty, the prefixed description also serves as the title.
     */
    public void shareToMoments() {
        ShareConfig.channel = "wx_moment";
        ShareConfig.shareType=shareChannel;
        if (videoMode == 1) {
            StatsUtils.onEvent(context, "EVENT_SHARE_VIDEO_WEIXIN_FRIENDS_FOUR");
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            try {
                AppUtils.clearMemory(context, AppConstants.latestVersion);
            } catch (Exception e) {
            }
        }

        String trackedUrl = shareUrl + getQuerySeparator() + "utm_medium=wx_moment&utm_type=" + shareChannel + "&share_uid=" + UserSession.getUserId();
        if (!TextUtils.isEmpty(shareTitle)) {
            WeChatShare.shareWebpage(context, trackedUrl, shareTitle, "【必须看】" + shareDescription, thumbnail, 0);
        } else {
            WeChatShare.shareWebpage(context, trackedUrl, "【必须看】" + shareDescription, "【必须看】" + shareDescription, thumbnail, 0);
        }

        GlobalApplication.share_id = shareId;
        reportShareClick("wx_moment");
    }

    public void setMiniProgramInfo(String shareAppId, String shareAppPage) {
        miniProgramUserName = shareAppId;
        miniProgramPath = shareAppPage;
    }

    public void setLiteFlag(String liteFlag) {
        this.liteFlag = liteFlag;
    }

    /**
     * Passes no schema, which setShareInfo does not use.
     */
    public void setShareContent(String shareContent, String url, String shareTitle, String shareId) {
        setShareInfo(shareContent, url, shareTitle, shareId, null);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setImage(Bitmap bitmap, String imageUrl) {
        this.thumbnail = bitmap;
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }

        this.imageUrl = imageUrl;
        // An empty URL is replaced by resolveImageUrl applied to the current network type.
        if (TextUtils.isEmpty(imageUrl)) {
            this.imageUrl = TextFormatUtils.resolveImageUrl(NetworkUtils.getNetworkType(context));
        }
    }

    /**
     * Builds the report from shared state: vid from GlobalApplication.share_id, type from
     * shareChannel and lite from liteFlag. It then queues the shareClick API call through RxHelper
     * and passes null for the other two arguments.
     */
    public final void reportShareClick(String channel) {
        Map<String, Object> requestBody = new HashMapFilterNull<>();
        requestBody.put("vid", GlobalApplication.share_id);
        requestBody.put("utm_campaign", "client_share");
        requestBody.put("utm_source", "bixukan_android");
        requestBody.put("utm_medium", channel);
        requestBody.put("type",shareChannel);
        requestBody.put("lite",liteFlag);
        RxHelper.getInstance().enqueue(
                null,
                RxHelper.apiService().shareClick(requestBody),
                null);
    }

    /**
     * Each argument replaces its field only when non-empty. Title, URL and description fall back
     * to defaults, an empty shareId leaves the old id in place, and schema is unused.
     */
    public void setShareInfo(String shareContent, String url, String shareTitle, String shareId, String schema) {
        if (!TextUtils.isEmpty(shareTitle)) {
            this.shareTitle = shareTitle;
        } else {
            this.shareTitle = "鹿小乙";
        }

        if (!TextUtils.isEmpty(url)) {
            this.shareUrl = url;
        } else {
            this.shareUrl = "http://m.mobile.example/";
        }

        if (!TextUtils.isEmpty(shareContent)) {
            // Content longer than 120 characters is cut to 120 and gets ... added, so 130
            // characters become 123; content of exactly 120 stays whole.
            if (shareContent.length() > 120) {
                this.shareDescription = shareContent.substring(0, 120) + "...";
            } else {
                this.shareDescription = shareContent;
            }
        } else {
            this.shareDescription = "";
        }

        if (!TextUtils.isEmpty(shareId)) {
            this.shareId = shareId;
        }

    }

    /**
     * Picks the separator for appending tracking parameters: & when the URL already has a query,
     * otherwise ?; a null URL yields ?.
     */
    public final String getQuerySeparator() {
        if (shareUrl != null && shareUrl.contains("?")) {
            return "&";
        } else {
            return "?";
        }
    }

    /**
     * Null input does nothing. Text and mini program data are applied at once, but a share starts
     * only when an image URL is present. The image is then shrunk with replaceLargeWithSmall and
     * loaded at 100 by 100, and the share type is chosen in the load callback.
     */
    public void applyShareParam(ShareParam shareParam) {
        if (shareParam != null) {
            if(!TextUtils.isEmpty(shareParam.getShareId())){
                shareId=shareParam.getShareId();
            }
            final String shareImage=shareParam.getImageUrl();
            final ShareType shareType=shareParam.getType();
            // The share scene is passed as the shareId argument, so a non-empty scene replaces the
            // id set just above.
            setShareContent(shareParam.getShareContent(), shareParam.getShareTargetUrl(),
                    shareParam.getShareTitle(), shareParam.getShareScene());
            setMiniProgramInfo(shareParam.getShareAppId(), shareParam.getShareAppPage());
            if (!TextUtils.isEmpty(shareImage)) {
                final String image= TextFormatUtils.replaceLargeWithSmall(shareImage);
                ImageLoader.getInstance().load(activity, TextFormatUtils.resolveImageUrl(image), 100, 100, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        setImage(bitmap, image);
                        switch (shareType){
                            case TYPE_WECHAT:
                                shareToWeChat();
                                break;
                            case TYPE_WECHAT_FRIEND:
                                shareToMoments();
                                break;
                            // The QQ and QQ zone types store the image but send nothing; unknown
                            // types fall back to a chat share.
                            case TYPE_QQ:
                                break;
                            case TYPE_QQ_ZONE:
                                break;
                            default:
                                shareToWeChat();
                                break;
                        }

                    }
                });
            }

        }
    }
}
