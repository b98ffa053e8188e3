/*
 * Downloads an app update and announces the downloaded file inside the app. onStartCommand sets
 * the global AppConstants.forceUpdate flag, reads the url, the path and a ReleaseInfo from the
 * start Intent, and runs an UpdateTask. The task gives an UpdateListener to
 * FileUtils.downloadFile. When the listener's onRefresh runs, it sends a local broadcast with the
 * path and release info, clears forceUpdate and stops the service.
 */
package com.alveza.lxy.services;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alveza.datasdk.model.ReleaseInfo;

import app.config2.AppConstants;
import ui.callback.PageListener;
import shared.module.app.task.TaskUtils;
import app.util.FileUtils;

public class UpdateAppService extends BaseService {

    public static final String TAG        = UpdateAppService.class.getSimpleName();

    public String              downloadUrl;
    public String              downloadPath;

    public ReleaseInfo                releaseInfo;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the null check, so a sticky restart with no Intent also leaves forceUpdate
        // true.
        AppConstants.forceUpdate = true;
        if (intent == null) {
            return START_STICKY;
        }

        downloadUrl = intent.getStringExtra("downurl");
        downloadPath = intent.getStringExtra("downpath");
        // A missing "info" extra gives null, and an extra of another Serializable type throws
        // ClassCastException here.
        releaseInfo = (ReleaseInfo) intent.getSerializableExtra("info");
                
        UpdateTask task = new UpdateTask(new UpdateListener());
        // No onPostExecute is defined, so the task's Boolean result is not read here;
        // UpdateListener is the only path back.
        TaskUtils.execute(task, new String[] { downloadUrl, downloadPath });
        return super.onStartCommand(intent, flags, startId);
    }

    public static String getDownloadPath(UpdateAppService service)
    {
        return service.downloadPath;
    }

    public static ReleaseInfo getReleaseInfo(UpdateAppService service)
    {
        return service.releaseInfo;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Runs the download off the main thread and returns whatever FileUtils.downloadFile reports.
     */
    public class UpdateTask extends AsyncTask<String, Void, Boolean> {

        public PageListener listener;

        public UpdateTask(final PageListener l)
        {
            this.listener = l;
        }

        @Override
        public Boolean doInBackground(String... params)
        {
            return FileUtils.downloadFile(params[0], params[1], listener);
        }

    }

    public class UpdateListener implements PageListener {
        @Override
        public void onRefresh()
        {
            Intent intent = new Intent("com.alveza.lxy.updateapp");
            intent.putExtra("apppath", getDownloadPath(UpdateAppService.this));
            intent.putExtra("info", getReleaseInfo(UpdateAppService.this));
            // LocalBroadcastManager delivers only to receivers registered with it in this process,
            // so the update handler must register there for this action.
            LocalBroadcastManager.getInstance(UpdateAppService.this).sendBroadcast(intent);
            // This is the only place the flag is reset, and it runs after the broadcast has been
            // sent.
            AppConstants.forceUpdate = false;
            stopSelf();
        }

        @Override
        public void onIndexChanged(int progress) {
            String tag = "MyUpdateListener";
            tag += "  progress : "+progress;
        }

    }
}
