/*
 * Holds one video id, vid, as a string, and nothing else.
 */
package com.alveza.datasdk.model;

public class VideoHitsModel {
    public String vid;
}
