package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Ad;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.IntentHelper;

/**
 * Opens a section by id.
 */
public class SectionLauncher {
    private final String sectionId;
    private final String title;
    private final String service;
    private final String imageUrl;

    private SectionLauncher(String sectionId, String title, String service, String imageUrl) {
        this.sectionId = sectionId;
        this.title = title;
        this.service = service;
        this.imageUrl = imageUrl;
    }

    /**
     * The ad and section the launch comes from are accepted as callers pass them.
     */
    public static SectionLauncher build(String sectionId, String remoteId, String title, String service, String imageUrl,
                                        Ad ad, Section fromSection) {
        return new SectionLauncher(sectionId, title, service, imageUrl);
    }

    /**
     * Opens the section in the home carousel, adding it for the user with its title, service and
     * image when the user lacks it.
     */
    public void open(FlipboardActivity activity, String navFrom) {
        FlipboardManager.getInstance().getUser().addSection(new Section(sectionId, title, service, imageUrl, null, false));
        activity.startActivity(IntentHelper.createSectionIntent(activity, sectionId, navFrom));
    }
}
