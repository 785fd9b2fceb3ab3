/*
 * Web view that first does its normal overscroll handling and then passes the scroll position and
 * clamping flags to an optional public listener; with no listener set, it behaves as a plain web
 * view.
 */
package flipboard.gui;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that reports its overscrolls.
 */
public class FLWebView extends WebView {
    public interface OverScrollListener {
        void onOverScroll(int l, int t, boolean clampedX, boolean clampedY);
    }

    public OverScrollListener overScrollListener;

    public FLWebView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener != null) {
            overScrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
