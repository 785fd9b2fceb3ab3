/*
 * Sends reader actions as named analytics events, each carrying a Bundle of parameters. Item
 * events share a common set built by itemParams. It copies any extras the caller gives, then sets
 * the item id, item type, section id and navigation source. Opening an ad item adds the ad's id
 * and type.
 */
package core.usage;

import android.content.Intent;
import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Logs what the reader does to the app's analytics.
 */
public class UsageTracker {
    public static void logItemOpened(FeedItem item, Section section, String navFrom, Bundle extras) {
        Bundle params = itemParams(item, section, navFrom, extras);
        // Only items that carry an ad holder get the ad fields; other items log without them.
        if (item.getAdHolder() != null) {
            params.putInt("ad_id", item.getAdHolder().ad.ad_id);
            params.putString("ad_type", item.getAdHolder().ad.ad_type);
        }
        FlipboardManager.getInstance().getAnalytics().logEvent("item_opened", params);
    }

    public static void logItemViewed(FeedItem item, Section section, boolean reachedLastPage, int pageFlips,
                                     int pageCount, long timeSpentMillis, String navFrom, Bundle extras) {
        Bundle params = itemParams(item, section, navFrom, extras);
        params.putBoolean("reached_last_page", reachedLastPage);
        params.putInt("page_flips", pageFlips);
        params.putInt("page_count", pageCount);
        params.putLong("time_spent", timeSpentMillis);
        FlipboardManager.getInstance().getAnalytics().logEvent("item_viewed", params);
    }

    public static void logWidgetItemOpened(Intent intent, String sectionId, String itemId, FeedItem item) {
        Bundle params = new Bundle();
        params.putString("section_id", sectionId);
        params.putString("item_id", itemId);
        FlipboardManager.getInstance().getAnalytics().logEvent("widget_item_opened", params);
    }

    private static Bundle itemParams(FeedItem item, Section section, String navFrom, Bundle extras) {
        // A copy keeps the caller's extras Bundle unchanged, and the keys set below replace any
        // key of the same name from extras.
        Bundle params = extras != null ? new Bundle(extras) : new Bundle();
        params.putString("item_id", item.getId());
        params.putString("item_type", item.getType());
        // A missing section logs a null section_id instead of failing.
        params.putString("section_id", section != null ? section.getSectionId() : null);
        params.putString("nav_from", navFrom);
        return params;
    }
}
