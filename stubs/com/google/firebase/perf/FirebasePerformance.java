// Stands in for Firebase Performance: startTrace hands back a recording Trace and keeps every trace started.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {
    private static final List<Trace> STARTED = new ArrayList<>();

    private FirebasePerformance() {
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        synchronized (STARTED) {
            STARTED.add(trace);
        }
        return trace;
    }

    /** every trace started so far, oldest first */
    public static List<Trace> getStartedTraces() {
        synchronized (STARTED) {
            return new ArrayList<>(STARTED);
        }
    }
}
