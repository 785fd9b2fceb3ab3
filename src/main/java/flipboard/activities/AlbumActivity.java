/*
 * Shows an album passed as JSON in the intent. Each child item's best image is loaded into a
 * tappable view, and the views are stacked vertically inside a scroll view. A tap opens the detail
 * screen with that image's URL.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import core.json.JsonSerializer;
import flipboard.gui.item.DetailImageView;
import flipboard.model.FeedItem;

/**
 * An album's images one under another; a tap shows the image in the detail screen.
 */
public class AlbumActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole album, with its child items, is decoded from the album_json extra.
        FeedItem album = JsonSerializer.fromJson(getIntent().getStringExtra("album_json"), FeedItem.class);
        setTitle(album.getTitle());
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (FeedItem item : album.getItems()) {
            // Held in a final local for each pass of the loop, so each image's listener opens its
            // own URL.
            final String url = item.getBestImageUrl();
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AlbumActivity.this, DetailActivity.class)
                            .putExtra("detail_image_url", url).putExtra("flipboard_nav_from", "album"));
                }
            });
            DetailImageView.load(image, url);
            list.addView(image);
        }
        // The list sits inside a scroll view so an album taller than the screen can be scrolled.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
