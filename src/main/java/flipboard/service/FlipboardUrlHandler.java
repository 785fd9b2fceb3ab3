package flipboard.service;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import flipboard.activities.FlipboardActivity;

/**
 * Acts on the app's own flipboard: URIs.
 */
public class FlipboardUrlHandler {
    /**
     * Handles flipboard://addsection/&lt;id&gt;?title=..&amp;imageURL=.. by following that section.
     *
     * @return whether the URI was handled
     */
    public static boolean handleUri(FlipboardActivity activity, Uri uri, String navFrom, Bundle extras) {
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
