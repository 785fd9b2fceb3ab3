/*
 * Creates the app-wide FlipboardManager once, when the application process starts.
 */
package flipboard.app;

import android.app.Application;

import flipboard.service.FlipboardManager;

public class FlipboardApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new FlipboardManager(this);
    }
}
