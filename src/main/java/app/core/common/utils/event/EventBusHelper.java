package app.core.common.utils.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on the default EventBus, each at most once, and unregisters only those
 * that are registered, so paired calls are always safe.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
