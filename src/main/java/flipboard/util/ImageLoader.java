/*
 * Keeps up to 20 downloaded images, each as bytes and content type keyed by URL, in one static map
 * that every loader shares. prefetch downloads through Downloader and stores only successful
 * answers. Downloader.download checks cached first, so a later download of the same URL skips the
 * network.
 */
package flipboard.util;

import android.content.Context;
import android.util.Pair;

import core.toolbox.rx.SimpleObserver;
import core.toolbox.rx.ValueHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads images by URL into a small in-memory cache of the most recently used ones, which Downloader
 * answers from.
 */
public class ImageLoader {
    private static final int CACHE_SIZE = 20;
    /**
     * Access order (true) moves each entry to the end when it is read, so removeEldestEntry drops
     * the least recently used entry; the 21st entry evicts one.
     */
    private static final Map<String, Pair<byte[], String>> cache = new LinkedHashMap<String, Pair<byte[], String>>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Pair<byte[], String>> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    static Pair<byte[], String> cached(String url) {
        // Reads lock the map because an access-ordered get also reorders it, and puts come from
        // the io thread.
        synchronized (cache) {
            return cache.get(url);
        }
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
            if (url == null || cached(url) != null) {
                return;
            }
            Downloader.download(url).subscribe(new SimpleObserver<ValueHolder<Pair<byte[], String>>>() {
                @Override
                public void onNext(ValueHolder<Pair<byte[], String>> result) {
                    if (result.getValue() != null) {
                        synchronized (cache) {
                            cache.put(url, result.getValue());
                        }
                    }
                }
            });
        }
    }
}
