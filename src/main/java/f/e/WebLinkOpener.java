package f.e;

import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.SectionLauncher;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's own opener of web URLs: a link to a section on the content server
 * (&lt;server&gt;/section/&lt;id&gt;) opens that section in the app.
 */
public class WebLinkOpener {
    /**
     * @return whether url is a web URL this opener takes; the flags are accepted as callers pass them
     */
    public static boolean canOpen(String url, boolean flagA, String extra, boolean flagB, boolean flagC, boolean flagD,
                                  boolean flagE) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Opens url in the app when it is a section link, else runs fallback.
     */
    public static void open(String url, FlipboardActivity activity, Section section, String extra, String navFrom,
                            boolean flag, Function0<Unit> fallback) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (url.startsWith(FlipboardManager.getInstance().getServerBaseUrl() + "/section/") && segments.size() == 2) {
            SectionLauncher.build(segments.get(1), null, null, "flipboard", null, null, section).open(activity, navFrom);
        } else {
            fallback.invoke();
        }
    }
}
