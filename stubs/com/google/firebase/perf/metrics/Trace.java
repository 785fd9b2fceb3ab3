// Stands in for Firebase Performance's Trace: records its name, attributes and whether it was stopped.
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private volatile boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
