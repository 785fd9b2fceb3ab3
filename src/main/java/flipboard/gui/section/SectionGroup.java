package flipboard.gui.section;

import flipboard.service.Section;

/**
 * The carousel page of one of the user's sections.
 */
public class SectionGroup extends Group {
    public SectionGroup(Section section) {
        super(section);
    }
}
