package flipboard.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Tells whether the device is online and whether the user turned mobile data off.
 */
public class NetworkManager {
    private final Context context;

    NetworkManager(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "disabled" when the mobile data setting is off, else "enabled".
     */
    public String getMobileDataState() {
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 0 ? "disabled" : "enabled";
    }
}
