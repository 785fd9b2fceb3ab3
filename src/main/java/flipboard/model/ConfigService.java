package flipboard.model;

/**
 * A content service's settings from the app's config.
 */
public class ConfigService {
    public String id;
    public String subscribeWebLink;
    /**
     * Items of this service a reader without an account may open; 0 means unmetered.
     */
    public int meteringFreeViews;
}
