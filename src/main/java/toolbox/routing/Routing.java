package toolbox.routing;

import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;
import flipboard.util.IntentHelper;

/**
 * Opens the screen for a link into the app; a link is a section id, which opens that section in
 * the carousel.
 */
public class Routing {
    /**
     * Without a context the screen is started from the app's context in a new task; without a nav
     * source the source intent's "launch_from" is used.
     */
    public static void route(Intent source, String uri, Context context, String navFrom) {
        Context from = context != null ? context : FlipboardManager.getInstance().getAppContext();
        String nav = navFrom != null ? navFrom : source.getStringExtra("launch_from");
        Intent intent = IntentHelper.createSectionIntent(from, uri, nav != null ? nav : "unknown");
        if (context == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
