/*
 * Shows one feed item full-screen and keeps its view, ads, usage logging and exit gestures in
 * step. onCreate picks the first view from the intent extras, saved state and item: a metering
 * roadblock, an image or web view built from extras, a section view that waits for the item to
 * load, or a view from createDetailView for the item's kind. When a FlipView holds the content,
 * flip events drive refreshAdManager and tryInsertAdPage, which share adManager and the page-to-ad
 * map adsByPage under adLock across computation and main threads. Touch dispatch adds
 * pinch-to-close on large screens and swipe-to-dismiss for items opened from the briefing. Pause,
 * resume and destroy collect reading time for the item-viewed event, and finish returns the
 * running pages-since-last-ad count to the caller.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.R;
import core.json.JsonSerializer;
import core.marketing.AppboyPlugin;
import core.toolbox.AndroidUtil;
import core.toolbox.Observer;
import core.toolbox.rx.LifecycleBinder;
import core.toolbox.rx.SimpleObserver;
import core.toolbox.rx.ValueHolder;
import core.usage.UsageTracker;

import flipboard.app.flipview.DetailView;
import flipboard.app.flipview.FlipEvents;
import flipboard.app.flipview.FlipView;
import flipboard.app.flipview.SimpleDetailView;
import flipboard.gui.Alerts;
import flipboard.gui.FLWebView;
import flipboard.gui.FlipConfig;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.DetailImageView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.RelatedItemsDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebItemView;
import flipboard.gui.section.SectionEvents;
import flipboard.gui.section.SectionItemHelper;
import flipboard.gui.section.SectionTimeSpentEvent;
import flipboard.gui.section.SectionView;
import flipboard.gui.section.item.AdItemView;
import flipboard.gui.section.item.VideoAdItemView;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.ItemFromServer;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.ItemHelper;
import flipboard.service.Section;
import flipboard.service.SectionUpdater;
import flipboard.service.User;
import flipboard.util.ActivityTracker;
import flipboard.util.CrashReporter;
import flipboard.util.DebugTrace;
import flipboard.util.Downloader;
import flipboard.util.ImageSaver;
import flipboard.util.IntentHelper;
import flipboard.util.Log;
import flipboard.util.MeteredView;
import flipboard.util.MeteringHelper;
import flipboard.util.SocialHelper;
import flipboard.util.VideoHelper;
import flipboard.util.WebItemHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class DetailActivity extends BaseSectionActivity {
    /**
     * Logger with the "detail-tab" tag; it only receives the page count and index each time a flip
     * in the onCreate FlipView finishes.
     */
    private static final Log detailLog = Log.getLog("detail-tab");
    /**
     * Set whenever a web page view is built, by createViewFromExtras or createDetailView; back
     * handling, touch dispatch, the toolbar listener and onDestroy all read it.
     */
    private WebItemView webItemView;
    /**
     * Stays null until refreshAdManager runs with both a detail item and a FlipView; it is created
     * or replaced only while adLock is held.
     */
    AdManager adManager;
    /**
     * Null while the item is shown as a single view; built in onCreate for a flipmag item, or
     * later by showDetailView once a section load yields a flipmag item.
     */
    FlipView flipView;
    /**
     * Set in onCreate to the first view shown; onBackPressed and handleSwipeDismiss inspect its
     * type.
     */
    private DetailView currentDetailView;
    /**
     * The distance between the fingers when the current pinch started.
     */
    private double pinchStartDistance;
    /**
     * When set to true, the detail view is shown on a simple view instead of inside a FlipView.
     */
    private boolean usesSingleView;
    /**
     * The maximum number of pointers seen since the last ACTION_DOWN.
     */
    private int maxPointerCount;
    /**
     * Turns true once a FLIPS_IDLE lands on the last flipmag page and stays true until
     * logItemViewed reports and clears it.
     */
    private boolean reachedLastPage = false;
    /**
     * Set only when the extras carry detail_image_url; bindToolbarAndSocialBar then offers a
     * save-image menu entry for it.
     */
    String detailImageUrl;
    /**
     * Set by createDetailView for flipmag items; it decides orientation handling, whether onCreate
     * wraps the item in a FlipView and whether swipe-dismiss applies.
     */
    private boolean isFlipmagLayout;
    /**
     * The item being shown, found in the section by id, restored from saved JSON, or filled in
     * later when a section update finds currentItem.
     */
    FeedItem detailItem;
    /**
     * Elapsed-realtime stamp of the last resume; onPause adds the gap since it to timeSpentMillis,
     * e.g. resume at 10,000 and pause at 25,000 adds 15,000 ms.
     */
    private long resumeTimeMillis;
    private long timeSpentMillis;
    /**
     * Starts at 1 so the opening page counts as viewed; each completed flip adds one and
     * logItemViewed resets it to 1.
     */
    private int pageFlipCount = 1;
    /**
     * True when the item has metering on and its content service equals the section's service.
     */
    private boolean isMeteredItem;
    /**
     * True when metering is on and the item is either in the section's own service or, for a
     * logged-in user, in a metered service; with no metering state yet this shows the roadblock.
     */
    private boolean showMeteringRoadblock;
    /**
     * Read from the "opened_from_briefing" extra; it enables swipe-dismiss on flipmag pages and
     * overscroll-dismiss on web pages.
     */
    private boolean openedFromBriefing = false;
    /**
     * Makes finish play a fade-out; set for image views and for pinch-closing when opened from a
     * section.
     */
    private boolean fadeOutOnFinish;
    /**
     * Pixel distances from 14dp and 120dp set in onCreate; a downward drag on the first page or an
     * upward drag on the last page must exceed them to dismiss.
     */
    private float topSwipeThreshold;
    private float bottomSwipeThreshold;
    /**
     * Y of the last ACTION_DOWN, the origin against which handleSwipeDismiss measures drags.
     */
    private float touchStartY;
    /**
     * Guards adsByPage and the replacement of adManager, since flip handling and ad-manager
     * refreshes run on a computation thread while ad pages are inserted on the main thread.
     */
    private final Object adLock = new Object();
    // Ad stuff
    int pagesSinceLastAd;

    /**
     * Gives the ad manager the FlipView's current size, or (0,0) while no FlipView exists.
     */
    private final AdManager.SizeProvider viewSizeProvider = new AdManager.SizeProvider() {
        @Override
        public Point getSize() {
            Point p = new Point();
            if (flipView != null) {
                p.set(flipView.getWidth(), flipView.getHeight());
            }
            return p;
        }
    };

    //keys are page indices, values are the ads to be injected
    SparseArray<Ad> adsByPage = new SparseArray<>();

    /**
     * Invoked by AdManager when an ad arrives; it only logs the ad's minimum-pages offset and
     * posts tryInsertAdPage rather than calling it inline, then returns null.
     */
    private Function1<AdManager.PlacedAd, Object> adReceivedCallback = new Function1<AdManager.PlacedAd, Object>() {
        @Override
        public Object invoke(AdManager.PlacedAd placedAd) {
            AdManager.log.info("AD_RECEIVED callback with offset %s",
                    placedAd.ad.min_pages_before_shown);
            FlipboardManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    tryInsertAdPage();
                }
            });
            return null;
        }
    };

    //whether the section is still waiting for a fetch from the server
    boolean waitingForSection;
    //whether a related items page has been added
    boolean hasRelatedItems;
    /**
     * Built only by createSectionDetailView; the section observer shows loading or empty states on
     * it.
     */
    SectionView sectionView;
    /**
     * When launched by sstream, these hold the origin section and button title that the social bar
     * or toolbar receives.
     */
    private boolean launchedBySstream;
    private Section originSection;
    private String flipboardButtonTitle;
    /**
     * Taken from the flipboard_nav_from extra and forwarded to usage logging, comments, flips and
     * related-item pages.
     */
    String navFrom;

    /**
     * Gets the PageBox for the current page
     * @return The {@link View} for the current PageBox, or null
     */
    private View getCurrentPageView() {
        // The index check makes an out-of-range current index return null instead of asking the
        // FlipView for a missing page.
        if (flipView != null) {
            if (flipView.getCurrentViewIndex() < flipView.getNumberOfPages()) {
                return flipView.getPageView(flipView.getCurrentViewIndex());
            }
        }
        return null;
    }

    /**
     * Shows a loading section view while the section is updated, and installs an observer that
     * swaps in the real item view once an update contains currentItemId, loading more pages until
     * it does.
     */
    private DetailView createSectionDetailView() {
        Observer<Section, Section.Message, Object> listener = new Observer<Section, Section.Message, Object>() {
            // Lives in the observer instance, so it keeps counting across re-registrations and
            // caps the load-more retries at 40 END_UPDATEs.
            private int updateCount = 0;

            @Override
            public void onChange(Section section, Section.Message updateEvent, final Object info) {
                switch (updateEvent) {
                    case IN_PROGRESS:
                        // For IN_PROGRESS the info value is a Boolean; only TRUE shows the loading
                        // state, and the view is touched from a posted runnable.
                        flipboardManager.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean showing = Boolean.TRUE.equals(info);
                                if (sectionView != null && showing) {
                                    sectionView.showLoading();
                                }
                            }
                        });
                        break;
                    case END_UPDATE:
                        updateCount++;
                        // Each END_UPDATE detaches the observer; it is attached again below only
                        // when another page must be loaded.
                        DetailActivity.this.section.removeObserver(this);
                        waitingForSection = false;
                        // figure out the current item
                        if (DetailActivity.this.section.hasItems()) {
                            // The item is looked up by the id saved in currentItemId and then
                            // passed through ItemHelper.resolveItem before use.
                            DetailActivity.this.currentItem = DetailActivity.this.section.findItemById(DetailActivity.this.currentItemId);
                            DetailActivity.this.currentItem = ItemHelper.resolveItem(DetailActivity.this.currentItem);
                            if (DetailActivity.this.currentItem != null) {
                                detailItem = DetailActivity.this.currentItem;
                                // Checked here and again inside the posted runnable, because the
                                // activity can start finishing between posting and running.
                                if (isFinishing()) {
                                    return;
                                }
                                flipboardManager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            // Albums open in the album view and this activity
                                            // closes instead of showing a detail view.
                                            if (DetailActivity.this.currentItem.isAlbum()) {
                                                SocialHelper.openAlbum(DetailActivity.this.currentItem, DetailActivity.this, navFrom);
                                                DetailActivity.this.finish();
                                            } else {
                                                DetailView detailView = createDetailView(DetailActivity.this.currentItem);
                                                // Runs after createDetailView because that call sets
                                                // isFlipmagLayout, which applyOrientation reads.
                                                applyOrientation();
                                                showDetailView(detailView);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            Log.main.warning("Section has no items in detailview");
                        }

                        // Example: the section has items but not this one, updateCount is 3 and
                        // the end is not reached, so the observer re-registers and loadMore runs
                        // 50 ms later; after 40 updates, or at the section's end, the empty view
                        // is shown.
                        if (DetailActivity.this.currentItem == null) {
                            if (DetailActivity.this.section.hasItems() && updateCount < 40 && !DetailActivity.this.section.reachedEnd()) {
                                // keep loading until the item shows up
                                waitingForSection = true;
                                DetailActivity.this.section.addObserver(this);
                                flipboardManager.postDelayed(50L, new Runnable() {
                                    @Override
                                    public void run() {
                                        SectionUpdater.loadMore(DetailActivity.this.section);
                                    }
                                });
                            } else {
                                Log.main.warning("DetailView is null after section load, showing no-content view instead");
                                if (isFinishing()) {
                                    return;
                                }
                                flipboardManager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sectionView != null) {
                                            sectionView.showEmptyView();
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Registered before update is requested so that the END_UPDATE from that very update is
        // observed.
        section.addObserver(listener);
        // make sure it's getting the latest
        SectionUpdater.update(section, false);
        sectionView = new SectionView(this, section, navFrom, false);
        sectionView.showLoading();
        // The loading section view is the first content; the observer later replaces it via
        // showDetailView or shows the empty view on it.
        return new SimpleDetailView(sectionView);
    }

    /**
     * Fetches related items for the flipmag page currently shown, tied to its page-load
     * observable, and appends a related-items page when at least three usable items come back.
     */
    private void insertRelatedItemsPage() {
        final FlipmagDetailView current = (FlipmagDetailView) flipView.getCurrentView().getChild();
        FlipboardManager.getInstance().getRelatedItemsService().fetchRelatedItems(detailItem, current.getPageLoadObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<FeedItem>() {
                    @Override
                    public void accept(FeedItem item) {
                        List<FeedItem> articles = item.getItems();
                        List<FeedItem> relatedItems = new ArrayList<>();
                        User su = FlipboardManager.getInstance().getUser();
                        // Five slots in total; a container item from
                        // SectionItemHelper.findContainerItem takes the first slot when one
                        // exists.
                        int numberedItems = 5;

                        FeedItem containerItem = SectionItemHelper.findContainerItem(articles, 20);
                        if (containerItem != null) {
                            relatedItems.add(containerItem);
                            --numberedItems;
                        }

                        for (FeedItem articleFromPackage : articles) {
                            if (numberedItems <= 0) {
                                break;
                            }
                            // Skips the container itself, non-posts, untitled items and items the
                            // user has muted. Example: container plus six eligible posts gives the
                            // container and four posts; container plus one post gives two and no
                            // page is added.
                            if (articleFromPackage == containerItem
                                    || !articleFromPackage.isPost()
                                    || TextUtils.isEmpty(articleFromPackage.getTitle())
                                    || su.isMuted(articleFromPackage)) {
                                continue;
                            }
                            relatedItems.add(articleFromPackage);
                            --numberedItems;
                        }

                        if (relatedItems.size() >= 3) {
                            RelatedItemsDetailView dv = RelatedItemsDetailView.create(
                                    DetailActivity.this,
                                    item.getTitle(),
                                    relatedItems,
                                    section,
                                    detailItem,
                                    navFrom);
                            // The related page is appended after the flipmag page, and the flipmag
                            // view is told so it can react to the added page.
                            flipView.addPage(dv, null);
                            View child = flipView.getCurrentView().getChild();
                            if (child instanceof FlipmagDetailView) {
                                ((FlipmagDetailView) child).onRelatedItemsAdded();
                            }
                            // From here on tryInsertAdPage refuses asset ads that would land past
                            // the flipmag pages.
                            hasRelatedItems = true;
                        }
                    }
                })
                .compose(LifecycleBinder.bindActivity(this))
                .subscribe(new SimpleObserver<>());

    }

    /**
     * The listener reads activity.webItemView at callback time, so it targets whichever web view
     * is current when the page loads or the toolbar is ready.
     */
    private WebItemHelper.Listener createToolbarListener(final DetailActivity activity) {
        return new WebItemHelper.Listener() {
            @Override
            public void onPageLoaded() {
                bindToolbarAndSocialBar(activity.webItemView, activity.detailItem, activity);
            }

            @Override
            public void onToolbarReady() {
                FLToolbar toolbar = activity.findViewById(R.id.toolbar);
                toolbar.setupForWebItem(activity.webItemView, section, "detail");
            }
        };
    }

    @Override
    public List<FeedItem> getDetailItems() {
        // Always a one-element list; Collections.singletonList accepts null, so the element is
        // null when no item was found.
        return Collections.singletonList(detailItem);
    }

    // Orientation handling
    @Override
    protected void applyOrientation() {
        // Flipmag layouts follow the base orientation rule except on one manufacturer and model
        // pair, matched by fixed strings, which is pinned to portrait; every other layout lets the
        // user rotate freely.
        if (isFlipmagLayout) {
            if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.applyOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Tries to place one ad page inside the current flipmag view, in one of three ways: an asset
     * ad after its download, an asset-less full-bleed MRAID ad directly, or the manager's last
     * video ad when no new ad is offered.
     */
    void tryInsertAdPage() {
        DebugTrace.mark("tryInsertAdPage");
        // Does nothing while a flip is running; the next FLIPS_IDLE event calls this again.
        if (flipView.getRunningFlips() != 0) {
            return;
        }

        View v = flipView.getCurrentView().getChild();
        if (v instanceof FlipmagDetailView) {
            final FlipmagDetailView flipmagDetailView = (FlipmagDetailView) v;
            final int currentPage = flipmagDetailView.getCurrentPage();
            // Asks the manager for the next ad relative to the page the reader is on, using the
            // item's ad context.
            final AdManager.PlacedAd placedAd = adManager.getNextAd(currentPage, null, ItemHelper.getAdContext(detailItem));
            if (placedAd != null) {
                final int adPage = placedAd.ad.getPage();
                if (placedAd.asset != null) {
                    int pageCount = flipmagDetailView.getPageCount();
                    // With a related-items page appended, an ad at or beyond the flipmag page
                    // count is dropped, e.g. pageCount 6 and adPage 6 returns here.
                    if (hasRelatedItems && adPage >= pageCount) {
                        return;
                    }
                    String url = placedAd.asset.url;
                    // A null asset URL yields an empty observable that completes at once, so the
                    // ad is inserted without a download.
                    Observable<ValueHolder<Pair<byte[], String>>> downloadObservable = url != null ? Downloader.download(url)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(LifecycleBinder.bindActivity(this))
                            .doOnNext(new Consumer<ValueHolder<Pair<byte[], String>>>() {
                                @Override
                                public void accept(ValueHolder<Pair<byte[], String>> result) {
                                    // A null download result is turned into an error, which routes
                                    // to onError and discards the ad.
                                    if (result.getValue() == null) {
                                        throw new RuntimeException("unsuccessful download of ad");
                                    }
                                }
                            }) : Observable.empty();

                    downloadObservable
                            .subscribe(new SimpleObserver<ValueHolder<Pair<byte[], String>>>() {
                                @Override
                                public void onComplete() {
                                    // The ad is recorded under its page before insertion, so later
                                    // onPageLanded calls for that page pass this ad to the manager.
                                    synchronized (adLock) {
                                        adsByPage.put(adPage, placedAd.ad);
                                    }
                                    // The ad page view is inflated and given the placed ad, its
                                    // video info and the current item before insertion.
                                    AdItemView v = (AdItemView) View.inflate(DetailActivity.this, R.layout.item_ad, null);
                                    v.setPlacedAd(section, placedAd);
                                    v.setVideoInfo(placedAd.ad);
                                    v.setItem(section, detailItem);

                                    // The manager is told the ad was placed and unpaused only
                                    // after the page is in the flipmag view.
                                    flipmagDetailView.insertPage(adPage, v);
                                    adManager.placeAd(placedAd);
                                    adManager.setPaused(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    AdManager.log.error(e);
                                    // The ad flip failed to happen, so notify the
                                    // adManager that no flip for this ad happened
                                    adManager.discardUnplacedAd(adPage, true, null);
                                }
                            });
                } else {
                    // Asset-less ads need both an item and a prepared view, and only full-bleed
                    // MRAID items are inserted.
                    FeedItem placedAdItem = placedAd.ad.item;
                    if (placedAdItem != null && placedAd.view != null) {
                        if (placedAdItem.isMraidAdxFullBleed()) {
                            synchronized (adLock) {
                                adsByPage.put(adPage, placedAd.ad);
                            }
                            flipmagDetailView.insertPage(adPage, placedAd.view);
                        }
                    }
                }
            } else {
                // No new ad was offered, so the manager's last ad is considered as a video ad
                // page.
                Ad upcomingAd = adManager.lastAd;
                if (upcomingAd != null) {
                    int lastAdPage;
                    // The highest page already holding an ad, or 0 when none has been placed.
                    if (adsByPage.size() > 0) {
                        lastAdPage = adsByPage.keyAt(adsByPage.size() - 1);
                    } else {
                        lastAdPage = 0;
                    }
                    int nextPage = flipmagDetailView.getCurrentPage() + 1;
                    // Example: last ad page 4, min_pages_before_shown 3, current page 5 gives
                    // nextPage 6 and adPage 7; 7 exceeds nextPage, so nothing is inserted. At
                    // current page 7, adPage is 8 and is used if the page count exceeds 8.
                    int adPage = Math.max(lastAdPage + upcomingAd.min_pages_before_shown, nextPage);
                    //verify that a video ad fake placedAdItem can be inserted on adPage
                    if (adPage < flipmagDetailView.getPageCount() && adPage <= nextPage &&
                            upcomingAd.item != null && upcomingAd.item.isVideoAd()) {
                        synchronized (adLock) {
                            adsByPage.put(adPage, upcomingAd);
                        }
                        VideoAdItemView videoAdView = (VideoAdItemView) LayoutInflater.from(this).inflate(R.layout.item_video_ad, flipmagDetailView, false);
                        videoAdView.setItem(section, upcomingAd.item);

                        flipmagDetailView.insertPage(adPage, videoAdView);
                        // Clearing lastAd makes this video ad go in at most once.
                        adManager.lastAd = null;
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pinch-to-close applies only on large screens with a FlipView; single views instead get
        // the web-view swipe check below.
        if (FlipboardManager.getInstance().isLargeScreen() && !usesSingleView) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Reset on every ACTION_DOWN so maxPointerCount holds the peak finger count of the
                // current gesture only.
                maxPointerCount = ev.getPointerCount();
            } else {
                maxPointerCount = Math.max(ev.getPointerCount(), maxPointerCount);
            }
            final int action = ev.getAction();
            if (ev.getPointerCount() == 2) {
                final float dx = Math.abs(ev.getX(0) - ev.getX(1));
                final float dy = Math.abs(ev.getY(0) - ev.getY(1));
                // Straight-line distance between the two fingers, e.g. dx 30 and dy 40 give 50.
                final double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                ViewGroup currentView = (ViewGroup) getContentView();
                if (currentView == null || currentView.getChildCount() == 0) {
                    return false;
                }
                //scale transform for pinch-in motion
                final View scaleTarget = currentView.getChildAt(0);
                // The scale only shrinks: distance over start, capped at 1. Start 200 and now 150
                // scales to 0.75; spreading to 250 stays at 1.
                if (pinchStartDistance > 0) {
                    final float scaleFactor = Math.min(1f, (float) (distance / pinchStartDistance));
                    scaleTarget.setScaleX(scaleFactor);
                    scaleTarget.setScaleY(scaleFactor);
                }

                // The start distance is captured when the second finger goes down.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                    pinchStartDistance = distance;
                }
                // Masking with ACTION_POINTER_UP matches a pointer-up for either finger, since the
                // pointer index sits in the action's high bits.
                if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                    //the user lifted a finger while two fingers were touching the screen
                    if (pinchStartDistance > 0 && distance <= pinchStartDistance * 1.1 && maxPointerCount == 2) {
                        // Opened from a section it fades out through finish; otherwise exitDetail
                        // decides where to go.
                        if (openedFromSection) {
                            fadeOutOnFinish = true;
                            this.finish();
                        } else {
                            exitDetail();
                        }
                        return true;
                    }
                    // Cleared so the next pinch measures from a fresh start.
                    pinchStartDistance = 0;
                }
            }
        } else {
            if (webItemView != null) {
                // disable swipe gestures while a web view is scrolled horizontally with a single finger
                swipeGesturesEnabled = !(webItemView.getWebView() != null && webItemView.getWebView().getScrollX() != 0 && ev.getPointerCount() <= 1);
            }
        }

        // Runs on every event in both branches; it only acts for briefing-opened flipmag pages.
        handleSwipeDismiss(ev);

        // An IllegalArgumentException from normal dispatch is logged and the event is reported as
        // unhandled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.main.error(e);
            return false;
        }
    }

    /**
     * The transition is overridden right after finish: forward (dragged down from the first page)
     * slides out to the bottom, otherwise to the top.
     */
    private void finishWithTransition(boolean forward) {
        finish();
        if (forward) {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);
        } else {
            overridePendingTransition(R.anim.stay, R.anim.slide_out_to_top);
        }
    }

    /**
     * Acts on any non-DOWN event, so a drag can finish the activity mid-gesture once it passes the
     * threshold.
     */
    private void handleSwipeDismiss(MotionEvent ev) {
        if (openedFromBriefing && isFlipmagLayout && currentDetailView instanceof FlipmagDetailView) {
            FlipmagDetailView detailView = (FlipmagDetailView) currentDetailView;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = ev.getY();
            } else if (detailView.getCurrentPage() == 0 && (ev.getY() - touchStartY) > topSwipeThreshold) {
                finishWithTransition(true);
            } else if (detailView.getCurrentPage() == detailView.getPageCount() - 1 && (touchStartY - ev.getY()) > bottomSwipeThreshold) {
                finishWithTransition(false);
            }
        }
    }

    @Override
    public void finish() {
        // The result intent carries pages_since_last_ad so the caller can continue the ad spacing.
        Intent i = new Intent();
        // Section can be null here
        if (section != null) {
            // Example: 30,000 ms already stored and active since 5,000 ms ago posts 35,000 ms for
            // the section.
            long totalTimeMillisToDate = activeTimeMillis;
            // If the section is currently active, account for that time as well.
            if (activeSinceMillis > 0) {
                totalTimeMillisToDate += System.currentTimeMillis() - activeSinceMillis;
            }
            SectionEvents.eventBus.post(new SectionTimeSpentEvent(section.getSectionId(), totalTimeMillisToDate));
        }
        i.putExtra("pages_since_last_ad", pagesSinceLastAd);
        // Result code 3 is set before super.finish so it is delivered with the closing activity.
        setResult(3, i);
        super.finish();
        // The fade replaces the default exit animation only when an image view or pinch-close
        // asked for it.
        if (fadeOutOnFinish) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first goes to the web view's own history, checking the single view or the current
        // FlipView page, then to the fragment back stack, then to default handling.
        if (usesSingleView && currentDetailView != null && currentDetailView.getView() instanceof WebItemView) {
            if (((WebItemView) currentDetailView.getView()).handleBackPressed()) {
                return; // has been handled by viewer, so don't finish
            }
        } else {
            if (getCurrentPageView() instanceof WebItemView && ((WebItemView) getCurrentPageView()).handleBackPressed()) {
                return; // has been handled by viewer, so don't finish
            }
        }

        // The top back-stack entry's fragment is removed in its own transaction and the stack
        // popped, consuming this back press.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
            Fragment fragment = getSupportFragmentManager().findFragmentById(entry.getId());
            if (fragment != null) {
                FragmentTransaction fragTx = getSupportFragmentManager().beginTransaction();
                fragTx.remove(fragment);
                fragTx.commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }


    /**
     * Leaves through exitDetail, as pinch-close does when not opened from a section.
     */
    public void onCloseCornerPressed(View v) {
        exitDetail();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the base class has applied the new configuration.
        applyConfiguration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have decided to finish.
        if (isFinishing()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // With no section and at most one extra there is nothing to resolve, so the activity
        // closes.
        if (section == null && (extras == null || extras.size() <= 1)) {
            // Without a section or extras there is nothing meaningful to show, so bail out.
            Log.main.info("exiting, no section present");
            finish();
            return;
        }
        // Offline with mobile data reported "disabled" shows an alert and closes; other offline
        // states go on.
        if (!FlipboardManager.getInstance().getNetworkManager().isConnected()) {
            String status = FlipboardManager.getInstance().getNetworkManager().getMobileDataState();
            if (status != null && status.equals("disabled")) {
                Alerts.show(this, getResources().getString(R.string.network_not_available));
                finish();
                return;
            }
        }
        enableDetailMode(true);
        // Falls back to the field's current value when the extra is absent.
        openedFromBriefing = getIntent().getBooleanExtra("opened_from_briefing", openedFromBriefing);
        topSwipeThreshold = AndroidUtil.dpToPx(this, 14);
        bottomSwipeThreshold = AndroidUtil.dpToPx(this, 120);
        //retrieve the number of passed ads from the previous flipboard section
        pagesSinceLastAd = extras.getInt("pages_since_last_ad");

        String currentItemId = null;
        // An open from the widget is treated as not coming from a section, which changes marking
        // the section active and how the activity exits.
        boolean fromWidget = extras.getBoolean("extra_opened_from_widget", false);
        if (fromWidget) {
            openedFromSection = false;
        }

        // currentItem comes from the base class; the metering flags are only computed when it is
        // set. Example: metering on, another service, logged in and that service metered gives a
        // roadblock flag but isMeteredItem false.
        if (this.currentItem != null) {
            boolean isAlreadyInRotation = this.currentItem.getContentService() != null
                    && this.currentItem.getContentService().equals(section.getService());

            isMeteredItem = this.currentItem.getMeteringEnabled() && isAlreadyInRotation;
            showMeteringRoadblock = this.currentItem.getMeteringEnabled()
                    && (isAlreadyInRotation
                    || FlipboardManager.getInstance().isLoggedIn()
                    && FlipboardManager.getInstance().isMeteredService(this.currentItem.getContentService()));
        }
        // A saved id wins over the intent's id so recreation shows the item that was last on
        // screen.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
            currentItemId = savedInstanceState.getString("extra_current_item");
        } else {
            currentItemId = extras.getString("extra_current_item");
        }
        if (section != null) {
            this.detailItem = section.findItemById(currentItemId);
            this.detailItem = ItemHelper.resolveItem(this.detailItem);
            // Restore the item from saved state if available
            if (this.detailItem == null && savedInstanceState != null) {
                String itemJson = savedInstanceState.getString("state_item_json");
                if (itemJson != null) {
                    this.detailItem = JsonSerializer.fromJson(itemJson, FeedItem.class);
                    if (section != null && this.detailItem != null) {
                        section.addItems(Collections.singletonList(this.detailItem));
                    }
                }
            }
            // The section is marked active only when the item was not opened from inside the
            // section.
            if (!openedFromSection) {
                if (fromWidget) {
                    UsageTracker.logWidgetItemOpened(getIntent(), section.getSectionId(), currentItemId, this.detailItem);
                }
                section.markActive();
            }
        }

        navFrom = extras.getString("flipboard_nav_from");

        // When no item was found, a synthetic item carrying the requested id, and any referring ad
        // with a positive id, is used for read-marking and the item-opened event.
        FeedItem itemToLog = this.detailItem;
        if (itemToLog == null) {
            itemToLog = new FeedItem("synthetic-client-unknown-item-type");
            itemToLog.setId(currentItemId);

            int adId = extras.getInt("extra_referring_ad_id");
            if (adId > 0) {
                Ad ad = new Ad();
                ad.ad_id = adId;
                ad.ad_type = extras.getString("extra_referring_ad_type");
                itemToLog.setAdHolder(new AdManager.PlacedAd(ad));
            }
        }
        markItemRead(null, itemToLog, section);

        UsageTracker.logItemOpened(itemToLog, section, navFrom, null);

        // A roadblock replaces the item when the flag is set and metering has no state yet for the
        // current item.
        MeteringHelper.MeteringState meteringState = MeteringHelper.getMeteringState(this, this.currentItem);
        DetailView firstDetailView = null;
        final String serviceName;
        if (showMeteringRoadblock && meteringState == MeteringHelper.MeteringState.NONE) {
            // show roadbox
            final RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
            firstDetailView = new SimpleDetailView(roadBlock);
            // The roadblock is shown as a single view; its three buttons route to the logo handler
            // and to login or subscribe.
            usesSingleView = true;
            serviceName = this.currentItem.getContentService();
            roadBlock.setService(serviceName);
            roadBlock.setLogoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onServiceLogoClicked(serviceName);
                }
            });
            roadBlock.setSubscribeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLoginOrSubscribe(roadBlock, serviceName, true);
                }
            });
            roadBlock.setSignInClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLoginOrSubscribe(roadBlock, serviceName, false);
                }
            });
        } else {
            // The extra asks to wait for fresh section content before showing the item.
            if (extras.getBoolean("section_fetch_new", false)) {
                waitingForSection = true;
            }
            // For sstream launches the origin section is looked up by id, created and added to the
            // user when missing, or taken from the current section when no id is given.
            launchedBySstream = extras.getBoolean("extra_launched_by_sstream", false);
            if (launchedBySstream) {
                flipboardButtonTitle = extras.getString("extra_flipboard_button_title");
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                if (originSectionId != null) {
                    originSection = flipboardManager.getUser().findSectionById(originSectionId);
                    if (originSection == null) {
                        originSection = new Section(originSectionId, null, null, null, null, false);
                        flipboardManager.getUser().addSection(originSection);
                    }
                } else {
                    originSection = section;
                }
            }
            // Extras-driven views come first; createViewFromExtras prefers an image, then
            // flipmag_show_html, then detail_open_url, so HTML wins when both of the latter are
            // present.
            if (extras.containsKey("detail_image_url")) {
                firstDetailView = createViewFromExtras(extras);
                usesSingleView = true;
            } else if (extras.containsKey("detail_open_url")) {
                firstDetailView = createViewFromExtras(extras);
                usesSingleView = true;
            } else if (this.currentItem == null && waitingForSection) {
                if (section != null) {
                    firstDetailView = createSectionDetailView();
                    usesSingleView = true;
                } else {
                    // Without a section nothing can be waited for, so the wait is cancelled and
                    // the exit below runs.
                    CrashReporter.reportHandled(new IllegalStateException("Section null from sstream"), null);
                    waitingForSection = false;
                }
            } else if (detailItem != null) {
                firstDetailView = createDetailView(detailItem);
                MeteringHelper.recordItemView(this, detailItem);
                // Flipmag items go into a FlipView; every other kind is shown directly.
                usesSingleView = !isFlipmagLayout;
            }
        }
        // Nothing to show and nothing to wait for: report it and leave, through exitDetail for
        // widget opens and finish otherwise.
        if (firstDetailView == null && !waitingForSection) {
            Log.main.info("exiting, can't find a fitting detailview");
            // report a handled exception
            CrashReporter.reportHandled(new IllegalStateException("can't find a fitting detailview"),
                    "section is " + section + ", item id is " + this.currentItemId + ", extras: " + extras);
            if (fromWidget) {
                exitDetail();
            } else {
                finish();
            }
            return;
        }

        if (!usesSingleView) {
            // show real detail view
            flipView = new FlipView(this, FlipConfig.INSTANCE.getDefault()) {
                @Override
                protected int getCancelDistance() {
                    return cancelDistance;
                }

                @Override
                protected boolean isTapSoundEnabled() {
                    return false;
                }

                @Override
                protected void onTapWithoutFlip() {

                }

                @Override
                protected int getDesiredNumberOfTextures() {
                    return 4;
                }
            };
            flipView.setShouldHaveFlipToRefresh(false);

            // Completed flips raise pageFlipCount for the item-viewed event; finished flips are
            // only logged.
            FlipEvents.events().filter(new Predicate<FlipEvents.Event>() {
                @Override
                public boolean test(FlipEvents.Event event) {
                    return event.source == flipView && (event.type == FlipEvents.EventType.FLIP_WILL_COMPLETE || event.type == FlipEvents.EventType.FLIP_FINISHED);
                }
            }).compose(LifecycleBinder.bindActivity(this)).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<FlipEvents.Event>() {
                @Override
                public void accept(FlipEvents.Event event) {
                    if (event.type == FlipEvents.EventType.FLIP_WILL_COMPLETE) {
                        pageFlipCount++;
                    } else if (event.type == FlipEvents.EventType.FLIP_FINISHED) {
                        detailLog.info("Number of pages: %d, current index: %d", flipView.getNumberOfPages(), flipView.getCurrentViewIndex());
                    }
                }
            }).subscribe();

            flipView.addPage(firstDetailView, null);
            // The FlipView is attached before related items are requested, since
            // insertRelatedItemsPage reads its current page.
            attachFlipView(flipView);
            if (FlipboardManager.getInstance().isLoggedIn()) {
                insertRelatedItemsPage();
            }
            setContentView(flipView);
            this.currentDetailView = firstDetailView;
        } else {
            // A null first view is possible here while waiting for the section; then no content is
            // set yet.
            this.currentDetailView = firstDetailView;
            if (firstDetailView != null) {
                setContentView(firstDetailView.getView());
            }
        }
        // Ads run only for an item shown in a FlipView.
        if (currentItem != null && flipView != null) {
            // set up the ad manager for the current page
            final int currentIndex = flipView.getCurrentViewIndex();
            // An empty observable completes immediately, so this runs refreshAdManager once on a
            // computation thread with a forced rebuild.
            Observable.empty().compose(LifecycleBinder.bindActivity(this)).observeOn(Schedulers.computation()).doOnComplete(new Action() {
                @Override
                public void run() {
                    refreshAdManager(currentIndex, true);
                }
            }).subscribe();
            // get events on flips
            FlipEvents.events().filter(new Predicate<FlipEvents.Event>() {
                @Override
                public boolean test(FlipEvents.Event event) {
                    return event.source == flipView && (event.type == FlipEvents.EventType.FLIPS_IDLE || event.type == FlipEvents.EventType.FLIP_WILL_COMPLETE);
                }
            })
                    .compose(LifecycleBinder.bindActivity(this))
                    .observeOn(Schedulers.computation())
                    .map(new Function<FlipEvents.Event, FlipEvents.Event>() {
                        @Override
                        public FlipEvents.Event apply(FlipEvents.Event event) {
                            if (event.page != null) {
                                View childView = event.page.getChild();
                                if (childView instanceof FlipmagDetailView) {
                                    FlipmagDetailView flipmagDetailView = (FlipmagDetailView) childView;
                                    if (adManager == null) {
                                        // Uses the FlipView index captured when onCreate ran.
                                        refreshAdManager(currentIndex, false);
                                    }

                                    if (event.type == FlipEvents.EventType.FLIPS_IDLE) {
                                        int currentPage = flipmagDetailView.getCurrentPage();
                                        // Example: with 8 pages, landing on page 7 sets the flag,
                                        // and it stays set for later flips.
                                        reachedLastPage = reachedLastPage || currentPage == flipmagDetailView.getPageCount() - 1;
                                        // pick up new ads from the manager for the current page
                                        if (adManager != null) {
                                            Ad currentAd;
                                            synchronized (adLock) {
                                                currentAd = adsByPage.get(currentPage);
                                            }

                                            adManager.onPageLanded(currentPage, currentAd, 0, ItemHelper.getAdContext(detailItem), null);
                                            // Keeps the returned count in step with the manager
                                            // after every landing.
                                            pagesSinceLastAd = adManager.getPagesShown();
                                        }
                                    }
                                }
                            }
                            return event;
                        }
                    })
                    .filter(new Predicate<FlipEvents.Event>() {
                        @Override
                        public boolean test(FlipEvents.Event event) {
                            return event.type == FlipEvents.EventType.FLIPS_IDLE;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<FlipEvents.Event>() {
                        @Override
                        public void accept(FlipEvents.Event event) {
                            tryInsertAdPage();
                        }
                    })
                    .subscribe();
        }
        ActivityTracker.onDetailShown();
        AppboyPlugin.logScreen(this, "detail");

        // Comment and flip targets are posted so their dialogs open after onCreate has returned.
        String targetAction = extras.getString("extra_target_action");

        if ("extra_target_comment".equals(targetAction)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SocialHelper.openComments(DetailActivity.this.detailItem, DetailActivity.this.section, DetailActivity.this, navFrom, false);
                }
            });
        } else if ("extra_target_flip".equals(targetAction)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SocialHelper.openFlipDialog(DetailActivity.this, getCurrentItemView(), DetailActivity.this.section, DetailActivity.this.detailItem, navFrom, null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            // Any ad the manager still holds is discarded before the view is logged.
            adManager.discardAd();
        }

        View flipmagPageBox = null;
        if (flipView != null) {
            // The page box is fetched only for a valid index, so logItemViewed gets null otherwise
            // and reports zero pages.
            int index = flipView.getCurrentViewIndex();
            if (flipView.getNumberOfPages() > index) {
                flipmagPageBox = flipView.getPageView(index);
            }
        }

        logItemViewed(detailItem, flipmagPageBox);

        if (webItemView != null && webItemView.getWebView() != null) {
            // This will stop the web view from making any more network calls
            webItemView.getWebView().loadUrl("about:blank");
        }
    }

    /**
     * Ignored in restricted or read-only mode and for views whose tag is not a FeedItem; images
     * open the viewer with request code 101, videos open the video player.
     */
    public void onDetailImageClicked(View v) {
        if (FlipboardManager.getInstance().isRestricted() || FlipboardManager.getInstance().isReadOnly()) {
            return;
        }
        if (!(v.getTag() instanceof FeedItem)) {
            return;
        }
        FeedItem item = (FeedItem) v.getTag();
        if (item.isImage()) {
            startActivityForResult(IntentHelper.createImageViewerIntent(this, item.getId(), section.getSectionId(), true, "detail"), 101);
        } else if (item.isVideo()) {
            VideoHelper.openVideo(this, section.getSectionId(), null, item, null, "detail", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Time is added on each pause, so several pause and resume cycles sum up.
        timeSpentMillis += SystemClock.elapsedRealtime() - resumeTimeMillis;
        // The roadblock check needs a FlipView with pages and one of the metering flags.
        if (flipView != null && flipView.getNumberOfPages() > 0 && (isMeteredItem || showMeteringRoadblock)) {
            // leaving a metered item that shows the roadblock finishes the activity
            if (flipView.getPageView(flipView.getCurrentViewIndex()) instanceof RoadBlock) {
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer; the ad manager is created if missing but not rebuilt, using the
        // current index or 0 without a FlipView.
        resumeTimeMillis = SystemClock.elapsedRealtime();
        final int currentIndex = flipView != null ? flipView.getCurrentViewIndex() : 0;
        Observable.empty().compose(LifecycleBinder.bindActivity(this)).observeOn(Schedulers.computation()).doOnComplete(new Action() {
            @Override
            public void run() {
                refreshAdManager(currentIndex, false);
            }
        }).subscribe();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The id is saved only with a FlipView, the JSON whenever there is an item; onCreate tries
        // the id first and the JSON when the id lookup fails.
        if (flipView != null && detailItem != null && detailItem.getId() != null) {
            outState.putString("extra_current_item", detailItem.getId());
        }
        if (detailItem != null) {
            outState.putString("state_item_json", JsonSerializer.toJson(detailItem));
        }
    }

    /**
     * Empty here; the roadblock's logo click calls it with the item's content service.
     */
    public void onServiceLogoClicked(String serviceId) {
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Returning true marks every trackball event handled, so none reach the views.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        boolean allowLoad = true;
        if (intent.getAction() != null) {
            // browsable flipmag:// links are not started from here
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                if (intent.getCategories() != null
                        && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
                    if (intent.getDataString() != null) {
                        if (intent.getDataString().contains("flipmag://")) {
                            allowLoad = false;
                        }
                    }
                }
            }
        }
        if (allowLoad) {
            super.startActivity(intent);
        }
    }

    @Override
    protected String getSourceUrl() {
        // Uses the article URL when the item has one, else the base class's source URL.
        if (detailItem == null || detailItem.getArticle() == null
                || detailItem.getArticle().url == null) {
            return super.getSourceUrl();
        }
        return detailItem.getArticle().url;
    }

    /**
     * With none of the three keys present, the returned SimpleDetailView wraps a null view.
     */
    private DetailView createViewFromExtras(Bundle extras) {
        DetailImageView flipboardDetailImage;
        FrameLayout toShow = null;
        if (extras.containsKey("detail_image_url")) {
            // Swipe gestures are off so the zoomable image gets the touches; a single tap closes
            // with a fade.
            swipeGesturesEnabled = false;
            detailImageUrl = extras.getString("detail_image_url");
            flipboardDetailImage = new DetailImageView(this, detailImageUrl, null);
            flipboardDetailImage.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    // called when the user taps on the image
                    finish();
                }
            });
            toShow = flipboardDetailImage;
            fadeOutOnFinish = true;
        } else if (extras.containsKey("flipmag_show_html")) {
            webItemView = new WebItemView(this, createToolbarListener(this));
            toShow = webItemView;
            webItemView.loadHtml(extras.getString("flipmag_show_html"));
        } else if (extras.containsKey("detail_open_url")) {
            webItemView = new WebItemView(this, createToolbarListener(this));
            toShow = webItemView;
            // Wide viewport defaults to true when the extra is absent.
            webItemView.loadUrl(extras.getString("detail_open_url"), extras.getBoolean("use_wide_viewport", true));
        }
        return new SimpleDetailView(toShow);
    }

    /**
     * Used after a section load; a flipmag item gets its own FlipView that only counts completed
     * flips, without the ad pipeline or related items set up in onCreate.
     */
    void showDetailView(DetailView detailView) {
        // If the detail view is a FlipmagDetailView, create a flipview and
        // make that the new content view
        if (detailView instanceof FlipmagDetailView) {
            flipView = new FlipView(this, FlipConfig.INSTANCE.getDefault()) {
                @Override
                protected int getCancelDistance() {
                    return cancelDistance;
                }

                @Override
                protected boolean isTapSoundEnabled() {
                    return false;
                }

                @Override
                protected void onTapWithoutFlip() {

                }

                @Override
                protected int getDesiredNumberOfTextures() {
                    return 4;
                }
            };
            // Count number of page flips while in the flipmag view
            FlipEvents.events().filter(new Predicate<FlipEvents.Event>() {
                @Override
                public boolean test(FlipEvents.Event event) {
                    return event.source == flipView && event.type == FlipEvents.EventType.FLIP_WILL_COMPLETE;
                }
            })
                    .compose(LifecycleBinder.bindActivity(this))
                    .doOnNext(new Consumer<FlipEvents.Event>() {
                        @Override
                        public void accept(FlipEvents.Event event) {
                            pageFlipCount++;
                        }
                    })
                    .subscribe(new SimpleObserver<FlipEvents.Event>() {
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
            flipView.setShouldHaveFlipToRefresh(false);
            flipView.addPage(detailView, null);
            attachFlipView(flipView);
            setContentView(flipView);
        } else {
            setContentView(detailView.getView());
        }
    }

    private void markItemRead(View view, FeedItem item, Section section) {
        // Only items that can be read and are still unread are marked.
        if (item != null && item.getCanRead() && !item.isRead()) {
            FlipboardManager.getInstance().markRead(section, item);
            FlipboardManager.getInstance().markRead(section, null);
        }
    }

    /**
     * Page count is reported only when the page box is a flipmag view; after logging, every
     * counter and the timer are reset so a later call starts fresh.
     */
    private void logItemViewed(FeedItem item, View flipmagPageBox) {
        if (item != null) {
            int pageCount = 0;
            if (flipmagPageBox instanceof FlipmagDetailView) {
                pageCount = ((FlipmagDetailView) flipmagPageBox).getPageCount();
            }

            long timeSpent = timeSpentMillis;

            // 12 * 60 * 60 * 1000 is 43,200,000 ms, twelve hours; times above that or negative are
            // reported and logged as 0.
            if (timeSpent > (12 * 60 * 60 * 1000) || timeSpent < 0) {
                CrashReporter.reportHandled(new IllegalStateException("time_spent on item_viewed event is too high/low to be accurate"), "time_spent=" + timeSpent);
                timeSpent = 0;
            }
            UsageTracker.logItemViewed(item, section, reachedLastPage, pageFlipCount, pageCount, timeSpent, navFrom, null);
            reachedLastPage = false;
            pageFlipCount = 1;
            timeSpentMillis = 0;
            resumeTimeMillis = SystemClock.elapsedRealtime();
        }
    }

    /**
     * A social bar inside the view takes precedence; only without one is the toolbar configured.
     */
    public static void bindToolbarAndSocialBar(View view, FeedItem item, final DetailActivity activity) {
        if (item != null && item.getId() != null && view.findViewById(R.id.social_bar) != null) {
            final SocialBarTablet socialBar = view.findViewById(R.id.social_bar);

            socialBar.setVisibility(View.VISIBLE);
            final FeedItem currentItemWithServerProperties = activity.section.getServerItem(item.getId());
            // The server copy of the item replaces the given item only when that copy is an album.
            final FeedItem shownItem = currentItemWithServerProperties != null && currentItemWithServerProperties.isAlbum() ? currentItemWithServerProperties : item;
            boolean openedFromBriefing = activity.getIntent().getBooleanExtra("opened_from_briefing", false);
            // The last argument is false when opened from the briefing or shown as a preview.
            socialBar.setItem(shownItem, activity.section, !(openedFromBriefing || activity.isPreview));
            if (activity.launchedBySstream && activity.originSection != null) {
                socialBar.setOriginSection(activity.originSection, activity.navFrom, activity.flipboardButtonTitle);
            }
        } else if (view.findViewById(R.id.toolbar) != null) {
            FLToolbar toolbar = view.findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            // An item gets the detail toolbar; without one, an image URL gets a save-image entry.
            if (activity.currentItem != null) {
                setupDetailToolbar(toolbar, activity);
            } else if (activity.detailImageUrl != null) {
                menu.add(0, FLToolbar.ITEM_SAVE_IMAGE, 0, R.string.save_image_to_device);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == FLToolbar.ITEM_SAVE_IMAGE) {
                            // A synthetic item carrying the URL as both image and source URL is
                            // what ImageSaver receives.
                            FeedItem imageItem = new FeedItem("synthetic-client-unknown-item-type");
                            imageItem.setImage(new Image(
                                    null,
                                    null,
                                    null,
                                    activity.detailImageUrl,
                                    null,
                                    null,
                                    0,
                                    0,
                                    null,
                                    null,
                                    null,
                                    true));
                            imageItem.setSourceURL(activity.detailImageUrl);
                            ImageSaver.saveImage(activity, imageItem, activity.section);
                            return true;
                        }
                        return false;
                    }
                });

            }
            // navFrom reaches the toolbar only for previews; the second argument is true unless
            // opened from a section.
            String navFrom = activity.isPreview ? activity.navFrom : null;
            toolbar.setupNavigation(true, !activity.openedFromSection, navFrom);

            if (activity.launchedBySstream && activity.originSection != null) {
                toolbar.setOriginSection(activity.originSection, activity.navFrom, activity.flipboardButtonTitle);
            }
        }
    }

    /**
     * Always returns true, and updates the menu even when there is no current item.
     */
    private static boolean setupDetailToolbar(FLToolbar toolbar, final DetailActivity activity) {
        if (activity.currentItem != null) {
            ItemFromServer primaryItem = activity.currentItem.getPrimaryItem();

            boolean openedFromBriefing = activity.getIntent().getBooleanExtra("opened_from_briefing", false);

            toolbar.setupForItem(activity.section, activity.currentItem, true, primaryItem.getCanReply(), activity.currentItem, "detail", !(openedFromBriefing || activity.isPreview));
        }

        // Draw the detail set
        toolbar.updateMenu();
        return true;
    }

    /**
     * Picks the view by item kind in this order: flipmag when the item has a source magazine URL
     * and metering has a state, then image, video, and a web view for everything else; it also
     * sets isFlipmagLayout, swipeGesturesEnabled, fadeOutOnFinish or webItemView.
     */
    DetailView createDetailView(FeedItem item) {
        DetailImageView flipboardDetailImage;
        if (item == null) {
            return null;
        }

        DetailView newDetailView = null;

        MeteringHelper.MeteringState meteringState = MeteringHelper.getMeteringState(this, item);

        // Example: an item with a magazine URL but metering state NONE falls through to the image,
        // video or web branches.
        if (item.getSourceMagazineURL() != null && meteringState != MeteringHelper.MeteringState.NONE) {
            // display item as flipmag
            newDetailView = new FlipmagDetailView(this, item, section != null ? section.getRemoteId() : null);
            isFlipmagLayout = true;
        } else if (item.isImage()) {
            // load as image
            swipeGesturesEnabled = false;
            flipboardDetailImage = new DetailImageView(this, section, item);
            flipboardDetailImage.setOnSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    finish();
                }
            });
            newDetailView = new SimpleDetailView(flipboardDetailImage);
            fadeOutOnFinish = true;
        } else if (item.isVideo()) {
            VideoDetailView videoDetailView = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
            videoDetailView.setItem(item);
            newDetailView = new SimpleDetailView(videoDetailView);
        } else {
            // load web view
            if (item.isAMP()) {
                webItemView = new WebItemView(this, item, createToolbarListener(this));
            } else {
                webItemView = new WebItemView(this, item, createToolbarListener(this));
            }
            newDetailView = new SimpleDetailView(this.webItemView);
        }

        // For briefing opens, five clamped vertical overscrolls in a row close the activity; t ==
        // 0 means the top edge, which exits forward, and any unclamped scroll restarts the count.
        if (openedFromBriefing && this.webItemView != null) {
            webItemView.getWebView().overScrollListener = new FLWebView.OverScrollListener() {

                private int clampCount = 0;

                @Override
                public void onOverScroll(int l, int t, boolean clampedX, boolean clampedY) {
                    if (clampedY) {
                        clampCount++;
                        if (clampCount >= 5) {
                            finishWithTransition(t == 0);
                        }
                    } else {
                        clampCount = 0;
                    }
                }
            };
        }

        return newDetailView;
    }

    /**
     * Subscribing first tries the service's subscribe link through the URL handler; if that is
     * missing or unhandled, or for sign-in, the login activity opens with the exit path recorded
     * and this activity closes.
     */
    void openLoginOrSubscribe(final MeteredView serviceReason, String serviceName, boolean subscribe) {
        String nav = serviceReason.getViewType().toString();
        boolean success = false;
        if (subscribe) {
            ConfigService configService = FlipboardManager.getInstance().getConfigService(serviceName);
            // TextUtils.isEmpty covers both a null and an empty link.
            if (configService != null && !TextUtils.isEmpty(configService.subscribeWebLink)) {
                success = FlipboardUrlHandler.handleUri(this, Uri.parse(configService.subscribeWebLink), nav, null);
            }
        }
        if (!success) {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", serviceName);
            intent.putExtra("extra_nav_from", nav);
            if (subscribe) {
                intent.putExtra("subscribe", true);
                serviceReason.setExitPath(MeteringHelper.ExitPath.subscribe);
            } else {
                serviceReason.setExitPath(MeteringHelper.ExitPath.signIn);
            }
            intent.putExtra("extra_usage_login_opened_from", nav);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public String getUsageType() {
        return "item";
    }

    /**
     * Called on a computation thread from onCreate, onResume and the flip pipeline; it builds or
     * rebuilds the manager as asked, then reports the landing page and its ad.
     */
    void refreshAdManager(int currentIndex, boolean forceUpdate) {
        FeedItem currentItem = detailItem;
        // We can't do anything until we have something to show, and an ad manager is not much use without a place to put an ad
        if (currentItem == null || flipView == null) {
            return;
        }
        boolean adManagerUpdated = false;

        // An existing manager is discarded and recreated only when forceUpdate is set; otherwise
        // it is kept.
        if (adManager != null) {
            if (forceUpdate) {
                adManagerUpdated = true;
                synchronized (adLock) {
                    adManager.discardAd();
                    adManager = AdManager.createForFeedItem(section.getSectionId(), currentItem, viewSizeProvider, adReceivedCallback);
                }
            }
        } else {
            adManagerUpdated = true;
            synchronized (adLock) {
                // Checked again under the lock because two threads can pass the outer null check
                // together; only one creates the manager.
                if (adManager == null) {
                    adManager = AdManager.createForFeedItem(section.getSectionId(), currentItem, viewSizeProvider, adReceivedCallback);
                } else {
                    adManagerUpdated = false;
                }
            }
        }
        if (adManagerUpdated) {
            // Only a new manager is reinitialised, seeded with the index and pagesSinceLastAd so
            // ad spacing carries on from the previous section.
            adManager.reinit(currentIndex, pagesSinceLastAd, 0, ItemHelper.getAdContext(currentItem));
        }
        View currentView = flipView.getCurrentView().getChild();
        if (currentView instanceof FlipmagDetailView) {
            FlipmagDetailView flipmagDetailView = (FlipmagDetailView) currentView;

            int currentPage = flipmagDetailView.getCurrentPage();
            Ad currentAd;
            synchronized (adLock) {
                currentAd = adsByPage.get(currentPage);
            }

            // Same landing report as the FLIPS_IDLE path, so a new manager learns the current page
            // straight away.
            adManager.onPageLanded(currentPage, currentAd, 0, ItemHelper.getAdContext(currentItem), null);
            pagesSinceLastAd = adManager.getPagesShown();
        }
    }
}
