package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.fragment.app.DialogFragment;

import core.R;
import core.toolbox.rx.SimpleObserver;

import f.b.AdRequestFlags;
import f.e.WebLinkOpener;
import f.k.DisplayUtil;
import f.k.v.EventSource;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.ViewHolder;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.dialog.DialogListener;
import flipboard.gui.section.SectionAdapter;
import flipboard.gui.section.SectionLauncher;
import flipboard.model.Ad;
import flipboard.model.BrandSafetyKeys;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.util.AdLoader;
import flipboard.util.CrashReporter;
import flipboard.util.ImageLoader;
import flipboard.util.Log;
import flipboard.util.UrlOpener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Loads ads and returns the next ad to place while paging, following the pacing.
 * If ads are disabled, null is returned.
 * Placed ads should be recorded with recordPlacedAd; an ad that isn't placed should be discarded
 * with discardAd. onPageLanded should be called every time the landed page changes.
 */
public class AdManager {
    public static final Log log = Log.getLog("admanager");
    /**
     * Cached once per process; see reinit.
     */
    private static Boolean touchExplorationEnabled;
    /**
     * Used when there is no section or no pacing list for the placement.
     */
    private static int defaultPacing = 7;
    /**
     * Static and shared by all instances. It receives clicked ads and ads whose metrics are sent
     * with recordingExtra.
     */
    public static final EventSource<Ad> clickedAds = new EventSource<Ad>();


    private final String sectionId;
    private final FeedItem feedItem;
    private final AdRequestFlags requestFlags;
    /**
     * False until reinit reads the preference.
     */
    private boolean adsEnabled;

    private SizeProvider sizeProvider;
    /**
     * The next ad we'll place.
     */
    volatile PlacedAd pendingAd;
    /**
     * The last ad we placed.
     */
    public volatile Ad lastAd;
    /**
     * How many pages have been shown since the last ad was placed.
     */
    private volatile int pagesShown;
    /**
     * What page index was last shown.
     */
    private volatile int lastPageIndexShown;
    /**
     * How many items have appeared on pages since the last ad was placed.
     */
    private volatile int itemsShown;

    /**
     * Non-null while a request is in flight.
     */
    volatile Disposable adRequest;
    /**
     * The page index last landed on.
     */
    private volatile int lastQueryPage;

    private Function1<PlacedAd, Object> adCallback;
    private boolean paused = false;
    /**
     * A native ad handed to the callback but not yet landed on. While it is set, no new ad is
     * requested.
     */
    public Ad unseenAd;

    /**
     * Created in reinit, so placeAd and recordPlacedAd need reinit to have run.
     */
    private AdPageMap adPages;
    /**
     * Counts ads handed to the callback since reinit and indexes the pacing list.
     */
    private int totalAdsServed;

    public interface SizeProvider {
        Point getSize();
    }

    static class AdPageMap {
        private TreeMap<Integer, PlacedAd> pageAds = new TreeMap<Integer, PlacedAd>();

        /**
         * Assume ads don't move from their assigned page.
         *
         * @param page The page index to which the ad belongs.
         * @param ad   The ad.
         */
        public void addAd(int page, PlacedAd ad) {
            // an ad without an asset is sorted just before an ad with one on the same page
            if (ad.asset == null) {
                // Keys double the page so both kinds fit on one page: page 3 gives key 5 without
                // an asset and key 6 with one. A second ad of the same kind on the same page
                // replaces the first.
                pageAds.put(page * 2 - 1, ad);
            } else {
                pageAds.put(page * 2, ad);
            }
        }

        /**
         * Returns the ads placed between the two page indexes, in either direction.
         *
         * @param lastQueryPage the page index landed on before
         * @param landedOnPage  the page index landed on now
         * @return the ads in this range.
         */
        public Collection<PlacedAd> getAdsBetween(int lastQueryPage, int landedOnPage) {
            // Both bounds are exclusive. Example: from page 2 to page 5 the range is keys 5 to 8,
            // the ads of pages 3 and 4, and none of the page landed on. Back from page 5 to page 2
            // it is keys 5 to 9, which adds the no-asset ad of the page left, already landed on.
            // Equal pages take the backward branch and return nothing.
            NavigableMap<Integer, PlacedAd> adsBetween;
            final Boolean includingCurrent = false;
            if (landedOnPage > lastQueryPage) {
                // forward
                adsBetween = pageAds.subMap(lastQueryPage * 2, false, landedOnPage * 2 - 1, false);
                log.debug("forward adPages %s => %s(current, %s): %s", lastQueryPage, landedOnPage, includingCurrent, adsBetween.keySet());
            } else {
                // backward
                adsBetween = pageAds.subMap(landedOnPage * 2, false, lastQueryPage * 2, false);
                log.debug("backward adPages %s(current,%s) <= %s: %s", landedOnPage, includingCurrent, lastQueryPage, adsBetween.keySet());
            }
            return adsBetween.values();
        }
    }

    public static boolean isFrequencyCapDisabled() {
        return FlipboardManager.getInstance().getSharedPreferences().getBoolean("disable_ad_frequency_cap", false);
    }


    private AdManager(String sectionId, FeedItem feedItem, AdRequestFlags requestFlags, SizeProvider sizeProvider, Function1<PlacedAd, Object> adCallback) {
        this.sectionId = sectionId;
        this.feedItem = feedItem;
        this.requestFlags = requestFlags;
        this.sizeProvider = sizeProvider;
        this.adCallback = adCallback;
    }


