package flipboard.service;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.util.UrlOpener;

/**
 * Acts on links the app opens itself: web links and its own flipboard: URIs.
 */
public class FlipboardUrlHandler {
    /**
     * Opens a web link in the app, and handles flipboard://addsection/&lt;id&gt;?title=..&amp;imageURL=.. by
     * following that section.
     *
     * @return whether the URI was handled
     */
    public static boolean handleUri(FlipboardActivity activity, Uri uri, String navFrom, Bundle extras) {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            UrlOpener.open(activity, uri.toString(), null, null, navFrom);
            return true;
        }
        String id = uri.getLastPathSegment();
        if (!"flipboard".equals(uri.getScheme()) || !"addsection".equalsIgnoreCase(uri.getHost()) || TextUtils.isEmpty(id)) {
            return false;
        }
        FlipboardManager.getInstance().getUser().addSection(new Section(id, uri.getQueryParameter("title"), null,
                uri.getQueryParameter("imageURL"), null, false));
        return true;
    }

    public static void openUri(FlipboardActivity activity, Uri uri) {
        handleUri(activity, uri, null, null);
    }
}
