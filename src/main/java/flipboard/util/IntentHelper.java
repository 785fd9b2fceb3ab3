package flipboard.util;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.FirstRunActivity;

/**
 * Builds the intents that open the app's screens.
 */
public class IntentHelper {

    /**
     * The image viewer: the detail screen showing the item of that section.
     */
    public static android.content.Intent createImageViewerIntent(android.content.Context context, String itemId,
                                                                 String sectionId, boolean fromDetail, String navFrom) {
        return new android.content.Intent(context, flipboard.activities.DetailActivity.class)
                .putExtra("extra_section_id", sectionId)
                .putExtra("extra_current_item", itemId)
                .putExtra("opened_from_section", fromDetail)
                .putExtra("flipboard_nav_from", navFrom);
    }

    /**
     * The home carousel showing that section.
     */
    public static android.content.Intent createSectionIntent(android.content.Context context, String sectionId, String navFrom) {
        return flipboard.gui.board.HomeCarouselActivity.createIntent(context, navFrom,
                new flipboard.gui.board.HomeCarouselActivity.Target.SectionTarget(sectionId));
    }

    /**
     * The screen a user with no sections starts on.
     */
    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, FirstRunActivity.class);
    }
}
