package flipboard.util;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.FirstRunActivity;

/**
 * Builds the intents that open the app's screens.
 */
public class IntentHelper {
    /**
     * The screen a user with no sections starts on.
     */
    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, FirstRunActivity.class);
    }
}
