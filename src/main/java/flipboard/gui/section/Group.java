package flipboard.gui.section;

import flipboard.service.Section;

/**
 * A page of the carousel: a section and the items it shows.
 */
public class Group {
    private final Section section;

    public Group(Section section) {
        this.section = section;
    }

    public Section getSection() {
        return section;
    }
}
