package shared.module.app.task;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import ui.callback.ValueCallback2;

/**
 * Checks that a play URL answers before the player is given it: a HEAD request that follows
 * redirects and succeeds on a 2xx answer. The callback gets a Result on the main thread, unless
 * the task was cancelled.
 */
public class PendingTask extends AsyncTask<String, Void, PendingTask.Result> {

    private static final int TIMEOUT_MS = 10000;

    public final ValueCallback2 callback;

    public PendingTask(ValueCallback2 callback) {
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(String... urls) {
        Result result = new Result();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            result.success = code >= 200 && code < 300;
        } catch (Exception e) {
            result.success = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onValue(result);
        }
    }

    public static class Result {
        public boolean success;
    }
}
