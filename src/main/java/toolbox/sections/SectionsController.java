package toolbox.sections;

/**
 * Holds the state the section lists share.
 */
public class SectionsController {
    /**
     * Whether the sections are being refreshed.
     */
    public interface SectionState {
        boolean isRefreshing();

        void setRefreshing(boolean refreshing);
    }
}
