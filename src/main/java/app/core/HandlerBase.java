/*
 * Lets subclasses post messages to an optional Handler. Both post methods silently drop the
 * message while handler is null, so subclasses must assign it before posting.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

public abstract class HandlerBase {

    public Handler handler;

    public void postEmptyMessage(int msgId) {
        if (handler == null)
            return;
        handler.sendEmptyMessage(msgId);
    }

    public void postMessage(int msgId, String msgObj) {
        if (handler == null)
            return;
        Message message = Message.obtain();
        message.what = msgId;
        message.obj = msgObj;
        handler.sendMessage(message);
    }
}
