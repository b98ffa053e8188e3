package com.alveza.datasdk.rxutils;

/**
 * The two outcomes of a request sent through RxHelper, both delivered on the main thread.
 */
public interface CallbackListener<T> {

    /**
     * The server answered with code 0. data is the envelope's data and may be null.
     */
    void onSuccess(T data, EntityBody body);

    /**
     * The server answered with a code other than 0 (msg and code are the server's), or no answer
     * could be read: see RxHelper for the negative codes.
     */
    void onFailure(String msg, int code);

    /**
     * The envelope of a successful answer, without its data.
     */
    class EntityBody {
        public final String msg;

        public EntityBody(String msg) {
            this.msg = msg;
        }
    }
}
