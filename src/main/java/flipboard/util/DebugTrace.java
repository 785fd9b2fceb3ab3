package flipboard.util;

/**
 * Marks points of interest in the debug log.
 */
public class DebugTrace {
    private static final Log log = Log.getLog("trace");

    public static void mark(String name) {
        log.debug("mark %s", name);
    }
}
