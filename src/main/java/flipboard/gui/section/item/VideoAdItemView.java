/*
 * A video ad page whose only content set here is the item's title, written into a child TextView
 * that the layout must supply with the id video_ad_title.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import core.R;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A video ad's page.
 */
public class VideoAdItemView extends FrameLayout {
    public VideoAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(Section section, FeedItem item) {
        ((TextView) findViewById(R.id.video_ad_title)).setText(item.getTitle());
    }
}
