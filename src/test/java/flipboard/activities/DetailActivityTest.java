/*
 * Exercises DetailActivity under Robolectric for each way it is opened: an item of a section,
 * image or page extras, a section fetch, a metered item, widget and sstream launches, and restored
 * state. Items come from single-quoted JSON parsed into FeedItem and added to one shared section,
 * and each launch is set up and then the main looper is idled. Assertions read the content view,
 * the toolbar, started intents, toasts, dialogs and the analytics events the manager records.
 * Tests needing downloads start a StandInServer and point server_base_url at it.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import core.R;
import core.json.JsonSerializer;
import flipboard.gui.RoadBlock;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.DetailImageView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebItemView;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionTimeSpentEvent;
import flipboard.gui.section.SectionView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import server.StandInServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Single-quoted so it needs no escaping; item swaps each ' for a double quote before parsing,
     * so no value can contain an apostrophe.
     */
    private static final String ART = "{'id':'a1','type':'post','title':'Park','sourceURL':'http://x/p'}";
    private final FlipboardManager fm = FlipboardManager.getInstance();
    /**
     * Not final because the metering test swaps in a second section, and item always adds to
     * whichever section this field holds.
     */
    private Section section = new Section("sec", null, "dailynews", null, null, false);
    private StandInServer server;
    private String base;

    @Before
    public void setUp() {
        // Added before each test so intents naming the id sec find the section.
        fm.getUser().addSection(section);
    }

    @After
    public void tearDown() {
        // Only tests that call serve start a server, so the null check keeps the others from
        // failing here.
        if (server != null) {
            server.stop();
        }
    }

    private void serve() throws Exception {
        server = new StandInServer(new File("stubs/data"));
        // Port 0 picks a free port; the returned base is committed synchronously so it is stored
        // before any activity starts.
        base = server.start(0);
        fm.getSharedPreferences().edit().putString("server_base_url", base).commit();
    }

    private Intent item(String json) {
        FeedItem item = JsonSerializer.fromJson(json.replace('\'', '"'), FeedItem.class);
        section.addItems(Collections.singletonList(item));
        // pages_since_last_ad of 2 is what the back test later expects in the result intent.
        return new Intent().putExtra("extra_section_id", section.getSectionId()).putExtra("extra_current_item", item.getId())
                .putExtra("pages_since_last_ad", 2).putExtra("opened_from_section", true);
    }

    private static ActivityController<DetailActivity> controller(Intent intent) {
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // Idling runs whatever setup posted to the main looper, so views added by those posts
        // exist when the caller looks.
        idle();
        return c;
    }

    private static DetailActivity start(Intent intent) {
        return controller(intent).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 sleeps of 25 ms, about five seconds, checking before each sleep; the final
        // assertTrue reports a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View content(Activity a) {
        // The first child of the content frame is the root view set on the activity, which each
        // test casts to the view it expects for the item.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<String> events(String name, String key) {
        // Values go through String.valueOf, so an int extra such as ad id 7 compares as "7" and a
        // missing key as "null".
        return fm.getAnalytics().getEvents().stream().filter(e -> e.first.equals(name))
                .map(e -> String.valueOf(e.second.get(key))).collect(Collectors.toList());
    }

    private static WebView pageLoaded(DetailActivity a) {
        WebView web = ((WebItemView) content(a)).getWebView();
        // Robolectric's web view loads nothing, so onPageFinished is called on the installed
        // client to act as the page finishing.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        return web;
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity or null.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void itemOpensInTheViewForItsKind() {
        DetailActivity a = start(item(ART));
        pageLoaded(a);
        assertEquals("Park", ((FLToolbar) a.findViewById(R.id.toolbar)).getTitle());
        // Opening marks the item read in its section and logs one item_opened with its id.
        assertTrue(section.findItemById("a1").isRead());
        assertEquals(List.of("a1"), events("item_opened", "item_id"));

        DetailImageView image = (DetailImageView) content(start(item("{'id':'i1','type':'image','sourceURL':'http://x/i'}")));
        View t = image.getChildAt(0);
        // A down and an up at the same point nine milliseconds apart make a tap on the image's
        // first child.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        t.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
        // Moves the looper clock one second so delayed work the tap posted runs before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((Activity) image.getContext()).isFinishing());

        // A video item with no source URL still gets a VideoDetailView.
        assertTrue(content(start(item("{'id':'v1','type':'video'}"))) instanceof VideoDetailView);
    }

    @Test
    public void extrasShowAnImageToSaveAPageOrHtml() throws Exception {
        serve();
        // detail_image_url opens just the image; the toolbar's save action writes it by file name
        // under the app's external Pictures directory.
        DetailActivity a = start(new Intent().putExtra("detail_image_url", base + "/files/images/harbour.png")
                .putExtra("flipboard_nav_from", "album"));
        ((FLToolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(FLToolbar.ITEM_SAVE_IMAGE, 0);
        File saved = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "harbour.png");
        // Compares sizes with the served file, polling because the save finishes off the main
        // thread.
        await(() -> saved.length() == new File("stubs/data/files/images/harbour.png").length());

        WebView web = ((WebItemView) content(start(new Intent().putExtra("detail_open_url", "http://x/p")
                .putExtra("use_wide_viewport", false)))).getWebView();
        assertEquals("http://x/p", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getUseWideViewPort());

        // flipmag_show_html is loaded as data in place of the URL.
        a = start(new Intent().putExtra("detail_open_url", "http://x/p").putExtra("flipmag_show_html", "<p>hi</p>"));
        assertEquals("<p>hi</p>", shadowOf(((WebItemView) content(a)).getWebView()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void missingItemIsLoggedThenTheScreenCloses() {
        // An item id missing from the section is still logged with its ad id, then the screen
        // finishes without starting another.
        DetailActivity a = start(new Intent().putExtra("extra_section_id", "sec").putExtra("extra_current_item", "gone")
                .putExtra("extra_referring_ad_id", 7).putExtra("extra_referring_ad_type", "native"));
        assertEquals(List.of("gone"), events("item_opened", "item_id"));
        assertEquals(List.of("7"), events("item_opened", "ad_id"));
        assertTrue(a.isFinishing());
        assertNull(next(a));

        // With no item id and extra_opened_from_widget, the screen hands off to one targeting the
        // section in the home carousel.
        a = start(new Intent().putExtra("extra_section_id", "sec").putExtra("extra_opened_from_widget", true));
        assertEquals("sec", next(a).getStringExtra("extra_home_carousel_target_section_id"));

        Context context = RuntimeEnvironment.getApplication();
        // No active network and mobile data off make opening an item finish with the
        // network-not-available toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 0);
        assertTrue(start(item(ART)).isFinishing());
        assertEquals(context.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meteredItemPastFreeViewsShowsTheRoadblock() {
        // Each item id is filled in by %d, and every item is metered under the section's service.
        String json = "{'id':'m%d','type':'post','meteringEnabled':true,'service':'dailynews'}";
        // Items m0 to m2 open as pages; the fourth metered item, m3, gets a RoadBlock.
        for (int i = 0; i < 3; i++) {
            assertTrue(content(start(item(String.format(json, i)))) instanceof WebItemView);
        }
        DetailActivity a = start(item(String.format(json, 3)));
        RoadBlock roadBlock = (RoadBlock) content(a);
        // Subscribe starts a page for the service's subscribe URL, which itself opens as a
        // WebItemView.
        roadBlock.findViewById(R.id.roadblock_subscribe).performClick();
        Intent subscribe = next(a);
        assertEquals("https://dailynews.example/subscribe", subscribe.getStringExtra("detail_open_url"));
        assertTrue(content(start(subscribe)) instanceof WebItemView);
        // Sign in starts a login intent with subscribe false and finishes the roadblock screen.
        roadBlock.findViewById(R.id.roadblock_sign_in).performClick();
        Intent login = next(a);
        assertFalse(login.getBooleanExtra("subscribe", false));
        assertTrue(a.isFinishing());

        ServiceLoginActivity l = Robolectric.buildActivity(ServiceLoginActivity.class, login).setup().get();
        // The login form's first child is the name field and its second the submit control;
        // submitting stores the account name for the service.
        ViewGroup form = (ViewGroup) content(l);
        ((TextView) form.getChildAt(0)).setText("reader");
        form.getChildAt(1).performClick();
        assertEquals("reader", fm.getUser().getServiceAccountName("dailynews"));
        // the stand-in sign-in gives an account, not free views
        assertTrue(content(start(item(String.format(json, 4)))) instanceof RoadBlock);

        section = new Section("sec2", null, "citypaper", null, null, false);
        fm.getUser().addSection(section);
        // With one view already counted for this service, its first item shows a roadblock whose
        // subscribe intent carries subscribe true.
        fm.getSharedPreferences().edit().putInt("metering_views_citypaper", 1).commit();
        a = start(item("{'id':'c1','type':'post','meteringEnabled':true,'service':'citypaper'}"));
        content(a).findViewById(R.id.roadblock_subscribe).performClick();
        assertTrue(next(a).getBooleanExtra("subscribe", false));
    }

    private static Intent fetch(String itemId) {
        // section_fetch_new asks for the section from the server, so the item need not be in the
        // section beforehand.
        return new Intent().putExtra("extra_section_id", "auth/flipboard/coverstories")
                .putExtra("extra_current_item", itemId).putExtra("section_fetch_new", true);
    }

    @Test
    public void sectionFetchShowsTheItemOrTheEmptyView() throws Exception {
        serve();
        DetailActivity a = start(fetch("article-2"));
        await(() -> content(a) instanceof WebItemView);

        DetailActivity album = start(fetch("album-1"));
        // An album item hands off to AlbumActivity and finishes.
        await(album::isFinishing);
        assertEquals(AlbumActivity.class.getName(), next(album).getComponent().getClassName());

        SectionView sectionView = (SectionView) content(start(fetch("gone")));
        // For an id the fetched feed lacks, a SectionView is shown and its second child becomes
        // visible.
        await(() -> sectionView.getChildAt(1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sstreamLaunchOffersTheOriginSection() {
        // A sstream launch adds the origin section to the user and puts a toolbar item titled by
        // extra_flipboard_button_title last in the menu.
        DetailActivity a = start(item(ART).putExtra("extra_launched_by_sstream", true)
                .putExtra("extra_origin_section_id", "o/1").putExtra("extra_flipboard_button_title", "Back"));
        pageLoaded(a);
        assertNotNull(fm.getUser().findSectionById("o/1"));
        Menu menu = ((FLToolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Back", menu.getItem(menu.size() - 1).getTitle());
    }

    @Test
    public void targetActionOpensCommentsOrFlip() {
        // Each target action opens a dialog titled with the matching string: comment for
        // extra_target_comment, flip for extra_target_flip.
        for (int title : new int[]{R.string.comment, R.string.flip}) {
            DetailActivity a = start(item(ART).putExtra("extra_target_action",
                    title == R.string.flip ? "extra_target_flip" : "extra_target_comment"));
            assertEquals(a.getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void backGoesBackInThePageThenFinishes() {
        List<Object> posted = new ArrayList<>();
        // Records everything posted on the section event bus so the time-spent event can be read
        // after finishing.
        SectionEvents.eventBus.events().subscribe(posted::add);
        DetailActivity a = start(item(ART));
        WebView web = pageLoaded(a);
        // While the web view can go back, back navigates it once; when it can't, back finishes the
        // activity.
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        a.finish();
        // Result code 3 goes back to the caller along with pages_since_last_ad 2 from item, and
        // the first bus event is the section's time spent.
        assertEquals(3, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("pages_since_last_ad", 0));
        assertEquals("sec", ((SectionTimeSpentEvent) posted.get(0)).sectionId);
    }

    private static MotionEvent pinch(int action, float dx) {
        // ACTION_DOWN carries one pointer at x 0; other actions carry two, at x 0 and x dx, so dx
        // is the finger spread.
        int n = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i * dx;
        }
        // After the coords come meta state, button state, x and y precision of 1, device id, edge
        // flags, source and flags, all others 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenPinchClosesAndImagesOpen() {
        DetailActivity a = start(item(ART));
        pageLoaded(a);
        // On a large screen the social bar is shown for an article.
        assertEquals(View.VISIBLE, a.findViewById(R.id.social_bar).getVisibility());
        a = start(item("{'id':'g','type':'post','sourceMagazineURL':'http://x/m'}"));
        a.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 0));
        a.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_2_DOWN, 400));
        // The spread shrinks from 400 to 300, a pinch in, which finishes the screen for a magazine
        // item.
        a.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_2_UP, 300));
        assertTrue(a.isFinishing());

        a = start(item("{'id':'v','type':'video','sourceURL':'http://x/v'}"));
        // The video thumbnail starts a view intent for the item's source URL.
        a.findViewById(R.id.video_thumbnail).performClick();
        assertEquals(Uri.parse("http://x/v"), next(a).getData());
        View image = new View(a);
        item("{'id':'i','type':'image'}");
        // The item tagged on the view is the one onDetailImageClicked opens.
        image.setTag(section.findItemById("i"));
        a.onDetailImageClicked(image);
        assertEquals("i", next(a).getStringExtra("extra_current_item"));
        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("flipmag://x")).addCategory(Intent.CATEGORY_BROWSABLE));
        fm.getSharedPreferences().edit().putBoolean("read_only_mode", true).commit();
        // With read_only_mode set, an image click starts no activity.
        a.onDetailImageClicked(image);
        assertNull(next(a));
    }

    @Test
    public void recreationRestoresTheItemLeavingLogsIt() {
        ActivityController<DetailActivity> c = controller(item(ART));
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        DetailActivity b = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("extra_section_id", "new")
                .putExtra("extra_current_item", "a1")).setup(state).get();
        assertNotNull(b.section.findItemById("a1"));
        assertTrue(content(b) instanceof WebItemView);

        WebView web = ((WebItemView) content(c.get())).getWebView();
        // The clock moves 13 hours, yet leaving logs time_spent 0 and blanks the web view with
        // about:blank.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(13));
        c.pause().stop().destroy();
        assertEquals(List.of("0"), events("item_viewed", "time_spent"));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }
}
