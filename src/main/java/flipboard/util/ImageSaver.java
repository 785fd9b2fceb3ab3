/*
 * Downloads the item's best image and writes its bytes to the activity's external pictures folder.
 * The file is named after the URL's last path segment, so ".../img/photo.jpg" becomes photo.jpg,
 * and an earlier image with the same name is overwritten.
 */
package flipboard.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import core.toolbox.rx.SimpleObserver;
import core.toolbox.rx.ValueHolder;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an item's image to the app's pictures folder on the device.
 */
public class ImageSaver {
    public static void saveImage(Activity activity, FeedItem item, Section section) {
        String url = item.getBestImageUrl();
        final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), Uri.parse(url).getLastPathSegment());
        // There is no observeOn, so the file is written on the io thread that Downloader runs on.
        Downloader.download(url).subscribe(new SimpleObserver<ValueHolder<Pair<byte[], String>>>() {
            @Override
            public void onNext(ValueHolder<Pair<byte[], String>> result) {
                // An empty holder means the server answered with a non-2xx status.
                if (result.getValue() == null) {
                    Log.main.warning("image %s not saved: download failed", file.getName());
                    return;
                }
                // Creates the folder if it is missing, before the file is opened.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(result.getValue().first);
                } catch (IOException e) {
                    Log.main.error(e);
                }
            }
        });
    }
}
