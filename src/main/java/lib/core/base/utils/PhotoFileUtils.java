package lib.core.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.common.utils.VersionUtils;

/**
 * The app's picture files on external storage (under <storage>/lxy): new camera photo files, the
 * Uri and Intent that hand such a file to the camera, and the media scan of a finished photo.
 */
public class PhotoFileUtils {

    /** The app's FileProvider (res/xml paths must cover getRootPath()). */
    public static final String FILE_PROVIDER_AUTHORITY = "com.alveza.lxy.fileprovider";

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() {
        return isStorageAvailable();
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "lxy";
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * A new, not yet existing file for a camera photo, named by the time; null when the photo
     * folder can't be made.
     */
    public static File getNewPhotoFilename() {
        File dir = new File(getRootPath(), "photo");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    public static File createImageFile(Context context) {
        return getNewPhotoFilename();
    }

    /**
     * The size of the file at path in bytes (unit 1), KB (2), MB (3) or GB (4); 0 when there is no
     * such file.
     */
    public static double getFileSize(String path, int unit) {
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        return file.length() / Math.pow(1024, unit - 1);
    }

    public static Uri getUriForFile(Context context, File file) {
        if (VersionUtils.hasFileProviderSupport()) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /** The camera, told to write its photo to uri. */
    public static Intent getCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Adds the photo to the gallery. */
    public static void notifyMediaScanner(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
