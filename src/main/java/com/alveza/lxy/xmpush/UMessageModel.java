/*
 * Holds one notification's display text, icon and routing data; the push service fills title,
 * text, icon, type, the param ids and cls, the activity class to open.
 */
package com.alveza.lxy.xmpush;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 发送的消息模型
 */

public class UMessageModel implements Serializable{
    public String title;
    public String text;
    public String largeIcon;
    public String type;
    public String url;
    public String id;
    public String name;
    public String job_id;
    public String pic_type;
    public String uid;
    public String pid;
    public String effect;
    public String mp3id;
    public String vid;
    public Bitmap bitmap;
    public Class<?> cls;
    public boolean isnotify;
}
