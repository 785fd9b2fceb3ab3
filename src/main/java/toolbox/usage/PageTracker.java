package toolbox.usage;

import android.app.Activity;

import flipboard.util.Log;

/**
 * Logs which page of the app the user is on.
 */
public class PageTracker {
    private static final Log log = Log.getLog("usage");

    public static void track(Activity activity, String page) {
        log.info("page %s shown in %s", page, activity.getClass().getSimpleName());
    }
}
