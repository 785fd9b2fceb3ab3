package flipboard.gui;

/**
 * How a FlipView flips when its subclass does not say otherwise.
 */
public class FlipConfig {
    public static final FlipConfig INSTANCE = new FlipConfig(40, true, 3);

    /** Shortest swipe that flips, in dp. */
    public final int cancelDistanceDp;
    public final boolean tapSoundEnabled;
    /** Pages kept attached around the current one. */
    public final int pagesKept;

    public FlipConfig(int cancelDistanceDp, boolean tapSoundEnabled, int pagesKept) {
        this.cancelDistanceDp = cancelDistanceDp;
        this.tapSoundEnabled = tapSoundEnabled;
        this.pagesKept = pagesKept;
    }

    public FlipConfig getDefault() {
        return INSTANCE;
    }
}
