package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.R;
import core.toolbox.rx.SimpleObserver;
import core.toolbox.rx.ValueHolder;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.Section;
import flipboard.util.Downloader;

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
        Downloader.download(asset.url)
                .a(g.b.z.c.a_2.a())
                .c(new SimpleObserver<ValueHolder<Pair<byte[], String>>>() {
                    @Override
                    public void b(ValueHolder<Pair<byte[], String>> result) {
                        if (result.getValue() != null) {
                            byte[] bytes = result.getValue().first;
                            ((ImageView) findViewById(R.id.ad_image)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        }
                    }
                });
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
