/*
 * Builds a transformer that cuts a stream short when a given activity is destroyed. Each call
 * registers an application-wide lifecycle callback that watches for that one activity and
 * completes a private signal. The returned transformer applies takeUntil on that signal, so
 * subscribers get onComplete at destruction, not an error.
 */
package core.toolbox.rx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.CompletableSubject;

/**
 * Ties streams to an activity: they end when it is destroyed.
 */
public class LifecycleBinder {
    public static <T> ObservableTransformer<T, T> bindActivity(final Activity activity) {
        // Completing this once ends every stream wrapped by this transformer, and a
        // CompletableSubject also gives its completion to anyone who subscribes later.
        final CompletableSubject destroyed = CompletableSubject.create();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // Callbacks fire for every activity of the app, so only the bound instance counts.
                if (a == activity) {
                    // Unregistering here stops the application from holding this callback, and
                    // with it the activity, after destruction.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    destroyed.onComplete();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.takeUntil(destroyed.toObservable());
            }
        };
    }
}
