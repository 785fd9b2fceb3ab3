/*
 * Robolectric tests that drive HomeCarouselActivity against a StandInServer serving files from
 * stubs/data, checking the first launch, sign-in, the carousel and targets, the back key, refresh,
 * tracing and recreation. Before each test the server's base URL is stored as server_base_url, and
 * after it the server stops. Activities are built with start and follow, which run the main looper
 * until idle. Background loads are awaited with waitFor. Screen text is read and tapped through
 * views, a walk over the visible view tree that texts and click build on.
 */
package flipboard.gui.board;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.AlbumActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.gui.board.HomeCarouselActivity.Target;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import kotlin.Unit;
import server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeCarouselActivityTest {
    private static final String COVER = "auth/flipboard/coverstories";
    private static final String NEWS = "auth/flipboard/topic/news";
    private static final String FIRST_ITEM = "City opens a riverside park";

    private final Application app = RuntimeEnvironment.getApplication();
    private final FlipboardManager manager = FlipboardManager.getInstance();
    private final User user = manager.getUser();
    private final StandInServer server = new StandInServer(new File("stubs/data"));

    @Before
    public void startServer() throws Exception {
        manager.getSharedPreferences().edit().putString("server_base_url", server.start(0)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartGivesCoverStoriesAndOpensTheCarousel() {
        // The package's launch intent opens HomeCarouselActivity; with no sections it finishes at
        // once, sets the smartlink flag and starts FirstRunActivity.
        HomeCarouselActivity launcher = start(launcher()).get();
        assertTrue(launcher.isFinishing());
        assertTrue(manager.getSharedPreferences().getBoolean("show_firstlaunch_smartlink_message", false));
        Activity firstRun = follow(launcher, FirstRunActivity.class);
        // First run has made cover stories the user's first section.
        assertEquals(COVER, user.getSections().get(0).getSectionId());
        HomeCarouselActivity carousel = follow(firstRun, HomeCarouselActivity.class);
        // Items load in the background, so the test polls until the first item shows.
        waitFor(() -> texts(carousel).contains(FIRST_ITEM));
    }

    @Test
    public void requiredSignInReturnsToTheCarousel() {
        // With login_required set, the launch goes to AccountLoginActivity instead of first run.
        manager.getSharedPreferences().edit().putBoolean("login_required", true).commit();
        Activity login = follow(start(launcher()).get(), AccountLoginActivity.class);
        // Visible views under the content root in depth-first order; index 2 is the name field, 3
        // the password field and the last view the submit button, so a change in layout order
        // breaks these indices.
        List<View> form = views(login.findViewById(android.R.id.content));
        form.get(form.size() - 1).performClick();
        assertFalse("no name, no sign-in", user.isLoggedIn());
        ((EditText) form.get(2)).setText("reader");
        ((EditText) form.get(3)).setText("secret");
        form.get(form.size() - 1).performClick();
        assertTrue(user.isLoggedIn());
        // After sign-in, login opens the carousel, and that, with no sections, goes on to first
        // run.
        follow(follow(login, HomeCarouselActivity.class), FirstRunActivity.class);
    }

    @Test
    public void carouselShowsEachSectionWithItsItemsFromTheServer() {
        add("auth/flipboard/topic/empty", "Empty");
        add(COVER, "Cover Stories");
        HomeCarouselActivity activity = start(launcher()).get();
        // One request per section, two in all; the empty section gets no items.
        waitFor(() -> user.findSectionById(COVER).hasItems() && server.getRequests().size() == 2);
        // Section titles and the three navigation titles show, but no item does until a section is
        // picked.
        assertTrue(texts(activity).containsAll(List.of("Empty", "Cover Stories", "Home", "Profile", "Activity")));
        assertFalse(texts(activity).contains(FIRST_ITEM));

        // Tapping a section title makes it the current section, with the six items the server
        // gives.
        click(activity, "Cover Stories");
        assertEquals(COVER, activity.getSection().getSectionId());
        assertEquals(6, activity.getFeedItems().size());
        assertTrue(texts(activity).contains(FIRST_ITEM));

        // an item opens in detail, and the pages since the last ad that detail returns go with the next one
        click(activity, FIRST_ITEM);
        // getNextStartedActivity takes the intent off the queue, so each later call sees only
        // activities started after it.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("article-1", detail.getStringExtra("extra_current_item"));
        assertEquals(COVER, detail.getStringExtra("extra_section_id"));
        // Request code 3 is what the activity receives back here; the 5 returned from detail must
        // ride on the next detail intent.
        shadowOf(activity).receiveResult(detail, 3, new Intent().putExtra("pages_since_last_ad", 5));
        click(activity, FIRST_ITEM);
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("pages_since_last_ad", 0));
        // an album opens in the album screen
        click(activity, "Autumn in the hills");
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void targetsShowTheirSectionOrPage() {
        add(COVER, null);
        // A target section the user does not have is added, giving two sections.
        HomeCarouselActivity activity = start(intent(new Target.SectionTarget(NEWS))).get();
        assertEquals(NEWS, activity.getSection().getSectionId());
        assertEquals(2, user.getSections().size());
        // a section without a title takes its feed's
        waitFor(() -> texts(activity).contains("Cover Stories"));

        // The controller is kept so newIntent delivers later targets to the same activity.
        ActivityController<HomeCarouselActivity> profile = start(intent(new Target.ProfileTarget()));
        assertEquals("Profile", profile.get().getNavTitle());
        profile.newIntent(intent(new Target.ActivityTarget()));
        assertEquals("Activity", profile.get().getNavTitle());
        // A null target leaves the current page, Activity, in place.
        profile.newIntent(intent(null));
        assertEquals("page 0 keeps the page", "Activity", profile.get().getNavTitle());
        profile.newIntent(intent(new Target.FirstPageTarget()));
        assertEquals("Home", profile.get().getNavTitle());
    }

    @Test
    public void createBoardAddsABoardForTheUser() {
        add(COVER, null);
        HomeCarouselActivity activity = start(intent(new Target.CreateBoardTarget())).get();
        // In the bottom sheet the second-to-last visible view is the name field and the last the
        // create button.
        List<View> sheet = views(activity.bottomSheetLayout);
        ((EditText) sheet.get(sheet.size() - 2)).setText("Gardening");
        sheet.get(sheet.size() - 1).performClick();
        assertFalse(activity.bottomSheetLayout.isShowingSheet());
        // The new board's section id is "board/" followed by the name.
        assertEquals("board/Gardening", activity.getSection().getSectionId());
        // The slash in the section id is URL-encoded as %2F in the feed request.
        waitFor(() -> server.getRequests().contains("GET /feed?section=board%2FGardening"));
    }

    @Test
    public void backDismissesTheSheetThenGoesHomeThenCloses() {
        add(COVER, null);
        HomeCarouselActivity activity = start(intent(new Target.CreateBoardTarget())).get();
        click(activity, "Profile");
        activity.onBackPressed();
        assertFalse(activity.bottomSheetLayout.isShowingSheet());
        assertEquals("Profile", activity.getNavTitle());
        activity.onBackPressed();
        assertEquals("Home", activity.getNavTitle());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetLaunchRoutesToCoverStories() {
        add(NEWS, null);
        // The widget launch starts its next activity from the application, not the activity, so it
        // is read from the application's shadow; it targets cover stories even though the user
        // only has news.
        start(launcher().putExtra("launch_from", "widget"));
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(COVER, routed.getStringExtra("extra_home_carousel_target_section_id"));
    }

    @Test
    public void refreshLoadsDueSectionsAndRefreshContentTakesUpNewSections() {
        add(COVER, null);
        HomeCarouselActivity activity = start(launcher()).get();
        // After the first load exactly one request has been made and content is marked loaded.
        waitFor(() -> server.getRequests().size() == 1 && activity.contentLoaded);
        start(launcher());
        // A second launch right after the load makes no new request.
        assertEquals("loaded just now, not due", 1, server.getRequests().size());
        long updated = user.findSectionById(COVER).getLastUpdated();
        // 30 * 60 * 1000 = 1,800,000 ms: at updated + 1,799,999 no refresh is due, at updated +
        // 1,800,000 it is, so the 30-minute bound is inclusive.
        assertFalse(manager.getRefreshScheduler().shouldRefresh(updated + 30 * 60 * 1000 - 1));
        assertTrue(manager.getRefreshScheduler().shouldRefresh(updated + 30 * 60 * 1000));

        add(NEWS, null);
        // refreshContent picks up the news section added after start, fetches it as the second
        // request and adds a second carousel group.
        activity.refreshContent();
        waitFor(() -> server.getRequests().size() == 2);
        assertEquals(2, activity.getCarouselGroups().size());
    }

    @Test
    public void homeFeedTraceStopsWhenContentShows() {
        add(COVER, null);
        HomeCarouselActivity activity = start(launcher()).get();
        List<Trace> traces = FirebasePerformance.getStartedTraces();
        // The last trace started is the one the activity opened on launch.
        Trace trace = traces.get(traces.size() - 1);
        assertEquals("Time to home feed content", trace.getName());
        waitFor(trace::isStopped);
        assertTrue(activity.contentLoaded);
        // The item count is stored as a string attribute, here the six cover-story items.
        assertEquals("6", trace.getAttributes().get("items"));
    }

    @Test
    public void viewModelAndCarouselPositionSurviveRecreation() {
        add(COVER, null);
        add(NEWS, "News");
        ActivityController<HomeCarouselActivity> controller = start(intent(new Target.CoverStoriesTarget()));
        HomeCarouselActivity.HomeViewModel model = controller.get().getViewModel();
        click(controller.get(), "News");

        // Recreation must hand the new instance the same view model and keep news as the current
        // section.
        controller.recreate();
        idle();
        assertSame(model, controller.get().getViewModel());
        assertEquals(NEWS, controller.get().getSection().getSectionId());
        model.initialize(m -> {
            m.setTargetSectionId("other");
            return Unit.INSTANCE;
        });
        // A second initialize call is ignored, so the target set on the first run stays.
        assertEquals("initialize runs once", COVER, model.getTargetSectionId());
    }

    private void add(String id, String title) {
        // The title may be null, in which case the feed's title is shown, as checked in
        // targetsShowTheirSectionOrPage.
        user.addSection(new Section(id, title, null, null, null, false));
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent intent(Target target) {
        // A null target is passed through unchanged; newIntent with it leaves the current page as
        // it is.
        return HomeCarouselActivity.createIntent(app, "test", target);
    }

    private static ActivityController<HomeCarouselActivity> start(Intent intent) {
        // setup runs the activity through create, start and resume; idle then runs what those
        // posted to the main looper.
        ActivityController<HomeCarouselActivity> controller =
                Robolectric.buildActivity(HomeCarouselActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Fails if the next started activity is of another class and throws if none was started; the
     * new activity is built from that same intent, so its extras carry over.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so far, which delivers results that background
        // work posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Checks first, so a condition that already holds returns without idling; otherwise it
        // idles the looper and sleeps 20 ms (20,000,000 ns) per round, failing once 5000 ms have
        // passed.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }

    private static List<String> texts(Activity activity) {
        // Includes every visible TextView subclass, such as EditText and Button.
        return views(activity.getWindow().getDecorView()).stream().filter(v -> v instanceof TextView)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    private static void click(Activity activity, String text) {
        // Matches the whole text exactly and only views with a click listener; Optional.get throws
        // NoSuchElementException when none matches.
        views(activity.getWindow().getDecorView()).stream().filter(v -> v.hasOnClickListeners()
                && v instanceof TextView && ((TextView) v).getText().toString().equals(text)).findFirst().get().performClick();
    }

    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        // A view that is not VISIBLE is skipped along with its whole subtree, even children whose
        // own visibility is VISIBLE.
        if (root.getVisibility() == View.VISIBLE) {
            views.add(root);
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }
}
