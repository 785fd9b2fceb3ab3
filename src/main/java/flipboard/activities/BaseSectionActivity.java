/*
 * Works out which section and item a section screen shows from its intent, and keeps the state
 * subclasses build on. The section is looked up among the user's sections, or made as a bare
 * object from the id, and the current item is then looked up by id inside it. onResume and onPause
 * together add up the time spent in the foreground. Helper methods hide the action bar, choose the
 * orientation and find the view showing the current item.
 */
package flipboard.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.IntentHelper;

import java.util.Collections;
import java.util.List;

/**
 * A screen showing items of one section: the section from the intent's `extra_section_id`, the item
 * from `extra_current_item`, and the time the section was active.
 */
public class BaseSectionActivity extends FlipboardActivity {
    protected FlipboardManager flipboardManager;
    protected Section section;
    protected FeedItem currentItem;
    protected String currentItemId;
    protected boolean openedFromSection;
    protected boolean isPreview;
    protected boolean swipeGesturesEnabled = true;
    protected long activeTimeMillis;
    protected long activeSinceMillis;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected int cancelDistance;
    private View flipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flipboardManager = FlipboardManager.getInstance();
        // Taken from the system's scaled touch slop, the distance a touch must move before it
        // counts as a drag.
        cancelDistance = ViewConfiguration.get(this).getScaledTouchSlop();
        openedFromSection = getIntent().getBooleanExtra("opened_from_section", false);
        isPreview = getIntent().getBooleanExtra("preview", false);
        String sectionId = getIntent().getStringExtra("extra_section_id");
        if (sectionId != null) {
            section = flipboardManager.getUser().findSectionById(sectionId);
            // A section not in the user's list still gets a Section object holding only its id.
            if (section == null) {
                section = new Section(sectionId, null, null, null, null, false);
            }
            currentItemId = getIntent().getStringExtra("extra_current_item");
            currentItem = section.findItemById(currentItemId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeSinceMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activeSinceMillis is zero until the first resume and is reset after each pause, so a
        // pause with no resume before it adds nothing; e.g. resumed at 1000 and paused at 4000
        // adds 3000 ms.
        if (activeSinceMillis > 0) {
            activeTimeMillis += System.currentTimeMillis() - activeSinceMillis;
            activeSinceMillis = 0;
        }
    }

    /**
     * Detail mode shows the content without the window's action bar.
     */
    protected void enableDetailMode(boolean enable) {
        // A window without an action bar is left as it is.
        if (getActionBar() != null) {
            if (enable) {
                getActionBar().hide();
            } else {
                getActionBar().show();
            }
        }
    }

    protected void applyOrientation() {
        // Large screens follow the user's orientation setting, and all others are locked to
        // portrait.
        setRequestedOrientation(flipboardManager.isLargeScreen()
                ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void applyConfiguration() {
        applyOrientation();
    }

    /**
     * Leaves the detail screen; one not opened from its section opens that section first.
     */
    public void exitDetail() {
        // The section is opened only when the screen wasn't opened from it, so leaving lands on
        // it; otherwise finishing returns to the section below.
        if (!openedFromSection && section != null) {
            startActivity(IntentHelper.createSectionIntent(this, section.getSectionId(), "detail"));
        }
        finish();
    }

    /**
     * The frame that holds the content view.
     */
    protected View getContentView() {
        return findViewById(android.R.id.content);
    }

    protected void attachFlipView(View flipView) {
        this.flipView = flipView;
    }

    /**
     * The view showing the current item: the flip view if there is one, else the content.
     */
    protected View getCurrentItemView() {
        if (flipView != null) {
            return flipView;
        }
        ViewGroup content = (ViewGroup) getContentView();
        // The content frame's first child is the activity's own view, and an empty frame returns
        // itself.
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    public List<FeedItem> getDetailItems() {
        // With no current item the list is empty, never null.
        return currentItem != null ? Collections.singletonList(currentItem) : Collections.<FeedItem>emptyList();
    }

    protected String getSourceUrl() {
        return currentItem != null ? currentItem.getSourceURL() : null;
    }

    public String getUsageType() {
        return "section";
    }
}
