package flipboard.service;

/**
 * Decides when the user's sections are due for a reload from the content server.
 */
public class RefreshScheduler {
    static final long REFRESH_INTERVAL_MILLIS = 30 * 60 * 1000;

    private final FlipboardManager manager;

    RefreshScheduler(FlipboardManager manager) {
        this.manager = manager;
    }

    /**
     * True when one of the user's sections was last updated an interval or more ago (or never).
     */
    public boolean shouldRefresh(long now) {
        for (Section section : manager.getUser().getSections()) {
            if (isDue(section, now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the given section of the user's, or with null every one that is due.
     */
    public void refresh(Section only) {
        long now = System.currentTimeMillis();
        for (Section section : manager.getUser().getSections()) {
            if (only == null ? isDue(section, now) : section == only) {
                SectionUpdater.update(section, false);
            }
        }
    }

    private static boolean isDue(Section section, long now) {
        return now - section.getLastUpdated() >= REFRESH_INTERVAL_MILLIS;
    }
}
