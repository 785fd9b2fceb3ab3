package flipboard.model;

import java.util.List;

/**
 * An item of a section feed, as the content server sends it.
 */
public class FeedItem {
    private String id;
    private String type;
    private String title;
    private String sourceURL;
    private String service;
    private List<FeedItem> items;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getService() {
        return service;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    public boolean isPost() {
        return "post".equals(type);
    }

    private String sourceMagazineURL;

    public String getSourceMagazineURL() {
        return sourceMagazineURL;
    }
}
