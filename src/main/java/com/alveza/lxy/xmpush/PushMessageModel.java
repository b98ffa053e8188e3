/*
 * Gson target for a push message's custom JSON; only its type field is read.
 */
package com.alveza.lxy.xmpush;

import java.io.Serializable;

/**
 * 友盟推送消息实体类
 */

public class PushMessageModel implements Serializable {
    public String type;
    public Param param;
    public class Param{
    }
}
