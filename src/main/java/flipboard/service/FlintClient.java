/*
 * Turns each ad-server call into a GET whose query is built from alternating name and value
 * arguments, then parses the JSON reply into a FlintObject. All four public methods go through
 * get, which wraps the work in Observable.fromCallable, so nothing is sent until a subscriber
 * arrives and each new subscription sends the request again. The base URL is read from
 * FlipboardManager at send time, so a changed setting applies to the next subscription.
 */
package flipboard.service;

import core.json.JsonSerializer;
import flipboard.model.FlintObject;
import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Client of the ad server: ad requests and the impression, metric and click reports. Each call
 * returns a stream that makes its request when subscribed to.
 */
public class FlintClient {
    public static Observable<FlintObject> requestAds(String sectionId, String partnerId, List<String> topics, int lastPageIndex,
                                                     String impressionValue, String event, Long timestamp, Integer pagesShown,
                                                     String serviceName, String topic, Boolean required, boolean flagA, boolean flagB) {
        // The topics are joined with commas into one value. A null list leaves the parameter out,
        // while an empty list joins to an empty string and is sent with an empty value.
        return get("/ads/request", "section", sectionId, "partner_id", partnerId,
                "topics", topics != null ? String.join(",", topics) : null, "page_index", lastPageIndex,
                "impression_value", impressionValue, "event", event, "timestamp", timestamp, "pages_shown", pagesShown,
                "service", serviceName, "topic", topic, "required", required, "flag_a", flagA, "flag_b", flagB);
    }

    public static Observable<FlintObject> logImpression(String impressionValue, String event, long timestamp,
                                                        boolean recordingExtra, String reason) {
        return get("/ads/impression", "impression_value", impressionValue, "event", event, "timestamp", timestamp,
                "recording_extra", recordingExtra, "reason", reason);
    }

    public static Observable<FlintObject> logMetric(String metricValue, long pausedTime, long timestamp, Integer tileIndex,
                                                    Integer invalidReason, Integer interaction, boolean wasProcessed) {
        return get("/ads/metric", "metric_value", metricValue, "paused_time", pausedTime, "timestamp", timestamp,
                "tile_index", tileIndex, "invalid_reason", invalidReason, "interaction", interaction,
                "was_processed", wasProcessed);
    }

    public static Observable<FlintObject> logClick(String clickValue, long timestamp, boolean changedCell) {
        return get("/ads/click", "click_value", clickValue, "timestamp", timestamp, "changed_cell", changedCell);
    }

    /**
     * GET on the ad server with the given name/value pairs as the query; null values are left out.
     */
    private static Observable<FlintObject> get(final String path, final Object... params) {
        return Observable.fromCallable(new Callable<FlintObject>() {
            @Override
            public FlintObject call() throws Exception {
                StringBuilder url = new StringBuilder(FlipboardManager.getInstance().getServerBaseUrl()).append(path);
                char separator = '?';
                // params must alternate name and value, so its length has to be even; with an odd
                // length, params[i + 1] runs past the end of the array.
                for (int i = 0; i < params.length; i += 2) {
                    // A skipped pair leaves the separator as it is, so the first pair included
                    // gets the question mark. For example, a null event followed by timestamp 5
                    // gives ...?impression_value=..&timestamp=5.
                    if (params[i + 1] != null) {
                        // Only the values are URL-encoded, as UTF-8, and the names are appended as
                        // written. Numbers and booleans go through String.valueOf, so Boolean
                        // false is sent as the text false.
                        url.append(separator).append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                        separator = '&';
                    }
                }
                // The blocking fetch in SectionUpdater.get runs on whichever thread subscribes,
                // because fromCallable does its work at subscription.
                return JsonSerializer.fromJson(SectionUpdater.get(url.toString()), FlintObject.class);
            }
        });
    }
}
