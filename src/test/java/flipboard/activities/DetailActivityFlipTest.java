/*
 * Drives DetailActivity under Robolectric through a magazine item whose pages a StandInServer
 * serves from stubs/data, flipping with synthetic touch events. The tests check page counts, where
 * paced ads go in, the related-items page, the briefing close gestures and the analytics logged on
 * leaving. Each test builds a section holding one item, adds it to the user and launches the
 * activity with section, item and pacing extras. Pages and ads arrive off the main thread, so the
 * helpers poll: waitFor idles the main looper and sleeps until a condition holds, and flips wait
 * for the ad manager to record each landed page.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import core.R;
import core.json.JsonSerializer;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.RelatedItemsDetailView;
import flipboard.gui.item.WebItemView;
import flipboard.gui.section.item.AdItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import mraid.MraidView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityFlipTest {
    private StandInServer server;
    private String base;
    private FlipboardManager fm;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/data"));
        // Port 0 lets the server choose a free port; the returned base URL is what item URLs and
        // the server_base_url preference point at.
        base = server.start(0);
        fm = FlipboardManager.getInstance();
        // commit writes the preference synchronously, so the new base is stored before any
        // activity is built.
        fm.getSharedPreferences().edit().putString("server_base_url", base).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens an item of a section, its URL key and file given, the way the carousel does. */
    private ActivityController<DetailActivity> start(String sectionId, String urlKey, String file, boolean fromBriefing) {
        // The item JSON is built by concatenation, so urlKey picks which URL field the item
        // carries and file is a path under the server's files route.
        Section section = new Section(sectionId, null, null, null, null, false);
        // The topics markets and walks are what the ad test later expects, comma-joined and
        // URL-encoded, in the ad request.
        section.addItems(Collections.singletonList(JsonSerializer.fromJson("{\"id\": \"magazine-1\", \"type\": \"post\","
                + " \"title\": \"Weekend\", \"topics\": [\"markets\", \"walks\"], \"" + urlKey + "\": \"" + base + "/files/" + file + "\"}", FeedItem.class)));
        fm.getUser().addSection(section);
        // pages_since_last_ad of 0 starts ad pacing from nothing; opened_from_briefing is the flag
        // the close-gesture tests set to true.
        Intent intent = new Intent(fm.getAppContext(), DetailActivity.class).putExtra("extra_section_id", sectionId)
                .putExtra("extra_current_item", "magazine-1").putExtra("pages_since_last_ad", 0)
                .putExtra("opened_from_briefing", fromBriefing);
        // setup() runs create, start, postCreate, resume and visible in order, so the activity is
        // on screen when this returns but its pages may still be loading.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /** Opens the magazine item of a section, once its pages are in. */
    private ActivityController<DetailActivity> open(String sectionId, boolean fromBriefing) {
        ActivityController<DetailActivity> controller = start(sectionId, "sourceMagazineURL", "magazines/weekend.json", fromBriefing);
        // Waits for at least five pages; later asserts treat five as the whole magazine, so an
        // inserted ad shows up as a sixth.
        waitFor(() -> magazine(controller.get()).getPageCount() >= 5);
        return controller;
    }

    private static FlipmagDetailView magazine(DetailActivity activity) {
        // The magazine is the flip view's first page; the cast fails if another kind of view sits
        // there.
        return (FlipmagDetailView) activity.flipView.getPageView(0);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds with a 10 ms sleep each, so a condition gets roughly five seconds plus
        // idling time before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper before each check, since work posted there
            // from background threads only lands when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private static void touch(DetailActivity activity, int action, float x, float y) {
        // Down time, event time and meta state are all 0; events go through the activity so its
        // own gesture handling sees them before any child.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void swipeLeft(DetailActivity activity) {
        // A 200-pixel drag leftward from x 250 to x 50 at a fixed y reads as a flip to the next
        // page, with the MOVE giving the gesture a midpoint.
        touch(activity, MotionEvent.ACTION_DOWN, 250, 200);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 200);
        touch(activity, MotionEvent.ACTION_UP, 50, 200);
    }

    private static void swipeUp(DetailActivity activity) {
        // Ends without an UP event; each later gesture in a test starts with its own DOWN.
        touch(activity, MotionEvent.ACTION_DOWN, 150, 400);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 100);
    }

    /** Flips to page 3, waiting for the ad manager to read each page landed on. */
    private static void flipToPage3(DetailActivity activity) {
        for (int i = 1; i <= 3; i++) {
            swipeLeft(activity);
            // Copied into an effectively final local so the lambda can capture the loop counter.
            int page = i;
            // The null check covers the time before the activity has created its ad manager.
            waitFor(() -> activity.adManager != null && activity.adManager.getLastPageIndexShown() == page);
        }
    }

    private static boolean reachedLastPage(DetailActivity activity) {
        try {
            // reachedLastPage is private and read by reflection, so renaming it makes this helper
            // throw an AssertionError.
            java.lang.reflect.Field field = DetailActivity.class.getDeclaredField("reachedLastPage");
            field.setAccessible(true);
            return field.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Bundle lastEvent(String name) {
        List<Pair<String, Bundle>> events = fm.getAnalytics().getEvents();
        // Reversing puts the newest event first, so the loop returns the latest event of that
        // name.
        Collections.reverse(events);
        for (Pair<String, Bundle> event : events) {
            if (event.first.equals(name)) {
                return event.second;
            }
        }
        // Fails the test when no event of that name was logged.
        throw new AssertionError("no " + name);
    }

    @Test
    public void magazineOpensInFlipViewAndLeavingLogsFlipsAndLastPage() {
        // Ads are off so no ad page goes in and the counts below cover only the magazine's five
        // pages.
        fm.getSharedPreferences().edit().putBoolean("enable_ads", false).commit();
        ActivityController<DetailActivity> controller = open("local", false);
        DetailActivity activity = controller.get();
        // Four swipes from page 0 land on index 4, the last of the five pages.
        for (int i = 0; i < 4; i++) {
            swipeLeft(activity);
        }
        assertEquals(4, magazine(activity).getCurrentPage());
        waitFor(() -> reachedLastPage(activity));
        // Pausing, stopping and destroying is the leaving that logs item_viewed with the flip and
        // page counts.
        controller.pause().stop().destroy();
        Bundle viewed = lastEvent("item_viewed");
        assertEquals(5, viewed.getInt("page_flips"));
        assertTrue(viewed.getBoolean("reached_last_page"));
        assertEquals(5, viewed.getInt("page_count"));
    }

    @Test
    public void adFromAdServerIsInsertedAtItsPacedPage() {
        DetailActivity activity = open("local", false).get();
        // the ad manager reads the page landed on when the flips settle, as a reader's flips do
        flipToPage3(activity);
        // the article pacing of the ad config is 4 pages, so the ad goes after the fourth
        waitFor(() -> magazine(activity).getPageCount() == 6);
        // Index 4 is the first slot after pages 0 to 3, which pushes the magazine's last page to
        // index 5.
        assertTrue(magazine(activity).getChildAt(4) instanceof AdItemView);
        // Clicking the ad logs click_ad carrying the served ad's content type.
        magazine(activity).getChildAt(4).performClick();
        assertEquals("image", lastEvent("click_ad").getString("content_type"));
        // The ad request must carry the item's topics joined by a comma, encoded as %2C.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("/ads/request?") && r.contains("topics=markets%2Cwalks")));
    }

    @Test
    public void laterAdsFollowThePacingOfTheAdsBefore() {
        // Calls start directly since open always loads weekend.json.
        DetailActivity activity = start("local", "sourceMagazineURL", "magazines/long.json", false).get();
        waitFor(() -> magazine(activity).getPageCount() == 16);
        // pacing 4, then 6 after each ad: ads go in after pages 3, 10 and 17 (the end)
        for (int page = 1; page < magazine(activity).getPageCount(); page++) {
            swipeLeft(activity);
            int landed = page;
            waitFor(() -> activity.adManager.getLastPageIndexShown() == landed);
            // Traced: landing on page 3 expects 16 + 1 = 17 pages, on page 10 expects 18 and on
            // page 17 expects 19.
            int ads = page < 3 ? 0 : page < 10 ? 1 : page < 17 ? 2 : 3;
            waitFor(() -> magazine(activity).getPageCount() == 16 + ads);
        }
        // Each index is one past the landed page at which that ad was expected: 3 gives 4, 10
        // gives 11 and 17 gives 18.
        for (int page : new int[]{4, 11, 18}) {
            assertTrue(magazine(activity).getChildAt(page) instanceof AdItemView);
        }
    }

    @Test
    public void mraidFullBleedAdShowsItsPageAtItsPacedPage() {
        // The mraid section gets the same pacing, so its ad page lands at index 4 but as a
        // MraidView instead of an AdItemView.
        DetailActivity activity = open("mraid", false).get();
        flipToPage3(activity);
        waitFor(() -> magazine(activity).getPageCount() == 6);
        assertTrue(magazine(activity).getChildAt(4) instanceof MraidView);
    }

    @Test
    public void adWhoseAssetFailsToDownloadIsReportedUnplaced() {
        DetailActivity activity = open("missing-asset", false).get();
        flipToPage3(activity);
        // Waits until the server has received an unplaced report for the ad's impression value.
        waitFor(() -> server.getRequests().stream().anyMatch(r -> r.contains("impression_value=imp-missing&event=unplaced")));
        // The count staying at five shows that no ad page went in for the failed ad.
        assertEquals(5, magazine(activity).getPageCount());
    }

    @Test
    public void signedInUserGetsRelatedItemsPageAfterTheMagazine() {
        fm.getSharedPreferences().edit().putBoolean("enable_ads", false).commit();
        // With ads off and a signed-in user, the flip view gets a second page after the magazine.
        fm.getUser().signIn("reader");
        DetailActivity activity = open("local", false).get();
        // getNumberOfPages counts the flip view's own pages, the magazine being one of them, not
        // the magazine's inner pages.
        waitFor(() -> activity.flipView.getNumberOfPages() == 2);
        RelatedItemsDetailView related = (RelatedItemsDetailView) activity.flipView.getPageView(1);
        // the title and the three titled posts
        assertEquals(4, related.getChildCount());
    }

    @Test
    public void swipeDownOnFirstOrUpOnLastPageClosesBriefingMagazine() {
        fm.getSharedPreferences().edit().putBoolean("enable_ads", false).commit();
        DetailActivity activity = open("local", true).get();
        // An upward swipe on the first page leaves the screen open.
        swipeUp(activity);
        assertFalse(activity.isFinishing());
        // A 100-pixel downward drag on the first page finishes the activity and asks for the
        // slide-out-to-bottom exit animation.
        touch(activity, MotionEvent.ACTION_DOWN, 150, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 200);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_to_bottom, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        // Four swipes reach the last page, where an upward swipe asks for the slide-out-to-top
        // animation instead.
        for (int i = 0; i < 4; i++) {
            swipeLeft(activity);
        }
        swipeUp(activity);
        assertEquals(R.anim.slide_out_to_top, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void fiveVerticalOverscrollClampsCloseBriefingArticle() throws Exception {
        // The item carries sourceURL pointing at an HTML article, so it opens in a WebItemView
        // rather than a magazine.
        DetailActivity activity = start("local", "sourceURL", "articles/park.html", true).get();
        View web = ((WebItemView) activity.getCurrentItemView()).getWebView();
        // called by the web view's scrolling, at the page's bottom
        Method overScrolled = View.class.getDeclaredMethod("onOverScrolled", int.class, int.class, boolean.class, boolean.class);
        // onOverScrolled is protected on View, so it is made accessible to be called on the web
        // view.
        overScrolled.setAccessible(true);
        for (int i = 0; i < 5; i++) {
            assertFalse(activity.isFinishing());
            // The arguments are scrollX 0, scrollY 300, clampedX false and clampedY true; the
            // activity must still be open before each of the five calls and finishing after the
            // fifth.
            overScrolled.invoke(web, 0, 300, false, true);
        }
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_to_top, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void resumeGivesTheAdManagerTheCurrentPage() {
        ActivityController<DetailActivity> controller = open("local", false);
        DetailActivity activity = controller.get();
        swipeLeft(activity);
        waitFor(() -> activity.adManager != null && activity.adManager.getLastPageIndexShown() == 1);
        // none yet, as before the first refresh has made one
        activity.adManager = null;
        // Pausing and resuming must give the activity a new ad manager that already knows page 1
        // without another flip.
        controller.pause().resume();
        waitFor(() -> activity.adManager != null && activity.adManager.getLastPageIndexShown() == 1);
    }
}
