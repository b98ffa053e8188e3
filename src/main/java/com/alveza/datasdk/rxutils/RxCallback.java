package com.alveza.datasdk.rxutils;

/**
 * Callback for RxHelper.enqueue.
 */
public abstract class RxCallback<T> implements CallbackListener<T> {

    /**
     * Runs on the caller's thread just before the request is sent.
     */
    public void onPreExecute() {
    }
}
