package flipboard.util;

import android.util.Pair;

import core.toolbox.rx.ValueHolder;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP.
 */
public class Downloader {
    /**
     * Emits the body and content type on the io scheduler, or an empty holder when the server does
     * not answer with success.
     */
    public static g.b.o<ValueHolder<Pair<byte[], String>>> download(final String url) {
        return new g.b.o<>(Observable.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return new ValueHolder<Pair<byte[], String>>(null);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return new ValueHolder<>(new Pair<>(out.toByteArray(), connection.getContentType()));
            } finally {
                connection.disconnect();
            }
        })).b(g.b.h0.b_2.b());
    }
}
