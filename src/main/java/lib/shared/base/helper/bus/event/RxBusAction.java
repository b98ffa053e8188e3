package lib.shared.base.helper.bus.event;

/**
 * An event for RxBus that carries only its action code.
 */
public class RxBusAction {

    public final int action;

    public RxBusAction(int action) {
        this.action = action;
    }
}
