/*
 * Keeps four URLs of one image, from small to extra large. The constructor takes more attributes
 * than that but stores only the URLs.
 */
package flipboard.model;

/**
 * An image of an item in its sizes.
 */
public class Image {
    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;

    public Image(String smallURL, String mediumURL, String largeURL, String xlargeURL, String attribution,
                 String hints, int width, int height, String dominantColor, String focus, String type, boolean noCrop) {
        this.smallURL = smallURL;
        this.mediumURL = mediumURL;
        this.largeURL = largeURL;
        this.xlargeURL = xlargeURL;
    }

    /**
     * The largest size there is.
     */
    public String getBestUrl() {
        // Checks from extra large down to small. With only medium and small set, the medium URL
        // wins; with all four null, the result is null.
        return xlargeURL != null ? xlargeURL : largeURL != null ? largeURL : mediumURL != null ? mediumURL : smallURL;
    }
}
