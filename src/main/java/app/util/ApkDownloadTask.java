/*
 * Downloads an APK on a background thread, writes it under AppConstants.downloadDir and reports to
 * a DownloadListener. doInBackground settles the URL and file name, then streams the body to disk.
 * Each time the whole percentage changes it posts a message to DownloadHandler, which formats the
 * byte counts with formatSize and calls onStatusChanged on the thread that built the task.
 * onFinished and onFailed are called directly from the background thread.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import app.config2.AppConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

    public static int instanceCount = 10918372;
    public DownloadListener listener;
    public Context context;
    public int progress;
    public String fileName;
    public DownloadHandler handler;
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.##") ;

    /**
     * The handler is built here on the calling thread's Looper, so the task must be constructed on
     * a thread that has one, normally the main thread.
     */
    public ApkDownloadTask(Context context, DownloadListener listener) {
        this.listener = listener;
        this.context = null;
        this.fileName = "";
        this.progress = 0;
        instanceCount++;
        this.context = context;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        handler = new DownloadHandler(this);
    }

    public static class DownloadHandler extends WeakHandler<ApkDownloadTask> {

        public DownloadHandler(ApkDownloadTask context) {
            super(context);
        }

        /**
         * what carries the percentage, arg1 the bytes read and arg2 the content length; a task
         * that has already been collected is skipped.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApkDownloadTask task = get();
            if (task == null) {
                return;
            }
            if (task.listener != null)
                task.listener.onStatusChanged(msg.what, ApkDownloadTask.formatSize(msg.arg2).toString(), ApkDownloadTask.formatSize(msg.arg1).toString());
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (this.progress == progress[0]) {
            // pct not changed
            return;
        }

        this.progress = progress[0];
    }

    /**
     * 通过http url下载文件
     *
     * @param url 网络文件地址
     */
    @Override
    public String doInBackground(String... url) {
        progress = 0;
        InputStream is = null;
        OutputStream fos = null;
        try {
            url[0] = URLDecoder.decode(url[0]);
            URL myUrl = new URL(url[0]);

            if (url.length > 1) {
                String apkFilenameString = url[1];
            }
            // Two or more parts from splitAuthParam mean the URL to fetch followed by the file
            // name; otherwise the name is taken from the URL itself.
            String[] urls = AppUtils.splitAuthParam(url[0]);
            if (urls != null && urls.length >= 2) {
                myUrl = new URL(urls[0]);
                fileName = urls[1];
            } else {
                fileName = AppUtils.extractFileName(myUrl);
            }

            // This connection supplies only the length and headers; openStream below opens a
            // second connection for the body.
            URLConnection conn = myUrl.openConnection();
            conn.connect();
            
            int totalSize = conn.getContentLength();
            
            try {
                if (TextUtils.isEmpty(fileName)) {
                    // With no name yet, Content-Disposition is re-read as UTF-8 and stripped of
                    // its prefix and quotes, so attachment;filename="app.apk" gives app.apk. A
                    // missing header throws here and the exception is only logged.
                    String code = conn.getHeaderField("Content-Disposition");
                    code = new String(code.getBytes("ISO8859-1"), "UTF-8");
                    code = code.replace("attachment;filename=", "").replace("\"", "");
                    fileName = code;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!TextUtils.isEmpty(fileName)) {
                // Only the last path segment is kept, with backslashes counted as separators:
                // dir\app.apk becomes app.apk, so the file lands directly in the download
                // directory.
                fileName = new File(fileName.replace('\\', '/')).getName();
            }

            if (TextUtils.isEmpty(fileName)) {
                fileName = "bokecc.apk";
            }
            // update becomes update.apk, while a name ending in .APK in any letter case is kept as
            // it is.
            if (!fileName.toLowerCase().endsWith(".apk")) {
                fileName += ".apk";
            }


            long downloadSize = 0;
            is = new BufferedInputStream(myUrl.openStream());


            // 声明写入文件
            AppUtils.ensureDirectory(AppConstants.downloadDir);
            String filePath = AppConstants.downloadDir + fileName;

            fos=new FileOutputStream(filePath);

            byte[] buffer = new byte[2048];
            int nReadSize = 0;
            // Starting at -1 makes the first chunk post a message even at 0 %.
            int pct = -1;
            while ((nReadSize = is.read(buffer)) != -1) {// -1读取完
                downloadSize += nReadSize;

                // A length the server does not give (-1) or gives as 0 leaves the percentage at 0.
                int pctTmp = totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
                // Posting only on a change keeps the messages to at most 101. Example: 20480 of
                // 102400 bytes gives 20.
                if (pct != pctTmp) {

                    handler.sendMessage(handler.obtainMessage(pctTmp, (int)downloadSize, totalSize));
                }

                fos.write(buffer, 0, nReadSize);

                pct = pctTmp;
            }

            // The finally block closes both streams again through IoUtils on every path.
            fos.flush();
            fos.close();
            is.close();
            if (listener != null)
                listener.onFinished(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception reports onFailed with whatever name had been chosen so far, which may
            // be empty.
            if (listener != null)
                listener.onFailed(fileName);
        } finally {
            IoUtils.close(is);
            IoUtils.close(fos);
        }
        return null;
    }


    /**
     * 1572864 gives 1.5M, 1536 gives 1.5K, 512 gives 512B, and zero or less gives 0M.
     */
    public static CharSequence formatSize(long size) {
        if (size <= 0){
            return "0M";
        }else if (size >= 1024 * 1024) {
            StringBuilder builder = new StringBuilder(16);
            builder.append(decimalFormat.format((double) size / 1048576.0)).append("M");
            return builder;
        } else if (size >= 1024) {
            StringBuilder builder = new StringBuilder(16);
            builder.append(decimalFormat.format((double) size / 1024.0)).append("K");
            return builder;
        } else {
            return size + "B";
        }
    }

    public interface DownloadListener {
        void onFinished(String fileName);
        void onStatusChanged(int pct, String totalSize, String progressSize);

        /** The download failed; nothing is installed. */
        default void onFailed(String fileName) {
        }
    }
}
