// Stands in for the DFP (Google Ad Manager) SDK: a native custom template ad requested from the
// stand-in ad server, which records its impressions instead of reporting them to DFP.
package dfp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NativeCustomTemplateAd {
    private int impressions;

    /**
     * Requests an ad from the ad server (the URL carries the ad unit, size and flags); null when it
     * has none to fill with. Blocks, so call it off the main thread.
     */
    public static NativeCustomTemplateAd load(String requestUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try (InputStream in = connection.getInputStream()) {
            JSONObject response = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return response.has("template_id") ? new NativeCustomTemplateAd() : null;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    /** records an impression */
    public synchronized void recordImpression() {
        impressions++;
    }

    public synchronized int getImpressionCount() {
        return impressions;
    }
}
