/*
 * Collects push-related string extras from a launching Intent and exposes them with fallbacks, so
 * the getters never return null. Most getters turn a missing or empty value into an empty string,
 * while the effect and mp3 id getters return "-1" instead. A null Intent leaves every field null,
 * and thus every getter returns its fallback.
 */
package push.intent;

import android.content.Intent;
import android.text.TextUtils;

public class PushParams {
    public String opush;
    public String jobId;
    public String type;
    public String vid;
    public String pid;
    public String uid;
    public String url;
    public String name;
    public String mp3Id;
    public String effect;
    public String id;

    /**
     * Each field takes the extra under its own key, mostly prefixed with opush_; the id field uses
     * the bare key id.
     */
    public PushParams(Intent callingIntent) {
        if (callingIntent != null) {
            this.opush = callingIntent.getStringExtra("opush");
            this.jobId = callingIntent.getStringExtra("opush_job_id");
            this.type = callingIntent.getStringExtra("opush_type");
            this.vid = callingIntent.getStringExtra("opush_vid");
            this.pid = callingIntent.getStringExtra("opush_pid");
            this.uid = callingIntent.getStringExtra("opush_uid");
            this.url = callingIntent.getStringExtra("opush_url");
            this.name = callingIntent.getStringExtra("opush_name");
            this.mp3Id = callingIntent.getStringExtra("opush_mp3id");
            this.effect = callingIntent.getStringExtra("opush_effect");
            callingIntent.getStringExtra("opush_tid");
            this.id = callingIntent.getStringExtra("id");
        }
    }

    public String getEffect() {
        return orDefault(this.effect);
    }

    public String getId() {
        return orEmpty(this.id);
    }

    public String getJobId() {
        return orEmpty(this.jobId);
    }

    public String getMp3Id() {
        return orDefault(this.mp3Id);
    }

    public String getName() {
        return orEmpty(this.name);
    }

    public String getOpush() {
        return orEmpty(this.opush);
    }

    public String getPid() {
        return orEmpty(this.pid);
    }

    public String getType() {
        return orEmpty(this.type);
    }

    public String getUid() {
        return orEmpty(this.uid);
    }

    public String getUrl() {
        return orEmpty(this.url);
    }

    public String getVid() {
        return orEmpty(this.vid);
    }

    /**
     * True only for the exact text "1"; values such as "true" or " 1" count as disabled.
     */
    public boolean isOpushEnabled() {
        return !TextUtils.isEmpty(this.opush) && this.opush.equals("1");
    }

    /**
     * For example, null or "" gives "-1", and "7" is returned unchanged.
     */
    public final String orDefault(String string) {
        return TextUtils.isEmpty(string) ? "-1" : string;
    }

    public final String orEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }
}
