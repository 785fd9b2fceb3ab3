package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's one service hub, created by the Application: preferences, the user, the main thread.
 */
public class FlipboardManager {
    public static FlipboardManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final User user;

    public FlipboardManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        user = new User(prefs);
        instance = this;
    }

    public static FlipboardManager getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public User getUser() {
        return user;
    }

    /**
     * Base URL of the content and ad server; the setting defaults to this machine.
     */
    public String getServerBaseUrl() {
        return prefs.getString("server_base_url", "http://localhost:8765");
    }

    public boolean isDebugBuild() {
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public boolean isLoggedIn() {
        return user.isLoggedIn();
    }

    private final com.google.firebase.analytics.FirebaseAnalytics analytics = new com.google.firebase.analytics.FirebaseAnalytics();
    private final UrlTracker urlTracker = new UrlTracker();

    public com.google.firebase.analytics.FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public UrlTracker getUrlTracker() {
        return urlTracker;
    }

    private final RelatedItemsService relatedItemsService = new RelatedItemsService();

    public RelatedItemsService getRelatedItemsService() {
        return relatedItemsService;
    }
}
