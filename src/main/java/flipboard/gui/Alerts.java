package flipboard.gui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short messages to the user; they outlast the screen that shows them.
 */
public class Alerts {
    public static void show(Activity activity, String message) {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