    private synchronized void requestDfpAd() {
        // Refuses while a request is in flight or a native ad is still unseen. It reports an error
        // and returns without requesting.
        if (adRequest != null || unseenAd != null) {
            RuntimeException t = new RuntimeException("Tried to get an ad when there was already a request in progress or there is an unseen ads");
            t.printStackTrace();
            CrashReporter.reportHandled(t, null);
            return;
        }
        final long startTime = System.currentTimeMillis();
        log.info("Requesting Ad from DFP");
        final Section section = FlipboardManager.getInstance().getUser().findSectionById(sectionId);
        Pair<Integer, Integer> adDimensions = getAdDimensions();
        final int width = adDimensions.first;
        final int height = adDimensions.second;
        List<Ad> ads = new ArrayList<>();
        Ad ad = new Ad();
        ad.ad_type = "native";
        ad.sub_type = "dfp_redirect";
        FeedItem dfpItem = new FeedItem();
        dfpItem.setType("dfp-redirect");
        ad.item = dfpItem;
        ads.add(ad);
        Observable<PlacedAd> observable = AdLoader.loadAds(ads, width, height, false, true, false, requestFlags, section,
                feedItem, totalAdsServed + 1).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<PlacedAd>() {
                    @Override
                    public void accept(PlacedAd placedAd) {
                        placedAd.ad.setLoadingTime(System.currentTimeMillis() - startTime);
                        final int pacing = getPacingForPage(section, totalAdsServed, feedItem != null);
                        placedAd.ad.min_items_before_shown = pacing;
                        placedAd.ad.min_pages_before_shown = pacing;
                        log.info("Got an Ad from DFP request: ad type="
                                + placedAd.ad.ad_type
                                + " ad pacing in " + getPlacementType(sectionId, feedItem != null) + ", "
                                + "total ads served=" + totalAdsServed + ", min_pages_before_shown="
                                + pacing);
                        // A no-ad result becomes pendingAd, while a real DFP ad goes to unseenAd
                        // like a native Flint ad.
                        if (placedAd.ad.isNoAd()) {
                            pendingAd = placedAd;
                        } else {
                            unseenAd = lastAd = placedAd.ad;
                        }
                        totalAdsServed++;
                        adCallback.invoke(placedAd);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() {
                        adRequest = null;
                    }
                });
        SimpleObserver<PlacedAd> subscriber = new SimpleObserver<PlacedAd>();
        observable.subscribe(subscriber);
        // A set adRequest marks the request as in flight, and both request methods refuse while it
        // is set. The action added with doFinally(...) sets it back to null.
        adRequest = subscriber;
    }

    /**
     * @return the ad width and height, computed from the available size without the action bar height.
     */
    private Pair<Integer, Integer> getAdDimensions() {
        Point point = sizeProvider.getSize();
        Context context = FlipboardManager.getInstance().getAppContext();
        int actionBarHeight = FlipboardManager.getInstance().getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int width = DisplayUtil.pxToDp(point.x, context);
        int height = DisplayUtil.pxToDp(point.y - actionBarHeight, context);
        return new Pair<Integer, Integer>(width, height);
    }

    public int getLastPageIndexShown() {
        return lastPageIndexShown;
    }

    public int getPagesShown() {
        return pagesShown;
    }

    public boolean isAdReady() {
        if (!adsEnabled) {
            return false;
        }
        PlacedAd readyAd = pendingAd;
        if (readyAd != null) {
            final long nowTime = System.currentTimeMillis();
            // An expired ad counts as ready so that getNextAd can drop it and request a
            // replacement. Otherwise the pages since the last ad must reach the ad's pacing.
            return readyAd.ad.isExpired(nowTime) || pagesShown >= readyAd.ad.min_pages_before_shown;
        }
        return false;
    }

    public static AdManager createForSection(String sectionId, SizeProvider sizeProvider, Function1<PlacedAd, Object> adCallback) {
        AdRequestFlags requestFlags = new AdRequestFlags(true, true, true);
        return new AdManager(sectionId, null, requestFlags, sizeProvider, adCallback);
    }

    private static String getPlacementType(String sectionId, boolean inArticle) {
        String pacingKey = "feed";
        // The cover stories section gets homefeed pacing even inside an article.
        if ("auth/flipboard/coverstories".equals(sectionId)) {
            pacingKey = "homefeed";
        } else if (inArticle) {
            pacingKey = "article";
        }
        return pacingKey;
    }

    /**
     * Stores a placed ad in this AdManager. all placed ads returned by this AdManager must be included
     * for proper processing.
     *
     * @param placedAd the placed ad
     */
    public void placeAd(PlacedAd placedAd) {
        // Clears pendingAd, which getNextAd leaves set for ads with an asset. getPage() must
        // already hold the page getNextAd assigned, and adPages exists only after reinit.
        pendingAd = null;
        lastAd = placedAd.ad;
        adPages.addAd(lastAd.getPage(), placedAd);
    }

    public static AdManager createForFeedItem(String sectionId, FeedItem feedItem, SizeProvider sizeProvider, Function1<PlacedAd, Object> adCallback) {
        AdRequestFlags requestFlags = new AdRequestFlags(false, false, true);
        return new AdManager(sectionId, feedItem, requestFlags, sizeProvider, adCallback);
    }

