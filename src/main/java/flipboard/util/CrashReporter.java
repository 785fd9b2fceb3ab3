package flipboard.util;

/**
 * Reports exceptions that the app handled; they go to the log.
 */
public class CrashReporter {
    public static void reportHandled(Throwable t, String message) {
        Log.main.error("handled: %s %s", t, message != null ? message : "");
    }
}
