/*
 * Plain data holder for one comment entry, with user, media, counter and ad-display fields. It is
 * built from JSON by fromJson and is Serializable, so instances can be written with Java
 * serialization. Most values, counts included, are kept as strings.
 */
package com.alveza.lxy.models;

import android.view.View;

import app.util.GsonHelper;

import java.io.Serializable;

public class Comment implements Serializable {

    /**
     * Fixed at -1, so serialized data stays readable only while the field layout stays compatible;
     * changing this value breaks reading objects serialized before.
     */
    public static final long serialVersionUID = -1L;

    public String uid;
    public int goods_medal;
    public String name;
    public String title;
    public String content;
    public String pic;
    public String cid;
    public String vid;
    public String pc_uid;
    public int lite_medal;
    public String rename;
    public String level;
    public String teach;
    /**
     * Counts arrive as strings, so callers must parse them and cope with null or non-numeric
     * values.
     */
    public String comment_total;
    public String good_total;
    public String hits_total;
    public String createtime;
    public String type;

    public String mp3url;

    public String siteid;
    public String strategyid;
    public String recommend_pic;
    public String ruuid;
    public String reuid;
    public String vtype;
    public String head_effect;
    //用户对应头部框链接
    public String head_effect_url;
    //会员图标
    public String head_t;
    public String id;
    public String rsource;
    public String rmodelid;
    public String time;
    public String recontent;
    public String duration;
    public int width;
    public int height;

    public String user_hits;
    public int item_type;
    public int local_item_type;
    public boolean isExposured;
    /**
     * transient keeps the View out of Java serialization, since View is not Serializable; after
     * deserialization it is null.
     */
    public transient View adContainer;
    public boolean hasShowAds;

    public String rank;
    public String logo;
    public String oid;
    public String degree;
    public String videourl;
    public boolean isad;
    public String adname;
    public String avatar;
    //热门评论
    public int hot;
    public int praise;
    //顶部显示bar
    public boolean isShowHeader;

    /**
     * Delegates to the shared GsonHelper instance, so parsing rules and behaviour on malformed
     * JSON are those of that helper.
     */
    public static Comment fromJson(String json){
        return GsonHelper.INSTANCE.fromJson(json, Comment.class);
    }

}
