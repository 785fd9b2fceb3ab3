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

    private NetworkManager networkManager;
    private java.util.List<flipboard.model.ConfigService> configServices;

    public boolean isLargeScreen() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public synchronized NetworkManager getNetworkManager() {
        if (networkManager == null) {
            networkManager = new NetworkManager(appContext);
        }
        return networkManager;
    }

    /**
     * The services' settings, from the config file shipped with the app (res/raw/config_services.json).
     */
    public synchronized flipboard.model.ConfigService getConfigService(String service) {
        if (configServices == null) {
            try (java.io.InputStream in = getResources().openRawResource(core.R.raw.config_services)) {
                configServices = java.util.Arrays.asList(core.json.JsonSerializer.fromJson(
                        new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8),
                        flipboard.model.ConfigService[].class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (flipboard.model.ConfigService configService : configServices) {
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
        flipboard.model.ConfigService configService = getConfigService(service);
        return configService != null && configService.meteringFreeViews > 0;
    }

    public boolean isRestricted() {
        return prefs.getBoolean("restricted_mode", false);
    }

    public boolean isReadOnly() {
        return prefs.getBoolean("read_only_mode", false);
    }

    /**
     * Marks the item read and remembers its id.
     */
    public synchronized void markRead(Section section, flipboard.model.FeedItem item) {
        if (item == null || item.getId() == null) {
            return;
        }
        item.setRead(true);
        java.util.Set<String> ids = new java.util.HashSet<>(prefs.getStringSet("read_items", new java.util.HashSet<String>()));
        ids.add(item.getId());
        prefs.edit().putStringSet("read_items", ids).apply();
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

    private final RefreshScheduler refreshScheduler = new RefreshScheduler(this);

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
