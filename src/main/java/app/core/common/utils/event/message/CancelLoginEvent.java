package app.core.common.utils.event.message;

/**
 * EventBus message: the user gave up the WeChat login.
 */
public class CancelLoginEvent {
}
