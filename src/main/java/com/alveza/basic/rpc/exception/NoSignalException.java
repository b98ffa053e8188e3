package com.alveza.basic.rpc.exception;

/**
 * Checked exception for when no network signal is available. It carries only a message and cause.
 */
public class NoSignalException extends Exception {

    /**
     * serialVersionUID is per class. The same value in sibling exceptions has no effect across
     * them.
     */
    public static final long serialVersionUID = 4854482225687754615L;

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public NoSignalException() {
        super();
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public NoSignalException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public NoSignalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public NoSignalException(Throwable throwable) {
        super(throwable);
    }
}
