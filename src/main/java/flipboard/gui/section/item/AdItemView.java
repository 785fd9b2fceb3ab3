package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.R;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.item.DetailImageView;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.Section;

/**
 * A display ad's page: the ad's image asset; a tap logs the click and opens the ad's click URL.
 */
public class AdItemView extends FrameLayout {
    private Section section;

    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacedAd(Section section, final AdManager.PlacedAd placedAd) {
        this.section = section;
        final Ad.Asset asset = placedAd.asset;
        DetailImageView.load((ImageView) findViewById(R.id.ad_image), asset.url);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.logAdClick(asset.click_value, asset.click_tracking_urls, placedAd.ad, false);
                AdManager.handleAdClick((FlipboardActivity) getContext(), AdItemView.this.section, placedAd.ad, asset.click_url);
            }
        });
    }

    /**
     * Marks the page as a video ad when the ad carries one.
     */
    public void setVideoInfo(Ad ad) {
        boolean video = ad.item != null && ad.item.isVideoAd();
        findViewById(R.id.ad_video_label).setVisibility(video ? VISIBLE : GONE);
    }

    /**
     * The item the ad is shown in; a click opens the ad in the item's section.
     */
    public void setItem(Section section, FeedItem item) {
        this.section = section;
    }
}
