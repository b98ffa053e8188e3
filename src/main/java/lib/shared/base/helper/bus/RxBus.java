package lib.shared.base.helper.bus;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * A bus on an RxJava subject: send hands an event to whoever observes the bus at that moment.
 */
public class RxBus {

    private static final Subject<Object> BUS = PublishSubject.create().toSerialized();

    public static void send(Object event) {
        BUS.onNext(event);
    }
}
