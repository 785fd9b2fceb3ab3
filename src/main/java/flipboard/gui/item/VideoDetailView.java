/*
 * Fills an inflated layout's thumbnail and title from a feed item. The thumbnail is tagged with
 * the item, and it loads the image's best URL only when the item has an image.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.R;
import flipboard.model.FeedItem;

/**
 * A video item: its picture (a tap plays it) and title.
 */
public class VideoDetailView extends FrameLayout {
    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(FeedItem item) {
        ImageView thumbnail = findViewById(R.id.video_thumbnail);
        thumbnail.setTag(item);
        // Without an image, the thumbnail keeps whatever it showed before.
        if (item.getImage() != null) {
            DetailImageView.load(thumbnail, item.getImage().getBestUrl());
        }
        ((TextView) findViewById(R.id.video_title)).setText(item.getTitle());
    }
}
