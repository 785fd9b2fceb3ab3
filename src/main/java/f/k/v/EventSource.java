package f.k.v;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An event source: values given to publish(T) go to everyone subscribed to events() at that time.
 */
public class EventSource<T> {
    private final Subject<T> subject = PublishSubject.<T>create().toSerialized();

    /** publishes a value to the subscribers */
    public void publish(T value) {
        subject.onNext(value);
    }

    /** the values published from now on */
    public Observable<T> events() {
        return subject;
    }
}
