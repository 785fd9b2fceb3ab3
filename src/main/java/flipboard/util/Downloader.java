package flipboard.util;

import android.util.Pair;

import core.toolbox.rx.ValueHolder;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads a file over HTTP, or takes it from what ImageLoader prefetched.
 */
public class Downloader {
    /**
     * Emits the body and content type on the io scheduler, or an empty holder when the server does
     * not answer with success.
     */
    public static Observable<ValueHolder<Pair<byte[], String>>> download(final String url) {
        return Observable.fromCallable(new Callable<ValueHolder<Pair<byte[], String>>>() {
            @Override
            public ValueHolder<Pair<byte[], String>> call() throws Exception {
                Pair<byte[], String> prefetched = ImageLoader.cached(url);
                if (prefetched != null) {
                    return new ValueHolder<>(prefetched);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() / 100 != 2) {
                        return new ValueHolder<Pair<byte[], String>>(null);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        return new ValueHolder<>(new Pair<>(in.readAllBytes(), connection.getContentType()));
                    }
                } finally {
                    connection.disconnect();
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
