/*
 * File helpers covering recursive deletion and clearing of directories, existence and size checks,
 * directory creation, renaming, and a blocking OkHttp download that writes a response body to a
 * file. The download reports percentages to a PageListener. deleteDirectory and clearDirectory
 * walk the tree by calling deleteFile and deleteDirectory itself. downloadFile shares the static
 * lastUpdateTime and clears AppConstants.forceUpdate when a download fails.
 */
package app.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.config2.AppConstants;

import com.alveza.datasdk.client.HttpClientUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import ui.callback.PageListener;

public class FileUtils {

    public static long lastUpdateTime = 0;

    /**
     * When external storage is mounted, the log directory is its root plus /lxy/log, and mkdirs
     * creates any missing levels before the path is returned.
     */
    public static String getLogDir() {
        String statu= Environment.getExternalStorageState();
        boolean canuseSD=Environment.MEDIA_MOUNTED.equals(statu);
        String path=null;
        if(canuseSD){
            path= Environment.getExternalStorageDirectory().getPath();
        }
        path+="/lxy/log";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param filePath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // A missing path or a plain file gives false without deleting anything.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        // 遍历删除文件夹下的所有文件(包括子目录)
        for (File file : files) {
            // Children go first because File.delete fails on a non-empty directory. The first
            // failure stops the walk and leaves the remaining entries and the directory in place.
            if (file.isFile()) {
                // 删除子文件
                flag = deleteFile(file.getAbsolutePath());
                if (!flag) break;
            } else {
                // 删除子目录
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) return false;

        // 删除当前目录
        return dirFile.delete();
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        // Gives false for an empty path, a missing file or a directory.
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 判断是否存在文件
     *
     * @param path 文件路径
     * @return true 存在该文件
     */
    public static boolean fileExists(String path) {
        try {
            if (TextUtils.isEmpty(path)) return false;
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            // For a file stream, available() reports the bytes left to read, which for a freshly
            // opened stream is the file length. A missing file gives 0 and writes an error log.
            size = fis.available();
            fis.close();
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }


    /**
     * 删除目录下的所有文件及子目录，保留目录本身
     */
    public static boolean clearDirectory(String path) {
        boolean flag = false;
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Unlike deleteDirectory, the root directory stays; an empty directory yields true.
        flag = true;
        File[] files = dirFile.listFiles();
        // 遍历删除文件夹下的所有文件(包括子目录)
        for (File file : files) {
            if (file.isFile()) {
                // 删除子文件
                flag = FileUtils.deleteFile(file.getAbsolutePath());
                if (!flag) break;
            } else {
                // 删除子目录
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        return flag;
    }

    public static boolean createFileIfAbsent(File file) {
        // True when the file already exists or was just created; an IOException is logged and
        // gives false.
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Runs the request synchronously, so it must be called off the main thread. It returns true
     * only after the whole body has been written and onRefresh called.
     */
    public static boolean downloadFile(String url, String file, final PageListener listener) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        boolean ok = false;
        Request r = new Request.Builder().url(url).build();
        Call call = HttpClientUtil.getDefaultHttpClient().newCall(r);
        Response response = null;
        try {
            response = call.execute();
            // An error status (404, 500 ...) is a failed download: its body is not the file.
            if (!response.isSuccessful()) {
                response.close();
                // The response is closed before throwing, and the IOException then lands in the
                // catch below like any other failure.
                throw new IOException("HTTP " + response.code());
            }
            fos = new FileOutputStream(new File(file));

            // contentLength is -1 when the response does not declare a length.
            final long total = response.body().contentLength();
            long current = -1;
            inputStream = response.body().byteStream();

            byte[] buf = new byte[4096];
            int nReadSize = 0;
            while ((nReadSize = inputStream.read(buf)) != -1) {// -1读取完
                        /* 写入到文件中 */
                fos.write(buf, 0, nReadSize);

                current += nReadSize;
                int pct = (int) (current * 100 / total);

                // Called once for each read of up to 4096 bytes; this call is not throttled.
                listener.onIndexChanged(pct);

                // Only refreshes the shared timestamp; the callback above is not gated by it.
                if (System.currentTimeMillis() - lastUpdateTime > 600) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
            fos.flush();
            listener.onRefresh();
            ok = true;

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure, including an error status, clears the forced-update flag and leaves ok
            // false; onRefresh is not called.
            AppConstants.forceUpdate = false;

        } finally {
            // Each stream is closed in its own try, so a failure closing one still closes the
            // other.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ok;
    }

    public static boolean ensureDir(File file) {
        if (file == null) return false;
        if (!file.exists()) {
            // mkdirs creates missing parents too; the result is false on null or when creation
            // fails.
            return file.mkdirs();
        }
        return true;
    }

    public static boolean renameFile(String file, String newName) {
        File f = new File(file);
        // Returns the result of File.renameTo; nothing is thrown on failure.
        return f.renameTo(new File(newName));
    }
}
