package com.alveza.basic.rpc.exception;

import com.alveza.lxy.app.GlobalApplication;

import base.util.NetworkUtils;

import java.io.IOException;

/**
 * Checked exception for a failed remote call. It has an optional status code.
 */
public class RpcException extends Exception {

    public static final long serialVersionUID = 5672654600892372211L;

    /**
     * -1 means no status code was given. Only the int constructor or setStatusCode changes it.
     */
    public int statusCode = -1;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public RpcException() {
        super();
    }

    public RpcException(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public RpcException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public RpcException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        // Side effect: an IOException cause with no connectivity flags the network as lost. The
        // flag is only ever set true here, never cleared. This requires the application context to
        // be available.
        if (throwable instanceof IOException) {
            if (!NetworkUtils.isConnected(GlobalApplication.getAppContext())) {
                NetworkUtils.setNetworkLost(GlobalApplication.getAppContext(), true);
            }
        }
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public RpcException(Throwable throwable) {
        super(throwable);
        if (throwable instanceof IOException) {
            if (!NetworkUtils.isConnected(GlobalApplication.getAppContext())) {
                NetworkUtils.setNetworkLost(GlobalApplication.getAppContext(), true);
            }
        }
    }
}
