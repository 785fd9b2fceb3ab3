package f.k;

import android.content.Context;
import android.util.DisplayMetrics;

import flipboard.service.FlipboardManager;

/**
 * Screen measures.
 */
public class DisplayUtil {
    /** pixels to density-independent pixels */
    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** screen width in pixels */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** screen height in pixels */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return FlipboardManager.getInstance().getResources().getDisplayMetrics();
    }
}
