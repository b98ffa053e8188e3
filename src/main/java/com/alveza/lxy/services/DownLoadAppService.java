/*
 * Downloads a file in the background and then tries to open it. onStartCommand takes the url and
 * destination path from the start Intent, stores them in fields and runs a DownloadTask with them.
 * The task gives a DownloadListener to FileUtils.downloadFile. When that listener's onRefresh
 * runs, it opens the saved path through IntentHelper and stops the service.
 */
package com.alveza.lxy.services;

import android.content.Intent;
import android.os.AsyncTask;

import ui.callback.PageListener;
import shared.module.app.task.TaskUtils;
import app.util.FileUtils;
import app.util.IntentHelper;

public class DownLoadAppService extends BaseService {

    public String   downloadUrl;
    public String   downloadPath;

    /**
     * Static accessor used by the inner listener to read the path stored by the latest start.
     */
    public static String getDownloadPath(DownLoadAppService service)
    {
        return service.downloadPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent comes when the system restarts a sticky service; with no url to fetch, it
        // only stays sticky.
        if (intent == null) {
            return START_STICKY;
        }

        // Each start overwrites these fields, so a listener from an earlier start opens whatever
        // path the latest start set.
        downloadUrl = intent.getStringExtra("downurl");
        downloadPath = intent.getStringExtra("downpath");

        DownloadTask task = new DownloadTask(new DownloadListener());
        // No onPostExecute is defined, so the task's Boolean result is not read here; the listener
        // is the only path back.
        TaskUtils.execute(task, new String[] { downloadUrl, downloadPath });
        return super.onStartCommand(intent, flags, startId);
    }

    public class DownloadTask extends AsyncTask<String, Void, Boolean> {
        public PageListener listener;

        public DownloadTask(PageListener listener) {
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(String... params) {
            return FileUtils.downloadFile(params[0], params[1], listener);
        }

    }

    public class DownloadListener implements PageListener {
        @Override
        public void onRefresh() {
            try {
                IntentHelper.openFile(getDownloadPath(DownLoadAppService.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when opening the file throws, since the exception is only printed.
            stopSelf();
        }

        @Override
        public void onIndexChanged(int index) {
            String tag = "MyUpdateListener";
            tag += "  progress : " + index;
        }

    }

}
