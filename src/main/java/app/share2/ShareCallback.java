/*
 * A single-method callback that receives share parameters. Implementations may throw any
 * exception.
 */
package app.share2;

import com.alveza.lxy.models.ShareParam;

public interface ShareCallback {
    public void share(ShareParam shareParam) throws Exception;
}
