/*
 * Wraps android.util.Log under a fixed tag. getLog makes a new logger on every call.
 */
package flipboard.util;

/**
 * A named logger over android.util.Log; messages with arguments are String.format patterns.
 */
public class Log {
    public static final Log main = getLog("main");

    private final String tag;

    private Log(String tag) {
        this.tag = tag;
    }

    public static Log getLog(String name) {
        return new Log(name);
    }

    private static String format(String message, Object... args) {
        // Without arguments the message is logged as it is, so a plain "100%" is not parsed as a
        // pattern. With arguments, warning("failed: %s", e) is formatted.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public void debug(String message, Object... args) {
        android.util.Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        android.util.Log.i(tag, format(message, args));
    }

    public void warning(String message, Object... args) {
        android.util.Log.w(tag, format(message, args));
    }

    public void error(String message, Object... args) {
        android.util.Log.e(tag, format(message, args));
    }

    public void error(Throwable t) {
        // A null exception message shows as "null", and the stack trace is logged along with it.
        android.util.Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
