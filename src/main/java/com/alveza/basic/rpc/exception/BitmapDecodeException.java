package com.alveza.basic.rpc.exception;

/**
 * Checked exception for a failed bitmap decode. It adds no fields beyond the message and cause.
 */
public class BitmapDecodeException extends Exception {

    /**
     * serialVersionUID is scoped to each class, so sharing the value with other exceptions does
     * not link them.
     */
    public static final long serialVersionUID = 4854482225687754615L;

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public BitmapDecodeException() {
        super();
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public BitmapDecodeException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public BitmapDecodeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public BitmapDecodeException(Throwable throwable) {
        super(throwable);
    }
}
