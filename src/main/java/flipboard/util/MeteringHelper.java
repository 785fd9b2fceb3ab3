/*
 * Keeps a per-service view count in shared preferences under "metering_views_<service>" and
 * compares it with the free views configured for that service. recordItemView only adds to the
 * count, and getMeteringState only reads it.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * Counts the views of metered items per service against the service's free views.
 */
public class MeteringHelper {
    public enum MeteringState {
        /** no free views left */
        NONE,
        /** free views left */
        METERED,
        /** not metered */
        UNLIMITED
    }

    /** how the user left a metered view */
    public enum ExitPath {
        subscribe, signIn
    }

    public static MeteringState getMeteringState(Context context, FeedItem item) {
        if (item == null || !item.getMeteringEnabled()) {
            return MeteringState.UNLIMITED;
        }
        String service = item.getContentService();
        ConfigService configService = FlipboardManager.getInstance().getConfigService(service);
        // A service with no config, or with zero or fewer free views, is not metered.
        if (configService == null || configService.meteringFreeViews <= 0) {
            return MeteringState.UNLIMITED;
        }
        // With 3 free views, a count from 0 to 2 gives METERED, and a count of 3 or more gives
        // NONE.
        return prefs().getInt("metering_views_" + service, 0) < configService.meteringFreeViews
                ? MeteringState.METERED : MeteringState.NONE;
    }

    public static void recordItemView(Context context, FeedItem item) {
        if (item.getMeteringEnabled()) {
            String key = "metering_views_" + item.getContentService();
            // The count keeps rising past the free views, and getMeteringState reads that as NONE.
            prefs().edit().putInt(key, prefs().getInt(key, 0) + 1).apply();
        }
    }

    private static SharedPreferences prefs() {
        return FlipboardManager.getInstance().getSharedPreferences();
    }
}
