// Stands in for RxAndroid's AndroidSchedulers under its shrunk name: a scheduler on the main Looper.
package g.b.z.c;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(runnable -> new Handler(Looper.getMainLooper()).post(runnable));

    private a_2() {
    }

    /** the main-thread scheduler */
    public static Scheduler a() {
        return MAIN_THREAD;
    }
}
