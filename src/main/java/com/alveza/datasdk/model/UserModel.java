package com.alveza.datasdk.model;

/**
 * A user's space header and its share texts.
 */
public class UserModel {
    public String name;
    public String avatar;
    public String head;
    public String achievement;
    public String user_hits;
    public int video_num;
    public String share_pic;
    public String share_title;
    public String share_url;
}
