package flipboard.gui;

/**
 * What a FlipView is built with; the FlipViews in use set every value themselves, so it holds none.
 */
public class FlipConfig {
    public static final FlipConfig INSTANCE = new FlipConfig();

    public FlipConfig getDefault() {
        return INSTANCE;
    }
}
