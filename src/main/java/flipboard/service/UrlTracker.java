/*
 * Sends a GET to a tracking URL on the io scheduler and drops the response body. A failure is only
 * logged, so the caller never sees it.
 */
package flipboard.service;

import flipboard.util.Log;

import io.reactivex.schedulers.Schedulers;

/**
 * Hits tracking URLs (ad impression and click trackers) in the background.
 */
public class UrlTracker {
    private static final Log log = Log.getLog("url-tracker");

    public void track(User user, final String url) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    SectionUpdater.get(url);
                } catch (Exception e) {
                    log.warning("tracking %s failed: %s", url, e);
                }
            }
        });
    }
}
