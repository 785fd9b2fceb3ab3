package core.toolbox.rx;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * An observer whose callbacks default to doing nothing: {@link #b(Object)} for each value,
 * {@link #a(Throwable)} on error and {@link #a()} on completion. It keeps the subscription it is
 * given, so {@link #dispose()} stops the stream (and runs the stream's finally actions).
 */
public class SimpleObserver<T> implements Observer<T>, g.b.a0.b_2 {
    private static final Disposable DISPOSED = Disposables.disposed();

    private final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public void onSubscribe(Disposable d) {
        // An observer disposed before it was subscribed disposes the new subscription at once.
        if (!upstream.compareAndSet(null, d)) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T value) {
        b(value);
    }

    @Override
    public void onError(Throwable e) {
        a(e);
    }

    @Override
    public void onComplete() {
        a();
    }

    /** A value arrived. */
    public void b(T value) {
    }

    /** The stream failed. */
    public void a(Throwable e) {
        e.printStackTrace();
    }

    /** The stream completed. */
    public void a() {
    }

    @Override
    public void dispose() {
        Disposable d = upstream.getAndSet(DISPOSED);
        if (d != null && d != DISPOSED) {
            d.dispose();
        }
    }
}
