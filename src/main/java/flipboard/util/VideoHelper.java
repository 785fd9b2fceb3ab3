package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import flipboard.model.FeedItem;

/**
 * Plays a video item in the device's video player.
 */
public class VideoHelper {
    public static void openVideo(Activity activity, String sectionId, String adId, FeedItem item, String videoUrl,
                                 String navFrom, boolean autoPlay) {
        String url = videoUrl != null ? videoUrl : item.getSourceURL();
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }
}
