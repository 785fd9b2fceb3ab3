// Stands in for RxJava 2's Observable under its shrunk name; every operator hands on to io.reactivex.Observable.
package g.b;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

public class o<T> {
    private final Observable<T> observable;

    public o(Observable<T> observable) {
        this.observable = observable;
    }

    public Observable<T> getObservable() {
        return observable;
    }

    /** empty */
    public static <T> o<T> o() {
        return new o<>(Observable.<T>empty());
    }

    /** observeOn */
    public o<T> a(Scheduler scheduler) {
        return new o<>(observable.observeOn(scheduler));
    }

    /** subscribeOn */
    public o<T> b(Scheduler scheduler) {
        return new o<>(observable.subscribeOn(scheduler));
    }

    /** filter */
    public o<T> a(g.b.c0.h_2<? super T> predicate) {
        return new o<>(observable.filter(predicate::a));
    }

    /** compose */
    public <R> o<R> a(ObservableTransformer<? super T, ? extends R> transformer) {
        return new o<>(observable.<R>compose(transformer));
    }

    /** subscribe */
    public void a(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    /** subscribe */
    public void c(Observer<? super T> observer) {
        observable.subscribe(observer);
    }

    /** doOnNext */
    public o<T> c(g.b.c0.e_2<? super T> consumer) {
        return new o<>(observable.doOnNext(consumer::accept));
    }

    /** doOnComplete */
    public o<T> c(g.b.c0.a_2 action) {
        return new o<>(observable.doOnComplete(action::run));
    }

    /** doFinally: runs once, after the stream completes or fails, or when it is disposed */
    public o<T> b(g.b.c0.a_2 action) {
        return new o<>(observable.doFinally(action::run));
    }

    /** flatMap */
    public <R> o<R> c(g.b.c0.f_2<? super T, ? extends o<? extends R>> mapper) {
        return new o<>(observable.<R>flatMap(value -> mapper.apply(value).getObservable()));
    }

    /** map */
    public <R> o<R> d(g.b.c0.f_2<? super T, ? extends R> mapper) {
        return new o<>(observable.<R>map(mapper::apply));
    }

    /** subscribe with no callbacks */
    public void l() {
        observable.subscribe();
    }
}
