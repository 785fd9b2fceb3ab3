/*
 * Starts the screen for a URL: http and https URLs go to DetailActivity with the URL, the nav
 * source and any referring ad and section ids as extras. Every other scheme, including a URL with
 * no scheme, goes to the system as a plain ACTION_VIEW intent.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.model.Ad;
import flipboard.service.Section;

/**
 * Opens a URL for the user.
 */
public class UrlOpener {
    public static void open(FlipboardActivity activity, String url, Ad ad, Section section) {
        open(activity, url, ad, section, null);
    }

    public static void open(FlipboardActivity activity, String url, Ad ad, Section section, String navFrom) {
        String scheme = Uri.parse(url).getScheme();
        // The comparison is case-sensitive and a schemeless URL gives null, so an upper-case
        // scheme and a bare path both take the ACTION_VIEW branch.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        // web pages open in the detail screen, which logs the ad that led there
        Intent intent = new Intent(activity, DetailActivity.class).putExtra("detail_open_url", url)
                .putExtra("flipboard_nav_from", navFrom);
        if (ad != null) {
            intent.putExtra("extra_referring_ad_id", ad.ad_id).putExtra("extra_referring_ad_type", ad.ad_type);
        }
        if (section != null) {
            intent.putExtra("extra_section_id", section.getSectionId());
        }
        activity.startActivity(intent);
    }
}
