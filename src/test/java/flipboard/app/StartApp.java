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
 * The start command (see README): starts the stand-in server, launches the launcher activity (or
 * -Dstart.activity with -Dstart.extras=key=value,...), follows the activities it starts while it
 * finishes, runs the main looper and prints the screen. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/data"));
        String base = server.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            FlipboardManager.getInstance().getSharedPreferences().edit().putString("server_base_url", base).commit();
            String name = System.getProperty("start.activity", "");
            Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name);
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                    if (value.matches("true|false")) {
                        intent.putExtra(key, Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
            Activity activity = launch(intent);
            for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                activity = launch(next);
            }
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen of " + activity.getClass().getName() + " (" + activity.getTitle() + "):");
            print(activity.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
