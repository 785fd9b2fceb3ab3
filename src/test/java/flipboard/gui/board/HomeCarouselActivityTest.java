package flipboard.gui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import flipboard.activities.AccountLoginActivity;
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
import java.util.function.BooleanSupplier;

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
    private static final String FIRST_ITEM = "City opens a riverside park";

    private final Application app = RuntimeEnvironment.getApplication();
    private final User user = FlipboardManager.getInstance().getUser();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/data"));
        FlipboardManager.getInstance().getSharedPreferences().edit()
                .putString("server_base_url", server.start(0)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartGivesCoverStoriesAndOpensTheCarousel() {
        HomeCarouselActivity launcher = start(launcherIntent()).get();
        assertTrue(launcher.isFinishing());
        assertTrue(FlipboardManager.getInstance().getSharedPreferences()
                .getBoolean("show_firstlaunch_smartlink_message", false));
        Intent firstRun = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), firstRun.getComponent().getClassName());

        Activity firstRunActivity = Robolectric.buildActivity(FirstRunActivity.class, firstRun).setup().get();
        assertEquals(COVER, user.getSections().get(0).getSectionId());
        HomeCarouselActivity carousel = start(shadowOf(firstRunActivity).getNextStartedActivity()).get();
        waitFor(() -> texts(carousel).contains(FIRST_ITEM));
    }

    @Test
    public void requiredSignInReturnsToTheCarousel() {
        FlipboardManager.getInstance().getSharedPreferences().edit().putBoolean("login_required", true).commit();
        HomeCarouselActivity launcher = start(launcherIntent()).get();
        Intent login = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());

        Activity loginActivity = Robolectric.buildActivity(AccountLoginActivity.class, login).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) loginActivity.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(3).performClick();
        assertFalse("no name, no sign-in", user.isLoggedIn());
        ((EditText) form.getChildAt(0)).setText("reader");
        ((EditText) form.getChildAt(1)).setText("secret");
        form.getChildAt(3).performClick();
        assertTrue(user.isLoggedIn());
        assertTrue(loginActivity.isFinishing());
        assertEquals(HomeCarouselActivity.class.getName(),
                shadowOf(loginActivity).getNextStartedActivity().getComponent().getClassName());
        // Signed in but with no sections yet, the carousel goes on to the first-run screen.
        HomeCarouselActivity again = start(launcherIntent()).get();
        assertEquals(FirstRunActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carouselShowsEachSectionWithItsItemsFromTheServer() {
        user.addSection(new Section("auth/flipboard/topic/empty", "Empty", null, null, null, false));
        user.addSection(new Section(COVER, "Cover Stories", null, null, null, false));
        HomeCarouselActivity activity = start(launcherIntent()).get();
        waitFor(() -> user.findSectionById(COVER).hasItems() && server.getRequests().size() == 2);
        assertEquals(2, activity.getCarouselGroups().size());
        assertTrue(texts(activity).containsAll(List.of("Empty", "Cover Stories", "Home", "Profile", "Activity")));
        assertFalse(texts(activity).contains(FIRST_ITEM));

        clickText(activity, "Cover Stories");
        assertEquals(COVER, activity.getSection().getSectionId());
        assertEquals(6, activity.getFeedItems().size());
        assertTrue(texts(activity).contains(FIRST_ITEM));
    }

    @Test
    public void targetsShowTheirSectionOrPage() {
        user.addSection(new Section(COVER, null, null, null, null, false));
        HomeCarouselActivity activity = start(HomeCarouselActivity.createIntent(app, "test",
                new Target.SectionTarget("auth/flipboard/topic/science"))).get();
        assertEquals("auth/flipboard/topic/science", activity.getSection().getSectionId());
        assertEquals(2, user.getSections().size());

        ActivityController<HomeCarouselActivity> profile =
                start(HomeCarouselActivity.createIntent(app, "test", new Target.ProfileTarget()));
        assertEquals("Profile", profile.get().getNavTitle());
        assertNull(profile.get().getSection());
        profile.newIntent(HomeCarouselActivity.createIntent(app, "test", new Target.ActivityTarget()));
        assertEquals("Activity", profile.get().getNavTitle());
        profile.newIntent(HomeCarouselActivity.createIntent(app, "test", null));
        assertEquals("page 0 keeps the page", "Activity", profile.get().getNavTitle());
        profile.newIntent(HomeCarouselActivity.createIntent(app, "test", new Target.FirstPageTarget()));
        assertEquals("Home", profile.get().getNavTitle());
    }

    @Test
    public void createBoardAddsABoardForTheUser() {
        user.addSection(new Section(COVER, null, null, null, null, false));
        HomeCarouselActivity activity = start(
                HomeCarouselActivity.createIntent(app, "test", new Target.CreateBoardTarget())).get();
        assertTrue(activity.bottomSheetLayout.c());
        EditText name = find(activity.bottomSheetLayout, EditText.class);
        name.setText("Gardening");
        find(activity.bottomSheetLayout, Button.class).performClick();

        assertFalse(activity.bottomSheetLayout.c());
        assertEquals("board/Gardening", activity.getSection().getSectionId());
        assertEquals("board/Gardening", user.getSections().get(1).getSectionId());
        waitFor(() -> server.getRequests().contains("GET /feed?section=board%2FGardening"));
    }

    @Test
    public void backDismissesTheSheetThenGoesHomeThenCloses() {
        user.addSection(new Section(COVER, null, null, null, null, false));
        HomeCarouselActivity activity = start(
                HomeCarouselActivity.createIntent(app, "test", new Target.CreateBoardTarget())).get();
        clickText(activity, "Profile");
        activity.onBackPressed();
        assertFalse(activity.bottomSheetLayout.c());
        assertEquals("Profile", activity.getNavTitle());
        activity.onBackPressed();
        assertEquals("Home", activity.getNavTitle());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetLaunchRoutesToCoverStories() {
        user.addSection(new Section("auth/flipboard/topic/news", null, null, null, null, false));
        start(launcherIntent().putExtra("launch_from", "widget"));
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeCarouselActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("section", routed.getStringExtra("extra_home_carousel_target"));
        assertEquals(COVER, routed.getStringExtra("extra_home_carousel_target_section_id"));
        assertEquals("widget", routed.getStringExtra("flipboard_nav_from"));
    }

    @Test
    public void refreshLoadsDueSectionsAndRefreshContentTakesUpNewSections() {
        user.addSection(new Section(COVER, null, null, null, null, false));
        HomeCarouselActivity activity = start(launcherIntent()).get();
        waitFor(() -> server.getRequests().size() == 1 && activity.contentLoaded);
        start(launcherIntent());
        idle();
        assertEquals("loaded just now, not due", 1, server.getRequests().size());

        user.addSection(new Section("auth/flipboard/topic/news", null, null, null, null, false));
        activity.refreshContent();
        waitFor(() -> user.findSectionById(COVER).hasItems() && server.getRequests().size() == 2);
        assertEquals(2, activity.getCarouselGroups().size());
    }

    @Test
    public void homeFeedTraceStopsOnceWhenContentShows() {
        user.addSection(new Section(COVER, null, null, null, null, false));
        HomeCarouselActivity activity = start(launcherIntent()).get();
        List<Trace> traces = FirebasePerformance.getStartedTraces();
        Trace trace = traces.get(traces.size() - 1);
        assertEquals("Time to home feed content", trace.getName());
        waitFor(trace::isStopped);
        assertTrue(activity.contentLoaded);
        assertEquals("6", trace.getAttributes().get("items"));

        HomeCarouselActivity.Companion.addHomeFeedTraceAttributes(t -> {
            t.putAttribute("late", "1");
            return Unit.INSTANCE;
        });
        assertFalse(trace.getAttributes().containsKey("late"));
    }

    @Test
    public void viewModelAndCarouselPositionSurviveRecreation() {
        user.addSection(new Section(COVER, null, null, null, null, false));
        user.addSection(new Section("auth/flipboard/topic/news", "News", null, null, null, false));
        ActivityController<HomeCarouselActivity> controller =
                start(HomeCarouselActivity.createIntent(app, "test", new Target.CoverStoriesTarget()));
        HomeCarouselActivity.HomeViewModel model = controller.get().getViewModel();
        model.setSortOrder(2);
        clickText(controller.get(), "News");

        controller.recreate();
        idle();
        assertSame(model, controller.get().getViewModel());
        assertEquals(2, model.getSortOrder());
        assertEquals(COVER, model.getTargetSectionId());
        assertEquals("auth/flipboard/topic/news", controller.get().getSection().getSectionId());
        model.initialize(m -> {
            m.setTargetSectionId("other");
            return Unit.INSTANCE;
        });
        assertEquals("initialize runs once", COVER, model.getTargetSectionId());
    }

    @Test
    public void createIntentMapsTargets() {
        Intent cover = HomeCarouselActivity.createIntent(app, "test", new Target.CoverStoriesTarget());
        assertEquals("section", cover.getStringExtra("extra_home_carousel_target"));
        assertEquals(COVER, cover.getStringExtra("extra_home_carousel_target_section_id"));
        assertEquals(0, cover.getIntExtra("extra_target_page_index", -1));
        Intent board = HomeCarouselActivity.createIntent(app, "test", new Target.CreateBoardTarget());
        assertEquals("create_board", board.getStringExtra("extra_home_carousel_target"));
        Intent profile = HomeCarouselActivity.createIntent(app, "test", new Target.ProfileTarget());
        assertNull(profile.getStringExtra("extra_home_carousel_target"));
        assertEquals(3, profile.getIntExtra("extra_target_page_index", -1));
        assertEquals(4, HomeCarouselActivity.createIntent(app, "test", new Target.ActivityTarget())
                .getIntExtra("extra_target_page_index", -1));
        assertEquals(1, HomeCarouselActivity.createIntent(app, "test", new Target.FirstPageTarget())
                .getIntExtra("extra_target_page_index", -1));
    }

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static ActivityController<HomeCarouselActivity> start(Intent intent) {
        ActivityController<HomeCarouselActivity> controller =
                Robolectric.buildActivity(HomeCarouselActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private static List<String> texts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void clickText(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text) && view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
