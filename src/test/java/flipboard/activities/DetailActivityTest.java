package flipboard.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import flipboard.util.MeteringHelper;
import server.StandInServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private FlipboardManager fm;
    private Section section = new Section("sec", null, "dailynews", null, null, false);
    private StandInServer server;
    private String base = "http://localhost:1";

    @Before
    public void setUp() {
        fm = FlipboardManager.getInstance();
        fm.getUser().addSection(section);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve() throws Exception {
        server = new StandInServer(new File("stubs/data"));
        base = server.start(0);
        fm.getSharedPreferences().edit().putString("server_base_url", base).commit();
    }

    /** An intent for an item of the section, as the carousel sends it. */
    private Intent item(String json) {
        FeedItem item = JsonSerializer.fromJson(json.replace('\'', '"'), FeedItem.class);
        section.addItems(Collections.singletonList(item));
        return new Intent().putExtra("extra_section_id", "sec").putExtra("extra_current_item", item.getId())
                .putExtra("pages_since_last_ad", 2).putExtra("opened_from_section", true);
    }

    private ActivityController<DetailActivity> controller(Intent intent) {
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle();
        return c;
    }

    private DetailActivity start(Intent intent) {
        return controller(intent).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View content(DetailActivity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<String> events(String name, String key) {
        List<String> values = new ArrayList<>();
        fm.getAnalytics().getEvents().forEach(e -> {
            if (e.first.equals(name)) {
                values.add(String.valueOf(e.second.get(key)));
            }
        });
        return values;
    }

    private static void pageLoaded(DetailActivity a) {
        WebItemView web = (WebItemView) content(a);
        shadowOf(web.getWebView()).getWebViewClient().onPageFinished(web.getWebView(), "");
    }

    @Test
    public void itemOpensInTheViewForItsKind() {
        DetailActivity a = start(item("{'id':'a1','type':'post','title':'Park','sourceURL':'http://x/p'}"));
        assertTrue(content(a) instanceof WebItemView);
        pageLoaded(a);
        assertEquals("Park", ((FLToolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertTrue(section.findItemById("a1").isRead());
        assertEquals(List.of("a1"), events("item_opened", "item_id"));

        DetailImageView image = (DetailImageView) content(start(item("{'id':'i1','type':'image','sourceURL':'http://x/i.png'}")));
        View touch = image.getChildAt(0);
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((DetailActivity) image.getContext()).isFinishing());

        assertTrue(content(start(item("{'id':'v1','type':'video','sourceURL':'http://x/v.mp4'}"))) instanceof VideoDetailView);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void largeScreenShowsTheSocialBar() {
        DetailActivity a = start(item("{'id':'a1','type':'post','title':'Park','sourceURL':'http://x/p'}"));
        pageLoaded(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.social_bar).getVisibility());
    }

    @Test
    public void extrasShowAnImageToSaveAPageOrHtml() throws Exception {
        serve();
        String url = base + "/files/images/harbour.png";
        DetailActivity a = start(new Intent().putExtra("detail_image_url", url).putExtra("flipboard_nav_from", "album"));
        assertTrue(content(a) instanceof DetailImageView);
        FLToolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(FLToolbar.ITEM_SAVE_IMAGE, 0);
        File saved = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "harbour.png");
        await(() -> saved.length() == new File("stubs/data/files/images/harbour.png").length());

        a = start(new Intent().putExtra("detail_open_url", "http://x/p").putExtra("use_wide_viewport", false));
        WebItemView web = (WebItemView) content(a);
        assertEquals("http://x/p", shadowOf(web.getWebView()).getLastLoadedUrl());
        assertFalse(web.getWebView().getSettings().getUseWideViewPort());

        a = start(new Intent().putExtra("detail_open_url", "http://x/p").putExtra("flipmag_show_html", "<p>hi</p>"));
        assertEquals("<p>hi</p>", shadowOf(((WebItemView) content(a)).getWebView()).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void missingItemIsLoggedThenTheScreenCloses() {
        DetailActivity a = start(new Intent().putExtra("extra_section_id", "sec").putExtra("extra_current_item", "gone")
                .putExtra("extra_referring_ad_id", 7).putExtra("extra_referring_ad_type", "native"));
        assertEquals(List.of("gone"), events("item_opened", "item_id"));
        assertEquals(List.of("7"), events("item_opened", "ad_id"));
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        a = start(new Intent().putExtra("extra_section_id", "sec").putExtra("extra_opened_from_widget", true));
        assertTrue(a.isFinishing());
        assertEquals("sec", shadowOf(a).getNextStartedActivity().getStringExtra("extra_home_carousel_target_section_id"));
    }

    @Test
    public void noNetworkWithMobileDataOffClosesWithAnAlert() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 0);
        DetailActivity a = start(item("{'id':'a1','type':'post','sourceURL':'http://x/p'}"));
        assertTrue(a.isFinishing());
        assertEquals(context.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meteredItemPastItsFreeViewsShowsTheRoadblock() {
        String json = "{'id':'m%d','type':'post','sourceURL':'http://x/p','meteringEnabled':true,'service':'dailynews'}";
        for (int i = 0; i < 3; i++) {
            assertTrue(content(start(item(String.format(json, i)))) instanceof WebItemView);
        }
        DetailActivity a = start(item(String.format(json, 3)));
        RoadBlock roadBlock = (RoadBlock) content(a);
        roadBlock.findViewById(R.id.roadblock_subscribe).performClick();
        assertNotNull(fm.getUser().findSectionById("dailynews"));
        roadBlock.findViewById(R.id.roadblock_sign_in).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("dailynews", login.getStringExtra("service"));
        assertFalse(login.getBooleanExtra("subscribe", false));
        assertTrue(a.isFinishing());

        ServiceLoginActivity l = Robolectric.buildActivity(ServiceLoginActivity.class, login).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("reader");
        form.getChildAt(1).performClick();
        assertEquals("reader", fm.getUser().getServiceAccountName("dailynews"));
        assertTrue(content(start(item(String.format(json, 4)))) instanceof WebItemView);
    }

    @Test
    public void subscribeWithoutALinkOpensTheLogin() {
        section = new Section("sec2", null, "citypaper", null, null, false);
        fm.getUser().addSection(section);
        fm.getSharedPreferences().edit().putInt("metering_views_citypaper", 1).commit();
        Intent intent = item("{'id':'c1','type':'post','sourceURL':'http://x/p','meteringEnabled':true,'service':'citypaper'}").putExtra("extra_section_id", "sec2");
        DetailActivity a = start(intent);
        content(a).findViewById(R.id.roadblock_subscribe).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("subscribe", false));
        assertEquals(MeteringHelper.MeteringState.NONE, MeteringHelper.getMeteringState(a, section.findItemById("c1")));
    }

    private Intent fetch(String itemId) {
        return new Intent().putExtra("extra_section_id", "auth/flipboard/coverstories")
                .putExtra("extra_current_item", itemId).putExtra("section_fetch_new", true);
    }

    @Test
    public void sectionFetchShowsLoadingThenTheItemOrTheEmptyView() throws Exception {
        serve();
        DetailActivity a = start(fetch("article-2"));
        await(() -> content(a) instanceof WebItemView);
        assertTrue(server.getRequests().get(0).startsWith("GET /feed?section=auth%2Fflipboard%2Fcoverstories"));

        DetailActivity album = start(fetch("album-1"));
        await(album::isFinishing);
        assertEquals(AlbumActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        DetailActivity missing = start(fetch("gone"));
        SectionView sectionView = (SectionView) content(missing);
        await(() -> sectionView.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sectionView.getChildAt(0).getVisibility());
    }
}
