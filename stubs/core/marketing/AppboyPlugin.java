// Stands in for the Appboy (Braze) marketing SDK's plugin: screens are written to the log instead of sent.
package core.marketing;

import android.app.Activity;
import android.util.Log;

public class AppboyPlugin {
    public static void logScreen(Activity activity, String screen) {
        Log.i("AppboyPlugin", "screen " + screen);
    }
}
