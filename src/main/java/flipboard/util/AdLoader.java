package flipboard.util;

import f.b.AdRequestFlags;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import mraid.MraidView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Turns the ads of an ad server answer into the one ad to place. A "dfp_redirect" ad is filled
 * through DFP; when DFP has nothing, the next ad is tried. The three booleans after the size are
 * accepted as callers pass them and not used.
 */
public class AdLoader {
    /**
     * @return a stream of the first ad that loads, in the given order, or an empty stream
     */
    public static Observable<AdManager.PlacedAd> loadAds(List<Ad> ads, int width, int height, boolean flagA, boolean flagB,
                                                         boolean flagC, AdRequestFlags requestFlags, Section section,
                                                         FeedItem feedItem, int adIndex) {
        return Observable.defer(new Callable<ObservableSource<AdManager.PlacedAd>>() {
            @Override
            public ObservableSource<AdManager.PlacedAd> call() throws IOException {
                for (Ad ad : ads) {
                    if (!"dfp_redirect".equals(ad.sub_type)) {
                        return withView(new AdManager.PlacedAd(ad));
                    }
                    String url = FlipboardManager.getInstance().getServerBaseUrl() + "/ads/dfp?section="
                            + (section != null ? section.getSectionId() : "") + "&w=" + width + "&h=" + height
                            + "&ad_index=" + adIndex + "&flags=" + requestFlags.a + "," + requestFlags.b + "," + requestFlags.c;
                    dfp.NativeCustomTemplateAd dfpAd = dfp.NativeCustomTemplateAd.load(url);
                    if (dfpAd != null) {
                        if (ad.item == null) {
                            ad.item = new FeedItem("dfp-redirect");
                        }
                        ad.item.setDfpNativeCustomTemplateAd(dfpAd);
                        return Observable.just(new AdManager.PlacedAd(ad));
                    }
                }
                return Observable.<AdManager.PlacedAd>empty();
            }
        });
    }

    /**
     * A full-bleed MRAID ad comes with the view that shows it, made on the main thread.
     */
    private static Observable<AdManager.PlacedAd> withView(final AdManager.PlacedAd placedAd) {
        if (placedAd.ad.item == null || !placedAd.ad.item.isMraidAdxFullBleed()) {
            return Observable.just(placedAd);
        }
        return Observable.fromCallable(new Callable<AdManager.PlacedAd>() {
            @Override
            public AdManager.PlacedAd call() {
                placedAd.view = new MraidView(FlipboardManager.getInstance().getAppContext(), placedAd.ad.item.getSourceURL());
                return placedAd;
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like loadAds, trying the ads with the highest flcpm first; ads without one come last.
     */
    public static Observable<AdManager.PlacedAd> loadAdsByCpm(List<Ad> ads, int width, int height, boolean flagA,
                                                              boolean flagB, boolean flagC, AdRequestFlags requestFlags,
                                                              Section section, FeedItem feedItem, int adIndex) {
        List<Ad> byCpm = new ArrayList<>(ads);
        Collections.sort(byCpm, new Comparator<Ad>() {
            @Override
            public int compare(Ad a, Ad b) {
                return Comparator.nullsLast(Comparator.<Double>reverseOrder()).compare(a.flcpm, b.flcpm);
            }
        });
        return loadAds(byCpm, width, height, flagA, flagB, flagC, requestFlags, section, feedItem, adIndex);
    }
}
