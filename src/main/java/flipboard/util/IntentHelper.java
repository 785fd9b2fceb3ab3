package flipboard.util;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.DetailActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.gui.board.HomeCarouselActivity;

/**
 * Builds the intents that open the app's screens.
 */
public class IntentHelper {

    /**
     * The image viewer: the detail screen showing the item of that section.
     */
    public static Intent createImageViewerIntent(Context context, String itemId,
                                                 String sectionId, boolean fromDetail, String navFrom) {
        return new Intent(context, DetailActivity.class)
                .putExtra("extra_section_id", sectionId)
                .putExtra("extra_current_item", itemId)
                .putExtra("opened_from_section", fromDetail)
                .putExtra("flipboard_nav_from", navFrom);
    }

    /**
     * The home carousel showing that section.
     */
    public static Intent createSectionIntent(Context context, String sectionId, String navFrom) {
        return HomeCarouselActivity.createIntent(context, navFrom,
                new HomeCarouselActivity.Target.SectionTarget(sectionId));
    }

    /**
     * The screen a user with no sections starts on.
     */
    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, FirstRunActivity.class);
    }
}
