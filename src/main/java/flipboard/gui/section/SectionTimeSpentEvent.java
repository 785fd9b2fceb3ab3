/*
 * Holds a section's id together with how long it was read, in milliseconds; both values are fixed
 * at construction.
 */
package flipboard.gui.section;

/**
 * The time a section was read.
 */
public class SectionTimeSpentEvent {
    public final String sectionId;
    public final long timeSpentMillis;

    public SectionTimeSpentEvent(String sectionId, long timeSpentMillis) {
        this.sectionId = sectionId;
        this.timeSpentMillis = timeSpentMillis;
    }
}
