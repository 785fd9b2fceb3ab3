// Stands in for Firebase Analytics: logEvent records and logs each event instead of sending it.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public FirebaseAnalytics() {
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        synchronized (events) {
            events.add(new Pair<>(name, copy));
        }
        Log.i("FirebaseAnalytics", "event " + name + " " + copy);
    }

    /** every event logged so far, oldest first: the name and a copy of the parameters */
    public List<Pair<String, Bundle>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
