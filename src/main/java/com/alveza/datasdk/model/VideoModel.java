package com.alveza.datasdk.model;

/**
 * A video in a list.
 */
public class VideoModel {
    public String vid;
    public String title;
    public String duration;
    public String pic;
    public String name;
    public String hits_total;
}
