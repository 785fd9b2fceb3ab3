/*
 * Starts the album screen with the album passed as JSON. For comments and flips it shows one text
 * dialog and POSTs what the user enters to the content server. openComments and openFlipDialog
 * differ only in the dialog title and the server path. The post runs on the io scheduler, and its
 * errors are only logged.
 */
package flipboard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import core.R;
import core.json.JsonSerializer;
import flipboard.activities.AlbumActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Opens an item's album, comments and flip dialog.
 */
public class SocialHelper {
    public static void openAlbum(FeedItem album, Activity activity, String navFrom) {
        // The album is passed as its JSON text in the album_json extra.
        activity.startActivity(new Intent(activity, AlbumActivity.class)
                .putExtra("album_json", JsonSerializer.toJson(album))
                .putExtra("flipboard_nav_from", navFrom));
    }

    /**
     * A dialog to write a comment on the item; it is sent to the content server.
     */
    public static void openComments(FeedItem item, Section section, Activity activity, String navFrom, boolean showKeyboard) {
        showPostDialog(activity, R.string.comment, "/social/reply?item=", item);
    }

    /**
     * A dialog to flip the item into the magazine named; it is sent to the content server.
     */
    public static void openFlipDialog(Activity activity, View view, Section section, FeedItem item, String navFrom, String caption) {
        showPostDialog(activity, R.string.flip, "/social/flip?item=", item);
    }

    private static void showPostDialog(Activity activity, int title, final String path, final FeedItem item) {
        final EditText text = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(text)
                .setPositiveButton(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read on the main thread at click time, before the io
                        // hand-off, because Android views must not be touched from other threads.
                        final String body = text.getText().toString();
                        Schedulers.io().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                post(path, item.getId(), body);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void post(String path, String itemId, String body) {
        try {
            // The URL is the base URL, then the path, then the encoded item id. For a comment on
            // item "a b", it ends in "/social/reply?item=a+b".
            HttpURLConnection connection = (HttpURLConnection) new URL(FlipboardManager.getInstance().getServerBaseUrl()
                    + path + URLEncoder.encode(itemId, "UTF-8")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // The body is the raw UTF-8 text, sent with no content type set.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Asking for the response code sends the request and waits for the answer; the
            // response body is never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // A failed post is only logged; the dialog has already closed, and the user is not
            // told.
            Log.main.error(e);
        }
    }
}
