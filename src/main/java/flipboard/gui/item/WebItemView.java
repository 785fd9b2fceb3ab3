/*
 * Builds a vertical column inside the frame, with the detail bars from FLToolbar.addDetailBars on
 * top and a web view below. The listener hears of two moments: onToolbarReady each time the view
 * is attached to a window, and onPageLoaded each time the web view finishes a page. The item
 * constructor loads the item's source URL at once, with the wide viewport on. loadUrl, loadHtml
 * and handleBackPressed all act on that same web view afterwards.
 */
package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.util.WebItemHelper;

/**
 * A web page under the item toolbar (and the social bar on large screens).
 */
public class WebItemView extends FrameLayout {
    private final FLWebView webView;
    private final WebItemHelper.Listener listener;

    public WebItemView(Context context, WebItemHelper.Listener listener) {
        super(context);
        this.listener = listener;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        FLToolbar.addDetailBars(column);
        webView = new FLWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                WebItemView.this.listener.onPageLoaded();
            }
        });
        // A height of 0 with weight 1 makes the web view fill whatever height the bars above it
        // leave.
        column.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public WebItemView(Context context, FeedItem item, WebItemHelper.Listener listener) {
        this(context, listener);
        loadUrl(item.getSourceURL(), true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onToolbarReady();
    }

    public FLWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url, boolean useWideViewport) {
        // One flag drives both settings, so a page loaded with the wide viewport also opens zoomed
        // out to its overview, and one loaded without it does neither.
        webView.getSettings().setUseWideViewPort(useWideViewport);
        webView.getSettings().setLoadWithOverviewMode(useWideViewport);
        webView.loadUrl(url);
    }

    public void loadHtml(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Goes back in the page history; false when there is none.
     */
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
