/*
 * Carries an upload failure with a numeric error code and a description. The message constructors
 * copy the message into the description, while the no-argument and cause-only constructors leave
 * it null. The code stays 0 until setErrorCode or setServerError assigns it.
 */
package com.alveza.basic.rpc.exception;

public class UploadException extends Exception {

    public static final long serialVersionUID = 4851415466864471511L;

    public UploadException() {
        super();
    }

    public int errorCode;
    public String errorDesc;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    /**
     * Sets both values at once, overwriting any description taken from the constructor message.
     */
    public void setServerError(int errorCode, String errorDesc) {
        this.setErrorCode(errorCode);
        this.setErrorDesc(errorDesc);
    }

    public UploadException(String detailMessage) {
        super(detailMessage);
        this.errorDesc = detailMessage;
    }

    public UploadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorDesc = detailMessage;
    }

    public UploadException(Throwable throwable) {
        super(throwable);
    }
}
