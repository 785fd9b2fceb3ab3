// Stands in for the MRAID ad SDK's ad view: a plain web view showing the ad item's page, with none of MRAID's features.
package mraid;

import android.content.Context;
import android.webkit.WebView;

public class MraidView extends WebView {
    public MraidView(Context context, String url) {
        super(context);
        loadUrl(url);
    }
}
