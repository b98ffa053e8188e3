/*
 * Sends WeChat share and launch requests through the WeChat open SDK. One static API handle is
 * registered lazily by the first install check or share call and reused afterwards. Both share
 * methods show a toast and stop when WeChat is missing; otherwise they build a media message with
 * a compressed thumbnail and send it. launchMiniProgram builds its own unregistered handle on
 * every call.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.alveza.lxy.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ImageUtils;
import com.hjq.toast.ToastUtils;

public class WeChatShare {
    /**
     * Shared by every method except launchMiniProgram; it stays null until registerWeChat first
     * succeeds.
     */
    public static IWXAPI wxApi;

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Registers on first use, then reports whether WeChat is installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        if (wxApi == null) {
            registerWeChat(context);
        }
        return wxApi.isWXAppInstalled();
    }

    /**
     * Reads the app id from resources, creates the handle with the third argument true and
     * registers the id. An exception is printed and leaves wxApi unchanged.
     */
    public static void registerWeChat(Context context) {
        try {
            String appId = context.getString(R.string.weixin_app_id);
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A friendCircle of 1 selects a chat session and any other value selects Moments. Any
     * Exception is caught and printed, so it does not reach the caller.
     */
    public static void shareWebpage(Context context, String url, String shareTitle, String shareDescription, Bitmap thumbnail, int friendCircle) {
        try {
            if (wxApi == null) {
                registerWeChat(context);
            }
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.show("本机未安装微信，请安装微信后分享");
                return;
            }

            WXAppExtendObject appExtendObject = new WXAppExtendObject();
            WXWebpageObject webpageObject = new WXWebpageObject(url);
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = shareTitle;
            // The description is left unset when empty.
            if (!TextUtils.isEmpty(shareDescription)) {
                msg.description = shareDescription;
            }

            msg.thumbData = ImageUtils.compressBitmap(thumbnail,150,false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (friendCircle == 1) {
                //微信会话
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                //微信朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike shareWebpage, this method has no catch, so exceptions reach the caller; it always
     * targets a chat session.
     */
    public static void shareMiniProgram(Context context, String webUrl, String title,
                                        String description, Bitmap bitmap, String shareId,
                                        String programName, String programPath) {
        if (wxApi == null) {
            registerWeChat(context);
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show("本机未安装微信，请安装微信后分享");
            return;
        }

        //微信小程序分享到微信
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webUrl;//兼容低版本的网页链接
        miniProgramObject.userName = programName;//小程序的原始ID
        // A path ending in = takes the shareId as its value, so pages/v?id= with id 7 becomes
        // pages/v?id=7.
        if (programPath.endsWith("=")) {
            miniProgramObject.path = programPath + shareId;//小程序的页面路径
        } else {
            miniProgramObject.path = programPath;//小程序的页面路径
        }

        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 小程序的类型（这里加载的是正式版的小程序）
        WXMediaMessage msg = new WXMediaMessage();
        msg.description = description;
        msg.title = title;
        msg.mediaObject = miniProgramObject;
        msg.thumbData = ImageUtils.compressBitmap(bitmap,150,false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//分享到会话
        wxApi.sendReq(req);
    }

    /**
     * 拉起小程序
     */
    public static void launchMiniProgram(Activity activity, String userName, String path) {
        try {
            // Builds a fresh handle on each call without registering the app id, separate from
            // wxApi; exceptions are printed.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.weixin_app_id));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 填小程序原始id
            req.path = path;   //拉起小程序页面的可带参路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
