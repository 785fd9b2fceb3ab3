package flipboard.util;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads images by URL into a small in-memory cache of the most recently used ones.
 */
public class ImageLoader {
    private static final int CACHE_SIZE = 20;
    private static final Map<String, byte[]> cache = new LinkedHashMap<String, byte[]>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    private static final Log log = Log.getLog("image-loader");

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        /**
         * Fetches the image in the background into the cache, unless it is there already.
         */
        public void prefetch() {
            synchronized (cache) {
                if (url == null || cache.containsKey(url)) {
                    return;
                }
            }
            g.b.h0.b_2.b().scheduleDirect(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] bytes = in.readAllBytes();
                        synchronized (cache) {
                            cache.put(url, bytes);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    log.warning("prefetch of %s failed: %s", url, e);
                }
            });
        }
    }
}
