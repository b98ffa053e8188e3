package com.alveza.basic.rpc.exception;

/**
 * Checked exception for storage card failures. It carries only a message and cause.
 */
public class SdcardException extends Exception {

    /**
     * serialVersionUID is per class. Reusing the same value elsewhere does not tie these classes
     * together.
     */
    public static final long serialVersionUID = 4854482225687754615L;

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public SdcardException() {
        super();
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public SdcardException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public SdcardException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public SdcardException(Throwable throwable) {
        super(throwable);
    }
}
