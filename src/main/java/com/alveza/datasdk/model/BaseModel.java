package com.alveza.datasdk.model;

/**
 * The envelope of every API answer: {"code": int, "msg": String, "data": T}. code 0 is success.
 */
public class BaseModel<T> {
    public int code;
    public String msg;
    public T data;
}