    /**
     * Resets the state of this AdManager and reads again whether ads are enabled.
     *
     * @param pageIndex            The current page index.
     * @param pagesShown           The pages shown since the last ad.
     * @param itemsShown           The items shown since the last ad.
     * @param premiumSectionTopics topics sent with the ad request
     */
    public void reinit(int pageIndex, int pagesShown, int itemsShown, List<String> premiumSectionTopics) {
        // discardAd runs first so that a pending ad from the previous state is reported as
        // UNPLACED before the fields are cleared. On the first call adsEnabled is still false, so
        // it does nothing.
        discardAd();
        log.debug("Reinit ad manager");
        pendingAd = null;
        unseenAd = null;
        this.pagesShown = pagesShown;
        this.itemsShown = itemsShown;
        lastPageIndexShown = -1;
        lastAd = null;
        adRequest = null;
        lastQueryPage = -1;
        totalAdsServed = 0;
        adPages = new AdPageMap();
        adsEnabled = FlipboardManager.getInstance().getSharedPreferences().getBoolean("enable_ads", true);
        // Read once per process and kept in a static field, so later changes to touch exploration
        // are not seen.
        if (touchExplorationEnabled == null) {
            touchExplorationEnabled = ((AccessibilityManager) FlipboardManager.getInstance().getAppContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();
        }
        // no ads while touch exploration is on
        adsEnabled &= !touchExplorationEnabled;
        // With this config flag on, the first ad is requested right away with required set,
        // instead of waiting for page flips.
        if (adsEnabled && ConfigHolder.getConfig().getDisableRenderRateFlipBeforeFirstAd()) {
            requestAd(true, pageIndex, null, pagesShown, null, premiumSectionTopics);
        }
    }

    /**
     * Called when the page landed on is changed. This will make sure we have an ad when needed for pacing.
     * This should always be called, otherwise pacing will not be obeyed.
     * Ads on pages passed since the last call are reported as skipped.
     *
     * @param pageIndex            The current page index.
     * @param ad                   The ad that's on the page that's going to be displayed, may be null.
     * @param itemsOnPage          The number of items displayed on the current page.
     * @param premiumSectionTopics topics sent with the ad request
     * @param callback             called with each skipped ad and with the landed-on ad, may be null
     */
    public void onPageLanded(int pageIndex, Ad ad, int itemsOnPage,
                             List<String> premiumSectionTopics, Function1<Ad, Unit> callback) {
        if (!adsEnabled) {
            // Ads disabled, bail.
            return;
        }
        // Ads on passed-over pages are reported as SKIPPED. logImpression ignores ads whose
        // impression is already logged, so an ad seen before is not reported again.
        for (PlacedAd adPage : adPages.getAdsBetween(lastQueryPage, pageIndex)) {
            if (callback != null) {
                callback.invoke(adPage.ad);
            }
            logImpression(adPage.ad.getImpressionValue(), AdEvent.SKIPPED, adPage.ad.impression_tracking_urls, false, adPage.ad);
        }

        if (callback != null && ad !=  null) {
            callback.invoke(ad);
        }

        int shownCount = -1;
        boolean requestNeeded;
        synchronized (this) {
            // Updated even when no request follows, so the next skipped range starts from this
            // page.
            lastQueryPage = pageIndex;
            if (ad != null) {
                // A native ad stays unseen until the user lands on it, and while it is unseen no
                // new request is made.
                if (ad == unseenAd) {
                    unseenAd = null;
                    log.debug("landed on ad, making it no longer unseen: %s", ad);
                }
                // Landing on an ad starts a new pacing window from this page, with the ad page
                // counted as 0 pages. This happens only when nothing is pending, in flight or
                // unseen.
                requestNeeded = pendingAd == null && adRequest == null && lastAd != null && unseenAd == null;
                if (requestNeeded) {
                    log.info("last ad with query %s, lastAdPageIndex=%s", pageIndex, lastAd.getPage());
                    pagesShown = 0;
                    itemsShown = 0;
                    lastPageIndexShown = pageIndex;
                }
            } else {
                // A page counts only when it lies beyond the furthest page counted so far, so
                // flipping back and forth does not advance pacing. The value -1 after reinit makes
                // the first landing always count.
                if (lastPageIndexShown < 0 || (pageIndex > lastPageIndexShown)) {
                    pagesShown += 1;
                    itemsShown += itemsOnPage;
                    lastPageIndexShown = pageIndex;
                }
                // Before the first ad (lastAd null), flips trigger a request only when the config
                // flag is off. With the flag on, reinit has already made a required request.
                requestNeeded = pendingAd == null && adRequest == null && unseenAd == null &&
                        (lastAd != null || !ConfigHolder.getConfig().getDisableRenderRateFlipBeforeFirstAd());
                // While the user is before the last ad's page, for example after flipping back, no
                // new ad is requested.
                if (requestNeeded && lastAd != null && pageIndex < lastAd.getPage()) {
                    requestNeeded = false;
                } else if (requestNeeded && lastAd != null && pageIndex >= lastAd.getPage()) {
                    // we skipped past the last ad, so restart the counting from this page
                    log.debug("resetting page counting because we skipped past last ad %s", pageIndex);
                    // Landing on or past the last ad's page restarts counting with this page as
                    // the first. shownCount 0 makes requestFlintAd send null for pages shown,
                    // since it drops counts of 0 or less.
                    pagesShown = 1;
                    itemsShown = itemsOnPage;
                    lastPageIndexShown = pageIndex;
                    shownCount = 0;
                }
            }
        }
        log.info("landed on page page=%s landedOnAd=%s pagesShown=%s lastPageIndexShown=%s itemsShownSinceLastAd=%s unseenNativeAd=%s nextAdToPlace=%s",
                pageIndex, ad != null, pagesShown, lastPageIndexShown, itemsShown, unseenAd != null ? "true" : "false",
                pendingAd != null ? pendingAd.ad : null);

        AdEvent adEvent = AdEvent.IMPRESSION;
        // VAST, MRAID and DFP template ads are not logged here
        boolean adNotTakenOver = ad == null ||
                ad.item == null ||
                (ad.item.getVAST() == null
                        && !ad.item.isMraidAd()
                        && !ad.item.isMraidAdx()
                        && ad.item.getDfpNativeCustomTemplateAd() == null);

        if (requestNeeded) {
            if (shownCount < 0) {
                shownCount = pagesShown;
            }
            // When a request is made, the landed ad's impression rides on that request instead of
            // a separate logImpression. The analytics event is sent here because the request path
            // does not send one.
            if (ad != null && adNotTakenOver) {
                requestAd(false, pageIndex, ad, shownCount, adEvent, premiumSectionTopics);
                logAdEvent(ad, adEvent);
            } else {
                requestAd(false, pageIndex, null, shownCount, adEvent, premiumSectionTopics);
            }
        } else if (ad != null && adNotTakenOver) {
            logImpression(ad.getImpressionValue(), adEvent, ad.impression_tracking_urls, false, ad);
        }
    }

    private synchronized void requestAd(boolean required, int pageIndex, Ad prevAdToReport, int pagesShown,
                                        AdEvent prevAdEvent, List<String> premiumTopics) {
        boolean enableDfpDirectRequest = FlipboardManager.getInstance().getSharedPreferences().getBoolean("pref_key_enable_dfp_direct_request", false);
        // The DFP path ignores prevAdToReport and the event, so nothing about the previous ad is
        // reported there.
        if (FlipboardManager.getInstance().isDebugBuild() && enableDfpDirectRequest) {
            requestDfpAd();
        } else {
            String requestRr = null;
            List<String> requestImp = null;
            AdEvent requestAdEvent = null;
            // Only an ad whose impression is not yet logged contributes its value, tracking URLs
            // and event. Otherwise the request carries no event, and neither does a call with a
            // null previous ad.
            if (prevAdToReport != null && !prevAdToReport.impressionLogged) {
                requestRr = prevAdToReport.getImpressionValue();
                requestImp = prevAdToReport.impression_tracking_urls;
                // this prevents duplicate reporting on next request
                prevAdToReport.impressionLogged = true;
                requestAdEvent = prevAdEvent;
            }
            // record the most recent ad's impression, but ONLY if not already logged anywhere.
            requestFlintAd(required, pageIndex, requestRr, pagesShown, requestAdEvent, requestImp, premiumTopics);
        }
    }


    private synchronized void requestFlintAd(boolean required, int lastPageIndex, final String recentRr,
                                             int pagesShownSinceLastAd, AdEvent event,
                                             List<String> recentImpressionData, List<String> premiumSectionTopics) {
        if (adRequest != null) {
            RuntimeException t = new RuntimeException("Tried to get an ad when there was already a request in progress");
            t.printStackTrace();
            CrashReporter.reportHandled(t, null);
            return;
        }
        final long startTime = System.currentTimeMillis();
        log.info("Requesting ad from Flint");
        String partnerId = feedItem != null ? feedItem.getPartnerID() : null;
        String serviceName = null;
        if (feedItem != null) {
            serviceName = FlipboardManager.getInstance().getUser().getServiceAccountName(feedItem.getService());
        }
        Section section = FlipboardManager.getInstance().getUser().findSectionById(sectionId);
        boolean isPremiumWithinArticle = (section != null && section.isTopic() && !section.isRootTopic());
        String topic = isPremiumWithinArticle ? section.getMeta().getRootTopic() : null;
        // an event is reported when there is an impression value or an event type
        boolean haveEvent = recentRr != null || event != null;
        Pair<Integer, Integer> adDimensions = getAdDimensions();
        final int width = adDimensions.first;
        final int height = adDimensions.second;
        // Optional values are sent as null rather than as defaults. The timestamp goes only with
        // an event, pages shown only when above 0, and required only when true (false becomes
        // null).
        Observable<PlacedAd> observable = FlintClient.requestAds(sectionId, partnerId,
                premiumSectionTopics, lastPageIndex, haveEvent ? recentRr : null, haveEvent && event != null ? event.key : null,
                haveEvent ? System.currentTimeMillis() : null,
                pagesShownSinceLastAd > 0 ? pagesShownSinceLastAd : null, serviceName, topic,
                required ? required : null, false, false).subscribeOn(
                Schedulers.io()).doOnNext(new Consumer<FlintObject>() {
            @Override
            public void accept(FlintObject result) {
                // A missing or empty ads list becomes an error, so no ad is loaded from this
                // response.
                if (result.ads == null || result.ads.isEmpty()) {
                    throw new RuntimeException("No ad key in result object:");
                }
            }
        }).flatMap(new Function<FlintObject, Observable<PlacedAd>>() {
            @Override
            public Observable<PlacedAd> apply(FlintObject result) {
                boolean hasFlcpm = false;
                for (final Ad ad : result.ads) {
                    // the first ad that isn't a dfp redirect decides which loader is used
                    if (ad.sub_type != null && ad.sub_type.equals("dfp_redirect")) {
                        continue;
                    }
                    if (ad.flcpm != null) {
                        hasFlcpm = true;
                    }
                    break;
                }
                // If every ad is a dfp redirect, hasFlcpm stays false and loadAds is used.
                if (hasFlcpm) {
                    return AdLoader.loadAdsByCpm(result.ads, width, height, false, true,
                            false, requestFlags, section, feedItem, totalAdsServed + 1);
                } else {
                    return AdLoader.loadAds(result.ads, width, height, false, true, false,
                            requestFlags, section, feedItem, totalAdsServed + 1);
                }
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                adRequest = null;
            }
        });
        SimpleObserver<PlacedAd> subscriber = new SimpleObserver<PlacedAd>() {
            @Override
            public void onNext(PlacedAd placedAd) {
                placedAd.ad.setLoadingTime(System.currentTimeMillis() - startTime);
                // Pacing is read with totalAdsServed before the increment below, so the first ad
                // served takes the first entry of the pacing list. Items and pages get the same
                // value.
                final int pacing = getPacingForPage(section, totalAdsServed, feedItem != null);
                placedAd.ad.min_items_before_shown = pacing;
                placedAd.ad.min_pages_before_shown = pacing;
                Ad.Asset fetchAsset = null;
                boolean useNew = false;
                synchronized (AdManager.this) {
                    // An ad is accepted only while nothing is pending, and any other ad is
                    // reported as UNPLACED below. Accepted ads are timestamped. Non-native ones
                    // get an asset and become pendingAd, while native ones never become pendingAd
                    // and go through unseenAd.
                    if (placedAd.ad != null && pendingAd == null) {
                        placedAd.ad.setTime(System.currentTimeMillis());
                        if (!placedAd.ad.isNative()) {
                            Point size = sizeProvider.getSize();
                            // If the provider reports a zero width or height, a fallback size
                            // replaces both before the asset is chosen.
                            if (size.x == 0 || size.y == 0) {
                                size.set(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight());
                            }
                            placedAd.asset = placedAd.ad.getBestAssetToDisplay(size.x, size.y, false);
                            pendingAd = placedAd;
                            fetchAsset = placedAd.asset;
                        }
                        useNew = true;
                    }
                }
                log.info("Got an Ad from Flint request: ad type=" + placedAd.ad.ad_type +
                        ", min_pages_before_shown=" + placedAd.ad.min_pages_before_shown +
                        " min_items_before_shown=" + placedAd.ad.min_items_before_shown);
                if (useNew) {
                    if (placedAd.ad.isNative()) {
                        // Only one native ad may be unseen at a time. A second one is reported as
                        // UNPLACED instead of being handed to the callback.
                        if (unseenAd == null) {
                            unseenAd = lastAd = placedAd.ad;
                            adCallback.invoke(placedAd);
                            totalAdsServed++;
                        } else {
                            logImpression(placedAd.ad.getImpressionValue(), AdEvent.UNPLACED,
                                    placedAd.ad.impression_tracking_urls, false, placedAd.ad);
                        }
                    } else {
                        adCallback.invoke(placedAd);
                        totalAdsServed++;
                    }
                } else if (placedAd.ad != null) {
                    logImpression(placedAd.ad.getImpressionValue(), AdEvent.UNPLACED,
                            placedAd.ad.impression_tracking_urls, false, placedAd.ad);
                }
                // Prefetch runs outside the lock, and only for a non-native ad that became
                // pending.
                if (fetchAsset != null) {
                    ImageLoader.with(FlipboardManager.getInstance().getAppContext()).load(fetchAsset.url).prefetch();
                }
            }

            @Override
            public void onError(Throwable e) {
                log.warning("QUERY FAIL %s", e.getMessage());
            }
        };
        observable.subscribe(subscriber);
        adRequest = subscriber;
        // The previous ad's tracking URLs fire only for IMPRESSION. SKIPPED and UNPLACED send just
        // the value with the request.
        if (event == AdEvent.IMPRESSION && recentImpressionData != null &&
                !recentImpressionData.isEmpty()) {
            trackUrls(recentImpressionData);
        }
    }

    public static int getPacingForPage(Section section, int page, boolean inArticle) {
        // Callers pass totalAdsServed as page, so it counts ads rather than pages. Example with
        // list [3, 5, 8]: 0 gives 3, 1 gives 5, and 2 or more gives 8. No section, or no list for
        // the placement, gives defaultPacing.
        if (section == null) {
            return defaultPacing;
        }
        String placementType = getPlacementType(section.getSectionId(), inArticle);
        List<Integer> pacingList = ConfigHolder.getConfig().getAdPacing().get(placementType);
        if (pacingList == null) {
            return defaultPacing;
        }
        // after the end of the list, the last value is reused
        int finalIndex = page >= pacingList.size() ? pacingList.size() - 1 :
                page;
        return pacingList.get(finalIndex);
    }

    /**
     * Gets the pacing for this ad manager.
     *
     * @param section The Section object for the current section at the time the pacing is retrieved.
     * @return how many items or pages need to elapse before another ad can be placed.
     */
    public int getPacing(Section section) {
        return getPacingForPage(section, totalAdsServed, feedItem != null);
    }

    /**
     * Log an impression for the given ad.
     *
     * @param impressionValue   The value of the ad's impression_value.
     * @param adEvent           The event to report.
     * @param impressionDataUrl The tracking urls to request for an impression.
     * @param recordingExtra    Passed on with the impression request.
     * @param ad                The ad.
     */
    public static void logImpression(final String impressionValue, final AdEvent adEvent, final List<String> impressionDataUrl,
                                     final boolean recordingExtra, final Ad ad) {
        logImpressionAt(impressionValue, System.currentTimeMillis(), adEvent, impressionDataUrl, recordingExtra, ad);
    }

    private static void logImpressionAt(final String impressionValue, final long date,
                                        final AdEvent adEvent, final List<String> impressionDataUrls,
                                        boolean recordingExtra, final Ad ad) {
        // Each ad is logged at most once. After impressionLogged is set, any later event for the
        // ad does nothing. ad must be non-null here.
        if (ad.impressionLogged) {
            return;
        }
        // DFP custom template ads record their impression through the template object, posted via
        // FlipboardManager, and only for IMPRESSION.
        if (ad != null && ad.item != null && ad.item.getDfpNativeCustomTemplateAd() != null &&
                adEvent == AdEvent.IMPRESSION) {
            ad.impressionLogged = true;
            FlipboardManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ad.item.getDfpNativeCustomTemplateAd().recordImpression();
                }
            });
        }
        // Without an impression value nothing goes to Flint. Unless the template branch ran, the
        // ad stays unlogged and a later call can still report it.
        if (impressionValue != null) {
            ad.impressionLogged = true;
            String event = null;
            if (adEvent != null) {
                event = adEvent.key;
            }
            FlintClient.logImpression(impressionValue, event, date, recordingExtra, ad.impressionReason)
                    .subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<FlintObject>() {
                @Override
                public void onError(Throwable e) {
                    log.warning("IMPRESSION FAIL %s", e.getMessage());
                }
            });
            if (adEvent == AdEvent.IMPRESSION && impressionDataUrls != null &&
                    !impressionDataUrls.isEmpty()) {
                trackUrls(impressionDataUrls);
            }
        }
        // The analytics event is sent only if a branch above marked the ad as logged.
        if (ad.impressionLogged) {
            logAdEvent(ad, adEvent);
        }
    }

    private static void logAdEvent(Ad ad, AdEvent adEvent) {
        String event_key = null;
        // Analytics event names differ from the AdEvent keys sent to Flint.
        switch (adEvent) {
            case IMPRESSION:
                event_key = "see_ad";
                break;
            case SKIPPED:
                event_key = "skipped_ad";
                break;
            case UNPLACED:
                event_key = "unplaced_ad";
                break;
        }
        Bundle params = new Bundle();
        params.putString("content_type", ad.ad_type);
        FlipboardManager.getInstance().getAnalytics().logEvent(
                event_key,
                params
        );
    }

    public static void logAdMetric(String rr, Ad nativeAd, boolean recordingExtra, boolean wasProcessed) {
        logAdMetricWithFlag(rr, nativeAd, recordingExtra, null, wasProcessed);
    }

    public static void logAdMetricWithFlag(String rr, Ad nativeAd, boolean recordingExtra,
                                           Boolean interaction, boolean wasProcessed) {
        logAdMetricDetailed(rr, System.currentTimeMillis(), 0, null, nativeAd, recordingExtra, null, interaction,
                wasProcessed);
    }

    public static void logAdMetricAt(String rr, long date, Ad nativeAd, boolean recordingExtra, Boolean interaction, boolean wasProcessed) {
        logAdMetricDetailed(rr, System.currentTimeMillis(), date, null, nativeAd, recordingExtra, null, interaction,
                wasProcessed);
    }

    private static void logAdMetricDetailed(String rr, long timestampMillis, long pausedTime, Integer tileIndex, Ad nativeAd,
                                            boolean recordingExtra, Integer invalidReason,
                                            Boolean interaction, boolean wasProcessed) {
        // An empty rr sends nothing and also skips adding the ad to clickedAds.
        if (TextUtils.isEmpty(rr)) {
            return;
        }
        log.info("logging ad metric: " + rr);
        // interaction is sent as 1 or 0, or as null when unset.
        FlintClient.logMetric(rr, pausedTime, timestampMillis,
                tileIndex, invalidReason, interaction != null ? interaction ? 1 : 0 : null,
                wasProcessed).subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<FlintObject>() {
            @Override
            public void onError(Throwable e) {
                log.warning("IMPRESSION FAIL %s", e.getMessage());
            }
        });
        if (recordingExtra && nativeAd != null) {
            clickedAds.publish(nativeAd);
        }
    }

    public static void logAdMetricSimple(String rr, long pausedTime, Integer tileIndex, Integer invalidReason, boolean wasProcessed) {
        logAdMetricDetailed(rr, System.currentTimeMillis(), pausedTime, tileIndex, null, false, invalidReason,
                null, wasProcessed);
    }

    public static void trackUrls(List<String> trackingUrls) {
        for (String trackingUrl : trackingUrls) {
            // Null or empty entries are skipped. The list itself must be non-null.
            if (TextUtils.isEmpty(trackingUrl)) {
                continue;
            }
            FlipboardManager.getInstance().getUrlTracker().track(FlipboardManager.getInstance().getUser(), trackingUrl);
        }
    }

    public static void logAdClick(String clickRedirect, List<String> trackingUrls, Ad ad, boolean changedCell) {
        if (!TextUtils.isEmpty(clickRedirect)) {
            log.info("logging ad click: " + clickRedirect);
            FlintClient.logClick(clickRedirect, System.currentTimeMillis(), changedCell)
                    .subscribeOn(Schedulers.io()).subscribe(new SimpleObserver<FlintObject>() {
                @Override
                public void onError(Throwable e) {
                    log.error("ad click request failed with error: %s", e.getMessage());
                }
            });
        }
        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            trackUrls(trackingUrls);
        }
        if (ad != null) {
            clickedAds.publish(ad);
        }
        Bundle params = new Bundle();
        if (ad != null) {
            params.putString("content_type", ad.ad_type);
        }
        // click_ad is sent even with no redirect, no URLs and no ad. Without an ad it has no
        // content_type.
        FlipboardManager.getInstance().getAnalytics().logEvent(
                "click_ad",
                params
        );
    }

    public static void handleAdClick(final FlipboardActivity activity, Section section, final Ad ad, final String clickUrl) {
        if (clickUrl == null) {
            return;
        }
        // Checks run in order: the deep-link flag or the market scheme first, then the flipboard
        // scheme, then everything else.
        if (ad.deeplink_clicks || clickUrl.startsWith("market:")) {
            // deep links and store links are opened directly
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            if (section != null) {
                intent.putExtra("extra_origin_section_id", section.getSectionId());
            }
            intent.putExtra("flipboard_nav_from", "advertisement");
            activity.startActivity(intent);
        } else if (clickUrl.startsWith("flipboard:")) {
            Uri uri = Uri.parse(clickUrl);
            String value = uri.getLastPathSegment();
            if ("showSection".equalsIgnoreCase(uri.getHost())) {
                // With no last path segment, showSection and addsection do nothing.
                if (!TextUtils.isEmpty(value)) {
                    String title = uri.getQueryParameter("title");
                    String logoUrl = uri.getQueryParameter("imageURL");
                    String from = uri.getQueryParameter("referrer");
                    if (TextUtils.isEmpty(from)) {
                        from = "advertisement";
                    }
                    SectionLauncher.build(value, null, title, "flipboard",
                            logoUrl, ad, section).open(activity,
                            from);
                }
            } else if ("addsection".equalsIgnoreCase(uri.getHost())) {
                if (!TextUtils.isEmpty(value)) {
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    alertDialogFragment.setTitle(
                            activity.getString(R.string.add_section_title));

                    String sectionName = uri.getQueryParameter("title");
                    if (TextUtils.isEmpty(sectionName)) {
                        alertDialogFragment.setMessage(activity.getString(R.string.add_section_msg));
                    } else {
                        alertDialogFragment.setMessage(String.format(activity.getString(R.string.add_section_msg_format), sectionName));
                    }

                    alertDialogFragment.setPositiveButton(R.string.social_button_follow);
                    alertDialogFragment.setNegativeButton(R.string.cancel_button);
                    alertDialogFragment.setListener(new DialogListener() {
                        @Override
                        public void onPositiveClicked(DialogFragment flipboardDialogFragment) {
                            // The section is followed only on the positive button, and cancel does
                            // nothing.
                            FlipboardUrlHandler.openUri(activity, uri);
                        }
                    });
                    alertDialogFragment.show(activity, "ad_follow_section");
                }
            } else {
                // Other flipboard URIs fall back to UrlOpener when FlipboardUrlHandler does not
                // handle them.
                if (!FlipboardUrlHandler.handleUri(activity, uri, "advertisement", null)) {
                    UrlOpener.open(activity, clickUrl, ad, section);
                }
            }
        } else if (!WebLinkOpener.canOpen(clickUrl, false, null, false, false, false, true)) {
            UrlOpener.open(activity, clickUrl, ad, section);
        } else {
            WebLinkOpener.open(clickUrl, activity, section, null, "advertisement", false, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    UrlOpener.open(activity, clickUrl, ad, section);
                    return null;
                }
            });
        }
    }

    /*
     * @param pageIndex The currently visible page (0-based).
     * @return An ad that is ready to be placed. It should always be placed. The AdManager automatically
     * sets the correct page index and removes it from its data if it returns it.
     */
    public synchronized PlacedAd getNextAd(int pageIndex,
                                           SectionAdapter
                                                   adapter,
                                           List<String> premiumSectionTopics) {
        // Returns null while disabled or paused. paused is set below for ads with an asset.
        if (!adsEnabled || paused) {
            return null;
        }
        log.debug("next ad %s, currentPageIndex=%s", pendingAd != null, pageIndex);
        PlacedAd savedPendingAd = null;
        Ad missedAd = null;
        if (isAdReady()) {
            savedPendingAd = pendingAd;
            // Placing happens only when the adapter's current page is its last one, or when no
            // adapter is passed. Otherwise null is returned and the pending ad is kept.
            boolean atEnd = adapter == null || adapter.currentPageIndex == (adapter.pageCount - 1);
            // The ad goes one page past whichever is further, the viewed page or the furthest
            // counted page. Viewing page 4 with lastPageIndexShown 6 gives page 7.
            final int nextPageIndex = Math.max(pageIndex, lastPageIndexShown) + 1;
            if (savedPendingAd != null && atEnd) {
                Ad nativeAd = savedPendingAd.ad;
                final long nowTime = System.currentTimeMillis();
                // Expiry is checked only on this path. isAdReady treats an expired ad as ready so
                // that it reaches this branch.
                if (nativeAd.isExpired(nowTime)) {
                    // an expired ad is dropped and a new one is requested
                    pendingAd = null;
                    log.info("nextAdToPlace: discarding expired ad, %s ms ago",
                            nowTime - nativeAd.getTime());
                    missedAd = nativeAd;
                } else if (pagesShown >= nativeAd.min_pages_before_shown &&
                        nativeAd.getPage() <= nextPageIndex) {
                    log.info("next ad at %s at %s, lastPageIndexShown=%s pagesShownSinceLastAd=%s itemsShownSinceLastAd=%s",
                            nextPageIndex, pageIndex, lastPageIndexShown, pagesShown, itemsShown);
                    savedPendingAd.ad.setPage(nextPageIndex);
                    // With an asset, the ad stays pending and the manager pauses, so calls return
                    // null until setPaused(false). placeAd later clears pendingAd and records the
                    // ad. Without an asset, the ad is recorded here at once.
                    if (savedPendingAd.asset != null) {
                        setPaused(true);
                    } else {
                        pendingAd = null;
                        lastAd = savedPendingAd.ad;
                        adPages.addAd(nextPageIndex, savedPendingAd);
                    }
                    return savedPendingAd;
                }
            }
            if (missedAd != null) {
                log.debug("No unplaced ad, trying to get a new one");
                // The expired ad is reported as UNPLACED together with the replacement request.
                requestAd(false, pageIndex, missedAd, pagesShown, AdEvent.UNPLACED, premiumSectionTopics);
            }
        }
        return null;
    }

    /**
     * Saves a placed ad and all business surrounding it.
     *
     * @param newAd the placed ad
     */
    public void recordPlacedAd(PlacedAd newAd) {
        // Unlike placeAd, this leaves pendingAd untouched.
        lastAd = newAd.ad;
        adPages.addAd(lastAd.getPage(), newAd);
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Discards an unplaced ad if there is one. This can be safely called while pending ad transitions
     * are happening.
     *
     * @param pageIndex     The current page index
     * @param replace       If true, a new ad request will be made, reporting the unplaced ad if there is one.
     *                      If this is false, the ad will be reported as UNPLACED and discarded.
     * @param blockedTopics topics sent with the new ad request
     */
    public void discardUnplacedAd(int pageIndex, boolean replace, List<String> blockedTopics) {
        if (!adsEnabled) {
            return;
        }
        PlacedAd missedAd = null;
        boolean adRequestInProgress = false;
        synchronized (this) {
            // A pending ad is taken and cleared under the lock. An in-flight request is disposed
            // only when nothing is pending.
            if (pendingAd != null) {
                missedAd = pendingAd;
                pendingAd = null;
            } else if (adRequest != null) {
                adRequestInProgress = true;
                adRequest.dispose();
            }
        }
        if (missedAd != null) {
            log.debug("Discarding unplaced ad, replacing: " + replace);
            // With replace, the missed ad is reported with the new request. Otherwise it is
            // reported right away.
            if (replace) {
                requestAd(false, pageIndex, missedAd.ad, pagesShown, AdEvent.UNPLACED, blockedTopics);
            } else {
                logImpression(missedAd.ad.getImpressionValue(), AdEvent.UNPLACED,
                        missedAd.ad.impression_tracking_urls, false, missedAd.ad);
            }
        } else if (replace && adRequestInProgress) {
            log.info("discarding in progress ad");
            // With no previous ad, requestAd drops the event, so this request reports nothing.
            requestAd(false, pageIndex, null, pagesShown, AdEvent.UNPLACED, blockedTopics);
        } else {
            log.debug("no ad to discard");
        }
    }

    /**
     * Discards an unplaced ad if there is one, reporting it as unplaced.
     */
    public void discardAd() {
        // pageIndex -1 and null topics are never used, because replace is false and no request is
        // made.
        discardUnplacedAd(-1, false, null);
    }

    /**
     * asset is set for non-native ads in requestFlintAd or by chooseAsset. An ad with an asset
     * makes getNextAd pause instead of recording, and AdPageMap orders it after a no-asset ad on
     * the same page.
     */
    public static class PlacedAd {
        public View view;
        public BrandSafetyKeys brandSafetyKeys;
        public final Ad ad;
        public Ad.Asset asset;
        public ViewHolder<? extends View> viewHolder;

        public void chooseAsset(int width, int height) {
            asset = ad.getBestAssetToDisplay(width, height, true);
        }

        public PlacedAd(Ad ad) {
            this.ad = ad;
        }

        public PlacedAd(Ad ad, Ad.Asset asset) {
            this.ad = ad;
            this.asset = asset;
        }

    }

    public enum AdEvent {
        IMPRESSION("impression"),
        SKIPPED("skipped"),
        UNPLACED("unplaced");

        public final String key;

        AdEvent(String key) {
            this.key = key;
        }
    }
}
