package f.k.v;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An event source: values given to a(T) go to everyone subscribed to a() at that time.
 */
public class h_2<T> {
    private final Subject<T> subject = PublishSubject.<T>create().toSerialized();

    /** publishes a value to the subscribers */
    public void a(T value) {
        subject.onNext(value);
    }

    /** the values published from now on */
    public Observable<T> a() {
        return subject;
    }
}
