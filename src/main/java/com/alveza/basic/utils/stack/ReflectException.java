/*
 * Checked exception for reflection failures. The constructors that take a location append it to
 * the message after a fixed label; the others pass their arguments straight to Exception.
 */
package com.alveza.basic.utils.stack;

/**
 * 反射时候抛出的异常
 * 
 */
public class ReflectException extends Exception {

    public static final long serialVersionUID = -2504804697196582566L;

    public ReflectException() {

        super();
    }

    /**
     * @param detailMessage
     */
    public ReflectException(String detailMessage) {

        super(detailMessage);
    }

    /**
     * @param throwable
     */
    public ReflectException(Throwable throwable) {

        super(throwable);
    }

    /**
     * @param detailMessage
     * @param location
     */
    public ReflectException(String detailMessage, String location) {

        // Message, label and location are joined with no separator, so "x" and "Foo.bar" give
        // "x错误位置：Foo.bar"; a null location becomes the text "null".
        super(detailMessage + "错误位置：" + location);
    }

    /**
     * @param detailMessage
     * @param throwable
     */
    public ReflectException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }

    /**
     * @param detailMessage
     * @param location
     * @param throwable
     **/
    public ReflectException(String detailMessage, String location, Throwable throwable) {

        super(detailMessage + "错误位置：" + location, throwable);
    }
}
