// Stand-in for the Umeng push SDK's message (not served by Maven Central; a push service is not rebuilt): the fields
// the app reads, taken from the message JSON's "body" object, or from the top level when there is none.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String title;
    public String text;
    public String largeIcon;
    public String custom;

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        title = body.optString("title");
        text = body.optString("text");
        largeIcon = body.optString("largeIcon");
        custom = body.optString("custom");
    }
}
