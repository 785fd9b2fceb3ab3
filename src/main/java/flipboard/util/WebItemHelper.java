package flipboard.util;

/**
 * What a web item view tells its screen.
 */
public class WebItemHelper {
    public interface Listener {
        void onPageLoaded();

        void onToolbarReady();
    }
}
