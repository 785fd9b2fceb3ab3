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

    private String partnerID;
    private String vast;
    private boolean fullBleed;
    private transient dfp.NativeCustomTemplateAd dfpNativeCustomTemplateAd;

    public String getPartnerID() {
        return partnerID;
    }

    /**
     * @return the VAST document of a video ad, or null
     */
    public String getVAST() {
        return vast;
    }

    public boolean isVideoAd() {
        return vast != null;
    }

    public boolean isMraidAd() {
        return "mraid".equals(type);
    }

    public boolean isMraidAdx() {
        return "mraid-adx".equals(type);
    }

    public boolean isMraidAdxFullBleed() {
        return isMraidAdx() && fullBleed;
    }

    public dfp.NativeCustomTemplateAd getDfpNativeCustomTemplateAd() {
        return dfpNativeCustomTemplateAd;
    }

    public void setDfpNativeCustomTemplateAd(dfp.NativeCustomTemplateAd ad) {
        dfpNativeCustomTemplateAd = ad;
    }

    private String sourceMagazineURL;

    public String getSourceMagazineURL() {
        return sourceMagazineURL;
    }
}
