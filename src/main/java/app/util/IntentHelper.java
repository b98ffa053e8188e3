/*
 * Starts the app's screens and system actions with the extras each target reads: main, login,
 * settings, booking and web pages, gallery picking, camera capture, cropping, and opening or
 * installing a downloaded APK. Results come back to the caller's onActivityResult under request
 * codes 201 for picking, 200 for capture and 207 for cropping. File Uris handed to other apps are
 * built through the FileProvider authority com.alveza.lxy.fileprovider, which has to match the
 * provider declared in the manifest.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.core.common.utils.VersionUtils;

import com.alveza.basic.permission.PermissionsActivity;
import com.alveza.datasdk.model.OrderInfoDataModel;
import com.alveza.lxy.activity.AboutActivity;
import com.alveza.lxy.activity.AchieveActivity;
import com.alveza.lxy.activity.BookActivity;
import com.alveza.lxy.activity.ChangePassWordActivity;
import com.alveza.lxy.activity.CropImageActivity;
import com.alveza.lxy.activity.LoginActivity;
import com.alveza.lxy.activity.MainActivity;
import com.alveza.lxy.activity.OfficialActivity;
import com.alveza.lxy.activity.ReservedActivity;
import com.alveza.lxy.activity.SetActivity;
import com.alveza.lxy.activity.SpaceActivity;
import com.alveza.lxy.activity.WebViewActivity;
import com.alveza.lxy.app.GlobalApplication;

import java.io.File;

import org.joda.time.LocalDate;

import permission.PermissionCallback;

import com.hjq.toast.ToastUtils;

public class IntentHelper {

    public static void openMain(Activity activity, boolean isscheme) {
        Intent it = new Intent();
        it.setClass(activity, MainActivity.class);
        it.putExtra("isscheme", isscheme);
        activity.startActivity(it);
    }

    public static void openAchieve(Activity activity) {
        activity.startActivity(new Intent(activity, AchieveActivity.class));
    }

    public static void openChangePassword(Activity activity) {
        Intent it;
        it = new Intent(activity, ChangePassWordActivity.class);
        activity.startActivity(it);
    }

    public static void openLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void openOfficial(Activity activity) {
        Intent it = new Intent(activity, OfficialActivity.class);
        activity.startActivity(it);
    }

    public static void openSet(Activity activity) {
        activity.startActivity(new Intent(activity, SetActivity.class));
    }

    public static void pickImage(Activity activity) {
        try {
            // Picks from images on internal storage; the catch shows a toast when no app can
            // handle the pick, such as when no gallery is installed.
            Intent intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 201);
        } catch (Exception e) {
            ToastUtils.show("没有安装图库！");
        }
    }

    public static void openSpace(Activity activity, String orderUserUid) {
        activity.startActivity(new Intent(activity, SpaceActivity.class).putExtra("uid", orderUserUid));
    }

    public static void installApk(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileName);

        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            // setFlags above replaces all flags, so NEW_TASK has to be added after it. NEW_TASK is
            // required because the activity is started from the application context rather than
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.alveza.lxy.fileprovider", file);//通过FileProvider创建一个content类型的Uri
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 a plain file Uri is accepted.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        GlobalApplication.getAppContext().startActivity(intent);

    }

    /**
     * Opens a downloaded file in the app that handles its type (an APK in the package installer).
     */
    public static void openFile(String fileName) {
        File file = new File(fileName);
        // The MIME type comes from the extension, so a.apk gives
        // application/vnd.android.package-archive and the installer opens it; an unknown extension
        // leaves the type null.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Unlike installApk there is no version check, so a content Uri is used on every API
        // level.
        intent.setDataAndType(FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.alveza.lxy.fileprovider", file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }

    public static void openWebView(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
        activity.startActivity(intent);
    }

    public static void captureImage(final Activity activity, final File cropFileName) {

        try {
            // 拍照
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

            // The camera intent is launched only after PermissionsActivity reports CAMERA as
            // granted; a denial shows a settings hint instead.
            PermissionsActivity.startActivity(activity, new PermissionCallback() {
                @Override
                public void onPermissionResult(boolean granted) {
                    if (granted) {

                        // EXTRA_OUTPUT makes the camera write the full-size picture to
                        // cropFileName; with FileProvider support the camera needs write access to
                        // the content Uri.
                        if (VersionUtils.hasFileProviderSupport()) {
                            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            //拍照完成后图片的存储路
                            Uri photoOutputUri = FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.alveza.lxy.fileprovider", cropFileName);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
                        } else {
                            Uri photoOutputUri = Uri.fromFile(cropFileName);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
                        }
                        try {
                            activity.startActivityForResult(intent, 200);
                        } catch (Exception e) {
                            ToastUtils.show("无法打开相机！");
                        }
                    } else {
                        ToastUtils.show("请在手机设置中，允许本应用访问您的相机。");
                    }
                }
            }, Manifest.permission.CAMERA);

        } catch (Exception e) {
            // Catches failures in starting the permission flow itself.
            ToastUtils.show("无法打开相机！");
        }
    }

    public static void cropImage(Activity activity, String file, Integer uploadType) {
        // An empty path is ignored without starting the crop screen.
        if (TextUtils.isEmpty(file)) return;

        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("EXTRA_PHOTO_FILE", file);

        // CropImageActivity gets an upload size of 640, keeps the aspect ratio and skips face
        // detection.
        intent.putExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
        intent.putExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", true);
        intent.putExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
        intent.putExtra("EXTRA_UPLOAD_TYPE", uploadType);
        activity.startActivityForResult(intent, 207);
    }

    /**
     * reserved carries isUpdate, and unlike openBookForOrder no date or time extras are sent.
     */
    public static void openBook(Activity activity, OrderInfoDataModel model, int hallId, boolean isUpdate) {
        Intent it = new Intent(activity, BookActivity.class);
        it.putExtra("orderinfodata", model);
        it.putExtra("hallid", hallId);
        it.putExtra("reserved", isUpdate);
        activity.startActivity(it);
    }

    public static void openBookForOrder(Activity activity, OrderInfoDataModel model, int hallId, LocalDate localDate, int time) {
        Intent it = new Intent(activity, BookActivity.class);
        it.putExtra("orderinfodata", model);
        // Joda LocalDate is Serializable, so it travels as a Serializable extra and must be read
        // back with getSerializableExtra.
        it.putExtra("orderdate", localDate);
        it.putExtra("hallid", hallId);
        it.putExtra("time", time);
        activity.startActivity(it);
    }

    public static void openBookForDate(Activity activity, LocalDate localDate, int hallId, int time) {
        Intent it = new Intent(activity, BookActivity.class);
        it.putExtra("orderdate", localDate);
        it.putExtra("hallid", hallId);
        it.putExtra("time", time);
        activity.startActivity(it);
    }

    public static void openBookForHall(Activity activity, LocalDate localDate, int hallId) {
        Intent it = new Intent(activity, BookActivity.class);
        it.putExtra("orderdate", localDate);
        it.putExtra("hallid", hallId);
        activity.startActivity(it);
    }

    public static void openAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /**
     * Here hallid is a String, while the booking screens receive it as an int, so each receiver
     * must read the matching type.
     */
    public static void openReserved(Activity activity, String date, String hallid, String hallName) {
        Intent it = new Intent(activity, ReservedActivity.class);
        it.putExtra("date", date);
        it.putExtra("hallid", hallid);
        it.putExtra("hallname", hallName);
        activity.startActivity(it);
    }
}
