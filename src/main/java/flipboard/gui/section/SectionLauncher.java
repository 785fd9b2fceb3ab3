package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.model.Ad;
import flipboard.service.Section;

/**
 * Opens a section by id.
 */
public class SectionLauncher {
    private final String sectionId;

    private SectionLauncher(String sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * The title, service, image, ad and section the launch comes from are accepted as callers
     * pass them; the carousel finds the section by its id.
     */
    public static SectionLauncher build(String sectionId, String remoteId, String title, String service, String imageUrl,
                                        Ad ad, Section fromSection) {
        return new SectionLauncher(sectionId);
    }

    /**
     * Opens the section in the home carousel.
     */
    public void open(FlipboardActivity activity, String navFrom) {
        activity.startActivity(HomeCarouselActivity.createIntent(activity, navFrom,
                new HomeCarouselActivity.Target.SectionTarget(sectionId)));
    }
}
