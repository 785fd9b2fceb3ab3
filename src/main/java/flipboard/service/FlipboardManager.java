/*
 * Holds the application context, a private preferences file, the user built from those preferences
 * and a handler on the main looper, and hands out shared helpers. The constructor publishes the
 * new object as the static instance, so getInstance returns null until a manager has been built
 * and the last one built after that. Several settings are read from preferences on every call
 * rather than cached. The network manager and the list of service configs are created on first
 * use, under the object's lock.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import core.json.JsonSerializer;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The app's one service hub, created by the Application: preferences, the user, the main thread.
 */
public class FlipboardManager {
    public static FlipboardManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final User user;
    private NetworkManager networkManager;
    private List<ConfigService> configServices;
    private final FirebaseAnalytics analytics = new FirebaseAnalytics();
    private final UrlTracker urlTracker = new UrlTracker();
    private final RelatedItemsService relatedItemsService = new RelatedItemsService();
    private final RefreshScheduler refreshScheduler = new RefreshScheduler(this);

    public FlipboardManager(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        user = new User(prefs);
        // Assigned last, once prefs and user exist. Each new manager replaces the one before it as
        // the instance.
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
        // Read on every call, so a change to the server_base_url preference applies to the next
        // request.
        return prefs.getString("server_base_url", "http://localhost:8765");
    }

    public boolean isDebugBuild() {
        // Tests only the FLAG_DEBUGGABLE bit of the application flags; all other bits are masked
        // off.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The delay comes first here, while Handler.postDelayed takes the runnable first; either way
     * the runnable runs on the main thread.
     */
    public void postDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * A text file shipped with the app under res/raw.
     */
    public String readRawResource(int id) {
        try (InputStream in = getResources().openRawResource(id)) {
            // Reads the whole resource into memory and decodes it as UTF-8. A read failure is
            // rethrown as an unchecked IllegalStateException that carries the resource id.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("raw resource " + id + " unreadable", e);
        }
    }

    public boolean isLoggedIn() {
        return user.isLoggedIn();
    }

    public boolean isLargeScreen() {
        // smallestScreenWidthDp measures the shorter side of the screen, so a device of at least
        // 600dp counts as large in both orientations.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public synchronized NetworkManager getNetworkManager() {
        // Built once and then reused; the method's lock keeps two threads from each building one.
        if (networkManager == null) {
            networkManager = new NetworkManager(appContext);
        }
        return networkManager;
    }

    /**
     * The services' settings, from the config file shipped with the app (res/raw/config_services.json).
     */
    public synchronized ConfigService getConfigService(String service) {
        if (configServices == null) {
            // Parsed once, on the first lookup, and kept for later calls. A failure to read the
            // file propagates out of that first call, and the list stays null so the next call
            // tries again.
            configServices = Arrays.asList(JsonSerializer.fromJson(readRawResource(core.R.raw.config_services),
                    ConfigService[].class));
        }
        // A linear search on id that stops at the first match. A null service matches no entry, so
        // the result is null.
        for (ConfigService configService : configServices) {
            if (configService.id.equals(service)) {
                return configService;
            }
        }
        return null;
    }

    /**
     * Whether the service gives a limited number of free item views.
     */
    public boolean isMeteredService(String service) {
        ConfigService configService = getConfigService(service);
        // A service with meteringFreeViews 5 is metered; one with 0, or a service that has no
        // config entry, is not.
        return configService != null && configService.meteringFreeViews > 0;
    }

    public boolean isRestricted() {
        return prefs.getBoolean("restricted_mode", false);
    }

    public boolean isReadOnly() {
        return prefs.getBoolean("read_only_mode", false);
    }

    public void markRead(Section section, FeedItem item) {
        // Items without an id are left unread.
        if (item != null && item.getId() != null) {
            item.setRead(true);
        }
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public UrlTracker getUrlTracker() {
        return urlTracker;
    }

    public RelatedItemsService getRelatedItemsService() {
        return relatedItemsService;
    }

    public RefreshScheduler getRefreshScheduler() {
        return refreshScheduler;
    }

    /**
     * True while the user follows no section: the carousel has nothing to show.
     */
    public boolean shouldLeaveHomeCarousel() {
        return user.getSections().isEmpty();
    }

    /**
     * True when the "login_required" setting is on and the user hasn't signed in.
     */
    public boolean isLoginRequired() {
        return prefs.getBoolean("login_required", false) && !isLoggedIn();
    }
}
