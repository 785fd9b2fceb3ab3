// Stands in for RxJava 2's Schedulers (io.reactivex.schedulers.Schedulers) under its shrunk name.
package g.b.h0;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class b_2 {
    private b_2() {
    }

    /** computation */
    public static Scheduler a() {
        return Schedulers.computation();
    }

    /** io */
    public static Scheduler b() {
        return Schedulers.io();
    }
}
