package flipboard.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity last resumed and counts how often the detail screen was shown.
 */
public class ActivityTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static int detailShownCount;

    public static void track(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onDetailShown() {
        detailShownCount++;
    }
}
