/*
 * Holds one feed item as it arrives from the server, with getters that derive the item's kind from
 * its type string and fall back between related fields. An item can hold nested items through
 * getItems and an image in several sizes. For ads it can also carry a VAST document, a DFP native
 * template ad and the placed ad it came from; the last two are transient. canRead is true when the
 * item is built with either constructor.
 */
package flipboard.model;

import dfp.NativeCustomTemplateAd;
import flipboard.service.AdManager;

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
    private List<String> topics;
    private String contentService;
    private boolean meteringEnabled;
    private boolean canRead = true;
    private boolean read;
    private boolean canReply;
    private boolean amp;
    private Image image;
    private String partnerID;
    private String vast;
    private boolean fullBleed;
    private transient NativeCustomTemplateAd dfpNativeCustomTemplateAd;
    private String sourceMagazineURL;
    /**
     * The ad that led to this item; not saved with the item.
     */
    private transient AdManager.PlacedAd adHolder;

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

    public List<String> getTopics() {
        return topics;
    }

    public boolean isImage() {
        // Each type check calls equals on the string literal, so an item with a null type gets
        // false here rather than an exception.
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

    /**
     * The service whose content this is (for metering), else the item's service.
     */
    public String getContentService() {
        // When both contentService and service are null, the result is null.
        return contentService != null ? contentService : service;
    }

    public boolean getMeteringEnabled() {
        return meteringEnabled;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isAMP() {
        return amp;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * The item's image in its largest size, or the item's source URL when it has no image.
     */
    public String getBestImageUrl() {
        // The size choice is left to Image.getBestUrl, which itself returns null when the image
        // holds no URL.
        return image != null ? image.getBestUrl() : sourceURL;
    }

    public ItemFromServer getPrimaryItem() {
        // Builds a new object on each call that carries only canReply from this item.
        return new ItemFromServer(canReply);
    }

    /**
     * The article behind a post, null for other items.
     */
    public Article getArticle() {
        // Only a post that has a source URL yields an article; a post without one gets null, just
        // as a non-post does.
        return isPost() && sourceURL != null ? new Article(sourceURL) : null;
    }

    public static class Article {
        public final String url;

        Article(String url) {
            this.url = url;
        }
    }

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
        // Any non-null VAST value marks the item as a video ad, whatever its type string says.
        return vast != null;
    }

    public boolean isMraidAd() {
        return "mraid".equals(type);
    }

    public boolean isMraidAdx() {
        return "mraid-adx".equals(type);
    }

    public boolean isMraidAdxFullBleed() {
        // True only for the mraid-adx type with fullBleed set; a plain mraid item never counts as
        // full bleed.
        return isMraidAdx() && fullBleed;
    }

    public NativeCustomTemplateAd getDfpNativeCustomTemplateAd() {
        return dfpNativeCustomTemplateAd;
    }

    public void setDfpNativeCustomTemplateAd(NativeCustomTemplateAd ad) {
        dfpNativeCustomTemplateAd = ad;
    }

    public String getSourceMagazineURL() {
        return sourceMagazineURL;
    }

    public AdManager.PlacedAd getAdHolder() {
        return adHolder;
    }

    public void setAdHolder(AdManager.PlacedAd adHolder) {
        this.adHolder = adHolder;
    }
}
