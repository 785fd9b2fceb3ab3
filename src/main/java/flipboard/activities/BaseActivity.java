package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import bottomsheet.BottomSheetLayout;
import flipboard.gui.section.Group;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.SectionUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that show sections: the content sits in a bottom sheet layout, and back
 * presses go to the listeners first.
 */
public class BaseActivity extends FlipboardActivity {
    /**
     * Handles a back press; true when it was consumed.
     */
    public interface BackPressedListener {
        boolean onBackPressed();
    }

    public BottomSheetLayout bottomSheetLayout;
    /**
     * Whether the screen shows its content yet.
     */
    public boolean contentLoaded;
    private boolean navVisible;
    private final List<BackPressedListener> backPressedListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomSheetLayout = new BottomSheetLayout(this);
    }

    @Override
    public void setContentView(View view) {
        // Under a sheet that may already show.
        bottomSheetLayout.addView(view, 0);
        super.setContentView(bottomSheetLayout);
    }

    public List<Group> getCarouselGroups() {
        return new ArrayList<>();
    }

    public List<FeedItem> getFeedItems() {
        return new ArrayList<>();
    }

    public String getNavTitle() {
        return "";
    }

    public Section getSection() {
        return null;
    }

    public BaseViewModel getViewModel() {
        return null;
    }

    public void handleBack() {
        finish();
    }

    /**
     * Reloads the section showing from the content server.
     */
    public void refreshContent() {
        Section section = getSection();
        if (section != null) {
            SectionUpdater.update(section, true);
        }
    }

    public void setNavVisible(boolean visible) {
        navVisible = visible;
    }

    public boolean isNavVisible() {
        return navVisible;
    }

    public void addBackPressedListener(BackPressedListener listener) {
        backPressedListeners.add(listener);
    }

    @Override
    public void onBackPressed() {
        for (BackPressedListener listener : backPressedListeners) {
            if (listener.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
