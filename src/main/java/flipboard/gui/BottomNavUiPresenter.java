/*
 * Builds a vertical layout with a content frame above a bar of three buttons, and swaps the
 * frame's single child when a page is selected. Every selection, whether from a button, the back
 * key or a navigation intent, goes through select. select builds the page's view, records the page
 * in the view model and retitles the activity. The home page shows the carousel presenter's view
 * and exposes its current section and items. The profile page lists the user's section titles as
 * text, the activity page shows a fixed message, and releasing the presenter releases the
 * carousel.
 */
package flipboard.gui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.R;
import flipboard.activities.BaseActivity;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom navigation: the pages home (the carousel), profile and activity, with a bar to switch.
 */
public class BottomNavUiPresenter {
    static final int PAGE_HOME = 1;
    static final int PAGE_PROFILE = 3;
    static final int PAGE_ACTIVITY = 4;
    /**
     * PAGES and TITLES are parallel arrays: the title of a page sits at the same index as its page
     * constant, which getNavTitle relies on.
     */
    private static final int[] PAGES = {PAGE_HOME, PAGE_PROFILE, PAGE_ACTIVITY};
    private static final int[] TITLES = {R.string.nav_home, R.string.nav_profile, R.string.nav_activity};
    private static final Log log = Log.getLog("bottom-nav");

    private final BaseActivity activity;
    private final HomeCarouselActivity.HomeViewModel model;
    private final HomeCarouselPresenter carousel;
    private final LinearLayout root;
    private final FrameLayout content;
    /**
     * The page constant showing, or 0 until the first select that succeeds; select leaves it
     * unchanged for unknown indexes.
     */
    private int page;

    public BottomNavUiPresenter(BaseActivity activity, HomeCarouselActivity.HomeViewModel model,
                                HomeCarouselPresenter carousel) {
        this.activity = activity;
        this.model = model;
        this.carousel = carousel;
        content = new FrameLayout(activity);
        LinearLayout bar = new LinearLayout(activity);
        // When the activity reports navigation as not visible, the bar is hidden and takes no
        // space; pages can still change through back and navigation intents.
        bar.setVisibility(activity.isNavVisible() ? View.VISIBLE : View.GONE);
        for (int i = 0; i < PAGES.length; i++) {
            // Copied into a final local because the anonymous listener can only capture
            // effectively final values; each button keeps its own page.
            final int target = PAGES[i];
            Button button = new Button(activity);
            button.setText(TITLES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(target);
                }
            });
            // Width 0 with weight 1 splits the bar's width equally among the three buttons.
            bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the content frame all the height the bar leaves over.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        // Restores the page stored in the model; if it holds 0 or an unknown index, select returns
        // early, page stays 0, and home is selected instead.
        select(model.getPageIndex());
        if (page == 0) {
            select(PAGE_HOME);
        }
    }

    public View getRootView() {
        return root;
    }

    public String getNavTitle() {
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == page) {
                return activity.getString(TITLES[i]);
            }
        }
        // Only reached while page is still 0, before any page was selected.
        return "";
    }

    /**
     * The section showing: the carousel's, on the home page.
     */
    public Section getSection() {
        return page == PAGE_HOME ? carousel.getCurrentSection() : null;
    }

    public List<FeedItem> getItems() {
        Section section = getSection();
        // Returns a fresh empty list on other pages or when the carousel has no section, so
        // callers never get null.
        return section != null ? section.getItems() : new ArrayList<>();
    }

    /**
     * Back from another page goes to the home page; on the home page it isn't handled.
     */
    public boolean handleBack() {
        if (page == PAGE_HOME) {
            return false;
        }
        select(PAGE_HOME);
        return true;
    }

    /**
     * Selects the page with this index; 0 and unknown indexes keep the page showing.
     */
    public void handleNavIntent(int pageIndex, String navFrom) {
        // Unknown indexes are logged too, and select then ignores them.
        log.info("page %d asked from %s", pageIndex, navFrom);
        select(pageIndex);
    }

    public void release() {
        carousel.release();
    }

    private void select(int index) {
        View view;
        if (index == PAGE_HOME) {
            view = carousel.getView();
        } else if (index == PAGE_PROFILE) {
            StringBuilder titles = new StringBuilder();
            for (Section section : FlipboardManager.getInstance().getUser().getSections()) {
                titles.append(section.getTitle()).append('\n');
            }
            // One section title per line; trim drops the final newline, and a user with no
            // sections gets empty text.
            view = text(titles.toString().trim());
        } else if (index == PAGE_ACTIVITY) {
            view = text(activity.getString(R.string.no_activity));
        } else {
            return;
        }
        // State changes only after a view was built, so an unknown index leaves page, model and
        // content as they were.
        page = index;
        model.setPageIndex(index);
        // Removing first keeps a single child and detaches the carousel's view, which must have no
        // parent before it can be added again.
        content.removeAllViews();
        content.addView(view);
        activity.setTitle(getNavTitle());
    }

    private TextView text(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }
}
