package core.toolbox.rx;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * An observer whose callbacks do nothing unless overridden (a failure is printed). It keeps the
 * subscription it is given, so {@link #dispose()} stops the stream (and runs the stream's finally actions).
 */
public class SimpleObserver<T> implements Observer<T>, Disposable {
    private static final Disposable DISPOSED = Disposables.disposed();

    private final AtomicReference<Disposable> upstream = new AtomicReference<>();

    @Override
    public void onSubscribe(Disposable d) {
        // An observer disposed before it was subscribed disposes the new subscription at once.
        if (!upstream.compareAndSet(null, d)) {
            d.dispose();
        }
    }

    /** A value arrived. */
    @Override
    public void onNext(T value) {
    }

    /** The stream failed. */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    /** The stream completed. */
    @Override
    public void onComplete() {
    }

    @Override
    public void dispose() {
        Disposable d = upstream.getAndSet(DISPOSED);
        if (d != null && d != DISPOSED) {
            d.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return upstream.get() == DISPOSED;
    }
}
