/*
 * Loads section feeds from the content server on one background thread and writes each page into
 * the Section: its items, title, next page key, end flag and update time. update starts at the
 * first page, and loadMore continues from the stored key. Both go through fetch, which tells
 * observers IN_PROGRESS before the request and END_UPDATE after it, even when the request fails.
 * get also serves the plain GETs of RelatedItemsService and UrlTracker.
 */
package flipboard.service;

import core.json.JsonSerializer;
import flipboard.model.FeedItem;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads section feeds from the content server, one page at a time, and tells the section's
 * observers IN_PROGRESS, then END_UPDATE.
 */
public class SectionUpdater {
    private static final Log log = Log.getLog("section-updater");
    /**
     * Every load runs here in the order it was queued, so two loads never write the same section
     * at once. Observers are called on this thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * One page of a section feed.
     */
    static class FeedPage {
        String title;
        List<FeedItem> items;
        String pageKey;
    }

    /**
     * Reloads the section from its first page, replacing its items.
     */
    public static void update(final Section section, boolean force) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(section, null);
            }
        });
    }

    /**
     * Loads the section's next page and adds its items; at the end of the feed nothing is fetched.
     */
    public static void loadMore(final Section section) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // At the end of the feed, observers hear only END_UPDATE, so a caller waiting on
                // the load still learns that it finished.
                if (section.reachedEnd || section.nextPageKey == null) {
                    section.notifyObservers(Section.Message.END_UPDATE, null);
                } else {
                    fetch(section, section.nextPageKey);
                }
            }
        });
    }

    private static void fetch(Section section, String pageKey) {
        section.notifyObservers(Section.Message.IN_PROGRESS, Boolean.TRUE);
        try {
            // The section id and the page key are URL-encoded, so "topic/news" goes out as
            // "topic%2Fnews".
            String url = FlipboardManager.getInstance().getServerBaseUrl() + "/feed?section="
                    + URLEncoder.encode(section.getSectionId(), "UTF-8")
                    + (pageKey != null ? "&pageKey=" + URLEncoder.encode(pageKey, "UTF-8") : "");
            FeedPage page = JsonSerializer.fromJson(get(url), FeedPage.class);
            List<FeedItem> items = page.items != null ? page.items : new ArrayList<FeedItem>();
            // No key means the first page, which replaces the items; every later page is appended.
            if (pageKey == null) {
                section.setItems(items);
            } else {
                section.addItems(items);
            }
            if (section.title == null) {
                section.title = page.title;
            }
            section.nextPageKey = page.pageKey;
            // A page that comes without a key is the last one.
            section.reachedEnd = page.pageKey == null;
            section.setLastUpdated(System.currentTimeMillis());
        } catch (IOException | RuntimeException e) {
            // A failed load leaves lastUpdated as it was, so RefreshScheduler still finds the
            // section due.
            log.warning("section %s update failed: %s", section.getSectionId(), e);
        }
        section.notifyObservers(Section.Message.END_UPDATE, null);
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException on HTTP error statuses. The body is decoded as UTF-8,
        // and the connection is closed in every case.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
