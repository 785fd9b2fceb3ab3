package flipboard.model;

import java.util.List;

/**
 * An ad as the ad server sends it, with the state the app keeps while placing it.
 */
public class Ad {
    public int ad_id;
    public String ad_type;
    public String sub_type;
    public FeedItem item;
    public Double flcpm;
    public boolean deeplink_clicks;
    public int min_items_before_shown;
    public int min_pages_before_shown;
    public String impression_value;
    public List<String> impression_tracking_urls;
    public List<Asset> assets;
    /**
     * Seconds after it arrives that the ad may still be placed; 0 for no limit.
     */
    public long expires_after;
    public transient boolean impressionLogged;
    public transient String impressionReason;
    private transient int page;
    private transient long time;
    private transient long loadingTime;

    /**
     * One image of a display ad.
     */
    public static class Asset {
        public String url;
        public int width;
        public int height;
        /** Where a tap goes, the click redirect to log, and URLs told of the click. */
        public String click_url;
        public String click_value;
        public List<String> click_tracking_urls;
    }

    public String getImpressionValue() {
        return impression_value;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @return when the ad arrived
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public boolean isExpired(long now) {
        return expires_after > 0 && now - time > expires_after * 1000;
    }

    public boolean isNative() {
        return "native".equals(ad_type);
    }

    public boolean isNoAd() {
        return "no_ad".equals(ad_type);
    }

    /**
     * The largest asset that fits in width x height; when none fits and allowOversize is set,
     * the smallest one. Null when there is no asset to show.
     */
    public Asset getBestAssetToDisplay(int width, int height, boolean allowOversize) {
        Asset best = null;
        Asset smallest = null;
        if (assets != null) {
            for (Asset asset : assets) {
                int area = asset.width * asset.height;
                if (asset.width <= width && asset.height <= height && (best == null || area > best.width * best.height)) {
                    best = asset;
                }
                if (smallest == null || area < smallest.width * smallest.height) {
                    smallest = asset;
                }
            }
        }
        return best != null || !allowOversize ? best : smallest;
    }
}
