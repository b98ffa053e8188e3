/*
 * Posts app notifications with an optional big-picture image, taking its data either from a push
 * message model or from a long list of separate fields. When an image URL is set but no bitmap
 * exists yet (API 16+), both entry points start a BitmapDownloadTask and return. The task
 * downloads on a background thread, then calls back into the entry point with the result on the
 * main thread, and that second call builds the notification. The posted notification opens the
 * target activity on top of its parent stack, and dismissing it broadcasts to
 * NotificationDismissedReceiver through createDismissPendingIntent. Each post uses the current
 * uptime as a request code, which keeps its pending intents separate from earlier ones.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alveza.lxy.R;
import com.alveza.lxy.services.NotificationDismissedReceiver;
import com.alveza.lxy.xmpush.UMessageModel;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationHelper {


    /**
     * Same flow as showNotification, but it reads from the model and writes the download result
     * back into it. After the download, the caller's model has its bitmap set or its largeIcon
     * cleared.
     */
    public static void showNotificationFromModel(Context context, UMessageModel uMessageModel, int notificationId) {

        if (!TextUtils.isEmpty(uMessageModel.largeIcon) && uMessageModel.bitmap == null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //Big style notifications are only available for 4.1+

            // The downloaded image comes back here as the model's bitmap. If the download fails,
            // the notification is posted without the image.
            new BitmapDownloadTask(context, uMessageModel.title, uMessageModel.text, uMessageModel.url, uMessageModel.id, uMessageModel.type, uMessageModel.isnotify, notificationId, uMessageModel.cls, uMessageModel.largeIcon, uMessageModel.pic_type, "", "", "", false, false, "", "") {
                // This override replaces the task's own callback, so showNotification is not
                // called and this model path is re-entered instead. Setting the bitmap or clearing
                // largeIcon makes the guard above false, so the second call builds the
                // notification and does not download again.
                @Override
                public void onPostExecute(Bitmap result) {
                    if (result != null) {
                        uMessageModel.bitmap = result;
                    } else {
                        uMessageModel.largeIcon = null;
                    }
                    showNotificationFromModel(context, uMessageModel, notificationId);
                }
            }.execute();

        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The app icon is the large icon. When an image is shown, it is also the big picture
            // style's large icon.
            Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);
            // Big picture style needs both an image URL and a decoded bitmap. Otherwise a plain
            // notification with title and text is posted.
            if (!TextUtils.isEmpty(uMessageModel.largeIcon) && uMessageModel.bitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(uMessageModel.bitmap);
                    bigPictureStyle.setBigContentTitle(uMessageModel.title);
                    bigPictureStyle.setSummaryText(uMessageModel.text);
                    bigPictureStyle.bigLargeIcon(bigPicture);
                    builder.setStyle(bigPictureStyle);
                }
            }
            builder.setSmallIcon(R.drawable.small_icon);
            builder.setLargeIcon(bigPicture);
            builder.setContentTitle(uMessageModel.title);
            builder.setContentText(uMessageModel.text);
            Intent intent = new Intent(context, uMessageModel.cls);
            intent.putExtra("id", uMessageModel.id);
            intent.putExtra("mid", uMessageModel.vid);
            intent.putExtra("notification", uMessageModel.isnotify);
            intent.putExtra("EXTRA_WEBVIEW_URL", uMessageModel.url);
            intent.putExtra("uid", uMessageModel.uid);
            intent.putExtra("EXTRA_WEBVIEW_TYPE", uMessageModel.type);
            intent.putExtra("job_id", uMessageModel.job_id);
            uMessageModel.type.equals("3");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // addParentStack builds the back stack from the parent declared for cls, so Back from
            // the opened screen leads to that parent.
            stackBuilder.addParentStack(uMessageModel.cls);
            stackBuilder.addNextIntent(intent);
            // Uptime in milliseconds, cast to int, gives a request code that differs between
            // posts. Because of that, FLAG_UPDATE_CURRENT does not overwrite the extras of an
            // earlier notification's intent. The dismiss intent is keyed with the same code.
            int requestCode = (int) SystemClock.uptimeMillis();
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            // Swiping the notification away fires this broadcast carrying the id, type and job id.
            builder.setDeleteIntent(createDismissPendingIntent(context, requestCode, uMessageModel.id, uMessageModel.type, uMessageModel.job_id));

            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setTicker(uMessageModel.text);
            // -1 sets every default bit (Notification.DEFAULT_ALL): sound, vibration and lights.
            builder.setDefaults(-1);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with a notificationId that is already showing replaces that notification.
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Callers pass a null bitmap together with an image URL, and the download task later passes
     * the decoded bitmap back. Below API 16 the guard is skipped, and a plain notification is
     * posted at once.
     */
    public static void showNotification(Context context, String title, String content, String weburl,
                                        final String id, final String type, final boolean isnotify, final int notificationId,
                                        final Class<?> clz, final String imgUrl, final
                                        String pic_type, Bitmap bitmap, final String uid, final String pid, final String name,
                                        final boolean comment, final boolean fan, final String suid, final String jobid) {

        // Hands off to the download task and returns. The task calls back here with a non-null
        // bitmap, which takes the else branch, so the image is never downloaded twice. A failed
        // download calls back with no image URL, and the notification is posted without the image.
        if (!TextUtils.isEmpty(imgUrl) && bitmap == null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //Big style notifications are only available for 4.1+

            new BitmapDownloadTask(context, title, content, weburl, id, type, isnotify, notificationId, clz, imgUrl, pic_type, uid, pid, name, comment, fan, suid, jobid).execute();
            return;
        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Bitmap bigPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);
            if (!TextUtils.isEmpty(imgUrl) && bitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.setSummaryText(content);
                    bigPictureStyle.bigLargeIcon(bigPicture);
                    builder.setStyle(bigPictureStyle);
                }
            }
            builder.setSmallIcon(R.drawable.small_icon);
            builder.setLargeIcon(bigPicture);
            builder.setContentTitle(title);
            builder.setContentText(content);
            // Besides the keys shared with the model path, this path passes uid twice, as "uid"
            // and as "EXTRA_PULLID", and passes the title as the web view title.
            Intent intent = new Intent(context, clz);
            intent.putExtra("id", id);
            intent.putExtra("notification", isnotify);
            intent.putExtra("uid", uid);
            intent.putExtra("pid", pid);
            intent.putExtra("name", name);
            intent.putExtra("comment", comment);
            intent.putExtra("fan", fan);
            intent.putExtra("suid", suid);
            intent.putExtra("EXTRA_WEBVIEW_URL", weburl);
            intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
            intent.putExtra("EXTRA_WEBVIEW_TYPE", type);
            intent.putExtra("job_id", jobid);
            intent.putExtra("EXTRA_PULLID", uid);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(clz);
            stackBuilder.addNextIntent(intent);
            int requestCode = (int) SystemClock.uptimeMillis();
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            builder.setDeleteIntent(createDismissPendingIntent(context, requestCode, id, type, jobid));

            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setTicker(content);
            builder.setDefaults(-1);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
        }


    }

    /**
     * 创建notificationDeleteIntent
     */
    public static PendingIntent createDismissPendingIntent(final Context context, int requestCode, final String id, final String type, final String jobid) {
        // requestCode goes both into the extras and into getBroadcast. Each dismiss intent is
        // therefore distinct, and the receiver can tell which post it came from.
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("EXTRA_WEBVIEW_TYPE", type);
        intent.putExtra("job_id", jobid);
        intent.putExtra("id", id);
        intent.putExtra("com.bokec.dacne.notificationdeleteId", requestCode);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                requestCode, intent, 0);
        return deleteIntent;
    }

    /**
     * Fetches the large image off the main thread, then posts through showNotification. The last
     * seven constructor parameters go back in the same order into showNotification's uid, pid,
     * name, comment, fan, suid and jobid.
     */
    public static class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Copies of the post's fields, held until onPostExecute hands them back to
         * showNotification.
         */
        public Context context;
        public int notificationId;
        public String title;
        public String content;
        public String weburl;
        public String id, type, largeIconUrl, pic_type, uid, pid;
        public boolean isNotify;
        public Class<?> targetClass;

        public String name, suid, jobId;
        public boolean comment, fan;

        public BitmapDownloadTask(Context context
                , String title
                , String content
                , String weburl, String id, String type, boolean isNotify, int notificationId, Class<?> clz, String largeIconUrl, String pic_type, String uid, String pid, String name, boolean comment, boolean fan, String suid, String jobId) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.weburl = weburl;
            this.id = id;
            this.type = type;
            this.isNotify = isNotify;
            this.notificationId = notificationId;
            this.targetClass = clz;
            // The URL is resolved here, so a relative image path gets the image host prepended
            // before the download. onPostExecute then passes this resolved URL on.
            this.largeIconUrl = TextFormatUtils.resolveImageUrl(largeIconUrl);
            this.pic_type = pic_type;
            this.uid = uid;
            this.pid = pid;
            this.comment = comment;
            this.fan = fan;
            this.suid = suid;
            this.jobId = jobId;
            this.name = name;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(largeIconUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after a successful read, so the connection is
                // always released.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread. After a failed download (a null result) the notification is
         * shown without the image.
         */
        @TargetApi(16)
        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On success the bitmap and the URL are passed on together, and big picture style
            // needs both of them.
            showNotification(context, title, content, weburl, id, type, isNotify, notificationId, targetClass, result != null ? largeIconUrl : null, pic_type, result, uid, pid, name, comment, fan, suid, jobId);
        }
    }

}
