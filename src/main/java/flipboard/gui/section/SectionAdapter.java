package flipboard.gui.section;

/**
 * The pages of a section as the pager shows them.
 */
public class SectionAdapter {
    public int currentPageIndex;
    public int pageCount;
}
