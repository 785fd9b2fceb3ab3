/*
 * A frame that holds a zoomable image view, with the detail toolbar added over it and, on large
 * screens, a social bar, all set up in the constructor. The image is downloaded, then decoded into
 * the view on the main thread. The bars are bound to the item once the view is attached, which
 * needs the context to be the detail activity. The static load also fills other image views, such
 * as a video thumbnail.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.toolbox.rx.SimpleObserver;
import core.toolbox.rx.ValueHolder;
import flipboard.activities.DetailActivity;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Downloader;

import io.reactivex.android.schedulers.AndroidSchedulers;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * An image filling the screen, under the detail toolbar.
 */
public class DetailImageView extends FrameLayout {
    private final ImageViewTouch imageView;
    private final FeedItem item;

    public DetailImageView(Context context, String url, FeedItem item) {
        super(context);
        this.item = item;
        imageView = new ImageViewTouch(context, null);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image, so the bars are drawn over it.
        FLToolbar.addDetailBars(this);
        load(imageView, url);
    }

    public DetailImageView(Context context, Section section, FeedItem item) {
        this(context, item.getBestImageUrl(), item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding waits until the view is attached; the cast requires the view to live in the
        // detail activity.
        DetailActivity.bindToolbarAndSocialBar(this, item, (DetailActivity) getContext());
    }

    public void setOnSingleTapListener(ImageViewTouch.OnImageViewTouchSingleTapListener listener) {
        imageView.setSingleTapListener(listener);
    }

    /**
     * Shows the image at the URL in the view once it is downloaded.
     */
    public static void load(final ImageView view, String url) {
        // The first part of the download result holds the encoded image bytes; delivery moves to
        // the main thread because the bitmap is set on a view.
        Downloader.download(url).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<ValueHolder<Pair<byte[], String>>>() {
            @Override
            public void onNext(ValueHolder<Pair<byte[], String>> result) {
                // An empty result leaves the view's current image as it is.
                if (result.getValue() != null) {
                    byte[] bytes = result.getValue().first;
                    view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }
        });
    }
}
