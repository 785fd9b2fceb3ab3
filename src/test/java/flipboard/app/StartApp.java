/*
 * Launches an activity under Robolectric against a StandInServer and prints the visible view tree
 * of the screen it ends on. The activity class and its extras come from the start.activity and
 * start.extras system properties, with the package's launch intent as the default. While the
 * launched activity is finishing and has started another, that one is launched in its place, and
 * the main looper is then idled for three seconds before printing.
 */
package flipboard.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.service.FlipboardManager;
import server.StandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README); its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/data"));
        FlipboardManager.getInstance().getSharedPreferences().edit()
                .putString("server_base_url", server.start(0)).commit();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // start.extras is a comma list of key=value; the split limit of 2 keeps any later = in the
        // value, entries without = are skipped and exactly true or false become booleans, so
        // a=b=c,f=true gives string a of b=c and boolean f.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                if (kv[1].matches("true|false")) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        Activity activity = launch(intent);
        // The loop stops at a screen that stays open or that started nothing.
        for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = launch(next);
        }
        // Section feeds load on a background thread and post back to the main looper.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen of " + activity.getClass().getName() + " (" + activity.getTitle() + "):");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent);
        // The class comes from the intent's component, so an intent without an explicit component
        // fails here.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their children; text views also print
        // their text.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
