package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Ad;
import flipboard.service.Section;

/**
 * Opens a URL for the user.
 */
public class UrlOpener {
    public static void open(FlipboardActivity activity, String url, Ad ad, Section section) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
