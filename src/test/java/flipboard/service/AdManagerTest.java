/*
 * Robolectric tests of AdManager, covering when ads are requested, how a fetched ad waits as
 * pending or unseen, its placement on a page, and the impression, skipped and unplaced reports.
 * They also cover pacing, analytics and click events and the handling of ad click URLs. Every test
 * runs against a StandInServer whose base URL is stored as server_base_url. Outcomes are read
 * mostly from the server's request log through count and awaitRequest. ConfigHolder.config is
 * cleared before and after each test, so config changes made in one test stay in it. Ads reach the
 * test through the placement callback set in create (received) and the landing callback in land
 * (landed).
 */
package flipboard.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Looper;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.section.SectionAdapter;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdManager.AdEvent;
import flipboard.service.AdManager.PlacedAd;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    static final String COVER = "auth/flipboard/coverstories";
    StandInServer server = new StandInServer(new File("stubs/data"));
    String base;
    FlipboardManager fm;
    /**
     * Every PlacedAd handed to the placement callback set in create, in arrival order.
     */
    final List<PlacedAd> received = new CopyOnWriteArrayList<>();
    /**
     * Ads that onPageLanded passes to the callback in land.
     */
    final List<Ad> landed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        base = server.start(0);
        fm = FlipboardManager.getInstance();
        fm.getSharedPreferences().edit().putString("server_base_url", base).commit();
        // Clears the cached config so a test that edits it, such as setting
        // disableRenderRateFlipBeforeFirstAd, does not affect later ones.
        ConfigHolder.config = null;
    }

    @After
    public void tearDown() {
        server.stop();
        ConfigHolder.config = null;
    }

    AdManager create(String sectionId) {
        // Fixed 1080 x 1920 screen size; each placed ad is appended to received.
        return AdManager.createForSection(sectionId, () -> new Point(1080, 1920), p -> received.add(p));
    }

    void land(AdManager am, int page, Ad ad) {
        // The 1 and null arguments are the same in every test; the callback records each ad it is
        // given.
        am.onPageLanded(page, ad, 1, null, a -> {
            landed.add(a);
            return null;
        });
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 s, before the
        // final assertion reports a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    void awaitRequest(String part) throws InterruptedException {
        await(() -> count(part) > 0);
    }

    long count(String part) {
        // Substring match, so one part can match several requests; count("event=skipped") counts a
        // skip of any ad.
        return server.getRequests().stream().filter(r -> r.contains(part)).count();
    }

    long events(String name) {
        // Analytics events are pairs whose first member is the event name and whose second is its
        // bundle.
        return fm.getAnalytics().getEvents().stream().filter(e -> e.first.equals(name)).count();
    }

    PlacedAd awaitPending(AdManager am) throws InterruptedException {
        // A pending ad with no request in flight means the request has finished.
        await(() -> am.pendingAd != null && am.adRequest == null);
        return am.pendingAd;
    }

    @Test
    public void reinitTurnsAdsOnByPreferenceAndTouchExplorationAndRequestsFirstAdWithFlag() throws Exception {
        ConfigHolder.getConfig().disableRenderRateFlipBeforeFirstAd = true;
        AdManager am = create("sec");
        // With enable_ads false, reinit starts no request.
        fm.getSharedPreferences().edit().putBoolean("enable_ads", false).commit();
        am.reinit(0, 0, 0, null);
        assertNull(am.adRequest);
        fm.getSharedPreferences().edit().putBoolean("enable_ads", true).commit();
        // touchExplorationEnabled is a static field, set through reflection on a null target;
        // while it is true, reinit also starts no request.
        Field touch = AdManager.class.getDeclaredField("touchExplorationEnabled");
        touch.setAccessible(true);
        touch.set(null, true);
        try {
            am.reinit(0, 0, 0, null);
            assertNull(am.adRequest);
        } finally {
            // Reset in finally so a failed assertion cannot leave it set for later tests.
            touch.set(null, null);
        }
        am.reinit(0, 0, 0, null);
        assertNotNull(am.adRequest);
        awaitPending(am);
        // The first request carries page_index=0 and required=true, the latter from the config
        // flag set above.
        assertEquals(1, count("/ads/request?section=sec&page_index=0&required=true"));
    }

    @Test
    public void onPageLandedCountsForwardRequestsWithImpressionAndKeepsNativeAdUnseen() throws Exception {
        AdManager am = create(COVER);
        am.reinit(0, 0, 0, null);
        // For cover stories, reinit starts no request; landing on page 0 starts it.
        assertNull(am.adRequest);
        land(am, 0, null);
        await(() -> received.size() == 1 && am.adRequest == null);
        PlacedAd nativeAd = received.get(0);
        // A native ad goes to the placement callback and is kept as unseen rather than pending.
        assertSame(nativeAd.ad, am.unseenAd);
        assertNull(am.pendingAd);
        land(am, 1, null);
        land(am, 0, null);
        assertNull(am.adRequest);
        // After landing on 0, 1 and 0 again, two pages are counted and no new request starts.
        assertEquals(2, am.getPagesShown());
        nativeAd.ad.setPage(2);
        am.recordPlacedAd(nativeAd);
        // Landing on the page that holds the native ad clears it as unseen, resets the count to 0
        // and gives it to the landing callback once.
        land(am, 2, nativeAd.ad);
        assertNull(am.unseenAd);
        assertEquals(0, am.getPagesShown());
        assertEquals(Collections.singletonList(nativeAd.ad), landed);
        awaitRequest("impression_value=imp-native&event=impression");
        awaitRequest("/track/native");
        assertEquals(0, count("event=skipped"));
        assertEquals(1, events("see_ad"));
        AdManager.logImpression("imp-native", AdEvent.IMPRESSION, null, false, nativeAd.ad);
        // Logging a second impression for the same ad adds no second see_ad event.
        assertEquals(1, events("see_ad"));
    }

    @Test
    public void passedPagesReportTheirAdsSkipped() throws Exception {
        AdManager am = create("sec");
        am.reinit(0, 0, 0, null);
        // Seven slots so ads can be indexed by page; only pages 3, 4 and 5 get one, each with its
        // own impression value.
        Ad[] ads = new Ad[7];
        for (int page : new int[]{3, 4, 5}) {
            ads[page] = new Ad();
            ads[page].impression_value = "imp-" + page;
            ads[page].setPage(page);
            am.recordPlacedAd(new PlacedAd(ads[page]));
        }
        Ad withAsset = new Ad();
        withAsset.setPage(2);
        am.recordPlacedAd(new PlacedAd(withAsset, new Ad.Asset()));
        land(am, 2, withAsset);
        // Jumping from page 2 to 5 gives the callback the ads of 3, 4 and 5 in page order; 3 and 4
        // are reported skipped and only 5 as an impression.
        land(am, 5, ads[5]);
        assertEquals(Arrays.asList(withAsset, ads[3], ads[4], ads[5]), landed);
        awaitRequest("impression_value=imp-3&event=skipped");
        awaitRequest("impression_value=imp-4&event=skipped");
        awaitRequest("impression_value=imp-5&event=impression");
        assertEquals(0, count("impression_value=imp-5&event=skipped"));
    }

    @Test
    public void getNextAdPlacesPendingAdPastFurthestPageAndDropsExpiredAd() throws Exception {
        AdManager am = create("sec");
        am.reinit(0, 0, 0, null);
        land(am, 0, null);
        PlacedAd pending = awaitPending(am);
        assertEquals("imp-display-high", pending.ad.impression_value);
        // The asset URL is built on the server's base URL, and the image is fetched ahead of
        // placement.
        assertEquals(base + "/files/images/harbour.png?size=large", pending.asset.url);
        awaitRequest("/files/images/harbour.png?size=large");
        // An ad that needs seven pages first is not ready after page 0 alone, but is after pages 1
        // to 6 are landed.
        assertEquals(7, pending.ad.min_pages_before_shown);
        assertFalse(am.isAdReady());
        assertNull(am.getNextAd(0, null, null));
        for (int page = 1; page <= 6; page++) {
            land(am, page, null);
        }
        assertTrue(am.isAdReady());
        SectionAdapter adapter = new SectionAdapter();
        adapter.pageCount = 5;
        // With an adapter of five pages the ad is not placed from page 3; without one it is, on
        // page 7, past page 6, the furthest landed, and a second call finds nothing pending.
        assertNull(am.getNextAd(3, adapter, null));
        assertSame(pending, am.getNextAd(3, null, null));
        assertEquals(7, pending.ad.getPage());
        assertNull(am.getNextAd(3, null, null));
        am.setPaused(false);
        // Placing the ad clears it as pending, and landing on its page starts the next request.
        am.placeAd(pending);
        assertNull(am.pendingAd);
        land(am, 7, pending.ad);
        PlacedAd next = awaitPending(am);
        // An ad 601,000 ms (just over ten minutes) old is dropped rather than placed, reported as
        // unplaced, and replaced by a new pending ad.
        next.ad.setTime(System.currentTimeMillis() - 601_000);
        assertTrue(am.isAdReady());
        assertNull(am.getNextAd(7, null, null));
        assertNotSame(next, am.pendingAd);
        awaitRequest("impression_value=imp-display-high&event=unplaced");
    }

    @Test
    public void discardReportsOrReplacesPendingAdOrCancelsRequest() throws Exception {
        AdManager am = create("sec");
        am.reinit(0, 0, 0, null);
        land(am, 0, null);
        awaitPending(am);
        // Discarding a pending ad clears it and reports it unplaced.
        am.discardAd();
        assertNull(am.pendingAd);
        awaitRequest("/ads/impression?impression_value=imp-display-high&event=unplaced");
        land(am, 1, null);
        Disposable inFlight = am.adRequest;
        assertNotNull(inFlight);
        // Discarding while a request is in flight swaps it for a new request, which then yields a
        // pending ad.
        am.discardUnplacedAd(1, true, null);
        assertNotSame(inFlight, am.adRequest);
        awaitPending(am);
    }

    @Test
    public void pacingReadsPlacementListReusingLastValue() {
        Section feed = new Section("sec", null, null, null, null, false);
        Section cover = new Section(COVER, null, null, null, null, false);
        assertEquals(3, AdManager.getPacingForPage(feed, 0, false));
        assertEquals(5, AdManager.getPacingForPage(feed, 1, false));
        assertEquals(8, AdManager.getPacingForPage(feed, 9, false));
        assertEquals(6, AdManager.getPacingForPage(feed, 1, true));
        assertEquals(4, AdManager.getPacingForPage(cover, 1, true));
        // A null section gives 7, the same value as a feed section once the feed list is removed
        // from the config.
        assertEquals(7, AdManager.getPacingForPage(null, 0, false));
        ConfigHolder.getConfig().adPacing.remove("feed");
        assertEquals(7, AdManager.getPacingForPage(feed, 0, false));
        fm.getUser().addSection(cover);
        // Once the user has the cover section, its AdManager reports a pacing of 2.
        assertEquals(2, create(COVER).getPacing(cover));
    }

    @Test
    public void eventsReachAdServerTrackersAnalyticsAndClickedAds() throws Exception {
        List<Ad> clicked = new CopyOnWriteArrayList<>();
        // Collects ads emitted on clickedAds until disposed at the end.
        Disposable subscription = AdManager.clickedAds.events().subscribe(clicked::add);
        Ad ad = new Ad();
        ad.ad_type = "image";
        // The empty tracker URL is passed along with a real one; the impression reaches the ad
        // server and the tracker, while the SKIPPED call that follows sends nothing.
        AdManager.logImpression("imp-1", AdEvent.IMPRESSION, Arrays.asList(base + "/track/imp-1", ""), false, ad);
        AdManager.logImpression("imp-1", AdEvent.SKIPPED, null, false, ad);
        awaitRequest("/ads/impression?impression_value=imp-1&event=impression");
        awaitRequest("/track/imp-1");
        assertEquals(0, count("event=skipped"));
        Ad dfpAd = new Ad();
        dfpAd.item = new FeedItem("post");
        dfpAd.item.setDfpNativeCustomTemplateAd(dfp.NativeCustomTemplateAd.load(base + "/ads/dfp"));
        // With a null impression value, the impression is recorded on the ad's DFP template ad
        // instead.
        AdManager.logImpression(null, AdEvent.IMPRESSION, null, false, dfpAd);
        await(() -> dfpAd.item.getDfpNativeCustomTemplateAd().getImpressionCount() == 1);
        AdManager.logAdMetric("metric-1", ad, true, true);
        AdManager.logAdClick("click-1", Collections.singletonList(base + "/track/click-1"), ad, false);
        awaitRequest("/ads/metric?metric_value=metric-1");
        awaitRequest("/ads/click?click_value=click-1");
        awaitRequest("/track/click-1");
        // Over the calls above the ad reaches clickedAds twice.
        assertEquals(Arrays.asList(ad, ad), clicked);
        assertEquals(2, events("see_ad"));
        // Events so far are the two see_ad events and then click_ad, whose bundle carries the ad
        // type as content_type.
        assertEquals("image", fm.getAnalytics().getEvents().get(2).second.getString("content_type"));
        assertEquals("click_ad", fm.getAnalytics().getEvents().get(2).first);
        // Disposed so the static clickedAds stream does not keep this subscriber after the test.
        subscription.dispose();
    }

    @Test
    public void handleAdClickOpensByKindOfUrl() {
        FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        Ad ad = new Ad();
        // Market, unknown-scheme and unknown flipboard links open with ACTION_VIEW and the URL as
        // data; an https link opens with the URL in detail_open_url and no action.
        for (String url : new String[]{"market://details?id=x", "other://x", "flipboard://unknown/x", "https://example.com/a"}) {
            AdManager.handleAdClick(activity, null, ad, url);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            boolean web = url.startsWith("https");
            assertEquals(web ? null : Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, web ? intent.getStringExtra("detail_open_url") : intent.getDataString());
        }
        // A showSection link adds the section with the title from its query and targets it in the
        // carousel; a server /section/ URL is routed the same way.
        AdManager.handleAdClick(activity, null, ad, "flipboard://showSection/sports?title=Sports");
        assertEquals("sports", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_home_carousel_target_section_id"));
        assertEquals("Sports", fm.getUser().findSectionById("sports").getTitle());
        AdManager.handleAdClick(activity, null, ad, base + "/section/world");
        assertEquals("world", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_home_carousel_target_section_id"));
        ad.deeplink_clicks = true;
        AdManager.handleAdClick(activity, null, ad, "other://x");
        // With deeplink_clicks set, the opened intent is marked as coming from an advertisement.
        assertEquals("advertisement", shadowOf(activity).getNextStartedActivity().getStringExtra("flipboard_nav_from"));
        AdManager.handleAdClick(activity, null, new Ad(), "flipboard://addsection/news?title=News");
        // Runs the pending fragment transaction so the follow dialog can be found by tag.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("ad_follow_section")).getDialog();
        // The section is added only after the positive button is clicked.
        assertNull(fm.getUser().findSectionById("news"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", fm.getUser().findSectionById("news").getTitle());
    }

    @Test
    public void debugDfpPathRequestsThroughDfp() throws Exception {
        // With the app debuggable and the direct DFP preference on, the ad comes through /ads/dfp,
        // with an empty section parameter, and /ads/request is never called.
        fm.getAppContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        fm.getSharedPreferences().edit().putBoolean("pref_key_enable_dfp_direct_request", true).commit();
        AdManager am = create("sec");
        am.reinit(0, 0, 0, null);
        land(am, 0, null);
        await(() -> received.size() == 1 && am.adRequest == null);
        assertNotNull(received.get(0).ad.item.getDfpNativeCustomTemplateAd());
        assertSame(received.get(0).ad, am.unseenAd);
        assertEquals(1, count("/ads/dfp?section=&w="));
        assertEquals(0, count("/ads/request"));
    }
}
